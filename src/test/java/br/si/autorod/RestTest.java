/*
 * Calls RestServices directly against the server started by App.server(). It reads lines, sections
 * and clients, then sends a ticket and reads it back through GetBilhete. The same ticket with an
 * empty number must be refused.
 */
package br.si.autorod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.si.autorod.activities.GetBilhete;
import br.si.autorod.model.Bilhete;
import br.si.autorod.model.Cliente;
import br.si.autorod.model.Configuracao;
import br.si.autorod.model.Linha;
import br.si.autorod.model.Secao;
import br.si.autorod.model.Venda;
import br.si.autorod.utils.RestServices;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestTest {

    @Test
    public void restServicesReadTablesAndStoreATicket() throws Exception {
        App.server();
        RestServices rest = new RestServices();

        List<Linha> linhas = rest.getLinhas("A", "0", "CURITIBA");
        // The codes are compared as an ordered list, so the server's order matters as well as its
        // contents.
        assertEquals(Arrays.asList("101", "102", "201"), linhas.stream().map(Linha::getCodLinha).collect(Collectors.toList()));
        assertEquals("CURITIBA - PONTA GROSSA", linhas.get(0).getDescricao());
        List<Secao> secoes = rest.getSecoes("A", "101", "PONTA GROSSA");
        assertEquals(Arrays.asList("10103", "10105", "10106"), secoes.stream().map(Secao::getCodSecao).collect(Collectors.toList()));
        assertEquals("CAMPO LARGO/PONTA GROSSA", secoes.get(1).getDescricao());
        assertEquals("101", secoes.get(1).getCodLinha());
        List<Cliente> clientes = rest.getClientes();
        assertEquals(4, clientes.size());
        assertEquals("1002", clientes.get(1).getCodCliente());
        assertEquals("Prefeitura Municipal de Ponta Grossa", clientes.get(1).getNome());

        Configuracao conf = new Configuracao();
        conf.setSerie("3");
        conf.setSerialNumber("1");
        conf.setCodigoAgencia("10");
        conf.setCodVeiculo("0");
        Calendar viagem = Calendar.getInstance();
        // The trip is three days after today, so the read-back date is computed the same way.
        viagem.add(Calendar.DATE, 3);
        Venda venda = new Venda();
        // The full millisecond time gives a number that differs on each run.
        venda.setNumBilhete(String.valueOf(System.currentTimeMillis()));
        venda.setCodLinha("101");
        venda.setCodSecao("10105");
        venda.setDataViagem(viagem.getTime());
        venda.setData(Calendar.getInstance().getTime());
        venda.setHoraEmissao("10:15:00");
        venda.setLugar("0");
        venda.setVlTarifa(29.40);
        venda.setVlSeg(0.95);
        venda.setVlrBagagam(0.0);
        venda.setIdaVolta("I");
        venda.setCodCliente("");
        assertTrue(rest.sendBilhete(venda, conf));
        // Waits at most 30 seconds; if the answer takes longer, get throws a TimeoutException and
        // the test fails.
        Bilhete bilhete = new GetBilhete(null, venda.getNumBilhete(), "3", "3").execute().get(30, TimeUnit.SECONDS);
        assertEquals("10105", bilhete.getCodSecao());
        // The server returns the trip date as yyyy-MM-dd text, so the expected value is formatted
        // the same way.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(viagem.getTime()), bilhete.getDataViagem());
        // 30.35 is the fare 29.40 plus insurance 0.95; baggage is 0.0.
        assertEquals(30.35, bilhete.getVlTotal(), 0.001);

        // The rest of the ticket is kept unchanged, so the empty number alone is what makes the
        // send fail.
        venda.setNumBilhete("");
        assertFalse(rest.sendBilhete(venda, conf));
    }
}
