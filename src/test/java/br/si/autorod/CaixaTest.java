/*
 * Drives the cash box screens end to end under Robolectric. Each test logs in through App, picks a
 * printer, reaches a screen from the menu through openScreen and clicks it, then checks the
 * printed slip, the toast and the cash box state in the prefsPrinter preferences. sell puts sales
 * straight into the Database without any sale screen, so the reading and closing slips have known
 * rows to count. statusCaixa reads A after an opening and F after a closing, and it stays empty
 * while no opening has gone through.
 */
package br.si.autorod;

import static br.si.autorod.App.click;
import static br.si.autorod.App.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import br.si.autorod.activities.MainActivity;
import br.si.autorod.dao.Database;
import br.si.autorod.model.Configuracao;
import br.si.autorod.model.Venda;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaixaTest {

    /**
     * The float typed as 50.00 must reach both the slip and the fundoCaixa preference, and
     * statusCaixa must turn to A.
     */
    @Test
    public void openingPrintsTheSlipAndOpensTheCashBox() {
        MainActivity menu = App.login(App.AGENCIA, "cwb2024");
        App.printer("P");
        Activity abrir = openScreen(menu, R.id.btnAbrir);
        App.type(abrir, R.id.edtFundoTroco, "50.00");
        click(abrir, R.id.btnAbrirCaixa);
        assertTrue(App.printed("ABERTURA DE CAIXA").contains("Fundo de troco: 50.00"));
        assertEquals("A", prefs(abrir).getString("statusCaixa", ""));
        assertEquals("50.00", prefs(abrir).getString("fundoCaixa", ""));
    }

    @Test
    public void openingOnTheChosenPrinterWaitsForBluetooth() {
        // With printer D and Bluetooth off, the first click must neither close the screen nor mark
        // the box open. The second click, made on the same screen after Bluetooth is back, goes
        // through.
        MainActivity menu = App.login(App.AGENCIA, "cwb2024");
        App.printer("D");
        BluetoothAdapter.getDefaultAdapter().disable();
        Activity abrir = openScreen(menu, R.id.btnAbrir);
        click(abrir, R.id.btnAbrirCaixa);
        assertEquals("Bluetooth desativado ou indisponível.", App.toast());
        assertFalse(abrir.isFinishing());
        assertEquals("", prefs(abrir).getString("statusCaixa", ""));

        BluetoothAdapter.getDefaultAdapter().enable();
        click(abrir, R.id.btnAbrirCaixa);
        // No float was typed, so the slip shows 0.00.
        assertTrue(App.printed("ABERTURA DE CAIXA").contains("Fundo de troco: 0.00"));
        assertEquals("A", prefs(abrir).getString("statusCaixa", ""));
    }

    @Test
    public void readingXPrintsTheSalesByPaymentType() {
        MainActivity menu = App.login(App.AGENCIA, "cwb2024");
        // Tables are received with 4321, which is the password the reading screen accepts below,
        // while 1234 is refused.
        App.receiveTables(menu, "4321");
        App.printer("P");
        sell(menu, "A", 2, 38.90);
        Activity leitura = openScreen(menu, R.id.btnLeitura);
        // A wrong password keeps the dialog up and empties its field, so the next try starts from
        // a blank entry.
        App.password("1234");
        assertTrue(App.dialog().isShowing());
        assertEquals("", ((TextView) App.dialog().findViewById(R.id.edtSenhaConf)).getText().toString());
        App.password("4321");
        assertFalse(App.dialog().isShowing());
        click(leitura, R.id.btnImprimir);
        String slip = App.printed("LEITURA X");
        // The single 38.90 sale made with payment type 2 appears both in the totals and on the
        // debit card row, with count 1.
        assertTrue(slip, slip.contains("Qtd Venda: 1"));
        assertTrue(slip, slip.contains("Venda Tarifa: 38.90"));
        assertTrue(slip, slip.contains("CARTAO DE DEBITO      1     38.90"));
    }

    @Test
    public void closingPrintsTheSlipAndClearsSentAdvanceSales() {
        // Closing must print the totals and then drop the sale made five days ago, while the two
        // sales made today stay in the database.
        MainActivity menu = App.login(App.ANTECIPADA, "pg2024");
        App.printer("P");
        Activity abrir = openScreen(menu, R.id.btnAbrir);
        click(abrir, R.id.btnAbrirCaixa);
        Database db = new Database(menu);
        sell(menu, "F", 1, 29.40);
        // The first F sale is moved five days back, both its sale date and its travel date, and
        // saved again with alteraVenda, so the closing sees an old row.
        Venda antiga = db.getAllVendas("F").get(0);
        Calendar dia = Calendar.getInstance();
        dia.add(Calendar.DATE, -5);
        antiga.setData(dia.getTime());
        antiga.setDataViagem(dia.getTime());
        db.alteraVenda(antiga);
        sell(menu, "F", 1, 29.40);
        sell(menu, "A", 1, 29.40);
        Activity fechar = openScreen(menu, R.id.btnFechar);
        click(fechar, R.id.btnFecharCaixa);
        String slip = App.printed("FECHAMENTO DE CAIXA");
        // The slip counts two sales of 29.40 each, 2 × 29.40 = 58.80.
        assertTrue(slip, slip.contains("Qtd Venda: 2"));
        assertTrue(slip, slip.contains("Venda Tarifa: 58.80"));
        assertEquals("F", prefs(fechar).getString("statusCaixa", ""));
        List<Venda> left = db.getAllVendas();
        assertEquals(2, left.size());
        // The old ticket is told apart by its number, so sell must give each sale its own ticket
        // number.
        assertTrue(left.stream().noneMatch(v -> v.getNumBilhete().equals(antiga.getNumBilhete())));
    }

    @Test
    public void closingWithBluetoothOffStillClosesTheCashBox() {
        MainActivity menu = App.login(App.AGENCIA, "cwb2024");
        App.printer("D");
        BluetoothAdapter.getDefaultAdapter().disable();
        // statusCaixa is set to A by hand, so the box counts as open without an opening print.
        prefs(menu).edit().putString("statusCaixa", "A").commit();
        Activity fechar = openScreen(menu, R.id.btnFechar);
        click(fechar, R.id.btnFecharCaixa);
        assertEquals("Bluetooth desativado ou indisponível.", App.toast());
        // Nothing reaches the printer, yet the box is still marked F and the screen finishes; the
        // opening, by contrast, waits for Bluetooth.
        assertEquals("", ShadowPrinter.printedOn(App.PRINTER));
        assertEquals("F", prefs(fechar).getString("statusCaixa", ""));
        assertTrue(fechar.isFinishing());
    }

    /**
     * Each next() takes the screen started by the click just before it: first the cash box menu,
     * then the screen behind the given button.
     */
    private static Activity openScreen(MainActivity menu, int button) {
        click(menu, R.id.btnCaixa);
        Activity caixa = next();
        click(caixa, button);
        return next();
    }

    /**
     * The login data, the IDs that sell copies and the cash box keys all live in this one
     * preferences file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("prefsPrinter", Context.MODE_PRIVATE);
    }

    /** A ticket of line 101, section 10103, saved as the agency sale screens build it. */
    private static void sell(Context context, String situacao, int idTipPag, double tarifa) {
        // The serial number, associate and employee come from the logged-in configuration, so the
        // sale belongs to this device and user.
        Configuracao conf = new Configuracao(prefs(context));
        Database db = new Database(context);
        Venda venda = new Venda();
        venda.setSerie(conf.getSerialNumber());
        venda.setIdAssociado(conf.getIdAssociado());
        venda.setIdFunc(conf.getIdFunc());
        venda.setData(new Date());
        venda.setDataViagem(new Date());
        venda.setHora("06:00");
        venda.setCodLinha("101");
        venda.setCodSecao("10103");
        venda.setLugar("99");
        venda.setTipoPax("VD");
        venda.setVlTarifa(tarifa);
        venda.setVlSeg(0.0);
        venda.setVlPedagio(0.0);
        venda.setTxEmbarque(0.0);
        venda.setVlrBagagam(0.0);
        venda.setSituacao(situacao);
        venda.setNumBilhete(db.gerarProximoNumBilhete());
        venda.setIdaVolta("I");
        // The issue time is the current clock as HH:mm:ss, while the trip hour stays fixed at
        // 06:00.
        venda.setHoraEmissao(new SimpleDateFormat("HH:mm:ss").format(new Date()));
        // Payment type 2 is printed as the debit card row in the reading test.
        venda.setIdTipPag(idTipPag);
        db.saveVenda(venda);
    }

    @Test
    public void openingWithACommaInTheFloatAsksForItAgain() {
        // A comma decimal such as 50,00 is refused. A toast asks for the 50.00 form, the screen
        // stays open with its button enabled for another try, and the box is not opened.
        MainActivity menu = App.login(App.AGENCIA, "cwb2024");
        App.printer("P");
        Activity abrir = openScreen(menu, R.id.btnAbrir);
        App.type(abrir, R.id.edtFundoTroco, "50,00");
        click(abrir, R.id.btnAbrirCaixa);
        assertEquals("Preencha o fundo de troco corretamente. Ex.: 50.00", App.toast());
        assertFalse(abrir.isFinishing());
        assertTrue(abrir.findViewById(R.id.btnAbrirCaixa).isEnabled());
        assertEquals("", prefs(abrir).getString("statusCaixa", ""));
    }
}
