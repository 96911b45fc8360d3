/*
 * A mutable holder of two int codes and a description, created either empty or filled in one step
 * by the three-argument constructor, then read or changed through its getters and setters.
 */
package br.si.autorod.model;

public class FormaPag {

	private int idtippag;
	private int codtippag;	
	private String descricao;
	
	/**
	 * Construtor padrao
	 */
	public FormaPag() {
		
	}
	
	
	/**
	 *
	 * Construtor com parametros
	 */
	public FormaPag(int idtippag, int codtippag, String descricao) {
		// Arguments arrive in field order idtippag, codtippag, descricao; both codes are ints, so
		// passing them swapped still compiles.
		this.idtippag = idtippag;
		this.codtippag = codtippag;		
		this.descricao = descricao;
	}

	/**
	 * The accessors use mixed case (getIdTipPag) while the field is all lowercase, so bean-style
	 * tooling sees the property as idTipPag.
	 */
	public int getIdTipPag() {
		return idtippag;
	}

	public void setIdTipPag(int idtippag) {
		this.idtippag = idtippag;
	}

	public int getCodTipPag() {
		return codtippag;
	}

	public void setCodTipPag(int codtippag) {
		this.codtippag = codtippag;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}


	
	
			
}
