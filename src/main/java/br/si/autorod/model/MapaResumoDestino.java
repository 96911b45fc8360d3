/*
 * Holds one destination summary row, made up of a section, a destination, a distance and a
 * passenger count, and renders it through toString using only the destination and the count.
 */
package br.si.autorod.model;

public class MapaResumoDestino {
			
			private String Secao;
			private String Destino;
			private int Km;
			private int QtdPax;

			/**
			 *
			 * Construtor padrao
			 */
			public MapaResumoDestino() {

			}

			/**
			 *
			 * Construtor com parametros
			 */
			public MapaResumoDestino(String Secao,String Destino, int Km, int QtdPax) {
				this.Secao = Secao;
				this.Destino = Destino;
				this.Km = Km;
				this.QtdPax = QtdPax;

			}

			public String getSecao() {
				return Secao;
			}

			public void setSecao(String Secao) {
				this.Secao = Secao;

			}
			
			public String getDestino() {
				return Destino;
			}

			public void setDestino(String Destino) {
				this.Destino = Destino;

			}
			
			public int getKm() {
				return Km;
			}

			public void setKm(int Km) {
				this.Km = Km;

			}
			
			public int getQtdPax() {
				return QtdPax;
			}

			public void setQtdPax(int QtdPax) {
				this.QtdPax = QtdPax;

			}
		
			/**
			 * Secao and Km are left out of the text. Destino "Santos" with QtdPax 12 gives
			 * "Destino: Santos      Qtde de Pax: 12", and an unset Destino prints as "null".
			 * Values are read through the getters, so a subclass overriding them changes the
			 * output.
			 */
			@Override
			public String toString() {
				
				String rptDados="";
		
				rptDados= "Destino: " + this.getDestino() +
						   "      Qtde de Pax: " + this.getQtdPax();
											
				return rptDados;
			}
}
