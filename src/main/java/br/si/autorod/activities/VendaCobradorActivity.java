/*
 * Sells a boarding ticket for the current trip and records the sale. The trip comes from the
 * "prefsViagem" preferences, and the device and printer settings come from "prefsPrinter". The
 * user picks a section in a search dialog, which sets the fare and toll. Baggage and toll edits
 * recompute the total. Saving fills the shared Venda, prints it through one of two Bluetooth
 * paths, and stores the sale only when printing reports success. The three amount fields, the
 * Venda and the last search text are shared by the listeners, the dialog and the print code.
 */
package br.si.autorod.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.si.autorod.R;
import br.si.autorod.adapters.SecaoAdapter;
import br.si.autorod.dao.Database;
import br.si.autorod.model.Configuracao;
import br.si.autorod.model.FormaPag;
import br.si.autorod.model.Linha;
import br.si.autorod.model.Secao;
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
import java.util.Date;

public class VendaCobradorActivity extends Activity {

    /**
     * Device settings read from "prefsPrinter"; they supply the vehicle code, serial numbers,
     * operator, ticket series and the print counter.
     */
    Configuracao conf;
    ViagemCobrador viagemCobrador;
    /**
     * One Venda reused for every sale on this screen: the section dialog sets its section code and
     * the save handler fills the rest before printing.
     */
    Venda venda;
    /**
     * Last text typed in the section filter; it starts empty and is kept between dialog openings
     * so the previous search is restored.
     */
    String UltimaSecao;
    /**
     * The three amounts whose sum is shown as the total; LimpaCampos resets all of them to 0.0, so
     * the sums in the watchers never see null.
     */
    Double ValorTarifa,ValorBagagem, ValorPedagio;
    /**
     * Trip direction from the stored trip: "I" is labelled outbound, and any other value is
     * labelled as return.
     */
    String IdaVolta;
    TextView lvCodVeiculo,lvData, lvDescLinha , lvDescSecao,lvDescHorario;
    Button btnPesqSecao, btnSalvar, btnCancelar;
    EditText edtVlr, edtBagagem, edtPedagio,edtTotal;
    Spinner spnFormaPag;
    NumberFormat formatter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venda_passagem_cobrador);
        formatter = NumberFormat.getNumberInstance();
        SharedPreferences prefPrinter = getSharedPreferences("prefsPrinter", MODE_PRIVATE);
        SharedPreferences prefsViagem = getSharedPreferences("prefsViagem", MODE_PRIVATE);
        viagemCobrador = new ViagemCobrador(prefsViagem);
        venda = new Venda();
        conf = new Configuracao(prefPrinter);

        lvCodVeiculo = (TextView) findViewById(R.id.lvCodVeiculo);
        lvData = (TextView) findViewById(R.id.lvData);
        lvDescLinha=(TextView) findViewById(R.id.lvDescricaoLinha);
        lvDescSecao = (TextView) findViewById(R.id.lvDescricaoSecao);
        lvDescHorario = (TextView) findViewById(R.id.lvDescHorario);
        btnPesqSecao = (Button) findViewById(R.id.btnSearchSecao);
        btnSalvar = (Button) findViewById(R.id.btnSalvarVenda);
        btnCancelar = (Button) findViewById(R.id.btnCancelarVenda);
        edtVlr = (EditText) findViewById(R.id.edtValor);
        edtBagagem = (EditText) findViewById(R.id.edtBagagem);
        edtPedagio = (EditText) findViewById(R.id.edtPedagio);
        edtTotal = (EditText) findViewById(R.id.edtNumRG);
        spnFormaPag = (Spinner) findViewById(R.id.spFormaPag);

        Database db = new Database(getApplicationContext());
        // The line is looked up by the trip's line code, and its description is used directly for
        // the header label.
        Linha l = db.getLinhaByCod(viagemCobrador.getCodLinha());

        IdaVolta = viagemCobrador.getIdaVolta();
        if (IdaVolta.equals("I")) {
            lvDescLinha.setText(l.getDescricao()+" [IDA]");
        } else {
            lvDescLinha.setText(l.getDescricao()+" [VOLTA]");
        }
        String dtAtual = new SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());

        lvData.setText(dtAtual);
        lvDescHorario.setText(viagemCobrador.getHora());
        lvCodVeiculo.setText(conf.getCodVeiculo());

        UltimaSecao = "";
        ValorBagagem=0.0;
        ValorPedagio=0.0;
        btnPesqSecao.setEnabled(true);
        formatter.setMinimumFractionDigits(2);

        // The spinner shows only descriptions; the save handler finds the payment form again by
        // this text to get its payment type id.
        ArrayList<String> listFormaPag = new ArrayList<String>();
        listFormaPag.clear();
        for (FormaPag fp : db.getAllFormaPag()) {
            listFormaPag.add(fp.getDescricao());
        }
        ArrayAdapter<String> dataAdapterTo = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, listFormaPag);
        dataAdapterTo.setDropDownViewResource(R.layout.spinner_item);
        spnFormaPag.setAdapter(dataAdapterTo);

        // Runs before the watchers are attached, so this first clear triggers no total
        // recalculation; later calls do trigger the baggage watcher, but LimpaCampos blanks the
        // total after that.
        LimpaCampos();

        edtBagagem.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text counts as zero. Example: fare 12.50, toll 3.00, typing "5" gives
                // 12.5+5.0+3.0 = 20.5, shown as "20.50".
                try {
                    if (s.length() == 0) {
                        ValorBagagem = 0.0;
                    } else {
                        ValorBagagem = Double.valueOf(s.toString());
                    }
                    // Replacing the text calls this watcher again with the new value, and that
                    // second pass computes the total.
                    if (ValorBagagem > 10000) {
                        edtBagagem.setText("50.00");
                    } else {
                        Double tot = ValorTarifa+ValorBagagem+ValorPedagio;
                        Log.i("AUTOROD","total string "+tot.toString());
                        edtTotal.setText(formatter.format(tot));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        edtPedagio.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (s.length() == 0) {
                        ValorPedagio = 0.0;
                    } else {
                        ValorPedagio = Double.valueOf(s.toString());
                    }
                    // Resetting to "0.00" re-enters this watcher, which then computes the total
                    // with a zero toll.
                    if (ValorPedagio > 10000) {
                        edtPedagio.setText("0.00");
                    } else {
                        Double tot = ValorTarifa+ValorBagagem+ValorPedagio;
                        Log.i("AUTOROD","total string "+tot.toString());
                        edtTotal.setText(formatter.format(tot));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        btnPesqSecao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlertSearchSecao();
            }
        });

        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving does nothing until a section has been chosen, because only the section
                // dialog fills this label.
                if (lvDescSecao.getText().length() == 0) {
                    return;
                }

                // A count of zero means no payment forms were loaded from the database, so there
                // is nothing to select.
                if (spnFormaPag.getCount() == 0) {
                    Toast.makeText(getApplicationContext(), "Selecione a forma de pagto ", Toast.LENGTH_LONG).show();
                    return;
                }

                // Disabled while the ticket prints so a second tap cannot start another print;
                // both the success and the failure paths re-enable it at the end.
                btnSalvar.setEnabled(false);
                Database db = new Database(getApplicationContext());
                // If this lookup returns null, fp.getIdTipPag() below throws inside the try, and
                // the catch shows the not-printed message.
                FormaPag fp = db.getFormaPagByDesc(String.valueOf(spnFormaPag.getSelectedItem()));
                try {
                    venda.setSerie(conf.getSerialNumber());
                    venda.setIdAssociado(conf.getIdAssociado());
                    venda.setIdFunc(conf.getIdFunc());
                    venda.setData(new Date());
                    venda.setHora(viagemCobrador.getHora());
                    venda.setCodLinha(viagemCobrador.getCodLinha());
                    venda.setLugar("99");
                    venda.setTipoPax("VD");
                    venda.setVlTarifa(ValorTarifa);
                    venda.setTxEmbarque(Double.valueOf("0.00"));
                    venda.setVlSeg(Double.valueOf("0.00"));
                    venda.setVlPedagio(ValorPedagio);
                    venda.setSituacao("A");
                    venda.setDataViagem(new Date());
                    // The ticket number is taken before printing, so it appears on the printed
                    // ticket and in the saved record.
                    venda.setNumBilhete(db.gerarProximoNumBilhete());
                    venda.setVlrBagagam(ValorBagagem);
                    venda.setIdaVolta(viagemCobrador.getIdaVolta().toUpperCase());
                    venda.setHoraEmissao(new SimpleDateFormat("HH:mm:ss").format(new Date()));
                    venda.setPasseNome("");
                    venda.setPasseNum("");
                    venda.setPasseDtValida("");
                    venda.setPasseRG("");
                    venda.setPasseCPF("");
                    venda.setCodCliente("");
                    venda.setTipoPasse("");
                    venda.setObs("");
                    venda.setIdTipPag(fp.getIdTipPag());
                    venda.setIdAssociado(conf.getIdAssociado());
                    venda.setIdFunc(conf.getIdFunc());

                    Date d = new Date();

                    // The sale is saved and the form cleared only when printTicket returns true;
                    // otherwise the entries stay on screen for another attempt. Printer exceptions
                    // thrown by printTicket go to the catch below.
                    if (printTicket(venda)) {
                        db.saveVenda(venda);
                        LimpaCampos();
                    } else {
                        Toast.makeText(getApplicationContext(), "Bilhete não impresso. Tente novamente", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Bilhete não impresso. Tente novamente", Toast.LENGTH_LONG).show();
                    btnSalvar.setEnabled(true);
                }
                btnSalvar.setEnabled(true);
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the screen without saving anything.
                finish();
            }
        });
    }

    /**
     * Resets the amounts first, so the baggage watcher fired by clearing edtBagagem adds zeros.
     * The toll field text is not cleared here.
     */
    private void LimpaCampos() {
        ValorTarifa = ValorBagagem = ValorPedagio = 0.0;
        edtBagagem.setText("");
        edtVlr.setText("");
        edtTotal.setText("");
        lvDescSecao.setText("");
        spnFormaPag.setSelection(-1);
    }

    /**
     * Builds a full-width dialog listing the sections of the current line and direction, filtered
     * by description, and refreshes the list on each keystroke.
     */
    private void showAlertSearchSecao() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.alert_search_linhasecao);
        dialog.setTitle("..::Buscar Secao::..");
        WindowManager.LayoutParams ll = dialog.getWindow().getAttributes();
        ll.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(ll);
        final EditText edtDesc = (EditText) dialog.findViewById(R.id.edtDesc);
        edtDesc.setText(UltimaSecao);
        Button btnVoltar = (Button) dialog.findViewById(R.id.btnCancelar);
        final ListView listLinhaSecao = (ListView) dialog.findViewById(R.id.listLinhaSecao);
        final Database db = new Database(getApplicationContext());

        ArrayList<Secao> listSecoes = new ArrayList<Secao>();
        // The first list uses the saved filter text, so it matches the text restored into edtDesc.
        for (Secao s : db.getAllSecoessByDesc(UltimaSecao, viagemCobrador.getCodLinha(), IdaVolta)) {
            listSecoes.add(s);
        }
        listLinhaSecao.setAdapter(new SecaoAdapter(getApplicationContext(), listSecoes));

        listLinhaSecao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Choosing a section sets the sale's section code and takes the fare and toll from
                // that section.
                Secao sec = (Secao) adapterView.getItemAtPosition(position);
                venda.setCodSecao(sec.getCodSecao());
                lvDescSecao.setText(sec.getDescricao());
                ValorTarifa = sec.getVlrTarifa();
                ValorPedagio = sec.getVlrPedagio();
                // Fare and toll are shown in currency format. Setting edtPedagio fires its
                // watcher, and if Double.valueOf cannot parse that currency text, the catch keeps
                // the ValorPedagio set just above.
                NumberFormat formatoMoeda = NumberFormat.getCurrencyInstance();
                String tar = formatoMoeda.format(ValorTarifa);
                String ped = formatoMoeda.format(ValorPedagio);
                // This total leaves out baggage and uses Double.toString. Example: 12.5 + 3.0
                // shows as "15.5"; a later baggage or toll edit rewrites it with the two-decimal
                // formatter.
                Double tot = ValorTarifa+ValorPedagio;

                edtVlr.setText(tar);
                edtPedagio.setText(ped);
                edtTotal.setText(tot.toString());
                dialog.dismiss();
                // Baggage becomes editable once a section with a fare has been chosen.
                edtBagagem.setEnabled(true);
            }
        });

        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        edtDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change queries the database again with the full filter text and replaces
                // the adapter, then stores the text in UltimaSecao for the next opening.
                ArrayList<Secao> listSec = new ArrayList<Secao>();
                for (Secao sx : db.getAllSecoessByDesc(s.toString(), viagemCobrador.getCodLinha(), IdaVolta)) {
                    listSec.add(sx);
                }
                SecaoAdapter adapterSec = new SecaoAdapter(getApplicationContext(), listSec);
                listLinhaSecao.setAdapter(adapterSec);
                UltimaSecao = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        dialog.show();

    }

    /**
     * Returns true when the ticket is treated as printed; that is the only case that increments
     * the print counter. Printer type "P" prints through the ESC/POS library, and "D", also the
     * default when nothing is stored, prints through BlueToothPrinter. Any other type prints
     * nothing but still returns true and counts a print.
     */
    private boolean printTicket(Venda v) throws EscPosConnectionException, EscPosEncodingException, EscPosBarcodeException, EscPosParserException {
        StringBuffer conteudo = new StringBuffer(100);
        SharedPreferences prefPrinter = this.getSharedPreferences("prefsPrinter", MODE_PRIVATE);
        String sepLine = "";
        String typeImp = prefPrinter.getString("PrinterType", "D");
        // "D" is the default when no printer type is stored. It uses "\n" as the line separator,
        // as "P" does, and every other type uses "\r".
        if (typeImp.equals("D") || typeImp.equals("P")) {
            sepLine = "\n";
        } else {
            sepLine = "\r";
        }

        if (typeImp.equals("P")) {
            // Uses the first paired Bluetooth printer; with none found, the user is told and false
            // is returned.
            BluetoothConnection printConnection = BluetoothPrintersConnections.selectFirstPaired();
            if (printConnection != null) {
                // Arguments are printer DPI, paper width in millimetres and characters per line;
                // the 32 characters match the Util.center width used in MontaCorpo.
                EscPosPrinter printer = new EscPosPrinter(printConnection, 203, 48f, 32);
                try {
                    MontaCorpo(conteudo, sepLine);
                    printer.printFormattedText(conteudo.toString());
                } finally {
                    printConnection.disconnect();
                }
            } else {
                Toast.makeText(this, "Impressora não conectada!", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            if (typeImp.equals("D")) {
                try {
                    // A non-null result is an error message to show; null means the connection
                    // test passed.
                    String err = BlueToothPrinter.testarConexaoBT(this);
                    if (err != null) {
                        Toast.makeText(this, err, Toast.LENGTH_LONG).show();
                        return false;
                    }
                    MontaCorpo(conteudo, sepLine);
                    BlueToothPrinter.printFast(conteudo, this);

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Erro na impressão...", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    return false;
                }
            }
        }
        // Only reached after a successful print attempt, or when the printer type matches neither
        // branch; the new count is saved to preferences immediately.
        int qtd = conf.getQtdPrintsActual() + 1;
        conf.setQtdPrintsActual(qtd);
        conf.savePrefs();
        return true;
    }

    /**
     * Appends the ticket text to conteudo, with each line followed by sep, using the Venda fields
     * and the current screen labels. Series "2" and "7" add a company header, and other series
     * start at the ticket title.
     */
    private void MontaCorpo(StringBuffer conteudo, String sep) {
        String dtViag = new SimpleDateFormat("dd/MM/yyyy").format(venda.getDataViagem());
        String dtImpBRE = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
        // Today's date; it is the value printed as the trip date below.
        String dtImpBLET = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        NumberFormat formatoMoeda = NumberFormat.getNumberInstance();
        formatoMoeda.setMinimumFractionDigits(2);
        Database db = new Database(getApplicationContext());
        Linha lin = db.getLinhaByCod(venda.getCodLinha());

        String serieBil = conf.getSerie();
        if (serieBil.equals("2")) {
            conteudo.append("===============================");
            conteudo.append(sep);
            conteudo.append("EMPRESA EXEMPLO LINHAS");
            conteudo.append(sep);
            conteudo.append("RODOVIARIAS S.A.");
            conteudo.append(sep);
            conteudo.append("CNPJ 00.000.000/0001-00");
            conteudo.append(sep);
            conteudo.append("IE 000000000");
            conteudo.append(sep);
            conteudo.append("RUA EXEMPLO, 100");
            conteudo.append(sep);
            conteudo.append("CIDADE EXEMPLO/UF");
            conteudo.append(sep);
        }
        if (serieBil.equals("7")) {
            conteudo.append("===============================");
            conteudo.append(sep);
            conteudo.append("Modelo Excursoes");
            conteudo.append(sep);
            conteudo.append("CNPJ 11.111.111/0001-11");
            conteudo.append(sep);
            conteudo.append("Av Central,SN");
            conteudo.append(sep);
            conteudo.append("CIDADE MODELO/UF");
            conteudo.append(sep);
        }
        conteudo.append("===============================");
        conteudo.append(sep);
        conteudo.append(Util.center("TICKET DE EMBARQUE", 32));
        conteudo.append(sep);
        conteudo.append("===============================");
        conteudo.append(sep);
        conteudo.append("Cod. Veiculo: " + conf.getCodVeiculo());
        conteudo.append(sep);
        conteudo.append("Equip: " + conf.getSerialNumber());
        conteudo.append(sep);
        conteudo.append("Emissao: " + dtImpBRE);
        conteudo.append(sep);
        conteudo.append("Ticket No. " + venda.getNumBilhete());
        conteudo.append(sep);
        conteudo.append("Data Viagem: " + dtImpBLET);
        conteudo.append(sep);
        // Uses the on-screen line label, so the printed text includes the " [IDA]" or " [VOLTA]"
        // suffix.
        conteudo.append("De/Para: " + lvDescLinha.getText().toString());
        conteudo.append(sep);
        conteudo.append("Codigo / Prefixo: "+lin.getCodLinha()+" / "+lin.getPrefixo());
        conteudo.append(sep);
        String descSec = lvDescSecao.getText().toString();
        //inverte se for volta.
        if (venda.getIdaVolta().equals("V")) {
            // For return trips the two halves around the first "/" are swapped, e.g. "A/B" prints
            // as "B/A"; with "A/B/C" only "B/A" is kept, and a description with no "/" makes
            // parts[1] throw ArrayIndexOutOfBoundsException.
            String[] parts = descSec.split("/");
            descSec = parts[1]+"/"+parts[0];
        }
        conteudo.append("Secao: " + descSec);
        conteudo.append(sep);
        conteudo.append("Passagem: " + formatoMoeda.format(venda.getVlTarifa()));
        conteudo.append(sep);
        conteudo.append("Bagagem/Outros: " + formatoMoeda.format(venda.getVlrBagagam()));
        conteudo.append(sep);
        conteudo.append("Pedagio: " + formatoMoeda.format(venda.getVlPedagio()));
        conteudo.append(sep);
        // The total is recomputed from the Venda, including baggage, so it can differ from the
        // total that the section dialog showed.
        double totPass = venda.getVlTarifa()+venda.getVlrBagagam()+venda.getVlPedagio();
        conteudo.append("Total R$: " + formatoMoeda.format(totPass));
        conteudo.append(sep);
        // The payment form text comes from the spinner's current selection, not from the Venda's
        // payment type id.
        conteudo.append("Forma de Pagto: "+ spnFormaPag.getSelectedItem());
        conteudo.append(sep);
        conteudo.append("POLTRONA: **");
        conteudo.append(sep);
        conteudo.append("Hora Saida: "+ venda.getHora());
        conteudo.append(sep);
        conteudo.append("Operador: " + conf.getNomeFunc());
        conteudo.append(sep);
        conteudo.append(sep);
        conteudo.append("Guarde seu bilhete para fiscalizacao em viagem");
        conteudo.append(sep);
        conteudo.append(sep);
        conteudo.append(Util.center("BOA VIAGEM", 32));
        conteudo.append(sep);
        conteudo.append("===============================");
        conteudo.append(sep);
        // The final line has no separator after it.
        conteudo.append(""+conf.getIdf());
    }
}
