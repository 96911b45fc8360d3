/*
 * Shows the device, company, employee and cash-box status read from the "prefsPrinter" preferences
 * and offers two actions, sending sales and receiving tables. Sending opens EnviarVendaActivity
 * directly, while receiving first asks for the configured password in a dialog and then opens
 * ReceberActivity. Each resume re-reads the "prefsViagem" preferences so the send button follows
 * the trip state. It is enabled only when the trip line code is "0", and it is taken out of the
 * layout when the configured type is "T".
 */
package br.si.autorod.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.si.autorod.R;
import br.si.autorod.model.Configuracao;
import br.si.autorod.model.ViagemCobrador;

public class EnviarReceberActivity extends Activity{
	
	/**
	 * Configuration built once in onCreate for the header labels; verifyButtons and showAlertSenha
	 * each build their own from the same preferences.
	 */
	Configuracao conf;
	TextView  edtNomeEmpresa,edtNumeroPalm,edtNomeFuncionario,edtStatusCaixa;
	Button btnEnviar,btnReceber;
	/**
	 * Trip state is rebuilt on every resume, so a trip closed on another screen re-enables sending
	 * on return.
	 */
	ViagemCobrador viagem;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enviarreceber_new);
		SharedPreferences prefsPrinter = getSharedPreferences("prefsPrinter", MODE_PRIVATE);
		conf = new Configuracao(prefsPrinter);
		btnEnviar             =(Button)findViewById(R.id.btnEnviarVendas);
		btnReceber            =(Button)findViewById(R.id.btnReceberTabelas);
		edtNumeroPalm         =(TextView)findViewById(R.id.edtNumeroPalm);
		edtNomeEmpresa        =(TextView)findViewById(R.id.edtNomeEmpresa);
		edtNomeFuncionario    =(TextView)findViewById(R.id.edtNomeFuncionario);
		edtStatusCaixa        =(TextView)findViewById(R.id.edtStatusCaixa);
		
		
		edtNumeroPalm.setText("Dispositivo: " + conf.getSerialNumber());
		edtNomeEmpresa.setText(conf.getNomeEmpresa());
		edtNomeFuncionario.setText(conf.getNomeFunc());
		// Only the exact value "A" counts as open; a missing key reads as "" and shows "Fechado".
		if (prefsPrinter.getString("statusCaixa", "").equals("A"))
			edtStatusCaixa.setText("Aberto");
		else
			edtStatusCaixa.setText("Fechado");
		
		btnEnviar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getApplicationContext(), EnviarVendaActivity.class);
				startActivity(it);
			}
		});
		btnReceber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The password dialog is only reached with "R" in this file, so a correct password
				// leads to ReceberActivity.
				showAlertSenha("R");
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		verifyButtons();
			
	}
	private void verifyButtons() {
		
		SharedPreferences viagemCobrador = getSharedPreferences("prefsViagem", MODE_PRIVATE);
		viagem = new ViagemCobrador(viagemCobrador);
		// A line code of "0" means no trip is open; any other code disables sending and shows a
		// long toast on every resume.
		if(viagem.getCodLinha().equals("0")){
			btnEnviar.setEnabled(true);
		}else{
			btnEnviar.setEnabled(false);
			Toast.makeText(getApplicationContext(), "Existe viagem em aberto. Antes de enviar feche a viagem", Toast.LENGTH_LONG).show();
		}
		SharedPreferences prefsPrinter = getSharedPreferences("prefsPrinter", MODE_PRIVATE);
		Configuracao conf = new Configuracao(prefsPrinter);
		// Removing the button from its parent hides it for type "T"; the catch ignores any
		// failure, such as a later resume where the removed button no longer has a parent.
		try{
			if(conf.getTipo().equals("T")){
				ViewGroup parentView = (ViewGroup) btnEnviar.getParent();
				parentView.removeView(btnEnviar);
			}
		}catch(Exception e){
			
		}
	}
	
	private void showAlertSenha(String tipo){
		final String t = tipo; 
		SharedPreferences prefsPrinter = getSharedPreferences("prefsPrinter", MODE_PRIVATE);
		final Configuracao conf = new Configuracao(prefsPrinter);
		
		final Dialog dialg = new Dialog(this);
		dialg.setContentView(R.layout.alert_senha);
		dialg.setTitle("Acesso Restrito");
		// Not cancelable, so the dialog closes only through Entrar with the right password or
		// through Sair.
		dialg.setCancelable(false);
		WindowManager.LayoutParams wmlp = dialg.getWindow().getAttributes();
		wmlp.width = ViewGroup.LayoutParams.FILL_PARENT;
		dialg.getWindow().setAttributes(wmlp);
		final EditText edtSenha = (EditText)dialg.findViewById(R.id.edtSenhaConf);
		final Button btnEntrar = (Button)dialg.findViewById(R.id.btnEntrar);
		final Button btnSair = (Button)dialg.findViewById(R.id.btnSair);
		btnEntrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A wrong password clears the field and keeps the dialog open for another try.
				if(conf.getSenha().equals(edtSenha.getText().toString())){
					dialg.dismiss();
					if(t == "E"){
						Intent it = new Intent(getApplicationContext(), EnviarVendaActivity.class);
						startActivity(it);
					}else{
						Intent it = new Intent(getApplicationContext(), ReceberActivity.class);
						startActivity(it);
					}
					
				}else{
					edtSenha.setText(null);
				}
			}
		});
		btnSair.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialg.dismiss();
			}
		});
		dialg.show();
	}
}
