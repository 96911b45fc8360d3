/*
 * Robolectric tests for the map screens, reached from the cash box screen. A sale built by sale is
 * either saved to the local Database, which feeds the printed analytic and synthetic vehicle maps,
 * or sent through WebService, which feeds the agency trip map that GetMapaResumo reads back.
 * openScreen, pickLine and pickHour drive the screens in the order a user would: open the screen,
 * answer the password, pick the line, pick the hour, then emit. summary and the executor override
 * in the last test deal with the trip map's answers arriving after its screen is shown.
 */
package br.si.autorod;

import static br.si.autorod.App.click;
import static br.si.autorod.App.next;
import static br.si.autorod.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import br.si.autorod.activities.GetMapaResumo;
import br.si.autorod.activities.MainActivity;
import br.si.autorod.dao.Database;
import br.si.autorod.model.Configuracao;
import br.si.autorod.model.Linha;
import br.si.autorod.model.MapaOcupacao;
import br.si.autorod.model.Venda;
import br.si.autorod.ws.WebService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MapaTest {

    @Test
    public void analyticMapPrintsEachTicketOfTheLineAndHour() {
        MainActivity menu = App.login(App.COBRADOR, "bus1520");
        App.receiveTables(menu, "1520");
        App.printer("P");
        Venda venda = sale(menu, new Date());
        new Database(menu).saveVenda(venda);
        Activity mapa = openScreen(menu, R.id.btnMapaVeic);
        App.password("1520");
        pickLine(mapa, R.id.btnSearchLinha, "101");
        pickHour(mapa, R.id.spHora, "09:30");
        click(mapa, R.id.btnEmitirMapa);
        // The saved ticket's hour is 06:00, so the 09:30 map has no sales and only a toast comes
        // up.
        assertEquals("Nao ha vendas para os parametros informados", App.toast());

        pickHour(mapa, R.id.spHora, "06:00");
        click(mapa, R.id.btnEmitirMapa);
        String map = App.printed("MAPA DO VEICULO ANALITICO");
        assertTrue(map, map.contains("Bilhete no: " + venda.getNumBilhete()));
        assertTrue(map, map.contains("10103 CURITIBA/PONTA GROSSA"));
        assertTrue(map, map.contains("Forma Pag: DINHEIRO"));
        assertTrue(map, map.contains("Qtd. Passag: 1"));
        // 43.10 is the fare 38.90 plus the toll 4.20; boarding tax and insurance are 0.0 in sale.
        // The spacing is matched exactly, so any change to the printed column layout breaks this
        // assertion.
        assertTrue(map, map.contains("      DINHEIRO      1     43.10"));
    }

    /**
     * The synthetic map groups today's sales by hour. After the date is moved to one with no
     * sales, emitting gives the empty-result toast instead of a printout.
     */
    @Test
    public void syntheticMapPrintsTheSalesByHour() {
        MainActivity menu = App.login(App.COBRADOR, "bus1520");
        App.receiveTables(menu, "1520");
        App.printer("P");
        new Database(menu).saveVenda(sale(menu, new Date()));
        Activity mapa = openScreen(menu, R.id.btnMapaVeicSint);
        App.password("1520");
        pickLine(mapa, R.id.btnSearchLinhaS, "101");
        click(mapa, R.id.btnEmitirMapaS);
        String map = App.printed("CAIXA SINTETICO");
        // The expected line is matched character for character, including "1Trf" with no space, so
        // it follows the printed layout exactly.
        assertTrue(map, map.contains("06:00 Qtd: 1Trf: 43.10 B/O: 0.00"));
        assertTrue(map, map.contains("      DINHEIRO      1     43.10"));

        // GregorianCalendar months count from zero, so 0 is January and the date is 02/01/2020.
        App.pickDate(mapa, R.id.btnDtS, new GregorianCalendar(2020, 0, 2));
        click(mapa, R.id.btnEmitirMapaS);
        assertEquals("Nao ha vendas para os parametros informados", App.toast());
    }

    /**
     * The agency trip map is filled from the server. The occupied count is read first and not
     * assumed, so the test holds whatever the server already counts for that day. One ticket sent
     * for that day must then raise it by exactly one.
     */
    @Test
    public void tripMapShowsTheServersCountsForTheChosenLine() {
        MainActivity menu = App.login(App.AGENCIA, "cwb2024");
        App.receiveTables(menu, "4321");
        Activity mapa = openScreen(menu, R.id.btnMapaAgencia);
        // Month 2 is March, matching the "15/03/2031" checked below.
        App.pickDate(mapa, R.id.btnDtAg, new GregorianCalendar(2031, 2, 15));
        pickLine(mapa, R.id.btnSearchLinhaAg, "101");
        pickHour(mapa, R.id.spHoraAg, "TODOS");
        click(mapa, R.id.btnEmitirMapaAg);
        int before = Integer.parseInt(text(summary(), R.id.lvQtOcupadas));

        Venda venda = sale(menu, new GregorianCalendar(2031, 2, 15).getTime());
        // The current time modulo 10^9 gives a ticket number of at most nine digits that differs
        // between runs, so the server does not see the same number twice.
        venda.setNumBilhete(String.valueOf(System.currentTimeMillis() % 1000000000L));
        Configuracao conf = new Configuracao(menu.getSharedPreferences("prefsPrinter", Context.MODE_PRIVATE));
        // The ticket goes straight to the server and is not saved locally; only the trip map,
        // which asks the server, can see it.
        new WebService(menu).sendBilhete(venda, conf);
        click(mapa, R.id.btnEmitirMapaAg);
        Activity resumo = summary();
        assertEquals("CURITIBA - PONTA GROSSA", text(resumo, R.id.lvDescLinha));
        assertEquals("15/03/2031", text(resumo, R.id.lvDtViagem));
        assertEquals("360", text(resumo, R.id.lvQtPoltronas));
        assertEquals(before + 1, Integer.parseInt(text(resumo, R.id.lvQtOcupadas)));
        // Free seats are 360 minus the new occupied count before + 1, which is 359 - before.
        assertEquals(359 - before, Integer.parseInt(text(resumo, R.id.lvQtLivres)));
        assertTrue(rows(resumo, R.id.listAgencia).contains("Agência: Rodoviaria Curitiba"));
        assertTrue(rows(resumo, R.id.listTipo).contains("Tipo: VD"));
        assertTrue(rows(resumo, R.id.listDestino).contains("Destino: PONTA GROSSA"));
    }

    /**
     * Opens the cash box screen and then the screen behind the given button on it; each next()
     * returns the activity the preceding click started.
     */
    private static Activity openScreen(MainActivity menu, int button) {
        click(menu, R.id.btnCaixa);
        Activity caixa = next();
        click(caixa, button);
        return next();
    }

    /**
     * Opens the line dialog, finds the row whose Linha has the wanted code, and clicks it. If no
     * row has that code, it throws an AssertionError so the test fails at this step.
     */
    private static void pickLine(Activity screen, int button, String codLinha) {
        click(screen, button);
        ListView list = App.dialog().findViewById(R.id.listLinhaSecao);
        for (int i = 0; i < list.getCount(); i++) {
            if (((Linha) list.getItemAtPosition(i)).getCodLinha().equals(codLinha)) {
                // The row view is built fresh from the adapter with no view to reuse, and the
                // position doubles as the item id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // Idling the main looper runs whatever the click posted, so the chosen line is on
                // screen before the caller goes on.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("line not listed: " + codLinha);
    }

    /**
     * Items are compared to the given text with equals, so this only matches spinners whose items
     * are the hour strings themselves. A missing hour throws an AssertionError.
     */
    private static void pickHour(Activity screen, int spinner, String hora) {
        Spinner hours = screen.findViewById(spinner);
        for (int i = 0; i < hours.getCount(); i++) {
            if (hora.equals(hours.getItemAtPosition(i))) {
                hours.setSelection(i);
                return;
            }
        }
        throw new AssertionError("hour not listed: " + hora);
    }

    /**
     * Joins every item's toString with newlines so that callers can check a single row with
     * contains.
     */
    private static String rows(Activity screen, int list) {
        ListView view = screen.findViewById(list);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < view.getCount(); i++) all.append(view.getItemAtPosition(i)).append('\n');
        return all.toString();
    }

    /** A ticket of line 101 at 06:00, section 10103, paid in cash, as VendaCobradorActivity builds it. */
    private static Venda sale(Context context, Date dataViagem) {
        Configuracao conf = new Configuracao(context.getSharedPreferences("prefsPrinter", Context.MODE_PRIVATE));
        Venda venda = new Venda();
        venda.setSerie(conf.getSerialNumber());
        venda.setIdAssociado(conf.getIdAssociado());
        venda.setIdFunc(conf.getIdFunc());
        // The sale date is the moment the ticket is built, while the trip date comes from the
        // caller; the map tests filter by the trip date.
        venda.setData(new Date());
        venda.setHora("06:00");
        venda.setCodLinha("101");
        venda.setCodSecao("10103");
        venda.setLugar("99");
        venda.setTipoPax("VD");
        venda.setVlTarifa(38.90);
        venda.setTxEmbarque(0.0);
        venda.setVlSeg(0.0);
        venda.setVlPedagio(4.20);
        venda.setSituacao("A");
        venda.setDataViagem(dataViagem);
        // Takes the local database's next ticket number; the tests that send the sale to the
        // server replace it with a time-based one.
        venda.setNumBilhete(new Database(context).gerarProximoNumBilhete());
        venda.setVlrBagagam(0.0);
        venda.setIdaVolta("I");
        venda.setHoraEmissao(new SimpleDateFormat("HH:mm:ss").format(new Date()));
        venda.setIdTipPag(1);
        return venda;
    }

    @Test
    public void serverMapKeepsEachTripsTotalsAndAgencies() throws Exception {
        MainActivity menu = App.login(App.AGENCIA, "cwb2024");
        Configuracao conf = new Configuracao(menu.getSharedPreferences("prefsPrinter", Context.MODE_PRIVATE));
        Date dia = new GregorianCalendar(2031, 3, 20).getTime();
        Venda venda = sale(menu, dia);
        venda.setNumBilhete(String.valueOf(System.currentTimeMillis() % 1000000000L));
        new WebService(menu).sendBilhete(venda, conf);

        // execute().get() blocks the test thread until the task's result is ready.
        MapaOcupacao linha101 = new GetMapaResumo(dia, "101", "TODOS", conf.getSerie()).execute().get();
        MapaOcupacao linha102 = new GetMapaResumo(dia, "102", "TODOS", conf.getSerie()).execute().get();
        MapaOcupacao.ResumoTotais totais = linha101.getResumoTotais();
        assertEquals(360, totais.getTotPoltronas());
        // Checked as at least one, because earlier runs may also have sent tickets to the server
        // for that day and line.
        assertTrue(totais.getTotOcupacao() >= 1);
        assertEquals(360 - totais.getTotOcupacao(), totais.getTotLivres());
        // With three occupied seats, the expected total is 3 × 43.10 = 129.30; the 0.001 tolerance
        // absorbs double rounding.
        assertEquals(43.10 * totais.getTotOcupacao(), totais.getTotTarifa(), 0.001);
        assertEquals("Rodoviaria Curitiba", linha101.getListResumoAgencia().get(0).getNome());
        assertEquals(176, linha102.getResumoTotais().getTotPoltronas());
        assertEquals(0, linha102.getResumoTotais().getTotOcupacao());
        assertTrue(linha102.getListResumoAgencia().isEmpty());
    }

    @Test
    public void tripMapScreenComesUpBeforeTheServerAnswers() {
        MainActivity menu = App.login(App.AGENCIA, "cwb2024");
        App.receiveTables(menu, "4321");
        Activity mapa = openScreen(menu, R.id.btnMapaAgencia);
        pickLine(mapa, R.id.btnSearchLinhaAg, "102");
        pickHour(mapa, R.id.spHoraAg, "TODOS");
        // A slow network: no request is answered until the test lets them, or ten seconds pass.
        CountDownLatch rede = new CountDownLatch(1);
        // This is an absolute deadline shared by every held request, so all of them run no later
        // than ten seconds from here, however many there are.
        long limite = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        // Each async task runs on its own new thread, which waits on the latch first. If await
        // times out, it returns false and the task still runs, so a failed test does not leave
        // requests hanging.
        ShadowPausedAsyncTask.overrideExecutor(pedido -> new Thread(() -> {
            try {
                rede.await(limite - System.nanoTime(), TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and then lets the request run anyway.
                Thread.currentThread().interrupt();
            }
            pedido.run();
        }).start());
        click(mapa, R.id.btnEmitirMapaAg);
        // The summary screen must already be up while every request is held. Its line description
        // comes without the server, but its seat count is still empty.
        Activity resumo = next();
        assertEquals("CURITIBA - CASTRO", text(resumo, R.id.lvDescLinha));
        assertEquals("", text(resumo, R.id.lvQtPoltronas));

        rede.countDown();
        // Releasing the latch lets the held requests run, and the test waits until the seat count
        // is filled in.
        App.waitFor(() -> !text(resumo, R.id.lvQtPoltronas).isEmpty());
        assertEquals("176", text(resumo, R.id.lvQtPoltronas));
    }

    /** Opens the trip map's summary screen and waits until the server's answers have filled it. */
    private static Activity summary() {
        Activity resumo = next();
        // Each of the three lists gets its adapter separately from the seat count, so all four
        // must be ready before callers read the screen.
        App.waitFor(() -> !text(resumo, R.id.lvQtPoltronas).isEmpty()
                && ((ListView) resumo.findViewById(R.id.listAgencia)).getAdapter() != null
                && ((ListView) resumo.findViewById(R.id.listTipo)).getAdapter() != null
                && ((ListView) resumo.findViewById(R.id.listDestino)).getAdapter() != null);
        return resumo;
    }
}
