/*
 * Robolectric tests for the screens after login. The main menu shows the device, company, employee
 * and cash box status, and enables the agency or collector button according to the account. The
 * device check with the server stores its result under "Situacao" in the "prefsPrinter"
 * preferences, which situacao reads back. The last two tests build the main menu and about screens
 * directly, without logging in.
 */
package br.si.autorod;

import static br.si.autorod.App.click;
import static br.si.autorod.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import br.si.autorod.activities.MainActivity;
import br.si.autorod.activities.MenuPrincipalActivity;
import br.si.autorod.activities.SobreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void menuShowsTheDeviceAndChecksItWithTheServer() {
        // An agency account enables only the agency button; the collector button stays disabled.
        MainActivity menu = App.login(App.AGENCIA, "cwb2024");
        assertEquals("Dispositivo: 1", text(menu, R.id.edtNumeroPalm));
        assertEquals("Expresso Serra Azul Ltda", text(menu, R.id.edtNomeEmpresa));
        assertEquals("Marina Lopes", text(menu, R.id.edtNomeFuncionario));
        assertEquals("Fechado", text(menu, R.id.edtStatusCaixa));
        assertTrue(menu.findViewById(R.id.btnAgencia).isEnabled());
        assertFalse(menu.findViewById(R.id.btnCobrador).isEnabled());
        // The device check fills "Situacao" after the menu is shown, so the test polls for "AT"
        // before going on.
        App.waitFor(() -> "AT".equals(situacao(menu)));
        click(menu, R.id.btnAgencia);
        assertEquals("AgenciaActivity", App.next().getClass().getSimpleName());
    }

    @Test
    public void inactiveDeviceIsMarkedAndClosedCashBoxStopsTheCollector() {
        // The device behind this account is checked as "IN". The test then logs out so that the
        // collector's login starts from a fresh menu.
        MainActivity castro = App.login("guiche.castro@serraazul.example", "castro01");
        App.waitFor(() -> "IN".equals(situacao(castro)));
        click(castro, R.id.btnLogout);
        // Takes the screen opened by logout, so the next navigation step does not pick it up
        // instead.
        App.next();

        MainActivity menu = App.login(App.COBRADOR, "bus1520");
        App.waitFor(() -> "AT".equals(situacao(menu)));
        assertFalse(menu.findViewById(R.id.btnAgencia).isEnabled());
        click(menu, R.id.btnCobrador);
        // The cash box is still "Fechado", so the collector button stops with a toast and opens no
        // screen.
        assertEquals("Caixa está Fechado!", App.toast());
    }

    @Test
    public void menuPrincipalShowsTheMenuLayout() {
        // Built straight from its class, so no login or server answer is involved.
        Activity menu = Robolectric.buildActivity(MenuPrincipalActivity.class).setup().get();
        assertEquals("Sair", text(menu, R.id.btnLogout));
    }

    @Test
    public void aboutShowsTheVersion() {
        Activity sobre = Robolectric.buildActivity(SobreActivity.class).setup().get();
        assertEquals("1.0", text(sobre, R.id.lblVersionCode));
    }

    /**
     * Returns "" when the device check has not stored "Situacao" yet.
     */
    private static String situacao(Activity screen) {
        SharedPreferences prefs = screen.getSharedPreferences("prefsPrinter", Context.MODE_PRIVATE);
        return prefs.getString("Situacao", "");
    }
}
