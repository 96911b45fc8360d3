/*
 * Sends the locally stored pending sales to the web service as soon as the screen opens, using an
 * ActionTask with a progress message. Each sale that is accepted is marked "F" and saved, and a
 * counter tracks how many were sent. When the task ends, the count is shown, old sales are deleted
 * if any were sent, and the screen closes. Pressing back cancels the task. A second action,
 * getSecoes, reloads the sections and times of every local line.
 */
package br.si.autorod.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import br.si.autorod.dao.Database;
import br.si.autorod.model.Configuracao;
import br.si.autorod.model.Linha;
import br.si.autorod.model.Venda;
import br.si.autorod.utils.Action;
import br.si.autorod.utils.ActionTask;
import br.si.autorod.utils.Utils;
import br.si.autorod.ws.WebService;

import java.util.List;

public class EnviarActivity extends Activity {

	ProgressDialog barProgressDialog;
	Context ctx;
	/**
	 * This is the running task. Both the back button and onCancelExecute cancel it through this
	 * field.
	 */
	ActionTask actionGetChecks;
	
	/**
	 * Reset at the start of each send run and increased once per accepted sale. onPostExecute
	 * reads it for the final message.
	 */
	int QtdEnviados;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.ctx = getApplicationContext();
		
		// Starting the task here means the sending begins without any user action.
		actionGetChecks = new ActionTask(this, sendVendas ,
				"Enviando Vendas, aguarde..");
		actionGetChecks.execute();

	}
	
	@Override
	public void onBackPressed() {
		Log.i("AUTOROD", "CONSULTAS CANCELADAS");
		actionGetChecks.cancel(true);
		this.finish();
	}

	

	Action sendVendas = new Action() {
		
		// Becomes true after the first accepted sale and is never set back to false. It stays
		// false when there are no pending sales, no network, or the first send fails.
		Boolean sucess = false;
		
		public void run() {
			try {
				boolean isNetAvailable = Utils.isNetworkAvailable(getApplicationContext());
				if (isNetAvailable) {
					// open editor preference
					SharedPreferences settings = getSharedPreferences(
							"prefsPrinter", MODE_PRIVATE);
					Configuracao conf = new Configuracao(settings);
					
					WebService ws = new WebService(ctx);
					Database db = new Database(getApplicationContext());
					QtdEnviados = 0;
					
					// Only sales in state "A" are loaded. Sales already sent are saved as "F", so
					// a later run skips them.
					List<Venda> vendas = db.getAllVendas("A");
					for (Venda v : vendas) {
						
						Boolean retorno = false;
						// The sale is sent once. A null result, or EX, SV or ERRO, stops the run
						// through the catch below, and the sales left are sent on the next run.
						while (!retorno) { 
							String result = ws.sendBilhete(v, conf);
							// The reply is accepted when it is not null and is none of EX, SV or
							// ERRO, compared ignoring case. For example, "ex" is also rejected.
							retorno = (result != null && !result.equalsIgnoreCase("EX") && !result.equalsIgnoreCase("SV") && !result.equalsIgnoreCase("ERRO"));
							if (!retorno){
								Log.i("AUTOROD","OCORREU UM ERRO NO SEND VENDAS");
								throw new Exception("Venda " + v.getNumBilhete() + " nao enviada: " + result);
							}
							else{
								// Each sale is saved right after it is accepted, so a failure on a
								// later sale does not cause this one to be sent again.
								v.setSituacao("F");
								db.alteraVenda(v);
								QtdEnviados++;
								
								Log.i("AUTOROD","Venda Enviada, com sucesso");
							}
							sucess = retorno;
						}
					}
				} else {
					// Without a network nothing is sent and the counter stays at 0.
					Toast.makeText(getApplicationContext(),
							"Sem conexao", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						"Ocorreu um erro, Tente Novamente", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
		
		// Cancels the task and closes the screen.
		public void onCancelExecute(){
			Log.i("AUTOROD", "FINALIZANDO RECEBER ACTIVITY");
			actionGetChecks.cancel(true);
			finish();
		}
		
		public void onPostExecute(){
			Log.i("RETORNO", "OK");
			Toast.makeText(getApplicationContext(),
					String.valueOf(QtdEnviados) + " Vendas Enviadas!", Toast.LENGTH_LONG).show();
			
			// The cleanup runs only if at least one sale was accepted in this activity.
			if (sucess){
				Database db = new Database(getApplicationContext());
				// Removes the sent sales of trips more than three days old, not only those sent in this run.
				db.deleteAllVendas();
			}
			finish();
		}
	};	
	
	/**
	 * For each line, sections are loaded and then times. A failed load stops the run through the
	 * catch.
	 */
	Action getSecoes = new Action() {
		
		 
		public void run() {
				try {
					boolean isNetAvailable = Utils.isNetworkAvailable(getApplicationContext());
					if (isNetAvailable) {
						// open editor preference
						SharedPreferences settings = getSharedPreferences(
								"prefsPrinter", MODE_PRIVATE);
						Configuracao conf = new Configuracao(settings);
						Boolean retorno;
						WebService ws = new WebService(ctx);
						Database db = new Database(getApplicationContext());
						
						List<Linha> linhas = db.getAllLinha();
						// a linha só avança quando seções e horários foram carregados
						int i = 0;
						while (i < linhas.size()) {
							// Arguments are the device type, the line code, an empty string, the
							// agency code and the series value.
							retorno = ws.getSecoes(conf.getTipo(),linhas.get(i).getCodLinha(),"",conf.getCodigoAgencia(),conf.getSerie());
							
							if (retorno){
								Log.i("AUTOROD","SECOES(" + linhas.get(i).getCodLinha()+ ") CARREGADAS");
								
							}else{
								Log.i("AUTOROD","ERRO DURANTE A LINHA: " + linhas.get(i).getCodLinha());
								throw new Exception("Secoes da linha " + linhas.get(i).getCodLinha() + " nao carregadas");
							}
							
							// Resetting this flag lets the loop body run. Since a failure throws,
							// the body runs exactly once per line.
							retorno = false;
							while (!retorno) { 
								retorno = ws.getHorarios(conf.getTipo(),linhas.get(i).getCodLinha(),conf.getCodVeiculo(),conf.getCodigoAgencia(),conf.getSerie());
								if (!retorno){
									Log.i("AUTOROD","OCORREU UM ERRO NO GETHORARIOS na linha:" + linhas.get(i).getCodLinha());
									throw new Exception("Horarios da linha " + linhas.get(i).getCodLinha() + " nao carregados");
								}
								else{
									Log.i("AUTOROD","HORARIOS(" + linhas.get(i).getCodLinha() + ") CARREGADOS");
								}
								
							}
							i++;
						
						}
						
					} else {
						Toast.makeText(getApplicationContext(),
								"Sem conexao", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							"Ocorreu um erro, Tente Novamente", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
		}
		
		public void onCancelExecute(){
			Log.i("AUTOROD", "FINALIZANDO RECEBER ACTIVITY");
			actionGetChecks.cancel(true);
			finish();
		}
		
		// Unlike sendVendas, this only logs and leaves the screen open.
		public void onPostExecute(){
			Log.i("RETORNO", "OK");
		}
	};	
	
}
