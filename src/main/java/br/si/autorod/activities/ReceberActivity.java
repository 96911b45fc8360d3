/*
 * Downloads the reference tables in two ActionTask stages. Stage one, getLinhas, fetches clients,
 * payment forms, pass types and lines in that order. If it succeeds, stage two, getSecoes, clears
 * the stored sections and schedules and refetches both for every stored line. onPostExecute chains
 * the stages, and actionGetChecks always points at the running task, so cancel and Back reach
 * whichever stage is active.
 */
package br.si.autorod.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import br.si.autorod.dao.Database;
import br.si.autorod.model.Configuracao;
import br.si.autorod.model.Linha;
import br.si.autorod.utils.Action;
import br.si.autorod.utils.ActionTask;
import br.si.autorod.utils.Utils;
import br.si.autorod.ws.WebService;

import java.util.List;

public class ReceberActivity extends Activity{

	
	Context ctx;
	/**
	 * Reassigned when stage two starts, so every cancel call targets the task currently running.
	 */
	ActionTask actionGetChecks;
	Action getLinhas = new Action() {			
			// Set only when every table of this stage was received.
			Boolean sucess = false;
			
			@Override
			public void onPostExecute() {
				Log.i("RETORNO", "OK");
				// A failure was already shown by run; the stored sections and schedules stay.
				if (!sucess) {
					finish();
					return;
				}
				// Stage two starts from empty section and schedule tables. If it fails partway,
				// only the lines fetched before the failure have data.
				Database db = new Database(getApplicationContext());
				db.deleteAllSecoes();
				db.deleteAllHorarios();
				actionGetChecks = new ActionTask(ReceberActivity.this, getSecoes, "Carregando Secoes, Horarios e Formas de Pagto aguarde..");
				actionGetChecks.execute();
			}
			
			@Override
			public void onCancelExecute() {
				Log.i("AUTOROD", "FINALIZANDO RECEBER ACTIVITY");
				actionGetChecks.cancel(true);
			}
			
			@Override
			public void run() {
				try {
					if (Utils.isNetworkAvailable(getApplicationContext())) {
						SharedPreferences configPrefs = getSharedPreferences("prefsPrinter", MODE_PRIVATE);
						Configuracao conf = new Configuracao(configPrefs);
						WebService ws = new WebService(ctx);

						// Each call in these loops is made once. A true result passes the loop
						// test, and a false result throws to the catch below, which skips every
						// later table.
						Boolean clientesOk = false;
						while (!clientesOk){
							clientesOk = ws.getClientes(conf.getSerie());
							if(!clientesOk){
								Log.i("AUTOROD", "OCORREU UM ERRO NO GETCLIENTES");
								throw new Exception("Clientes nao recebidos");
							} else {
								Log.i("AUTOROD", "CLIENTES CARREGADOS, PREPARANDO PARA CARREGAR LINHAS");
							}
						}
						
						Boolean formasPagOk = false;
						while (!formasPagOk){
							// The agency code from the configuration is converted with
							// Integer.valueOf before the request.
							formasPagOk = ws.getFormaPag(conf.getSerie(), Integer.valueOf(conf.getCodigoAgencia()));
							if(!formasPagOk){
								Log.i("AUTOROD", "OCORREU UM ERRO NO GETLINHAS");
								throw new Exception("Formas de pagamento nao recebidas");
							} else {
								Log.i("AUTOROD", "FORMAS DE PAGTO CARREGADAS");
							}
						}
						
						Boolean tiposPasseOk = false;
						while (!tiposPasseOk){
							tiposPasseOk = ws.getTipoPasse(conf.getSerie());
							if(!tiposPasseOk){
								Log.i("AUTOROD", "OCORREU UM ERRO NO GETLINHAS");
								throw new Exception("Tipos de passe nao recebidos");
							} else {
								Log.i("AUTOROD", "FORMAS DE PAGTO CARREGADAS");
							}
						}
						
						Boolean linhasOk = false;
						while (!linhasOk){
							linhasOk = ws.getLinhas(conf.getTipo(), conf.getCodLinhaPref(), conf.getCidadeOrigem(), conf.getCodTabela(), conf.getSerie());
							if(!linhasOk){
								Log.i("AUTOROD", "OCORREU UM ERRO NO GETLINHAS");
								throw new Exception("Linhas nao recebidas");
							} else {
								Log.i("AUTOROD", "LINHAS CARREGADAS, PREPARANDO PARA CARREGAR SECOES");
							}
						}
						// Reached only after all four downloads returned true, so onPostExecute
						// goes on to stage two.
						sucess = true;
						
					} else {
						// With no network, nothing is downloaded, sucess stays false and
						// onPostExecute finishes the screen.
						Toast.makeText(getApplicationContext(), "Sem conexao", Toast.LENGTH_LONG).show();
					}
				} catch (Exception ex) {
					Toast.makeText(getApplicationContext(), "Ocorreu um erro, Tente Novamente", Toast.LENGTH_LONG).show();
					ex.printStackTrace();
				}
			}
		};
		
