/*
 * Handles operator sign-in. On start it either goes straight to MainActivity, when the stored
 * LastLoginOk flag is true and no forceLogin extra was passed, or it shows the login form. The
 * button runs a GetLogin task with the trimmed e-mail and password. The task's callbacks toggle
 * the busy state through setLoading and record the outcome through setLastLogin. On a full success
 * they copy the returned company and device data into Configuracao through GravaConfiguracao, then
 * open MainActivity. The login flag and Configuracao share the prefsPrinter file, which
 * MainActivity's logout also writes.
 */
package br.si.autorod.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.si.autorod.R;
import br.si.autorod.dao.Database;
import br.si.autorod.model.Configuracao;
import br.si.autorod.model.DadosEmpresa;
import br.si.autorod.model.DadosPalm;

public class LoginActivity extends Activity {
    
	EditText edtEMail,edtSenha;
	ProgressBar loadingPanel;
	TextView lvStatus;
	String tipoPrinter;
	Configuracao conf;
   	Button btnLogin;
   	ProgressBar btnSpinner;
   	CharSequence loginLabel;
	int SeqBilhete;
	/**
	 * Same preferences file that Configuracao is built from below, so the login flags sit beside
	 * the saved configuration.
	 */
	private static final String PREFS_NAME = "prefsPrinter";
	private static final String KEY_LAST_LOGIN_OK = "LastLoginOk";
	private static final String KEY_LAST_LOGIN_AT = "LastLoginAt";
   	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// The skip check runs before setContentView. An auto-forwarded instance finishes without
		// inflating a layout, so none of its view fields are ever set.
		SharedPreferences bootPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		boolean forceLogin = getIntent().getBooleanExtra("forceLogin", false);
		boolean lastLoginOk = bootPrefs.getBoolean(KEY_LAST_LOGIN_OK, false);
		if (!forceLogin && lastLoginOk) {
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(intent);
			finish();
			return;
		}

        setContentView(R.layout.activity_login);
        
        
        //Cria o banco de dados e as tabelas
		 Database db = new Database(this);
		 db.getWritableDatabase();
		 
		 loadingPanel = (ProgressBar)findViewById(R.id.loadingPanel);
		 if (loadingPanel != null) {
			 loadingPanel.setVisibility(View.GONE);
		 }
        
        // Recupera as configurações
		 SharedPreferences configPrefs;
		 configPrefs = getSharedPreferences("prefsPrinter", MODE_PRIVATE);
		 conf = new Configuracao(configPrefs);
				 
		 tipoPrinter = conf.getPrinterType();
		 // Captured before any login so GravaConfiguracao can keep a ticket sequence already in
		 // use on this device instead of the server's value.
		 SeqBilhete = conf.getSeqBilhete();
						 
        // Seta os campos
		edtEMail = (EditText) findViewById(R.id.editTextEmail);
        edtSenha = (EditText) findViewById(R.id.editTextPassword);
        btnLogin = (Button)findViewById(R.id.LoginButton);
		// With no button spinner, setLoading falls back to showing loadingPanel.
		btnSpinner = null;

        lvStatus = (TextView)findViewById(R.id.lvStatusConexao);
		TextView tvVersion = (TextView)findViewById(R.id.tvVersion);
		try {
			String versaoApp = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			tvVersion.setText("Versao " + versaoApp);
		} catch (Exception e) {
			tvVersion.setText("Versao -");
		}
        
        // Starts as Online and only turns OffLine when the login task returns null.
        lvStatus.setText("Online");
        lvStatus.setTextColor(Color.parseColor("#008000"));
        
		// Pre-fills the e-mail last saved by GravaConfiguracao, so a returning operator only types
		// the password.
		edtEMail.setText(conf.getLogin());

		// Kept so setLoading(false) can restore the button's own text after it shows
		// "Entrando...".
		loginLabel = btnLogin.getText();
         
