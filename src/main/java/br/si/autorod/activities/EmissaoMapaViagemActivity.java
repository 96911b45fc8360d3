/*
 * Lets the user choose a travel date, a line and a departure time, then opens the trip map summary
 * screen with those choices. The date starts as today and can be changed with a date picker. The
 * line comes from a search dialog that lists lines from the local database. Picking a line fills
 * the time spinner and stores the line code in codLinhaSelected. When the emit button is clicked
 * it reads that code, or the preferred line code from the preferences when the device type is "V".
 * It then checks the date and passes everything to the summary screen as intent extras.
 */
package br.si.autorod.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.si.autorod.R;
import br.si.autorod.adapters.LinhaAdapter;
import br.si.autorod.dao.Database;
import br.si.autorod.model.Configuracao;
import br.si.autorod.model.Horario;
import br.si.autorod.model.Linha;
import br.si.autorod.ws.WebService;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EmissaoMapaViagemActivity extends Activity {
	TextView lvData, lvDescLinha,lvAgencia,lvQtdePax;
	Button btnEmitir, btnCancelar,btnDt, btnPesqLinha;
	Spinner spnHrViagem;
	/**
	 * Set only when a line is tapped in the search dialog, so it is null until then. When the type
	 * is "V", the emit button ignores it and uses the configured line instead.
	 */
	String codLinhaSelected;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emissao_mapa_viagem);
		SharedPreferences settings = getSharedPreferences(
				"prefsPrinter", MODE_PRIVATE);
		// The listeners read the field conf, so it must be loaded here before any click can
		// happen.
		this.conf = new Configuracao(settings);
		lvData = (TextView) findViewById(R.id.lvDataAg);
		lvDescLinha  = (TextView) findViewById(R.id.lvDescLinhaAg);
		lvAgencia = (TextView) findViewById(R.id.lvNomeAgencia);
		lvQtdePax = (TextView) findViewById(R.id.lvQtdePax);
		spnHrViagem = (Spinner) findViewById(R.id.spHoraAg);
		btnDt = (Button) findViewById(R.id.btnDtAg);
		btnPesqLinha = (Button) findViewById(R.id.btnSearchLinhaAg);
		btnEmitir = (Button) findViewById(R.id.btnEmitirMapaAg);
		btnCancelar = (Button) findViewById(R.id.btnCancelarEmissaoAg);		
		
		// This is the same dd/MM/yyyy pattern that printEmissao and the summary screen parse, so
		// the text on the button can be passed along unchanged.
		DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
		Date d = new Date();
		String dtViagem = df.format(d);
		lvData.setText(dtViagem);
		btnDt.setText(dtViagem);
		btnDt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// showDialog builds the dialog through onCreateDialog on the first call and reuses
				// it on later calls.
				showDialog(DATE_PICKER_ID);
			}
		});
		
		btnPesqLinha.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAlertSearchLinha();				
			}
		});
		
		btnEmitir.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		
				
				try {
					// Before a line is picked, the spinner has no adapter and getSelectedItem
					// returns null, so String.valueOf gives the text "null".
					String hrViagem = String.valueOf(spnHrViagem.getSelectedItem()); 
					String linhaSelecionadaCod = codLinhaSelected;
					// In vehicle mode ("V") the line always comes from the preferences, whatever
					// was picked in the dialog.
					if ("V".equals(conf.getTipo())) {
						linhaSelecionadaCod = conf.getCodLinhaPrefAg();
					}
										
					// This only checks the length of the text. The format itself is checked by the
					// parse in printEmissao.
					if (btnDt.getText().toString().length() < 6) {
						Toast.makeText(getApplicationContext(), "Preecha a data de viagem.", Toast.LENGTH_LONG).show();
						return;
					}
						
					printEmissao(btnDt.getText().toString(),hrViagem, linhaSelecionadaCod);
				} catch (Exception e) {
					// A ParseException thrown by printEmissao ends up here. It is only printed and
					// the user sees no message.
					e.printStackTrace();
				}
			}
		});
		btnCancelar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	private static final int DATE_PICKER_ID = 0;
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// The picker always opens at the current date, not at the date already shown on the
		// button.
		Calendar cal = Calendar.getInstance();
		DatePickerDialog dateDialog;

		switch (id) {
		case DATE_PICKER_ID:
			dateDialog = new DatePickerDialog(this,
					dateListener,cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH));

			break;
		default:
			dateDialog = null;
		}
		return dateDialog;

	}

	
	
	
	
	/**
	 * monthOfYear is zero-based, hence the +1. For example, day 5 with monthOfYear 0 gives
	 * "05/01/" followed by the year.
	 */
	private OnDateSetListener dateListener = new OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			String dtViagem = String.format("%02d", dayOfMonth) + "/"
					+ String.format("%02d", (monthOfYear + 1)) + "/"
					+ String.valueOf(year);
			
			// Only the button text changes, and the emit button reads its date from there. lvData
			// keeps the date set in onCreate.
			btnDt.setText(dtViagem);
		}
	};
	
	
	/**
	 * Opens a full-width dialog that lists all lines and filters them as the user types. Tapping a
	 * line shows its description, loads its times into the spinner and closes the dialog.
	 */
	private void showAlertSearchLinha() {

		// Utiliza o layout customizado para o Alert
		final Dialog dialog = new Dialog(EmissaoMapaViagemActivity.this);

		dialog.setContentView(R.layout.alert_search_linhasecao);
		dialog.setTitle("..::Buscar Linha::..");

		// The layout params must be written back with setAttributes, or the new width has no
		// effect.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);

		final EditText edtDesc = (EditText) dialog.findViewById(R.id.edtDesc);
		Button btnCancelarDialog = (Button) dialog.findViewById(R.id.btnCancelar);

		final ListView lvLinhas = (ListView) dialog.findViewById(R.id.listLinhaSecao);

		// The text watcher below captures this one Database instance and reuses it for every
		// keystroke.
		final Database db = new Database(getApplicationContext());

		ArrayList<Linha> list = new ArrayList<Linha>();		
		
		List<Linha> linhas = db.getAllLinha();
		
		
		for (Linha ls : linhas) {			
			list.add(ls);

		}

		LinhaAdapter adapterLn = new LinhaAdapter(getApplicationContext(), list);
		lvLinhas.setAdapter(adapterLn);
		
		lvLinhas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,
					long id) {
				Linha linha = (Linha) av.getItemAtPosition(position);
				lvDescLinha.setText(linha.getDescricao());
				codLinhaSelected = linha.getCodLinha();
				
				Database db = new Database(getApplicationContext());
				ArrayList<String> list = new ArrayList<String>();
				// In vehicle mode, only the times whose vehicle matches the configured vehicle
				// code are kept. In the other modes every time of the line is listed.
				for (Horario c : db.getAllHorarios(linha.getCodLinha())) {
					if (conf.getTipo().equals("V")){
						if (conf.getCodVeiculo().equals(c.getVeiculo())){
							list.add(c.getHoraSaida());
						}						
					}else{
						list.add(c.getHoraSaida());
					}
				}
				//adicionar item
				list.add("TODOS");
				// Creating adapter for spinner
				ArrayAdapter dataAdapter = new ArrayAdapter(getApplicationContext(), R.layout.spinner_item, list);
				
				
				// Drop down layout style
				dataAdapter
						.setDropDownViewResource(R.layout.spinner_item);
				spnHrViagem.setAdapter(dataAdapter);
				// Emitting is enabled only at this point, after a line and its times are loaded.
				btnEmitir.setEnabled(true);
				
				
				dialog.dismiss();
			}

		});
		
		
		btnCancelarDialog.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								
							}
						});		
		
		

		edtDesc.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				ArrayList<Linha> list = new ArrayList<Linha>();

				// Each change runs a new query by description, with an empty second argument, and
				// replaces the list's adapter.
				List<Linha> linhas = db.getAllLinhasByDesc(s.toString(),"");

				for (Linha ln : linhas) {
					list.add(ln);

				}

				LinhaAdapter adapterLn = new LinhaAdapter(getApplicationContext(), list);
				lvLinhas.setAdapter(adapterLn);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		dialog.show();
	}
	
	/**
	 * Returns true whenever it does not throw. The extra keys must match the keys read by
	 * EmissaoMapaViagemResumoActivity.
	 */
	private boolean printEmissao(String dtViagem, String hrViagem, String linhaCod) throws ParseException{
		Database db = new Database(getApplicationContext());
		WebService ws = new WebService(getApplicationContext());
		SharedPreferences settings = getSharedPreferences(
				"prefsPrinter", MODE_PRIVATE);
		Configuracao conf = new Configuracao(settings);
		
		// valida a data informada (lança ParseException se inválida)
		DateFormat fromUser = new SimpleDateFormat("dd/MM/yyyy");
		// SimpleDateFormat is lenient by default, so out-of-range values such as day 32 roll over
		// into the next month instead of failing. Only text that does not fit the pattern throws.
		fromUser.parse(dtViagem);

		try {
			Intent i = new Intent(getApplicationContext(),EmissaoMapaViagemResumoActivity.class);
			i.putExtra("DtViagem", dtViagem);
			i.putExtra("CodLinha", linhaCod);
			// Passes the line description exactly as shown on screen, which is empty if no line
			// was picked.
			i.putExtra("Linha", lvDescLinha.getText());
			i.putExtra("Horario", hrViagem);
			// The "Conexao" extra carries the configured series value.
			i.putExtra("Conexao", conf.getSerie());
			startActivity(i);
			

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.getMessage(),
					Toast.LENGTH_LONG).show();
		}

		return true;

	}
	/**
	 * Writes the message to the debug log and shows a modal box that can be closed only with its
	 * OK button.
	 */
	private void messageBox(String method, String message) {
		Log.d("EXCEPTION: " + method, message);

		AlertDialog.Builder messageBox = new AlertDialog.Builder(this);
		messageBox.setTitle(method);
		messageBox.setMessage(message);
		messageBox.setCancelable(false);
		messageBox.setNeutralButton("OK", null);
		messageBox.show();
	}
	
	Configuracao conf;
	/**
	 * Shows a dialog that cannot be cancelled. A correct password closes it, a wrong one clears
	 * the field, and Sair closes the activity. The password is compared against a Configuracao
	 * read again from the preferences.
	 */
	private void showAlertSenha() {
		SharedPreferences settings = getSharedPreferences(
				"prefsPrinter", MODE_PRIVATE);
		final Configuracao conf = new Configuracao(settings);
		// Utiliza o layout customizado para o Alert
		final Dialog dialog = new Dialog(EmissaoMapaViagemActivity.this);
		dialog.setContentView(R.layout.alert_senha);
		dialog.setTitle("Acesso Restrito");
		dialog.setCancelable(false);

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);

		final EditText edtSenha = (EditText) dialog.findViewById(R.id.edtSenhaConf);
		Button btnEntrar = (Button) dialog.findViewById(R.id.btnEntrar);
		Button btnSair = (Button) dialog.findViewById(R.id.btnSair);
		
		btnEntrar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (conf.getSenha().equals(edtSenha.getText().toString())){
					dialog.dismiss();
				}else{
					
					edtSenha.setText(null);
					
				}
			}
		});
		
		btnSair.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		dialog.show();
	}
	
	
}
