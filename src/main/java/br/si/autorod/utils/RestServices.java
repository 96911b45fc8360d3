/*
 * Client for a REST backend. Each method builds a URL from host plus an endpoint path and creates
 * a Rest object for it. It sends a JSON request, or a GET for clients, then parses the reply as a
 * JSON object. List methods turn each element of the reply's "list" array into a model object.
 * Every exception is caught and printed, so callers get false or an empty or partly filled list
 * instead of an error.
 */
package br.si.autorod.utils;

import android.util.Log;

import br.si.autorod.model.Cliente;
import br.si.autorod.model.Configuracao;
import br.si.autorod.model.Linha;
import br.si.autorod.model.Secao;
import br.si.autorod.model.Venda;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestServices {

    /**
     * Base URL that all four methods prepend to their endpoint paths.
     */
    private String host = "http://localhost:8080/AutoRodRest/";


    public RestServices() {

    }

    /**
     * Copies ticket fields from venda and the device settings from conf into one object, wraps it
     * under "bilhete" and posts it. The result is the reply's "boolean" field. Any failure,
     * including a missing field, returns false.
     */
    public Boolean sendBilhete(Venda venda, Configuracao conf) {

        Boolean retorno = false;
        String end = host + "/autorod/saveBilhete";
        Rest rest = new Rest(end);
        JSONObject reqBilhete = new JSONObject();
        JSONObject postRet = new JSONObject();
        try {
            reqBilhete.put("NumBilhete", venda.getNumBilhete());
            reqBilhete.put("Serie", conf.getSerie());
            reqBilhete.put("PalmSerialNumber", conf.getSerialNumber());
            reqBilhete.put("CodLinha", venda.getCodLinha());
            reqBilhete.put("CodSessao", venda.getCodSecao());
            // Dates are sent as day/month/four-digit-year text.
            reqBilhete.put("DtViagem", new SimpleDateFormat("dd/MM/yyyy").format(venda.getDataViagem()));
            // The hour is always sent as "0000", not taken from venda.
            reqBilhete.put("Hora", "0000");
            reqBilhete.put("Lugar", venda.getLugar());
            reqBilhete.put("DtEmissao", new SimpleDateFormat("dd/MM/yyyy").format(venda.getData()));
            reqBilhete.put("HoraEmi", venda.getHoraEmissao());
            // Money values are sent as their toString text, not as JSON numbers.
            reqBilhete.put("VlTarifa", venda.getVlTarifa().toString());
            reqBilhete.put("VlSeg", venda.getVlSeg().toString());
            reqBilhete.put("VlrBagagem", venda.getVlrBagagam().toString());
            reqBilhete.put("PalmCodigo", conf.getCodigoAgencia());
            reqBilhete.put("wVeiculo", conf.getCodVeiculo());
            reqBilhete.put("IdaVolta", venda.getIdaVolta());
            reqBilhete.put("wCliente", venda.getCodCliente());
            postRet.put("bilhete", reqBilhete);

            System.out.println("Bilhete: " + postRet.toString());
            // Sends the JSON text with content type application/json, and the whole reply string
            // is parsed as one JSON object.
            String postresp = rest.webInvoke("", postRet.toString(), "application/json");
            JSONObject json = new JSONObject(postresp);
            Log.i("response", postresp);
            // Boolean.valueOf is true only for the text "true" in any letter case; anything else
            // gives false.
            retorno = Boolean.valueOf(json.getString("boolean"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        }

        return retorno;
    }

    /**
     * Sends tipo, cidade and codLinha wrapped under "requestLinhas" and turns each reply element
     * into a Linha with its code and description.
     */
    public List<Linha> getLinhas(String tipo, String codLinha, String cidade) {

        List<Linha> retorno = new ArrayList<Linha>();
        String end = host + "/autorod/getLinhas";
        Rest rest = new Rest(end);
        JSONObject reqLinha = new JSONObject();
        JSONObject requestLinhaMsg = new JSONObject();
        try {
            requestLinhaMsg.put("tipo", tipo);
            requestLinhaMsg.put("cidade", cidade);
            requestLinhaMsg.put("codLinha", codLinha);
            reqLinha.put("requestLinhas", requestLinhaMsg);


            System.out.println("reqLinhas: " + reqLinha.toString());
            String postresp = rest.webInvoke("", reqLinha.toString(), "application/json");
            JSONObject json = new JSONObject(postresp);
            JSONArray array = json.getJSONArray("list");
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    // The cast expects each element to be an object. Any other element, or a
                    // missing key, throws; the exception is caught, and the lines already added
                    // are still returned.
                    JSONObject obj = (JSONObject) array.get(i);
                    String codigo = obj.getString("codLinha");
                    String desc = obj.getString("descricao");
                    Linha ln = new Linha();
                    ln.setCodLinha(codigo);
                    ln.setDescricao(desc);
                    retorno.add(ln);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        }

        return retorno;
    }

    /**
     * Sends the same three filters, under the same "requestLinhas" wrapper, to the sections
     * endpoint. Each reply element becomes a Secao with its line code, section code and
     * description.
     */
    public List<Secao> getSecoes(String tipo, String codLinha, String cidade) {

        List<Secao> retorno = new ArrayList<Secao>();
        String end = host + "/autorod/getSecoes";
        Rest rest = new Rest(end);
        JSONObject reqSecao = new JSONObject();
        JSONObject requestSecaoMsg = new JSONObject();
        try {
            requestSecaoMsg.put("tipo", tipo);
            requestSecaoMsg.put("cidade", cidade);
            requestSecaoMsg.put("codLinha", codLinha);
            reqSecao.put("requestLinhas", requestSecaoMsg);


            System.out.println("reqLinhas: " + reqSecao.toString());
            String postresp = rest.webInvoke("", reqSecao.toString(), "application/json");
            JSONObject json = new JSONObject(postresp);
            JSONArray array = json.getJSONArray("list");
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = (JSONObject) array.get(i);
                    String linha = obj.getString("codLinha");
                    String secao = obj.getString("codSecao");
                    String desc = obj.getString("descricao");
                    Secao s = new Secao();
                    s.setCodLinha(linha);
                    s.setCodSecao(secao);
                    s.setDescricao(desc);
                    retorno.add(s);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        }

        return retorno;
    }


    /**
     * Fetches every client with a GET that sends no request body, mapping codCliente and nome into
     * each Cliente.
     */
    public List<Cliente> getClientes() {

        List<Cliente> retorno = new ArrayList<Cliente>();
        String end = host + "/autorod/getClientes";
        Rest rest = new Rest(end);

        try {
            // The full URL is passed again here, even though rest was already built with it.
            String getresp = rest.webGet(end);
            JSONObject json = new JSONObject(getresp);
            JSONArray array = json.getJSONArray("list");
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = (JSONObject) array.get(i);
                    String codigo = obj.getString("codCliente");
                    String desc = obj.getString("nome");
                    Cliente cl = new Cliente();
                    cl.setCodCliente(codigo);
                    cl.setNome(desc);
                    retorno.add(cl);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        }

        return retorno;
    }


}