        btnLogin.setOnClickListener(v -> {
                // Trimming means a field holding only spaces counts as empty and is rejected below
                // without starting a request.
                String login = String.valueOf(edtEMail.getText()).trim();
                String senha = String.valueOf(edtSenha.getText()).trim();

                if (!login.isEmpty() && !senha.isEmpty()) {

                    GetLogin getLogin = new GetLogin(login, senha) {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            setLoading(true);
                        }
                        
                        @Override
                        protected void onPostExecute(DadosEmpresa dados) {
							super.onPostExecute(dados);
							try {
								// A null result is treated as a connection failure. It clears the
								// login flag and marks the status OffLine.
								if (dados == null) {
									setLastLogin(false);
									lvStatus.setText("OffLine");
									lvStatus.setTextColor(Color.parseColor("#FF0000"));
									Toast.makeText(getApplicationContext(), "Falha ao conectar. Tente novamente.", Toast.LENGTH_LONG).show();
									return;
								}

								// Three outcomes. A non-empty status other than the text "null" is
								// an error message shown to the user. The text "null" is accepted
								// as success without rewriting the configuration. A null or empty
								// status saves the returned data first and then succeeds.
								String status = dados.getErroStatus();
								if (status != null && !status.isEmpty()) {
									if (!"null".equals(status)) {
										setLastLogin(false);
										Toast.makeText(getApplicationContext(), status, Toast.LENGTH_LONG).show();
									} else {
										setLastLogin(true);
										Intent intent = new Intent(getApplicationContext(), MainActivity.class);
										startActivity(intent);
										finish();
									}
								} else {
									GravaConfiguracao(dados);
									setLastLogin(true);
									Intent intent = new Intent(getApplicationContext(), MainActivity.class);
									startActivity(intent);
									finish();
								}
							} finally {
								// Runs on every path, including the early return, so the form is
								// never left disabled.
								setLoading(false);
							}
                        }

						@Override
						protected void onCancelled() {
							// A cancelled login counts as a failed one, so the next launch shows
							// the form again.
							setLoading(false);
							setLastLogin(false);
							Toast.makeText(getApplicationContext(), "Operação cancelada.", Toast.LENGTH_SHORT).show();
						}
                    };
                    getLogin.execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Informe e-mail e senha.", Toast.LENGTH_SHORT)
                            .show();
                }
        });
    }

	/**
	 * Disables both fields and the button while a request is running, so a second login cannot
	 * start until the callbacks call this with false.
	 */
	private void setLoading(boolean loading) {
		btnLogin.setEnabled(!loading);
		edtEMail.setEnabled(!loading);
		edtSenha.setEnabled(!loading);
		if (loading) {
			btnLogin.setAlpha(0.7f);
			btnLogin.setText("Entrando...");
			if (btnSpinner != null) {
				btnSpinner.setVisibility(View.VISIBLE);
			} else if (loadingPanel != null) {
				loadingPanel.setVisibility(View.VISIBLE);
			}
		} else {
			btnLogin.setAlpha(1f);
			btnLogin.setText(loginLabel);
			if (btnSpinner != null) {
				btnSpinner.setVisibility(View.GONE);
			}
			if (loadingPanel != null) {
				loadingPanel.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * On success the flag is paired with a timestamp. On failure the timestamp is removed, so
	 * LastLoginAt exists only while LastLoginOk is true. apply() writes in the background without
	 * blocking the UI thread.
	 */
	private void setLastLogin(boolean ok) {
		SharedPreferences bootPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = bootPrefs.edit();
		editor.putBoolean(KEY_LAST_LOGIN_OK, ok);
		if (ok) {
			editor.putLong(KEY_LAST_LOGIN_AT, System.currentTimeMillis());
		} else {
			editor.remove(KEY_LAST_LOGIN_AT);
		}
		editor.apply();
	}
	
	//Atualiza as configurações após o login do usuario
	private void GravaConfiguracao(DadosEmpresa dados)
	{
		DadosPalm palm = dados.getPalm();
		
		conf.setTipo(palm.getTIPOUSO());
		conf.setSerialNumber(palm.getIDPALM());
		conf.setCodigoAgencia(dados.getCodAgencia());
		
		// Example: a stored sequence of 150 is kept even if the server sends 100. A stored 0 or a
		// negative value takes the server's number.
		if (SeqBilhete > 0)
		{
			conf.setSeqBilhete(SeqBilhete);
		}
		else
		{
			conf.setSeqBilhete(palm.getSEQBILHETE());
		}
		conf.setSerie(String.valueOf(dados.getIdEmpresa()));
		conf.setIdf(palm.getAIDF());
		conf.setBilheteIni(String.valueOf(palm.getNBILHETEINI()));
		conf.setBilheteFim(String.valueOf(palm.getNBILHETEFIM()));
		conf.setQtdPrintsMax(palm.getQTDBILHETE());
		// Both fields are stored as typed, without the trim applied to the values sent in the
		// request.
		conf.setLogin(String.valueOf(edtEMail.getText()));
		conf.setSenhaOp(String.valueOf(edtSenha.getText()));
		conf.setNomeEmpresa(dados.getNomeEmpresa());
		conf.setNomeFunc(dados.getNomeFunc());
		conf.setIdEmpresa(dados.getIdEmpresa());
		conf.setIdAssociado(dados.getIdAssociado());
		conf.setIdFunc(dados.getIdFunc());
		conf.setCodAssociado(dados.getNomeAssociado());
		conf.setSenha(palm.getSENHA());
		
		// The agency code set earlier from the company data survives only in the "V" branch.
		// Otherwise it is replaced by the device's CODIGOUSO at the else branch. MainActivity also
		// uses "V" to choose which buttons to enable.
		if ("V".equals(palm.getTIPOUSO()))
		{
			conf.setCodVeiculo(palm.getCODIGOUSO());
			conf.setCodLinhaPref(palm.getCODLINHAPREF());
			conf.setCodLinhaPrefAg(palm.getCODLINHAAG());
			conf.setCodTabela(String.valueOf(palm.getCODTABELA()));
		}
		else
		{
			conf.setCodigoAgencia(palm.getCODIGOUSO());
			conf.setCodTabela(String.valueOf(palm.getCODTABELA()));
			conf.setCidadeOrigem(palm.getCIDADEORIGEM());
			conf.setDiasVencimento(palm.getQTDDIAS());
			conf.setValorTaxa(palm.getVALORTAXA());
			conf.setTolera(palm.getTOLERA());
		}
		// All the setters above are written back through savePrefs in one step at the end.
		conf.savePrefs();
	}

}
