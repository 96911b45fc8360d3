/*
 * Builds the cash-register menu: the header shows device serial, company and employee read once
 * through Configuracao from the "prefsPrinter" preferences, and each button starts another screen
 * on top of this one. Whether the register is open comes from the "statusCaixa" key in that same
 * file. onCreate only sets the label, while onResume also switches which of the open and close
 * buttons is enabled, so coming back from those screens refreshes the menu.
 */
package br.si.autorod.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import br.si.autorod.R;
import br.si.autorod.model.Configuracao;

public class CaixaActivity extends Activity {

	Button btnAbrirCaixa, btnFecharCaixa, btnLeituraX, btnMapaVeic, btnQrCode, btnMapaVeicSint,btnMapaAgencia;
	TextView  edtNumeroPalm,edtNomeEmpresa,
	edtNomeFuncionario,edtStatusCaixa;
	Configuracao conf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_caixa_new);
		// "prefsPrinter" is the preference file that the collector, settings and
		// phone-configuration screens also read, so "statusCaixa" and the header values are shared
		// with them.
		SharedPreferences prefsPrinter = getSharedPreferences("prefsPrinter", MODE_PRIVATE);
		// conf is built once, so header values changed elsewhere show only when the activity is
		// created again.
		conf = new Configuracao(prefsPrinter);
		btnAbrirCaixa = (Button)findViewById(R.id.btnAbrir);
		btnFecharCaixa = (Button)findViewById(R.id.btnFechar);
		btnLeituraX = (Button)findViewById(R.id.btnLeitura);
		btnMapaVeic = (Button)findViewById(R.id.btnMapaVeic);
		btnMapaVeicSint = (Button)findViewById(R.id.btnMapaVeicSint);
		btnMapaAgencia= (Button)findViewById(R.id.btnMapaAgencia);
		edtNumeroPalm = (TextView)findViewById(R.id.edtNumeroPalm);
		edtNomeEmpresa = (TextView)findViewById(R.id.edtNomeEmpresa);
		edtNomeFuncionario = (TextView)findViewById(R.id.edtNomeFuncionario);
		edtStatusCaixa = (TextView)findViewById(R.id.edtStatusCaixa);
		edtNumeroPalm.setText("Dispositivo: "+conf.getSerialNumber());
		edtNomeEmpresa.setText(conf.getNomeEmpresa());
		edtNomeFuncionario.setText(conf.getNomeFunc());
		// Only "A" reads as open. A missing key (default "") or any other value shows "Fechado".
		// onResume updates this text with the buttons.
		if(prefsPrinter.getString("statusCaixa", "").equals("A")){
			edtStatusCaixa.setText("Aberto");
		}else{
			edtStatusCaixa.setText("Fechado");
		}
		btnAbrirCaixa.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The new screen is started from this activity, so back returns here and onResume
				// runs again.
				Intent iAbrir = new Intent(getApplicationContext(), AbrirCaixaActivity.class);
				CaixaActivity.this.startActivity(iAbrir);
			}
		});
		btnLeituraX.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent iLeitura = new Intent(getApplicationContext(), LeituraXActivity.class);
				CaixaActivity.this.startActivity(iLeitura);
			}
		});
		btnMapaVeic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent iMapaVeic = new Intent(getApplicationContext(), EmissaoMapaCobActivity.class);
				CaixaActivity.this.startActivity(iMapaVeic);
			}
		});
		
		btnMapaVeicSint.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent iMapaVeicSint = new Intent(getApplicationContext(), EmissaoMapaCobSintActivity.class);
				CaixaActivity.this.startActivity(iMapaVeicSint);
			}
		});
		btnFecharCaixa.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent iFecharCaixa = new Intent(getApplicationContext(), FecharCaixaActivity.class);
				CaixaActivity.this.startActivity(iFecharCaixa);				
			}
		});
		btnMapaAgencia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent iMapaAgencia = new Intent(getApplicationContext(), EmissaoMapaViagemActivity.class);
				CaixaActivity.this.startActivity(iMapaAgencia);
			}
		});			
	}
	//verifica se o caixa está aberto
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences prefsPrinter = getSharedPreferences("prefsPrinter", MODE_PRIVATE);
		// The default differs from onCreate's "", but a missing key gives the same result in both
		// places: the label shows "Fechado" and only the open button is enabled. A stored value
		// that is neither "F" nor "A" matches no branch, so the buttons keep their enabled state
		// and the label keeps what onCreate set, which is "Fechado".
		String status = prefsPrinter.getString("statusCaixa", "F");
		if(status.equals("F")){
			btnFecharCaixa.setEnabled(false);
			btnAbrirCaixa.setEnabled(true);
			edtStatusCaixa.setText("Fechado");

		}else if(status.equals("A")){
			btnFecharCaixa.setEnabled(true);
			btnAbrirCaixa.setEnabled(false);
			edtStatusCaixa.setText("Aberto");
		}
	}
}
