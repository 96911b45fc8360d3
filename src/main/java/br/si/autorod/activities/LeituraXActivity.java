/*
 * Prints a cash report for a chosen date range, behind a password prompt. onCreate sets both date
 * buttons to today's date, links them to date pickers through showDialog ids 0 and 1, and opens a
 * password dialog that can't be cancelled. The button texts are the shared state. The print button
 * checks their length, and MontaCorpo parses them into the range used for the Database sums, the
 * first and last sale numbers and the payment-method summary for the configured employee.
 * printLeituraX chooses the line end and output path from the PrinterType preference and sends the
 * text built by MontaCorpo. It then finishes the activity, unless printing throws or the D
 * connection test fails.
 */
package br.si.autorod.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import br.si.autorod.R;
import br.si.autorod.dao.Database;
import br.si.autorod.model.Configuracao;
import br.si.autorod.model.FormaPag;

import com.fenrino.p25.util.Util;
import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/*
 * Classe responsable by show reports
 */

public class LeituraXActivity extends Activity {

    // UI references
    Button btnDtIni, btnDtFim, btnImprimir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leitura_x);

        // Relaciona os campos da Interface com os Objetos
        btnDtIni = (Button) findViewById(R.id.btnDtIni);
        // Both date buttons double as the storage for the chosen dates, in dd/MM/yyyy form.
        btnDtFim = (Button) findViewById(R.id.btnDtFim);
        btnImprimir = (Button) findViewById(R.id.btnImprimir);

        // Seta como default data atual nos botoes
        btnDtIni.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        btnDtFim.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

        // Onclick btnDtIni
        btnDtIni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Activity-managed dialogs call onCreateDialog only the first time an id is shown
                // and reuse the dialog after that, so the picker reopens on the date last chosen.
                showDialog(0);
            }
        });

        // Onclick btnDtFim
        btnDtFim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(1);
            }
        });

        btnImprimir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ts1 = btnDtIni.getText().toString();
                String ts2 = btnDtFim.getText().toString();

                // Text written by this screen is always dd/MM/yyyy with a four-digit year, which
                // is 10 characters long. Any other length is treated as an incomplete date.
                if (ts1.length() == 10 && ts2.length() == 10) {
                    printLeituraX();
                } else {
                    Toast.makeText(getApplicationContext(), "Preecha as datas corretamente. Ex.: 10/01/1999", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Mostra o alerta de senha
        showAlertSenha();
    }

    /**
     * Responsable by print
     */
    private void printLeituraX() {
        SharedPreferences prefs = getSharedPreferences("prefsPrinter", MODE_PRIVATE);
        Configuracao conf = new Configuracao(prefs);

        // Create a new instance of the Database class
        Database myDB = new Database(getApplicationContext());

        try {
            StringBuffer buf = new StringBuffer(100);
            String lineEnd = "";
            SharedPreferences settings = getSharedPreferences("prefsPrinter", MODE_PRIVATE);
            // An unset PrinterType reads as "B". Only "P" and "D" have an output path below.
            String tipoPrinter = prefs.getString("PrinterType", "B");

            // Printers "D" and "P" end lines with "\n", the only line end their formatted text is
            // split on; every other type with "\r".
            if (tipoPrinter.equals("D") || tipoPrinter.equals("P")) {
                lineEnd = "\n";
            } else {
                lineEnd = "\r";
            }

            if (tipoPrinter.equals("P")) {
                // Uses the first paired Bluetooth printer. A null result means none is paired, and
                // only a toast is shown.
                BluetoothConnection printerConnection = BluetoothPrintersConnections.selectFirstPaired();
                if (printerConnection != null) {
                    // The arguments are printer dpi, paper width in millimetres and characters per
                    // line, as the EscPosPrinter constructor takes them.
                    EscPosPrinter printer = new EscPosPrinter(printerConnection, 203, 48f, 32);
                    try {
                        MontaCorpo(buf, lineEnd);
                        printer.printFormattedText(buf.toString());
                    } finally {
                        // Disconnecting in finally closes the connection even when printing
                        // throws. The exception then reaches the outer catch, which returns before
                        // finish.
                        printerConnection.disconnect();
                    }
                } else {
                    Toast.makeText(this, "Impressora n\u00e3o conectada!", Toast.LENGTH_SHORT).show();
                }
            } else if (tipoPrinter.equals("D")) {
                try {
                    String msgErro = BlueToothPrinter.testarConexaoBT(this);
                    // A non-null message means the connection test failed. The screen stays open
                    // and nothing is built or printed.
                    if (msgErro != null) {
                        Toast.makeText(this, msgErro, Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        // Monta Corpo do Bilhete
                        MontaCorpo(buf, lineEnd);

                        // The report text is built only after the connection test has passed.
                        BlueToothPrinter.printFast(buf, this);
                    }

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Erro na impressão...", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    return;
                }
            }
        } catch (Exception e) {
            // A "P" printing error keeps the screen open, as the "D" path does.
            Toast.makeText(getApplicationContext(), "Erro na impressão...", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return;
        }
        // Reached after printing and for printer types that print nothing.
        finish();
    }

    /**
     * Monta o corpo da Leitura X
     * @param buf -> content to print
     * @param lineEnd -> \n para impressoras "D" e "P", \r para as demais
     */
    private void MontaCorpo(StringBuffer buf, String lineEnd) {
        // Get user preferences
        SharedPreferences prefs = getSharedPreferences("prefsPrinter", MODE_PRIVATE);
        // Reads the same prefsPrinter file for the employee id and name, the serial number, the
        // fund value and the footer id.
        Configuracao conf = new Configuracao(prefs);

        // Banco de dados
        Database myDB = new Database(getApplicationContext());

        // Get printer serial number
        String sn = conf.getSerialNumber();

        // Fundo de Caixa
        String fundo = prefs.getString("fundoCaixa", "0.00");

        // Number format
        NumberFormat nf = NumberFormat.getNumberInstance();
        // Uses the default locale and at least two decimals, so 150.0 prints as "150.00", or
        // "150,00" in a locale with a comma separator.
        nf.setMinimumFractionDigits(2);

        // Date dtVenda
        Date dt1 = new Date();
        // If the dates don't parse, both bounds stay at the current time, and the toast below
        // reports the parse error.
        Date dt2 = new Date();

        // Parse String to date
        try {


            // The start gets 00:00:00 and the end gets 23:59:59, so the whole last day is
            // included. Choosing the same day for both bounds covers that full day.
            dt1 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(btnDtIni.getText().toString() + " 00:00:00");
            dt2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(btnDtFim.getText().toString() + " 23:59:59");



        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

        // Soma Tarifas
        String sdTarifa = myDB.getSomaVenda("vlTarifa", dt1, dt2, conf.getIdFunc());

        // Soma Seguro
        String sdSeg = myDB.getSomaVenda("vlSeg", dt1, dt2, conf.getIdFunc());

        // Soma Pedagios
        String sdPedagio = myDB.getSomaVenda("vlPedagio", dt1, dt2, conf.getIdFunc());

        // Soma Taxa
        String sdTaxa = myDB.getSomaVenda("txEmbarque", dt1, dt2, conf.getIdFunc());

        // Soma Bagagem
        String sdBagagem = myDB.getSomaVenda("vltBagagem", dt1, dt2, conf.getIdFunc());


        // Gets data of cursor
        Cursor cursor = myDB.getVendasResumoByFormaPag("0", btnDtIni.getText().toString(), btnDtFim.getText().toString(), "Todos", conf.getIdFunc());

        // Each amount falls back to 0 when its string is null, empty or not a number, because
        // Double.valueOf throws in each of those cases.
        Double fundoDouble = Double.valueOf("0");
        try {
            fundoDouble = Double.valueOf(fundo);
        }
        catch(Exception e) {
            fundoDouble = Double.valueOf("0");
        }

        Double tarifaDouble = Double.valueOf("0");
        try {
            tarifaDouble = Double.valueOf(sdTarifa);
        }
        catch(Exception e) {
            tarifaDouble = Double.valueOf("0");
        }

        Double segDouble = Double.valueOf("0");
        try {
            segDouble = Double.valueOf(sdSeg);
        }
        catch(Exception e) {
            segDouble = Double.valueOf("0");
        }

        Double pedDouble = Double.valueOf("0");
        try {
            pedDouble = Double.valueOf(sdPedagio);
        }
        catch(Exception e) {
            pedDouble = Double.valueOf("0");
        }

        Double taxaDouble = Double.valueOf("0");
        try {
            taxaDouble = Double.valueOf(sdTaxa);
        }
        catch(Exception e) {
            taxaDouble = Double.valueOf("0");
        }

        Double bagageDouble = Double.valueOf("0");
        try {
            bagageDouble = Double.valueOf(sdBagagem);
        }
        catch(Exception e) {
            bagageDouble = Double.valueOf("0");
        }

        Double totCxDouble = Double.valueOf("0");
        try {
            // Saldo = tarifa + bagagem + fundo + seguro + pedágio + taxa. For example, fundo 50.00
            // and tarifa 100 with the rest at 0 gives 150.0. Each amount that is not a number
            // counts as 0.
            totCxDouble = Double.valueOf(tarifaDouble) + Double.valueOf(bagageDouble)
                    + Double.valueOf(fundoDouble)
                    + Double.valueOf(segDouble)
                    + Double.valueOf(pedDouble)
                    + Double.valueOf(taxaDouble);
        }
        catch(Exception e) {
            totCxDouble = Double.valueOf("0");
        }

        // Get Saldo
        String saldo = String.valueOf(totCxDouble);

        String cupomIni;
        try {
            // An empty or failing lookup gives "0", so the subtraction below still has numbers to
            // work with.
            cupomIni = myDB.getFirstVenda(dt1, dt2, conf.getIdFunc());

            if (cupomIni.length() < 1) {
                cupomIni = "0";
            }
        }
        catch(Exception e) {
            cupomIni = "0";
        }

        String cupomFim;
        try {
            cupomFim = myDB.getLastVenda(dt1, dt2, conf.getIdFunc());

            if (cupomFim.length() < 1) {
                cupomFim = "0";
            }
        }
        catch(Exception e) {
            cupomFim = "0";
        }


        String qtdVendas = "0";
        try {
            // This is last minus first plus one, counting both ends. For example, first 5 and last
            // 12 give 8. If either value is not an integer, the count stays "0".
            qtdVendas = String.valueOf(Integer.valueOf(cupomFim) - (Integer.valueOf(cupomIni) - 1));
        }
        catch(Exception e) {
        }

        // Cabecalho
        buf.append("=======================" + lineEnd);
        buf.append(Util.center("LEITURA X", 24) + lineEnd);
        buf.append("=======================" + lineEnd);
        buf.append("Equip: " + sn + lineEnd);
        buf.append("Operador: " + conf.getNomeFunc() + lineEnd);
        buf.append("Data Emissao:" + (new SimpleDateFormat("dd/MM/yyyy").format(new Date())) + lineEnd);
        buf.append("=======================" + lineEnd);
        buf.append("Data Inicio: " + btnDtIni.getText().toString() + lineEnd);
        buf.append("Data Fim: " + btnDtFim.getText().toString() + lineEnd);
        // The operator code and the cancellation lines below are fixed text and come from no
        // query.
        buf.append("Operador: 9999 " + lineEnd);
        buf.append("======CONTADORES======");
        buf.append(lineEnd);
        buf.append("N. cupom Inicial: " + cupomIni);
        buf.append(lineEnd);
        buf.append("N. cupom Final: " + cupomFim);
        buf.append(lineEnd);
        buf.append("Qtd Venda: " + qtdVendas);
        buf.append(lineEnd);
        buf.append("Qtd Cancelamentos: 0");
        buf.append(lineEnd);
        buf.append("=====TOTALIZADORES====");
        buf.append(lineEnd);

        // The fund, tariff and baggage values are parsed again here with the same fallback to 0 as
        // the values above.
        Double fundoCaixaDouble = Double.parseDouble("0");
        try {
            fundoCaixaDouble = Double.parseDouble(fundo);
        }
        catch (Exception e) {

        }

        // Fundo de Troco
        buf.append("Fundo de Troco: " + nf.format(fundoCaixaDouble));
        buf.append(lineEnd);

        // Tarifas
        Double sdTarifaDouble = Double.parseDouble("0");
        try {
            sdTarifaDouble = Double.parseDouble(sdTarifa);
        }
        catch (Exception e) {

        }
        buf.append("Venda Tarifa: " + nf.format(sdTarifaDouble));
        buf.append(lineEnd);

        // Seguro
        buf.append("Venda Seguro: " + nf.format(segDouble));
        buf.append(lineEnd);

        // Pedagio
        buf.append("Venda Pedagio: " + nf.format(pedDouble));
        buf.append(lineEnd);

        // TX Embarque
        buf.append("Venda Taxa: " + nf.format(taxaDouble));
        buf.append(lineEnd);

        // Recalcula Bagagem
        Double sdBagagemDouble = Double.parseDouble("0");
        try {
            sdBagagemDouble = Double.parseDouble(sdBagagem);
        }
        catch (Exception e) {

        }

        // Bagagem/Outros
        buf.append("Venda Bag/Out: " + nf.format(sdBagagemDouble));
        buf.append(lineEnd);

        // Cancelamentos
        buf.append("Cancelamento: " + "R$ 0,00");
        buf.append(lineEnd);

        Double saldoDouble = Double.parseDouble("0");
        try {
            saldoDouble = Double.parseDouble(saldo);
        }
        catch (Exception e) {

        }

        // Saldo Total
        buf.append("Saldo Total: " + nf.format(saldoDouble));
        buf.append(lineEnd);

        buf.append("===RESUMO POR FORMA DE PAGTO===");
        buf.append(lineEnd);

        // Imprime resumo por Forma de pagamento
        if (cursor.moveToFirst()) {
            do {
                int fId = cursor.getInt(0);
                int qtdPag = cursor.getInt(1);
                // Each row's id is looked up again to get the description that is printed.
                FormaPag fp = myDB.getFormaPagById(fId);
                String sdTotal = nf.format(cursor.getDouble(2));
                // The column widths 14, 7 and 10 add up to a 31-character line.
                buf.append("" + Util.rightJustify(fp.getDescricao(), 14));
                buf.append("" + Util.rightJustify(String.valueOf(qtdPag), 7));
                buf.append("" + Util.rightJustify(sdTotal, 10));
                buf.append(lineEnd);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Rodape
        buf.append("===============================");
        buf.append(lineEnd);
        // The footer is the Idf value from Configuracao.
        buf.append("" + conf.getIdf());
        buf.append(lineEnd);
    }

    // date listener for data inicial
    private DatePickerDialog.OnDateSetListener dateIniListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    int y = year;
                    // DatePicker months start at 0, so one is added. For example, day 5 with month
                    // index 0 gives "05/01/" followed by the year.
                    int m = monthOfYear + 1;
                    int d = dayOfMonth;

                    // The two-digit padding keeps the text 10 characters long, which the print
                    // button's length check relies on.
                    String dt = String.format("%02d", d) + "/" + String.format("%02d", m) + "/" + String.valueOf(y);
                    btnDtIni.setText(dt);
                }
            };

    // date listener for data final
    private DatePickerDialog.OnDateSetListener dateFimListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    int y = year;
                    int m = monthOfYear + 1;
                    int d = dayOfMonth;

                    String dt = String.format("%02d", d) + "/" + String.format("%02d", m) + "/" + String.valueOf(y);
                    btnDtFim.setText(dt);
                }
            };

    //============================================================
    // EVENTOS PARA O DATEPICKER
    @Override
    protected Dialog onCreateDialog(int id) {
        // The first time each picker opens, it starts on today's date.
        final Calendar calendar = Calendar.getInstance();
        switch (id) {
            case 0:
                return new DatePickerDialog(this, dateIniListener,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
            case 1:
                return new DatePickerDialog(this, dateFimListener,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
        }
        // Any id other than 0 or 1 gets no dialog.
        return null;
    }

    //=============================================
    // SOLICITA A SENHA DE CONFIGURACAO
    private void showAlertSenha() {

        SharedPreferences prefs = getSharedPreferences("prefsPrinter", MODE_PRIVATE);
        final Configuracao conf = new Configuracao(prefs);

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.alert_senha);
        dialog.setTitle("Acesso Restrito");
        // The dialog can't be cancelled, so the back key can't close it. It is left only by the
        // correct password or by Sair.
        dialog.setCancelable(false);

        // Widens the dialog to the full screen width.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);

        final EditText edtSenha = (EditText) dialog.findViewById(R.id.edtSenhaConf);
        Button btnEntrar = (Button) dialog.findViewById(R.id.btnEntrar);
        Button btnSair = (Button) dialog.findViewById(R.id.btnSair);

        btnEntrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text must match the stored password exactly. A wrong entry clears the
                // field and keeps the dialog open.
                if (conf.getSenha().equals(edtSenha.getText().toString())) {
                    dialog.dismiss();
                } else {
                    edtSenha.setText(null);
                }
            }
        });

        btnSair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the whole screen, so no report can be printed without the password.
                finish();
            }
        });

        // show dialog
        dialog.show();
    }
}
