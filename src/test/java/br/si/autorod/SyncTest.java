/*
 * Robolectric tests that click through the send/receive screen to check how the app receives its
 * tables from the SOAP service and sends pending sales, including refusals and failures partway
 * through. The helpers work together: sell enters one agency sale, bilhete reads a ticket back
 * from the server, receiveFails drives a receive that must not succeed, and serverAnswers installs
 * a default ProxySelector that lets a set number of service calls through and sends the rest to a
 * dead proxy. Each test that replaces the ProxySelector restores the previous one in a finally
 * block, so later tests reach the service normally.
 */
package br.si.autorod;

import static br.si.autorod.App.click;
import static br.si.autorod.App.next;
import static br.si.autorod.App.text;
import static br.si.autorod.App.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.si.autorod.activities.EnviarActivity;
import br.si.autorod.activities.GetBilhete;
import br.si.autorod.activities.MainActivity;
import br.si.autorod.dao.Database;
import br.si.autorod.model.Bilhete;
import br.si.autorod.model.Horario;
import br.si.autorod.model.Secao;
import br.si.autorod.model.Venda;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Test
    public void receivingBringsTheDevicesLineWithItsSectionsAndSchedules() {
        MainActivity menu = App.login(App.COBRADOR, "bus1520");
        click(menu, R.id.btnEnviarReceber);
        Activity sync = next();
        // Clears the queue of started activities so the null check after the wrong password sees
        // only what that password started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(sync, R.id.btnReceberTabelas);
        // A wrong password must keep the dialog open, empty its field and start nothing; only the
        // right one opens the receive screen.
        App.password("0000");
        assertTrue(App.dialog().isShowing());
        assertEquals("", ((TextView) App.dialog().findViewById(R.id.edtSenhaConf)).getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        App.password("1520");
        Activity receber = next();
        App.waitFor(receber::isFinishing);
        assertEquals("Tabelas Recebidas com sucesso!", toast());

        Database db = new Database(menu);
        assertEquals(1, db.getAllLinha().size());
        assertEquals("CURITIBA - PONTA GROSSA", db.getLinhaByCod("101").getDescricao());
        assertEquals(6, db.getAllSecoessByDesc("", "101", "I").size());
        List<Horario> horarios = db.getAllHorarios("101");
        // Compared as TreeSets, so the order and any repeats of the returned schedules do not
        // matter.
        assertEquals(new TreeSet<>(Arrays.asList("06:00", "09:30", "13:00", "16:30")),
                horarios.stream().map(Horario::getHoraSaida).collect(Collectors.toCollection(TreeSet::new)));
        assertTrue(horarios.stream().allMatch(h -> h.getVeiculo().equals("1520")));
        assertEquals(4, db.getAllClientes().size());
    }

    @Test
    public void sendingSendsPendingSalesAndMarksThem() throws Exception {
        MainActivity menu = App.login(App.AGENCIA, "cwb2024");
        App.receiveTables(menu, "4321");
        // commit() writes synchronously, so the open cash status is stored before the agency
        // screens read preferences.
        menu.getSharedPreferences("prefsPrinter", Context.MODE_PRIVATE).edit().putString("statusCaixa", "A").commit();
        click(menu, R.id.btnAgencia);
        click(next(), R.id.btnVenda);
        Activity venda = next();
        Database db = new Database(menu);
        Random random = new Random();
        // nextInt(9000) gives 0 to 8999, so each fare falls between 10.00 and 99.99, e.g. 3715
        // gives 47.15; a random fare lets the server lookups below match this run's sale.
        double tarifa1 = 10 + random.nextInt(9000) / 100.0, tarifa2 = 10 + random.nextInt(9000) / 100.0;
        sell(venda, day(1), tarifa1);
        String num1 = db.getAllVendas("A").get(0).getNumBilhete();
        sell(venda, day(2), tarifa2);
        // The order of getAllVendas is not relied on; the second ticket is whichever pending
        // number differs from the first.
        String num2 = db.getAllVendas("A").stream().map(Venda::getNumBilhete).filter(n -> !n.equals(num1)).findFirst().get();

        click(menu, R.id.btnEnviarReceber);
        click(next(), R.id.btnEnviarVendas);
        Activity enviar = next();
        assertEquals("Qtd Bilhetes a Enviar: 2", text(enviar, R.id.lblMsgVendas));
        // Sending by day filters the count to the chosen date; leaving day(2) selected means only
        // the second sale is sent.
        click(enviar, R.id.rbEnviarDia);
        App.pickDate(enviar, R.id.btnDt, day(1));
        assertEquals("Qtd Bilhetes a Enviar: 1", text(enviar, R.id.lblMsgVendas));
        App.pickDate(enviar, R.id.btnDt, day(2));
        assertEquals("Qtd Bilhetes a Enviar: 1", text(enviar, R.id.lblMsgVendas));
        click(enviar, R.id.btnEnviarVenda);
        App.waitFor(() -> "Processo Finalizado".equals(toast()));
        ProgressBar progresso = enviar.findViewById(R.id.progressoBar);
        // Progress 1 of 1 shows the single-day filter reached the send loop too.
        assertEquals(1, progresso.getProgress());
        assertEquals(1, progresso.getMax());
        assertEquals("Num Bilhete " + num2, text(enviar, R.id.lblNumBilhete));
        assertEquals("F", db.getVendaByCod(num2).getSituacao());
        assertEquals("A", db.getVendaByCod(num1).getSituacao());
        // The server total is the fare plus the section's 4.20 toll, e.g. 47.15 gives 51.35; the
        // 0.001 delta absorbs double rounding.
        assertEquals(tarifa2 + 4.20, bilhete(num2).getVlTotal(), 0.001);

        // setup() runs the activity's lifecycle with no clicks; it sends everything still pending
        // and finishes, so the toast counts only the first sale.
        Activity enviarTodas = Robolectric.buildActivity(EnviarActivity.class).setup().get();
        App.waitFor(enviarTodas::isFinishing);
        assertEquals("1 Vendas Enviadas!", toast());
        assertEquals(2, db.getAllVendas("F").size());
        assertEquals(tarifa1 + 4.20, bilhete(num1).getVlTotal(), 0.001);
    }

    @Test
    public void sendingIsRefusedWithATripOpenOrNoSales() {
        MainActivity menu = App.login(App.AGENCIA, "cwb2024");
        // A codLinha other than "0" in prefsViagem is treated as an open trip, which disables
        // sending on the sync screen.
        menu.getSharedPreferences("prefsViagem", Context.MODE_PRIVATE).edit().putString("codLinha", "101").commit();
        click(menu, R.id.btnEnviarReceber);
        Activity sync = next();
        assertFalse(sync.findViewById(R.id.btnEnviarVendas).isEnabled());
        assertEquals("Existe viagem em aberto. Antes de enviar feche a viagem", toast());

        menu.getSharedPreferences("prefsViagem", Context.MODE_PRIVATE).edit().putString("codLinha", "0").commit();
        click(menu, R.id.btnEnviarReceber);
        click(next(), R.id.btnEnviarVendas);
        Activity enviar = next();
        assertEquals("Qtd Bilhetes a Enviar: 0", text(enviar, R.id.lblMsgVendas));
        click(enviar, R.id.btnEnviarVenda);
        // With zero pending sales the send button only shows a message and starts nothing.
        assertEquals("Nao ha bilhetes para enviar", toast());
    }

    /** On the agency sale screen: trip date, section CURITIBA/PONTA GROSSA of line 101 (toll 4.20), fare, save. */
    private static void sell(Activity venda, Calendar day, double tarifa) {
        App.pickDate(venda, R.id.btnDtViagem, day);
        click(venda, R.id.btnSearchSecao);
        ListView secoes = App.dialog().findViewById(R.id.listLinhaSecao);
        int row = 0;
        while (!((Secao) secoes.getItemAtPosition(row)).getCodSecao().equals("10103")) row++;
        // The view argument is null because the item-click listener is driven by position and id
        // here.
        secoes.performItemClick(null, row, row);
        // Locale.ROOT keeps a dot as the decimal separator whatever the default locale, so 20 is
        // typed as 20.00.
        App.type(venda, R.id.edtValor, String.format(Locale.ROOT, "%.2f", tarifa));
        click(venda, R.id.btnSalvarVenda);
    }

    /** The ticket as the server has it (series 3), through the app's own lookup; the fare tells this run's sale apart. */
    private static Bilhete bilhete(String num) throws Exception {
        // Blocks the test thread on the task's result for up to 30 seconds; a timeout or task
        // failure propagates and fails the test.
        return new GetBilhete(null, num, "3", "3").execute().get(30, TimeUnit.SECONDS);
    }

    private static Calendar day(int fromToday) {
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, so day(1) is always tomorrow.
        day.add(Calendar.DATE, fromToday);
        return day;
    }

    @Test
    public void receivingStopsAtAFailureSaysSoAndKeepsTheTables() {
        MainActivity menu = App.login(App.AGENCIA, "cwb2024");
        App.receiveTables(menu, "4321");
        // Waits until the receive has written Situacao, so the counts below are taken after the
        // tables are stored.
        App.waitFor(() -> !menu.getSharedPreferences("prefsPrinter", Context.MODE_PRIVATE).getString("Situacao", "").isEmpty());
        Database db = new Database(menu);
        int secoes = db.getAllSecoessByDesc("", "101", "I").size(), horarios = db.getAllHorarios("101").size();
        assertTrue(secoes > 0 && horarios > 0);

        ConnectivityManager cm = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored once the offline case is checked.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        receiveFails(menu);
        assertEquals("Sem conexao", toast());
        shadowOf(cm).setActiveNetworkInfo(online);
        assertEquals(secoes, db.getAllSecoessByDesc("", "101", "I").size());
        assertEquals(horarios, db.getAllHorarios("101").size());

        ProxySelector before = ProxySelector.getDefault();
        try {
            // With no calls allowed the service is unreachable from the first call, and the stored
            // sections must stay as they were.
            serverAnswers(0);
            receiveFails(menu);
            assertEquals("Ocorreu um erro, Tente Novamente", toast());
            assertEquals(secoes, db.getAllSecoessByDesc("", "101", "I").size());

            // clients, payment types, pass types and lines come; the sections of the first line do not
            serverAnswers(4);
            // Four calls succeed, so the failure comes partway through the download and must still
            // report the general error.
            receiveFails(menu);
            assertEquals("Ocorreu um erro, Tente Novamente", toast());
        } finally {
            // Restores the previous selector even when an assertion fails, so other tests are not
            // left without the service.
            ProxySelector.setDefault(before);
        }
    }

    @Test
    public void sendingStopsAtAFailedSaleAndKeepsTheUnsentOnes() {
        MainActivity menu = App.login(App.AGENCIA, "cwb2024");
        App.receiveTables(menu, "4321");
        App.waitFor(() -> !menu.getSharedPreferences("prefsPrinter", Context.MODE_PRIVATE).getString("Situacao", "").isEmpty());
        menu.getSharedPreferences("prefsPrinter", Context.MODE_PRIVATE).edit().putString("statusCaixa", "A").commit();
        click(menu, R.id.btnAgencia);
        click(next(), R.id.btnVenda);
        Activity venda = next();
        // Two sales on the same day, so both are pending when the send screen opens.
        sell(venda, day(1), 20);
        sell(venda, day(1), 30);
        Database db = new Database(menu);
        String primeira = db.getAllVendas("A").get(0).getNumBilhete();

        ProxySelector before = ProxySelector.getDefault();
        try {
            serverAnswers(0);
            click(menu, R.id.btnEnviarReceber);
            click(next(), R.id.btnEnviarVendas);
            Activity enviar = next();
            enviar.findViewById(R.id.btnEnviarVenda).performClick();
            // The button is disabled while sending and must be enabled again once the process
            // ends.
            assertFalse(enviar.findViewById(R.id.btnEnviarVenda).isEnabled());
            App.waitFor(() -> "Processo Finalizado".equals(toast()));
            // showedToast searches every toast since the last reset, because the latest one is
            // already Processo Finalizado.
            assertTrue(ShadowToast.showedToast("Ocorreu um erro: Bilhete " + primeira + " nao enviado (erro)"));
            assertTrue(enviar.findViewById(R.id.btnEnviarVenda).isEnabled());
            // Both sales are still pending: sending stopped at the first failure instead of
            // skipping it.
            assertEquals(2, db.getAllVendas("A").size());

            // One call allowed: one sale goes through and the next one fails, leaving exactly one
            // pending.
            serverAnswers(1);
            Activity enviarTodas = Robolectric.buildActivity(EnviarActivity.class).setup().get();
            App.waitFor(enviarTodas::isFinishing);
            assertEquals("1 Vendas Enviadas!", toast());
            assertEquals(1, db.getAllVendas("A").size());
        } finally {
            ProxySelector.setDefault(before);
        }
    }

    /** Enviar / Receber, the password, then Receber, until that screen has finished without saying it received. */
    private static void receiveFails(MainActivity menu) {
        // Resetting here limits the showedToast check at the end to toasts from this attempt.
        ShadowToast.reset();
        click(menu, R.id.btnEnviarReceber);
        click(next(), R.id.btnReceberTabelas);
        App.password("4321");
        Activity receber = next();
        App.waitFor(receber::isFinishing);
        assertFalse(ShadowToast.showedToast("Tabelas Recebidas com sucesso!"));
    }

    /** From now on the SOAP service answers only its next {@code calls} calls; then it cannot be reached. */
    private static void serverAnswers(int calls) {
        // The counter is shared by every select call made after this selector is installed.
        AtomicInteger count = new AtomicInteger();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Because the count test comes last in the OR, only https requests to the service
                // host use up allowed calls; any other URI goes direct without counting.
                if (!"https".equals(uri.getScheme()) || !"ws.busline.example".equals(uri.getHost()) || count.getAndIncrement() < calls) {
                    return List.of(Proxy.NO_PROXY);
                }
                // Further service calls go through an HTTP proxy at local port 1, which the helper
                // relies on being unreachable.
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            // Failed connections are neither recorded nor retried here; select alone decides each
            // route.
            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }
}
