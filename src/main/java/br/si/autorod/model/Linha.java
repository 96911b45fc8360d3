/*
 * Plain holder for a line's code, description and prefix, all null until set. The collector map's
 * search dialog copies codLinha into its query filter and shows descricao as the chosen line's
 * label.
 */
package br.si.autorod.model;

public class Linha {
	private String codLinha;
	private String descricao;
	private String prefixo;
	
	/**
	 * Construtor padrao
	 */
	public Linha() {
		
	}
	
	/**
	 *
	 * Construtor com parametros
	 */
	public Linha(String codLinha, String descricao, String prefixo) {
		this.codLinha = codLinha;
		this.descricao = descricao;
		this.prefixo = prefixo;
	}

	public String getCodLinha() {
		return codLinha;
	}

	public void setCodLinha(String codLinha) {
		this.codLinha = codLinha;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getPrefixo() {
		return prefixo;
	}

	public void setPrefixo(String prefixo) {
		this.prefixo = prefixo;
	}
}
