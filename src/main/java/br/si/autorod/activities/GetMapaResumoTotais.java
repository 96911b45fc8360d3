/*
 * Fetches the seat totals for one trip from a SOAP service and returns them as a MapaResumoTotais.
 * doInBackground sends the date, line code, time and series. getlistResumoTotais reads seats,
 * passengers and total fare from the text form of the reply and derives free seats. Any failure is
 * logged, and the result is then a new MapaResumoTotais with no values set, never null.
 */
package br.si.autorod.activities;

import android.os.AsyncTask;
import android.util.Log;

import br.si.autorod.model.MapaResumoTotais;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GetMapaResumoTotais extends AsyncTask<Void, Void, MapaResumoTotais> {

    private static final String URL = "https://ws.transportes.example/service1.asmx";
    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String METHOD_GETMAPATOTAIS = "GetMapaTotais";
    private static final String SOAP_ACTION_GETMAPATTOTAIS = NAMESPACE + METHOD_GETMAPATOTAIS;
    private String CodLinhaAg;
    private String conf;
    private String hr;
    private String serie;
    private Date dtviagem;

    public GetMapaResumoTotais(Date dtViagem, String CodLinhaAg, String hr, String serie) {
        this.dtviagem = dtViagem;
        this.CodLinhaAg = CodLinhaAg;
        this.hr = hr;
        this.serie = serie;
    }

    @Override
    protected MapaResumoTotais doInBackground(Void... voids) {

        MapaResumoTotais mapaTotal = new MapaResumoTotais();

        //CONFIGURANDO SOAPOBJECT
        SoapObject request = new SoapObject(NAMESPACE, METHOD_GETMAPATOTAIS);
        // dtviagem must be non-null, because this runs before the try.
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

            // Assigned only when parsing finishes, so a bad reply leaves the untouched default
            // object.
            mapaTotal = getlistResumoTotais(envelope.bodyIn.toString());

            Log.i("SUCESS", "OK:");
        } catch (Exception e) {
            Log.i("ERROS", "Erro:" + e.getMessage());
        }

        return mapaTotal;
    }

    private MapaResumoTotais getlistResumoTotais(String retorno) {

        MapaResumoTotais totais = new MapaResumoTotais();

        // Each "QtPoltronas=" record overwrites the same object, so the last record wins. For "46;
        // QtdPass=30; ValorTotal=1500.5; ..." the result is 46 seats, 30 passengers, 16 free seats
        // and a fare of 1500.5. With no marker at all, the loop never runs.
        String[] tipos = retorno.split("QtPoltronas=");
        for (int i = 1; i < tipos.length; i++) {

            int totpol = Integer.valueOf(tipos[i].split(";")[0]);
            int totocp = Integer.valueOf(tipos[i].split("QtdPass=")[1].split(";")[0]);
            double valortot = Double.valueOf(tipos[i].split("ValorTotal=")[1].split(";")[0]);

            totais.setTotPoltronas(totpol);
            totais.setTotOcupacao(totocp);
            // Derived here from seats minus passengers rather than read from the reply.
            totais.setTotLivres(totpol - totocp);
            totais.setTotTarifa(valortot);

        }

        return totais;
    }

}
