/*
 * A plain mutable record of identifiers, codes, ticket numbers, counts, a date and a rate, each
 * kept in a private field with a public getter and setter. No constructor is declared, so the
 * implicit no-argument one leaves int fields at 0, VALORTAXA at 0.0 and all reference fields null
 * until their setters run. Every accessor only reads or writes its own field, so calls may come in
 * any order and nothing is validated or derived.
 */
package br.si.autorod.model;

import java.util.Date;

public class DadosPalm {

	/**
	 * ID is a primitive int, so a record whose ID was never set reads back as 0 and cannot be told
	 * apart from one set to 0.
	 */
	private int ID;	
	private String IDPALM;	
	private int SEQBILHETE;
	/**
	 * DATAAIDF holds a mutable java.util.Date by reference; setDATAAIDF keeps the caller's object
	 * and getDATAAIDF hands the same one out, so a change made through either reference shows up
	 * in this record.
	 */
	private Date DATAAIDF;
	private String TIPOUSO;
	private String AIDF;
	private String NUMEROSERIE;
	/**
	 * NBILHETEINI, NBILHETEFIM and QTDBILHETE are independent ints: nothing here computes one from
	 * the others or checks their order, so a caller that changes one keeps any relation between
	 * them itself.
	 */
	private int NBILHETEINI;
	private int NBILHETEFIM;	
	private int QTDBILHETE;	
	private int CODTABELA;
	private String CODIGOUSO;
	private String SITUACAO;
	private String DESCRICAO;
	private String CODLINHAPREF;
	private String CODLINHAAG;
	private int TOLERA;	
	private String CIDADEORIGEM;
	private String NOMEASSOCIADO;
	private int IDASSOCIADO;	
	private String SENHA;
	private int QTDDIAS;
	/**
	 * VALORTAXA is a primitive double, so an unset value reads as 0.0, not null, unlike the boxed
	 * Double amounts in Secao and Venda.
	 */
	private double VALORTAXA;
	


	public int getID() {
		return ID;
	}

	public void setID(int id) {
		this.ID = id;
	}
	
	public String getIDPALM() {
		return IDPALM;
	}

	public void setIDPALM(String idPalm) {
		this.IDPALM = idPalm;
	}

	public int getSEQBILHETE() {
		return SEQBILHETE;
	}

	public void setSEQBILHETE(int seqBilhete) {
		this.SEQBILHETE = seqBilhete;
	}

	public String getTIPOUSO() {
		return TIPOUSO;
	}

	public void setTIPOUSO(String tipoUso) {
		this.TIPOUSO = tipoUso;
	}
	
	
	public String getCODIGOUSO() {
		return CODIGOUSO;
	}

	public void setCODIGOUSO(String codigoUso) {
		this.CODIGOUSO = codigoUso;
	}
	
	
	public String getCODLINHAPREF() {
		return CODLINHAPREF;
	}

	public void setCODLINHAPREF(String codLinhaPref) {
		this.CODLINHAPREF = codLinhaPref;
	}
	
	
	public String getCODLINHAAG() {
		return CODLINHAAG;
	}

	public void setCODLINHAAG(String codLinhaAg) {
		this.CODLINHAAG = codLinhaAg;
	}
	
	public String getAIDF() {
		return AIDF;
	}

	public void setAIDF(String aidf) {
		this.AIDF = aidf;
	}
	
	public String getNUMEROSERIE() {
		return NUMEROSERIE;
	}

	public void setNUMEROSERIE(String numeroSerie) {
		this.NUMEROSERIE = numeroSerie;
	}
	
	public int getNBILHETEINI() {
		return NBILHETEINI;
	}

	public void setNBILHETEINI(int nBilheteIni) {
		this.NBILHETEINI = nBilheteIni;
	}
	
	public int getNBILHETEFIM() {
		return NBILHETEFIM;
	}

	public void setNBILHETEFIM(int nBilheteFim) {
		this.NBILHETEFIM = nBilheteFim;
	}
	
	public Date getDATAAIDF() {
		return DATAAIDF;
	}

	/**
	 * The reference passed in is stored as given, so a null argument clears the date.
	 */
	public void setDATAAIDF(Date dataAidf) {
		this.DATAAIDF = dataAidf;
	}
	
	public String getSITUACAO() {
		return SITUACAO;
	}

	public void setSITUACAO(String situacao) {
		this.SITUACAO = situacao;
	}
		
	public int getIDASSOCIADO() {
		return IDASSOCIADO;
	}

	public void setIDASSOCIADO(int idAssociado) {
		this.IDASSOCIADO = idAssociado;
	}
	
	public String getDESCRICAO() {
		return DESCRICAO;
	}

	public void setDESCRICAO(String descricao) {
		this.DESCRICAO = descricao;
	}
	
	public int getQTDDIAS() {
		return QTDDIAS;
	}

	public void setQTDDIAS(int qtdDias) {
		this.QTDDIAS = qtdDias;
	}
	
	public int getTOLERA() {
		return TOLERA;
	}

	public void setTOLERA(int tolera) {
		this.TOLERA = tolera;
	}
	
	public int getCODTABELA() {
		return CODTABELA;
	}

	public void setCODTABELA(int codTabela) {
		this.CODTABELA = codTabela;
	}
	
	public String getCIDADEORIGEM() {
		return CIDADEORIGEM;
	}

	public void setCIDADEORIGEM(String cidadeOrigem) {
		this.CIDADEORIGEM = cidadeOrigem;
	}
	
	public double getVALORTAXA() {
		return VALORTAXA;
	}

	public void setVALORTAXA(double valorTaxa) {
		this.VALORTAXA = valorTaxa;
	}

	public int getQTDBILHETE() {
		return QTDBILHETE;
	}

	public void setQTDBILHETE(int qtdBilhete) {
		this.QTDBILHETE = qtdBilhete;
	}

	public String getNOMEASSOCIADO() {
		return NOMEASSOCIADO;
	}

	public void setNOMEASSOCIADO(String nomeAssociado) {
		this.NOMEASSOCIADO = nomeAssociado;
	}
	
	public String getSENHA() {
		return SENHA;
	}

	public void setSENHA(String senha) {
		this.SENHA = senha;
	}
		
}
