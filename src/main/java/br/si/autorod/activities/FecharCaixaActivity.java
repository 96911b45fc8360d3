/*
 * Closes the cash register for the day. The screen shows today's date and the device serial. The
 * button prints a closing report and then sets "statusCaixa" to "F" in the "prefsPrinter"
 * preferences. The click handler calls printFecharCaixa, which chooses a printing route by the
 * "PrinterType" preference and has MontaCorpo fill a shared StringBuffer with the report.
 * MontaCorpo takes the period end from the date shown in tvDate, so onCreate must set that text
 * before any click. The activity finishes after every click, whether printing succeeded or threw.
 */
package br.si.autorod.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.si.autorod.R;
import br.si.autorod.dao.Database;
import br.si.autorod.model.Configuracao;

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
import java.util.Date;
import java.util.Locale;

public class FecharCaixaActivity extends Activity {

    Configuracao conf;
    TextView tvSerial, tvDate;
    Button btnFechar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fechar_caixa);

        // It is final so the anonymous click listener can write "statusCaixa" into the same
        // preference file that Configuracao reads from.
        final SharedPreferences myPrefs = this.getSharedPreferences("prefsPrinter", MODE_PRIVATE);
        conf = new Configuracao(myPrefs);

        btnFechar = (Button) findViewById(R.id.btnFecharCaixa);
        tvSerial = (TextView) findViewById(R.id.lblSerialNumber);
        tvDate = (TextView) findViewById(R.id.lblData);

        // MontaCorpo appends " 23:59:59" to this text and parses it back with "dd/MM/yyyy
        // HH:mm:ss", so both patterns must stay matched or the report fails with a date error.
        SimpleDateFormat sdfCaixa = new SimpleDateFormat("dd/MM/yyyy");
        String data = sdfCaixa.format(new Date());
        tvDate.setText(data);

        tvSerial.setText(conf.getSerialNumber());

        btnFechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only the exceptions printFecharCaixa throws skip the status change, a
                    // printing error on the "D" path included. Other outcomes are handled inside
                    // it and still let the register be marked closed: no paired printer, a failed
                    // check on the "D" path, or a printer type with no branch.
                    printFecharCaixa();
                    // commit writes synchronously, so the closed status is stored before finish()
                    // runs.
                    SharedPreferences.Editor editor = myPrefs.edit();
                    editor.putString("statusCaixa", "F");
                    editor.commit();
                    // Only when Configuracao's type is "T" are all stored sales deleted. This
                    // happens after the report has already been built from them.
                    if (conf.getTipo().equals("T")) {
                        Database myDB = new Database(getApplicationContext());
                        myDB.deleteAllVendas();
                    }
                } catch (EscPosConnectionException e) {
                    e.printStackTrace();
                } catch (EscPosParserException e) {
                    e.printStackTrace();
                } catch (EscPosEncodingException e) {
                    e.printStackTrace();
                } catch (EscPosBarcodeException e) {
                    e.printStackTrace();
                }
                // It runs on both the success and the exception paths. A failed print therefore
                // closes the screen but leaves "statusCaixa" unchanged.
                finish();
            }
        });

    }

    /**
     * Chooses how to print by "PrinterType" and has MontaCorpo build the report text. Failures
     * from the "P" printer, and any exception on the "D" path, reach the caller as the declared
     * exceptions. A missing printer or a failed "D" connection check returns normally after a
     * toast.
     */
    private void printFecharCaixa() throws EscPosConnectionException, EscPosParserException, EscPosEncodingException, EscPosBarcodeException {
        SharedPreferences myPrefs = this.getSharedPreferences("prefsPrinter", MODE_PRIVATE);
        Configuracao conf = new Configuracao(myPrefs);
        Database myDB = new Database(getApplicationContext());
        String strFundo = myPrefs.getString("fundoCaixa", "0.00");
        NumberFormat decimalFormat = NumberFormat.getCurrencyInstance();
        decimalFormat.setMinimumFractionDigits(2);
        StringBuffer printString = new StringBuffer(100);

        // Defaults to "\r"; types "D" and "P" use "\n", the only line end their formatted text is
        // split on. With the default type "B", or any type other than "P" or "D", neither branch
        // runs and nothing is printed.
        String separador = "\r";
        String tipo = getSharedPreferences("prefsPrinter", MODE_PRIVATE).getString("PrinterType", "B");

        if (tipo.equals("D") || tipo.equals("P")) {
            separador = "\n";
        }

        if (tipo.equals("P")) {
            // The first paired Bluetooth printer is used. A null result means none was found, and
            // only a toast is shown.
            BluetoothConnection connection = BluetoothPrintersConnections.selectFirstPaired();
            if (connection != null) {
                // The arguments follow the library's constructor order: 203 dpi, a 48 mm print
                // width and 32 characters per line.
                EscPosPrinter printer = new EscPosPrinter(connection, 203, 48.0F, 32);

                try {
                    MontaCorpo(printString, separador);

                    printer.printFormattedText(printString.toString());
                } finally {
                    connection.disconnect();
                }
            } else {
                Toast.makeText(this, "Impressora n\u00e3o conectada!", Toast.LENGTH_SHORT).show();
            }
        } else if (tipo.equals("D")) {
            try {

                // A non-null result is a message describing a failed connection check. It is
                // shown, and the method returns without printing or throwing.
                String res = BlueToothPrinter.testarConexaoBT(this);
                if (res != null) {
                    Toast.makeText(this, res, Toast.LENGTH_LONG).show();
                    return;
                }

                MontaCorpo(printString, separador);
                BlueToothPrinter.printFast(printString, this);

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Erro na impress\u00e3o...", Toast.LENGTH_LONG).show();
                e.printStackTrace();
                // Any failure while building or sending the text is rewrapped as
                // EscPosConnectionException, so the caller skips the status change.
                throw new EscPosConnectionException(e.getMessage());
            }
        }
    }

    /**
     * Appends the report to printString, ending each line with separador. If the period dates or
     * the sums fail, it shows a toast or logs the error and returns before appending anything,
     * which leaves the buffer empty for the caller to print.
     */
    private void MontaCorpo(StringBuffer printString, String separador) {
        SharedPreferences myPrefs = this.getSharedPreferences("prefsPrinter", MODE_PRIVATE);
        Configuracao conf = new Configuracao(myPrefs);
        Database myDB = new Database(getApplicationContext());
        String serial = "";
        String strFundo = myPrefs.getString("fundoCaixa", "0.00");

        NumberFormat formatter = NumberFormat.getNumberInstance();
        formatter.setMinimumFractionDigits(2);
        Date dateIni;
        Date dateFim;
        String totalTarifa, totalBagagem, saldoTotal;
        Double seguro, pedagio, txembarque;
        try {
            // The period starts at midnight of the stored "dtCaixa" value. An empty or malformed
            // value makes parse throw ParseException, which leads to the date toast.
            String dtIni = myPrefs.getString("dtCaixa", "") + " 00:00:00";
            dateIni = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(dtIni);
            String dtFim = tvDate.getText().toString() + " 23:59:59";
            dateFim = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(dtFim);
            // Each getSomaVenda call sums one sales column over the period for the configured
            // employee and returns the result as a string.
            totalTarifa = myDB.getSomaVenda("vlTarifa", dateIni, dateFim, conf.getIdFunc());
            String totalSeguro = myDB.getSomaVenda("vlSeg", dateIni, dateFim, conf.getIdFunc());
            String totalPedagio = myDB.getSomaVenda("vlPedagio", dateIni, dateFim, conf.getIdFunc());
            String totalTxEmb = myDB.getSomaVenda("txEmbarque", dateIni, dateFim, conf.getIdFunc());
            totalBagagem = myDB.getSomaVenda("vltBagagem", dateIni, dateFim, conf.getIdFunc());
            Double tarifa, bagagem, fundo, vltotal;
            // Each sum is parsed separately and falls back to 0 when its string is null or not
            // numeric, so one bad column does not abort the report.
            tarifa = Double.valueOf("0");
            try {
                tarifa = Double.valueOf(totalTarifa);
            } catch (Exception e) {
                tarifa = Double.valueOf("0");
            }
            seguro = Double.valueOf("0");
            try {
                seguro = Double.valueOf(totalSeguro);
            } catch (Exception e) {
                seguro = Double.valueOf("0");
            }
            pedagio = Double.valueOf("0");
            try {
                pedagio = Double.valueOf(totalPedagio);
            } catch (Exception e) {
                pedagio = Double.valueOf("0");
            }
            txembarque = Double.valueOf("0");
            try {
                txembarque = Double.valueOf(totalTxEmb);
            } catch (Exception e) {
                txembarque = Double.valueOf("0");
            }
            bagagem = Double.valueOf("0");
            try {
                bagagem = Double.valueOf(totalBagagem);
            } catch (Exception e) {
                bagagem = Double.valueOf("0");
            }
            fundo = Double.valueOf("0");
            try {
                fundo = Double.valueOf(strFundo);
            } catch (Exception e) {
                fundo = Double.valueOf("0");
            }
            vltotal = Double.valueOf("0");
            try {
                // The balance adds the change fund to every sales column. For example, fund 50.00,
                // fare 120.50, baggage 10 and the other columns 0 give 180.5.
                vltotal = Double.valueOf(tarifa) + Double.valueOf(bagagem) + Double.valueOf(fundo) + Double.valueOf(seguro) + Double.valueOf(pedagio) + Double.valueOf(txembarque);
            } catch (Exception e) {
                vltotal = Double.valueOf("0");
            }
            // The balance is kept as a string and reparsed in the totals section before it is
            // formatted.
            saldoTotal = String.valueOf(vltotal);
            // The serial is taken from the label that onCreate filled from Configuracao.
            serial = tvSerial.getText().toString();
        } catch (ParseException e) {
            Toast.makeText(getApplicationContext(), "Preecha as datas corretamente. Ex.: 10/01/1999", Toast.LENGTH_LONG).show();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        String cupomInicial = "0", cupomFinal = "0", qtdVendas = "0";
        try {
            // The first and last coupon numbers in the period. An empty result or any exception
            // falls back to "0".
            cupomInicial = myDB.getFirstVenda(dateIni, dateFim, conf.getIdFunc());
            if (cupomInicial.length() < 1) {
                cupomInicial = "0";
            }
        } catch (Exception e) {
            cupomInicial = "0";
        }
        try {
            cupomFinal = myDB.getLastVenda(dateIni, dateFim, conf.getIdFunc());
            if (cupomFinal.length() < 1) {
                cupomFinal = "0";
            }
        } catch (Exception e) {
            cupomFinal = "0";
        }
        try {
            // Counts the coupons inclusively: an initial coupon of 101 and a final of 110 give 110
            // - (101 - 1) = 10. Non-numeric input yields "0", and negative counts are clamped to
            // "0".
            qtdVendas = String.valueOf(Integer.valueOf(cupomFinal) - (Integer.valueOf(cupomInicial) - 1));
            if (Integer.valueOf(qtdVendas) < 0) {
                qtdVendas = "0";
            }
        } catch (Exception e) {
            qtdVendas = "0";
        }

        try {

            Date d = new Date();
            // The emission time uses the device's default locale, while the period dates are
            // printed exactly as stored or shown.
            String dtEmissao = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(d);

            printString.append("=======================");
            printString.append(separador);

            printString.append("FECHAMENTO DE CAIXA");
            printString.append(separador);

            printString.append("=======================");
            printString.append(separador);

            printString.append("Equip: " + serial);
            printString.append(separador);

            printString.append("Operador: " + conf.getNomeFunc());
            printString.append(separador);

            printString.append("Data/Hora Emissao:" + dtEmissao);
            printString.append(separador);

            printString.append("=======================");
            printString.append(separador);

            printString.append("Data Inicio: " + myPrefs.getString("dtCaixa", ""));
            printString.append(separador);
            printString.append("Data Fim: " + tvDate.getText().toString());
            printString.append(separador);
            printString.append("Operador: 9999");
            printString.append(separador);

            printString.append("======CONTADORES======");
            printString.append(separador);

            printString.append("N. cupom Inicial: " + cupomInicial);
            printString.append(separador);
            printString.append("N. cupom Final: " + cupomFinal);
            printString.append(separador);
            printString.append("Qtd Venda: " + qtdVendas);
            printString.append(separador);
            printString.append("Qtd Cancelamentos: 0");
            printString.append(separador);
            printString.append(separador);
            Double vltTarifa, vltBagagens, vlTotal, fundo;
            // For Configuracao type "V" the totals section is left out, but the counters and
            // footer are still printed.
            if (!conf.getTipo().equals("V")) {
                printString.append("=====TOTALIZADORES====");
                printString.append(separador);
                // The fare, baggage, fund and balance are parsed again from their strings with the
                // same fallback to 0. Insurance, toll and boarding tax reuse the values parsed
                // earlier.
                vltTarifa = Double.parseDouble("0");
                fundo = Double.parseDouble("0");
                try {
                    fundo = Double.parseDouble(strFundo);
                } catch (Exception e) {
                    fundo = Double.parseDouble("0");
                }
                // formatter always prints at least two fraction digits, so 50.0 appears as 50.00
                // with the default locale's separators.
                printString.append("Fundo de Troco: " + formatter.format(fundo));
                printString.append(separador);
                vltTarifa = Double.parseDouble("0");
                try {
                    vltTarifa = Double.parseDouble(totalTarifa);
                } catch (Exception e) {
                    vltTarifa = Double.parseDouble("0");
                }
                printString.append("Venda Tarifa: " + formatter.format(vltTarifa));
                printString.append(separador);
                printString.append("Venda Seguro: " + formatter.format(seguro));
                printString.append(separador);
                printString.append("Venda Pedagio: " + formatter.format(pedagio));
                printString.append(separador);
                printString.append("Venda Taxa: " + formatter.format(txembarque));
                printString.append(separador);
                vltBagagens = Double.parseDouble("0");
                try {
                    vltBagagens = Double.parseDouble(totalBagagem);
                } catch (Exception e) {
                    vltBagagens = Double.parseDouble("0");
                }
                printString.append("Venda Bagagem: " + formatter.format(vltBagagens));
                printString.append(separador);
                printString.append("Cancelamento: R$ 0,00");
                printString.append(separador);
                vlTotal = Double.parseDouble("0");
                try {
                    vlTotal = Double.parseDouble(saldoTotal);
                } catch (Exception e) {
                    vlTotal = Double.parseDouble("0");
                }
                printString.append("Saldo Total: " + formatter.format(vlTotal));
                printString.append(separador);
            }

            printString.append("=======================");

            printString.append(separador);

            // The footer carries conf.getIdf(), followed by three separators that leave blank
            // lines after it.
            printString.append("" + conf.getIdf());
            printString.append(separador);
            printString.append(separador);
            printString.append(separador);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }
}
