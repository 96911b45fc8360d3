/*
 * Holds the data of one sale in private fields with a getter and setter for each: section and line
 * codes, times, seat, passenger type, amounts, pass and passenger details, and numeric ids.
 * Nothing is validated or derived, so any relation between fields is left to callers. Dates are
 * java.util.Date objects kept by reference, times and pass dates are text, amounts are boxed
 * Doubles that may be null, and the id fields are ints that default to 0.
 */
package br.si.autorod.model;

import java.util.Date;

public class Venda {

	private String serie;
	/**
	 * data and dataViagem are mutable Dates stored by reference, so the setters keep the caller's
	 * object and later changes to it show up here. hora and horaEmissao are Strings, so date and
	 * time travel separately with no format enforced.
	 */
	private Date data;
	private String codSecao;
	private String codLinha;
	private String hora;
	/**
	 * lugar and numBilhete are Strings, so leading zeros are kept: "007" stays "007", where an int
	 * would become 7.
	 */
	private String lugar;
	private String tipoPax;
	/**
	 * The money fields are boxed Double and null until set. A sum such as vlTarifa + vlSeg +
	 * vlPedagio + txEmbarque unboxes each one and throws NullPointerException if any of them was
	 * never assigned.
	 */
	private Double vlTarifa;
	private Double vlSeg;
	private Double vlPedagio;
	private Double txEmbarque;
	private String situacao;
	private Date dataViagem;
	private String numBilhete;
	private Double vlrBagagam;
	private String idaVolta;
	private String horaEmissao;
	private String codCliente;
	private String passeNum;
	private String passeRG;
	/**
	 * passeDtValida is text, not a Date, so checking or comparing it is left to callers.
	 */
	private String passeDtValida;
	private String passeCPF;
	private String passeNome;
	private String codVeiculo;
	private String numChave;
	/**
	 * IdTipPag, IdAssociado and IdFunc are primitive ints, so an unset id reads as 0 and cannot be
	 * told apart from a stored 0.
	 */
	private int IdTipPag;
	/**
	 * This String field has the same name as the TipoPasse class in this package; inside Venda the
	 * simple name TipoPasse in an expression resolves to the field, so the class must be written
	 * with its full name here.
	 */
	private String TipoPasse;
	private String Obs;
	private int IdAssociado;
	private int IdFunc;
	private String NomePax;
	private String DoctoPax;

			
	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}


	public Date getDataViagem() {
		return dataViagem;
	}

	/**
	 * The Date passed in is stored as is, so a null argument clears the trip date and a caller's
	 * later changes to that object show up here.
	 */
	public void setDataViagem(Date dataViagem) {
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
	
	
	public String getTipoPax() {
		return tipoPax;
	}

	public void setTipoPax(String tipoPax) {
		this.tipoPax = tipoPax;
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

		
	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	
	public String getNumBilhete() {
		return numBilhete;
	}

	public void setNumBilhete(String numBilhete) {
		this.numBilhete = numBilhete;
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


	public String getHoraEmissao() {
		return horaEmissao;
	}

	public void setHoraEmissao(String horaEmissao) {
		this.horaEmissao = horaEmissao;
	}


	public String getCodCliente() {
		return codCliente;
	}

	public void setCodCliente(String codCliente) {
		this.codCliente = codCliente;
	}
	
	public String getPasseNum() {
		return passeNum;
	}

	public void setPasseNum(String passeNum) {
		this.passeNum = passeNum;
	}
	
	public String getPasseRG() {
		return passeRG;
	}

	public void setPasseRG(String passeRG) {
		this.passeRG = passeRG;
	}
	
	public String getPasseDtValida() {
		return passeDtValida;
	}

	public void setPasseDtValida(String passeDtValida) {
		this.passeDtValida = passeDtValida;
	}
	
	public String getPasseCPF() {
		return passeCPF;
	}

	public void setPasseCPF(String passeCPF) {
		this.passeCPF = passeCPF;
	}
	
	public String getPasseNome() {
		return passeNome;
	}

	public void setPasseNome(String passeNome) {
		this.passeNome = passeNome;
	}
	
	public String getCodVeiculo() {
		return codVeiculo;
	}

	public void setCodVeiculo(String codVeiculo) {
		this.codVeiculo = codVeiculo;
	}
	
	public String getNumChave() {
		return numChave;
	}

	public void setNumChave(String numChave) {
		this.numChave = numChave;
	}
	
	public int getIdTipPag() {
		return IdTipPag;
	}

	public void setIdTipPag(int IdTipPag) {
		this.IdTipPag = IdTipPag;
	}
	
	
	public String getTipoPasse() {
		return TipoPasse;
	}

	public void setTipoPasse(String TipoPasse) {
		this.TipoPasse = TipoPasse;
	}
	
	
	public String getObs() {
		return Obs;
	}

	public void setObs(String Obs) {
		this.Obs = Obs;
	}
	
	public int getIdAssociado() {
		return IdAssociado;
	}

	public void setIdAssociado(int IdAssociado) {
		this.IdAssociado = IdAssociado;
	}
	
	public int getIdFunc() {
		return IdFunc;
	}

	public void setIdFunc(int IdFunc) {
		this.IdFunc = IdFunc;
	}
	
	public String getNomePax() {
		return NomePax;
	}

	public void setNomePax(String NomePax) {
		this.NomePax = NomePax;
	}
	
	public String getDoctoPax() {
		return DoctoPax;
	}

	public void setDoctoPax(String DoctoPax) {
		this.DoctoPax = DoctoPax;
	}
}
