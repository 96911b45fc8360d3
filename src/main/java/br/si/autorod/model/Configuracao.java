/*
 * Holds the device settings in memory and maps them to and from Android SharedPreferences. The
 * SharedPreferences constructor reads every persisted key with a default and keeps an Editor from
 * the same preferences. Callers change fields through the setters and then call savePrefs, which
 * writes the keys back and commits. valorTaxa and dataIDF are stored as Strings and parsed on
 * load.
 */
package br.si.autorod.model;

import android.content.SharedPreferences;

import java.util.Date;

public class Configuracao {
    private String serialNumber;
    private String tipo;
    private String codigoAgencia;
    private String codTabela;
    private String senha;
    private String senhaop;
    private Double valorTaxa;
    private Integer seqBilhete;
    private String serie;
    private String codLinhaPref;
    private String codLinhaPrefAg;
    private String idf;
    private String bilheteIni;
    private String bilheteFim;
    private Date dataIDF;
    private String codVeiculo;
    private String enderecoIP;
    private String cidadeOrigem;
    private String Situacao;
    /**
     * PrinterType has no preference key, so it is neither loaded nor saved. It is null after
     * construction and lasts only as long as this object.
     */
    private String PrinterType;
    private Integer diasVencimento;
    private Integer qtdPrintsActual;
    private Integer qtdPrintsMax;
    private Integer Tolera;
    private Integer IdEmpresa;
    private Integer IdAssociado;
    private String CodAssociado;
    private String Login;
    private String NomeEmpresa;
    private String NomeFunc;
    private Integer IdFunc;

    /**
     * This is null when the no-argument constructor is used, so savePrefs works only on objects
     * built from SharedPreferences.
     */
    private SharedPreferences.Editor prefsEdit;

    /**
     * Leaves every field null, including prefsEdit; such an instance can carry values, but calling
     * savePrefs on it throws NullPointerException.
     */
    public Configuracao() {

    }

    public Configuracao(SharedPreferences prefs) {
        // The editor is taken before any read and is reused by savePrefs; edits are not applied
        // until that method commits.
        this.prefsEdit = prefs.edit();

        this.serialNumber = prefs.getString("serialNumber", "0");
        this.tipo = prefs.getString("tipo", "T");
        this.codigoAgencia = prefs.getString("codigoAgencia", "0");
        this.codTabela = prefs.getString("codTabela", "0");
        this.senha = prefs.getString("senha", "abcd");
        this.senhaop = prefs.getString("senhaop", "abcd");
        // The rate is kept as text, so the default "0" parses to 0.0. A stored value that is not a
        // number throws NumberFormatException and the constructor fails.
        this.valorTaxa = Double.valueOf(prefs.getString("valorTaxa", "0"));
        // Integer keys use getInt, so they must have been written with putInt, as savePrefs does;
        // a key of another stored type makes getInt throw ClassCastException.
        this.seqBilhete = prefs.getInt("seqBilhete", 1);
        this.serie = prefs.getString("serie", "1");
        this.codLinhaPref = prefs.getString("codLinhaPref", "0");
        this.codLinhaPrefAg = prefs.getString("codLinhaPrefAg", "0");
        this.idf = prefs.getString("idf", "0");
        this.bilheteIni = prefs.getString("bilheteIni", "1");
        this.bilheteFim = prefs.getString("bilheteFim", "10000");
        // dataIDF is stored as a decimal millisecond string: "0" gives the Unix epoch and "1000"
        // one second after it. A non-numeric value throws NumberFormatException.
        this.dataIDF = new Date(Long.valueOf(prefs.getString("dataIDF", "0")));
        this.codVeiculo = prefs.getString("codVeiculo", "0");
        this.enderecoIP = prefs.getString("enderecoIP", "0");
        this.cidadeOrigem = prefs.getString("cidadeOrigem", "");
        this.Situacao = prefs.getString("Situacao", "");
        // diasVencimento, qtdPrintsActual, qtdPrintsMax and Tolera default to 0 when their keys
        // are absent; nothing here compares or limits them.
        this.diasVencimento = prefs.getInt("diasVencimento", 0);
        this.qtdPrintsActual = prefs.getInt("qtdPrintsActual", 0);
        this.qtdPrintsMax = prefs.getInt("qtdPrintsMax", 0);
        this.Tolera = prefs.getInt("Tolera", 0);
        this.IdEmpresa = prefs.getInt("IdEmpresa", 0);
        this.IdAssociado = prefs.getInt("IdAssociado", 0);
        this.CodAssociado = prefs.getString("CodAssociado", "");
        this.Login = prefs.getString("Login", "");
        this.NomeEmpresa = prefs.getString("NomeEmpresa", "");
        this.NomeFunc = prefs.getString("NomeFunc", "");
        this.IdFunc = prefs.getInt("IdFunc", 0);
    }


