/*
 * Sells a zero-fare pass ticket for the trip saved in prefsViagem. The screen shows the trip
 * header and collects the passenger's pass data, section and pass type; it prints a ticket and
 * stores the sale only after the print succeeds. onCreate wires the buttons. The section dialog
 * and the date picker fill the section label, venda's section code and the validity button text,
 * which the save handler checks and copies into venda. The save handler then calls printTicket,
 * which builds the text with MontaCorpo, sends it to a Bluetooth printer and gates db.saveVenda on
 * its result. The Venda object and the on-screen fields are shared across these steps, so the
 * ticket text must be built before LimpaCampos clears the form.
 */
package br.si.autorod.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.si.autorod.R;
import br.si.autorod.adapters.SecaoAdapter;
import br.si.autorod.dao.Database;
import br.si.autorod.model.Configuracao;
import br.si.autorod.model.Linha;
import br.si.autorod.model.Secao;
import br.si.autorod.model.TipoPasse;
import br.si.autorod.model.Venda;
import br.si.autorod.model.ViagemCobrador;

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

public class VendaCobradorPasseActivity2 extends Activity {

	TextView lvCodVeiculo;
	TextView lvData;
	TextView lvDescLinha;
	TextView lvDescSecao;
	TextView lvDescHorario;
	Button btnPesqSecao;
	Button btnSalvar;
	Button btnCancelar;
	Button btnDtValida;
	EditText edtNomePasse;
	EditText edtNumPasse;
	EditText edtNumRG;
	EditText edtObs;
	Spinner spnTipoPasse;
	/**
	 * Built from prefsPrinter in onCreate; it supplies the vehicle code, equipment serial,
	 * associate and employee ids, and the print counter that printTicket increments.
	 */
	Configuracao conf;
	ViagemCobrador viagemCobrador;
	/**
	 * One Venda is created in onCreate and reused for every sale on this screen. Only the section
	 * dialog writes its section code, while the save handler overwrites the other fields on each
	 * save.
	 */
	Venda venda;
	/**
	 * Direction read from the trip preferences. "I" labels the line [IDA] and anything else
	 * [VOLTA]; the same value filters both section queries in showAlertSearchSecao.
	 */
	String IdaVolta;
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
	@Override
	public void onDateSet(DatePicker datePicker, int year, int month,
		int day) {
			// DatePicker months are zero-based, hence month+1. For example, day 5, month 2 and
			// year Y give "05/03/Y". The button's own text is the only place the validity date is
			// held until the save handler reads it.
			String dataEscolhida =  String.format("%02d", day) + "/" + String.format("%02d", (month+1)) + "/" + String.valueOf(year);
			btnDtValida.setText(dataEscolhida);
			}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venda_passelivre_cobrador);

		SharedPreferences prefs = getSharedPreferences("prefsPrinter", Context.MODE_PRIVATE);

		SharedPreferences prefsViagem = getSharedPreferences("prefsViagem", Context.MODE_PRIVATE);		
		viagemCobrador = new ViagemCobrador(prefsViagem);	
		venda = new Venda();
		
		conf = new Configuracao(prefs);

		lvCodVeiculo = (TextView) findViewById(R.id.lvCodVeiculo);
		lvData = (TextView) findViewById(R.id.lvData);
		lvDescLinha = (TextView) findViewById(R.id.lvDescricaoLinha);
		lvDescSecao = (TextView) findViewById(R.id.lvDescricaoSecao);
		lvDescHorario = (TextView) findViewById(R.id.lvDescHorario);

		btnPesqSecao = (Button) findViewById(R.id.btnSearchSecao);
		btnSalvar = (Button) findViewById(R.id.btnSalvarVenda);
		btnCancelar = (Button) findViewById(R.id.btnCancelarVenda);
		edtNomePasse = (EditText) findViewById(R.id.edtNomePasse);
		edtNumPasse = (EditText) findViewById(R.id.edtNumPasse);
		btnDtValida = (Button) findViewById(R.id.btnDtValida);
		edtObs = (EditText) findViewById(R.id.edtObs);
		edtNumRG = (EditText) findViewById(R.id.edtNumRG);
		
        spnTipoPasse = (Spinner)findViewById(R.id.spTipoPasse);

		// Acessa o Banco de Dados para o cabeçalho
		Database db = new Database(getApplicationContext());
		// The header line is looked up by the line code of the current trip. MontaCorpo repeats
		// this lookup for the ticket's code and prefix.
		Linha linha = db.getLinhaByCod(viagemCobrador.getCodLinha());

		IdaVolta = viagemCobrador.getIdaVolta();
		if ("I".equals(IdaVolta))
			lvDescLinha.setText(linha.getDescricao() + " [IDA]");
		else
			lvDescLinha.setText(linha.getDescricao() + " [VOLTA]");

		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String dateStr = sdf.format(new Date());
		lvData.setText(dateStr);

		// The departure time shown here is the trip's time, which is also stored as the sale's
		// hora, not the issue time.
		lvDescHorario.setText(viagemCobrador.getHora());
		lvCodVeiculo.setText(conf.getCodVeiculo());

		btnPesqSecao.setEnabled(true);
		
		// Clears the form at start, including the validity button, whose empty text the save
		// handler treats as "no date chosen".
		LimpaCampos();
		
        // The spinner holds descriptions only. The save handler maps the selected text back
        // through getTipoPasseByDesc, so descriptions act as the key for pass types.
        ArrayList<String> lista = new ArrayList<String>();
        lista.clear();
        for (TipoPasse item : db.getAllTipoPasse()) {
            lista.add(item.getDescricao());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, lista);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spnTipoPasse.setAdapter(adapter);		
		
		///////////////////// BOTOES //////////////////////
		
		btnPesqSecao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showAlertSearchSecao();
			}
		});
		

		btnDtValida.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Managed dialog id 0 is built by onCreateDialog as the validity date picker.
				showDialog(0);
			}
		});
		
		
		

		btnSalvar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			
					// Checks run in this order, and the first missing value shows a toast and
					// returns before anything is printed or saved. The section is checked through
					// its label because LimpaCampos clears the label but not venda's section code.
					if (lvDescSecao.getText().toString().isEmpty()) {
						Toast.makeText(getApplicationContext(),
								"Informe a Seção", Toast.LENGTH_LONG).show();
						return;
					}
					if (TextUtils.isEmpty(edtNumPasse.getText().toString())) {
						Toast.makeText(getApplicationContext(),
								"Informe o número do passe", Toast.LENGTH_LONG)
								.show();
						return;
					}
					if (TextUtils.isEmpty(edtNumRG.getText().toString())) {
						Toast.makeText(getApplicationContext(), "Informe o RG",
								Toast.LENGTH_LONG).show();
						return;
					}
					if (TextUtils.isEmpty(btnDtValida.getText().toString())) {
						Toast.makeText(getApplicationContext(),
								"Informe a Data de Validade", Toast.LENGTH_LONG)
								.show();
						return;
					}
					if (TextUtils.isEmpty(edtNomePasse.getText().toString())) {
						Toast.makeText(getApplicationContext(), "Informe o Nome",
								Toast.LENGTH_LONG).show();
						return;
					}
					// The count is zero when the database has no pass types, so there is nothing
					// to select.
					if (spnTipoPasse.getCount() == 0 ) {
						Toast.makeText(getApplicationContext(), "Selecione o tipo de passse ",
								Toast.LENGTH_LONG).show();
						return;
					}

					Database db = new Database(getApplicationContext());
					// The lookup happens before the try block, but its result is first
					// dereferenced inside it, so a failed match ends in the catch below.
					TipoPasse tipoPasse = db.getTipoPasseByDesc(String.valueOf(spnTipoPasse.getSelectedItem()));
					try {
						venda.setSerie(conf.getSerialNumber());
						venda.setIdAssociado(conf.getIdAssociado());
						venda.setIdFunc(conf.getIdFunc());

						venda.setData(new Date());
						venda.setHora(viagemCobrador.getHora());
						venda.setCodLinha(viagemCobrador.getCodLinha());
						// Free-pass sales use fixed values: seat "99", passenger type "PL", zero
						// for every fare, fee, insurance, toll and baggage amount, and payment
						// type 1.
						venda.setLugar("99");
						venda.setTipoPax("PL");
						venda.setVlTarifa(Double.valueOf("0.00"));
						venda.setTxEmbarque(Double.valueOf("0.00"));
						venda.setVlSeg(Double.valueOf("0.00"));
						venda.setVlPedagio(Double.valueOf("0.00"));
						venda.setVlrBagagam(Double.valueOf("0.00"));
						venda.setPasseNome(edtNomePasse.getText().toString());
						venda.setPasseNum(edtNumPasse.getText().toString());
						venda.setPasseDtValida(btnDtValida.getText()
								.toString());
						venda.setPasseRG(edtNumRG.getText().toString());
						venda.setPasseCPF("");
						venda.setSituacao("A");
						venda.setDataViagem(new Date());
						// The ticket number is taken before printing because MontaCorpo prints it
						// on the ticket.
						String nrBilhete = db.gerarProximoNumBilhete();
						venda.setNumBilhete(nrBilhete);
						venda.setIdaVolta(viagemCobrador.getIdaVolta()
								.toUpperCase());
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"HH:mm:ss");
						venda.setHoraEmissao(dateFormat.format(new Date()));
						venda.setCodCliente("");
						venda.setIdTipPag(1);
						venda.setObs(edtObs.getText().toString());
						venda.setTipoPasse(tipoPasse.getCodTipoPasse());
						venda.setIdAssociado(conf.getIdAssociado());
						venda.setIdFunc(conf.getIdFunc());						
						
						 // Printing comes first: the sale is stored only when printTicket returns
						 // true, so an unprinted ticket leaves no record.
						 if (printTicket(venda, "1")) {
							 db.saveVenda(venda);
						 } else {
							Toast.makeText(getApplicationContext(), "Bilhete não impresso. Tente novamente", Toast.LENGTH_LONG).show();
						 }					 
						 // Runs after any completed print attempt, saved or not. When an exception
						 // reaches the catch, the form keeps its values for another try.
						 LimpaCampos();
					} catch (Exception ex) {
						ex.printStackTrace();
						Toast.makeText(getApplicationContext(), "Bilhete não impresso. Tente novamente", Toast.LENGTH_LONG).show();
					}
			}
		});

		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Does not reset the pass-type spinner, the line header or the Venda object, so the previous
	 * section code stays in venda until a new section is picked.
	 */
	private void LimpaCampos() {
		edtNomePasse.setText("");
		edtNumPasse.setText("");
		edtNumRG.setText("");
		btnDtValida.setText("");
		lvDescSecao.setText("");
		edtObs.setText("");
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Activity keeps managed dialogs per id after the first creation, so today's date is read
		// when the picker is first built.
		final Calendar calendar = Calendar.getInstance();
		switch (id) {
		case 0:
			return new DatePickerDialog(this, dateListener,
					calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
		}
		// Ids other than 0 produce no dialog.
		return null;
	}


	/**
	 * Opens a searchable list of sections for the trip's line and direction. Picking one stores
	 * its code in venda and its description in the label the save handler validates.
	 */
	private void showAlertSearchSecao() {
		// custom dialog
		final Dialog dialog = new Dialog(this);

		dialog.setContentView(R.layout.alert_search_linhasecao);
		dialog.setTitle("..::Buscar Secao::..");

		// Widens the dialog to full screen width; the width is changed on the window's current
		// attributes.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);

		final EditText edtDesc = (EditText) dialog.findViewById(R.id.edtDesc);
		final Button btnCancelarSearch = (Button) dialog.findViewById(R.id.btnCancelar);
		final ListView lvLinhas = (ListView) dialog.findViewById(R.id.listLinhaSecao);

		final Database db = new Database(getApplicationContext());
		ArrayList<Secao> secoes = new ArrayList<>();
		// An empty description filter loads the initial list of sections for the line and
		// direction.
		for (Secao item : db.getAllSecoessByDesc("", viagemCobrador.getCodLinha(), IdaVolta)) {
			secoes.add(item);
		}

		SecaoAdapter adapter = new SecaoAdapter(getApplicationContext(), secoes);
		lvLinhas.setAdapter(adapter);

		lvLinhas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id){
				// The clicked item comes from the adapter currently set, which may be a filtered
				// one from the text watcher.
				Secao selectedSecao = (Secao) parent.getItemAtPosition(position);
				venda.setCodSecao(selectedSecao.getCodSecao());
				lvDescSecao.setText(selectedSecao.getDescricao());				
				dialog.dismiss();
			}
		});

		btnCancelarSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		edtDesc.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each text change queries the database again with the typed text and swaps in a
				// new adapter, so the list always reflects the full current filter.
				ArrayList<Secao> secoes = new ArrayList<>();
				for (Secao item : db.getAllSecoessByDesc(s.toString(), viagemCobrador.getCodLinha(), IdaVolta)) {
					secoes.add(item);
				}
				SecaoAdapter adapter = new SecaoAdapter(
						getApplicationContext(), secoes);
				lvLinhas.setAdapter(adapter);
			}
		});

		dialog.show();
	}

	/**
	 * The connection type comes from "PrinterType" in prefsPrinter and defaults to "D". "D" prints
	 * through BlueToothPrinter with "\n". "P" prints through ESC/POS to the first paired Bluetooth
	 * printer with "\n" too. Any other type prints nothing. False is returned when no "P" printer is
	 * paired and on "D" failures; ESC/POS errors propagate as exceptions.
	 */
	private boolean printTicket(Venda venda, String _via) throws EscPosConnectionException, EscPosEncodingException, EscPosBarcodeException, EscPosParserException  {
		StringBuffer textoImpresso = new StringBuffer(100);
		boolean result = true;

		SharedPreferences prefsPrinter = getSharedPreferences("prefsPrinter",	Context.MODE_PRIVATE);
		String tipoConexao = prefsPrinter.getString("PrinterType", "D");
		
		String linefeed;
		// Only types other than "D" and "P" get "\r", and those types send nothing to a printer.
		if (tipoConexao.equals("D") || tipoConexao.equals("P"))
			linefeed = "\n";
		else
			linefeed = "\r";
		
		if (tipoConexao.equals("P")) {
			BluetoothConnection bt = BluetoothPrintersConnections.selectFirstPaired();

			if (bt != null) {
				EscPosPrinter printer;
				// EscPosPrinter takes printer dpi, paper width in millimetres and characters per
				// line, here 203, 48 and 32; 32 matches the width MontaCorpo passes for centering.
				printer = new EscPosPrinter(bt, 203, 48f, 32);
	
				try {
					MontaCorpo(textoImpresso, linefeed, _via);
					printer.printFormattedText(textoImpresso.toString());
				} finally {
					bt.disconnect();
				}
			} else {
				Toast.makeText(this, "Impressora não conectada!",
						Toast.LENGTH_SHORT).show();
				return false;
			}
		} else {
			if (tipoConexao.equals("D")) {
				try {
					String mensagem =  BlueToothPrinter.testarConexaoBT(VendaCobradorPasseActivity2.this);
					
					if(mensagem != null){
						Toast.makeText(VendaCobradorPasseActivity2.this, mensagem, Toast.LENGTH_LONG).show();
					    return false;
					}
					
					MontaCorpo(textoImpresso, linefeed, _via);
					BlueToothPrinter.printFast(textoImpresso, VendaCobradorPasseActivity2.this);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							"Erro na impressão...", Toast.LENGTH_LONG).show();
					e.printStackTrace();
					return false;
				}
			}
		}
		
		// Reached after a successful "D" or "P" print and also for types that print nothing. The
		// counter is saved to preferences straight away.
		int lastPrint = conf.getQtdPrintsActual();
		conf.setQtdPrintsActual(lastPrint + 1);
		conf.savePrefs();
				
		return result;
	}

	/**
	 * Appends the ticket text to the buffer using the given linefeed. Besides the parameters, it
	 * reads the venda field, the current time and the line, section and pass-type widgets, so it
	 * must run before LimpaCampos.
	 */
	private void MontaCorpo(StringBuffer textoImpresso, String linefeed, String _via) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		String dataPassagem = dateFormat.format(venda.getDataViagem());

		SimpleDateFormat dateFormatEmissao = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		String dataEmissao = dateFormatEmissao.format(new Date());

		SimpleDateFormat dateFormatPassagem = new SimpleDateFormat("dd/MM/yyyy");
		String dataPagamento = dateFormatPassagem.format(new Date());

		NumberFormat formatter = NumberFormat.getCurrencyInstance();
		formatter.setMinimumFractionDigits(2);

		Database db = new Database(getApplicationContext());
		Linha vLinha = db.getLinhaByCod(venda.getCodLinha());

		textoImpresso.append("===============================");
		// The company header block depends on the configured series: one block for "2", another
		// for "7", none otherwise.
		if (conf.getSerie().equals("2")) {
			textoImpresso.append(linefeed);
			textoImpresso.append("EMPRESA ALFA");
			textoImpresso.append(linefeed);
			textoImpresso.append("PASSAGEIROS S/A");
			textoImpresso.append(linefeed);
			textoImpresso.append("CNPJ 00.000.000/0001-00");
			textoImpresso.append(linefeed);
			textoImpresso.append("IE 000000000");
			textoImpresso.append(linefeed);
			textoImpresso.append("RUA EXEMPLO, 100");
			textoImpresso.append(linefeed);
			textoImpresso.append("CIDADE EXEMPLO/UF");
			textoImpresso.append(linefeed);
		}

		if (conf.getSerie().equals("7")) {
			textoImpresso.append(linefeed);
			textoImpresso.append("Empresa Beta Excursoes");
			textoImpresso.append(linefeed);
			textoImpresso.append("CNPJ 11.111.111/0001-11");
			textoImpresso.append(linefeed);
			textoImpresso.append("Rua Modelo, 200");
			textoImpresso.append(linefeed);
			textoImpresso.append("CIDADE MODELO/UF");
			textoImpresso.append(linefeed);
		}

		textoImpresso.append("===============================");
		textoImpresso.append(linefeed);

		// Util.center receives 32, the same character count the ESC/POS printer is set to.
		textoImpresso.append(Util.center("TICKET PASSE LIVRE", 32));
		textoImpresso.append(linefeed);
		// With the save handler's "1" this becomes "1a Via".
		textoImpresso.append(Util.center(_via	+ "a Via", 32));
		textoImpresso.append(linefeed);
		textoImpresso.append("===============================");
		textoImpresso.append(linefeed);
		textoImpresso.append("Cod. Veiculo: " + conf.getCodVeiculo());
		textoImpresso.append(linefeed);
		textoImpresso.append("Equip: " + conf.getSerialNumber());
		textoImpresso.append(linefeed);
		// Both "Data" lines use the moment of printing, not the sale's stored data or dataViagem.
		textoImpresso.append("Data: " + dataEmissao);
		textoImpresso.append(linefeed);
		textoImpresso.append(linefeed);
		textoImpresso.append("Ticket No. " + venda.getNumBilhete());
		textoImpresso.append(linefeed);
		textoImpresso.append("Data: " + dataPagamento);
		textoImpresso.append(linefeed);
		// The route and section text come from the screen labels rather than from venda, so they
		// show what the operator saw when saving.
		textoImpresso.append("De/Para: " + lvDescLinha.getText().toString());
		textoImpresso.append(linefeed);
		textoImpresso.append("Codigo / Prefixo: " + vLinha.getCodLinha() + " / " + vLinha.getPrefixo());
		textoImpresso.append(linefeed);
		textoImpresso.append("Secao: " + lvDescSecao.getText().toString());
		
		textoImpresso.append(linefeed);
		textoImpresso.append(linefeed);
		textoImpresso.append("Nome: " + venda.getPasseNome().toString());
		textoImpresso.append(linefeed);
		// The printed pass type is the spinner's description, while venda stores only the matching
		// code.
		textoImpresso.append("Tipo Passe: " + spnTipoPasse.getSelectedItem());
		textoImpresso.append(linefeed);
		textoImpresso.append("Num Passe: " + venda.getPasseNum().toString());
		textoImpresso.append(linefeed);
		textoImpresso.append("Num RG: " + venda.getPasseRG().toString());
		textoImpresso.append(linefeed);
		textoImpresso.append("Validade: " + venda.getPasseDtValida().toString());
		textoImpresso.append(linefeed);
		textoImpresso.append("Observacao: " + venda.getObs().toString());
		textoImpresso.append(linefeed);
		textoImpresso.append("POLTRONA: **");
		textoImpresso.append(linefeed);
		textoImpresso.append("Hora Saida: " + venda.getHora());
		textoImpresso.append(linefeed);
		textoImpresso.append("Operador: " + conf.getNomeFunc());
		textoImpresso.append(linefeed);
		textoImpresso.append(linefeed);
		textoImpresso.append("Guarde seu ticket para fiscalizacao em viagem");
		textoImpresso.append(linefeed);
		textoImpresso.append("=======================");
		textoImpresso.append(linefeed);

		// The last line is the configuration's Idf value, converted to text by concatenation with
		// an empty string.
		textoImpresso.append(conf.getIdf() + "");
		textoImpresso.append(linefeed);
	}
}
