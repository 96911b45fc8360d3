/*
 * Sells advance travel tickets: the operator picks a travel date, a line, a section of that line,
 * a client, a quantity and a fare, and Salvar prints one ticket at a time. Salvar fills the shared
 * venda with fixed defaults and hands the print Action to an ActionTask. Its run sends the sale
 * through WebService, saves it locally once accepted, prints it with printTicket and MontaCorpo,
 * and only then advances the ticket sequence kept in conf. onPostExecute then starts the next
 * ticket until the requested quantity is reached, without asking while conf's print counter is
 * below its maximum. The fields venda, conf and qtdPrints carry state between these steps, so
 * every ticket reuses the same Venda object.
 */
package br.si.autorod.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.si.autorod.R;
import br.si.autorod.adapters.ClienteAdapter;
import br.si.autorod.adapters.LinhaAdapter;
import br.si.autorod.adapters.SecaoAdapter;
import br.si.autorod.dao.Database;
import br.si.autorod.model.Cliente;
import br.si.autorod.model.Configuracao;
import br.si.autorod.model.Linha;
import br.si.autorod.model.Secao;
import br.si.autorod.model.Venda;
import br.si.autorod.utils.Action;
import br.si.autorod.utils.ActionTask;
import br.si.autorod.ws.WebService;