	/**
	 * Second stage: walks every line stored by stage one, fetching its sections and then its
	 * schedules.
	 */
	Action getSecoes = new Action() {			
		// Set only when the sections and schedules of every line were received.
		Boolean sucess = false;
		
		@Override
		public void onPostExecute() {
			Log.i("RETORNO", "OK");
			// The success message appears only when every line completed, but the screen finishes
			// either way.
			if (sucess)
				Toast.makeText(getApplicationContext(), "Tabelas Recebidas com sucesso!", Toast.LENGTH_LONG).show();
			finish();
		}
		
		@Override
		public void onCancelExecute() {
			Log.i("AUTOROD", "FINALIZANDO RECEBER ACTIVITY");
			// actionGetChecks now refers to this stage's task, set when stage one finished.
			actionGetChecks.cancel(true);
			finish();
		}
		
		@Override
		public void run() {
			try {
				if (Utils.isNetworkAvailable(getApplicationContext())) {
					SharedPreferences configPrefs = getSharedPreferences("prefsPrinter", MODE_PRIVATE);
					Configuracao conf = new Configuracao(configPrefs);
					WebService ws = new WebService(ctx);
					
					Database db = new Database(getApplicationContext());
					// If no lines are stored, the loop below does not run and the stage reports
					// success at once.
					List<Linha> linhas = db.getAllLinha();
					
					// Avanca para a proxima linha somente quando secoes e horarios foram carregados
					int i = 0;
					// The index moves only after both downloads for a line succeed. A false result
					// throws, so a failing line ends the stage instead of repeating.
					while (i < linhas.size()) {
						Boolean secoesOk = ws.getSecoes(conf.getTipo(), linhas.get(i).getCodLinha(), conf.getCidadeOrigem(), conf.getCodTabela(), conf.getSerie());
						
						if (secoesOk) {
							Log.i("AUTOROD", "SECOES(" + linhas.get(i).getCodLinha() + ") CARREGADAS");
						} else {
							Log.i("AUTOROD", "ERRO DURANTE A LINHA: " + linhas.get(i).getCodLinha());
							throw new Exception("Secoes da linha " + linhas.get(i).getCodLinha() + " nao recebidas");
						}
						
						Boolean horariosOk = false;
						if (secoesOk) {
							while (!horariosOk) {
								horariosOk = ws.getHorarios(conf.getTipo(), linhas.get(i).getCodLinha(), conf.getCodVeiculo(), conf.getCodTabela(), conf.getSerie());
								if (!horariosOk) {
									Log.i("AUTOROD", "OCORREU UM ERRO NO GETHORARIOS na linha:" +linhas.get(i).getCodLinha());
									throw new Exception("Horarios da linha " + linhas.get(i).getCodLinha() + " nao recebidos");
								} else {
									Log.i("AUTOROD", "HORARIOS(" + linhas.get(i).getCodLinha() + ") CARREGADOS");
								}
							}
						}
						
						if (secoesOk && horariosOk) {
							i++;
						}
					}
					// Example: with three lines, this is reached after i goes 0, 1, 2, 3 with six
					// successful calls.
					sucess = true;
					
				} else {
					Toast.makeText(getApplicationContext(), "Sem conexao", Toast.LENGTH_LONG).show();
				}
			} catch (Exception ex) {
				Toast.makeText(getApplicationContext(), "Ocorreu um erro, Tente Novamente", Toast.LENGTH_LONG).show();
				ex.printStackTrace();
			}
		}
	};
	
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The application context is used for the WebService in both stages.
		ctx = getApplicationContext();
		
		// Realiza as consultas do banco
		actionGetChecks = new ActionTask(ReceberActivity.this, getLinhas, "Recuperando Clientes e Linhas, aguarde..");
		// Starts stage one as soon as the screen opens. No layout is set, so only the progress
		// message from ActionTask is shown.
		actionGetChecks.execute();
	}
	
	// Interface para manipulacao do botao Back do aparelho
	@Override
	public void onBackPressed() {
		Log.i("AUTOROD", "CONSULTAS CANCELADAS");
		// Cancels whichever stage is current, because actionGetChecks is reassigned between
		// stages.
		actionGetChecks.cancel(true);
		finish();
	}
}
