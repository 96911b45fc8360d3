/*
 * Groups one map's totals with three lists of summary rows, using four static nested row types.
 * The four fields are public and have getters but no setters, so they are filled by direct
 * assignment, and a new instance holds null in each until then. The nested ResumoTotais,
 * ResumoAgencia, ResumoDestino and ResumoTipo carry the same fields as the top-level
 * MapaResumoTotais, MapaResumoAgencia, MapaResumoDestino and MapaResumoTipo, but none of them
 * overrides toString.
 */
package br.si.autorod.model;

import java.util.List;

/**
 * One occupancy map: its totals and its lists by agency, passenger type and destination. Each
 * instance holds its own.
 */
public class MapaOcupacao {

	/**
	 * The lists are public and the getters return these same objects, so adding to or clearing a
	 * list obtained from a getter changes this map.
	 */
	public List<ResumoAgencia> listResumoAgencia;
	public List<ResumoTipo> listResumoTipo;
	public List<ResumoDestino>listResumoDestino;
	/**
	 * The field is named ResumoTotal while its getter is getResumoTotais, so bean tooling sees a
	 * property resumoTotais, whereas code assigning directly must use ResumoTotal.
	 */
	public ResumoTotais ResumoTotal;

		
	//--> Geter/Seters do Map

		public List<ResumoAgencia> getListResumoAgencia() {
			return listResumoAgencia;
		}

		
		public List<ResumoTipo> getListResumoTipo() {
			return listResumoTipo;
		}

		public List<ResumoDestino> getListResumoDestino() {
			return listResumoDestino;
		}

		public ResumoTotais getResumoTotais() {
			return ResumoTotal;
		}	
		
		
		
		/**
		 * Being static, each nested class can be created without a MapaOcupacao, as in new
		 * MapaOcupacao.ResumoTotais(44, 30, 14, 0.0).
		 */
		public static class ResumoTotais {
			private int TotPoltronas;
			private int TotOcupacao;
			/**
			 * TotLivres is stored, not derived: with 44 seats and 30 occupied, the caller must
			 * pass 14 itself, because nothing here subtracts TotOcupacao from TotPoltronas.
			 */
			private int TotLivres;
			private double TotTarifa;
			
			/**
			 *
			 * Construtor padrao
			 */
			public ResumoTotais() {

			}

			/**
			 * Parameters follow the order seats, occupied, free, fare; the first three are ints,
			 * so a swap among them is not caught by the compiler.
			 */
			public ResumoTotais(int TotPoltronas, int TotOcupacao, int TotLivres, double TotTarifa) {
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
		
			
		
		/**
		 * Keeps the numeric Agencia code and the Nome text separately; neither is checked against
		 * the other.
		 */
		public static class ResumoAgencia {
			private int Agencia;
			private String Nome;
			private int QtdPax;

			/**
			 *
			 * Construtor padrao
			 */
			public ResumoAgencia() {

			}

			public ResumoAgencia(int Agencia, String Nome, int QtdPax) {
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
		}
		
		/**
		 * Km is an int, so fractional distances are not representable in this row.
		 */
		public static class ResumoDestino {
			private String Secao;
			private String Destino;
			private int Km;
			private int QtdPax;

			/**
			 *
			 * Construtor padrao
			 */
			
			public ResumoDestino() {

			}
			
			public ResumoDestino(String Secao,String Destino, int Km, int QtdPax){	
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
		}
		
		
		/**
		 * Holds only a type label and its passenger count; the label is free text with no fixed
		 * set of values here.
		 */
		public static class ResumoTipo{
			private String TipoPax;
			private int QtdPax;

			/**
			 *
			 * Construtor padrao
			 */
			public ResumoTipo() {

			}
		

			public ResumoTipo(String TipoPax,int QtdPax){	
					this.TipoPax=TipoPax;
					this.QtdPax=QtdPax;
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
			
		}
	
}
