/*
 * Main menu shown after login. It fills labels from the Configuracao stored in prefsPrinter and
 * enables buttons by the device type. It asks for Bluetooth and location permissions, then starts
 * VerificaSituacao, which checks the device with the web service and records the result as the
 * situation. The buttons open the other screens. The collector screen opens only while the cash
 * register status is "A". Logout clears the login flag and returns to LoginActivity with
 * forceLogin set.
 */
package br.si.autorod.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import br.si.autorod.R;
import br.si.autorod.model.Configuracao;
import br.si.autorod.ws.WebService;

import com.fenrino.p25.util.SystemUtil;

import java.util.Date;

public class MainActivity extends Activity{

	private SystemUtil systemUtil = new SystemUtil(this);
	Configuracao conf;
	Context ctx;
	TextView edtStatusCaixa, edtNumeroPalm, edtNomeEmpresa, edtNomeFuncionario, lblMensagem;
	Button btnReceberEnviar, btnConf, btnCobrador, btnAgencia, btnCaixa, btnLogout;
	/**
	 * Written by VerificaSituacao from the device check, and reset to true by verifyButtons.
	 */
	boolean ok;
	// Storage Permissions
	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
			Manifest.permission.BLUETOOTH_SCAN,
			Manifest.permission.BLUETOOTH_CONNECT,
			Manifest.permission.BLUETOOTH_PRIVILEGED
	};
	/**
	 * Only this set is requested, by checkPermissions.
	 */
	private static String[] PERMISSIONS_LOCATION = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
			Manifest.permission.BLUETOOTH_SCAN,
			Manifest.permission.BLUETOOTH_CONNECT,
			Manifest.permission.BLUETOOTH_PRIVILEGED
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_principal);

		// Same file that LoginActivity writes, so the values saved at login are read here.
		SharedPreferences configPrefs = getSharedPreferences("prefsPrinter", MODE_PRIVATE);

		//Configuracoes
		conf = new Configuracao(configPrefs);

		btnReceberEnviar = (Button)findViewById(R.id.btnEnviarReceber);
		btnConf = (Button)findViewById(R.id.btnConfiguracao);
		btnCobrador = (Button)findViewById(R.id.btnCobrador);
		btnAgencia = (Button)findViewById(R.id.btnAgencia);
		btnCaixa = (Button)findViewById(R.id.btnCaixa);
		btnLogout = (Button)findViewById(R.id.btnLogout);
		edtNumeroPalm = (TextView)findViewById(R.id.edtNumeroPalm);
		edtNomeEmpresa = (TextView)findViewById(R.id.edtNomeEmpresa);
		edtNomeFuncionario = (TextView)findViewById(R.id.edtNomeFuncionario);
		edtStatusCaixa = (TextView)findViewById(R.id.edtStatusCaixa);


		edtNumeroPalm.setText("Dispositivo: " + conf.getSerialNumber());
		edtNomeEmpresa.setText(conf.getNomeEmpresa());
		edtNomeFuncionario.setText(conf.getNomeFunc());

		// A missing statusCaixa key defaults to an empty string and shows "Fechado".
		if (configPrefs.getString("statusCaixa", "").equals("A"))
		{
			edtStatusCaixa.setText("Aberto");
		}
		else
		{
			edtStatusCaixa.setText("Fechado");
		}

		// ctx must be assigned before VerificaSituacao starts, because its doInBackground builds
		// the WebService from it.
		verifyButtons();
		checkPermissions();
		ctx = this;
		new VerificaSituacao().execute();

		/* Actions Button Click e seus respectivas funções */
		btnConf.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), ConfActivity.class);
				startActivity(intent);
			}
		});

		btnCaixa.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), CaixaActivity.class);
				startActivity(intent);
			}
		});

		btnReceberEnviar.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), EnviarReceberActivity.class);
				startActivity(intent);

			}
		});

		btnAgencia.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), AgenciaActivity.class);
				startActivity(intent);
			}

		});

		btnCobrador.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Reads the status again at click time, not the value from onCreate, so a change
				// saved after this screen opened is honoured.
				SharedPreferences configPrefs = getSharedPreferences("prefsPrinter", MODE_PRIVATE);
				if (configPrefs.getString("statusCaixa", "").equals("A"))
				{
					Intent intent = new Intent(getApplicationContext(), CobradorActivity.class);
					startActivity(intent);
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Caixa está Fechado!", Toast.LENGTH_LONG).show();
				}
			}
		});

		btnLogout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				SharedPreferences bootPrefs = getSharedPreferences("prefsPrinter", MODE_PRIVATE);
				// Only the flag is cleared. LastLoginAt stays, but LoginActivity reads just the
				// flag.
				bootPrefs.edit().putBoolean("LastLoginOk", false).apply();
				Intent intent = new Intent(MainActivity.this, LoginActivity.class);
				// Without this extra, LoginActivity would see the old flag state and could forward
				// straight back here.
				intent.putExtra("forceLogin", true);
				// Clearing the task removes this menu from the back stack, so Back from the login
				// form cannot return to it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});

	}

	//Metodo Executado Quando Ativity é Ativada
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BlueToothPrinter.disconnect(this);
	}

	/**
	 * Rebuilds conf from preferences on each call, so changes saved by VerificaSituacao are picked
	 * up. Type "V" enables the collector button and disables the agency button. Any other type
	 * does the reverse, and the cash button is always enabled.
	 */
	private void verifyButtons()
	{
		SharedPreferences configPrefs = getSharedPreferences("prefsPrinter", MODE_PRIVATE);
		conf = new Configuracao(configPrefs);
		ok = true;
		final Date dtprx = new Date();

		try
		{
			btnCaixa.setEnabled(true);
			// If getTipo() returns null, the NullPointerException is caught below and the buttons
			// keep the states set before it.
			if (conf.getTipo().equals("V"))
			{
				btnAgencia.setEnabled(false);
				btnCobrador.setEnabled(true);
			}
			else
			{
				btnAgencia.setEnabled(true);
				btnCobrador.setEnabled(false);
			}
		}
		catch (Exception error)
		{
		}
	}

	//Desliga Os Botoes
	private void DisableAllButtons()
	{
		btnAgencia.setEnabled(false);
		btnCobrador.setEnabled(false);
	}

	// Metodo que testa se o PDA esta conectado à rede
	public static boolean isOnline(Context ctx) {
		// Returns true only when there is an active network and it reports connected. With no
		// active network, getActiveNetworkInfo gives null and the result is false.
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo
				.isConnected();
	}

	/**
	 * Only BLUETOOTH_SCAN is checked. If it is missing, the whole location and Bluetooth set is
	 * requested with request code 1.
	 */
	private void checkPermissions() {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, PERMISSIONS_LOCATION, 1);
		}
	}

	//Params, Progress, Result
	private class VerificaSituacao extends AsyncTask<String, String, String>{

		/**
		 * Asks the web service whether this device, identified by series and serial number, is
		 * valid. It stores "AT" for true and "IN" for false, and saves the result. If the call
		 * throws, ok becomes true and the stored situation is left as it was.
		 */
		@Override
		protected String doInBackground(String... params) {
			WebService ws = new WebService(ctx);
			//Verifica se a PALM é Valida
			try
			{
				ok = ws.getPalm(conf.getSerie(), conf.getSerialNumber());

				if (ok)
				{
					conf.setSituacao("AT");
				}
				else
				{
					conf.setSituacao("IN");
				}
				conf.savePrefs();
			}
			catch (Exception ex)
			{
				ok = true;
			}
			// Reloads the configuration through verifyButtons after the save above. The returned
			// string is always "true" and nothing consumes it.
			verifyButtons();
			return "true";
		}

	}

}
