/*
 * Fetches passenger counts per section and destination for one trip from a SOAP service and
 * returns them as MapaResumoDestino entries. doInBackground sends the date, line code, time and
 * series. getlistResumoDestino splits the text form of the reply on "SECAO=" markers. A failed
 * call or parse is logged and gives an empty list.
 */
package br.si.autorod.activities;

import android.os.AsyncTask;
import android.util.Log;

import br.si.autorod.model.MapaResumoDestino;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GetMapaResumoDestino extends AsyncTask<Void, Void, List<MapaResumoDestino>> {

    private static final String URL = "https://ws.transportes.example/service1.asmx";
    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String METHOD_GETMAPADESTINO = "GetMapaDestino";
    private static final String SOAP_ACTION_GETMAPADESTINO = NAMESPACE + METHOD_GETMAPADESTINO;
    private String CodLinhaAg;
    private String conf;
    private String hr;
    private String serie;
    private Date dtviagem;

    public GetMapaResumoDestino(Date dtViagem, String CodLinhaAg, String hr, String serie) {
        this.dtviagem = dtViagem;
        this.CodLinhaAg = CodLinhaAg;
        this.hr = hr;
        this.serie = serie;
    }

    @Override
    protected List<MapaResumoDestino> doInBackground(Void... voids) {
        List<MapaResumoDestino> dados = new ArrayList<>();

        //CONFIGURANDO SOAPOBJECT
        SoapObject request = new SoapObject(NAMESPACE, METHOD_GETMAPADESTINO);
        // Formatted outside the try, so dtviagem must be non-null.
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

            transport.call(SOAP_ACTION_GETMAPADESTINO, envelope);

            // Replaced only after the whole reply parses; a throw partway through leaves the empty
            // list.
            dados = getlistResumoDestino(envelope.bodyIn.toString());

            Log.i("SUCESS", "OK:" + dados.size());
        } catch (Exception e) {
            Log.i("ERROS", "Erro:" + e.getMessage());
        }

        return dados;
    }

    private List<MapaResumoDestino> getlistResumoDestino(String retorno) {

        List<MapaResumoDestino> resumos = new ArrayList<>();

        // Piece 0 is the text before the first record and is skipped. A piece like "A1;
        // DESTINO=Porto; km=120; QtdPass=9; ..." gives section "A1", destination "Porto", 120 km
        // and 9 passengers. Neither the section nor the destination is trimmed, so spaces around
        // them are kept.
        String[] tipos = retorno.split("SECAO=");
        for (int i = 1; i < tipos.length; i++) {

            String SECAO = tipos[i].split(";")[0];
            String DESTINO = tipos[i].split("DESTINO=")[1].split(";")[0];
            // Must be an integer: a decimal distance throws NumberFormatException, and the whole
            // list is dropped.
            int KM = Integer.valueOf(tipos[i].split("km=")[1].split(";")[0]);
            int QTDPASS = Integer.valueOf(tipos[i].split("QtdPass=")[1].split(";")[0]);

            resumos.add(new MapaResumoDestino(SECAO, DESTINO, KM, QTDPASS));

        }

        return resumos;
    }

}
