/*
 * Holds one agency summary row, made up of a numeric code, a name and a passenger count, and
 * renders it as a report line through toString. The line is built from the name and the count
 * only, with the count part passed through Utils.rightpad.
 */
package br.si.autorod.model;

import br.si.autorod.utils.Utils;

public class MapaResumoAgencia {
			
			private int Agencia;
			private String Nome;
			private int QtdPax;

			/**
			 *
			 * Construtor padrao
			 */
			public MapaResumoAgencia() {

			}

			/**
			 *
			 * Construtor com parametros
			 */
			public MapaResumoAgencia(int Agencia, String Nome, int QtdPax) {
				this.Agencia = Agencia;
				this.Nome = Nome;
				this.QtdPax = QtdPax;

			}

			public int getAgencia() {
				return Agencia;
			}

			public void setAgencia(int Agencia) {
				this.Agencia = Agencia;

			}
			
			public String getNome() {
				return Nome;
			}

			public void setNome(String Nome) {
				this.Nome = Nome;

			}
			
			public int getQtdPax() {
				return QtdPax;
			}

			public void setQtdPax(int QtdPax) {
				this.QtdPax = QtdPax;

			}
		
			/**
			 * Builds the text in two pieces: "Agência: " plus Nome, then the count label passed to
			 * Utils.rightpad with width 20. The Agencia code never appears in the output, and a
			 * null Nome prints as "null" by String concatenation.
			 */
			@Override
			public String toString() {
				
				String rptDados="";
				String line="";

				line = "Agência: " +
					   this.Nome;

				rptDados=line;

				
				line = Utils.rightpad("    Qtde Pax: " + 
				   this.getQtdPax(),20);
					
				rptDados+=line;
				
						
				return rptDados;
			}
}
