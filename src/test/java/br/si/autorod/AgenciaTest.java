/*
 * Robolectric tests that drive the agency screens through App's helpers and check three things for
 * each flow: the toasts shown, the rows left in the local venda and viagemcobrador tables, and the
 * text that reached the paired printer. Most tests go through agencia(), which logs in, receives
 * the tables with the sync password, opens the cash box and pairs printer type "P", in that order,
 * before the agency menu opens. Advance sales also talk to the server through GetBilhete and take
 * their numbers from the prefsPrinter preference seqBilhete, which sequencia() seeds for each run.
 * rows() reads the app's database directly, so assertions see what the screens stored.
 */
package br.si.autorod;

import static br.si.autorod.App.click;
import static br.si.autorod.App.next;
import static br.si.autorod.App.text;
import static br.si.autorod.App.toast;
import static br.si.autorod.App.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import br.si.autorod.activities.GetBilhete;
import br.si.autorod.activities.MainActivity;
import br.si.autorod.dao.Database;
import br.si.autorod.model.Bilhete;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The main looper only advances when a helper idles it, which is why every click and wait goes
 * through App rather than calling views directly.
 */
@RunWith(RobolectricTestRunner.class)
public class AgenciaTest {

    @Test
    public void ticketSaleIsSavedWithTheNextNumberAndPrintedWithTheBoardingReceipt() {
        Activity agencia = agencia(App.AGENCIA, "cwb2024");
        click(agencia, R.id.btnVenda);
        Activity venda = next();
        // Spinner index 2 is the 13:00 departure, as the stored hora below confirms; the returned
        // text is tomorrow as dd/MM/yyyy.
        String amanha = trecho(venda, "10103", 2);
        assertEquals("CURITIBA - PONTA GROSSA", text(venda, R.id.lvDescLinha));
        click(venda, R.id.chkTaxa);
        // Once the trip is chosen the total already holds fare and toll, and checking chkTaxa adds
        // the boarding tax: 38.90 + 4.20 + 3.50 = 46.60, the Valor printed below.
        assertEquals(38.90 + 4.20 + 3.50, Double.parseDouble(text(venda, R.id.edtTotalAgc)), 0.001);
        ((Spinner) venda.findViewById(R.id.spFormaPag)).setSelection(3);
        type(venda, R.id.edtNomePax, "Ana Souza");
        type(venda, R.id.edtDocto, "12345678");
        click(venda, R.id.btnSalvarVenda);

        List<Map<String, String>> vendas = rows("select * from venda");
        assertEquals(1, vendas.size());
        Map<String, String> v = vendas.get(0);
        // The data column holds epoch milliseconds; formatted as yyMMdd with 001 appended, it
        // gives the number expected for the first sale.
        String num = new SimpleDateFormat("yyMMdd").format(Long.parseLong(v.get("data"))) + "001";
        assertEquals(num, v.get("numBilhete"));
        // Fields are joined into one string so a failure shows them all at once; spinner position
        // 3 is stored as payment id 4 and printed as PIX.
        assertEquals("10103 13:00 3.5 4.2 4 Ana Souza", v.get("codSecao") + " " + v.get("hora") + " " + v.get("txEmbarque") + " "
                + v.get("vlPedagio") + " " + v.get("idTipPag") + " " + v.get("nomePax"));
        // dataViagem is stored as epoch milliseconds, so dia() turns it back into dd/MM/yyyy to
        // compare with the picked day.
        assertEquals(amanha, dia(v.get("dataViagem")));
        // Printing runs on its own thread, so printed() waits for this heading and then returns
        // everything sent to the printer so far.
        String papel = App.printed("COMPROVANTE EMBARQUE");
        for (String linha : new String[]{"Ticket No. " + num, "Data Viagem: " + amanha, "Valor: 46.60", "Forma de Pagto: PIX", "Doc: 12345678"})
            assertTrue(linha, papel.contains(linha));

        // Only the section changes before the second save.
        App.pickRow(venda, R.id.btnSearchSecao, "10101");
        click(venda, R.id.btnSalvarVenda);
        // The first six characters are the yyMMdd prefix, so within the same day 001 becomes 002.
        String seguinte = num.substring(0, 6) + "002";
        assertEquals(seguinte, rows("select numBilhete from venda where codSecao = '10101'").get(0).get("numBilhete"));
        assertTrue(App.printed("Ticket No. " + seguinte).contains("Valor: 9.80"));
    }

