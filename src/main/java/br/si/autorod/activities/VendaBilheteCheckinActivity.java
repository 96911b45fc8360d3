/*
 * Loads a ticket named by intent extras (QR code, or number plus series), shows its details and
 * checks whether it may be checked in at this device, then runs the check-in and prints a boarding
 * receipt over Bluetooth. onCreate runs the lookup and the checks; the emit button is made visible
 * only when every check passes. oBilhete, NumBlh, SerieBlh and conf are filled in onCreate and
 * read later by SetCheckin, printTicket and MontaComprovante. In vehicle mode the ticket is
 * compared with the trip saved in the "prefsViagem" preferences; in agency mode it is compared
 * with the current date and time.
 */
package br.si.autorod.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.si.autorod.R;
import br.si.autorod.dao.Database;
import br.si.autorod.model.Bilhete;
import br.si.autorod.model.Configuracao;
import br.si.autorod.model.Linha;
import br.si.autorod.model.ViagemCobrador;

import com.fenrino.p25.util.Util;
import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class VendaBilheteCheckinActivity extends Activity {

	/**
	 * Filled from the intent extras. If the activity starts without extras, these stay null and
	 * are passed to GetBilhete as null.
	 */
	String QrCode;
	String NumBlh;
	String SerieBlh;
	String Conexao;
	/**
	 * Result string of the last check-in call; only "Ok" is treated as success.
	 */
	String ok;

	TextView lvAgencia;
	TextView lvDescLinha;
	TextView lvDtEmissao;
	TextView lvHorario;
	TextView lvDtViagem;
	TextView lvLocalizador;
	TextView lvNomePax;
	TextView lvDocumento;
	TextView lvOrigem;
	TextView lvDestino;
	TextView lvLugar;
	TextView lvDescVia;
	TextView lvHoraEmbarque;
	TextView lvValorTotal;

	Button btnEmitir;
	Button btnCancelar;

	/**
	 * Set once in onCreate. Null means the lookup found nothing; after a successful check-in it is
	 * passed to printTicket.
	 */
	private Bilhete oBilhete;
	TextView tvAviso;
	private View painelDados;
	private View painelPercurso;
	Configuracao conf;
	ViagemCobrador viagemCobrador;
	Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bilhete);

		// The same "prefsPrinter" preferences are read again in printTicket for the PrinterType
		// key.
		SharedPreferences prefs = getSharedPreferences("prefsPrinter", MODE_PRIVATE);
		conf = new Configuracao(prefs);

		// Preenche o cabecalho do Percurso
		lvAgencia        = findViewById(R.id.lvAgenciaBlh);
		lvDescLinha      = findViewById(R.id.lvDescLinhaBlh);
		lvDtViagem       = findViewById(R.id.lvDataViagemBlh);
		lvHorario        = findViewById(R.id.lvHorarioBlh);
		lvDtEmissao      = findViewById(R.id.lvDtEmissaoBlh);

		// Preenche o cabecalho do Bilhete
		lvLocalizador 	 = findViewById(R.id.lvLocalizador);
		lvNomePax     	 = findViewById(R.id.lvNomePax);
		lvDocumento  	 = findViewById(R.id.lvDocumento);
		lvOrigem         = findViewById(R.id.lvOrigemBlh);
		lvDestino        = findViewById(R.id.lvDestinoBlh);
		lvLugar          = findViewById(R.id.lvLugarBlh);
		lvHoraEmbarque 	 = findViewById(R.id.lvHorarioEmbarqueBlh);
		lvValorTotal     = findViewById(R.id.lvTotalTarifas);
		tvAviso          = findViewById(R.id.tvAviso);

		btnEmitir        = (Button) findViewById(R.id.btnEmitirMapaBlh);
		btnCancelar      = (Button) findViewById(R.id.btnCancelarEmissaoBlh);
		painelDados      = findViewById(R.id.painelDados);
		painelPercurso   = findViewById(R.id.painelPercurso);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			QrCode = extras.getString("QrCode");
			NumBlh = extras.getString("NumBlh");
			SerieBlh = extras.getString("SerieBlh");
			Conexao = extras.getString("Conexao");
		}

		// Any value other than "V", including null, selects agency mode, because "V".equals(null)
		// is false.
		if ("V".equals(conf.getTipo())) { // Apenas no Veículo
			lvAgencia.setText("Veículo: "+ conf.getCodVeiculo());
		} else {                               // Apenas na Agência
			lvAgencia.setText("Agência: "+ conf.getCodigoAgencia());
		}

		// Any exception from the lookup, from the date parsing or from the checks below ends in
		// the catch at the end, which shows a generic warning and hides the emit button.
		try {
			// Pesquisar o Bilhete.
			oBilhete = new GetBilhete(QrCode, NumBlh, SerieBlh,  conf.getSerie()).execute().get();

			// A null ticket leaves every field as "?" and hides both panels; only the cancel
			// button stays usable.
			if (oBilhete == null) {
				tvAviso.setText("Bilhete não encontrado. Dirija-se ao guichê.");
				tvAviso.setVisibility(TextView.VISIBLE);
				btnEmitir.setEnabled(false);
				btnEmitir.setVisibility(Button.GONE);
				hidePaineis();
				btnEmitir.setEnabled(false);
				btnEmitir.setVisibility(Button.GONE);
				lvLocalizador.setText("Localizador: "+ "?");
				lvDescLinha.setText("?");
				lvDtEmissao.setText("?");
				lvHorario.setText("?");
				lvDtViagem.setText("?");
				lvNomePax.setText("?");
				lvDocumento.setText("?");
				lvOrigem.setText("?");
				lvDestino.setText("?");
				lvLugar.setText("?");
				lvHoraEmbarque.setText("?");
				lvValorTotal.setText("?");
				btnCancelar.setOnClickListener(view -> finish());
				return;
			} else {
				showPaineis();
				btnCancelar.setOnClickListener(view -> finish());

				// The service dates are expected as yyyy-MM-dd. A different format throws
				// ParseException, which goes to the outer catch.
				SimpleDateFormat fmtEntrada = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat fmtSaida   = new SimpleDateFormat("dd/MM/yyyy");
				// Replaces the extras with the ticket's own number and series. This way SetCheckin
				// and the receipt use the stored identifiers even when the ticket was found by QR
				// code.
				NumBlh = oBilhete.getNumBlh();
				SerieBlh = oBilhete.getSerieBlh();

				Date dataViagem = fmtEntrada.parse(oBilhete.getDataViagem());
				Date dataEmissao = fmtEntrada.parse(oBilhete.getDataEmissao());

				lvDescLinha.setText(oBilhete.getDescLinha());
				lvDtEmissao.setText("Emitido em: "+ fmtSaida.format(dataEmissao));
				lvHorario.setText(oBilhete.getHora());
				lvDtViagem.setText(fmtSaida.format(dataViagem));
				lvLocalizador.setText("Localizador: "+ NumBlh + "/" + SerieBlh);

				// An empty value and the literal "anyType{}" are both treated as a missing
				// passenger name.
				if (TextUtils.isEmpty(oBilhete.getNomePax()) || "anyType{}".equals(oBilhete.getNomePax()))
					lvNomePax.setText("?");
				else
					lvNomePax.setText(oBilhete.getNomePax());

				if (TextUtils.isEmpty(oBilhete.getIdentidade()) || "anyType{}".equals(oBilhete.getIdentidade()))
					lvDocumento.setText("Docto: não informado");
				else
					lvDocumento.setText("Docto: "+ oBilhete.getIdentidade());

				lvOrigem.setText(oBilhete.getOrigem());
				lvDestino.setText(oBilhete.getDestino());
				lvLugar.setText(oBilhete.getLugar());
				lvHoraEmbarque.setText(oBilhete.getHoraSaidaAgc());
				// The total is shown as produced by String.valueOf, without currency or decimal
				// formatting.
				lvValorTotal.setText(String.valueOf(oBilhete.getVlTotal()));

				// Checks line, then hour, then date against the saved trip. The first mismatch
				// shows its warning and returns, leaving the emit button hidden.
				if ("V".equals(conf.getTipo())) { // Apenas no Veículo
					SharedPreferences prefsViagem = getSharedPreferences("prefsViagem", MODE_PRIVATE);
					viagemCobrador = new ViagemCobrador(prefsViagem);

					SimpleDateFormat fmtData = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
					String dtBilhete = fmtData.format(dataViagem);
					String dtViagem = viagemCobrador.getDtViagem();

					// If the ticket's line code is null, this call throws; the outer catch handles
					// it.
					if (!oBilhete.getCodLinha().equals(viagemCobrador.getCodLinha())) {
						showWarn("Linha do bilhete diferente da linha em viagem");
						return;
					}

					// The trip hour is saved with a colon and the ticket hour without one, so
					// "14:30" is reduced to "1430" before comparing.
					if (!oBilhete.getHora().equals(viagemCobrador.getHora().replace(":", ""))) {
						showWarn("Horário do bilhete é diferente do horário da viagem");
						return;
					}

					// Both sides are in dd/MM/yyyy: dtBilhete is reformatted from the parsed
					// travel date, and the trip date is used as stored.
					if (!dtBilhete.equals(dtViagem)) {
						showWarn("Data do bilhete é diferente da data da viagem");
						return;
					}

				} else { // Apenas na Agência
					// Impede fazer checkin em dias diferentes do bilhete no dia atual.
					if (!isHoje(oBilhete.getDataViagem())) {
						// Also reached when the ticket date cannot be parsed in any format isHoje
						// accepts.
						showWarn("Data do bilhete é diferente da data atual");
						return;
					}

					// Verifica hora do bilhete x hora atual.
					if (!horaBilheteMenorQueAgora(oBilhete.getHora())) {
						// The comparison is strict. A 1430 ticket is rejected at 14:30 and
						// accepted from 14:31.
						showWarn("Horário do bilhete deve ser menor que o horário atual");
						return;
					}
				}

				// Emitir só se estiver aberto
				if ("AT".equals(oBilhete.getSituacao())) {
					// This check runs after the mode checks. A redeemed ticket on the wrong line
					// therefore shows the line warning instead of this one.
					showWarn("Bilhete já resgatado");
					return;
				}
				// The only place the emit button is turned on.
				btnEmitir.setEnabled(true);
                btnEmitir.setVisibility(Button.VISIBLE);
			}
		}
		catch (Exception e) {
			tvAviso.setText("Não foi possível carregar o bilhete. Tente novamente.");
			tvAviso.setVisibility(TextView.VISIBLE);
			btnEmitir.setEnabled(false);
			btnEmitir.setVisibility(Button.GONE);
		}

		// Each warning path returns early, so this line is reached only when all checks passed or
		// after the catch, where the button is already hidden.
		btnEmitir.setOnClickListener(view -> SetCheckin());
	}

	// Exibe um aviso ao usuário e oculta o botão de emissão
	private void showWarn(String mensagem) {
		// The toast disappears after a while, but tvAviso keeps the message on screen.
		Toast.makeText(getApplicationContext(), mensagem, Toast.LENGTH_LONG).show();
		tvAviso.setText(mensagem);
		tvAviso.setVisibility(TextView.VISIBLE);
		btnEmitir.setEnabled(false);
		btnEmitir.setVisibility(Button.GONE);
	}

	private void hidePaineis() {
		// The null checks let the activity work with a layout that has no such panels.
		if (painelDados != null) {
			painelDados.setVisibility(View.GONE);
		}
		if (painelPercurso != null) {
			painelPercurso.setVisibility(View.GONE);
		}
	}

	private void showPaineis() {
		if (painelDados != null) {
			painelDados.setVisibility(View.VISIBLE);
		}
		if (painelPercurso != null) {
			painelPercurso.setVisibility(View.VISIBLE);
		}
	}

	// ================= Faz o Checkin do Bilhete ================
	private void SetCheckin() {

		try {
			// get() blocks until the call ends. Only SetCheckin's "Ok" counts as success; its
			// "Falhou" and an exception, mapped to "false", are failures.
			ok = new SetCheckin(NumBlh, SerieBlh,  conf.getSerie()).execute().get();
		} catch (Exception e) {
			ok = "false";
		}

		// On failure the button stays visible, so the user can retry. On success the receipt is
		// printed and its result is ignored.
		if (!"Ok".equals(ok)) {
			Toast.makeText(getApplicationContext(), "Não foi possível fazer o check-in. Tente novamente.", Toast.LENGTH_LONG).show();
		}
		else {
			Toast.makeText(getApplicationContext(), "Check-in efetuado.", Toast.LENGTH_LONG).show();

			printTicket(oBilhete);

			// INVISIBLE keeps the button's space in the layout, unlike GONE.
			btnEmitir.setVisibility(Button.INVISIBLE);
		}
	}

	private boolean printTicket(Bilhete bilhete) {
		// The printer type decides the route. "P" prints through the ESC/POS library on the first
		// paired Bluetooth printer; "D" uses the BlueToothPrinter helper. Any other type builds no
		// receipt and returns true.
		SimpleDateFormat fmtTime = new SimpleDateFormat("HH:mm");
		Date dataAtual = new Date();
		String dataBilhete = formatarDataViagem(bilhete.getDataViagem());
		String horaAtual = fmtTime.format(dataAtual);
		NumberFormat formatter = NumberFormat.getNumberInstance();
		formatter.setMinimumFractionDigits(2);

		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		String dataAgora = sdf.format(new Date());

		Database database = new Database(getApplicationContext());
		Linha oLinha = database.getLinhaByCod(bilhete.getCodLinha());
		StringBuffer comprovanteBuffer = new StringBuffer(100);

		// Lê o tipo de impressora
		SharedPreferences prefs = getSharedPreferences("prefsPrinter", MODE_PRIVATE);
		// Printer type defaults to "B". Only "D" and "P" use "\n" line breaks; every other type
		// uses "\r".
		String tipoPrinter = prefs.getString("PrinterType", "B");
		String quebraLinha;
		if (tipoPrinter.equals("D") || tipoPrinter.equals("P"))
			quebraLinha ="\n";
		else
			quebraLinha ="\r";

		if (tipoPrinter.equals("P")) {
			BluetoothConnection printerConnection = BluetoothPrintersConnections.selectFirstPaired();
			if (printerConnection != null) {
				MontaComprovante(comprovanteBuffer, quebraLinha, bilhete);
				try {
					// The arguments are 203 dpi, a 48 mm paper width and 32 characters per line,
					// the same width used by Util.center in MontaComprovante.
					new EscPosPrinter(printerConnection, 203, 48f, 32).printFormattedText(comprovanteBuffer.toString());
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "Erro na impressão...", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				// Disconnect runs even after a print error, because the catch does not return.
				printerConnection.disconnect();
			} else {
				Toast.makeText(this, "Impressora não conectada!", Toast.LENGTH_SHORT).show();
			}

		} else if (tipoPrinter.equals("D")) {
			// Testar conexão
			try {
				//CONEXÃO COM IMPRESSORA
				String mensagemErro = BlueToothPrinter.testarConexaoBT(this);
				// A non-null message means the connection test failed, so the receipt is not even
				// built.
				if (mensagemErro != null) { 							//Falha: desiste da impressão
					Toast.makeText(this, mensagemErro, Toast.LENGTH_LONG).show();
					return false;
				}
				MontaComprovante(comprovanteBuffer, quebraLinha, bilhete); //Conectou: prossegue com a montagem da string
				BlueToothPrinter.printFast(comprovanteBuffer, this); 	//ENVIA A STRING PARA IMPRESSÃO
			}
			catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Erro na impressão...", Toast.LENGTH_LONG).show();
				e.printStackTrace();
				return false;
			}
		}
		// Only failures in the "D" branch return false; failures in the "P" branch still reach
		// true.
		return true;
	}

	// Converte a data do bilhete (yyyy-MM-dd) para dd/MM/yyyy
	private String formatarDataViagem(String dataViagem) {
		try {
			// Turns a yyyy-MM-dd value into dd/MM/yyyy. If parsing fails, the raw string is
			// returned unchanged, so the receipt still shows something.
			return new SimpleDateFormat("dd/MM/yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(dataViagem));
		} catch (ParseException e) {
			return dataViagem;
		}
	}

	/**
	 * Appends the receipt text to the given buffer, using the given line break. It reads
	 * lvDescLinha, so it must run after onCreate has filled that view. The line code and prefix
	 * come from the local Database lookup by the ticket's line code.
	 */
	private void MontaComprovante(StringBuffer comprovanteBuffer, String quebra, Bilhete bilhete) {
		String dataFormatada = formatarDataViagem(bilhete.getDataViagem());
		Database database = new Database(getApplicationContext());
		Linha oLinha = database.getLinhaByCod(bilhete.getCodLinha());

		comprovanteBuffer.append(quebra);
		comprovanteBuffer.append(quebra);
		comprovanteBuffer.append(quebra);
		comprovanteBuffer.append("===============================");

		// Only series "2" and "7" add a company header block; any other series goes straight from
		// one separator to the next.
		if(conf.getSerie().equals("2")){
			comprovanteBuffer.append(quebra);
			comprovanteBuffer.append("EXPRESSO MODELO");
			comprovanteBuffer.append(quebra);
			comprovanteBuffer.append("COMPANHIA FICTICIA");
			comprovanteBuffer.append(quebra);
		}
		if(conf.getSerie().equals("7")){
			comprovanteBuffer.append(quebra);
			comprovanteBuffer.append("Empresa Modelo Rodoviaria");
			comprovanteBuffer.append(quebra);
			comprovanteBuffer.append("CNPJ 00.000.000/0001-00");
			comprovanteBuffer.append(quebra);
			comprovanteBuffer.append("Rua Ficticia,SN");
			comprovanteBuffer.append(quebra);
			comprovanteBuffer.append("CIDADE EXEMPLO/UF");
			comprovanteBuffer.append(quebra);
		}
		comprovanteBuffer.append("===============================");
		comprovanteBuffer.append(quebra);
		// Centers the title within 32 characters, matching the printer line width set for the "P"
		// route.
		comprovanteBuffer.append(Util.center("COMPROVANTE EMBARQUE", 32));
		comprovanteBuffer.append(quebra);
		comprovanteBuffer.append("===============================");
		comprovanteBuffer.append(quebra);
		comprovanteBuffer.append("Cod. Agencia: " + conf.getCodigoAgencia());
		comprovanteBuffer.append(quebra);
		comprovanteBuffer.append("Equip: " + conf.getSerialNumber());
		comprovanteBuffer.append(quebra);
		comprovanteBuffer.append(quebra);
		comprovanteBuffer.append("Localizador: " + bilhete.getNumBlh() + "/" + bilhete.getSerieBlh());
		comprovanteBuffer.append(quebra);
		comprovanteBuffer.append("Data: " + dataFormatada);
		comprovanteBuffer.append(quebra);
		comprovanteBuffer.append("Linha: " + lvDescLinha.getText().toString());
		comprovanteBuffer.append(quebra);
		comprovanteBuffer.append("Codigo / Prefixo: " + oLinha.getCodLinha() + " / " + oLinha.getPrefixo());
		comprovanteBuffer.append(quebra);
		String originDestination = bilhete.getOrigem() + "/" + bilhete.getDestino();
		// For "V" tickets, origin and destination are swapped by splitting on "/", so "A/B" is
		// printed as "B/A".
		if("V".equals(bilhete.getIdaVolta())){
			String[] values = originDestination.split("/");
			originDestination = values[1] + "/" + values[0];
		}
		comprovanteBuffer.append("Secao: " + originDestination);
		comprovanteBuffer.append(quebra);
		comprovanteBuffer.append(quebra);
		comprovanteBuffer.append("Hora: " + bilhete.getHora());
		comprovanteBuffer.append(quebra);
		comprovanteBuffer.append("===============================");
		comprovanteBuffer.append(quebra);
		comprovanteBuffer.append("Nome: " + bilhete.getNomePax());
		comprovanteBuffer.append(quebra);
		comprovanteBuffer.append(quebra);
	}

	/**
	 * Verifica se o horário do bilhete (HH:mm ou HHmm) é menor que o horário atual.
	 * @param hrBilhete Horário do bilhete no formato HH:mm ou HHmm
	 * @return true se horário do bilhete < horário atual, false caso contrário
	 */
	private boolean horaBilheteMenorQueAgora(String hrBilhete) {
		// A null or blank hour returns false, which makes the agency check reject the ticket.
		if (hrBilhete == null || hrBilhete.trim().isEmpty()) {
			return false;
		}

		try {
			// Formato esperado HH:mm ou HHmm
			hrBilhete = hrBilhete.trim();

			// Parse do horário do bilhete; the ticket hour comes as "HHmm", as stored.
			String[] parts = hrBilhete.contains(":") ? hrBilhete.split(":") : new String[]{hrBilhete.substring(0, 2), hrBilhete.substring(2)};
			// "14:30" and "1430" give 14*60+30 = 870 minutes.
			int hrBilheteInt = Integer.parseInt(parts[0]);
			// With a colon and nothing after it, as in "14:", split gives one part, so the minutes
			// default to 0 (840 minutes).
			int minBilheteInt = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
			int totalMinBilhete = (hrBilheteInt * 60) + minBilheteInt;

			// Pega horário atual
			Calendar agora = Calendar.getInstance();
			int horaAtual = agora.get(Calendar.HOUR_OF_DAY);
			int minutoAtual = agora.get(Calendar.MINUTE);
			// Only the time of day is compared; whether the date is today is checked separately by
			// isHoje.
			int totalMinAtual = (horaAtual * 60) + minutoAtual;

			// Compara
			return totalMinBilhete < totalMinAtual;

		} catch (Exception e) {
			// Se houver erro no parsing, retorna false
			return false;
		}
	}

	/**
	 * Tries each format in strict mode, and the first one that parses decides the result. A
	 * yyyy-MM-dd value fails dd/MM/yyyy because of the separators, then parses with the second
	 * format. Two dates match when year and day of year are equal.
	 */
	private boolean isHoje(String dataBilhete) {
		if (dataBilhete == null || dataBilhete.trim().isEmpty()) return false;

		// Tentar parsear em formatos diferentes
		String[] fmts = { "dd/MM/yyyy", "yyyy-MM-dd", "ddMMyyyy" };
		for (String f : fmts) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(f, Locale.getDefault());
				sdf.setLenient(false);
				java.util.Date d = sdf.parse(dataBilhete.trim());
				Calendar hoje = Calendar.getInstance();
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				return hoje.get(Calendar.YEAR) == c.get(Calendar.YEAR) && hoje.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR);
			} catch (java.text.ParseException ignored) { }
		}
		// Reached only when none of the three formats parses the value.
		return false;
	}
}