import com.fenrino.p25.bluetooth.BlueToothServicesP25;
import com.fenrino.p25.util.Util;
import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosEncodingException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VendaAntecipadaActivity extends Activity {


    /**
     * Labels that MontaCorpo reads back: lvNomeCliente is printed as the client; lvCodAgencia and
     * lvData only show the agency code and today's date.
     */
    TextView lvCodAgencia, lvData, lvNomeCliente;

    /**
     * btnDtViagem's text doubles as the chosen travel date; Salvar and the repeat paths parse it
     * back with dd/MM/yyyy.
     */
    Button btnDtViagem, btnPesqLinha, btnPesqSecao, btnPesqCliente, btnSalvar, btnCancelar;
    /**
     * edtQtde is the number of tickets requested, kept at most 100 by its watcher; edtVlr holds
     * the fare text, parsed with Double.valueOf before each ticket.
     */
    EditText edtQtde, edtVlr;
    /**
     * Line and section descriptions, shown on screen and printed on the ticket body.
     */
    TextView lvDescLinha, lvDescSecao;

    /**
     * conf is built from the "prefsPrinter" preferences and supplies the serial, ids, ticket
     * sequence and print counters.
     */
    Configuracao conf;
    /**
     * One Venda is shared by every ticket of this screen; each Salvar or repeat overwrites its
     * fields before print runs.
     */
    Venda venda;

    /**
     * qtdPrints counts only tickets whose print succeeded, and onPostExecute compares it with
     * edtQtde.
     */
    int qtdPrints = 0;
    /**
     * Incremented by printTicket each time it counts a print.
     */
    Integer qtdPrintsVenda = 0;


    /**
     * Receives the picker's choice and stores it as the button's text, which later serves as the
     * travel date.
     */
    private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int ano, int mes, int dia) {

            // The picker's month is zero-based, so day 5 with month index 2 gives "05/03/"
            // followed by the four-digit year.
            String data = String.format("%02d", dia) + "/" + String.format("%02d", (mes + 1)) + "/" + String.valueOf(ano);

            btnDtViagem.setText(data);

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_venda_passagem_antecipada);

        // The same preference file is read again in printTicket and print for the printer type.
        SharedPreferences prefs = getSharedPreferences("prefsPrinter", Context.MODE_PRIVATE);

        venda = new Venda();
        conf = new Configuracao(prefs);


        lvCodAgencia = findViewById(R.id.lvCodAgencia);
        lvData = findViewById(R.id.lvData);
        lvDescLinha = findViewById(R.id.lvDescLinha);
        lvDescSecao = findViewById(R.id.lvDescricaoSecao);
        lvNomeCliente = findViewById(R.id.lvNomeCliente);
        btnDtViagem = findViewById(R.id.btnDtViagem);
        edtQtde = findViewById(R.id.edtQtdTicket);
        btnPesqLinha = findViewById(R.id.btnSearchLinha);
        btnPesqSecao = findViewById(R.id.btnSearchSecao);
        btnPesqCliente = findViewById(R.id.btnSearchCliente);
        btnSalvar = findViewById(R.id.btnSalvarVenda);
        btnCancelar = findViewById(R.id.btnCancelarVenda);
        edtVlr = findViewById(R.id.edtValor);


        edtQtde.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                try {

                    // Upper limit for tickets per sale.
                    int qtdMax = 100;

                    // Integer.valueOf throws on empty or non-numeric text, for example after the
                    // field is cleared, so the catch writes "0". Typing 150 sets "100", which
                    // fires this watcher again; 100 is within the limit, so the rewrite stops
                    // after one round.
                    int qtde = Integer.valueOf(charSequence.toString());

                    if (qtde > qtdMax) {
                        edtQtde.setText(String.valueOf(qtdMax));
                    }


                } catch (Exception e) {
                    edtQtde.setText("0");
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // Today's date for display only; the travel date comes from btnDtViagem.
        String data = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

        lvData.setText(data);
        lvCodAgencia.setText(conf.getCodigoAgencia());


        // Section search stays off until a line is picked, since it filters sections by venda's
        // line code.
        btnPesqSecao.setEnabled(false);


        btnDtViagem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Id 0 is the only id onCreateDialog turns into a date picker.
                showDialog(0);
            }
        });

        btnPesqLinha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlertSearchLinha();
            }
        });

        btnPesqSecao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlertSearchSecao();
            }
        });

        btnPesqCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlertSearchCliente();
            }
        });

        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Used here only to produce a ticket number.
                Database db = new Database(getApplicationContext());

                // An empty or non-numeric fare, or a travel date that does not parse, throws in
                // this block; the error is shown, and nothing is sent or printed.
                try {

                    venda.setSerie(conf.getSerialNumber());

                    venda.setIdAssociado(conf.getIdAssociado());
                    venda.setIdFunc(conf.getIdFunc());
                    venda.setData(new Date());

                    // Placeholder time; print splits it on ":" and later sends "0000" in its
                    // place.
                    venda.setHora("___:___");

                    // Fixed seat "99" and passenger type "A" for every advance ticket.
                    venda.setLugar("99");
                    venda.setTipoPax("A");


                    String vlrTarifa = edtVlr.getText().toString();
                    // A fare with a comma, such as "12,50", or an empty field throws
                    // NumberFormatException here.
                    venda.setVlTarifa(Double.valueOf(vlrTarifa));

                    venda.setTxEmbarque(Double.valueOf("0.00"));


                    venda.setVlSeg(Double.valueOf("0.00"));


                    venda.setVlPedagio(Double.valueOf("0.00"));

                    // Situation "A" until the web service accepts the sale; print then sets "F".
                    venda.setSituacao("A");


                    String dataViagem = btnDtViagem.getText().toString();

                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    Date date = sdf.parse(dataViagem);

                    venda.setDataViagem(date);

                    venda.setVlrBagagam(Double.valueOf("0.00"));

                    venda.setIdaVolta("V");


                    // Seconds are included here but dropped by print, so "14:07:33" is sent as
                    // "1407".
                    venda.setHoraEmissao(new SimpleDateFormat("HH:mm:ss").format(new Date()));

                    // print replaces this number with conf's sequence number before sending.
                    String numBilhete = db.gerarProximoNumBilhete();
                    venda.setNumBilhete(numBilhete);

                    venda.setIdAssociado(conf.getIdAssociado());
                    venda.setIdFunc(conf.getIdFunc());

                    // Runs the print Action with a progress message; results reach the form
                    // through the shared venda and onPostExecute.
                    ActionTask doTask = new ActionTask(VendaAntecipadaActivity.this, print, "imprimindo, aguarde..");
                    doTask.execute();

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Ocorreu um erro, Tente Novamente", Toast.LENGTH_LONG).show();
                }
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves without sending, saving or printing.
                finish();
            }
        });


    }

    /**
     * Builds the date picker for id 0, starting on today's date; any other id yields null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialogo = null;

        Calendar cal = Calendar.getInstance();

        int ano = cal.get(Calendar.YEAR);
        int mes = cal.get(Calendar.MONTH);
        int dia = cal.get(Calendar.DAY_OF_MONTH);


        switch (id) {

            case 0:
                dialogo = new DatePickerDialog(this, dateListener, ano, mes, dia);

                break;

        }

        return dialogo;
    }

    /**
     * Lists every line and filters it by typed description; picking a line stores its code in
     * venda, shows its description and enables section search.
     */
    private void showAlertSearchLinha() {

        final Dialog dialog = new Dialog(this);

        dialog.setContentView(R.layout.alert_search_linhasecao);
        dialog.setTitle("..::Buscar Linha::..");

        // Stretches the dialog to the full screen width.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.getWindow().setAttributes(lp);


        EditText edtDesc = dialog.findViewById(R.id.edtDesc);
        Button btnCancelar = dialog.findViewById(R.id.btnCancelar);
        final ListView lvLinhas = dialog.findViewById(R.id.listLinhaSecao);

        final Database db = new Database(getApplicationContext());
        ArrayList<Linha> arrayLinha = new ArrayList<Linha>();

        // Copied into an ArrayList, the type the adapter is built from.
        List<Linha> linhas = db.getAllLinha();
        for (Linha l : linhas) {
            arrayLinha.add(l);
        }
        lvLinhas.setAdapter(new LinhaAdapter(getApplicationContext(), arrayLinha));

        lvLinhas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                Linha linha = (Linha) parent.getItemAtPosition(position);

                venda.setCodLinha(linha.getCodLinha());
                lvDescLinha.setText(linha.getDescricao());

                // From here section search can query sections of this line.
                btnPesqSecao.setEnabled(true);

                Database banco = new Database(getApplicationContext());

                dialog.dismiss();

            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        // Each keystroke queries the database again and swaps in a new adapter with the matches.
        edtDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


                ArrayList<Linha> arrLinhas = new ArrayList<Linha>();

                List<Linha> linhas = db.getAllLinhasByDesc(charSequence.toString(), "");
                for (Linha l : linhas) {
                    arrLinhas.add(l);
                }

                LinhaAdapter adapter = new LinhaAdapter(getApplicationContext(), arrLinhas);
                lvLinhas.setAdapter(adapter);

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        dialog.show();

    }

    /**
     * Lists the sections of the line stored in venda; picking one stores its code, shows its
     * description and fills the fare.
     */
    private void showAlertSearchSecao() {

        final Dialog dialog = new Dialog(this);

        dialog.setContentView(R.layout.alert_search_linhasecao);
        dialog.setTitle("..::Buscar Secao::..");

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.getWindow().setAttributes(lp);


        EditText edtDesc = dialog.findViewById(R.id.edtDesc);
        Button btnCancelar = dialog.findViewById(R.id.btnCancelar);
        final ListView lvLinhas = dialog.findViewById(R.id.listLinhaSecao);

        final Database db = new Database(getApplicationContext());
        ArrayList<Secao> arrSecao = new ArrayList<Secao>();

        // Depends on venda's line code set by the line search, which is why btnPesqSecao starts
        // disabled.
        List<Secao> secoes = db.getAllSecoessByDesc("", venda.getCodLinha(), "I");
        for (Secao l : secoes) {
            arrSecao.add(l);
        }
        lvLinhas.setAdapter(new SecaoAdapter(getApplicationContext(), arrSecao));

        lvLinhas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                Secao secao = (Secao) parent.getItemAtPosition(position);

                venda.setCodSecao(secao.getCodSecao());
                lvDescSecao.setText(secao.getDescricao());

                NumberFormat nf = NumberFormat.getCurrencyInstance();
                String vlr = nf.format(secao.getVlrTarifa());

                // The fare field gets the tariff's toString text, which Salvar parses with
                // Double.valueOf; the operator can still edit it.
                edtVlr.setText(secao.getVlrTarifa().toString());

                dialog.dismiss();

            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        // Re-filters by description within the same line on every keystroke.
        edtDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


                ArrayList<Secao> arrSecoes = new ArrayList<Secao>();

                List<Secao> secoes = db.getAllSecoessByDesc(charSequence.toString(), venda.getCodLinha(), "I");
                for (Secao l : secoes) {
                    arrSecoes.add(l);

                }

                SecaoAdapter adapter = new SecaoAdapter(getApplicationContext(), arrSecoes);
                lvLinhas.setAdapter(adapter);

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        dialog.show();

    }

    /**
     * Lists clients by name, all of them at first; picking one stores the client code in venda and
     * the name that the ticket prints.
     */
    private void showAlertSearchCliente() {

        final Dialog dialog = new Dialog(this);

        dialog.setContentView(R.layout.alert_search_linhasecao);
        dialog.setTitle("..::Buscar Cliente::..");

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.getWindow().setAttributes(lp);


        EditText edtDesc = dialog.findViewById(R.id.edtDesc);
        Button btnCancelar = dialog.findViewById(R.id.btnCancelar);
        final ListView lvLinhas = dialog.findViewById(R.id.listLinhaSecao);

        final Database db = new Database(getApplicationContext());
        ArrayList<Cliente> arrClientes = new ArrayList<Cliente>();

        List<Cliente> clientes = db.getAllClientesByNome("");
        for (Cliente c : clientes) {
            arrClientes.add(c);
        }
        lvLinhas.setAdapter(new ClienteAdapter(getApplicationContext(), arrClientes));

        lvLinhas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                Cliente cliente = (Cliente) parent.getItemAtPosition(position);

                venda.setCodCliente(cliente.getCodCliente());
                lvNomeCliente.setText(cliente.getNome());

                dialog.dismiss();

            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        edtDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


                ArrayList<Cliente> arrClientes = new ArrayList<Cliente>();

                // Each keystroke runs a new name query and replaces the adapter.
                List<Cliente> clientes = db.getAllClientesByNome(charSequence.toString());
                for (Cliente c : clientes) {
                    arrClientes.add(c);
                }

                ClienteAdapter adapter = new ClienteAdapter(getApplicationContext(), arrClientes);
                lvLinhas.setAdapter(adapter);

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        dialog.show();

    }

    /**
     * Prints one ticket on the printer type stored in "prefsPrinter" (default "B"). It returns
     * false when no "P" printer is paired or a "D" printer is unavailable or fails. Otherwise it
     * counts the print and returns true, also for types other than "P" and "D". Exceptions from
     * the "P" path propagate to the caller.
     */
    private boolean printTicket(Venda venda) throws EscPosConnectionException, EscPosEncodingException, EscPosBarcodeException, EscPosParserException {
        // MontaCorpo fills both buffers; they are sent separately on the "P" path and as one job
        // on the "D" path.
        StringBuffer cabecalho = new StringBuffer(100);
        StringBuffer corpo = new StringBuffer(100);

        SharedPreferences prefs = getSharedPreferences("prefsPrinter", Context.MODE_PRIVATE);
        String printType = prefs.getString("PrinterType", "B");
        // "D" and "P" printers take "\n" as the line break; every other type gets "\r".
        String quebra = "\r";
        if (printType.equals("D") || printType.equals("P"))
            quebra = "\n";
        if (printType.equals("P")) {
            // Uses the first paired Bluetooth printer; null means none is paired.
            BluetoothConnection connection = BluetoothPrintersConnections.selectFirstPaired();
            if (connection != null) {
                // EscPosPrinter settings: 203 dpi, 48 mm print width and 32 characters per line.
                EscPosPrinter printer = new EscPosPrinter(connection, 203, 48f, 32);
                try {
                    MontaCorpo(cabecalho, corpo, quebra);
                    printer.printFormattedText(cabecalho.toString());
                    printer.printFormattedText(corpo.toString());
                } finally {
                    // The connection is closed even when printing throws.
                    connection.disconnect();
                }
            } else {
                Toast.makeText(this, "Impressora não conectada!", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (printType.equals("D")) {
            try {
                String msgdValidate = null;
                // A non-null result is a message for the user, and the ticket is not printed.
                msgdValidate = BlueToothPrinter.testarConexaoBT(this);
                if (msgdValidate != null) {
                    Toast.makeText(this, msgdValidate, Toast.LENGTH_LONG).show();
                    return false;
                } else {
                    MontaCorpo(cabecalho, corpo, quebra);
                    // One job: two printFast threads share one connection and cut each other off.
                    cabecalho.append(quebra).append(corpo);
                    BlueToothPrinter.printFast(cabecalho, this);

                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Erro na impressão...", Toast.LENGTH_LONG).show();
                e.printStackTrace();
                return false;
            }
        }
        qtdPrintsVenda += 1;

        // conf's running print count, which onPostExecute compares with getQtdPrintsMax.
        int jaImpr = conf.getQtdPrintsActual() + 1;
        conf.setQtdPrintsActual(jaImpr);

        return true;
    }

    /**
     * Writes the ticket text into the two buffers, using quebra as the line break, from the shared
     * venda, the on-screen labels and conf; venda's travel date must be set before this runs.
     */
    private void MontaCorpo(StringBuffer cabecalho, StringBuffer corpo, String quebra) {
        String dataEmissao = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        String horabarque = new SimpleDateFormat("HH:mm").format(new Date());

        Calendar c = Calendar.getInstance();
        c.setTime(venda.getDataViagem());
        // Validity is the travel date plus conf's number of days; 10 days after the 25th of a
        // 30-day month gives the 5th of the next month.
        c.add(Calendar.DATE, conf.getDiasVencimento());

        String dataValidade = new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());


        String dataViagem = new SimpleDateFormat("dd/MM/yyyy").format(venda.getDataViagem());

        // Uses the device locale, with at least two decimals, so a fare of 12.5 prints as "12,50"
        // or "12.50".
        NumberFormat formatter = NumberFormat.getNumberInstance();
        formatter.setMinimumFractionDigits(2);


        // The header is 24 characters wide, and the body ruler below is 31.
        cabecalho.append("========================");
        cabecalho.append(quebra);
        cabecalho.append(Util.center("AUTORIZACAO DE VIAGEM", 24));
        cabecalho.append(quebra);
        cabecalho.append("========================");

        corpo.append("Equip: " + conf.getSerialNumber());
        corpo.append(quebra);
        corpo.append(quebra);
        corpo.append("Cliente: " + lvNomeCliente.getText().toString());
        corpo.append(quebra);
        corpo.append(quebra);
        corpo.append("Ticket No. " + venda.getNumBilhete());
        corpo.append(quebra);
        corpo.append("Data Emissao: " + dataEmissao);
        corpo.append(quebra);
        corpo.append("Data Validade: " + dataValidade);
        corpo.append(quebra);
        corpo.append("Linha: " + lvDescLinha.getText().toString());
        corpo.append(quebra);
        corpo.append(quebra);
        corpo.append("Hora: _____:_____");
        corpo.append(quebra);
        corpo.append("Secao: " + lvDescSecao.getText().toString());
        corpo.append(quebra);
        corpo.append(quebra);
        corpo.append(quebra);
        corpo.append("Valor: " + formatter.format(venda.getVlTarifa()));
        corpo.append(quebra);
        corpo.append(quebra);
        corpo.append(quebra);
        corpo.append("Guarde seu bilhete para fiscalizacao em viagem");
        corpo.append(quebra);
        corpo.append(quebra);
        corpo.append(Util.center("BOA VIAGEM",31));
        corpo.append(quebra);
        corpo.append("===============================");
        corpo.append(quebra);
        corpo.append("" + conf.getIdf());
        corpo.append(quebra);

        Calendar cData = Calendar.getInstance();
        cData.setTime(venda.getDataViagem());

        // barcode: serial + ticket number + travel date (ddMMyy)
        int valorMes = 1 + cData.get(Calendar.MONTH);
        // "%01d" adds no padding, so serial 7 gives "7" and serial 123 gives "123"; a non-numeric
        // serial or ticket number throws here.
        String strSerie = String.format("%01d", Integer.valueOf(conf.getSerialNumber()));
        // The ticket number is zero-padded to six digits, so 42 becomes "000042".
        String strBilhete = String.format("%06d", Integer.valueOf(venda.getNumBilhete()));
        // Day and month are padded to two digits, so 5 becomes "05".
        String strDia = String.format("%02d", cData.get(Calendar.DAY_OF_MONTH));
        // valorMes is already one-based because Calendar.MONTH counts from 0, so March is 3.
        String strMes = String.format("%02d", valorMes);
        // Keeps the last two digits of the four-digit year.
        String strAno = String.format("%04d", cData.get(Calendar.YEAR)).substring(2);
        // Serial 7, ticket 42 and a travel date of 5 March give "7", "000042", "05", "03" and the
        // year's last two digits, 13 digits in all.
        String barcode = strSerie + strBilhete + strDia + strMes + strAno;

        corpo.append(quebra);
        corpo.append("" + barcode);
        corpo.append(quebra);
        corpo.append(quebra);

        // On the "P" path printFormattedText turns this tag into a printed EAN-13 barcode.
        corpo.append("<barcode type='ean13' height='10'>" + barcode + "</barcode>");
        corpo.append(quebra);
    }

    /**
     * The job that ActionTask runs for each ticket: run sends, saves and prints one ticket, and
     * onPostExecute decides whether another one follows.
     */
    Action print = new Action() {

        // Set only by a run that printed its ticket; after a failed run no next run starts.
        boolean impresso;

        @Override
        public void run() {
            // Reset on every run, so a failure in this run is never hidden by an earlier success.
            impresso = false;


            try {


                // conf's sequence replaces the number set by Salvar; it advances only after a
                // successful print, so a failed send or print reuses the same number on the next
                // try.
                Integer numBilhete = conf.getSeqBilhete();

                venda.setNumBilhete(numBilhete.toString());

                Boolean boa = false;

                // Joins the parts before and after the first ":", so "14:07:33" becomes "1407" and
                // "___:___" becomes "______".
                String horaEmb = venda.getHora().split(":")[0] + venda.getHora().split(":")[1];
                String horaEmi = venda.getHoraEmissao().split(":")[0] + venda.getHoraEmissao().split(":")[1];

                venda.setHora(horaEmb);
                venda.setHoraEmissao(horaEmi);

                WebService ws = new WebService(getApplicationContext());


                // a failed answer ends this run through the catch below
                while (!boa) {

                    Log.i("PRINTING..", "ENVIANDO VENDA");


                    // The time sent is always "0000".
                    venda.setHora("0000");
                    String Rel = ws.sendBilhete(venda, conf);
                    // A reply of null, "EX", "SV" or "ERRO" (in any case) counts as a failure, and
                    // is reported as an error; nothing is saved or printed. Any other reply ends it.
                    boa = !((Rel == null) || (Rel.equalsIgnoreCase("EX")) || (Rel.equalsIgnoreCase("SV")) || (Rel.equalsIgnoreCase("ERRO")));
                    if (!boa)
                        throw new IllegalStateException("Venda nao enviada: " + Rel);

                }

                // The sale is marked and saved locally once accepted, before printing, so it stays
                // stored even if the print then fails.
                venda.setSituacao("F");
                Database db = new Database(getApplicationContext());
                db.saveVenda(venda);


                // printTicket returning false leaves impresso false, so onPostExecute stops
                // without starting another ticket.
                if (printTicket(venda)) {


                    SharedPreferences prefs = getSharedPreferences("prefsPrinter", Context.MODE_PRIVATE);
                    String printType = prefs.getString("PrinterType", "B");

                    // waits for the P25 printer to finish
                    if(printType.equals("B")) {



                        // Both loops spin without pausing until flags changed elsewhere show that
                        // the P25 printer is idle and has answered more than once.
                        while (BlueToothServicesP25.printing) {
                            System.out.println("IMPRIMINDO...");
                        }

                        while (BlueToothServicesP25.countResp <= 1){
                            Log.i("PRINTING..", "AGUARDANDO IMPRESSAO");
                        }
                    }

                    // The sequence advances and savePrefs is called only after a print that
                    // counted as successful.
                    conf.setSeqBilhete(numBilhete + 1);

                    conf.savePrefs();
                    qtdPrints += 1;
                    impresso = true;

                }


            } catch (Exception e) {
                // Reached on a refused sale, a database error or an exception from the "P" print
                // path; the printer is disconnected and impresso stays false.
                e.printStackTrace();
                BlueToothPrinter.disconnect(getApplicationContext());
                Toast.makeText(getApplicationContext(), "Ocorreu um erro, Tente Novamente", Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public void onPostExecute() {

            Log.i("RETORNO", "OK");

            // The failure was already shown; the form stays and Salvar tries the ticket again.
            if (!impresso)
                return;

            // The watcher keeps this field numeric, so this gives the requested ticket count.
            Integer qtdTicket = Integer.valueOf(edtQtde.getText().toString());

            // qtdPrints rises only on a successful print, so a later Salvar prints only the rest.
            // For example, 5 requested with 2 printed leaves 3.
            if (qtdPrints < qtdTicket) {

                // For example, 5 requested and 3 printed leaves 2.
                Integer qtdRestante = qtdTicket - qtdPrints;

                // Built on every pass but shown only once conf's print counter reaches its
                // maximum.
                AlertDialog.Builder alert = new AlertDialog.Builder(VendaAntecipadaActivity.this);
                alert.setTitle("..::ATENCAO::..");
                alert.setMessage("O numero de impressoes ultrapassou o limite de seguranca. Deseja Imprimir o proximo Ticket? Restam " + qtdRestante.toString() + " tickets para impressao");
                // Refills venda as Salvar does and starts print again for the next ticket.
                alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        venda.setSerie(conf.getSerialNumber());


                        venda.setData(new Date());

                        venda.setHora("___:___");

                        venda.setLugar("99");
                        venda.setTipoPax("A");

                        String vlrTarifa = edtVlr.getText().toString();
                        venda.setVlTarifa(Double.valueOf(vlrTarifa));

                        venda.setTxEmbarque(Double.valueOf("0.00"));


                        venda.setVlSeg(Double.valueOf("0.00"));


                        venda.setSituacao("A");


                        String dataViagem = btnDtViagem.getText().toString();

                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                        Date date = null;
                        // If the date fails to parse, venda keeps the previous travel date.
                        try {
                            date = sdf.parse(dataViagem);
                            venda.setDataViagem(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        venda.setVlrBagagam(Double.valueOf("0.00"));

                        venda.setIdaVolta("V");


                        venda.setHoraEmissao(new SimpleDateFormat("HH:mm:ss").format(new Date()));

                        // print reads conf's sequence again, so this matches the number that will
                        // be sent.
                        venda.setNumBilhete(conf.getSeqBilhete().toString());

                        ActionTask doTask = new ActionTask(VendaAntecipadaActivity.this, print, "imprimindo, aguarde..");
                        doTask.execute();

                    }
                });
                // Stops the remaining tickets: disconnects the printer, closes the dialog and the
                // screen.
                alert.setNegativeButton("Nao", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        BlueToothPrinter.disconnect(((Dialog) dialog).getContext());

                        dialog.cancel();

                        finish();


                    }
                });

                // While conf's counter is below its maximum the next ticket starts without asking;
                // with a maximum of 3, a count of 2 prints on and a count of 3 shows the alert.
                if (conf.getQtdPrintsActual() < conf.getQtdPrintsMax()) {

                    venda.setSerie(conf.getSerialNumber());


                    venda.setData(new Date());

                    venda.setHora("___:___");

                    venda.setLugar("99");
                    venda.setTipoPax("A");

                    String vlrTarifa = edtVlr.getText().toString();
                    venda.setVlTarifa(Double.valueOf(vlrTarifa));

                    venda.setTxEmbarque(Double.valueOf("0.00"));


                    venda.setVlSeg(Double.valueOf("0.00"));


                    venda.setSituacao("A");


                    String dataViagem = btnDtViagem.getText().toString();

                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    Date date = null;
                    try {
                        date = sdf.parse(dataViagem);
                        venda.setDataViagem(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    venda.setVlrBagagam(Double.valueOf("0.00"));

                    venda.setIdaVolta("V");


                    venda.setHoraEmissao(new SimpleDateFormat("HH:mm:ss").format(new Date()));

                    venda.setNumBilhete(conf.getSeqBilhete().toString());

                    // Same refill as the "Sim" button, started here without the operator's
                    // confirmation.
                    ActionTask doTask = new ActionTask(VendaAntecipadaActivity.this, print, "imprimindo, aguarde..");
                    doTask.execute();


                } else {


                    alert.show();
                }


            } else {

                // Every requested ticket has printed, so the printer is released and the screen
                // closes.
                BlueToothPrinter.disconnect(getApplicationContext());
                finish();

            }
        }

    };

}
