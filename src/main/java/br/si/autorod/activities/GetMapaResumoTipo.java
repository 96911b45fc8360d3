/*
 * Fetches passenger counts by passenger type for one trip from a SOAP service and returns a list
 * of MapaResumoTipo. doInBackground sends the date, line code, time and series. getlistResumoTipo
 * splits the text form of the reply on "TIPOPAX=" markers and reads each type with its QtdPass
 * count. Call or parse failures are logged and give an empty list, not null.
 */
package br.si.autorod.activities;

import android.os.AsyncTask;
import android.util.Log;

import br.si.autorod.model.MapaResumoTipo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GetMapaResumoTipo extends AsyncTask<Void, Void, List<MapaResumoTipo>> {

    private static final String URL = "https://ws.transportes.example/service1.asmx";
    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String METHOD_GETMAPATIPO = "GetMapaTipo";
    private static final String SOAP_ACTION_GETMAPATIPO = NAMESPACE + METHOD_GETMAPATIPO;
    private String CodLinhaAg;
    private String conf;
    private String hr;
    private String serie;
    private Date dtviagem;

    public GetMapaResumoTipo(Date dtViagem, String CodLinhaAg, String hr, String serie) {
        this.dtviagem = dtViagem;
        this.CodLinhaAg = CodLinhaAg;
        this.hr = hr;
        this.serie = serie;
    }

    @Override
    protected List<MapaResumoTipo> doInBackground(Void... voids) {

        List<MapaResumoTipo> dados = new ArrayList<>();

        //CONFIGURANDO SOAPOBJECT
        SoapObject request = new SoapObject(NAMESPACE, METHOD_GETMAPATIPO);
        // Formatted before the try, so a null dtviagem is not caught here.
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

            transport.call(SOAP_ACTION_GETMAPATIPO, envelope);

            // A parse error skips this assignment, and the empty list is returned.
            dados = getlistResumoTipo(envelope.bodyIn.toString());

            Log.i("SUCESS", "OK:" + dados.size());
        } catch (Exception e) {
            Log.i("ERROS", "Erro:" + e.getMessage());
        }

        return dados;
    }

    private List<MapaResumoTipo> getlistResumoTipo(String retorno) {

        List<MapaResumoTipo> resumos = new ArrayList<>();

        // Piece 0 comes before the first record and is skipped. From "A; QtdPass=5; ..." the type
        // is "A" and the count is 5. The type is kept as it is, untrimmed.
        String[] tipos = retorno.split("TIPOPAX=");
        for (int i = 1; i < tipos.length; i++) {

            String TIPOPAX = tipos[i].split(";")[0];
            // A type that appears more than once becomes one entry per occurrence; the counts are
            // not summed.
            int QTDPASS = Integer.valueOf(tipos[i].split("QtdPass=")[1].split(";")[0]);

            resumos.add(new MapaResumoTipo(TIPOPAX, QTDPASS));

        }

        return resumos;
    }

}
