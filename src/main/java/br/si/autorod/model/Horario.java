/*
 * Holds one schedule entry as four Strings, codLinha, horaSaida, idaVolta and veiculo, set either
 * all at once through the constructor or one by one through setters.
 */
package br.si.autorod.model;

public class Horario {

	private String codLinha;
	private String horaSaida;
	private String idaVolta;
	private String veiculo;
	
	/**
	 * Construtor padrao
	 */
	public Horario() {
		
	}
	
	
	/**
	 *
	 * Construtor com parametros
	 */
	public Horario(String codLinha, String horaSaida, 
			String idaVolta, String veiculo) {
		// All four parameters are Strings taken in the order codLinha, horaSaida, idaVolta,
		// veiculo, so arguments passed out of order compile without complaint.
		this.codLinha = codLinha;
		this.horaSaida = horaSaida;		
		this.idaVolta = idaVolta;
		this.veiculo = veiculo;
	}

	public String getCodLinha() {
		return codLinha;
	}

	public void setCodLinha(String codLinha) {
		this.codLinha = codLinha;
	}

	/**
	 * horaSaida is plain text, so any format or ordering is left to callers; comparing as Strings
	 * puts "10:00" before "9:00".
	 */
	public String getHoraSaida() {
		return horaSaida;
	}

	public void setHoraSaida(String horaSaida) {
		this.horaSaida = horaSaida;
	}

	public String getIdaVolta() {
		return idaVolta;
	}

	public void setIdaVolta(String idaVolta) {
		this.idaVolta = idaVolta;
	}


	public String getVeiculo() {
		return veiculo;
	}

	
	public void setVeiculo(String veiculo) {
		this.veiculo = veiculo;
	}

	
	
			
}