    @Test
    public void ticketSaleNeedsTheCashBoxAnHourAndAPrinter() {
        // menu() instead of agencia(), so the cash box starts closed and no printer is paired.
        MainActivity menu = menu(App.AGENCIA, "cwb2024");
        click(menu, R.id.btnAgencia);
        Activity agencia = next();
        click(agencia, R.id.btnVenda);
        assertEquals("Caixa Fechado!", toast());
        // peekNextStartedActivity leaves the queue as it is; a null intent, or one without a
        // component, means the sale screen was not launched.
        Intent aberta = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertTrue(aberta == null || aberta.getComponent() == null);
        App.openCashBox(menu);
        // Only the printer type is stored, with no MAC and no bonded device, so saving gets past
        // the checks and then fails at printing.
        agencia.getSharedPreferences("prefsPrinter", 0).edit().putString("PrinterType", "P").commit();
        click(agencia, R.id.btnVenda);
        Activity venda = next();
        click(venda, R.id.btnSalvarVenda);
        // The expected text keeps the trailing space the app puts in the message.
        assertEquals("Selecione o horário da viagem ", toast());
        trecho(venda, "10101", 0);
        click(venda, R.id.btnSalvarVenda);
        assertEquals("Bilhete não impresso. Tente novamente", toast());
        // After the failed print the form keeps its data, with the fare of section 10101 shown as
        // 9.8, and no row is written.
        assertEquals("9.8", text(venda, R.id.edtValor));
        assertEquals(0, rows("select * from venda").size());
    }

