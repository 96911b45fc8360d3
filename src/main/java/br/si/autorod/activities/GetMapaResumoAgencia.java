/*
 * Fetches how many passengers each agency has on one trip, using a SOAP service on a background
 * thread, and returns a list of MapaResumoAgencia. doInBackground sends the date, line code, time
 * and series. getlistResumoAgencia then cuts the text form of the reply into one entry per
 * "AGENCIA=" record. Any failure in the call or the parsing is logged and yields an empty list,
 * never null.
 */
package br.si.autorod.activities;

import android.os.AsyncTask;
import android.util.Log;

import br.si.autorod.model.MapaResumoAgencia;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GetMapaResumoAgencia extends AsyncTask<Void, Void, List<MapaResumoAgencia>> {

    private static final String URL = "https://ws.transportes.example/service1.asmx";
    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String METHOD_GETMAPAAGENCIA = "GetMapaAgencia";
    private static final String SOAP_ACTION_GETMAPAAGENCIA = NAMESPACE + METHOD_GETMAPAAGENCIA;
    private String CodLinhaAg;
    private String conf;
    private String hr;
    private String serie;
    private Date dtviagem;

    public GetMapaResumoAgencia(Date dtViagem, String CodLinhaAg, String hr, String serie) {
        this.dtviagem = dtViagem;
        this.CodLinhaAg = CodLinhaAg;
        this.hr = hr;
        this.serie = serie;
    }

    @Override
    protected List<MapaResumoAgencia> doInBackground(Void... voids) {
        List<MapaResumoAgencia> dados = new ArrayList<>();

        //CONFIGURANDO SOAPOBJECT
        SoapObject request = new SoapObject(NAMESPACE, METHOD_GETMAPAAGENCIA);
        // dtviagem must be non-null: this formatting runs before the try, so a null date is not
        // caught here.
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

            transport.call(SOAP_ACTION_GETMAPAAGENCIA, envelope);

            // A throw while parsing skips this assignment, so a partial list is never returned.
            dados = getlistResumoAgencia(envelope.bodyIn.toString());

            Log.i("SUCESS", "OK:" + dados.size());
        } catch (Exception e) {
            Log.i("ERROS", "Erro:" + e.getMessage());
        }

        return dados;
    }

    private List<MapaResumoAgencia> getlistResumoAgencia(String retorno) {

        List<MapaResumoAgencia> resumos = new ArrayList<>();

        // The loop starts at index 1 because piece 0 is the text before the first record. A piece
        // like "3; NOME=Norte ; QtdPass=12; ..." gives (3, "Norte", 12): the code is the text
        // before the first semicolon, and the name is trimmed.
        String[] tipos = retorno.split("AGENCIA=");
        for (int i = 1; i < tipos.length; i++) {

            int AGENCIA = Integer.valueOf(tipos[i].split(";")[0]);
            String NOME = tipos[i].split("NOME=")[1].split(";")[0];
            int QTDPASS = Integer.valueOf(tipos[i].split("QtdPass=")[1].split(";")[0]);

            resumos.add(new MapaResumoAgencia(AGENCIA, NOME.trim(), QTDPASS));

        }

        return resumos;
    }

}
