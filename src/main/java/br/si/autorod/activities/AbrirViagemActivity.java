/*
 * Opens a trip. The user checks a direction, chooses a line in a search dialog, picks a departure
 * time from the spinner and enters driver, collector and odometer values; Abrir then copies all of
 * this into the ViagemCobrador backed by "prefsViagem" and saves it. The radio listener, the
 * dialog and both buttons share that one viagem object. Changing direction clears the line, hour
 * and direction in viagem and empties the spinner, so the times listed always belong to the
 * current direction. A direction must be checked before a line is picked, because both the dialog
 * and Abrir read the checked radio button.
 */
package br.si.autorod.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.si.autorod.R;
import br.si.autorod.adapters.LinhaAdapter;
import br.si.autorod.dao.Database;
import br.si.autorod.model.Configuracao;
import br.si.autorod.model.Horario;
import br.si.autorod.model.Linha;
import br.si.autorod.model.ViagemCobrador;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class AbrirViagemActivity extends Activity {
	Configuracao conf;
    ViagemCobrador viagem;
	Spinner spnHr;
	TextView lvCodVeiculo, lvData, lvDescLinha;
	Button btnPesqLinha, btnAbrir, btnCancelar;
	RadioGroup rdIdaVolta;
	EditText edtCodMotorista, edtCodCobrador, edtOdometroIni;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abertura_viagem);
		
		SharedPreferences myPrefs = getSharedPreferences("prefsPrinter", MODE_PRIVATE);
		SharedPreferences prefsViagem = getSharedPreferences("prefsViagem", MODE_PRIVATE);
		// viagem starts from whatever is already saved in "prefsViagem" and is overwritten only
		// when Abrir succeeds.
		viagem = new ViagemCobrador(prefsViagem);
		conf = new Configuracao(myPrefs);

		rdIdaVolta = (RadioGroup) findViewById(R.id.rdIdaVolta);
		
		lvCodVeiculo = (TextView) findViewById(R.id.lvCodVeiculo);
		lvData = (TextView) findViewById(R.id.lvData);
		lvDescLinha = (TextView) findViewById(R.id.lvDescLinha);
		spnHr = (Spinner) findViewById(R.id.spHora);
		
		btnPesqLinha = (Button)findViewById(R.id.btnSearchLinha);
		btnAbrir = (Button)findViewById(R.id.btnAbrirViagem);
		btnCancelar = (Button)findViewById(R.id.btnCancelar);

		edtCodMotorista = (EditText) findViewById(R.id.edtCodMotorista);
		edtCodCobrador = (EditText) findViewById(R.id.edtCodCobrador);
		edtOdometroIni = (EditText) findViewById(R.id.edtOdometro);
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String dataAtual = sdf.format(new Date());

		lvData.setText(dataAtual);
		// The vehicle code comes from configuration and cannot be edited here; Abrir copies the
		// same value into viagem.
		lvCodVeiculo.setText(conf.getCodVeiculo());
		edtCodMotorista.setText("0");
		edtCodCobrador.setText("0");
		edtOdometroIni.setText("0");
		
		// Line, times and direction all depend on the direction, so any change discards them and
		// the line must be searched again.
		rdIdaVolta.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				edtCodMotorista.setText("0");
				edtCodCobrador.setText("0");
				edtOdometroIni.setText("0");
				spnHr.setAdapter(null);
				lvDescLinha.setText("");
                viagem.setCodLinha("");
                viagem.setHora("");
                viagem.setIdaVolta("");
			}
		});
		
		btnPesqLinha.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				showAlertSearchLinha();
				
			}
		});
		
		btnAbrir.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The spinner is empty until a line is picked after the last direction change, or
				// when that line has no times in this direction.
				if(spnHr.getCount() == 0) {
                    Toast.makeText(getApplicationContext(), "Selecione o horário da viagem ", Toast.LENGTH_LONG).show();
                    return;
                }

				if(viagem.getCodLinha() == "") {
                    Toast.makeText(getApplicationContext(), "Selecione a linha ", Toast.LENGTH_LONG).show();
                    return;
                }

                // The driver and collector codes are stored as typed, with no numeric check.
                viagem.setCodCobrador(edtCodCobrador.getText().toString());
                viagem.setCodMotorista(edtCodMotorista.getText().toString());
                // parseInt throws on empty or non-numeric text, and then nothing is saved. The field
                // starts as "0".
                try {
                    viagem.setOndometroInicial(Integer.parseInt(edtOdometroIni.getText().toString()));
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), "Informe o odômetro ", Toast.LENGTH_LONG).show();
                    return;
                }
                // The selected item is one of the getHoraSaida strings loaded when the line was
                // picked.
                viagem.setHora(String.valueOf(spnHr.getSelectedItem()));
                viagem.setcodVeiculo(conf.getCodVeiculo());
                viagem.setDtViagem(lvData.getText().toString());

                int radioButtonId = rdIdaVolta.getCheckedRadioButtonId();

                RadioButton tipo = (RadioButton)findViewById(radioButtonId);

                // This comparison is exact and lower-case, while the dialog upper-cases the label
                // first. If the label matches neither, idaVolta keeps the value set when the line
                // was picked.
                if(tipo.getText().toString().equals("ida")){
                    viagem.setIdaVolta("I");
                }
                else if (tipo.getText().toString().equals("volta")){
                    viagem.setIdaVolta("V");
                }

                // Nothing reaches "prefsViagem" before this point, so each early return above
                // leaves the saved trip unchanged.
                viagem.savePrefs();

                Toast.makeText(getApplicationContext(), "Viagem Aberta", Toast.LENGTH_LONG).show();

				finish();
			}
		});
		
		btnCancelar.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Shows a full-width dialog that first lists every line. Typing filters the list through
	 * getAllLinhasByDesc. Tapping a line stores its code and the current direction in viagem,
	 * shows its description and loads that line's departure times for the direction into the hour
	 * spinner.
	 */
	private void showAlertSearchLinha(){
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.alert_search_linhasecao);
		dialog.setTitle("..::Buscar Linha::..");
		
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);
		
		EditText edtSearch = (EditText)dialog.findViewById(R.id.edtDesc);
		Button btnCancelar = (Button)dialog.findViewById(R.id.btnCancelar);
		final ListView lvLinhas = (ListView)dialog.findViewById(R.id.listLinhaSecao);
		// db is final because the text watcher below keeps using it for each filter query while
		// the dialog is open.
		final Database db = new Database(getApplicationContext());
		
		List<Linha> col = db.getAllLinha();
		final ArrayList<Linha> listaLinhas = new ArrayList<Linha>();
		
		for (Iterator<Linha> iterator = col.iterator(); iterator.hasNext();) {
			Linha linha = iterator.next();
			listaLinhas.add(linha);
		}
		
		LinhaAdapter adapter = new LinhaAdapter(getApplicationContext(), listaLinhas);
		lvLinhas.setAdapter(adapter);
		
		lvLinhas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> lvLinhas, View view,
					int position, long id) {
				// The item is read from the list's current adapter, so after filtering the
				// position points into the filtered list, not the first full list.
				final Linha linha = (Linha) lvLinhas.getItemAtPosition(position);
				
				viagem.setCodLinha(linha.getCodLinha());

                int radioButtonId = rdIdaVolta.getCheckedRadioButtonId();

                RadioButton tipo = (RadioButton)findViewById(radioButtonId);

                // Upper-casing lets "Ida", "ida" or "IDA" all match.
                if(tipo.getText().toString().toUpperCase().equals("IDA")){
                    viagem.setIdaVolta("I");
                }
                else if (tipo.getText().toString().toUpperCase().equals("VOLTA")){
                    viagem.setIdaVolta("V");
                }

				lvDescLinha.setText(linha.getDescricao());

                Database db = new Database(getApplicationContext());

				// The query uses the direction set just above, so the spinner only offers times
				// for the checked direction.
				List<Horario> col = db.getHorariosByLinha(viagem.getCodLinha(), viagem.getIdaVolta());

                ArrayList<String> itens = new ArrayList<String>();

                for(Horario horario : col) {
                    itens.add(horario.getHoraSaida());
                }

                // The same spinner_item layout is used for both the closed spinner and its
                // drop-down rows.
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, itens);
                dataAdapter.setDropDownViewResource(R.layout.spinner_item);
                spnHr.setAdapter(dataAdapter);
				
				dialog.dismiss();
			}
		});
		
		btnCancelar.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		edtSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke rebuilds the list from a new query and replaces the adapter, so
				// the typed text is always applied to the full set of lines.
				ArrayList<Linha> lst = new ArrayList<Linha>();
				
				List<Linha> col = db.getAllLinhasByDesc(s.toString(), "");
				
				for (Iterator<Linha> iterator = col.iterator(); iterator.hasNext();) {
					Linha linha = iterator.next();
					lst.add(linha);
				}
				
				LinhaAdapter adapter = new LinhaAdapter(getApplicationContext(), lst);
				lvLinhas.setAdapter(adapter);				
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
}
