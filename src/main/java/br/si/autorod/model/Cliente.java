/*
 * Plain holder for a client's code and name, both null until set. ClienteAdapter shows the code
 * above the name.
 */
package br.si.autorod.model;

public class Cliente {
	private String codCliente;
	private String nome;
	
	/**
	 * Construtor padrao
	 */
	public Cliente() {
		
	}
	
	/**
	 *
	 * Construtor com parametros
	 */
	public Cliente(String codCliente, String nome) {
		// Both values are kept exactly as given, null included.
		this.codCliente = codCliente;
		this.nome = nome;
	}

	public String getCodCliente() {
		return codCliente;
	}

	public void setCodCliente(String codCliente) {
		this.codCliente = codCliente;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}
}