    /**
     * Writes each field to the key it was read from and commits synchronously on the calling
     * thread, ignoring the boolean result of commit. It needs prefsEdit from the SharedPreferences
     * constructor. Every Integer field, valorTaxa and dataIDF must be non-null, because unboxing
     * null or calling toString or getTime on null throws before anything is committed.
     */
    public void savePrefs() {
        prefsEdit.putString("serialNumber", this.serialNumber);
        prefsEdit.putString("tipo", this.tipo);
        prefsEdit.putString("codigoAgencia", this.codigoAgencia);
        prefsEdit.putString("codTabela", this.codTabela);
        prefsEdit.putString("senha", this.senha);
        prefsEdit.putString("senhaop", this.senhaop);
        // Double.toString writes 0.0 for zero, which Double.valueOf reads back to the same value,
        // so the round trip is stable.
        prefsEdit.putString("valorTaxa", this.valorTaxa.toString());
        prefsEdit.putInt("seqBilhete", this.seqBilhete);
        prefsEdit.putString("serie", this.serie);
        prefsEdit.putString("codLinhaPref", this.codLinhaPref);
        prefsEdit.putString("codLinhaPrefAg", this.codLinhaPrefAg);
        prefsEdit.putString("idf", this.idf);
        prefsEdit.putString("bilheteIni", this.bilheteIni);
        prefsEdit.putString("bilheteFim", this.bilheteFim);
        // getTime gives milliseconds, the same unit the constructor passes to new Date; a date one
        // second after the epoch is saved as "1000".
        prefsEdit.putString("dataIDF", String.valueOf(this.dataIDF.getTime()));
        prefsEdit.putString("codVeiculo", this.codVeiculo);
        prefsEdit.putString("enderecoIP", this.enderecoIP);
        prefsEdit.putString("cidadeOrigem", this.cidadeOrigem);
        prefsEdit.putString("Situacao", this.Situacao);
        prefsEdit.putInt("diasVencimento", this.diasVencimento);
        prefsEdit.putInt("qtdPrintsActual", this.qtdPrintsActual);
        prefsEdit.putInt("qtdPrintsMax", this.qtdPrintsMax);
        prefsEdit.putInt("Tolera", this.Tolera);
        prefsEdit.putInt("IdEmpresa", this.IdEmpresa);
        prefsEdit.putInt("IdAssociado", this.IdAssociado);
        prefsEdit.putInt("IdFunc",this.IdFunc);
        prefsEdit.putString("CodAssociado", this.CodAssociado);
        prefsEdit.putString("Login", this.Login);
        prefsEdit.putString("NomeEmpresa", this.NomeEmpresa);
        prefsEdit.putString("NomeFunc", this.NomeFunc);
        prefsEdit.putInt("IdFunc",this.IdFunc);
        // Until this call, none of the puts above are visible to other readers of the preferences.
        prefsEdit.commit();
    }


    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getCodigoAgencia() {
        return codigoAgencia;
    }

    public void setCodigoAgencia(String codigoAgencia) {
        this.codigoAgencia = codigoAgencia;
    }

    public String getCodTabela() {
        return codTabela;
    }

