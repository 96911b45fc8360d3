/*
 * Holds one pass type: an int id, a String code, a description, an int limit and a type label, set
 * through the five-argument constructor or through setters.
 */
package br.si.autorod.model;

public class TipoPasse {

	private int idtipopasse;
	private String codtipopasse;	
	private String descricao;	
	private int maxpasse;
	private String tipo;
	
	/**
	 * Construtor padrao
	 */
	public TipoPasse() {
		
	}
	
	
	/**
	 *
	 * Construtor com parametros
	 */
	public TipoPasse(int idtipopasse, String codtipopasse,
			String descricao, int maxpasse, String tipo) {

		// Arguments arrive as idtipopasse, codtipopasse, descricao, maxpasse, tipo; the two
		// Strings after the id can be swapped without a compile error.
		this.idtipopasse = idtipopasse;
		this.codtipopasse = codtipopasse;		
		this.descricao = descricao;
		this.maxpasse = maxpasse;	
		this.tipo = tipo;	
	}


	public int getIdTipoPasse() {
		return idtipopasse;
	}

	public void setIdTipoPasse(int idtipopasse) {
		this.idtipopasse = idtipopasse;
	}

	public String getCodTipoPasse() {
		return codtipopasse;
	}

	public void setCodTipoPasse(String codtipopasse) {
		this.codtipopasse = codtipopasse;
	}


	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	/**
	 * The getter is getMaxPasse while the setter is setMaxpasse, so bean introspection sees a
	 * read-only maxPasse and a separate write-only maxpasse, and tools binding by property name
	 * will not pair them.
	 */
	public int getMaxPasse() {
		return maxpasse;
	}

	public void setMaxpasse(int maxpasse) {
		this.maxpasse = maxpasse;
	}

	
	public String getTipo() {
		return tipo;
	}

	
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	

	
			
}
