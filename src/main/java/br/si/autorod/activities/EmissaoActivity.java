/*
 * Lets an agency operator pick a travel date, a line and one of its departure hours, enter a
 * vehicle code, save or update a trip record for that choice, and print a trip map of the matching
 * sales in summary or per-passenger form. Picking a line in the search dialog fills the hour
 * spinner. Picking an hour looks up an existing map and sets MapaJaExiste and oViagem, which the
 * emit button reads to choose between inserting and updating. Printing reads the printer type from
 * the "prefsPrinter" preferences and builds the text in a StringBuffer with a line break that
 * depends on that type. Writing each sale row also stores the typed vehicle code back into that
 * sale's record.
 */
package br.si.autorod.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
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
import br.si.autorod.model.FormaPag;
import br.si.autorod.model.Horario;
import br.si.autorod.model.Linha;
import br.si.autorod.model.Venda;
import br.si.autorod.model.ViagemCobrador;
import br.si.autorod.utils.Utils;

import com.fenrino.p25.bluetooth.BlueToothServicesP25;
import com.fenrino.p25.pockdata.PocketPos;
import com.fenrino.p25.util.Printer;
import com.fenrino.p25.util.Util;
import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosEncodingException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EmissaoActivity extends Activity {
	
	Button btnEmitir,btnCancelar,btnDt,btnPesqLinha;
	TextView lvCodAgencia,lvData,lvDescLinha;
	Spinner spnHrViagem;
	EditText edtVeiculo;
	RadioGroup rgTipo;
	RadioButton rbAnalitico,rbSintetico;
	/**
	 * Set only by the line list click handler and reset to empty by LimparCampos. The saved trip
	 * and every sales query take it exactly as it stands.
	 */
	String codLinhaSelected;
	/**
	 * Wires the views and listeners. The date button text starts as today in dd/MM/yyyy, and later
	 * code parses that text and passes it to queries, so both the picker and the default must keep
	 * that format.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emissao_mapa_agencia);
		// The conf field built here is the one MontaCorpoA8 and MontaCorpoAnalitico read for
		// serial number, operator and agency code. The local Configuracao objects in the print
		// methods do not reach those two builders.
		SharedPreferences prefs =  getSharedPreferences("prefsPrinter", MODE_PRIVATE);
		conf = new Configuracao(prefs);
		
		lvCodAgencia = (TextView) findViewById(R.id.lvCodAgencia);
		lvData = (TextView) findViewById(R.id.lvData);
		lvDescLinha = (TextView) findViewById(R.id.lvDescLinha);
		btnDt= (Button)findViewById(R.id.btnDt);
		spnHrViagem = (Spinner) findViewById(R.id.spHora);
		btnPesqLinha = (Button) findViewById(R.id.btnSearchLinha);
		btnEmitir = (Button) findViewById(R.id.btnEmitirMapa);
		btnCancelar = (Button) findViewById(R.id.btnCancelarEmissao);
		rgTipo = (RadioGroup) findViewById(R.id.rgTipo);
		edtVeiculo = (EditText) findViewById(R.id.edtVeiculo);
		rbAnalitico = (RadioButton) findViewById(R.id.rbMapaAnalitico);
		rbSintetico = (RadioButton) findViewById(R.id.rbMapaSintetico);
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		String sData = dateFormat.format(new Date());
		
		rbAnalitico.setChecked(true);
		lvData.setText(sData);
		btnDt.setText(sData);
		lvCodAgencia.setText(conf.getCodigoAgencia());
		// Starting false means the first emit inserts a new trip unless an hour selection has
		// found an existing map.
		MapaJaExiste= false;
		
		btnDt.setOnClickListener(new View.OnClickListener() {	
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View view) {
				// showDialog with DATE_DIALOG_ID leads to onCreateDialog, which builds the picker.
				// The chosen date comes back through dateListener.
				showDialog(DATE_DIALOG_ID);
				}
		});
		
		btnPesqLinha.setOnClickListener(new View.OnClickListener() {	
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View view) {
				showAlertSearchLinha();
				}
		});
		
		btnEmitir.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View view) {
				// Persists the trip first, then prints, then clears the fields. Any exception,
				// including a date parse failure, ends in the single error toast and skips
				// LimparCampos.
				try {
					Database db = new  Database(getApplicationContext());
					
					// With no existing map, a new trip is built from the spinner hour, the vehicle
					// text and the date button text, with "I" as direction, and saved. Otherwise
					// only the vehicle code of the oViagem loaded by spHoraListener is replaced
					// and the record is updated.
					if (!MapaJaExiste){
						ViagemCobrador oViagem = new  ViagemCobrador();  
						oViagem.setHora(String.valueOf(spnHrViagem.getSelectedItem()));
						oViagem.setcodVeiculo(edtVeiculo.getText().toString());
						oViagem.setDtViagem(btnDt.getText().toString());
						SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
						// parse throws ParseException when the button text does not match
						// dd/MM/yyyy, which lands in the catch below.
						oViagem.setData(format.parse(btnDt.getText().toString()));
						oViagem.setIdaVolta("I");
						oViagem.setCodLinha(codLinhaSelected);
						db.saveViagem(oViagem);					
					}else{
						oViagem.setcodVeiculo(edtVeiculo.getText().toString());
						db.alteraViagem(oViagem);					
					}
					
					String hora = String.valueOf(spnHrViagem.getSelectedItem());
					// This length check runs after the trip has already been written. Text shorter
					// than six characters only shows a toast and prints nothing.
					if (btnDt.getText().toString().length() < 6){
						Toast.makeText(getApplicationContext(), "Preecha a data de viagem.", Toast.LENGTH_LONG).show();
					}else{					
						// The summary path receives the vehicle text as an argument. The
						// analytical path reads edtVeiculo directly inside MontaCorpoAnalitico.
						if (rbSintetico.isChecked())
							printEmissaoA8(btnDt.getText().toString(),hora,codLinhaSelected,edtVeiculo.getText().toString());
						else
							printEmissaoAnalitico(btnDt.getText().toString(),hora,codLinhaSelected);
					}
					// Runs whatever boolean the print methods returned, so the fields are cleared
					// even when printing reported false.
					LimparCampos();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "Erro na impress\u00e3o...", Toast.LENGTH_LONG).show();
				}
			}
		});
		// Closes the screen without saving or printing.
		btnCancelar.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		
	}
	/**
	 * Removing the spinner adapter leaves no hours until another line is picked. The chosen date
	 * and the report type radio stay as they were.
	 */
	private void LimparCampos(){
		lvDescLinha.setText("");
		codLinhaSelected = "";
		edtVeiculo.setText("");
		spnHrViagem.setAdapter(null);
	}
	/**
	 * Passed to showDialog and matched in onCreateDialog. Any other id makes onCreateDialog return
	 * null.
	 */
	static final int DATE_DIALOG_ID = 0;
	@Override
	protected Dialog onCreateDialog(int id) {
		// The picker is initialised with the current calendar date, not with the date shown on the
		// button.
		final Calendar c = Calendar.getInstance();
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, dateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		default:
			break;
		}
		return null;
	}
	/**
	 * Only the button text changes, while lvData keeps today's date. Example: dayOfMonth 5 and
	 * monthOfYear 2 produce "05/03/" followed by the four-digit year, because both parts are
	 * zero-padded to two digits.
	 */
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {		
		@Override
		public void onDateSet(DatePicker datePicker, int yearSelected,
				int monthOfYear, int dayOfMonth) {
		   //Month + 1 pois o calendario inicia o mes em Zero
           String sData = String.format("%02d", dayOfMonth) + "/"
					+ String.format("%02d", monthOfYear + 1) + "/"
					+ String.valueOf(yearSelected);
           btnDt.setText(sData);
		}
	};
	
	/**
	 * Opens a full-width dialog that first lists every line. On each keystroke the list is
	 * replaced by getAllLinhasByDesc results for the typed text, with "" as the second argument.
	 * Choosing an entry stores its code and description, loads its departure hours into the
	 * spinner, attaches spHoraListener, enables the emit button and closes the dialog.
	 */
	private void showAlertSearchLinha() {		
		
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.alert_search_linhasecao);
		dialog.setTitle("..::Buscar Linha::..");
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();  
	    lp.width = WindowManager.LayoutParams.FILL_PARENT;
	    dialog.getWindow().setAttributes(lp);
	    final EditText edtDesc = (EditText) dialog.findViewById(R.id.edtDesc);
	    Button btnCancelar = (Button) dialog.findViewById(R.id.btnCancelar);
	    final ListView lv = (ListView) dialog.findViewById(R.id.listLinhaSecao);
	    final Database db = new Database(getApplicationContext());
	    // Copied into a fresh list so the adapter gets an ArrayList regardless of what getAllLinha
	    // returns.
	    final ArrayList<Linha> arrayList = new ArrayList<Linha>(); 
		List<Linha> linhas = db.getAllLinha();
		
		for (Linha l : linhas) {		
			arrayList.add(l);
		}
		
		LinhaAdapter adapter = new LinhaAdapter(getApplicationContext(), arrayList);
		lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id){
				// The item is read from whatever adapter the list holds now, so after filtering
				// the clicked position maps to the filtered entry.
				Linha linhaselected = (Linha) adapter.getItemAtPosition(position);
				lvDescLinha.setText(linhaselected.getDescricao());
				//Carrega o cód da linha selecionada
				codLinhaSelected = linhaselected.getCodLinha();
				//Carregar as horas da linha selecionada
				Database db = new Database(getApplicationContext());
				ArrayList<String> arrHoras = new ArrayList<String>(); 
				// The hours come from the tapped line's own code, so the spinner lists only that
				// line's departure times.
				List<Horario> horasSaida = db.getAllHorarios(linhaselected.getCodLinha());
				
				for (Horario h : horasSaida) {		
					arrHoras.add(h.getHoraSaida());
				}	
				
				ArrayAdapter<String> dataAdapter;
		        dataAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, arrHoras);
		        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
		        spnHrViagem.setAdapter(dataAdapter);
		        
				// Attached after the new adapter, so each later hour change reruns the map lookup
				// for the current line and date.
				spnHrViagem.setOnItemSelectedListener(new spHoraListener());
				//habilita o btn de imprimir
				btnEmitir.setEnabled(true);
				dialog.dismiss();
		   }
		});
		btnCancelar.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				dialog.dismiss();	
			}		
		});
		edtDesc.addTextChangedListener(new TextWatcher() {
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	// A new adapter is built on every text change. Clearing the text queries with an
		    	// empty description.
		    	ArrayList<Linha> arrayList = new ArrayList<Linha>(); 
		    	
		        List<Linha> linhas = db.getAllLinhasByDesc(s.toString(),"");
				
				for (Linha l : linhas) {		
					arrayList.add(l);
				}
				
				LinhaAdapter adapter = new LinhaAdapter(getApplicationContext(), arrayList);
				lv.setAdapter(adapter);
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		    }

		    @Override
		    public void afterTextChanged(Editable s) {
		    }
		});
		
		dialog.show();			

	}
	
	/**
	 * On each hour selection, queries maps for the selected line, the date button text and the
	 * hour. The first match becomes oViagem and its vehicle code fills edtVeiculo. With no match,
	 * an empty vehicle field only triggers a reminder toast.
	 */
	public class spHoraListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			Database db = new Database(getApplicationContext());
			
	        // Reads the spinner's selected item rather than the position argument. Both give the
	        // same hour string.
	        String hora = String.valueOf(spnHrViagem.getSelectedItem());  
	        //Verifica se existe o mapa de emissão
	        ArrayList<ViagemCobrador> arrayList = new ArrayList<ViagemCobrador>(); 
	    	
			List<ViagemCobrador> mapas = db.getAllMapa(codLinhaSelected,btnDt.getText().toString(),hora);
			
			for (ViagemCobrador m : mapas) {		
				arrayList.add(m);
			}	
			// Reset before the lookup, so a hit from an earlier hour or line never carries over.
			// oViagem may still hold an old object, but the emit button uses it only when this
			// flag is true.
			MapaJaExiste = false;
			if (!arrayList.isEmpty()){
				//Carrega o objeto do mapa encontrado para poder dar update
				oViagem = arrayList.get(0);
				edtVeiculo.setText(oViagem.getcodVeiculo());				
				MapaJaExiste = true;
				Toast.makeText(getApplicationContext(), "Mapa já cadastrado", Toast.LENGTH_LONG).show();
			}else{
				if (edtVeiculo.getText().toString().isEmpty()){
					Toast.makeText(getApplicationContext(), "Informe o veículo", Toast.LENGTH_LONG).show();
				}
			}
							
		}		
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
		
	}
	/**
	 * Configuration loaded in onCreate from the "prefsPrinter" preferences and used for the header
	 * fields of both report builders.
	 */
	Configuracao conf;
	/**
	 * Set only by spHoraListener when a map exists. The emit button's update branch modifies it
	 * and passes it to alteraViagem.
	 */
	ViagemCobrador oViagem;
	/**
	 * Boxed Boolean, assigned in onCreate before any click handler can unbox it.
	 */
	Boolean MapaJaExiste;
    
	/**
	 * Builds an analytical-style map limited to sales of the configured operator, since
	 * conf.getIdFunc() is passed to both queries. It frames the text for the P25 Bluetooth socket.
	 * Here only type "D" gets "\n" as the break.
	 */
	private void printEmissao(String dataViagem,String hora,String codLinha,String codVeiculo){
		Database db = new Database(getApplicationContext());
		Cursor vendas = db.getAllVendasByMapaEmissao(codLinha, dataViagem, hora,"1",conf.getIdFunc());
		Cursor vendasResumoByFormaPag = db.getVendasResumoByFormaPag(codLinha, dataViagem, dataViagem, hora,conf.getIdFunc());
		
		SharedPreferences prefs =  getSharedPreferences("prefsPrinter", MODE_PRIVATE);
		SharedPreferences settings =  getSharedPreferences("prefsPrinter", MODE_PRIVATE);
        Configuracao conf = new Configuracao(prefs);
		String corte,strPrinterType;
		strPrinterType = settings.getString("PrinterType", "B"); 
		if (strPrinterType.equals("D")){
			corte = "\n";
		}else{
			corte = "\r";
		}
		
		// With no sales, only a toast is shown and nothing is sent.
		if (vendas.getCount()== 0){
			Toast.makeText(getApplicationContext(), "Nao ha vendas para os parametros informados",Toast.LENGTH_LONG).show();
		}else{
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
			String sData = dateFormat.format(new Date());
			SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
			String sHora = hourFormat.format(new Date());
			NumberFormat nf = NumberFormat.getNumberInstance();
	        nf.setMinimumFractionDigits(2)   ;    	
	        
			int qTamanhoColDescricao = 25;
			StringBuffer sb = new StringBuffer("");
			sb.append("===============================");
			sb.append(corte);
			sb.append(Util.center("MAPA DE VIAGEM ANALÍTICO", 24));
			sb.append(corte);		
			sb.append("===============================");
			sb.append(corte);									
			sb.append("Equip: "+conf.getSerialNumber());
			sb.append(corte);			
			sb.append("Operador: "+conf.getNomeFunc());
			sb.append(corte);						
			sb.append("Data Emissao: "+sData);
			sb.append(corte);
			sb.append("Cod. Agencia: "+conf.getCodigoAgencia());
			sb.append(corte);
			sb.append("===============================");
			sb.append(corte);
			sb.append(corte);
			sb.append("Linha: "+lvDescLinha.getText().toString());
			sb.append(corte);
			
			sb.append("Data Viagem: "+dataViagem);
			sb.append(corte);
			sb.append("Hora: "+hora);
			sb.append(corte);
			sb.append("Veiculo: "+ codVeiculo);
			sb.append(corte);
			sb.append(corte);
			sb.append("===========BILHETES============");
		    Integer qtdPassag = 0;
		    Double total = 0.0;
            // Column 1 of this cursor is used as the section code for both the lookup and the
            // printed prefix.
            if (vendas != null && vendas.moveToFirst()) {
                do {
                	//Carrega a descrição da seção
                	String sDescSecao = db.getSecaoByCod(vendas.getString(1)).getDescricao();
                	Integer tamanhotot = qTamanhoColDescricao + 1;
                	// The description width shrinks by one character for each code character
                	// beyond the first. Example: a two-character code gives 26 - 1 = 25, so longer
                	// descriptions are cut to 25 characters.
                	Integer vlrTamanholinha = tamanhotot - ( vendas.getString(1).length() -1);
         			//Trunca a descricao se for maior que o tamanho da coluna
         			if (sDescSecao.length() > vlrTamanholinha) { 
    					sDescSecao = sDescSecao.substring(0, vlrTamanholinha); 
    				}
         			FormaPag oForma = db.getFormaPagById(vendas.getInt(vendas.getColumnIndex("idTipPag")));	
         			// The per-ticket value adds five charge columns. Example: 10.00 fare, 1.00
         			// insurance, 2.50 toll, 0.00 baggage and 0.50 boarding fee give 14.00.
         			double valorTotPax = vendas.getDouble(vendas.getColumnIndex("vlTarifa")) + 
         			vendas.getDouble(vendas.getColumnIndex("vlSeg")) + 
         			vendas.getDouble(vendas.getColumnIndex("vlPedagio")) + 
         			vendas.getDouble(vendas.getColumnIndex("vltBagagem")) + 
         			vendas.getDouble(vendas.getColumnIndex("txEmbarque")); 
         			String strSecaoDesc 		= vendas.getString(1) + " " + sDescSecao;
					String valorTotPaxFormated = nf.format(valorTotPax);
					valorTotPaxFormated 		=  Util.rightJustify(valorTotPaxFormated, qTamanhoColDescricao + 6);
					
					sb.append(corte);
					sb.append(strSecaoDesc);
					sb.append(corte);
					sb.append(valorTotPaxFormated);
					qtdPassag+= 1;
					total+= valorTotPax;
					
					// Writing the text also stamps the current vehicle field onto every listed
					// sale record.
					Venda v = db.getVendaByCod(vendas.getString(vendas.getColumnIndex("numBilhete")));
					v.setCodVeiculo(edtVeiculo.getText().toString());
					db.alteraVenda(v);
					
                } while (vendas.moveToNext());
            }
            sb.append(corte);
			sb.append(corte);
			
			String sVlTot = nf.format(total);
			sb.append("Qtd. Passag: " + qtdPassag.toString());
			sb.append(corte);
			sb.append("Total: " + sVlTot);
			sb.append(corte);
			sb.append("===RESUMO POR FORMA DE PAGTO===");
			sb.append(corte);
			if (vendasResumoByFormaPag.moveToFirst()) {
				do {
					FormaPag oForma = db.getFormaPagById(vendasResumoByFormaPag.getInt(0));	
         			double valorTotForma = vendasResumoByFormaPag.getDouble(1);
					String valorTotFormaFormated = nf.format(valorTotForma);
					sb.append(""+ Util.rightJustify(oForma.getDescricao(),20));				
					sb.append(""+ Util.rightJustify(valorTotFormaFormated,10));
					sb.append(corte);
					
				}while (vendasResumoByFormaPag.moveToNext());
			}
			sb.append("===============================");		
			sb.append(corte);
			
			// The same text is rendered twice with different printfont arguments. Both byte arrays
			// are copied back to back into pb, which is framed by PocketPos.FramePack and sent
			// through the P25 socket.
			byte[] sbt = Printer.printfont(sb.toString(), (byte)0, (byte)0x31, (byte)0x1A, (byte)0x00);
			byte[] ssbt = Printer.printfont(sb.toString(), (byte)0x01, (byte)0x30, (byte)0x1A, (byte)0x00);
			int ipb = sbt.length + ssbt.length ;
			byte[] pb = new byte[ipb];
			System.arraycopy(sbt, 0, pb, 0, sbt.length); 
			System.arraycopy(ssbt, 0, pb, sbt.length, ssbt.length); 
			BlueToothServicesP25.sendSocketMsg( PocketPos.FramePack((byte) 0x44, pb,(byte)0, ipb));
			
			
		}		
	}

	/**
	 * Returns false only on the "D" path, when the connection test fails or an exception is
	 * caught. The "P" path returns true even when no printer is paired. Exceptions there propagate
	 * to the emit button's catch. Any other printer type prints nothing and returns true.
	 */
	private boolean printEmissaoA8(String dataViagem,String hora,String codLinha,String codVeiculo) throws EscPosConnectionException, EscPosParserException, EscPosEncodingException, EscPosBarcodeException{

		SharedPreferences settings =  getSharedPreferences("prefsPrinter", MODE_PRIVATE);
		SharedPreferences prefs =  getSharedPreferences("prefsPrinter", MODE_PRIVATE);
		Configuracao conf = new Configuracao(prefs);
		
		String corte,strPrinterType;
		// "D" and "P" printers get "\n" as the line break, the only one their formatted text is
		// split on, and every other type gets "\r". When no type was saved, the default is "B".
		// The same rule is repeated in printEmissaoAnalitico.
		strPrinterType = settings.getString("PrinterType", "B"); 
		if (strPrinterType.equals("D") || strPrinterType.equals("P")){
			corte = "\n";
		}else{
			corte = "\r";
		}
		StringBuffer sb = new StringBuffer("");
	

		if (strPrinterType.equals("P")){
			// Takes the first paired Bluetooth printer, or null when none is paired.
			BluetoothConnection connection = BluetoothPrintersConnections.selectFirstPaired();
			if (connection != null) {
				// In this ESC/POS library the arguments are 203 dpi, a 48 mm printable width and
				// 32 characters per line.
				EscPosPrinter printer = new EscPosPrinter(connection, 203, 48f, 32);	
				try {
					// The body is built only once a connection exists, so sales are stamped with
					// the vehicle code only when a printer was found.
					MontaCorpoA8(sb, corte, dataViagem, hora, codLinha, codVeiculo);
					printer.printFormattedText(sb.toString());										
				} finally {
					// Closed whether the print succeeds or throws.
					connection.disconnect();
				}
			} else {
				Toast.makeText(this, "Impressora não conectada!", Toast.LENGTH_SHORT).show();
			}
		}else if (strPrinterType.equals("D")){
			try{
			// A non-null result is an error message, shown as a toast. In that case the body is
			// never built and no sale is updated.
			String retorno = BlueToothPrinter.testarConexaoBT(this);
			if (retorno != null) {
				Toast.makeText(this, retorno, Toast.LENGTH_LONG).show();
				return false;
			}			
			MontaCorpoA8(sb,corte, dataViagem, hora, codLinha, codVeiculo);
			BlueToothPrinter.printFast(sb, this);
			
			}catch(Exception e){
				Toast.makeText(getApplicationContext(), "Erro na impressão...", Toast.LENGTH_LONG).show();
				e.printStackTrace();
				return false;
			}	
		}
	    return true;
		
	}
	
	/**
	 * Appends the summary map to sb. Both queries pass 0 where printEmissao passes the operator
	 * id. With no sales it only toasts and leaves sb untouched. Each listed sale is updated with
	 * the current vehicle field while its line is written.
	 */
	private void MontaCorpoA8(StringBuffer sb,String corte,String dataViagem,String hora,String codLinha,String codVeiculo){
		//Cria o mapa resumido (sintético)
		Database db = new Database(getApplicationContext());
		Cursor vendas = db.getAllVendasByMapaEmissao(codLinha, dataViagem, hora,"1",0);
		Cursor vendasResumoByFormaPag = db.getVendasResumoByFormaPag(codLinha, dataViagem, dataViagem, hora,0);
		
		if (vendas.getCount()== 0){
			Toast.makeText(getApplicationContext(), "Nao ha vendas para os parametros informados",Toast.LENGTH_LONG).show();
		}else{
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
			String sData = dateFormat.format(new Date());
			SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
			String sHora = hourFormat.format(new Date());	
			NumberFormat nf = NumberFormat.getNumberInstance();
	       	nf.setMinimumFractionDigits(2);  

	        int qTamanhoColDescricao = 30;
			
	    	sb.append("===============================");
			sb.append(corte);
			// The title is centred in 31 columns, the same width as the "=" separator lines.
			sb.append(Util.center("MAPA DE VIAGEM SINTÉTICO", qTamanhoColDescricao  + 1));
			sb.append(corte);		
			sb.append("===============================");
			sb.append(corte);									
			sb.append("Equip: "+conf.getSerialNumber());
			sb.append(corte);			
			sb.append("Operador: "+conf.getNomeFunc());
			sb.append(corte);						
			sb.append("Data Emissao: "+sData);
			sb.append(corte);
			sb.append("Cod. Agencia: "+conf.getCodigoAgencia());
			sb.append(corte);
			sb.append("===============================");
			sb.append(corte);
			sb.append(corte);
			sb.append("Linha: "+lvDescLinha.getText().toString());
			sb.append(corte);
			
			sb.append("Data Viagem: "+dataViagem);
			sb.append(corte);
			sb.append("Hora: "+hora);
			sb.append(corte);
			sb.append("Veiculo: "+ codVeiculo);
			sb.append(corte);
			sb.append(corte);
			sb.append("===========BILHETES============");
		    Integer qtdPassag = 0;
		    Double total = 0.0;
            if (vendas != null && vendas.moveToFirst()) {
                do {
                	//Carrega a descrição da seção
                	Integer iSecao = vendas.getColumnIndex("codSecao");
                	Integer iTarifa = vendas.getColumnIndex("vlTarifa");
                	Integer iPedagio = vendas.getColumnIndex("vlPedagio");
                	String codSecao = vendas.getString(iSecao);
                	String sDescSecao = db.getSecaoByCod(codSecao).getDescricao();                	
                	// Descriptions longer than 31 characters are cut to 31. Example: a
                	// 40-character name keeps its first 31 characters, placed after the code and a
                	// space.
                	Integer tamanhotot = qTamanhoColDescricao + 1;
         			//Trunca a descricao se for maior que o tamanho da coluna
         			if (sDescSecao.length() > tamanhotot) { 
    					sDescSecao = sDescSecao.substring(0, tamanhotot); 
    				}
         			String sSecao = codSecao + " " + sDescSecao;         			
         			
         			// The printed value per ticket is fare plus toll, and the running total adds
         			// the same. Example: a fare of 10.00 and a toll of 2.50 print 12.50 on the
         			// line, in the device's number format, and the total grows by 12.50.
         			double valorTotPax = vendas.getDouble(iTarifa) + vendas.getDouble(iPedagio);
					String valorTotPaxFormated = nf.format(valorTotPax);
					// The amount is right-justified to 31 columns, so it lines up under the
					// separators.
					valorTotPaxFormated = Util.rightJustify(valorTotPaxFormated, qTamanhoColDescricao + 1);
					
					sb.append(corte);
					sb.append(sSecao);
					sb.append(corte);
					sb.append(valorTotPaxFormated);
					qtdPassag+= 1;
					total+= valorTotPax;
					
					Venda v = db.getVendaByCod(vendas.getString(vendas.getColumnIndex("numBilhete")));
					v.setCodVeiculo(edtVeiculo.getText().toString());
					db.alteraVenda(v);
					
                } while (vendas.moveToNext());
            }
            sb.append(corte);
			sb.append(corte);
			
			String sVlTot = nf.format(total);
			sb.append("Qtd. Passag: " + qtdPassag.toString());
			sb.append(corte);
			sb.append("Total: " + sVlTot);
			sb.append(corte);
			sb.append("===RESUMO POR FORMA DE PAGTO===");
			sb.append(corte);
			// Column 0 is the payment type id, column 1 the count and column 2 its total.
			if (vendasResumoByFormaPag.moveToFirst()) {
				do {
					FormaPag oForma = db.getFormaPagById(vendasResumoByFormaPag.getInt(0));	
         			double valorTotForma = vendasResumoByFormaPag.getDouble(2);
					String valorTotFormaFormated = nf.format(valorTotForma);
					// The payment name gets 20 columns and the total gets 10, for a 30-column row.
					sb.append(""+ Util.rightJustify(oForma.getDescricao(),20));				
					sb.append(""+ Util.rightJustify(valorTotFormaFormated,10));
					sb.append(corte);
					
				}while (vendasResumoByFormaPag.moveToNext());
			}
			sb.append("===============================");		
			sb.append(corte);
			
		}		
		
	}
	//Detalhe por pax
	private boolean printEmissaoAnalitico(String dataViagem,String hora,String codLinha) throws EscPosConnectionException, EscPosParserException, EscPosEncodingException, EscPosBarcodeException{

		SharedPreferences settings =  getSharedPreferences("prefsPrinter", MODE_PRIVATE);
		SharedPreferences prefs =  getSharedPreferences("prefsPrinter", MODE_PRIVATE);
		Configuracao conf = new Configuracao(prefs);
		
		Database db = new Database(getApplicationContext());
		Cursor vendas = db.getAllVendasByMapaEmissao(codLinha, dataViagem, hora,"1",0);
		Cursor vendasResumoByFormaPag = db.getVendasResumoByFormaPag(codLinha, dataViagem, dataViagem, hora,0);
		
		
		String corte,strPrinterType;
		strPrinterType = settings.getString("PrinterType", "B"); 
		// Same line-break rule as in printEmissaoA8.
		if (strPrinterType.equals("D") || strPrinterType.equals("P")){
			corte = "\n";
		}else{
			corte = "\r";
		}
		StringBuffer sb = new StringBuffer("");
		if (vendas.getCount()== 0){
			Toast.makeText(getApplicationContext(), "Nao ha vendas para os parametros informados",Toast.LENGTH_LONG).show();
			return true;
		}
		if (strPrinterType.equals("P")){
			BluetoothConnection connection = BluetoothPrintersConnections.selectFirstPaired();
			if (connection != null) {
				// Same printer geometry as the summary path: 203 dpi, 48 mm, 32 characters per
				// line.
				EscPosPrinter printer = new EscPosPrinter(connection, 203, 48f, 32);	
				try {
					MontaCorpoAnalitico(sb, corte, dataViagem, hora, codLinha);
					printer.printFormattedText(sb.toString());										
				} finally {
					connection.disconnect();
				}
			} else {
				Toast.makeText(this, "Impressora não conectada!", Toast.LENGTH_SHORT).show();
			}
		}else if (strPrinterType.equals("D")){
			try{
			// A non-null result aborts before the body is built, so no sale gets the vehicle code.
			String retorno = BlueToothPrinter.testarConexaoBT(this);
			if (retorno != null) {
				Toast.makeText(this, retorno, Toast.LENGTH_LONG).show();
				return false;
			}			
			MontaCorpoAnalitico(sb,corte, dataViagem, hora, codLinha);
			BlueToothPrinter.printFast(sb, this);
			
			}catch(Exception e){
				Toast.makeText(getApplicationContext(), "Erro na impressão...", Toast.LENGTH_LONG).show();
				e.printStackTrace();
				return false;
			}	
		}
	    return true;
		
	}

	
	/**
	 * Appends the per-passenger map without its own empty check, relying on printEmissaoAnalitico.
	 * Date and hour banners are printed whenever a row's value differs from the previous row's, so
	 * grouping depends on the cursor's row order. For each sale it writes ticket number, section,
	 * fare with issue time, insurance and fee, toll and baggage, payment form, optional passenger
	 * and document, and total.
	 */
	private void MontaCorpoAnalitico(StringBuffer sb,String corte, String dataViagem,String hora,String codLinha){
		
		Database db = new Database(getApplicationContext());
		Cursor vendas = db.getAllVendasByMapaEmissao(codLinha, dataViagem, hora,"1",0);
		Cursor vendasResumoByFormaPag = db.getVendasResumoByFormaPag(codLinha, dataViagem, dataViagem, hora,0);
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		String sData = dateFormat.format(new Date());
		SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
		String sHora = hourFormat.format(new Date());	
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMinimumFractionDigits(2);  
		
		int qTamanhoColDescricao = 30;
		
		sb.append("===============================");
		sb.append(corte);
		sb.append(Util.center("MAPA DE VIAGEM ANALITICO", qTamanhoColDescricao  + 1));
		sb.append(corte);		
		sb.append("===============================");
		sb.append(corte);									
		sb.append("Equip: "+conf.getSerialNumber());
		sb.append(corte);			
		sb.append("Operador: "+conf.getNomeFunc());
		sb.append(corte);						
		sb.append("Data Emissao: "+sData);
		sb.append(corte);
		// Here the header shows the vehicle field rather than the agency code used by the summary
		// map.
		sb.append("Cod. Veiculo: " + edtVeiculo.getText().toString());
		sb.append(corte);
		sb.append("===============================");
		sb.append(corte);
		sb.append(corte);
		sb.append("Linha: "+lvDescLinha.getText().toString());
		sb.append(corte);
		
		sb.append("Data Viagem: "+dataViagem);
		sb.append(corte);
		sb.append(corte);
		sb.append("===========BILHETES============");
	    Integer qtdPassag = 0;
	    Double total = 0.0;
	    String strHora = "";
	    String strData = "";
	    if (vendas != null && vendas.moveToFirst()) {
            do {
            	// TextUtils.equals accepts nulls. strData starts as "", so the first row prints
            	// its date banner unless its date is empty.
            	if (!TextUtils.equals(strData, vendas.getString(vendas.getColumnIndex("dataViagem")))) {
            		strData = vendas.getString(vendas.getColumnIndex("dataViagem"));
            		String sData2 = Utils.formatarDataViagem(strData);
            		sb.append(corte);		
					sb.append("***** DATA VIAGEM: " + sData2 + " *****");
            	}
            	// strHora is not reset when the date changes, so a new date whose first row keeps
            	// the previous hour gets no new hour banner.
            	if (!TextUtils.equals(strHora, vendas.getString(vendas.getColumnIndex("hora")))) {
					strHora = vendas.getString(vendas.getColumnIndex("hora"));
					sb.append(corte);			
					sb.append("     *** HORARIO: " + strHora + " ***");
				}
            	
            	//Trecho
            	String sCodTrecho 				= vendas.getString(vendas.getColumnIndex("codSecao"));
            	String strDescSecao 		= db.getSecaoByCod(sCodTrecho).getDescricao();
            	//Tamanho da descricao da secao
           	 	Integer tlinha = 25; 
       			// Section descriptions are capped at 25 characters in this layout.
       			if (strDescSecao.length() > tlinha) { 
           			strDescSecao = strDescSecao.substring(0, tlinha); 
       			}
       			
           	 	//Carrega a forma de pagamento
       			int idPag = vendas.getInt(vendas.getColumnIndex("idTipPag"));
       			String strFormaPag = "**Dinheiro";
       			FormaPag oForma; 
           	 	// An id of zero or less skips the lookup and keeps the "**Dinheiro" label.
           	 	if (idPag > 0){ 
           	 		oForma	= db.getFormaPagById(idPag);	
           	 		strFormaPag	= oForma.getDescricao();
           	 	}
           	 	// Same five-part sum as the other builders. Example: 10.00 + 1.00 + 2.50 + 0.00 +
           	 	// 0.50 gives a passenger total of 14.00.
           	 	double valorTotPax = vendas.getDouble(vendas.getColumnIndex("vlTarifa")) + 
           			vendas.getDouble(vendas.getColumnIndex("vlSeg")) + 
           			vendas.getDouble(vendas.getColumnIndex("vlPedagio")) + 
           			vendas.getDouble(vendas.getColumnIndex("vltBagagem")) + 
           			vendas.getDouble(vendas.getColumnIndex("txEmbarque"));    
       			String strNumBilhete 		= "Bilhete no: " + vendas.getString(vendas.getColumnIndex("numBilhete"));
				String strSecaoDesc 		= sCodTrecho + " " + strDescSecao;
				// The fare line is "Trf:" plus a 9-column amount plus a 14-column issue-time
				// field, 27 characters in all.
				String strVlTarifa 			= "Trf:"+ 
						Util.rightJustify((nf.format(vendas.getDouble(vendas.getColumnIndex("vlTarifa")))),9) 
						+ Util.rightJustify("Hr Emi: " + vendas.getString(vendas.getColumnIndex("horaEmissao")),14);
         			
         		String VlSeg 				= nf.format(vendas.getDouble(vendas.getColumnIndex("vlSeg")));
				String VlPedagio 			= nf.format(vendas.getDouble(vendas.getColumnIndex("vlPedagio")));
				String VlBagagem			= nf.format(vendas.getDouble(vendas.getColumnIndex("vltBagagem")));
				String VlTaxaEmbarque 		= nf.format(vendas.getDouble(vendas.getColumnIndex("txEmbarque")));
				// 4 + 7 + 8 + 7 gives a 26-character insurance and fee line.
				String sLinhaSegTaxa = "Seg:" + Util.rightJustify(VlSeg ,7) + "   Taxa:" + Util.rightJustify(VlTaxaEmbarque, 7);
				
				String sTotPax 				= nf.format(valorTotPax);
				// 4 + 7 + 6 + 7 gives a 24-character toll and baggage line.
				String sLinhaPedagioBag 	=  "Ped:" + Util.rightJustify(VlPedagio,7) + 
											" Bag: " + Util.rightJustify(VlBagagem,7);
				String strLinhaFormaPag = "Forma Pag: " + strFormaPag;
				String strPax = vendas.getString(vendas.getColumnIndex("nomePax"));
				String strDoctoPax = vendas.getString(vendas.getColumnIndex("doctoPax"));
				
				String sTotalFormatado = "*** TOTAL: " + Util.rightJustify(sTotPax , 7);
				qtdPassag+= 1;
				total+= valorTotPax;
				
				//Escreve a linha do extrato
				sb.append(corte);
				sb.append(strNumBilhete);
				sb.append(corte);
				sb.append(strSecaoDesc);
				sb.append(corte);
				sb.append(strVlTarifa);
				sb.append(corte);
				sb.append(sLinhaSegTaxa);
				sb.append(corte);
				sb.append(sLinhaPedagioBag);
				sb.append(corte);
				sb.append(strLinhaFormaPag);
				sb.append(corte);
				// Passenger name and document lines are written only when the value is non-null
				// and not blank after trimming.
				if (strPax != null)
					if (!strPax.trim().isEmpty()){
						sb.append("Pax: " + strPax);
						sb.append(corte);
					}
				if (strDoctoPax != null)
					if (!strDoctoPax.trim().isEmpty()){
						sb.append("Docto: " + strDoctoPax);
						sb.append(corte);
					}
				sb.append(sTotalFormatado);
				
				
				// The sale record is stamped with the vehicle field after its block is written.
				// Rebuilding the report stamps it again.
				Venda v = db.getVendaByCod(vendas.getString(vendas.getColumnIndex("numBilhete")));
				v.setCodVeiculo(edtVeiculo.getText().toString());
				db.alteraVenda(v);
			
            } while (vendas.moveToNext());
        }
        sb.append(corte);
        String sVlTot = nf.format(total);
		sb.append("Qtd. Passag: " + qtdPassag.toString());
		sb.append(corte);		
		sb.append("Total: " + sVlTot);
		sb.append(corte);
		sb.append("===RESUMO POR FORMA DE PAGTO===");
		sb.append(corte);
		
		if (vendasResumoByFormaPag.moveToFirst()) {
			do {
				// Column 0 is the payment type id, column 1 the count and column 2 the total.
				int idPag = vendasResumoByFormaPag.getInt(0);
				int vQtq = vendasResumoByFormaPag.getInt(1);
				FormaPag oForma = db.getFormaPagById(idPag);	
     			double valorTotForma = vendasResumoByFormaPag.getDouble(2);
				String valorTotFormaFormated = nf.format(valorTotForma);
				// Widths 14, 7 and 10 add up to the 31 columns of the separator lines.
				sb.append(""+ Util.rightJustify(oForma.getDescricao(),14));				
				sb.append(""+ Util.rightJustify(String.valueOf(vQtq),7));
				sb.append(""+ Util.rightJustify(valorTotFormaFormated,10));
				sb.append(corte);
				
			}while (vendasResumoByFormaPag.moveToNext());
		}
		sb.append("===============================");		
		sb.append(corte);
	}
	/**
	 * Sends the buffer through BlueToothPrinter.printText with this activity as context.
	 */
	private void SendPrint(StringBuffer sb){
		BlueToothPrinter.printText(sb, this);
	}
	

	//Fim imprimir
	
	
}
