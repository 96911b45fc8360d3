/*
 * Builds the collector menu with the same header as the cash-register screen, and buttons that
 * start sale, free-pass, open-trip, close-trip and barcode screens. A sale is gated by a print
 * counter: once the current count reaches the maximum, the user must confirm in a dialog before
 * the sale screen opens. Trip state comes from ViagemCobrador over the "prefsViagem" preferences.
 * verifyButtons runs on every resume and enables the sale-related buttons only while a trip has a
 * line code.
 */
package br.si.autorod.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import br.si.autorod.R;
import br.si.autorod.model.Configuracao;
import br.si.autorod.model.ViagemCobrador;

public class CobradorActivity extends Activity {

	Button btnVenda, btnAbrir, btnFechar, btnPasseLivre, btnCodBarras, btnWeb;
	TextView  edtNumeroPalm,edtNomeEmpresa,
	edtNomeFuncionario,edtStatusCaixa;
	Configuracao conf;
	/**
	 * Rebuilt from preferences in each verifyButtons call, so it reflects trips opened or closed
	 * on the screens this menu launches.
	 */
	ViagemCobrador viagem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cobrador_new);
		SharedPreferences prefsPrinter = getSharedPreferences("prefsPrinter", MODE_PRIVATE);
		conf = new Configuracao(prefsPrinter);
		btnVenda = (Button)findViewById(R.id.btnVenda);
		btnAbrir = (Button)findViewById(R.id.btnAbrirViagem);
		btnFechar = (Button)findViewById(R.id.btnFecharViagem);
		btnPasseLivre = (Button)findViewById(R.id.btnPasseLivre);
		btnCodBarras = (Button)findViewById(R.id.btnCodBarras);
		edtNumeroPalm = (TextView)findViewById(R.id.edtNumeroPalm);
		edtNomeEmpresa = (TextView)findViewById(R.id.edtNomeEmpresa);
		edtNomeFuncionario = (TextView)findViewById(R.id.edtNomeFuncionario);
		edtStatusCaixa = (TextView)findViewById(R.id.edtStatusCaixa);
		edtNumeroPalm.setText("Dispositivo: "+conf.getSerialNumber());
		edtNomeEmpresa.setText(conf.getNomeEmpresa());
		edtNomeFuncionario.setText(conf.getNomeFunc());
		
		if(prefsPrinter.getString("statusCaixa", "").equals("A")){
			edtStatusCaixa.setText("Aberto");
		}else{
			edtStatusCaixa.setText("Fechado");
		}

		btnVenda.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is prepared on every click but shown only in the over-limit branch
				// below.
				AlertDialog.Builder builder = new AlertDialog.Builder(CobradorActivity.this);
				builder.setTitle("Atenção");
				builder.setMessage("O numero de impressoes ultrapassou o limite de seguranca. Deseja Imprimir o proximo Ticket? ");
				builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {							
					@Override
					public void onClick(DialogInterface dialog, int which) {		
						Intent iVenda = new Intent(getApplicationContext(), VendaCobradorActivity.class);
						startActivity(iVenda);
					}
				});
				builder.setNegativeButton("Nao", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// Answering "Nao" closes the dialog and also finishes this menu, not only
						// the dialog.
						finish();
					}
				});
				// The preferences are read again here instead of using the field conf, so a print
				// count updated by the sale screen after onCreate is seen. For example, with a
				// maximum of 500, a count of 500 shows the dialog (500 >= 500), while 499 goes
				// straight to the sale.
				SharedPreferences prefs = getSharedPreferences("prefsPrinter", MODE_PRIVATE);
				Configuracao conf = new Configuracao(prefs);
				if(conf.getQtdPrintsActual() >= conf.getQtdPrintsMax()){
					builder.show();
				}else{
					Intent iVenda = new Intent(getApplicationContext(), VendaCobradorActivity.class);
					startActivity(iVenda);
				}
			}
		});
		btnPasseLivre.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), VendaCobradorPasseActivity2.class);
				startActivity(i);
			}
		});
		btnAbrir.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent iAbrir = new Intent(getApplicationContext(), AbrirViagemActivity.class);
				startActivity(iAbrir);
			}
		});
		btnFechar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent iFechar = new Intent(getApplicationContext(), FecharViagemActivity.class);
				startActivity(iFechar);
			}
		});
		btnCodBarras.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent iQrCode = new Intent(getApplicationContext(), GetQrCodeActivity.class);
				startActivity(iQrCode);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		//verifica viagem aberta
		verifyButtons();
	}
	
	private void verifyButtons(){
		SharedPreferences prefsViagem = getSharedPreferences("prefsViagem", MODE_PRIVATE);
		viagem = new ViagemCobrador(prefsViagem);
		// A line code of "0" means no open trip. equals is called on the result, so it must not be
		// null. Open and close are always enabled in opposite states, and sale, free pass and
		// barcode are enabled only with close.
		if(viagem.getCodLinha().equals("0")){
			btnFechar.setEnabled(false);
			btnAbrir.setEnabled(true);
			btnVenda.setEnabled(false);
			btnPasseLivre.setEnabled(false);
			btnCodBarras.setEnabled(false);
		}else{
			btnFechar.setEnabled(true);
			btnAbrir.setEnabled(false);
			btnVenda.setEnabled(true);
			btnPasseLivre.setEnabled(true);
			btnCodBarras.setEnabled(true);
		}
	}

}
