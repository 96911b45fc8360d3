/*
 * Looks up a ticket in the background through a SOAP call. The input is either a QR code or a
 * number and series pair. doInBackground settles the input and makes the call, then parseBilhete
 * and safe extract fields by key from the text form of the response body. Every failure path
 * returns null: invalid input, a not-found reply, a missing number or series after parsing, or any
 * exception.
 */
package br.si.autorod.activities;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import br.si.autorod.model.Bilhete;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GetBilhete extends AsyncTask< Void, Void, Bilhete>  {

    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String URL = "https://ws.bilhetes.example/service1.asmx";
    private static final String METHOD_GETBILHETEQR = "GetBilhete";

    /**
     * The SOAP action is the namespace followed by the operation name.
     */
    private static final String SOAP_ACTION_GETBILHETEQR = NAMESPACE + METHOD_GETBILHETEQR;
    private String IdConexao;
    private String QrCode;
    private String numBlh;
    private String serieBlh;

    public GetBilhete(String qrCode, String numBlh, String serieBlh,String idConexao) {
        this.QrCode = qrCode;
        this.numBlh = numBlh;
        this.serieBlh = serieBlh;
        this.IdConexao = idConexao;
    }

    @Override
    protected Bilhete doInBackground(Void... voids) {
        try {
            // Extrai numBlh/serieBlh do QR quando vieram como QrCode
            if (!TextUtils.isEmpty(QrCode)) {
                // Formato esperado: "numBlh|serieBlh"
                String[] parts = QrCode.split("\\|");
                // The QR text is split on a literal "|", escaped because split takes a regex.
                // "123|A" gives number "123" and series "A", and any extra parts are ignored. A
                // non-empty QR overrides the number and series passed to the constructor.
                if (parts.length >= 2) {
                    numBlh = parts[0];
                    serieBlh = parts[1];
                } else {
                    Log.w("GetBilhete", "QR inválido: " + QrCode);
                    return null;
                }
            }

            if (TextUtils.isEmpty(numBlh) || TextUtils.isEmpty(serieBlh)) {
                Log.w("GetBilhete", "Parâmetros insuficientes (Num/Série) para consulta.");
                return null;
            }

            SoapObject soapObject = new SoapObject(NAMESPACE, METHOD_GETBILHETEQR);
            soapObject.addProperty("NumBlh", numBlh);
            soapObject.addProperty("SerieBlh", serieBlh);
            soapObject.addProperty("IdConexao", IdConexao);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 serialize the request in the form .NET services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(soapObject);

            // The timeout is 120000 ms, that is two minutes per call.
            HttpTransportSE httpTransportSE = new HttpTransportSE(URL, 120000);
            httpTransportSE.debug = true;

            httpTransportSE.call(SOAP_ACTION_GETBILHETEQR, envelope);

            String resp = (envelope.bodyIn != null) ? envelope.bodyIn.toString() : "";
            // An empty body, "anyType{}", or text without "NumBlh=" is treated as ticket not
            // found.
            if (TextUtils.isEmpty(resp) || "anyType{}".equals(resp) || !resp.contains("NumBlh=")) {
                Log.i("GetBilhete", "Bilhete não encontrado.");
                return null;
            }

            return parseBilhete(resp);

        } catch (Exception e) {
            Log.e("GetBilhete", "Erro na consulta: " + e.getMessage(), e);
            return null;
        }
    }

    /** Faz o parse da resposta, com campos no formato Chave=valor separados por ";",
     * a partir de NumBlh=.
     */
    private Bilhete parseBilhete(String resp) {
        try {
            // Only the text after "NumBlh=" is parsed. If the key appears more than once, parsing
            // stops at its second occurrence.
            String[] parts = resp.split("NumBlh=");
            if (parts.length < 2) return null;
            String after = parts[1];
            Bilhete bb = new Bilhete();

            // An empty key makes safe read from the start of the text, so the number is everything
            // before the first ";".
            bb.setNumBlh(safe(after, "", ";"));
            bb.setSerieBlh(safe(after, "SerieBlh=", ";"));
            bb.setDataEmissao(safe(after, "DtEmissao=", ";"));
            bb.setDataViagem(safe(after, "DtViagem=", ";"));
            bb.setCodLinha(safe(after, "Linha=", ";"));
            bb.setCodSecao(safe(after, "Secao=", ";"));
            bb.setHora(safe(after, "Horario=", ";"));
            bb.setLugar(safe(after, "Lugar=", ";"));
            bb.setNomePax(safe(after, "NomePax=", ";"));
            bb.setIdentidade(safe(after, "Identidade=", ";"));
            bb.setDescLinha(safe(after, "DescLinha=", ";"));
            bb.setPrefixo(safe(after, "PREFIXO=", ";"));
            bb.setDescSecao(safe(after, "DescSecao=", ";"));
            bb.setVia(safe(after, "VIA=", ";"));
            bb.setOrigem(safe(after, "ORIGEM=", ";"));
            bb.setDestino(safe(after, "DESTINO=", ";"));
            bb.setPlataforma(safe(after, "PLATAFORMA=", ";"));
            bb.setHoraSaidaAgc(safe(after, "SAIDAAGC=", ";"));
            bb.setSituacao(safe(after, "Situacao=", ";"));

            String total = safe(after, "ValorTotal=", ";");
            // A missing or non-numeric total leaves vlTotal as the Bilhete object had it.
            try { bb.setVlTotal(Double.parseDouble(total)); } catch (Exception ignored) {}

            if (TextUtils.isEmpty(bb.getNumBlh()) || TextUtils.isEmpty(bb.getSerieBlh())) return null;
            return bb;

        } catch (Exception e) {
            Log.e("GetBilhete", "Falha ao parsear resposta", e);
            return null;
        }
    }

    /**
     * Returns the text after the first match of key, up to the first until. For "7;SerieBlh=B;"
     * with key "SerieBlh=", the result is "B". If the key is absent, indexing the split result
     * throws and "" is returned.
     */
    private String safe(String text, String key, String until) {
        try {
            String s = key.isEmpty() ? text : text.split(key, 2)[1];
            return s.split(until, 2)[0];
        } catch (Exception e) {
            return "";
        }
    }
}
