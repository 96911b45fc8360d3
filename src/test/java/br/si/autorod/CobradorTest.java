/*
 * Walks the collector flow: opening a trip, selling tickets and free passes on it, and closing it
 * again. collector logs in, receives tables and opens the cash box; tripOpen then opens the first
 * line's trip. The sale screens are reached through cobrador. Trip data is checked in the
 * prefsViagem preferences, sales in the Database and printouts through App.printed. A sale is kept
 * only when its ticket prints, so the failure cases expect an empty database.
 */
package br.si.autorod;

import static br.si.autorod.App.click;
import static br.si.autorod.App.next;
import static br.si.autorod.App.text;
import static br.si.autorod.App.toast;
import static br.si.autorod.App.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Spinner;

import br.si.autorod.activities.MainActivity;
import br.si.autorod.dao.Database;
import br.si.autorod.model.Venda;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CobradorTest {

    @Test
    public void openingATripKeepsItInThePrefs() {
        MainActivity menu = collector();
        Activity cobrador = cobrador(menu);
        // The sale button stays disabled until a trip is open.
        assertFalse(cobrador.findViewById(R.id.btnVenda).isEnabled());
        click(cobrador, R.id.btnAbrirViagem);
        Activity abrir = next();
        // Clicking before choosing an hour gives the hour toast and opens no trip.
        click(abrir, R.id.btnAbrirViagem);
        assertEquals("Selecione o horário da viagem ", toast());
        // Choosing the return radio makes the saved idaVolta V.
        click(abrir, R.id.rdVolta);
        App.pickRow(abrir, R.id.btnSearchLinha, null);
        ((Spinner) abrir.findViewById(R.id.spHora)).setSelection(1);
        type(abrir, R.id.edtCodMotorista, "321");
        type(abrir, R.id.edtCodCobrador, "654");
        type(abrir, R.id.edtOdometro, "120450");
        click(abrir, R.id.btnAbrirViagem);
        assertEquals("Viagem Aberta", toast());
        SharedPreferences viagem = abrir.getSharedPreferences("prefsViagem", Context.MODE_PRIVATE);
        assertEquals("101", viagem.getString("codLinha", ""));
        assertEquals("V", viagem.getString("idaVolta", ""));
        // Hour item 1 is stored as 16:30.
        assertEquals("16:30", viagem.getString("hora", ""));
        assertEquals("321", viagem.getString("codMotorista", ""));
        assertEquals("654", viagem.getString("codCobrador", ""));
        // The odometer is kept under the key ondometroInicial, and the trip date is kept as today
        // in dd/MM/yyyy.
        assertEquals("120450", viagem.getString("ondometroInicial", ""));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), viagem.getString("dtViagem", ""));
        // A fresh collector screen now enables sales.
        assertTrue(cobrador(menu).findViewById(R.id.btnVenda).isEnabled());
    }

    @Test
    public void closingTheTripClearsIt() {
        MainActivity menu = tripOpen();
        click(cobrador(menu), R.id.btnFecharViagem);
        Activity fechar = next();
        // The close screen shows the open trip's line and hour before the click.
        assertEquals("CURITIBA - PONTA GROSSA", text(fechar, R.id.lvDescricaoLinha));
        assertEquals("06:00", text(fechar, R.id.lvDescHorario));
        click(fechar, R.id.btnFecharViagem);
        assertEquals("Viagem Fechada", toast());
        // Closing sets codLinha to 0 instead of removing it, and the open button is enabled again.
        assertEquals("0", fechar.getSharedPreferences("prefsViagem", Context.MODE_PRIVATE).getString("codLinha", ""));
        assertTrue(cobrador(menu).findViewById(R.id.btnAbrirViagem).isEnabled());
    }

    @Test
    public void ticketSaleIsSavedAndPrinted() {
        click(cobrador(tripOpen()), R.id.btnVenda);
        Activity venda = next();
        App.pickRow(venda, R.id.btnSearchSecao, "10102");
        type(venda, R.id.edtBagagem, "5");
        ((Spinner) venda.findViewById(R.id.spFormaPag)).setSelection(2);
        click(venda, R.id.btnSalvarVenda);
        String printed = App.printed("TICKET DE EMBARQUE");
        List<Venda> vendas = new Database(venda).getAllVendas();
        assertEquals(1, vendas.size());
        Venda v = vendas.get(0);
        assertEquals("101", v.getCodLinha());
        assertEquals("10102", v.getCodSecao());
        assertEquals("06:00", v.getHora());
        // The toll is 2.10 for section 10102, and the typed baggage is stored as 5.0.
        assertEquals(5.0, v.getVlrBagagam(), 0.001);
        assertEquals(2.1, v.getVlPedagio(), 0.001);
        assertTrue(printed, printed.contains("Ticket No. " + v.getNumBilhete()));
        assertTrue(printed, printed.contains("Secao: CURITIBA/PALMEIRA"));
        // The 31.70 total holds the 5.00 baggage and the 2.10 toll, leaving 24.60 for the other
        // charges.
        assertTrue(printed, printed.contains("Total R$: 31.70"));
        // Payment item 2 prints as PIX.
        assertTrue(printed, printed.contains("Forma de Pagto: PIX"));
    }

    @Test
    public void freePassIsSavedAndPrinted() {
        click(cobrador(tripOpen()), R.id.btnPasseLivre);
        Activity passe = next();
        // Section 10103 is picked; pass type item 3 then prints as ESTUDANTE.
        App.pickRow(passe, R.id.btnSearchSecao, "10103");
        ((Spinner) passe.findViewById(R.id.spTipoPasse)).setSelection(3);
        type(passe, R.id.edtNomePasse, "Ana Souza");
        type(passe, R.id.edtNumPasse, "ES-4471");
        type(passe, R.id.edtNumRG, "12.345.678-9");
        // Calendar months count from 0, so month 11 is December and the date is stored and printed
        // as day 31 of month 12.
        App.pickDate(passe, R.id.btnDtValida, new GregorianCalendar(2030, 11, 31));
        click(passe, R.id.btnSalvarVenda);
        String printed = App.printed("TICKET PASSE LIVRE");
        List<Venda> vendas = new Database(passe).getAllVendas();
        assertEquals(1, vendas.size());
        Venda v = vendas.get(0);
        // Free passes are kept as sales with passenger type PL.
        assertEquals("PL", v.getTipoPax());
        assertEquals("101", v.getCodLinha());
        assertEquals("10103", v.getCodSecao());
        assertEquals("ES-4471", v.getPasseNum());
        assertEquals("31/12/2030", v.getPasseDtValida());
        assertTrue(printed, printed.contains("Nome: Ana Souza"));
        assertTrue(printed, printed.contains("Tipo Passe: ESTUDANTE"));
        assertTrue(printed, printed.contains("Validade: 31/12/2030"));
    }

    @Test
    public void saleAndFreePassWithoutSectionOrPrinter() {
        MainActivity menu = tripOpen();
        // Emptying the bonded devices leaves no printer to pair with, so printing fails.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        click(cobrador(menu), R.id.btnVenda);
        Activity venda = next();
        App.pickRow(venda, R.id.btnSearchSecao, "10102");
        ((Spinner) venda.findViewById(R.id.spFormaPag)).setSelection(0);
        click(venda, R.id.btnSalvarVenda);
        // A sale whose ticket does not print is not saved.
        assertEquals("Bilhete não impresso. Tente novamente", toast());
        assertTrue(new Database(venda).getAllVendas().isEmpty());

        click(cobrador(menu), R.id.btnPasseLivre);
        Activity passe = next();
        // Saving with no section only warns and writes nothing.
        click(passe, R.id.btnSalvarVenda);
        assertEquals("Informe a Seção", toast());
        assertTrue(new Database(passe).getAllVendas().isEmpty());
        App.pickRow(passe, R.id.btnSearchSecao, "10103");
        type(passe, R.id.edtNumPasse, "ES-4471");
        type(passe, R.id.edtNumRG, "12.345.678-9");
        type(passe, R.id.edtNomePasse, "Ana Souza");
        App.pickDate(passe, R.id.btnDtValida, new GregorianCalendar(2030, 11, 31));
        click(passe, R.id.btnSalvarVenda);
        // ShadowToast confirms that the no-printer toast was shown at some point, while toast()
        // matches the retry message; the pass still isn't saved.
        assertTrue(ShadowToast.showedToast("Impressora não conectada!"));
        assertEquals("Bilhete não impresso. Tente novamente", toast());
        assertTrue(new Database(passe).getAllVendas().isEmpty());
    }

    /** Collector logged in with tables and the cash box open; gives the main menu. */
    private static MainActivity collector() {
        MainActivity menu = App.login(App.COBRADOR, "bus1520");
        App.receiveTables(menu, "1520");
        App.openCashBox(menu);
        App.printer("P");
        return menu;
    }

    /** The collector screen, from the menu. */
    private static Activity cobrador(MainActivity menu) {
        click(menu, R.id.btnCobrador);
        return next();
    }

    /** The menu of a collector with the 06:00 trip (ida) of line 101 open. */
    private static MainActivity tripOpen() {
        MainActivity menu = collector();
        click(cobrador(menu), R.id.btnAbrirViagem);
        Activity abrir = next();
        // pickRow with no filter takes the first line, and the trip opens with the screen's other
        // fields as they start.
        App.pickRow(abrir, R.id.btnSearchLinha, null);
        click(abrir, R.id.btnAbrirViagem);
        return menu;
    }

    @Test
    public void openingATripWithoutTheOdometerAsksForIt() {
        MainActivity menu = collector();
        click(cobrador(menu), R.id.btnAbrirViagem);
        Activity abrir = next();
        App.pickRow(abrir, R.id.btnSearchLinha, null);
        // The odometer is typed empty so the check does not depend on what the field held at
        // first. The screen stays open and sales stay disabled.
        type(abrir, R.id.edtOdometro, "");
        click(abrir, R.id.btnAbrirViagem);
        assertEquals("Informe o odômetro ", toast());
        assertFalse(abrir.isFinishing());
        assertFalse(cobrador(menu).findViewById(R.id.btnVenda).isEnabled());
    }
}
