/*
 * Exercises the ticket check-in screen under Robolectric, reached from either the agency screen or
 * the collector screen. Tickets are put on the server by send through WebService.sendBilhete, or
 * sold on the collector sale screen. They are then looked up by typed number and series 3 with
 * find, or by a scanned number|series code with scan. Each test reads the ticket screen: the
 * warning in tvAviso and whether the btnEmitirMapaBlh check-in button is shown. A check-in that
 * goes through prints a boarding receipt, and a later lookup of the same ticket reports it as
 * already redeemed.
 */
package br.si.autorod;

import static br.si.autorod.App.click;
import static br.si.autorod.App.next;
import static br.si.autorod.App.text;
import static br.si.autorod.App.toast;
import static br.si.autorod.App.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import br.si.autorod.activities.CaptureActivityPortrait;
import br.si.autorod.activities.MainActivity;
import br.si.autorod.dao.Database;
import br.si.autorod.model.Configuracao;
import br.si.autorod.model.Venda;
import br.si.autorod.ws.WebService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckinTest {

    /**
     * A fixed day in the past, so tickets sent with it carry a travel date other than today.
     */
    private static final Date OUTRO_DIA = new GregorianCalendar(2024, Calendar.MARCH, 15).getTime();

    @Test
    public void ticketFoundByNumberAndSeries() {
        Activity qr = checkinScreen(App.login(App.AGENCIA, "cwb2024"), R.id.btnAgencia);
        send(qr, "1822001", "13:00", OUTRO_DIA);
        Activity bilhete = find(qr, "1822001");
        assertEquals("Localizador: 1822001/3", text(bilhete, R.id.lvLocalizador));
        assertEquals("CURITIBA - PONTA GROSSA", text(bilhete, R.id.lvDescLinhaBlh));
        assertEquals("15/03/2024", text(bilhete, R.id.lvDataViagemBlh));
        assertEquals("Carla Dias", text(bilhete, R.id.lvNomePax));
        // A ticket for another day is shown with all its data, but with the date warning and no
        // check-in button.
        assertEquals("Data do bilhete é diferente da data atual", text(bilhete, R.id.tvAviso));
        assertEquals(View.GONE, bilhete.findViewById(R.id.btnEmitirMapaBlh).getVisibility());
    }

    @Test
    public void numberTooLongOrUnknownTicket() {
        Activity qr = checkinScreen(App.login(App.AGENCIA, "cwb2024"), R.id.btnAgencia);
        Intent antes = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // Nine digits break the eight-digit limit on the field itself. Comparing the next started
        // intent before and after the click proves that no ticket screen was opened.
        type(qr, R.id.edt_localizador_numero, "123456789");
        click(qr, R.id.btn_resgatar_localizador);
        assertEquals("Informe ate 8 digitos", ((EditText) qr.findViewById(R.id.edt_localizador_numero)).getError().toString());
        assertSame(antes, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // Eight digits pass the length check, but no ticket was sent with this number, so the
        // screen reports it as not found.
        Activity bilhete = find(qr, "99999998");
        assertEquals("Bilhete não encontrado. Dirija-se ao guichê.", text(bilhete, R.id.tvAviso));
        assertEquals(View.GONE, bilhete.findViewById(R.id.btnEmitirMapaBlh).getVisibility());
    }

    @Test
    public void scannedQrCodeFindsTheTicket() {
        Activity qr = checkinScreen(App.login(App.AGENCIA, "cwb2024"), R.id.btnAgencia);
        send(qr, "1822002", "13:00", OUTRO_DIA);
        click(qr, R.id.scanner);
        // The scanner button must start the portrait capture activity, which sets up without
        // finishing. Its result is then handed back with SCAN_RESULT as number|series, as a real
        // scan would return it.
        Intent scanner = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CaptureActivityPortrait.class.getName(), scanner.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(CaptureActivityPortrait.class, scanner).setup().get().isFinishing());
        shadowOf(qr).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "1822002|3"));
        assertEquals("Localizador: 1822002/3", text(next(), R.id.lvLocalizador));
    }

    @Test
    public void checkInOfASoldTicketPrintsTheBoardingReceipt() {
        MainActivity menu = collectorOnTrip();
        click(cobrador(menu), R.id.btnVenda);
        Activity venda = next();
        App.pickRow(venda, R.id.btnSearchSecao, "10103");
        ((Spinner) venda.findViewById(R.id.spFormaPag)).setSelection(0);
        click(venda, R.id.btnSalvarVenda);
        // The sale just saved is the only row, and it is uploaded the way the sale screens do
        // before any check-in can find it.
        Venda vendido = new Database(venda).getAllVendas().get(0);
        assertEquals("OK", new WebService(venda).sendBilhete(vendido, new Configuracao(venda.getSharedPreferences("prefsPrinter", Context.MODE_PRIVATE))));
        // The code joins the ticket number and series 3 with a bar, the same form the scan helper
        // feeds back.
        String qrCode = vendido.getNumBilhete() + "|3";

        Activity bilhete = scan(checkinScreen(menu, R.id.btnCobrador), qrCode);
        click(bilhete, R.id.btnEmitirMapaBlh);
        assertEquals("Check-in efetuado.", toast());
        String printed = App.printed("COMPROVANTE EMBARQUE");
        // The receipt carries the locator as number/3 and the section by its place names.
        assertTrue(printed, printed.contains("Localizador: " + vendido.getNumBilhete() + "/3"));
        assertTrue(printed, printed.contains("Secao: CURITIBA/PONTA GROSSA"));

        // Scanning the same code again must show the ticket as already redeemed and hide the
        // button, so a ticket checks in only once.
        bilhete = scan(checkinScreen(menu, R.id.btnCobrador), qrCode);
        assertEquals("Bilhete já resgatado", text(bilhete, R.id.tvAviso));
        assertEquals(View.GONE, bilhete.findViewById(R.id.btnEmitirMapaBlh).getVisibility());
    }

    @Test
    public void checkInRefusesAnotherTripAndReportsAFailedCall() {
        MainActivity menu = collectorOnTrip();
        // This ticket leaves at 13:00 while the open trip is at 06:00, so the collector screen
        // refuses it with the hour warning.
        send(menu, "1823001", "13:00", new Date());
        Activity bilhete = find(checkinScreen(menu, R.id.btnCobrador), "1823001");
        assertEquals("Horário do bilhete é diferente do horário da viagem", text(bilhete, R.id.tvAviso));
        assertEquals(View.GONE, bilhete.findViewById(R.id.btnEmitirMapaBlh).getVisibility());

        // Same trip hour and today's date, so the button shows and the click reaches the web
        // service.
        send(menu, "1823002", "06:00", new Date());
        bilhete = find(checkinScreen(menu, R.id.btnCobrador), "1823002");
        // HTTPS calls are sent to a proxy on local port 1, where the connection fails. The finally
        // block clears both properties so later calls in the run go out directly.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "1");
        try {
            click(bilhete, R.id.btnEmitirMapaBlh);
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        assertEquals("Não foi possível fazer o check-in. Tente novamente.", toast());
        // A failed call shows a retry toast and prints no boarding receipt.
        assertFalse(ShadowPrinter.printedOn(App.PRINTER).contains("COMPROVANTE EMBARQUE"));
    }

    /** The check-in screen, from the agency or collector screen of the menu. */
    private static Activity checkinScreen(MainActivity menu, int button) {
        click(menu, button);
        // The agency and collector screens both lead to check-in through btnCodBarras.
        click(next(), R.id.btnCodBarras);
        return next();
    }

    /** Types the ticket number and series 3 on the check-in screen; gives the ticket screen. */
    private static Activity find(Activity qr, String numero) {
        type(qr, R.id.edt_localizador_numero, numero);
        type(qr, R.id.edt_localizador_serie, "3");
        // Both fields are filled before the search, and the series is always 3 to match the
        // tickets the tests send.
        click(qr, R.id.btn_resgatar_localizador);
        return next();
    }

    /** Scans that QR code on the check-in screen; gives the ticket screen. */
    private static Activity scan(Activity qr, String qrCode) {
        click(qr, R.id.scanner);
        // The capture activity is never run; its intent is taken off the started list and answered
        // with the code as if it had been scanned.
        Intent scanner = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(qr).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", qrCode));
        return next();
    }

    /** Sends a ticket of line 101 (section 10103) the way the sale screens do. */
    private static void send(Activity screen, String numero, String hora, Date dia) {
        // Only route, hour, day, passenger and charge fields are set, not the device or employee
        // fields.
        Venda v = new Venda();
        v.setNumBilhete(numero);
        v.setCodLinha("101");
        v.setCodSecao("10103");
        v.setHora(hora);
        v.setDataViagem(dia);
        v.setData(new Date());
        v.setHoraEmissao("08:00:00");
        v.setLugar("12");
        v.setTipoPax("VD");
        v.setIdaVolta("I");
        v.setNomePax("Carla Dias");
        v.setVlTarifa(38.9);
        v.setVlSeg(1.2);
        v.setVlPedagio(4.2);
        v.setVlrBagagam(0.0);
        v.setTxEmbarque(0.0);
        Configuracao conf = new Configuracao(screen.getSharedPreferences("prefsPrinter", Context.MODE_PRIVATE));
        // The upload uses the logged-in configuration and must answer OK, or the test stops before
        // any lookup.
        assertEquals("OK", new WebService(screen).sendBilhete(v, conf));
    }

    /** Collector with tables, the cash box open and the 06:00 trip (ida) of line 101 open. */
    private static MainActivity collectorOnTrip() {
        MainActivity menu = App.login(App.COBRADOR, "bus1520");
        App.receiveTables(menu, "1520");
        App.openCashBox(menu);
        App.printer("P");
        click(cobrador(menu), R.id.btnAbrirViagem);
        Activity abrir = next();
        // No filter is given, so the first line in the tables is taken and the trip opens with the
        // screen's other fields as they start.
        App.pickRow(abrir, R.id.btnSearchLinha, null);
        click(abrir, R.id.btnAbrirViagem);
        return menu;
    }

    /**
     * The collector screen, reached from the menu.
     */
    private static Activity cobrador(MainActivity menu) {
        click(menu, R.id.btnCobrador);
        return next();
    }

    @Test
    public void agencyCheckInOfTodaysTicketWhoseHourHasPassed() {
        MainActivity menu = App.login(App.AGENCIA, "cwb2024");
        // The ticket is for today, at the hour one minute before now. At 10:15, for example, it
        // carries 10:14, and the agency screen must still show the check-in button.
        Calendar antes = Calendar.getInstance();
        antes.add(Calendar.MINUTE, -1);
        send(menu, "1824001", new SimpleDateFormat("HH:mm").format(antes.getTime()), antes.getTime());
        Activity bilhete = find(checkinScreen(menu, R.id.btnAgencia), "1824001");
        assertEquals(View.VISIBLE, bilhete.findViewById(R.id.btnEmitirMapaBlh).getVisibility());
    }

    /** Opens the search dialog, types the filter (if any) and picks the first row. */}
