/*
 * Opens the cash register. The screen shows today's date, the device serial and the operator name,
 * and takes a change float. A click prints an opening receipt through printAbrirCaixa. Only when
 * that returns true are statusCaixa "A", the float and the date written to the "prefsPrinter"
 * preferences, and the screen then closes. printAbrirCaixa chooses the printer path from the
 * "PrinterType" preference, and MontaCorpo builds the receipt text from the views, so onCreate
 * must fill those views before any click.
 */
package br.si.autorod.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.si.autorod.R;
import br.si.autorod.model.Configuracao;

import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosEncodingException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AbrirCaixaActivity extends Activity {

    Button btnAbrir;
    EditText edtFundoTroco;
    TextView tvDate, tvSerial, tvUser;
    Configuracao conf;
    private static Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abrir_caixa);

        SharedPreferences myPrefs = getSharedPreferences("prefsPrinter", MODE_PRIVATE);
        // Configuration is read once here and reused later by MontaCorpo for the operator name.
        conf = new Configuracao(myPrefs);

        edtFundoTroco = (EditText) findViewById(R.id.edtFundoTroco);
        btnAbrir = (Button) findViewById(R.id.btnAbrirCaixa);
        tvSerial = (TextView) findViewById(R.id.lblSerialNumber);
        tvDate = (TextView) findViewById(R.id.lblData);
        tvUser = (TextView) findViewById(R.id.lblUsuario);

        // The default-locale pattern gives text such as 05/03/2024, which is shown, printed and
        // stored as dtCaixa exactly as displayed.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String dataAtual = sdf.format(new Date());

        tvDate.setText(dataAtual);
        tvSerial.setText(conf.getSerialNumber());
        tvUser.setText(conf.getNomeFunc());
        // The default "0.00" always parses with Double.valueOf, so an untouched field prints
        // "Fundo de troco" as zero.
        edtFundoTroco.setText("0.00");

        btnAbrir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disabling the button blocks a second click while a print is running; finally
                // re-enables it on every outcome, including after finish().
                btnAbrir.setEnabled(false);

                try {
                    // Preferences are written only when printAbrirCaixa returns true. If it
                    // returns false or throws, nothing is stored and the register stays closed;
                    // a float that is not a '.'-decimal number throws NumberFormatException.
                    if (printAbrirCaixa()) {
                        SharedPreferences.Editor edit = getSharedPreferences("prefsPrinter", MODE_PRIVATE).edit();
                        edit.putString("statusCaixa", "A");
                        edit.putString("fundoCaixa", edtFundoTroco.getText().toString());
                        edit.putString("dtCaixa", tvDate.getText().toString());

                        // commit writes synchronously before finish(), so AgenciaActivity's
                        // onResume already reads statusCaixa "A" when it comes back to the front.
                        edit.commit();
                        finish();
                    }
                } catch (EscPosConnectionException e) {
                    e.printStackTrace();
                } catch (EscPosParserException e) {
                    e.printStackTrace();
                } catch (EscPosEncodingException e) {
                    e.printStackTrace();
                } catch (EscPosBarcodeException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), "Preencha o fundo de troco corretamente. Ex.: 50.00", Toast.LENGTH_LONG).show();
                } finally {
                    btnAbrir.setEnabled(true);
                }
            }
        });
    }

    private boolean printAbrirCaixa() throws EscPosConnectionException, EscPosParserException, EscPosEncodingException, EscPosBarcodeException {
        StringBuffer textCustomized = new StringBuffer(100);
        String quebraLinha;
        SharedPreferences myPrefs = getSharedPreferences("prefsPrinter", MODE_PRIVATE);
        // A missing preference counts as "B". That value matches neither branch below, so nothing
        // is printed and the method goes straight to returning true.
        String printerType = myPrefs.getString("PrinterType", "B");

        // Types "D" and "P" use "\n" line breaks, the only ones their formatted text is split on.
        // Every other type uses "\r".
        if (printerType.equals("D") || printerType.equals("P"))
            quebraLinha = "\n";
        else
            quebraLinha = "\r";

        if (printerType.equals("P")) {
            // The first paired Bluetooth printer is used; null means none is paired.
            BluetoothConnection bt= BluetoothPrintersConnections.selectFirstPaired();
            if (bt != null) {
                // Per the ESC/POS library's constructor, this means 203 dpi, a 48 mm print width
                // and 32 characters per line, so the 23-character separator lines fit on one line.
                final EscPosPrinter printer = new EscPosPrinter(bt, 203, 48f, 32);
                try {
                    // MontaCorpo runs inside the try, so a NumberFormatException from the float
                    // still passes through finally and disconnects before reaching the click
                    // handler.
                    MontaCorpo(textCustomized, quebraLinha);
                    printer.printFormattedText(textCustomized.toString());
                } finally {
                    bt.disconnect();
                }
            } else {
                Toast.makeText(this, "Impressora não conectada!", Toast.LENGTH_SHORT).show();
            }
        }
        else if (printerType.equals("D")) {
            try {
                // Here null means the connection test passed; any other value is an error message,
                // which is shown before returning false.
                String testConnection = BlueToothPrinter.testarConexaoBT(this);

                if (testConnection != null) {
                    Toast.makeText(this, testConnection, Toast.LENGTH_LONG).show();
                    return false;
                } else {
                    MontaCorpo(textCustomized, quebraLinha);
                    BlueToothPrinter.printFast(textCustomized, AbrirCaixaActivity.this);
                }
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), "Erro na impressão...", Toast.LENGTH_LONG).show();
                ex.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * Appends the receipt to the given buffer, ending each line with quebraLinha. The caller
     * passes an empty buffer, so the receipt is the whole content.
     */
    private void MontaCorpo(StringBuffer textCustomized, String quebraLinha) {
        Date data = new Date();
        // The time is taken when printing, but the date is the one set in onCreate, so a screen
        // left open past midnight prints the earlier date.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String horaEmis = sdf.format(data);
        String serial = tvSerial.getText().toString();
        // Input must use '.' because Double.valueOf parses it, but the output follows the default
        // locale. For example, "50" becomes 50.0 and prints as "50.00", or "50,00" in a Brazilian
        // locale.
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMinimumFractionDigits(2);

        textCustomized.append("=======================");
        textCustomized.append(quebraLinha);
        textCustomized.append("ABERTURA DE CAIXA");
        textCustomized.append(quebraLinha);
        textCustomized.append("=======================");
        textCustomized.append(quebraLinha);
        textCustomized.append("Equip: " + serial);
        textCustomized.append(quebraLinha);
        textCustomized.append("=======================");
        textCustomized.append(quebraLinha);
        textCustomized.append("Data: " + tvDate.getText().toString()); //dd/MM/yyyy
        textCustomized.append(quebraLinha);
        textCustomized.append("Hora Emissão: " + horaEmis);
        textCustomized.append(quebraLinha);
        textCustomized.append("Operador: " + conf.getNomeFunc());
        textCustomized.append(quebraLinha);
        textCustomized.append("Fundo de troco: " + numberFormat.format(Double.valueOf(edtFundoTroco.getText().toString())));
        textCustomized.append(quebraLinha);
        textCustomized.append("=======================");
        textCustomized.append(quebraLinha);
    }
}
