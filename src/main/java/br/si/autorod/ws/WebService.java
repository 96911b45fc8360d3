/*
 * Pulls reference data from a SOAP 1.1 web service into the local Database and uploads ticket
 * sales to it, using ksoap2. Each fetch method builds a request named after one service operation
 * and sends it synchronously. It turns the text form of the reply into model objects with a
 * private string-splitting parser, then writes them through Database. Most fetch methods clear the
 * matching table first, while sections and schedules are only appended. Every public method
 * catches all exceptions, logs them and reports failure through its return value instead of
 * throwing. Besides the Context used to open Database the object holds no state, so calls can come
 * in any order, but each blocks on the network and Android rejects that on the main thread.
 */
package br.si.autorod.ws;

import android.content.Context;
import android.util.Log;

import br.si.autorod.dao.Database;
import br.si.autorod.model.Cliente;
import br.si.autorod.model.Configuracao;
import br.si.autorod.model.FormaPag;
import br.si.autorod.model.Horario;
import br.si.autorod.model.Linha;
import br.si.autorod.model.Secao;
import br.si.autorod.model.TipoPasse;
import br.si.autorod.model.Venda;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebService {

    /**
     * Endpoint that every request in this class is posted to; all operations share it.
     */
    private static final String URL = "https://ws.busline.example/service1.asmx";
    /**
     * XML namespace of every request body; each SOAP_ACTION constant below is this namespace
     * followed by the matching method name, so the two must change together if an operation is
     * renamed.
     */
    private static final String NAMESPACE = "http://tempuri.org/";

    private static final String METHOD_GETLINHAS = "GetLinhasSQL";
    private static final String METHOD_GETMAPAAGENCIA = "GetMapaAgencia";
    private static final String METHOD_GETCLIENTES = "GetClientesSQL";
    private static final String METHOD_GETPALM = "GetPalmsSQL";
    private static final String METHOD_GETSECOES = "GetSecoesSQL";
    private static final String METHOD_GETHORARIOS = "GetHorarioSQL";
    /**
     * Upload operation used by both sendBilhetes and sendBilhete to send a sale.
     */
    private static final String METHOD_GETBILHETE = "IncluiBilheteSQL_V5";
    private static final String METHOD_GETFORMAPAG = "GetFormaPagtoSQL";
    private static final String METHOD_GETTIPOPASSE = "GetTipoPasseSQL";
    private static final String METHOD_GRAVACHECKIN = "GravaCheckin";

    private static final String SOAP_ACTION_GETLINHAS = "http://tempuri.org/GetLinhasSQL";
    private static final String SOAP_ACTION_GETMAPAAGENCIA = "http://tempuri.org/GetMapaAgencia";
    private static final String SOAP_ACTION_GETCLIENTES = "http://tempuri.org/GetClientesSQL";
    private static final String SOAP_ACTION_GETPALM = "http://tempuri.org/GetPalmsSQL";
    private static final String SOAP_ACTION_GETSECOES = "http://tempuri.org/GetSecoesSQL";
    private static final String SOAP_ACTION_GETHORARIOS = "http://tempuri.org/GetHorarioSQL";
    private static final String SOAP_ACTION_GETBILHETE = "http://tempuri.org/IncluiBilheteSQL_V5";
    private static final String SOAP_ACTION_GETFORMAPAG = "http://tempuri.org/GetFormaPagtoSQL";
    private static final String SOAP_ACTION_GETTIPOPASSE = "http://tempuri.org/GetTipoPasseSQL";
    private static final String SOAP_ACTION_GRAVACHECKIN = "http://tempuri.org/GravaCheckin";

    /**
     * Passed to Database in each method that stores results; the no-argument constructor leaves it
     * null.
     */
    private Context ctx;

    public WebService(){}

    public WebService(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Replaces the local line table with the lines returned for the given filters and returns true
     * once all rows are saved. The delete runs only after parsing succeeded, so a bad reply leaves
     * the old rows in place; a failure while saving leaves the table partly filled and returns
     * false.
     */
    public  Boolean getLinhas(String wTipo, String wCodLinha, String wCidade, String CodTabela, String IdConexao) {
        Boolean sucess = false;
        List<Linha> list = new ArrayList<Linha>();

        SoapObject request = new SoapObject(NAMESPACE, METHOD_GETLINHAS);

        request.addProperty("wTipo", wTipo);
        request.addProperty("wCodLinha", wCodLinha);
        request.addProperty("wCidade", wCidade);
        request.addProperty("IdConexao", IdConexao);
        request.addProperty("CodTabela", CodTabela);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Makes ksoap2 build the envelope in the form .NET services expect; every request in this
        // class sets it.
        envelope.dotNet = true;

        envelope.setOutputSoapObject(request);

        // Timeout of 999999999 milliseconds, so the call waits as long as the connection stays
        // open.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 999999999);
        // Debug mode keeps the raw request and response XML on the transport; none of it is read
        // here.
        androidHttpTransport.debug  = true;

        try {
            androidHttpTransport.call(SOAP_ACTION_GETLINHAS, envelope);
            // The reply is parsed from its text form, not walked as a SoapObject tree; see
            // getListLinhas for the layout the parser expects.
            list = getListLinhas(envelope.bodyIn.toString());

            Database database = new Database(ctx);
            // Clearing before inserting makes the table mirror the server list, so lines the
            // server no longer returns disappear.
            database.deleteAllLinhas();

            for (Linha item : list){
                database.saveLinha(item);
            }

            sucess = true;
            Log.i("SUCESS", "OK:" + list.size());

        } catch (Exception e) {
            sucess = false;
            Log.i("ERROS", "Erro:" + e.getMessage());
        }

        return sucess;
    }

    /**
     * Same fetch, clear and store cycle as getLinhas, for the payment methods of one agency;
     * CodAgencia is sent as an int property.
     */
    public Boolean getFormaPag(String IdConexao, int CodAgencia){
        Boolean sucess = false;
        List<FormaPag> list = new ArrayList<FormaPag>();

        SoapObject request = new SoapObject(NAMESPACE, METHOD_GETFORMAPAG);

        request.addProperty("IdConexao", IdConexao);
        request.addProperty("CodAgencia", CodAgencia);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 999999999);
        androidHttpTransport.debug  = true;

        try {
            androidHttpTransport.call(SOAP_ACTION_GETFORMAPAG, envelope);
            list = getListFormaPag(envelope.bodyIn.toString());

            Database database = new Database(ctx);
            database.deleteAllFormaPag();

            for (FormaPag item : list){
                database.saveFormaPag(item);
            }

            sucess = true;
            Log.i("SUCESS", "OK:" + list.size());

        } catch (Exception e) {
            sucess = false;
            Log.i("ERROS", "Erro:" + e.getMessage());
        }

        return sucess;
    }


    /**
     * Same cycle for pass types; only the connection id is sent, so the server decides the whole
     * list.
     */
    public Boolean getTipoPasse(String IdConexao){
        Boolean sucess = false;
        List<TipoPasse> list = new ArrayList<TipoPasse>();

        SoapObject request = new SoapObject(NAMESPACE, METHOD_GETTIPOPASSE);

        request.addProperty("IdConexao", IdConexao);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 999999999);
        androidHttpTransport.debug  = true;

        try {
            androidHttpTransport.call(SOAP_ACTION_GETTIPOPASSE, envelope);
            list = getListTipoPasse(envelope.bodyIn.toString());

            Database database = new Database(ctx);
            database.deleteAllTipoPasse();

            for (TipoPasse item : list){
                database.saveTipoPasse(item);
            }

            sucess = true;
            Log.i("SUCESS", "OK:" + list.size());

        } catch (Exception e) {
            sucess = false;
            Log.i("ERROS", "Erro:" + e.getMessage());
        }

        return sucess;
    }

    /**
     * Asks the server for the status of one device and returns true only when the parsed situation
     * is "AT"; nothing is stored locally. When the reply holds no IDPALM= record, getSituacao
     * keeps its default "AT", so the method still returns true; a transport or parse error returns
     * false.
     */
    public Boolean getPalm(String IdConexao, String IdPalm) {
        Boolean sucess = false;

        SoapObject request = new SoapObject(NAMESPACE, METHOD_GETPALM);

        request.addProperty("IdConexao", IdConexao);
        request.addProperty("IdPalm", IdPalm);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 999999999);
        androidHttpTransport.debug  = true;

        try {
            androidHttpTransport.call(SOAP_ACTION_GETPALM, envelope);
            String situacao = getSituacao(envelope.bodyIn.toString());
            if (situacao.equals("AT")) {
                sucess = true;
            } else {
                sucess = false;
            }

            // Logged for any parsed reply, whatever the situation turned out to be.
            Log.i("SUCESS", "OK");

        } catch (Exception e) {
            sucess = false;
            Log.i("ERROS", "Erro:" + e.getMessage());
        }

        return sucess;
    }

    /**
     * Same cycle as getLinhas for customers: parse, delete all customers, then save each.
     */
    public Boolean getClientes(String IdConexao){
        Boolean sucess = false;
        List<Cliente> list = new ArrayList<Cliente>();

        SoapObject request = new SoapObject(NAMESPACE, METHOD_GETCLIENTES);

        request.addProperty("IdConexao", IdConexao);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 999999999);
        androidHttpTransport.debug  = true;

        try {
            androidHttpTransport.call(SOAP_ACTION_GETCLIENTES, envelope);
            list = getListClientes(envelope.bodyIn.toString());

            Database database = new Database(ctx);
            database.deleteAllClientes();

            for (Cliente item : list){
                database.saveCliente(item);
            }

            sucess = true;
            Log.i("SUCESS", "OK:" + list.size());

        } catch (Exception e) {
            sucess = false;
            Log.i("ERROS", "Erro:" + e.getMessage());
        }

        return sucess;
    }

    /**
     * Unlike the methods above, this one does not clear the section table before saving, so rows
     * from calls for different lines add up; what saveSecao does with a repeated key depends on
     * Database.
     */
    public Boolean getSecoes(String wTipo, String wCodLinha, String wCidade, String CodTabela, String IdConexao){
        Boolean sucess = false;
        List<Secao> list = new ArrayList<Secao>();

        SoapObject request = new SoapObject(NAMESPACE, METHOD_GETSECOES);

        request.addProperty("wTipo", wTipo);
        request.addProperty("wCodLinha", wCodLinha);
        request.addProperty("wCidade", wCidade);
        request.addProperty("IdConexao", IdConexao);
        request.addProperty("CodTabela", CodTabela);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 999999999);
        androidHttpTransport.debug  = true;

        try {
            androidHttpTransport.call(SOAP_ACTION_GETSECOES, envelope);
            list = getListSecoes(envelope.bodyIn.toString());

            Database database = new Database(ctx);

            for (Secao item : list){
                database.saveSecao(item);
            }

            sucess = true;
            Log.i("SUCESS", "OK:" + list.size());

        } catch (Exception e) {
            sucess = false;
            Log.i("ERROS", "Erro:" + e.getMessage());
        }

        return sucess;
    }

    /**
     * Fetches schedules for one line and vehicle and appends them; as in getSecoes, nothing is
     * deleted beforehand.
     */
    public Boolean getHorarios(String wTipo, String wCodLinha, String wCodVeiculo, String CodTabela, String IdConexao) {
        Boolean sucess = false;
        List<Horario> list = new ArrayList<Horario>();

        SoapObject request = new SoapObject(NAMESPACE, METHOD_GETHORARIOS);

        request.addProperty("wTipo", wTipo);
        request.addProperty("wCodLinha", wCodLinha);
        request.addProperty("wCodVeiculo", wCodVeiculo);
        request.addProperty("IdConexao", IdConexao);
        request.addProperty("CodTabela", CodTabela);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 999999999);
        androidHttpTransport.debug  = true;

        try {
            androidHttpTransport.call(SOAP_ACTION_GETHORARIOS, envelope);
            list = getListHorarios(envelope.bodyIn.toString());

            Database database = new Database(ctx);

            for (Horario item : list){
                database.saveHorario(item);
            }

            sucess = true;
            Log.i("SUCESS", "OK:" + list.size());

        } catch (Exception e) {
            sucess = false;
            Log.i("ERROS", "Erro:" + e.getMessage());
        }

        return sucess;
    }

    /**
     * Posts each sale as its own call, in list order. The first failure ends the loop and returns
     * false, so earlier sales are already on the server while later ones were never sent. An empty
     * list returns false because the flag starts false and is set only inside the loop. The
     * server's reply is logged but not checked.
     */
    public Boolean sendBilhetes(List<Venda> list, Configuracao config) {
        Boolean sucess = false;

        try {
            for (Venda item : list) {

                SoapObject request = new SoapObject(NAMESPACE, METHOD_GETBILHETE);

                request.addProperty("NumBilhete", item.getNumBilhete());
                request.addProperty("Serie", config.getSerie());
                request.addProperty("PalmSerialNumber", config.getSerialNumber());
                request.addProperty("CodLinha", item.getCodLinha());
                request.addProperty("CodSecao", item.getCodSecao());
                request.addProperty("DtViagem", item.getDataViagem());
                // Times must contain a colon: "08:30" becomes "0830". A value without one leaves
                // hora with a single element, hora[1] throws and the rest of the batch is skipped.
                String[] hora = item.getHora().split(":");
                request.addProperty("Hora", hora[0] + hora[1]);
                request.addProperty("Lugar", item.getLugar());
                // Emission date goes as epoch milliseconds in text here, while sendBilhete sends
                // it as dd/MM/yyyy.
                request.addProperty("DtEmissao", String.valueOf(item.getData().getTime()));
                String[] horaemi = item.getHoraEmissao().split(":");
                request.addProperty("HoraEmi", horaemi[0] + horaemi[1]);
                request.addProperty("VlTarifa", item.getVlTarifa());
                request.addProperty("VlSeg", item.getVlSeg());
                request.addProperty("VlPedagio", item.getVlPedagio());
                // Boarding fee is added into the baggage value; the request has no separate field
                // for it.
                request.addProperty("VlrBagagem", item.getVlrBagagam() + item.getTxEmbarque());
                request.addProperty("PalmCodigo", config.getCodigoAgencia());
                request.addProperty("wVeiculo", config.getCodVeiculo());
                request.addProperty("wTipoPax", item.getTipoPax());
                request.addProperty("IdaVolta", item.getIdaVolta());
                // Customer code is always sent empty in this batch path.
                request.addProperty("CodCliente", "");
                request.addProperty("PasseNum", item.getPasseNum());
                request.addProperty("PasseRG", item.getPasseRG());
                request.addProperty("PasseDtValida", item.getPasseDtValida());
                request.addProperty("PasseCPF", item.getPasseCPF());
                request.addProperty("PasseNome", item.getPasseNome());
                request.addProperty("IdTipPag", item.getIdTipPag());
                // IdConexao carries the series from the configuration, the same value sent as
                // Serie.
                request.addProperty("IdConexao", config.getSerie());

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 999999999);
                androidHttpTransport.debug = true;

                androidHttpTransport.call(SOAP_ACTION_GETBILHETE, envelope);
                Log.i("SUCESS", envelope.bodyIn.toString());

                sucess = true;
            }

        } catch (Exception e) {
            sucess = false;
            Log.i("ERROS", "Erro:" + e.getMessage());
        }

        return sucess;
    }


    /**
     * Uploads one sale and returns the server's answer as text, or "erro" when building the
     * request or the call throws. Compared with sendBilhetes it formats dates as dd/MM/yyyy, sends
     * money with a comma decimal separator, adds TipoPasse, OBS, NomePax, DoctoPax, IdAssociado
     * and IdFunc, and replaces some null values with fallbacks.
     */
    public String sendBilhete(Venda venda, Configuracao config) {
        String result = "";
        NumberFormat formato = NumberFormat.getCurrencyInstance();

        try {

            SoapObject request = new SoapObject(NAMESPACE, METHOD_GETBILHETE);

            request.addProperty("NumBilhete", venda.getNumBilhete());
            request.addProperty("Serie", config.getSerie());
            request.addProperty("PalmSerialNumber", config.getSerialNumber());
            request.addProperty("CodLinha", venda.getCodLinha());
            request.addProperty("CodSecao", venda.getCodSecao());
            // Pattern gives two-digit day and month and a four-digit year, separated by slashes.
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            String date = dateFormat.format(venda.getDataViagem());
            request.addProperty("DtViagem", date);

            // Accepts both "08:30" and an already compact "0830"; with a colon only the first two
            // parts are joined.
            if (venda.getHora().contains(":")) {
                String[] hora = venda.getHora().split(":");
                request.addProperty("Hora", hora[0] + hora[1]);
            } else {
                request.addProperty("Hora", venda.getHora());
            }
            request.addProperty("Lugar", venda.getLugar());

            // Emission date uses the same pattern; a null getData makes format throw, and the
            // method returns "erro".
            dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            date = dateFormat.format(venda.getData());
            request.addProperty("DtEmissao", date);

            // Boarding fee is added to the baggage value, e.g. 3.0 + 1.5 gives 4.5, which is sent
            // below as "4,5".
            Double vlBagagem = venda.getVlrBagagam() + venda.getTxEmbarque();
            // Emission time is sent unchanged here, colon included, while the batch path strips
            // it.
            request.addProperty("HoraEmi", venda.getHoraEmissao());

            // toString writes a dot, so the replace yields the comma form, e.g. 12.5 becomes
            // "12,5"; values of ten million or more come out in exponent form, such as "1,0E7".
            request.addProperty("VlTarifa", venda.getVlTarifa().toString().replace(".", ","));
            request.addProperty("VlSeg", venda.getVlSeg().toString().replace(".", ","));
            request.addProperty("VlPedagio", venda.getVlPedagio().toString().replace(".", ","));
            request.addProperty("VlrBagagem", Double.toString(vlBagagem).replace(".", ","));
            request.addProperty("PalmCodigo", config.getCodigoAgencia());
            // The sale's own vehicle is used first; the configured vehicle is only the fallback
            // when the sale has none.
            if (venda.getCodVeiculo() == null) {
                request.addProperty("wVeiculo", config.getCodVeiculo());
            } else {
                request.addProperty("wVeiculo", venda.getCodVeiculo());
            }
            request.addProperty("IdaVolta", venda.getIdaVolta());
            request.addProperty("wTipoPax", venda.getTipoPax());
            request.addProperty("CodCliente", venda.getCodCliente());
            request.addProperty("PasseNum", venda.getPasseNum());
            request.addProperty("PasseRG", venda.getPasseRG());
            request.addProperty("PasseDtValida", venda.getPasseDtValida());
            request.addProperty("PasseCPF", venda.getPasseCPF());
            request.addProperty("PasseNome", venda.getPasseNome());
            request.addProperty("IdTipPag", String.valueOf(venda.getIdTipPag()));

            // Null optional fields are sent as empty strings so the property is always present in
            // the request.
            if (venda.getTipoPasse() == null) {
                request.addProperty("TipoPasse", "");
            } else {
                request.addProperty("TipoPasse", String.valueOf(venda.getTipoPasse()));
            }
            if (venda.getObs() == null) {
                request.addProperty("OBS", "");
            } else {
                request.addProperty("OBS", String.valueOf(venda.getObs()));
            }
            request.addProperty("NomePax", venda.getNomePax());
            request.addProperty("DoctoPax", venda.getDoctoPax());

            request.addProperty("IdAssociado", config.getIdAssociado());

            request.addProperty("IdFunc", venda.getIdFunc());

            // As in sendBilhetes, the connection id slot carries the configured series.
            request.addProperty("IdConexao", config.getSerie());

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 999999999);
            androidHttpTransport.debug = true;

            androidHttpTransport.call(SOAP_ACTION_GETBILHETE, envelope);

            // bodyIn may be a SoapPrimitive, a SoapObject or something else depending on the
            // reply, so each form is checked in turn.
            Object response = envelope.bodyIn;

            if (response instanceof SoapPrimitive) {
                result = ((SoapPrimitive) response).toString();
            } else if (response instanceof SoapObject) {
                SoapObject so = (SoapObject) response;
                // Use the named result, or the first property if it is absent
                try {
                    result = so.getPropertyAsString("IncluiBilheteSQL_V5Result");
                } catch (Exception e) {
                    // If the object has no properties at all, this throws too and the outer
                    // handler returns "erro".
                    result = so.getProperty(0).toString();
                }
            } else {
                // Also covers a null body, which becomes the text "null".
                result = String.valueOf(response);
            }

            Log.i("SEND BILHETE", "status=" + result + " raw=" + result);
        } catch (Exception e) {
            // Fixed marker for a local failure; an error reported by the server arrives in result
            // instead.
            result = "erro";
            Log.i("ERROS SEND", "Erro:" + e.getMessage());
        }

        return result;
    }

    //Retorna Lista de Linhas a partir do SoapObject.
    private static List parseLists(List linhas, SoapObject lstLinhas)
    {
        // Expects two levels of nesting: each top property is a SoapObject of rows, and each row
        // holds the code at index 1 and the description at index 2. A property that is not of the
        // cast type throws ClassCastException.
        for (int i = 0; i < lstLinhas.getPropertyCount(); i++)
        {
            SoapObject ns1Linhas = (SoapObject) lstLinhas.getProperty(i);

            for (int j = 0; j < ns1Linhas.getPropertyCount(); j++)
            {
                SoapObject param = (SoapObject) ns1Linhas.getProperty(j);
                // Null rows are skipped rather than added as empty lines.
                if (param!=null) {
                    String colCodigo = ((SoapPrimitive) param.getProperty(1)).toString();
                    String colDescricao = ((SoapPrimitive) param.getProperty(2)).toString();
                    Linha linha = new Linha();
                    linha.setCodLinha(colCodigo);
                    linha.setDescricao(colDescricao);

                    linhas.add(linha);
                }
            }
        }
        // Returns the same list it was given, now extended, so a caller may pass a new or a partly
        // filled list.
        return linhas;
    }

    /**
     * Splits the reply on "CODIGO=" so each piece after the first holds one record; piece 0 is
     * whatever precedes the first record and is skipped. For a piece "12; DESCRICAO=Centro;
     * PREFIXO=A1; }" the code is "12", the description "Centro" and the prefix "A1" after
     * trimming. A piece without DESCRICAO= or PREFIXO= throws ArrayIndexOutOfBoundsException,
     * which the caller turns into false.
     */
    private List<Linha> getListLinhas (String response) {

        List<Linha> lstLinhas = new ArrayList<Linha>();

        String[] linhas = response.split("CODIGO=");

        for (int index = 1; index < linhas.length; index++)
        {
            String CODIGO, DESCRICAO, PREFIXO;

            CODIGO = linhas[index].split(";")[0];
            // Index 1 keeps the text after the first marker in this piece; the value then ends at
            // the next ";".
            DESCRICAO = linhas[index].split("DESCRICAO=")[1].split(";")[0];
            PREFIXO = linhas[index].split("PREFIXO=")[1].split(";")[0];

            lstLinhas.add(new Linha(CODIGO.trim(), DESCRICAO.trim(), PREFIXO.trim()));
        }
        return lstLinhas;
    }

    /**
     * Same splitting scheme keyed on "IDTIPPAG="; both ids go through Integer.valueOf without
     * trimming, so a blank or non-numeric value throws NumberFormatException and getFormaPag
     * returns false.
     */
    private List<FormaPag> getListFormaPag (String response) {

        List<FormaPag> lstFormaPag = new ArrayList<FormaPag >();

        String[] formaPags = response.split("IDTIPPAG=");

        for (int index = 1; index < formaPags.length; index++)
        {
            int IDTIPPAG;
            int CODTIPPAG;
            String DESCRICAO;

            IDTIPPAG = Integer.valueOf(formaPags[index].split(";")[0]);
            CODTIPPAG = Integer.valueOf(formaPags[index].split("CODTIPPAG=")[1].split(";")[0]);
            DESCRICAO = formaPags[index].split("DESCRICAO=")[1].split(";")[0];

            lstFormaPag.add(new FormaPag (IDTIPPAG, CODTIPPAG, DESCRICAO.trim()));
        }
        return lstFormaPag;
    }

    /**
     * Records start at "IDPASSELIVRE="; MAXPASSE is parsed as an int, and TIPO and CODIGO are kept
     * untrimmed, unlike DESCRICAO.
     */
    private List<TipoPasse> getListTipoPasse (String response) {

        List<TipoPasse> lstTipoPasse = new ArrayList<TipoPasse>();

        String[] tipoPasse = response.split("IDPASSELIVRE=");

        for (int index = 1; index < tipoPasse.length; index++)
        {
            int IDPASSELIVRE;
            String CODIGO, DESCRICAO;
            int MAXPASSE;
            String TIPO;

            IDPASSELIVRE = Integer.valueOf(tipoPasse[index].split(";")[0]);
            CODIGO = tipoPasse[index].split("CODIGO=")[1].split(";")[0];
            DESCRICAO = tipoPasse[index].split("DESCRICAO=")[1].split(";")[0];
            MAXPASSE = Integer.valueOf(tipoPasse[index].split("MAXPASSE=")[1].split(";")[0]);
            TIPO = tipoPasse[index].split("TIPO=")[1].split(";")[0];

            lstTipoPasse.add(new TipoPasse(IDPASSELIVRE, CODIGO, DESCRICAO.trim(), MAXPASSE, TIPO));
        }
        return lstTipoPasse;
    }

    /**
     * Returns the SITUACAO of the last IDPALM= record, since each pass overwrites SIT; with no
     * record the default stays. A record without SITUACAO= throws, and getPalm returns false.
     */
    private String getSituacao(String response){

        String SIT = "AT"; //Valor padrão

        String[] palms = response.split("IDPALM=");

        for (int index = 1; index < palms.length; index++)
        {
            SIT = palms[index].split("SITUACAO=")[1].split(";")[0];
        }

        return SIT;
    }

    /**
     * Returns the text between the first "STATUS=" and the next ";", e.g. "...STATUS=OK; ..."
     * gives "OK"; a null or empty reply, or one without the marker, gives an empty string.
     */
    private String getStatus(String response){

        String STATUS = ""; //Valor padrão

        if (response != null && !response.isEmpty()) {

            if (STATUS != null && STATUS.isEmpty()) {
                if (response.contains("STATUS=")) {
                    String[] status = response.split("STATUS=");
                    STATUS = status[1].split(";")[0];
                }
            }
        }

        return STATUS;
    }

    /**
     * Same scheme as getListLinhas, reading only code and description.
     */
    private List<Cliente> getListClientes (String response) {

        List<Cliente> lstClientes = new ArrayList<Cliente>();

        String[] clientes = response.split("CODIGO=");

        for (int index = 1; index < clientes.length; index++)
        {
            String CODIGO = null, DESCRICAO = null;

            CODIGO = clientes[index].split(";")[0];
            DESCRICAO = clientes[index].split("DESCRICAO=")[1].split(";")[0];

            lstClientes.add(new Cliente(CODIGO.trim(), DESCRICAO.trim()));
        }
        return lstClientes;
    }

    /**
     * Records start at "LINHA=" and every field is trimmed. KM must be an integer, and the three
     * values go through Double.valueOf, which takes only a dot separator: "12.50" parses, while
     * "12,50" throws NumberFormatException and getSecoes returns false.
     */
    private List<Secao> getListSecoes (String response) {

        List<Secao> lstSecoes = new ArrayList<Secao>();

        String[] secoes = response.split("LINHA=");

        for (int index = 1; index < secoes.length; index++)
        {
            String LINHA = null, SECCOD = null, DESCRICAO = null, ORIGEM = null, DESTINO = null;
            int KM;
            Double VALORTARIFA, VALORSEGURO, VALORPEDAGIO;

            LINHA = secoes[index].split(";")[0].trim();
            SECCOD = secoes[index].split("SECCOD=")[1].split(";")[0].trim();
            DESCRICAO = secoes[index].split("DESCRICAO=")[1].split(";")[0].trim();
            ORIGEM = secoes[index].split("ORIGEM=")[1].split(";")[0].trim();
            DESTINO = secoes[index].split("DESTINO=")[1].split(";")[0].trim();
            KM = Integer.parseInt(secoes[index].split("KM=")[1].split(";")[0].trim());
            VALORTARIFA = Double.valueOf(secoes[index].split("VALORTARIFA=")[1].split(";")[0].trim());
            VALORSEGURO = Double.valueOf(secoes[index].split("VALORSEGURO=")[1].split(";")[0].trim());
            VALORPEDAGIO = Double.valueOf(secoes[index].split("VALORPEDAGIO=")[1].split(";")[0].trim());

            // Constructor argument order differs from parsing order: the three values come before
            // ORIGEM, DESTINO and KM.
            lstSecoes.add(new Secao(LINHA, SECCOD, DESCRICAO, VALORTARIFA, VALORSEGURO, VALORPEDAGIO, ORIGEM, DESTINO, KM));
        }
        return lstSecoes;
    }

    /**
     * Same scheme on "LINHA=" for schedules, turning the compact departure time into the display
     * form.
     */
    private List<Horario> getListHorarios (String response) {

        List<Horario> lstHorarios = new ArrayList<Horario>();

        String[] horarios = response.split("LINHA=");

        for (int index = 1; index < horarios.length; index++)
        {
            String LINHA, HORASAIDA, IDAVOLTA, VEICULO;

            LINHA = horarios[index].split(";")[0].trim();
            // The raw time needs at least four characters: "730" makes substring(2, 4) throw and
            // getHorarios returns false. Characters after the fourth are dropped, so "073000"
            // yields "07:30".
            String STRING_HORASAIDA = horarios[index].split("HORASAIDA=")[1].split(";")[0].trim();
            // HHmm -> HH:mm
            HORASAIDA = STRING_HORASAIDA.substring(0, 2) + ":" + STRING_HORASAIDA.substring(2, 4);
            IDAVOLTA = horarios[index].split("IDAVOLTA=")[1].split(";")[0].trim();
            VEICULO = horarios[index].split("VEICULO=")[1].split(";")[0].trim();

            lstHorarios.add(new Horario(LINHA, HORASAIDA, IDAVOLTA, VEICULO));
        }

        return lstHorarios;
    }

}