    @Test
    public void advanceSaleSendsEachTicketAndPrintsItWithItsBarcode() throws Exception {
        Activity agencia = agencia(App.ANTECIPADA, "pg2024");
        // The number must be seeded before the advance-sale screen opens, since the tickets take
        // seq and seq + 1.
        int seq = sequencia(agencia);
        click(agencia, R.id.btnAntecipada);
        Activity venda = next();
        String dia = antecipada(venda);
        type(venda, R.id.edtQtdTicket, "2");
        click(venda, R.id.btnSalvarVenda);
        // Sending and printing run off the main thread; the screen finishes only after both
        // tickets are done, and waitFor keeps idling the looper until then.
        App.waitFor(venda::isFinishing);

        // Reduces dd/MM/yyyy to ddMMyy from positions 0-1, 3-4 and 8-9.
        String ddMMyy = dia.substring(0, 2) + dia.substring(3, 5) + dia.substring(8);
        // Waiting for the second ticket's number means both tickets have reached the printer.
        String papel = App.printed("Ticket No. " + (seq + 1));
        for (int num = seq; num <= seq + 1; num++) {
            // Each ticket carries these barcode bytes followed by its number padded to six digits,
            // so 7 would be 000007, and the trip day as ddMMyy.
            assertTrue(papel, papel.contains("\u001dkC\r2" + String.format("%06d", num) + ddMMyy));
            Bilhete bilhete = bilhete(num);
            assertEquals("10302 22.8", bilhete.getCodSecao() + " " + bilhete.getVlTotal());
            // The server gives the day as yyyy-MM-dd, which is reformatted to match the picked
            // day.
            assertEquals(dia, new SimpleDateFormat("dd/MM/yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(bilhete.getDataViagem())));
        }
        assertTrue(papel, papel.contains("Cliente: Prefeitura Municipal de Ponta Grossa"));
        // Both tickets are stored as situacao F under client 1002, the client the Prefeitura
        // filter picked.
        assertEquals(2, rows("select * from venda where situacao = 'F' and codCliente = '1002'").size());
        // The counter moves past both numbers used.
        assertEquals(seq + 2, venda.getSharedPreferences("prefsPrinter", 0).getInt("seqBilhete", 0));
    }

    @Test
    public void advanceSaleAsksBeforePassingThePrintLimit() throws Exception {
        Activity agencia = agencia(App.ANTECIPADA, "pg2024");
        App.printer("D");
        int seq = sequencia(agencia);
        // With qtdPrintsActual at 4999, the first ticket still prints and a question dialog then
        // reports how many prints remain.
        agencia.getSharedPreferences("prefsPrinter", 0).edit().putInt("qtdPrintsActual", 4999).commit();
        click(agencia, R.id.btnAntecipada);
        Activity venda = next();
        antecipada(venda);
        type(venda, R.id.edtQtdTicket, "2");
        click(venda, R.id.btnSalvarVenda);
        // The progress dialog gives way to the question dialog once the first ticket is done.
        App.waitFor(() -> !(App.dialog() instanceof ProgressDialog));

        assertTrue(App.printed("Ticket No. " + seq).contains("AUTORIZACAO DE VIAGEM"));
        assertTrue(shadowOf((AlertDialog) App.dialog()).getMessage().toString().endsWith("Restam 1 tickets para impressao"));
        ((AlertDialog) App.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative answer is handled on the main looper; after it the screen finishes without
        // sending the second ticket.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(venda.isFinishing());
        // The server never received seq + 1, so bilhete() gives null for it.
        assertNull(bilhete(seq + 1));
        assertEquals(1, rows("select * from venda").size());
    }

    @Test
    public void freePassIsSavedAndPrinted() {
        Activity agencia = agencia(App.AGENCIA, "cwb2024");
        click(agencia, R.id.btnPasse);
        Activity passe = next();
        String amanha = pickDate(passe, R.id.btnDtViagem, 1);
        App.pickRow(passe, R.id.btnSearchSecao, "10102");
        ((Spinner) passe.findViewById(R.id.spHora)).setSelection(1);
        ((Spinner) passe.findViewById(R.id.spTipoPasse)).setSelection(3);
        type(passe, R.id.edtNomePasse, "Joana Prado");
        type(passe, R.id.edtNumPasse, "4455");
        type(passe, R.id.edtNumRG, "9876543");
        // The validity day, 60 days ahead as dd/MM/yyyy, is stored in passeDtValida and printed as
        // Validade.
        String validade = pickDate(passe, R.id.btnDtValida, 60);
        click(passe, R.id.btnSalvarVenda);

        Map<String, String> v = rows("select * from venda").get(0);
        // tipoPax PL marks the free pass; pass type position 3 is stored as ES and printed as
        // ESTUDANTE, and hour position 1 is 09:30.
        assertEquals("PL 10102 09:30 ES Joana Prado 4455 9876543 " + validade, v.get("tipoPax") + " " + v.get("codSecao") + " "
                + v.get("hora") + " " + v.get("TipoPasse") + " " + v.get("passeNome") + " " + v.get("passeNum") + " "
                + v.get("passeRG") + " " + v.get("passeDtValida"));
        assertEquals(amanha, dia(v.get("dataViagem")));
        String papel = App.printed("Validade: " + validade);
        for (String linha : new String[]{"TICKET PASSE LIVRE", "Ticket No. " + v.get("numBilhete"), "Data: " + amanha,
                "Secao: CURITIBA/PALMEIRA", "Nome: Joana Prado", "Tipo Passe: ESTUDANTE", "Num RG: 9876543", "Hora Saida: 09:30"})
            assertTrue(linha, papel.contains(linha));
        // Saving clears the section description on the form.
        assertEquals("", text(passe, R.id.lvDescricaoSecao));
    }

    @Test
    public void freePassChecksEachField() {
        Activity agencia = agencia(App.AGENCIA, "cwb2024");
        click(agencia, R.id.btnPasse);
        Activity passe = next();
        // Each save reveals the next missing field in a fixed order (section, pass number, RG,
        // validity, name), so the fields are filled in that order to reach each toast.
        click(passe, R.id.btnSalvarVenda);
        assertEquals("Informe a Seção", toast());
        App.pickRow(passe, R.id.btnSearchSecao, "10101");
        click(passe, R.id.btnSalvarVenda);
        assertEquals("Informe o número do passe", toast());
        type(passe, R.id.edtNumPasse, "4455");
        click(passe, R.id.btnSalvarVenda);
        assertEquals("Informe o RG", toast());
        type(passe, R.id.edtNumRG, "9876543");
        click(passe, R.id.btnSalvarVenda);
        assertEquals("Informe a Data de Validade", toast());
        pickDate(passe, R.id.btnDtValida, 30);
        click(passe, R.id.btnSalvarVenda);
        assertEquals("Informe o Nome", toast());
        assertEquals(0, rows("select * from venda").size());
        // printedOn gives empty text when nothing went to that printer address.
        assertEquals("", ShadowPrinter.printedOn(App.PRINTER));
    }

    @Test
    public void tripMapSavesTheTripPrintsItAndUpdatesItOnTheNextEmission() {
        Activity agencia = agencia(App.AGENCIA, "cwb2024");
        click(agencia, R.id.btnVenda);
        Activity venda = next();
        trecho(venda, "10103", 2);
        click(venda, R.id.btnSalvarVenda);
        // The sale the map must list under Bilhete no.
        String num = rows("select numBilhete from venda").get(0).get("numBilhete");

        click(agencia, R.id.btnMapa);
        Activity mapa = next();
        String amanha = pickDate(mapa, R.id.btnDt, 1);
        linhaEHora(mapa);
        // Choosing the hour with no vehicle typed raises this toast, the one linhaEHora waited
        // for.
        assertEquals("Informe o veículo", toast());
        type(mapa, R.id.edtVeiculo, "1534");
        click(mapa, R.id.btnEmitirMapa);
        // One passenger; Total 43.10 is fare 38.90 plus toll 4.20, with no 3.50 tax because
        // chkTaxa was not checked in this sale.
        String papel = App.printed("Qtd. Passag: 1");
        for (String linha : new String[]{"MAPA DE VIAGEM ANALITICO", "Cod. Veiculo: 1534", "Data Viagem: " + amanha,
                "Bilhete no: " + num, "10103 CURITIBA/PONTA GROSSA", "Total: 43.10"})
            assertTrue(linha, papel.contains(linha));
        // Emitting the map writes the vehicle onto the sale row.
        assertEquals("1534", rows("select codVeiculo from venda").get(0).get("codVeiculo"));

        // Choosing the same line and hour again finds the stored trip, says so and fills in its
        // vehicle.
        linhaEHora(mapa);
        assertEquals("Mapa já cadastrado", toast());
        assertEquals("1534", text(mapa, R.id.edtVeiculo));
        type(mapa, R.id.edtVeiculo, "1520");
        click(mapa, R.id.rbMapaSintetico);
        click(mapa, R.id.btnEmitirMapa);
        assertTrue(App.printed("MAPA DE VIAGEM SINTÉTICO").contains("Veiculo: 1520"));
        // The second emission with vehicle 1520 updates the single trip row instead of adding one.
        List<Map<String, String>> viagens = rows("select * from viagemcobrador");
        assertEquals(1, viagens.size());
        assertEquals("101 13:00 1520 " + amanha, viagens.get(0).get("codLinha") + " " + viagens.get(0).get("hora") + " "
                + viagens.get(0).get("codVeiculo") + " " + viagens.get(0).get("dtViagem"));
    }

    @Test
    public void tripMapWithoutSalesPrintsNothing() {
        Activity agencia = agencia(App.AGENCIA, "cwb2024");
        click(agencia, R.id.btnMapa);
        Activity mapa = next();
        linhaEHora(mapa);
        type(mapa, R.id.edtVeiculo, "1534");
        click(mapa, R.id.btnEmitirMapa);
        assertEquals("Nao ha vendas para os parametros informados", toast());
        assertEquals("", ShadowPrinter.printedOn(App.PRINTER));
        // With no sales nothing prints, but the trip is still recorded.
        assertEquals(1, rows("select * from viagemcobrador").size());
    }

    /** Logs in and receives the tables; gives the main menu. */
    private static MainActivity menu(String email, String senha) {
        MainActivity menu = App.login(email, senha);
        // 4321 is the password typed into the Acesso Restrito dialog before the tables are
        // received.
        App.receiveTables(menu, "4321");
        return menu;
    }

    /** The agency menu with the cash box open and the printer paired as "P". */
    private static Activity agencia(String email, String senha) {
        MainActivity menu = menu(email, senha);
        // The cash box is opened from the main menu before the agency menu starts, and the printer
        // preferences are written before any sale screen can read them.
        App.openCashBox(menu);
        App.printer("P");
        click(menu, R.id.btnAgencia);
        return next();
    }

    /** On the sale screen: tomorrow's trip, the section found by that text, the hour at that index. */
    private static String trecho(Activity venda, String secao, int hora) {
        String amanha = pickDate(venda, R.id.btnDtViagem, 1);
        // pickRow takes the first row the filter leaves, so the filter has to single out the
        // wanted section.
        App.pickRow(venda, R.id.btnSearchSecao, secao);
        ((Spinner) venda.findViewById(R.id.spHora)).setSelection(hora);
        return amanha;
    }

    /** On the advance sale screen: a trip in three days, line 103, section 10302, a client. */
    private static String antecipada(Activity venda) {
        String dia = pickDate(venda, R.id.btnDtViagem, 3);
        App.pickRow(venda, R.id.btnSearchLinha, "TIBAGI");
        App.pickRow(venda, R.id.btnSearchSecao, "10302");
        App.pickRow(venda, R.id.btnSearchCliente, "Prefeitura");
        // Checks the fare loaded for section 10302 before the caller saves.
        assertEquals("22.8", text(venda, R.id.edtValor));
        return dia;
    }

    /** On the map screen: line 101 and its 13:00 departure. */
    private static void linhaEHora(Activity mapa) {
        App.pickRow(mapa, R.id.btnSearchLinha, "PONTA GROSSA");
        // Resets toasts so the wait below sees only the toast raised by choosing the hour.
        ShadowToast.reset();
        Spinner hora = mapa.findViewById(R.id.spHora);
        hora.setSelection(2);
        // Choosing the hour starts a lookup that ends in a toast; waiting for it keeps later steps
        // from racing that lookup.
        App.waitFor(() -> toast() != null);
        assertEquals("13:00", hora.getSelectedItem());
    }

    /** A ticket number of its own for this run, as the device's next advance-sale number. */
    private static int sequencia(Activity agencia) {
        // Seconds modulo 800000, plus 100000, keep the number within 100000 to 899999, six digits
        // for the %06d barcode field; for example 1,234,567 seconds gives 100000 + 434567 =
        // 534567.
        int seq = 100000 + (int) (System.currentTimeMillis() / 1000 % 800000);
        // commit() writes synchronously, so the screen opened next reads the new value.
        agencia.getSharedPreferences("prefsPrinter", 0).edit().putInt("seqBilhete", seq).commit();
        return seq;
    }

    /** The ticket as the server gives it back (advance sales go out with series 3). */
    private static Bilhete bilhete(int num) throws Exception {
        // get() blocks the test thread until the task has its result.
        return new GetBilhete(null, String.valueOf(num), "3", "3").execute().get();
    }

    /** Picks the day that many days from today in the date picker of that button. */
    private static String pickDate(Activity screen, int button, int dias) {
        Calendar dia = Calendar.getInstance();
        dia.add(Calendar.DATE, dias);
        App.pickDate(screen, button, dia);
        // Returns the day in the dd/MM/yyyy form the screens print.
        return new SimpleDateFormat("dd/MM/yyyy").format(dia.getTime());
    }

    private static String dia(String millis) {
        return new SimpleDateFormat("dd/MM/yyyy").format(Long.parseLong(millis));
    }

    private static List<Map<String, String>> rows(String sql) {
        List<Map<String, String>> out = new ArrayList<>();
        // The cursor is closed by try-with-resources; every value is read as text, so numbers come
        // back as strings like 3.5.
        try (Cursor c = new Database(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < c.getColumnCount(); i++) row.put(c.getColumnName(i), c.getString(i));
                out.add(row);
            }
        }
        return out;
    }

    @Test
    public void ticketSaleTotalFollowsTheBoxesAlsoOnAnEmptyForm() {
        Activity agencia = agencia(App.AGENCIA, "cwb2024");
        click(agencia, R.id.btnVenda);
        Activity venda = next();
        click(venda, R.id.chkSeguro);
        click(venda, R.id.chkSeguro);
        click(venda, R.id.chkTaxa);
        // Toggling insurance on and off and checking the tax on an empty form leaves the total
        // blank rather than showing a number.
        assertEquals("", text(venda, R.id.edtTotalAgc));
        trecho(venda, "10103", 2);
        // The tax box stays checked, so choosing the trip gives 38.90 + 4.20 + 3.50.
        assertEquals(38.90 + 4.20 + 3.50, Double.parseDouble(text(venda, R.id.edtTotalAgc)), 0.001);
    }

    @Test
    public void ticketSaleWithoutAValueSaysSoAndASaleKeepsItsDirection() {
        Activity agencia = agencia(App.AGENCIA, "cwb2024");
        click(agencia, R.id.btnVenda);
        Activity venda = next();
        trecho(venda, "10103", 2);
        // With the value cleared the save neither prints nor stores anything.
        type(venda, R.id.edtValor, "");
        click(venda, R.id.btnSalvarVenda);
        assertEquals("Bilhete não impresso. Tente novamente", toast());
        assertEquals(0, rows("select * from venda").size());
        type(venda, R.id.edtValor, "38.9");
        click(venda, R.id.btnSalvarVenda);
        // With the value typed back in the sale is saved with idaVolta I.
        assertEquals("I", rows("select idaVolta from venda").get(0).get("idaVolta"));
    }

    @Test
    public void freePassSectionSearchKeepsToTheChosenLine() {
        Activity agencia = agencia(App.AGENCIA, "cwb2024");
        click(agencia, R.id.btnPasse);
        Activity passe = next();
        App.pickRow(passe, R.id.btnSearchLinha, "CASTRO");
        App.pickRow(passe, R.id.btnSearchSecao, "CURITIBA");
        // The line chosen first stays shown after the section search.
        assertEquals("CURITIBA - CASTRO", text(passe, R.id.lvDescLinha));
        assertEquals("CURITIBA/PONTA GROSSA", text(passe, R.id.lvDescricaoSecao));
    }

    @Test
    public void advanceSaleStopsOnAFailedSendOrPrintAndSalvarTriesAgain() {
        Activity agencia = agencia(App.ANTECIPADA, "pg2024");
        int seq = sequencia(agencia);
        click(agencia, R.id.btnAntecipada);
        Activity venda = next();
        antecipada(venda);
        type(venda, R.id.edtQtdTicket, "1");
        // Sending the HTTPS proxy to a closed local port makes the send to the server fail;
        // finally removes the properties so the later attempts and other tests connect normally.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "1");
        try {
            click(venda, R.id.btnSalvarVenda);
            App.waitFor(() -> !App.dialog().isShowing());
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        assertEquals("Ocorreu um erro, Tente Novamente", toast());
        // A failed send stores nothing.
        assertEquals(0, rows("select * from venda").size());

        // With no bonded device the second attempt fails at the printer; the screen stays open and
        // seqBilhete stays at seq, so no number is spent.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        click(venda, R.id.btnSalvarVenda);
        App.waitFor(() -> !App.dialog().isShowing());
        assertEquals("Impressora não conectada!", toast());
        assertFalse(venda.isFinishing());
        assertEquals(seq, venda.getSharedPreferences("prefsPrinter", 0).getInt("seqBilhete", 0));

        // Pairing again lets the third attempt print ticket seq and move the counter to seq + 1.
        App.printer("P");
        click(venda, R.id.btnSalvarVenda);
        App.waitFor(venda::isFinishing);
        assertTrue(App.printed("Ticket No. " + seq).contains("AUTORIZACAO DE VIAGEM"));
        assertEquals(seq + 1, venda.getSharedPreferences("prefsPrinter", 0).getInt("seqBilhete", 0));
    }

    @Test
    public void syntheticTripMapTotalIsTheSumOfItsTickets() {
        Activity agencia = agencia(App.AGENCIA, "cwb2024");
        click(agencia, R.id.btnVenda);
        Activity venda = next();
        trecho(venda, "10103", 2);
        click(venda, R.id.btnSalvarVenda);

        click(agencia, R.id.btnMapa);
        Activity mapa = next();
        pickDate(mapa, R.id.btnDt, 1);
        linhaEHora(mapa);
        type(mapa, R.id.edtVeiculo, "1534");
        click(mapa, R.id.rbMapaSintetico);
        click(mapa, R.id.btnEmitirMapa);
        String papel = App.printed("MAPA DE VIAGEM SINTÉTICO");
        // Drops the sale receipt printed earlier so the checks look only at the synthetic map.
        papel = papel.substring(papel.indexOf("MAPA DE VIAGEM SINTÉTICO"));
        // The ticket's 43.10 sits on its row after 26 spaces, and the total matches it because it
        // is the only ticket.
        assertTrue(papel, papel.contains("                          43.10"));
        assertTrue(papel, papel.contains("Total: 43.10"));
    }
}
