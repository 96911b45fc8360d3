/*
 * Provides the edit screen for the device configuration that Configuracao keeps in "prefsPrinter".
 * onCreate loads every stored value into a field, and Save parses them back, writes them with
 * savePrefs and closes the screen. The IDF date is kept as "dd/MM/yyyy" text on its button: the
 * date picker writes it and Save parses it. A non-cancelable password dialog opens at the end of
 * onCreate and must be passed, or the screen closes.
 */
package br.si.autorod.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import br.si.autorod.R;
import br.si.autorod.model.Configuracao;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ConfPhoneActivity extends Activity {

	Button btnSalvar;
	EditText edtAgencia,edtBilheteIni,edtBilheteFim,edtSeqBilhete,edtSerial,
	edtCidade,edtSerieFiscal,edtIDF,edtSenha,edtCodLinha,edtDiasVencimento,edtQtdMaxBobina,
	edtVeiculo,edtTolera,edtCodTabela, edtValorTaxa, edtCodLinhaAg;
	Button btnDataIdf;
	Spinner spTipo;
	Configuracao conf;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conf_phone);
		SharedPreferences prefsPrinter = getSharedPreferences("prefsPrinter", MODE_PRIVATE);
		conf = new Configuracao(prefsPrinter);

		edtSerial = (EditText)findViewById(R.id.edtSerialNumber);
		edtAgencia = (EditText)findViewById(R.id.edtCodAgencia);
		edtCodTabela = (EditText)findViewById(R.id.edtCodTabela);
		edtVeiculo = (EditText)findViewById(R.id.edtCodVeiculo);
		edtSeqBilhete = (EditText)findViewById(R.id.edtSeqBilhete);
		edtCidade = (EditText)findViewById(R.id.edtCidadeOrigem);
		edtSerieFiscal = (EditText)findViewById(R.id.edtSerieFiscal);
		edtIDF = (EditText)findViewById(R.id.edtIdf);
		edtBilheteIni = (EditText)findViewById(R.id.edtBilheteIni);
		edtBilheteFim = (EditText)findViewById(R.id.edtBilheteFim);
		edtSenha = (EditText)findViewById(R.id.edtSenha);
		edtCodLinha = (EditText)findViewById(R.id.edtLinhaPref);
		edtCodLinhaAg = (EditText)findViewById(R.id.edtLinhaPrefAg);
		edtDiasVencimento = (EditText)findViewById(R.id.edtDiasVencimendo);
		edtQtdMaxBobina = (EditText)findViewById(R.id.edtQtdMaxBobina);
		edtValorTaxa = (EditText)findViewById(R.id.edtValorTaxa);
		edtTolera = (EditText)findViewById(R.id.edtTolera);
		btnDataIdf = (Button)findViewById(R.id.btnDataIdf);
		spTipo = (Spinner)findViewById(R.id.spTipo);
		btnSalvar = (Button)findViewById(R.id.btnSavePhoneConfig);
		// cria uma lista para nossos dados
        List<String> tipo = new ArrayList<String>();
        tipo.add("Agencia");
        tipo.add("Antecipada");
        tipo.add("Cobrador");

        // adapter
        ArrayAdapter<String> tipoAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, tipo);

        tipoAdapter.setDropDownViewResource(R.layout.spinner_item);

        spTipo.setAdapter(tipoAdapter);
        // The stored type maps to a spinner position in list order: "A" to 0, "T" to 1, "V" to 2.
        // Any other value leaves the spinner on its first entry. This order must match both the
        // list above and the mapping used on save.
        if(conf.getTipo().equals("A"))
        	spTipo.setSelection(0);
        else if(conf.getTipo().equals("T"))
        	spTipo.setSelection(1);
        else if(conf.getTipo().equals("V"))
        	spTipo.setSelection(2);
        
		edtSerial.setText(conf.getSerialNumber());
		edtAgencia.setText(conf.getCodigoAgencia());
		edtCodTabela.setText(conf.getCodTabela());
		edtVeiculo.setText(conf.getCodVeiculo());
		edtSeqBilhete.setText(conf.getSeqBilhete().toString());
		edtCidade.setText(conf.getCidadeOrigem());
		edtSerieFiscal.setText(conf.getSerie());
		edtIDF.setText(conf.getIdf());
		edtBilheteIni.setText(conf.getBilheteIni());
		edtBilheteFim.setText(conf.getBilheteFim());
		edtSenha.setText(conf.getSenha());
		edtCodLinha.setText(conf.getCodLinhaPref());
		edtCodLinhaAg.setText(conf.getCodLinhaPrefAg());
		edtDiasVencimento.setText(conf.getDiasVencimento().toString());
		edtQtdMaxBobina.setText(conf.getQtdPrintsMax().toString());
		// Double.toString writes a dot decimal, for example "1.5", which Double.valueOf on save
		// parses back.
		edtValorTaxa.setText(Double.toString(conf.getValorTaxa()));
		edtTolera.setText(Integer.toString(conf.getTolera()));
		// The button text is the only holder of the chosen date until save. On save it is parsed
		// with this same pattern.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String dateString = sdf.format(conf.getDataIDF());
        btnDataIdf.setText(dateString);
		
		btnDataIdf.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The id 0 goes to onCreateDialog. Android keeps a dialog created through
				// showDialog and reuses it on later calls, so the picker opens on the date it was
				// first built with, not on the date shown on the button.
				showDialog(0);
			}
		});
		
		btnSalvar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// If nothing is selected the position is -1, which matches no branch and
					// leaves the type unchanged.
					int posicao = spTipo.getSelectedItemPosition();
					if(posicao == 0)
						conf.setTipo("A");
					else if(posicao == 1)
						conf.setTipo("T");
					else if(posicao == 2)
						conf.setTipo("V");
					conf.setSerialNumber(edtSerial.getText().toString());
					conf.setCodigoAgencia(edtAgencia.getText().toString());
					conf.setCodTabela(edtCodTabela.getText().toString());
					conf.setCodVeiculo(edtVeiculo.getText().toString());
					// An empty or non-numeric field throws NumberFormatException. The generic
					// catch logs it and says so, savePrefs is not reached and the screen stays open.
					// The in-memory conf keeps the values already set before the failing field.
					conf.setSeqBilhete(Integer.parseInt(edtSeqBilhete.getText().toString()));
					conf.setCidadeOrigem(edtCidade.getText().toString());
					conf.setSerie(edtSerieFiscal.getText().toString());
					conf.setIdf(edtIDF.getText().toString());
					conf.setBilheteIni(edtBilheteIni.getText().toString());
					conf.setBilheteFim(edtBilheteFim.getText().toString());
					conf.setSenha(edtSenha.getText().toString());
					conf.setCodLinhaPref(edtCodLinha.getText().toString());
					conf.setCodLinhaPrefAg(edtCodLinhaAg.getText().toString());
					conf.setDiasVencimento(Integer.valueOf(edtDiasVencimento.getText().toString()));
					conf.setQtdPrintsMax(Integer.valueOf(edtQtdMaxBobina.getText().toString()));
					// A comma decimal such as "1,5" is rejected by Double.valueOf and ends in the
					// generic numeric-field message.
					conf.setValorTaxa(Double.valueOf(edtValorTaxa.getText().toString()));
					conf.setTolera(Integer.valueOf(edtTolera.getText().toString()));
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
					// SimpleDateFormat is lenient by default, so out-of-range text such as day 32
					// rolls into the next month instead of failing. Only text that does not fit
					// the pattern raises ParseException.
					Date data = sdf.parse(btnDataIdf.getText().toString());
					conf.setDataIDF(data);
					// Nothing is written unless every field before this point parsed. Success then
					// closes the screen.
					conf.savePrefs();
					finish();
				} catch (ParseException e) {
					Toast.makeText(getApplicationContext(), "Preecha a data idf corretamente. Ex.: 10/01/1999", Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "Preencha os campos numericos corretamente", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		});
		showAlertSenha();
		
	}

	// -------------------- Trabalhando com DataPciker
	@Override  
	protected Dialog onCreateDialog(int id) {  
		// The picker starts on today's date from the device calendar.
		final Calendar c = Calendar.getInstance();	   
		switch (id) {  
		case 0:     
		 return new DatePickerDialog(this, dateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
		}  
		// Any id other than 0 gets no dialog.
		return null;  
	}  

	/**
	 * Reformats the picked date into the pattern that Save parses. monthOfYear counts from 0,
	 * hence the +1. For example, day 7 with month index 0 becomes "07/01/" followed by the year.
	 */
	private DatePickerDialog.OnDateSetListener dateListener = new  DatePickerDialog.OnDateSetListener() {  	   
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {  
			//Definir primeiro o dia, depois o mes e por fim o ano  
			String d = String.format("%02d", dayOfMonth);
			String m = String.format("%02d", monthOfYear+1);
			String y = String.valueOf(year);
			String date = d+"/"+m+"/"+y;
			btnDataIdf.setText(date);
		}
	};
	
	//----ALERT SENHA
		private void showAlertSenha() {
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.alert_senha);
			dialog.setTitle("Acesso Restrito");
			dialog.setCancelable(false);
			final WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			dialog.getWindow().setAttributes(lp);
			final EditText edtSenha = (EditText)dialog.findViewById(R.id.edtSenhaConf);
			Button btnEntrar = (Button)dialog.findViewById(R.id.btnEntrar);
			Button btnSair = (Button)dialog.findViewById(R.id.btnSair);
			btnEntrar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// For types "V" and "A" the entry is compared with a fixed string in the code.
					// For any other type, including "T", it is compared with the stored password.
					// A wrong entry only clears the field, with no limit on attempts.
					if(conf.getTipo().equals("V") || conf.getTipo().equals("A")){
						if(edtSenha.getText().toString().equals("igsg5sig"))
							dialog.dismiss();
						else
							edtSenha.setText(null);
					}else{
						if(conf.getSenha().equals(edtSenha.getText().toString())){
							dialog.dismiss();
						}else{
							edtSenha.setText(null);
						}
					}
				}
			});
			btnSair.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Leaving the dialog also finishes the activity, so the settings cannot be
					// reached without the password.
					dialog.dismiss();
					finish();
				}
			});
			dialog.show();
		}


}
