/*
 * Builds the settings menu with the same device, company, employee and register-status header as
 * the other menus, plus two buttons that open the printer and phone configuration screens.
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

public class ConfActivity extends Activity {

	Button btnConfPrinter, btnConfSmart, btnTrocar;
	TextView  edtNumeroPalm,edtNomeEmpresa,
	edtNomeFuncionario,edtStatusCaixa;
	Configuracao conf;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conf_new);
		// The header values come from the shared "prefsPrinter" file. Changes saved on the
		// configuration screens show here only after the activity is created again.
		SharedPreferences prefsPrinter = getSharedPreferences("prefsPrinter", MODE_PRIVATE);
		conf = new Configuracao(prefsPrinter);
		btnConfSmart = (Button)findViewById(R.id.btnconfigSmartPhone);
		btnConfPrinter = (Button)findViewById(R.id.btnconfigPrinter);
		edtNumeroPalm = (TextView)findViewById(R.id.edtNumeroPalm);
		edtNomeEmpresa = (TextView)findViewById(R.id.edtNomeEmpresa);
		edtNomeFuncionario = (TextView)findViewById(R.id.edtNomeFuncionario);
		edtStatusCaixa = (TextView)findViewById(R.id.edtStatusCaixa);
		edtNumeroPalm.setText("Dispositivo: "+conf.getSerialNumber());
		edtNomeEmpresa.setText(conf.getNomeEmpresa());
		edtNomeFuncionario.setText(conf.getNomeFunc());
		
		// There is no onResume, so this label is set only at creation and does not refresh when
		// returning from a configuration screen.
		if(prefsPrinter.getString("statusCaixa", "").equals("A")){
			edtStatusCaixa.setText("Aberto");
		}else{
			edtStatusCaixa.setText("Fechado");
		}

		btnConfPrinter.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent iConfPrinter = new Intent(getApplicationContext(), ConfPrinterActivity.class);
				startActivity(iConfPrinter);
			}
		});
		btnConfSmart.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent iConfPhone = new Intent(getApplicationContext(), ConfPhoneActivity.class);
				startActivity(iConfPhone);
			}
		});

	}
	
	

}
