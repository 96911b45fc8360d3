/*
 * Logs a user in by POSTing their email and password as JSON over HTTPS on a background thread,
 * then turns the reply into a DadosEmpresa. doInBackground chooses the path by status code. A 2xx
 * body goes to getdados, which fills company, employee and Palm data. Any other status fills only
 * the error status. getStringFromInputStream reads either body as UTF-8 text. An IOException or
 * JSON failure ends the task with null instead of a DadosEmpresa, and that includes a required
 * field missing from a success body.
 */
package br.si.autorod.activities;

import android.os.AsyncTask;

import br.si.autorod.model.DadosEmpresa;
import br.si.autorod.model.DadosPalm;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.URL;
import java.text.ParseException;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLogin extends AsyncTask<Void, Void, DadosEmpresa> {

    private static final String URL = "https://authpalm.transportes.example/login";
    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String METHOD_GETBILHETEQR = "GetBilhete";
    private static final String SOAP_ACTION_GETBILHETEQR = NAMESPACE + METHOD_GETBILHETEQR;
    /**
     * Credentials given to the constructor and sent once, as the Email and Password fields of the
     * request body.
     */
    private String eMail;
    private String Password;

    public GetLogin(String eMail, String Password) {
        this.eMail = eMail;
        this.Password = Password;
    }

    @Override
    protected DadosEmpresa doInBackground(Void... voids) {
        Boolean erro = false;
        // Starts empty so that the non-2xx branch can return an object carrying only an error
        // status.
        DadosEmpresa dados = new DadosEmpresa();

        try {
            // Corpo montado pelo JSONObject para que aspas nos dados do usuario sejam escapadas
            JSONObject jsonInput = new JSONObject();
            jsonInput.put("Email", eMail);
            jsonInput.put("Password", Password);
            String jsonInputString = jsonInput.toString();

            URL url = new URL(URL);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            // Must be set before getOutputStream so that the connection accepts a request body for
            // the POST.
            conn.setDoOutput(true);

            // Enviar o corpo da requisição
            try (OutputStream os = conn.getOutputStream()) {
                // The byte count is written, not the character count, so non-ASCII characters in
                // the credentials are sent in full.
                byte[] input = jsonInputString.getBytes("utf-8");
                os.write(input, 0, input.length);
            }

            // Lendo a resposta
            if (conn.getResponseCode() >= 200 && conn.getResponseCode() < 300) {
                // getdados replaces the empty object, so on success the result comes only from the
                // parsed body.
                dados = getdados(getStringFromInputStream(conn.getInputStream()));
            } else {
                // Error bodies are expected as JSON with an "Error" field. A body without that
                // field is passed on after the prefix, and a non-JSON or missing body (no error
                // stream) gives a fixed message.
                InputStream errorStream = conn.getErrorStream();
                String errorResponse = errorStream == null ? "" : getStringFromInputStream(errorStream);
                try {
                    JSONObject jsonError = new JSONObject(errorResponse);
                    if (jsonError.has("Error")) {
                        dados.setErroStatus(jsonError.getString("Error"));
                    } else {
                        dados.setErroStatus("Erro inesperado: " + errorResponse);
                    }
                } catch (JSONException e) {
                    dados.setErroStatus("Erro ao interpretar resposta do servidor.");
                }
            }

            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // After a caught exception the caller gets null, which it reports as a failed connection.
        return dados;
    }

    /**
     * Parses a success body. Any StatusErro other than the text "null" is taken as the server's
     * message: only that is set, and the Palm block is skipped. Otherwise the required fields are
     * read with getInt and getString. These throw JSONException when a key is missing, and
     * doInBackground then returns null.
     */
    private DadosEmpresa getdados(String retorno) throws ParseException, JSONException {

        JSONObject dadosJson = new JSONObject(retorno);

        DadosEmpresa dados = new DadosEmpresa();

        //MENSAGEM
        if (!"null".equals(dadosJson.getString("StatusErro"))) {
            dados.setErroStatus(dadosJson.getString("StatusErro"));
            return dados;
        } else {
            //DADOS DA EMPRESA E DO FUNCIONARIO
            dados.setIdEmpresa(dadosJson.getInt("IDEMPRESA"));
            dados.setIdFunc(dadosJson.getInt("IDFUNC"));
            dados.setIdAssociado(dadosJson.getInt("IDASSOCIADO"));

            dados.setNomeEmpresa(dadosJson.getString("NomeEmpresa"));
            dados.setNomeFunc(dadosJson.getString("NOME"));
            dados.setLogin(dadosJson.getString("EMAIL"));
            dados.setSenha(dadosJson.getString("SENHA"));
            dados.setCodAgencia(dadosJson.getString("AGENCIAPALM"));

            // Set to an empty string on success, unlike the message set on each error path.
            dados.setErroStatus("");


        }

        // getJSONObject makes the Palm block required: without it the whole login returns null.
        JSONObject palm = dadosJson.getJSONObject("Palm");

        DadosPalm dadosPalm = new DadosPalm();
        // The Palm fields use opt*, so a missing key gives a default instead of failing: 0 for
        // ints, an empty string for strings and NaN for VALORTAXA.
        dadosPalm.setID(palm.optInt("ID"));
        dadosPalm.setIDPALM(palm.optString("IDPALM"));
        dadosPalm.setSEQBILHETE(palm.optInt("SEQBILHETE"));
        dadosPalm.setTIPOUSO(palm.optString("TIPOUSO"));
        dadosPalm.setCODIGOUSO(palm.optString("CODIGOUSO"));
        dadosPalm.setCODLINHAPREF(palm.optString("CODLINHAPREF"));
        dadosPalm.setCODLINHAAG(palm.optString("CODLINHAAG"));
        dadosPalm.setAIDF(palm.optString("AIDF"));
        dadosPalm.setNUMEROSERIE(palm.optString("NUMEROSERIE"));
        dadosPalm.setNBILHETEINI(palm.optInt("NBILHETEINI"));
        dadosPalm.setNBILHETEFIM(palm.optInt("NBILHETEFIM"));
        dadosPalm.setSITUACAO(palm.optString("SITUACAO"));
        dadosPalm.setIDASSOCIADO(palm.optInt("IDASSOCIADO"));
        dadosPalm.setDESCRICAO(palm.optString("DESCRICAO"));
        dadosPalm.setQTDDIAS(palm.optInt("QTDDIAS"));
        dadosPalm.setTOLERA(palm.optInt("TOLERA"));
        dadosPalm.setCODTABELA(palm.optInt("CODTABELA"));
        dadosPalm.setCIDADEORIGEM(palm.optString("CIDADEORIGEM"));
        dadosPalm.setSENHA(palm.optString("SENHA"));
        dadosPalm.setNOMEASSOCIADO(palm.optString("NOMEASSOCIADO"));
        dadosPalm.setVALORTAXA(palm.optDouble("VALORTAXA"));
        dadosPalm.setQTDBILHETE(palm.optInt("QTDBILHETE"));

        dados.setPalm(dadosPalm);

        return dados;
    }

    /**
     * Copies the stream into a String, decoding it as UTF-8 in chunks of up to 4096 chars until
     * read returns -1. For example, a 10,000-character body could be read as 4096, 4096 and 1808
     * characters, then -1.
     */
    public static String getStringFromInputStream(InputStream stream) throws IOException {
        int n = 0;
        char[] buffer = new char[1024 * 4];
        InputStreamReader reader = new InputStreamReader(stream, "UTF8");
        StringWriter writer = new StringWriter();
        while (-1 != (n = reader.read(buffer))) writer.write(buffer, 0, n);
        return writer.toString();
    }


}
