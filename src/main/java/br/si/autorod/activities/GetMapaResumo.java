/*
 * Fetches an occupancy summary for one trip from a SOAP service and bundles it into a
 * MapaOcupacao. doInBackground makes two calls in turn with the same date, line code, time and
 * series: first the totals, then the passenger count for each agency. Each call catches its own
 * failures and falls back to an empty result, so one failing call does not stop the other. Replies
 * are read by splitting the text form of the SOAP body on key=value markers, not by walking the
 * SOAP object tree.
 */
package br.si.autorod.activities;

import android.os.AsyncTask;
import android.util.Log;

import br.si.autorod.model.MapaOcupacao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GetMapaResumo extends AsyncTask<Void, Void, MapaOcupacao> {

    private static final String URL = "https://ws.transportes.example/service1.asmx";
    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String METHOD_GETMAPAAGENCIA = "GetMapaAgencia";
    private static final String SOAP_ACTION_GETMAPAAGENCIA = NAMESPACE + METHOD_GETMAPAAGENCIA;
    private static final String METHOD_GETMAPATOTAIS = "GetMapaTotais";
    private static final String SOAP_ACTION_GETMAPATTOTAIS  = NAMESPACE + METHOD_GETMAPATOTAIS;
    private String CodLinhaAg;
    private String conf;
    private String hr;
    private String serie;
    /**
     * All four inputs are fixed at construction and sent unchanged as the parameters of both
     * calls. dtviagem must be non-null, because it is formatted before the try block.
     */
    private Date dtviagem;

    public GetMapaResumo(Date dtViagem, String CodLinhaAg, String hr, String serie) {
        this.dtviagem = dtViagem;
        this.CodLinhaAg = CodLinhaAg;
        this.hr = hr;
        this.serie = serie;

    }

    @Override
    protected MapaOcupacao doInBackground(Void... voids) {

        MapaOcupacao mapaResumo = new MapaOcupacao();

        // Totals first, then agencies; neither call uses the other's result.
        mapaResumo.ResumoTotal = GetMapaTotais(mapaResumo);
        mapaResumo.listResumoAgencia = GetMapaAgencia(mapaResumo);

        return mapaResumo;
    }

    private List<MapaOcupacao.ResumoAgencia> GetMapaAgencia(MapaOcupacao mapaResumo) {

        List<MapaOcupacao.ResumoAgencia> dados = new ArrayList<>();

        //CONFIGURANDO SOAPOBJECT
        SoapObject request = new SoapObject(NAMESPACE, METHOD_GETMAPAAGENCIA);
        // Sent as zero-padded day/month/four-digit-year text, not as a date type.
        String data = new SimpleDateFormat("dd/MM/yyyy").format(dtviagem);
        request.addProperty("DtViagem", data);
        request.addProperty("wCodLinha", CodLinhaAg);
        request.addProperty("wHorario", hr);
        request.addProperty("IdConexao", serie);

        //CONFIGURANDO O ENVELOPE
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Makes ksoap2 encode the request in the style that .NET web services expect.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport = new HttpTransportSE(URL, 999999999);
        transport.debug = true;

        // CHAMANDO O SERVICO
        try {

            transport.call(SOAP_ACTION_GETMAPAAGENCIA, envelope);

            // If parsing throws, this assignment is skipped and the empty list created above is
            // returned.
            dados = getlistResumoAgencia(envelope.bodyIn.toString());

            Log.i("SUCESS", "OK:" + dados.size());
        } catch (Exception e) {
            Log.i("ERROS", "Erro:" + e.getMessage());
        }

        return dados;
    }

    private MapaOcupacao.ResumoTotais GetMapaTotais(MapaOcupacao mapaResumo) {

        MapaOcupacao.ResumoTotais mapaTotal = new MapaOcupacao.ResumoTotais();

        //CONFIGURANDO SOAPOBJECT
        SoapObject request = new SoapObject(NAMESPACE, METHOD_GETMAPATOTAIS);
        String data = new SimpleDateFormat("dd/MM/yyyy").format(dtviagem);
        request.addProperty("DtViagem", data);
        request.addProperty("wCodLinha", CodLinhaAg);
        request.addProperty("wHorario", hr);
        request.addProperty("IdConexao", serie);

        //CONFIGURANDO O ENVELOPE
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport = new HttpTransportSE(URL, 999999999);
        transport.debug = true;

        // CHAMANDO O SERVICO
        try {

            transport.call(SOAP_ACTION_GETMAPATTOTAIS, envelope);

            mapaTotal = getlistResumoTotais(envelope.bodyIn.toString());

            Log.i("SUCESS", "OK:");
        } catch (Exception e) {
            Log.i("ERROS", "Erro:" + e.getMessage());
        }

        return mapaTotal;
    }

    /**
     * Each record begins with "AGENCIA=", and piece 0, the text before the first record, is
     * skipped. A piece such as "12; NOME=Centro ; QtdPass=7; ..." gives (12, "Centro", 7): the
     * code is the text before the first semicolon, and the name is trimmed. A missing key or a
     * non-numeric value throws, and the caller then drops every record.
     */
    private List<MapaOcupacao.ResumoAgencia> getlistResumoAgencia(String retorno) {

        List<MapaOcupacao.ResumoAgencia> resumos = new ArrayList<>();

        String[] tipos = retorno.split("AGENCIA=");
        for (int i = 1; i < tipos.length; i++) {

            int AGENCIA = Integer.valueOf(tipos[i].split(";")[0]);
            String NOME = tipos[i].split("NOME=")[1].split(";")[0];
            int QTDPASS = Integer.valueOf(tipos[i].split("QtdPass=")[1].split(";")[0]);

            resumos.add(new MapaOcupacao.ResumoAgencia(AGENCIA, NOME.trim(), QTDPASS));

        }

        return resumos;
    }

    private MapaOcupacao.ResumoTotais getlistResumoTotais(String retorno) {

        MapaOcupacao.ResumoTotais totais = new MapaOcupacao.ResumoTotais();

        // Each record found overwrites the same object, so with several records only the last
        // one's values are kept.
        String[] tipos = retorno.split("QtPoltronas=");
        for (int i = 1; i < tipos.length; i++) {

            int totpol = Integer.valueOf(tipos[i].split(";")[0]);
            int totocp = Integer.valueOf(tipos[i].split("QtdPass=")[1].split(";")[0]);
            double valortot = Double.valueOf(tipos[i].split("ValorTotal=")[1].split(";")[0]);

            totais.setTotPoltronas(totpol);
            totais.setTotOcupacao(totocp);
            // Free seats are derived here: 46 seats with 30 passengers gives 16.
            totais.setTotLivres(totpol - totocp);
            totais.setTotTarifa(valortot);

        }

        return totais;
    }

}
