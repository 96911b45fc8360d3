/*
 * Sells a single agency bus ticket. The operator picks a direction, a date, a line and a section,
 * which fill the fare fields and the list of departure hours. Saving builds a sale, prints it and
 * stores it. One Venda object is shared by the search dialogs, the save handler and the ticket
 * text builders, and it is overwritten on every sale. Printing comes before storing: the sale is
 * saved only when printTicket returns true, and the form is then cleared. The ticket text goes
 * into one buffer through MontaCorpo and, when a passenger name is typed, MontaComprovante, and is
 * then sent to a Bluetooth printer chosen by a stored mode.
 */
package br.si.autorod.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.si.autorod.R;
import br.si.autorod.adapters.LinhaAdapter;
import br.si.autorod.adapters.SecaoAdapter;
import br.si.autorod.dao.Database;
import br.si.autorod.model.Configuracao;
import br.si.autorod.model.FormaPag;
import br.si.autorod.model.Horario;
import br.si.autorod.model.Linha;
import br.si.autorod.model.Secao;
import br.si.autorod.model.Venda;

import com.fenrino.p25.util.Util;
import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosEncodingException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VendaAgenciaActivity extends Activity {
	List<Venda> lstVenda = new ArrayList<Venda>();
	EditText edtVlr, edtSeguro, edtPedagio, edtTotalAgc, edtNomePax, edtDocto;
	TextView lvData, lvCodAgencia, lvDescLinha, lvDescSecao;
	Button btnDtViagem, btnPesqLinha, btnPesqSecao, btnSalvar, btnCancelar;
	Spinner spnHrViagem, spnFormaPag;
	CheckBox chkSeguro, chkTaxa, chkEmPe;
	/**
	 * UltimaSecao keeps the last text typed in the section filter, so the next section dialog
	 * reopens with it. IdaVolta caches the direction code, "I" or "V", and is read again from the
	 * radio group before each query and each print.
	 */
	String UltimaSecao, IdaVolta;
	/**
	 * Gets its line and section codes from the search dialogs and every other field from the save
	 * handler; the same instance is reused for each sale.
	 */
	Venda venda;
	Configuracao conf;
	ProgressBar pb;
	private Handler mhandler;
	RadioGroup rdIdaVolta;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venda_passagem_agencia);
		
		
		// This is the same preference file that printTicket reads the printer mode from.
		SharedPreferences prefs = getSharedPreferences("prefsPrinter", MODE_PRIVATE);
		
		venda = new Venda();
		conf = new Configuracao(prefs);
		
		lvCodAgencia = (TextView) findViewById(R.id.lvCodAgencia);
		lvData = (TextView) findViewById(R.id.lvData);
		lvDescLinha = (TextView) findViewById(R.id.lvDescLinha);
		lvDescSecao = (TextView) findViewById(R.id.lvDescricaoSecao);
		btnDtViagem = (Button) findViewById(R.id.btnDtViagem);
		spnHrViagem = (Spinner) findViewById(R.id.spHora);
		spnFormaPag = (Spinner) findViewById(R.id.spFormaPag);
		btnPesqLinha = (Button) findViewById(R.id.btnSearchLinha);
		btnPesqSecao = (Button) findViewById(R.id.btnSearchSecao);
		btnSalvar = (Button) findViewById(R.id.btnSalvarVenda);
		btnCancelar = (Button) findViewById(R.id.btnCancelarVenda);
		edtVlr = (EditText) findViewById(R.id.edtValor);
		edtSeguro = (EditText) findViewById(R.id.edtSeguroAgc);
		edtPedagio = (EditText) findViewById(R.id.edtPedagioAgc);
		chkSeguro = (CheckBox) findViewById(R.id.chkSeguro);
		chkTaxa = (CheckBox) findViewById(R.id.chkTaxa);
		chkEmPe = (CheckBox) findViewById(R.id.chkEmPe);
		edtTotalAgc = (EditText) findViewById(R.id.edtTotalAgc);
		edtNomePax = (EditText) findViewById(R.id.edtNomePax);
		edtDocto = (EditText) findViewById(R.id.edtDocto);
		rdIdaVolta = (RadioGroup) findViewById(R.id.rdIdaVolta);
		mhandler = new Handler();

		// Today's date in dd/MM/yyyy is shown both as the issue date and as the default travel
		// date. The section dialog compares these two texts to decide whether departures that have
		// already passed are hidden.
		DateFormat dtFormat = new SimpleDateFormat("dd/MM/yyyy");
		Date hj = new Date();
		String data = dtFormat.format(hj);
		UltimaSecao = "";
		IdaVolta = "I" ; 
		
		
		lvData.setText(data);
		lvCodAgencia.setText(conf.getCodigoAgencia());
		btnDtViagem.setText(data);
		btnPesqSecao.setEnabled(true);
		
		Database db = new Database(
				getApplicationContext());
		
		// The payment spinner holds only descriptions; the save handler maps the chosen
		// description back to a FormaPag through getFormaPagByDesc.
		ArrayList<String> lstFormaPag = new ArrayList<String>();
		lstFormaPag.clear();
		for (FormaPag cn : db.getAllFormaPag()) {
			lstFormaPag.add(cn.getDescricao());

		}
		
        ArrayAdapter<String> adp= new ArrayAdapter<String>(getApplicationContext(),
                R.layout.spinner_item, lstFormaPag);
        adp.setDropDownViewResource(R.layout.spinner_item);
        spnFormaPag.setAdapter(adp);
		
		btnDtViagem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dialog id 0 is the travel-date picker built in onCreateDialog.
				showDialog(0);
			}
		});
		
		rdIdaVolta.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching direction clears the form, because lines and sections are queried per
				// direction and the earlier choices no longer apply.
				LimpaCampos();
			}
			
		});
		
		btnPesqLinha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlertSearchLinha();
			}
		});
		
		btnPesqSecao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlertSearchSecao();
			}
		});
		
		btnSalvar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The hour spinner stays empty until a section is picked, and LimpaCampos empties
				// it again, so this check blocks saving without a section.
				if (spnHrViagem.getCount() == 0) {
					Toast.makeText(getApplicationContext(), "Selecione o horário da viagem ",
							Toast.LENGTH_LONG).show();					
					return;
				}

				if (spnFormaPag.getCount() == 0) {
					Toast.makeText(getApplicationContext(), "Selecione a forma de pagto ",
							Toast.LENGTH_LONG).show();					
					return;
				}

				Database db = new Database(getApplicationContext());
				FormaPag FP = db.getFormaPagByDesc(String.valueOf(spnFormaPag.getSelectedItem()));
				
				try {
					venda.setSerie(conf.getSerialNumber());
            		venda.setIdAssociado(conf.getIdAssociado());
	            	venda.setIdFunc(conf.getIdFunc());
	            	venda.setData(new Date());
	            	venda.setHora(String.valueOf(spnHrViagem.getSelectedItem()));
	            	// Lugar becomes "99" when the tax box is checked and "0" otherwise; the ticket
	            	// prints it as Sequencia.
	            	if (chkTaxa.isChecked()){
	            		venda.setLugar("99");
	            	}else{
	            		venda.setLugar("0");
	            	}
	            	
            		venda.setCodVeiculo("9999");
            		venda.setTipoPax("VD");
            		
	            	// An empty or non-numeric value, insurance or toll field throws
	            	// NumberFormatException. The generic catch below reports it, and nothing is
	            	// saved.
	            	String VlTar = edtVlr.getText().toString();
	            	String VlSeg = (chkSeguro.isChecked()) ? edtSeguro.getText().toString() : "0.00";
					// An unchecked insurance or tax box stores 0, so the stored amounts match the
					// total the ticket prints.
					double VlTaxa = (chkTaxa.isChecked()) ? conf.getValorTaxa()  : 0;
	          
					String VlPedagio = edtPedagio.getText().toString();
					
					venda.setVlTarifa(Double.valueOf(VlTar));
					venda.setTxEmbarque(VlTaxa);
					venda.setVlSeg(Double.valueOf(VlSeg));
					venda.setVlPedagio(Double.valueOf(VlPedagio));
					venda.setSituacao("A");
					
					DateFormat dtFormat = new SimpleDateFormat("dd/MM/yyyy");
					// The travel date comes from the button text that onCreate or onDateSet wrote
					// in dd/MM/yyyy; a ParseException lands in the first catch below.
					venda.setDataViagem(dtFormat.parse(btnDtViagem.getText().toString()));	
            		
					// The number is obtained before printing so that it appears on the printed
					// ticket.
					String NBilhete =  db.gerarProximoNumBilhete();
					
            		venda.setNumBilhete(NBilhete);
            		venda.setVlrBagagam(Double.valueOf("0.00"));
            		venda.setIdaVolta(getIdaVolta());
            		venda.setHoraEmissao(new SimpleDateFormat("HH:mm:ss").format(new Date()));
            		
            		venda.setPasseNome("");
            		venda.setPasseNum("");
            		venda.setPasseDtValida("");
            		venda.setPasseRG("");
            		venda.setPasseCPF("");
            		venda.setCodCliente("");
            		venda.setTipoPasse("");
            		venda.setNomePax(edtNomePax.getText().toString());
            		venda.setDoctoPax(edtDocto.getText().toString());
            		venda.setObs("");
            		venda.setIdTipPag(FP.getIdTipPag());
            		venda.setIdAssociado(conf.getIdAssociado());
            		venda.setIdFunc(conf.getIdFunc());
            		
            		// Printing runs before the database write. On false, nothing is stored and the
            		// filled form stays for a retry. Exceptions thrown while printing reach the
            		// generic catch below, which shows the same message.
            		boolean res = printTicket(venda); 
            		if (res==true) {
						db.saveVenda(venda);
						LimpaCampos();
					} else {
						Toast.makeText(getApplicationContext(), "Bilhete não impresso. Tente novamente",
								Toast.LENGTH_LONG).show();
						return;
					}
					
	           	} catch (ParseException exception) {
       				Toast.makeText(getApplicationContext(), "Preecha a data e hora de viagem corretamente. Ex.: DATA: 10/01/1999; HORA: 13:00 " , Toast.LENGTH_LONG).show();
           			
           	} catch (Exception ex) {
           		ex.printStackTrace();
           		Toast.makeText(getApplicationContext(), "Bilhete não impresso. Tente novamente",
           				Toast.LENGTH_LONG).show();
           	}
								
			}
		});

		
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Total is value + toll + insurance (if checked) + config tax (if checked). Example: 10.00
		// + 2.00 + 1.50 with the tax of 3.00 unchecked shows "13.5". An empty or non-numeric field
		// clears the total.
		chkSeguro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				double VlTaxa = conf.getValorTaxa();
				double VlTotalSeg;
				double VlSeg;

				try {
					if (chkSeguro.isChecked()) 
						VlSeg = Double.valueOf(edtSeguro.getText().toString());
					else
						VlSeg = 0;

					VlTotalSeg = Double.valueOf(edtVlr.getText().toString()) + VlSeg + Double.valueOf(edtPedagio.getText().toString());
				} catch (NumberFormatException e) {
					// An empty or non-numeric field, as after the form is cleared, leaves no total.
					edtTotalAgc.setText("");
					return;
				}

				if (chkTaxa.isChecked()) {
					VlTotalSeg = VlTotalSeg + VlTaxa;
				}
					
				edtTotalAgc.setText(Double.toString(VlTotalSeg));				

			}
		});

		// Computes the same total as the insurance box, so toggling either box refreshes it.
		chkTaxa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				double VlTaxa = conf.getValorTaxa();
				double VlTotalSeg;
				double VlSeg;

				try {
					if (chkSeguro.isChecked()) 
						VlSeg = Double.valueOf(edtSeguro.getText().toString());
					else
						VlSeg = 0;

					VlTotalSeg = Double.valueOf(edtVlr.getText().toString()) + VlSeg + Double.valueOf(edtPedagio.getText().toString());
				} catch (NumberFormatException e) {
					// An empty or non-numeric field, as after the form is cleared, leaves no total.
					edtTotalAgc.setText("");
					return;
				}

				if (chkTaxa.isChecked()) {
					VlTotalSeg = VlTotalSeg + VlTaxa;
				}
					
				edtTotalAgc.setText(Double.toString(VlTotalSeg));				

			}
		});

		
	}
	/**
	 * Writes the chosen date onto the travel-date button; the save handler and the hour filter
	 * both read that button.
	 */
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
	 
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        	// monthOfYear is zero-based, hence the +1. Day 5 with monthOfYear 2 gives "05/03/"
        	// followed by the year, the same pattern the save handler parses.
        	String dataIda = String.format("%02d", dayOfMonth) +"/"+ String.format("%02d", (monthOfYear + 1))+ "/" + String.valueOf(year);
       
        	btnDtViagem.setText(dataIda);           
        }
    };
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	// showDialog builds this dialog on its first call and reuses it afterward, so its date
    	// limits are fixed when it first opens.
    	Calendar cal = Calendar.getInstance();
    	switch (id) {
    	case 0:

    		DatePickerDialog pickerDialog = new DatePickerDialog(this, dateListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    		// The minimum is now less one second, so today stays selectable. The maximum is 30
    		// days ahead, from the same Calendar that still holds today.
    		pickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
    		cal.add(Calendar.DATE, 30);
    		pickerDialog.getDatePicker().setMaxDate(cal.getTimeInMillis());
    		
    		return pickerDialog;	

    	
    	}
    	// Any id other than 0 gets no dialog.
    	return null;
    }

    /**
     * Clears the fare, total and passenger fields and both checkboxes. It also removes the hour
     * adapter, so the hour spinner counts zero items. It does not reset venda or UltimaSecao.
     */
    private void LimpaCampos(){
		
    	    edtVlr.setText("");
			lvDescLinha.setText("");
			lvDescSecao.setText("");
			chkSeguro.setChecked(false);
			chkTaxa.setChecked(false);
			edtTotalAgc.setText("");
			
			edtSeguro.setText("");
			edtPedagio.setText("");
			edtNomePax.setText("");
			edtDocto.setText("");
			spnHrViagem.setAdapter(null);
	 }
    
	/**
	 * Opens a full-width dialog that lists the lines of the current direction; choosing one sets
	 * venda's line code and the line label, then dismisses the dialog.
	 */
	private void showAlertSearchLinha() {
		final Dialog d = new Dialog(this);
		d.setContentView(R.layout.alert_search_linhasecao);
		d.setTitle("..::Buscar Linha::..");

		WindowManager.LayoutParams lp = d.getWindow()
				.getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		d.getWindow().setAttributes(
				lp);

		
		// The first list shows every line of the current direction; typing in the filter replaces
		// it with a description search.
		IdaVolta = getIdaVolta();
				
		final EditText edtDesc = (EditText) d
				.findViewById(R.id.edtDesc);
		Button btnCancelar = (Button) d
				.findViewById(R.id.btnCancelar);
		final ListView lvLinhas= (ListView) d
				.findViewById(R.id.listLinhaSecao);

		final Database db = new Database(
				getApplicationContext());
		
		final ArrayList<Linha> linhas = new ArrayList<Linha>();
		
		for (Linha cn : db.getAllLinhaIdaVolta(IdaVolta)) {
			linhas.add(cn);
		}
		
		lvLinhas.setAdapter(new LinhaAdapter(getApplicationContext(),linhas));
			
		lvLinhas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				// Picking a line first clears the earlier fare, section and hours, so a section
				// has to be chosen again.
				LimpaCampos();
				
				final Linha lnh = (Linha) lvLinhas.getItemAtPosition(position);

				venda.setCodLinha(lnh.getCodLinha());
				lvDescLinha.setText(lnh.getDescricao());
				btnPesqSecao.setEnabled(true);
				d.dismiss();
			}
		});

		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		
		// Each change runs the query again with the direction read anew and installs a new adapter
		// instead of filtering the old one.
		edtDesc.addTextChangedListener( new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				IdaVolta = getIdaVolta();
				
				ArrayList<Linha> linhas = new ArrayList<Linha>();
				
				for (Linha cn : db.getAllLinhasByDesc(s.toString(), IdaVolta)) {
					linhas.add(cn);
				}
				
				LinhaAdapter adt = new LinhaAdapter(getApplicationContext(),linhas);
	
				lvLinhas.setAdapter(adt);
	
			}
		
			@Override
			public void afterTextChanged(Editable editable) {
			}
		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}});
		
		
		d.show();
		
	}

	/**
	 * Opens the same dialog layout for sections. Choosing one fills the route labels, the fare
	 * fields, the total and the departure-hour spinner.
	 */
	private void showAlertSearchSecao() {
		final Dialog d = new Dialog(this);
		d.setContentView(R.layout.alert_search_linhasecao);
		d.setTitle("..::Buscar Secao::..");

		WindowManager.LayoutParams lp = d.getWindow()
				.getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		d.getWindow().setAttributes(
				lp);

		
		IdaVolta = getIdaVolta(); 

		
		final EditText edtDesc = (EditText) d
				.findViewById(R.id.edtDesc);
		// This is set before the text watcher is attached, so restoring the previous filter does
		// not fire an extra query.
		edtDesc.setText(UltimaSecao);
		
		Button btnCancelar = (Button) d
				.findViewById(R.id.btnCancelar);
		final ListView lvLinhas= (ListView) d
				.findViewById(R.id.listLinhaSecao);

		final Database db = new Database(
				getApplicationContext());
		
		final ArrayList<Secao> secoes = new ArrayList<Secao>();
		
		// Sections are filtered by text, by the line code held in venda and by the direction.
		for (Secao cn : db.getAllSecoessByDesc(UltimaSecao, venda.getCodLinha(), IdaVolta)) {
			secoes.add(cn);
		}

		SecaoAdapter ad = new SecaoAdapter(getApplicationContext(),secoes);
		
		lvLinhas.setAdapter(ad);

		lvLinhas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				final Secao sc = (Secao) lvLinhas.getItemAtPosition(position);
				
				// A section carries its own line code, so the line label and venda's line code are
				// taken from it, even when it differs from the line picked earlier.
				Linha lnh = db.getLinhaByCod(sc.getCodLinha());
				
				venda.setCodLinha(sc.getCodLinha());
				lvDescLinha.setText(lnh.getDescricao());
				venda.setCodSecao(sc.getCodSecao());
				lvDescSecao.setText(sc.getDescricao());
				
				NumberFormat curFormat = NumberFormat.getCurrencyInstance(); 
				
				edtVlr.setText(sc.getVlrTarifa().toString());
				edtSeguro.setText(sc.getVlrSeguro().toString());
				edtPedagio.setText(sc.getVlrPedagio().toString());
				// Fare and toll, plus insurance and tax as their boxes show, as the sale is
				// saved. Clicking a checkbox recomputes it.
				double soma = sc.getVlrTarifa() + sc.getVlrPedagio() + (chkSeguro.isChecked() ? sc.getVlrSeguro() : 0)
						+ (chkTaxa.isChecked() ? conf.getValorTaxa() : 0);
				edtTotalAgc.setText(Double.toString(soma));
		
				
				Database DB = new Database(
						getApplicationContext());
				
		        ArrayList<String> HrViagemLista = new ArrayList<String>();

		        // The cutoff moves back by the absolute tolerance in minutes, whatever its sign.
		        // At 14:20, a tolerance of 15 or -15 both give "14:05"; a tolerance of zero keeps
		        // the current minute.
		        int tolerancia = conf.getTolera();
		        
		        Calendar minhaHora = Calendar.getInstance();

		        
		        if (tolerancia > 0) {
		        	minhaHora.add(Calendar.MINUTE, (tolerancia * -1));
		        } else {
		        	minhaHora.add(Calendar.MINUTE, tolerancia);
		        }

		        String hora = new SimpleDateFormat("HH:mm").format(minhaHora.getTime());
		        
		        HrViagemLista.clear();
		        for (Horario cn : DB.getAllHorarios(venda.getCodLinha())) {
		        	String Hora = cn.getHoraSaida();
		        	// Viagem no dia de hoje: descarta horários que já passaram
		        	if (btnDtViagem.getText().toString().equals(lvData.getText().toString())){
			        	// Departures are compared as text, which follows time order only for
			        	// zero-padded 24-hour strings like the cutoff. With a cutoff of "14:05",
			        	// "14:00" is dropped and "14:10" is kept.
			        	if (Hora.compareTo(hora)>= 0) {	
			        		HrViagemLista.add(cn.getHoraSaida());
			        	}
		        	} else {
		        		HrViagemLista.add(cn.getHoraSaida());
		        	}
		        }
		        
		        ArrayAdapter<String> adp= new ArrayAdapter<String>(getApplicationContext(),
		                R.layout.spinner_item, HrViagemLista);
		        adp.setDropDownViewResource(R.layout.spinner_item);
		        // Replacing the adapter resets the hour choice; an empty list keeps the save
		        // handler blocking.
		        spnHrViagem.setAdapter(adp);
		        
				d.dismiss();
			}
		});

		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		
		edtDesc.addTextChangedListener( new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				IdaVolta = getIdaVolta();
				
				ArrayList<Secao> secoes = new ArrayList<Secao>();
				
				for (Secao cn : db.getAllSecoessByDesc(s.toString(), venda.getCodLinha(),IdaVolta)) {
					secoes.add(cn);
				}
				
				SecaoAdapter adt = new SecaoAdapter(getApplicationContext(),secoes);
				lvLinhas.setAdapter(adt);
				
				// Stored so that the next opening of this dialog starts from the same filter.
				UltimaSecao = s.toString();
			}
			@Override
			public void afterTextChanged(Editable editable) {
			}
		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}});
		

		d.show();
	}

	
	/**
	 * Maps the checked radio button by its label: "ida" gives "I" and any other label gives "V".
	 * It relies on one button of the group being checked.
	 */
	private String getIdaVolta() {
	
		RadioButton rb = (RadioButton) findViewById(rdIdaVolta.getCheckedRadioButtonId());
		if(rb.getText().toString().equals("ida")) 
			return  "I";
		else
			return "V";
		
	}

	

	/**
	 * Sends the ticket to the printer chosen by the PrinterType preference, which defaults to "B"
	 * when unset. Modes "P" and "D" return false when no printer is reachable, and any other mode
	 * prints nothing. Every path that reaches the end counts one print and returns true, so the
	 * sale is saved. The text is built from the venda field and the form widgets, not from bil.
	 */
	private boolean printTicket(Venda bil) throws EscPosConnectionException, EscPosParserException, EscPosEncodingException, EscPosBarcodeException
	{	
		
		SimpleDateFormat spd = new SimpleDateFormat("dd/MM/yyyy");
    	String dtViagem = spd.format(bil.getDataViagem());
    	spd = new SimpleDateFormat("HH:mm");
    	Date date = new Date();
    	String HrEmissao = spd.format(date);	
				
    	NumberFormat numberFormatter = NumberFormat.getNumberInstance();
		numberFormatter.setMinimumFractionDigits(2);
		
		spd = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");		
		String dtEmissao = spd.format(new Date());
		
		Database db = new Database(getApplicationContext());
		Linha lnh = db.getLinhaByCod(bil.getCodLinha());
		
		StringBuffer labels = new StringBuffer(100);
		IdaVolta = getIdaVolta();
		
		SharedPreferences prefs = getSharedPreferences("prefsPrinter", MODE_PRIVATE);
	    String ModoImp = prefs.getString("PrinterType", "B");
	    String quebraLinha;

	    // "D" and "P" modes break lines with "\n", the only line end their formatted text is split
	    // on; all other modes use "\r".
	    if (ModoImp.equals("D") || ModoImp.equals("P")) 
	    	  quebraLinha = "\n";
	    else
	    	  quebraLinha = "\r";	
	    
		if (ModoImp.equals("P"))
        {	
        	BluetoothConnection connection = BluetoothPrintersConnections.selectFirstPaired();
        	if (connection != null) 
        	{
	        	// The EscPosPrinter arguments are 203 dpi, a 48 mm printing width and 32
	        	// characters per line.
	        	EscPosPrinter printer = new EscPosPrinter(connection, 203, 48f, 32);
	        	try {
	        		MontaCorpo(labels, quebraLinha);
	        	
	        		if (edtNomePax.getText().length() > 0) 
	        			MontaComprovante(labels, quebraLinha);
				
	        		printer.printFormattedText(labels.toString());
	        	} finally {
	        		// Disconnecting in finally releases the Bluetooth link even when building or
	        		// printing throws; those exceptions still propagate to the save handler.
	        		connection.disconnect();
	        	}
        	}
        	else
        	{
        		Toast.makeText(VendaAgenciaActivity.this, "Impressora não conectada!", Toast.LENGTH_SHORT).show();
        		return false;
        	}
        }
		else if (ModoImp.equals("D")) 
        {
		     try{

					// A non-null message means the connection test failed; it is shown and nothing
					// is printed.
					String MsgErro = BlueToothPrinter.testarConexaoBT(VendaAgenciaActivity.this);
					if(MsgErro!=null){
						Toast.makeText(VendaAgenciaActivity.this, MsgErro, Toast.LENGTH_LONG).show();
						return false;
					}	

		        	MontaCorpo(labels, quebraLinha);
		        	
		        	if (edtNomePax.getText().length() > 0) 
		        		MontaComprovante(labels, quebraLinha);
		        
		        	BlueToothPrinter.printFast(labels,VendaAgenciaActivity.this);
		     }catch (Exception ex){
					Toast.makeText(getApplicationContext(), "Erro na impressão...", Toast.LENGTH_LONG).show();
					ex.printStackTrace();
					return false;
		     }	        	
		        
        }
		
		// The print counter is kept in the preferences: a stored count of 41 becomes 42 and is
		// written back.
		int qtdPrints = conf.getQtdPrintsActual();
		qtdPrints++;
		conf.setQtdPrintsActual(qtdPrints);
		conf.savePrefs();

        return true;
	}

	
	/**
	 * Appends the ticket body. Only serie "2" and "7" add issuer header lines. Then come the
	 * agency, equipment and operator lines, the ticket, line, section and hour data, each amount,
	 * the total and the payment form. The line and section descriptions come from the on-screen
	 * labels, while codes and amounts come from venda.
	 */
	private void MontaCorpo(StringBuffer labels, String quebraLinha){
		
		SimpleDateFormat spd = new SimpleDateFormat("dd/MM/yyyy");
    	String dtViagem = spd.format(venda.getDataViagem());
    	spd = new SimpleDateFormat("HH:mm");
    	Date date = new Date();
    	String HrEmissao = spd.format(date);	
		
    	// Amounts show at least two decimals, with the decimal separator of the device locale.
    	NumberFormat numberFormatter = NumberFormat.getNumberInstance();
		numberFormatter.setMinimumFractionDigits(2);
		
		spd = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");		
		String dtEmissao = spd.format(new Date());
		
		Database db = new Database(getApplicationContext());
		Linha lnh = db.getLinhaByCod(venda.getCodLinha());
		
		String nome = venda.getNomePax();
		String doc = venda.getDoctoPax();
    	
        labels.append("===============================");

        
    	if (conf.getSerie().equals("2"))
    	{
			labels.append(quebraLinha);		    	    
			labels.append("EMPRESA ALFA DE");
			labels.append(quebraLinha);		    	    
			labels.append("PASSAGEIROS S/A");
			labels.append(quebraLinha);
			labels.append("CNPJ 00.000.000/0001-00");
			labels.append(quebraLinha);
			labels.append("IE 000000000");
			labels.append(quebraLinha);
			labels.append("RUA EXEMPLO, 100");
			labels.append(quebraLinha);
			labels.append("CIDADE ALFA/UF");
			labels.append(quebraLinha);
    	}

    	if (conf.getSerie().equals("7"))
    	{
			labels.append(quebraLinha);
			labels.append("Agencia Beta Excursoes");
			labels.append(quebraLinha);
			labels.append("CNPJ 11.111.111/0001-11");
			labels.append(quebraLinha);
			labels.append("Avenida Central, 200");
			labels.append(quebraLinha);
			labels.append("CIDADE BETA/UF");
			labels.append(quebraLinha);
    	}

		labels.append(quebraLinha);		    	    
        labels.append("===============================");		       
        labels.append(quebraLinha);		    	    
        labels.append(Util.center("TICKET DE EMBARQUE", 32));
        labels.append(quebraLinha);		    	    
        labels.append("===============================");		       
        labels.append(quebraLinha);
        
        labels.append("Cod. Agencia: " + conf.getCodigoAgencia());
        labels.append(quebraLinha);
        labels.append("Equip: " + conf.getSerialNumber());
        labels.append(quebraLinha);
        labels.append("Emissao: " + dtEmissao);
        labels.append(quebraLinha);
        labels.append("Operador: " + conf.getNomeFunc());
        labels.append(quebraLinha);
        labels.append(quebraLinha);

        labels.append(quebraLinha);

        
        labels.append("Ticket No. " + venda.getNumBilhete());
        labels.append(quebraLinha);		    	    
        labels.append("Data Viagem: " + dtViagem);		       
        labels.append(quebraLinha);
        labels.append("Linha: " + lvDescLinha.getText().toString());
        labels.append(quebraLinha);
        labels.append("Codigo / Prefixo: " + lnh.getCodLinha() + " / " + lnh.getPrefixo());
        labels.append(quebraLinha);
	    labels.append("Secao: " + lvDescSecao.getText().toString());
	    labels.append(quebraLinha);		       	       
        labels.append("Hora: " + venda.getHora());
        labels.append(quebraLinha);
        
        double ValSeg = 0;
        double ValPedag = 0;
        double ValTaxa = 0;
          
        labels.append("Valor Tarifa: " + numberFormatter.format(venda.getVlTarifa()));
        labels.append(quebraLinha);
        // The insurance and tax lines, and their share of the total, follow the current checkbox
        // states.
        if (chkSeguro.isChecked()){
        	ValSeg =  venda.getVlSeg();
        	labels.append("Valor Seguro: " + numberFormatter.format(ValSeg));
        	labels.append(quebraLinha);
        }
        ValPedag = venda.getVlPedagio();
        labels.append("Valor Pedagio: " + numberFormatter.format(ValPedag));
        labels.append(quebraLinha);
        
        if (chkTaxa.isChecked()){
        	ValTaxa = conf.getValorTaxa();
        	labels.append("Valor Taxa: " + numberFormatter.format(ValTaxa));
        	labels.append(quebraLinha);
        }
        		
        double ValTarifa = venda.getVlTarifa();
        
        // The total adds fare, toll and the checked extras. A fare of 10, toll of 2 and insurance
        // of 1.5, with the tax box unchecked, prints 13.50, with the separator set by the locale.
        labels.append("Valor: " + numberFormatter.format(ValTarifa+ValSeg+ValTaxa+ValPedag));
        labels.append(quebraLinha);
        
        labels.append("Forma de Pagto: " + spnFormaPag.getSelectedItem());
        labels.append(quebraLinha);
        
        labels.append(quebraLinha);

        labels.append("Sequencia: " +  venda.getLugar());
        labels.append(quebraLinha);

        labels.append(quebraLinha);

        labels.append("Guarde seu bilhete para fiscalizacao em viagem");
        labels.append(quebraLinha);

        labels.append(quebraLinha);

        labels.append("BOA VIAGEM");
        labels.append(quebraLinha);

        labels.append("===============================");
        labels.append(quebraLinha);

        // The body ends with the identifier returned by conf.getIdf().
        labels.append(conf.getIdf() + "" + "");
        labels.append(quebraLinha);
        
  
	}

	
	/**
	 * Appends a passenger receipt after the body: three blank lines, a shorter header, the ticket
	 * and route data, then the name and document read from the form fields. It is called only when
	 * a name was typed.
	 */
	private void MontaComprovante(StringBuffer labels, String quebraLinha){
		
			SimpleDateFormat spd = new SimpleDateFormat("dd/MM/yyyy");
	    	String dtViagem = spd.format(venda.getDataViagem());
			
			Database db = new Database(getApplicationContext());
			Linha lnh = db.getLinhaByCod(venda.getCodLinha());
	    	
			labels.append(quebraLinha);		    	    
			labels.append(quebraLinha);		    	    
			labels.append(quebraLinha);		    	    
			labels.append("===============================");
			
	    	if (conf.getSerie().equals("2"))
	    	{		    	
				labels.append(quebraLinha);		    	    
				labels.append("EMPRESA ALFA DE");
				labels.append(quebraLinha);		    	    
				labels.append("PASSAGEIROS S/A");
				labels.append(quebraLinha);		    	    
	    	}
	    	
	    	if (conf.getSerie().equals("7"))
	    	{
				labels.append(quebraLinha);
				labels.append("Agencia Beta Excursoes");
				labels.append(quebraLinha);
				labels.append("CNPJ 11.111.111/0001-11");
				labels.append(quebraLinha);
				labels.append("Avenida Central, 200");
				labels.append(quebraLinha);
				labels.append("CIDADE BETA/UF");
				labels.append(quebraLinha);
	    	}
	    	
			labels.append("===============================");		       
			labels.append(quebraLinha);		    	    
			labels.append(Util.center("COMPROVANTE EMBARQUE", 32));
			labels.append(quebraLinha);		    	    
			labels.append("===============================");		       
			labels.append(quebraLinha);
			
			labels.append("Cod. Agencia: " + conf.getCodigoAgencia());
			labels.append(quebraLinha);	        
			labels.append("Equip: " + conf.getSerialNumber());
	        labels.append(quebraLinha);		    	    
	        labels.append(quebraLinha);		    	    
			labels.append("Ticket No. " + venda.getNumBilhete());
			labels.append(quebraLinha);		    	    
			labels.append("Data: " + dtViagem);		       
			labels.append(quebraLinha);
	        labels.append("Linha: " + lvDescLinha.getText().toString());
	        labels.append(quebraLinha);
	        labels.append("Codigo / Prefixo: " + lnh.getCodLinha() + " / " + lnh.getPrefixo());
	        labels.append(quebraLinha);
	        
	        String Secao = lvDescSecao.getText().toString();
	        
	        // Na volta, inverte origem e destino da seção
	        if (IdaVolta == "V") {
	        	String[] Secoesp = null;
	        	Secoesp = Secao.split("/");
	        	// "X/Y" becomes "Y/X"; only the first two parts are kept.
	        	Secao = Secoesp[1] + "/" + Secoesp[0];
	        }
	        	
		    labels.append("Secao: " + Secao);
		    labels.append(quebraLinha);
		    labels.append(quebraLinha);
		    labels.append("Hora: " + venda.getHora());
		    labels.append(quebraLinha);

	        labels.append("===============================");
	        labels.append(quebraLinha);
	        labels.append("Nome: " + edtNomePax.getText());
	        labels.append(quebraLinha);
	        labels.append("Doc: " + edtDocto.getText());
	        labels.append(quebraLinha);
	
	        labels.append("Forma de Pagto: " + spnFormaPag.getSelectedItem());
	        
	}
	
	
	/**
	 * The kk pattern gives hours from 1 to 24, so a time just after midnight reads 24:mm rather
	 * than 00:mm.
	 */
	private String getCurrentTime() {
		SimpleDateFormat spd = new SimpleDateFormat("kk:mm");
		return spd.format(System.currentTimeMillis());
	}

	
	
}
