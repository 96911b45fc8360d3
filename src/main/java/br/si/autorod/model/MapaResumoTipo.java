/*
 * Holds one passenger-type summary row, a type label and a count, and renders it as a single line
 * through toString.
 */
package br.si.autorod.model;

public class MapaResumoTipo {
			
			private String TipoPax;
			private int QtdPax;

			/**
			 *
			 * Construtor padrao
			 */
			public MapaResumoTipo() {

			}

			/**
			 *
			 * Construtor com parametros
			 */
			public MapaResumoTipo(String TipoPax, int QtdPax) {
				this.TipoPax = TipoPax;
				this.QtdPax = QtdPax;

			}

			public String getTipoPax() {
				return TipoPax;
			}

			public void setTipoPax(String TipoPax) {
				this.TipoPax = TipoPax;

			}
			
			public int getQtdPax() {
				return QtdPax;
			}

			public void setQtdPax(int QtdPax) {
				this.QtdPax = QtdPax;

			}
		
			/**
			 * TipoPax "Normal" with QtdPax 5 yields "Tipo: Normal       Qtde Pax: 5"; an unset
			 * TipoPax prints as "null".
			 */
			@Override
			public String toString() {
				
				String rptDados="";
		
				rptDados="Tipo: " + this.getTipoPax() +
						   "       Qtde Pax: " + this.getQtdPax();
											
				return rptDados;
			}
}
