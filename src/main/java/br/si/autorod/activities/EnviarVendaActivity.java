/*
 * Sends stored ticket sales to the web service on a background thread while showing progress.
 * ContaBilhetes picks the sales to send, either every sale with situation "A" or those of the date
 * on the date button, and sizes the progress bar; it runs on create, on each radio or date change
 * and again just before a send starts. run walks that list, sending each sale and saving it with
 * situation "F" once accepted. The first refused sale or any exception stops the loop, reports the
 * message through mhandler and leaves later sales untouched. When run finishes, the send button is
 * re-enabled.
 */
package br.si.autorod.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.si.autorod.R;
import br.si.autorod.dao.Database;
import br.si.autorod.model.Configuracao;
import br.si.autorod.model.Venda;
import br.si.autorod.utils.Utils;
import br.si.autorod.ws.WebService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EnviarVendaActivity extends Activity implements Runnable {

	ProgressBar pb;
	ProgressDialog mprogressDialog;
	RadioGroup rgTipo;
	RadioButton EnviarTodos,EnviarDia;
	Handler hd;
	Thread td;
	List<Venda> lstVenda;
	Button btnEnviar,btnDt;
	TextView lblQtdVendas,lblDescSecao,lblNumBihete;
	/**
	 * Created on the UI thread in onCreate, so runnables posted to it from the send thread run on
	 * the UI thread.
	 */
	private Handler mhandler;
	Context ctx;
	/**
	 * Size of lstVenda after the last ContaBilhetes; a send starts only when it is above zero.
	 */
	int TotVendas;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enviarvenda);
		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		pb            =(ProgressBar)findViewById(R.id.progressoBar);
		btnEnviar     =(Button)findViewById(R.id.btnEnviarVenda);
		lblQtdVendas  =(TextView)findViewById(R.id.lblMsgVendas);
		lblNumBihete  =(TextView)findViewById(R.id.lblNumBilhete);
		lblDescSecao  =(TextView)findViewById(R.id.lblDescSecao);
		btnDt         =(Button)findViewById(R.id.btnDt);
		rgTipo        =(RadioGroup)findViewById(R.id.rgTipo);
		EnviarTodos   =(RadioButton)findViewById(R.id.rbEnviarTodos);
		EnviarDia     =(RadioButton)findViewById(R.id.rbEnviarDia);
		SimpleDateFormat formatador = new SimpleDateFormat("dd/MM/yyyy");
		Date data = new Date();
		String hoje = formatador.format(data);
		// The date button starts at today in dd/MM/yyyy, the form passed to getAllVendasByDia when
		// sending by day.
		btnDt.setText(hoje);
		ContaBilhetes();
		mhandler = new Handler();
		rgTipo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				ContaBilhetes();
			}
		});
		
		btnDt.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);
			}
		});
		
		btnEnviar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (TotVendas > 0){
					Database db = new Database(getApplicationContext());
					// Reloads the list so the thread sends the sales as they stand at the tap, not
					// as they were at the last count.
					ContaBilhetes();
					// Off until the send ends, so a second tap cannot start a second thread.
					btnEnviar.setEnabled(false);
					hd = new Handler();
					td = new Thread(EnviarVendaActivity.this);
					td.start();
				}else{
					Toast.makeText(getApplicationContext(), "Nao ha bilhetes para enviar", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	public void ContaBilhetes(){
		Database db = new Database(getApplicationContext());
		// Any choice other than EnviarTodos, including no choice at all, filters by the date shown
		// on the button.
		if (rgTipo.getCheckedRadioButtonId() == EnviarTodos.getId())
			lstVenda = db.getAllVendas("A");
		else 
			lstVenda = db.getAllVendasByDia(btnDt.getText().toString());
		
		TotVendas = lstVenda.size();
		lblQtdVendas.setText("Qtd Bilhetes a Enviar: " + TotVendas);		
		// Resets the bar for the new count; run advances it by one for each sale saved.
		pb.setProgress(0);
		pb.setMax(TotVendas);		
	}
	
	@Override
	protected Dialog onCreateDialog(int i) {

		// The picker always opens on today, not on the date the button currently shows.
		final Calendar c = Calendar.getInstance();
		int year  = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day   = c.get(Calendar.DAY_OF_MONTH);
		switch (i) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, dateIniListener, year, month, day);
		}
		return null;
	}
	
	static final int DATE_DIALOG_ID = 0;

	private DatePickerDialog.OnDateSetListener dateIniListener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int years, int monthOfYear, int dayOfMonth) {
			// Pads day and month to two digits and shifts the zero-based month, so day 5 with
			// monthOfYear 2 gives "05/03/" followed by the year.
			String dt = String.format("%02d", dayOfMonth) + "/" + String.format("%02d", monthOfYear + 1) + "/" + String.valueOf(years);
			btnDt.setText(dt);
			ContaBilhetes();
		}
	};
	
	
	@Override
	public void run() {
		
    	try {
			
    		// Without a network no sale is sent; only a "Sem conexao" toast is posted.
    		if (Utils.isNetworkAvailable(getApplicationContext())){

    			SharedPreferences prefsPrinter = getSharedPreferences("prefsPrinter", MODE_PRIVATE);
    			Configuracao conf = new Configuracao(prefsPrinter);
    			Database db = new Database(getApplicationContext());
				WebService ws = new WebService(getApplicationContext());
				
				int cont = 0;
				for (final Venda v: lstVenda) {
					Boolean comErro = false;
					// Label updates must run on the UI thread; v is final so the runnable can read
					// it.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							lblNumBihete.setText("Num Bilhete " + v.getNumBilhete());
							lblDescSecao.setText("Secao " + v.getCodSecao());
						}
					});
					
					// sends the sale once; a refused sale stops the send through the catch
					do {
						String rEnviaVenda = ws.sendBilhete(v, conf);
						// A null reply, or "EX", "SV" or "ERRO" in any case, ends the send with
						// the sales left unsent. Any other reply marks it "F" and saves it.
						if ((rEnviaVenda == null) || (rEnviaVenda.equalsIgnoreCase("EX"))
								|| (rEnviaVenda.equalsIgnoreCase("SV"))
								|| (rEnviaVenda.equalsIgnoreCase("ERRO")))
						{
							Log.i("AUTOROD", "OCORREU UM ERRO NO SEND VENDAS");
							throw new Exception("Bilhete " + v.getNumBilhete() + " nao enviado (" + rEnviaVenda + ")");
						} else {
							comErro = false;
							v.setSituacao("F");
							db.alteraVenda(v);
							Log.i("AUTOROD", "Venda Enviada, com sucesso");
						}
					} while(comErro);
					// Counts only sales already saved as "F", so after a stop the bar shows how
					// far the send got.
					pb.setProgress(cont += 1);
				}
   			} else{
   				mhandler.post(new Runnable() {
   					public void run() {
   						Toast.makeText(getApplicationContext(), "Sem conexao", Toast.LENGTH_LONG).show();
   					}
   				});
   			}				
		} catch (Exception e) {
			// The message carries the ticket number and reply of a refused sale, or the text of
			// any other failure.
			final String msg = e.getMessage();
			mhandler.post(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), "Ocorreu um erro: " + msg, Toast.LENGTH_LONG).show();
				}
			});
			e.printStackTrace();
		}
    	
    	// Posted after the loop ends and also after a caught exception, so the button disabled at
    	// the tap is enabled again.
    	mhandler.post(new Runnable() {
    		public void run() {
    			btnEnviar.setEnabled(true);
    			Toast.makeText(getApplicationContext(), "Processo Finalizado", Toast.LENGTH_LONG).show();
    		}
    	});
		
	}
}
