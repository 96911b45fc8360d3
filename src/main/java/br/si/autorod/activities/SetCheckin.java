/*
 * Sends one check-in to a SOAP web service off the main thread and turns the outcome into a status
 * string. The constructor stores the ticket number, series and connection id. doInBackground sends
 * them as NumBilhete, Serie and IdConexao in a GravaCheckin call and returns "Ok" or "Falhou".
 */
package br.si.autorod.activities;

import android.os.AsyncTask;
import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SetCheckin extends AsyncTask<Void, Void, String> {
    private static final String URL = "https://ws.service.example/service1.asmx";

    private static final String NAMESPACE = "http://tempuri.org/";

    private static final String METHOD_GRAVACHECKIN = "GravaCheckin";
    private static final String SOAP_ACTION_GRAVACHECKIN = "http://tempuri.org/" + METHOD_GRAVACHECKIN;

    private String numBlh;
    private String serieBlh;
    private String IdConexao;

    public SetCheckin(String numBlh, String serieBlh, String IdConexao){

        this.numBlh = numBlh;
        this.serieBlh = serieBlh;
        this.IdConexao = IdConexao;

    }
    @Override
    protected String doInBackground(Void... voids) {
        Object objGravaCheckin;
        Boolean boolSucesso = false;
        SoapObject request1 = new SoapObject(NAMESPACE, METHOD_GRAVACHECKIN);
        request1.addProperty("NumBilhete", numBlh);
        request1.addProperty("Serie",serieBlh);
        request1.addProperty("IdConexao", IdConexao);

        //Declara a versão do web service
        SoapSerializationEnvelope envelope1 = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Makes ksoap2 write the request in the form a .NET ASMX service expects, with
        // namespace-qualified parameters.
        envelope1.dotNet = true;

        envelope1.setOutputSoapObject(request1);

        // The timeout is in milliseconds: two minutes, as GetBilhete waits for the same service.
        HttpTransportSE HttpEnvelope1 = new HttpTransportSE(URL, 120000);
        HttpEnvelope1.debug = true;

        try {
            HttpEnvelope1.call(SOAP_ACTION_GRAVACHECKIN, envelope1);

            objGravaCheckin = envelope1.bodyIn;

            String resposta = objGravaCheckin.toString();

            // The reply content is not inspected, but a null body throws and yields "Falhou".
            boolSucesso = true;
            Log.i("SUCESS", "OK:");

        }
        catch (Exception e){
            // Any failure, such as a network error, a timeout or a null reply body, ends here and
            // gives "Falhou"; the message is only logged.
            boolSucesso = false;
            Log.i("ERROS", "Erro:" +e.getMessage());
        }

        if(boolSucesso == true){
            return "Ok";
        }else {
            return "Falhou";
        }
    }
}
