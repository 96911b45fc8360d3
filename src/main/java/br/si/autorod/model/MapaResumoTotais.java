/*
 * Holds the totals of one map as three int counts and a double amount, all stored exactly as
 * given, with nothing computed between them. It has no toString override, so printing it gives
 * Object's default class-name-and-hash text.
 */
package br.si.autorod.model;

public class MapaResumoTotais {
			
			private int TotPoltronas;
			private int TotOcupacao;
			/**
			 * TotLivres is not derived from the other counts; for 44 seats and 30 occupied, a
			 * caller must supply 14 itself.
			 */
			private int TotLivres;
			/**
			 * TotTarifa is a primitive double, so an unset total reads as 0.0, and binary floating
			 * point may show sums such as 0.1 + 0.2 as 0.30000000000000004.
			 */
			private double TotTarifa;

			/**
			 *
			 * Construtor padrao
			 */
			public MapaResumoTotais() {

			}

			/**
			 *
			 * Construtor com parametros
			 */
			public MapaResumoTotais(int TotPoltronas, int TotOcupacao, int TotLivres, double TotTarifa) {
				this.TotPoltronas = TotPoltronas;
				this.TotOcupacao = TotOcupacao;
				this.TotLivres = TotLivres;
				this.TotTarifa = TotTarifa;

			}

			public int getTotPoltronas() {
				return TotPoltronas;
			}

			public void setTotPoltronas(int TotPoltronas) {
				this.TotPoltronas = TotPoltronas;
			}

			public int getTotOcupacao() {
				return TotOcupacao;
			}

			public void setTotOcupacao(int TotOcupacao) {
				this.TotOcupacao = TotOcupacao;

			}
			
			public int getTotLivres() {
				return TotLivres;
			}

			public void setTotLivres(int TotLivres) {
				this.TotLivres = TotLivres;

			}
			
			public double getTotTarifa() {
				return TotTarifa;
			}

			public void setTotTarifa(double TotTarifa) {
				this.TotTarifa = TotTarifa;

			}
}