    public void setCodTabela(String codTabela) {
        this.codTabela = codTabela;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public String getSenhaOp() {
        return senhaop;
    }

    public void setSenhaOp(String senhaop) {
        this.senhaop = senhaop;
    }

    public Double getValorTaxa() {
        return valorTaxa;
    }

    public void setValorTaxa(Double valorTaxa) {
        this.valorTaxa = valorTaxa;
    }

    /**
     * seqBilhete defaults to 1 when never saved; this class only stores it and never increments
     * it.
     */
    public Integer getSeqBilhete() {
        return seqBilhete;
    }

    public void setSeqBilhete(Integer seqBilhete) {
        this.seqBilhete = seqBilhete;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public String getCodLinhaPref() {
        return codLinhaPref;
    }

    public void setCodLinhaPref(String codLinhaPref) {
        this.codLinhaPref = codLinhaPref;
    }

    public String getCodLinhaPrefAg() {
        return codLinhaPrefAg;
    }

    public void setCodLinhaPrefAg(String codLinhaPrefAg) {
        this.codLinhaPrefAg = codLinhaPrefAg;
    }

    public String getIdf() {
        return idf;
    }

    public void setIdf(String idf) {
        this.idf = idf;
    }

    public String getBilheteIni() {
        return bilheteIni;
    }

    public void setBilheteIni(String bilheteIni) {
        this.bilheteIni = bilheteIni;
    }

    /**
     * bilheteIni and bilheteFim are Strings with defaults "1" and "10000"; no check here keeps the
     * start below the end.
     */
    public String getBilheteFim() {
        return bilheteFim;
    }

    public void setBilheteFim(String bilheteFim) {
        this.bilheteFim = bilheteFim;
    }

    /**
     * Returns the Date object held in the field, so changing it through the returned reference
     * changes what savePrefs writes.
     */
    public Date getDataIDF() {
        return dataIDF;
    }

    public void setDataIDF(Date dataIDF) {
        this.dataIDF = dataIDF;
    }

    public String getCodVeiculo() {
        return codVeiculo;
    }

    public void setCodVeiculo(String codVeiculo) {
        this.codVeiculo = codVeiculo;
    }

    public String getEnderecoIP() {
        return enderecoIP;
    }

    public void setEnderecoIP(String enderecoIP) {
        this.enderecoIP = enderecoIP;
    }

    public String getCidadeOrigem() {
        return cidadeOrigem;
    }

    public void setCidadeOrigem(String cidadeOrigem) {
        this.cidadeOrigem = cidadeOrigem;
    }

    public String getSituacao() {
        return Situacao;
    }

    public void setSituacao(String situacao) {
        this.Situacao = situacao;
    }

    public String getPrinterType() {
        return this.PrinterType;
    }

    public void setPrinterType(String printerType)  {
        this.PrinterType = printerType;
    }

    public Integer getDiasVencimento() {
        return diasVencimento;
    }

    public void setDiasVencimento(Integer diasVencimento) {
        this.diasVencimento = diasVencimento;
    }

    public Integer getQtdPrintsActual() {
        return qtdPrintsActual;
    }

    public void setQtdPrintsActual(Integer qtdPrintsActual) {
        this.qtdPrintsActual = qtdPrintsActual;
    }

    public Integer getQtdPrintsMax() {
        return qtdPrintsMax;
    }

    public void setQtdPrintsMax(Integer qtdPrintsMax) {
        this.qtdPrintsMax = qtdPrintsMax;
    }

    public Integer getTolera() {
        return Tolera;
    }

    public void setTolera(Integer tolera) {
        Tolera = tolera;
    }

    public Integer getIdEmpresa() {
        return IdEmpresa;
    }

    public void setIdEmpresa(Integer idEmpresa) {
        IdEmpresa = idEmpresa;
    }

    public Integer getIdAssociado() {
        return IdAssociado;
    }

    public void setIdAssociado(Integer idAssociado) {
        IdAssociado = idAssociado;
    }

    public Integer getIdFunc() {
        return IdFunc;
    }

    public void setIdFunc(Integer idFunc) {
        IdFunc = idFunc;
    }

    public String getCodAssociado() {
        return CodAssociado;
    }

    public void setCodAssociado(String codAssociado) {
        CodAssociado = codAssociado;
    }

    public String getLogin() {
        return Login;
    }

    public void setLogin(String login) {
        Login = login;
    }

    public String getNomeEmpresa() {
        return NomeEmpresa;
    }

    public void setNomeEmpresa(String nomeEmpresa) {
        NomeEmpresa = nomeEmpresa;
    }

    public String getNomeFunc() {
        return NomeFunc;
    }

    public void setNomeFunc(String nomeFunc) {
        NomeFunc = nomeFunc;
    }
}
