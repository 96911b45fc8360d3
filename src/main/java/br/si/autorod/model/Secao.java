/*
 * Holds one section of a line: its codes, description, endpoints, distance and three amounts kept
 * as boxed Doubles. It is filled either by the nine-argument constructor or by setters, and
 * nothing is validated or computed.
 */
package br.si.autorod.model;

public class Secao {
	private String codSecao;
	private String codLinha;
	private String descricao;
	private String origem;
	private String destino;
	private int km;
	/**
	 * The three amounts are boxed Double, so they stay null until set; adding them unboxes each
	 * one and throws NullPointerException if any is missing.
	 */
	private Double vlrSeguro;
	private Double vlrPedagio;
	private Double vlrTarifa;
	
	/**
	 * Construtor padrao
	 */
	public Secao() {
		
	}
	
	/**
	 *
	 * Construtor com parametros
	 */
	public Secao(String codLinha, String codSecao, String descricao, 
			Double vlrTarifa, Double vlrSeguro, Double vlrPedagio,
			String origem, String destino, int km) {
		// The parameter order differs from the field order: codLinha comes before codSecao, and
		// the amounts come as tarifa, seguro, pedagio. Swapping the two String codes or any two
		// Doubles still compiles.
		this.codSecao = codSecao;
		this.codLinha = codLinha;		
		this.descricao = descricao;
		this.origem = origem;
		this.destino = destino;
		// km is a primitive int, so the no-argument constructor leaves it at 0 while the Double
		// amounts stay null.
		this.km = km;
		this.vlrSeguro = vlrSeguro;
		this.vlrPedagio = vlrPedagio;
		this.vlrTarifa = vlrTarifa;
	}



	public Double getVlrTarifa() {
		return vlrTarifa;
	}

	public void setVlrTarifa(Double vlrTarifa) {
		this.vlrTarifa = vlrTarifa;
	}

	public Double getVlrSeguro() {
		return vlrSeguro;
	}

	public void setVlrSeguro(Double vlrSeguro) {
		this.vlrSeguro = vlrSeguro;
	}

	public Double getVlrPedagio() {
		return vlrPedagio;
	}

	public void setVlrPedagio(Double vlrPedagio) {
		this.vlrPedagio = vlrPedagio;
	}

	public String getCodSecao() {
		return codSecao;
	}

	public void setCodSecao(String codSecao) {
		this.codSecao = codSecao;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getCodLinha() {
		return codLinha;
	}

	public void setCodLinha(String codLinha) {
		this.codLinha = codLinha;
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

	public int getKm() {
		return km;
	}

	public void setKm(int km) {
		this.km = km;
	}
}
