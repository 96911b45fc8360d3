/*
 * Plain mutable record with one getter and one setter per field and no logic, validation or
 * defaults; every field is null until set. Amounts are boxed Double values, while dates, times and
 * codes are Strings, so callers must handle null and do their own parsing and formatting.
 */
package br.si.autorod.model;

public class Bilhete {

    /**
     * Line and section are held both as codes and as descriptions. Nothing here keeps each pair in
     * step, so setting a code does not refresh its description.
     */
    private String codLinha;
    private String codSecao;
    private String descLinha;
    private String descSecao;
    /**
     * Dates and times are Strings with no format enforced here; whatever a caller passes to
     * setDataViagem is returned unchanged by getDataViagem.
     */
    private String dataViagem;
    private String hora;
    private String lugar;
    /**
     * Money fields are Double objects rather than primitives, so an unset value is null, and
     * unboxing it in arithmetic throws NullPointerException.
     */
    private Double vlTarifa;
    private Double vlSeg;
    private Double vlPedagio;
    private Double vlrBagagam;
    private Double txEmbarque;
    /**
     * situacao and idaVolta are plain Strings; no set of allowed values is checked here.
     */
    private String situacao;
    private String idaVolta;
    private String dataEmbarque;
    private String prefixo;
    /**
     * numBlh and serieBlh are kept as text, so a leading zero such as "0012" stays as entered.
     */
    private String numBlh;
    private String serieBlh;
    private String dataEmissao;
    private String via;
    private String origem;
    private String destino;
    private String horaSaidaAgc;
    private String plataforma;
    private String nomePax;
    private String identidade;
    /**
     * vlTotal is stored on its own and is not derived from vlTarifa, vlSeg, vlPedagio, vlrBagagam
     * or txEmbarque. A caller that changes any of those must set the total again: with a 10.0
     * tariff and 2.0 in other amounts, vlTotal still holds whatever was last set.
     */
    private Double vlTotal;
    /**
     * These two ids are Strings here, while Configuracao keeps its IdAssociado and IdFunc as
     * Integers, so moving values between them needs a conversion.
     */
    private String IdAssociado;
    private String IdFunc;

    public String getDataViagem() {
        return dataViagem;
    }

    public void setDataViagem(String dataViagem) {
        this.dataViagem = dataViagem;
    }

    public String getCodLinha() {
        return codLinha;
    }

    public void setCodLinha(String codLinha) {
        this.codLinha = codLinha;
    }

    public String getCodSecao() {
        return codSecao;
    }

    public void setCodSecao(String codSecao) {
        this.codSecao = codSecao;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public String getLugar() {
        return lugar;
    }

    public void setLugar(String lugar) {
        this.lugar = lugar;
    }

    public Double getVlTarifa() {
        return vlTarifa;
    }

    public void setVlTarifa(Double vlTarifa) {
        this.vlTarifa = vlTarifa;
    }

    public Double getVlSeg() {
        return vlSeg;
    }

    public void setVlSeg(Double vlSeg) {
        this.vlSeg = vlSeg;
    }

    public Double getVlPedagio() {
        return vlPedagio;
    }

    public void setVlPedagio(Double vlPedagio) {
        this.vlPedagio = vlPedagio;
    }

    public Double getTxEmbarque() {
        return txEmbarque;
    }

    public void setTxEmbarque(Double txEmbarque) {
        this.txEmbarque = txEmbarque;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public Double getVlrBagagam() {
        return vlrBagagam;
    }

    public void setVlrBagagam(Double vlrBagagam) {
        this.vlrBagagam = vlrBagagam;
    }

    public String getIdaVolta() {
        return idaVolta;
    }

    public void setIdaVolta(String idaVolta) {
        this.idaVolta = idaVolta;
    }

    public String getDataEmbarque() {
        return dataEmbarque;
    }

    public void setDataEmbarque(String dataEmbarque) {
        this.dataEmbarque = dataEmbarque;
    }

    public String getPrefixo() {
        return prefixo;
    }

    public void setPrefixo(String prefixo) {
        this.prefixo = prefixo;
    }

    public String getNumBlh() {
        return numBlh;
    }

    public void setNumBlh(String numBlh) {
        this.numBlh = numBlh;
    }

    public String getSerieBlh() {
        return serieBlh;
    }

    public void setSerieBlh(String serieBlh) {
        this.serieBlh = serieBlh;
    }

    public String getDataEmissao() {
        return dataEmissao;
    }

    public void setDataEmissao(String dataEmissao) {
        this.dataEmissao = dataEmissao;
    }

    public String getVia() {
        return via;
    }

    public void setVia(String via) {
        this.via = via;
    }

    public String getDescSecao() {
        return descSecao;
    }

    public void setDescSecao(String descSecao) {
        this.descSecao = descSecao;
    }

    public String getOrigem() {
        return origem;
    }

    public void setOrigem(String origem) {
        this.origem = origem;
    }

    public String getDestino() {
        return destino;
    }

    public void setDestino(String destino) {
        this.destino = destino;
    }

    public String getHoraSaidaAgc() {
        return horaSaidaAgc;
    }

    public void setHoraSaidaAgc(String horaSaidaAgc) {
        this.horaSaidaAgc = horaSaidaAgc;
    }

    public String getPlataforma() {
        return plataforma;
    }

    public void setPlataforma(String plataforma) {
        this.plataforma = plataforma;
    }

    public Double getVlTotal() {
        return vlTotal;
    }

    public void setVlTotal(Double vlTotal) {
        this.vlTotal = vlTotal;
    }

    public String getNomePax() {
        return nomePax;
    }

    public void setNomePax(String nomePax) {
        this.nomePax = nomePax;
    }

    public String getIdentidade() {
        return identidade;
    }

    public void setIdentidade(String identidade) {
        this.identidade = identidade;
    }

    public String getDescLinha() {
        return descLinha;
    }

    public void setDescLinha(String descLinha) {
        this.descLinha = descLinha;
    }

    public String getIdAssociado() {
        return IdAssociado;
    }

    /**
     * The field name starts with a capital letter, so the assignment needs no this qualifier; the
     * parameter differs only in case.
     */
    public void setIdAssociado(String idAssociado) {
        IdAssociado = idAssociado;
    }

    public String getIdFunc() {
        return IdFunc;
    }

    public void setIdFunc(String idFunc) {
        IdFunc = idFunc;
    }
}
