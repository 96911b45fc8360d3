/*
 * Prints a collector's analytic vehicle map: the tickets sold on one date, line and hour, then a
 * summary by payment type. onCreate shows today's date, wires the buttons and opens the password
 * dialog over the screen. Picking a line in the search dialog sets codLinhaSelected and the line
 * label, fills spHora and enables Emitir. Emitir passes the date on btnDt, the chosen hour and the
 * line to printEmissao, which queries the sales, picks the print path from "PrinterType" and has
 * MontaCorpo build the text. The conf object, built from the same preferences, supplies the
 * employee filter and the header fields.
 */
package br.si.autorod.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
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
import br.si.autorod.adapters.LinhaAdapter;
import br.si.autorod.dao.Database;
import br.si.autorod.model.Configuracao;
import br.si.autorod.model.FormaPag;
import br.si.autorod.model.Horario;
import br.si.autorod.model.Linha;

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

/**
 * Analytic collector map: after the password, pick a sale date, a line and an hour, then print
 * the collector's tickets one by one followed by the summary by payment type.
 */
public class EmissaoMapaCobActivity extends Activity {

    /**
     * lvData always shows today's date. lvDescLinha holds the chosen line's description, which
     * MontaCorpo copies into the printed header.
     */
    TextView lvData,lvDescLinha;
    Button btnDt,btnPesqLinha,btnEmitir,btnCancelar;
    Spinner spHora;
    /**
     * Stays null until a line is picked in the search dialog. It is then passed as-is to the
     * sales, hour and summary queries.
     */
    String codLinhaSelected;
    /**
     * Read by printEmissao and MontaCorpo for the employee id, and by the password dialog for the
     * stored password.
     */
    Configuracao conf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emissao_mapa_cobrador);
        SharedPreferences prefs =  getSharedPreferences("prefsPrinter", Context.MODE_PRIVATE);
        conf = new Configuracao(prefs);
        lvData = (TextView)findViewById(R.id.lvData);
        lvDescLinha=(TextView)findViewById(R.id.lvDescLinha);
        btnDt = (Button)findViewById(R.id.btnDt);
        btnPesqLinha = (Button)findViewById(R.id.btnSearchLinha);
        btnEmitir = (Button)findViewById(R.id.btnEmitirMapa);
        btnCancelar = (Button)findViewById(R.id.btnCancelarEmissao);
        spHora = (Spinner)findViewById(R.id.spHora);
        // Same dd/MM/yyyy pattern that dateListener writes, so printEmissao gets one date format
        // whether or not the picker was used.
        SimpleDateFormat formatter=new SimpleDateFormat("dd/MM/yyyy");
        String dateString = formatter.format(new Date());
        lvData.setText(dateString);
        // The text on btnDt, not lvData, is the sale date that Emitir sends to printEmissao.
        btnDt.setText(dateString);

        btnDt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Id 0 is the only id onCreateDialog answers. The activity creates that dialog on
                // its first use and keeps it for later calls.
                showDialog(0);
            }
        });

        btnPesqLinha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertSearchLinha();
            }
        });

        btnEmitir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Before any line is picked, spHora has no adapter and String.valueOf turns
                    // its null item into the text "null". Exceptions thrown on the "P" path end up
                    // in the catch below.
                    printEmissao(btnDt.getText().toString(),String.valueOf(spHora.getSelectedItem()),codLinhaSelected);
                }catch(Exception e){
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Erro na impress\u00e3o...",Toast.LENGTH_LONG).show();
                }
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Shown last, so it sits on top of the fully built screen.
        showAlertSenha();
    }

    private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // month comes zero-based from the picker, hence the +1; day 7 and month 0 give
            // "07/01/" followed by the year.
            String dataAtual = String.format("%02d",day)+"/"+String.format("%02d",month+1)+"/"+String.valueOf(year);
            btnDt.setText(dataAtual);
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        // The picker opens on today's date.
        Calendar c = Calendar.getInstance();
        if (id == 0) {
            return new DatePickerDialog(this, dateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }
        // Any other id gets no dialog.
        return null;
    }

    private void showAlertSearchLinha(){

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.alert_search_linhasecao);
        dialog.setTitle("Buscar Linha");
        // Widens the dialog to the full window width.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        final EditText edtDesc = (EditText)dialog.findViewById( R.id.edtDesc );
        Button btnFechar = (Button)dialog.findViewById( R.id.btnCancelar );
        final ListView lvLinhas = (ListView)dialog.findViewById(R.id.listLinhaSecao);
        // One Database instance serves the initial list, the filter and the hour lookup below.
        final Database db = new Database(getApplicationContext());

        // The dialog starts out listing every line.
        lvLinhas.setAdapter(new LinhaAdapter(getApplicationContext(), new ArrayList<Linha>(db.getAllLinha())));

        lvLinhas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is the Linha held by LinhaAdapter.
                Linha linha = (Linha)parent.getItemAtPosition(position);
                lvDescLinha.setText(linha.getDescricao());
                codLinhaSelected = linha.getCodLinha();
                // "TODOS" first, then the line's departure hours.
                ArrayList<String> horas = new ArrayList<String>();
                horas.add("TODOS");
                for (Horario h : db.getAllHorarios(codLinhaSelected)) { horas.add(h.getHoraSaida()); }
                ArrayAdapter<String> horaAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, horas);
                horaAdapter.setDropDownViewResource(R.layout.spinner_item);
                spHora.setAdapter(horaAdapter);
                // Emission becomes possible once codLinhaSelected and the hour list are set.
                btnEmitir.setEnabled(true);
                dialog.dismiss();
            }
        });

        btnFechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        edtDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change to the text rebuilds the list from getAllLinhasByDesc, called with
                // the typed text and an empty second argument.
                lvLinhas.setAdapter(new LinhaAdapter(getApplicationContext(), new ArrayList<Linha>(db.getAllLinhasByDesc(s.toString(),""))));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        dialog.show();
    }

    /**
     * Prints the analytic map of one sale date, hour and line through the printer type in
     * "PrinterType": "P" the first paired printer, "D" the printer in "PrinterMac".
     */
    private boolean printEmissao(String data,String hora,String codLinha) throws EscPosConnectionException, EscPosParserException, EscPosEncodingException, EscPosBarcodeException {
        // A new Database is used here; MontaCorpo opens its own for the lookups.
        Database db = new Database(getApplicationContext());
        SharedPreferences prefs =  getSharedPreferences("prefsPrinter", Context.MODE_PRIVATE);
        // "B" is used when no type has been saved.
        String printType = prefs.getString("PrinterType","B");
        StringBuffer texto = new StringBuffer();
        // "\n" for the "D" and "P" paths and "\r" for any other type; only "D" and "P" print
        // below.
        String LineBreak=printType.equals("D")||printType.equals("P")?"\n":"\r";

        // Local "0" filters on the emission date, as the synthetic map does.
        Cursor vendas = db.getAllVendasByMapaEmissao(codLinha,data,hora,"0",conf.getIdFunc());
        // An empty result shows a message and prints nothing, yet the method still closes the
        // cursor and returns true.
        if(vendas.getCount() == 0){
            Toast.makeText(getApplicationContext(),"Nao ha vendas para os parametros informados",Toast.LENGTH_LONG).show();
        }else if(printType.equals("P")) {
            // Uses whichever paired printer the library finds first; null means none could be
            // selected.
            BluetoothConnection connection  = BluetoothPrintersConnections.selectFirstPaired();
            if(connection!=null){
                // Library arguments: 203 dpi, a 48 mm paper width and 32 characters per line. The
                // 31-character rules in MontaCorpo fit inside that width.
                EscPosPrinter printer = new EscPosPrinter(connection, 203, 48f, 32);
                try {
                    MontaCorpo(texto,LineBreak,vendas,data,codLinha);
                    printer.printFormattedText(texto.toString());
                } finally {
                    // The connection is closed even when printing throws; the exception still
                    // reaches the Emitir listener's catch.
                    connection.disconnect();
                }
            }else{
                Toast.makeText(this,"Impressora não conectada!",Toast.LENGTH_SHORT).show();
            }
        }else if(printType.equals("D")){
            try{
                // A non-null result is a message for the user, and then nothing is printed.
                String retorno = BlueToothPrinter.testarConexaoBT(this);
                if(retorno!=null){
                    Toast.makeText(this,retorno , Toast.LENGTH_LONG).show();
                    return false;
                }
                MontaCorpo(texto, LineBreak, vendas, data, codLinha);
                // Sends the assembled buffer through BlueToothPrinter using this activity as
                // context.
                BlueToothPrinter.printFast(texto,this);
            }catch (Exception e){
                Toast.makeText(getApplicationContext(),"Erro na impressão...",Toast.LENGTH_LONG).show();
                e.printStackTrace();
                return false;
            }
        }
        // With any other type, such as "B", neither branch prints and the method comes straight
        // here.
        vendas.close();
        return true;
    }

    /**
     * Appends the full ticket to texto in this order: header, one block per sale, totals, then the
     * payment summary. moveToFirst restarts vendas, so the cursor's current position does not
     * matter.
     */
    private void MontaCorpo(StringBuffer texto,String LineBreak,Cursor vendas,String data,String codLinha) {
        Database db = new Database(getApplicationContext());
        Cursor cVendasPorForma = db.getVendasResumoByFormaPag(codLinha,data,data,"Todos",conf.getIdFunc());
        // Uses the default locale, so 1234.5 becomes "1,234.50" with US settings or "1.234,50"
        // with Brazilian ones.
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMinimumFractionDigits(2);

        // Each rule is 31 characters wide.
        texto.append("===============================");
        texto.append(LineBreak);
        texto.append(Util.center("MAPA DO VEICULO ANALITICO", 31));
        texto.append(LineBreak);
        texto.append("===============================");
        texto.append(LineBreak);
        texto.append("Equip: "+conf.getSerialNumber());
        texto.append(LineBreak);
        texto.append("Operador: "+conf.getNomeFunc());
        texto.append(LineBreak);
        // The emission date is the current date. The sale date printed below is the one the user
        // chose.
        texto.append("Data Emissao: "+new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        texto.append(LineBreak);
        texto.append("Cod. Veiculo: "+conf.getCodVeiculo());
        texto.append(LineBreak);
        // Reads the label set by the line search dialog.
        texto.append("Linha: "+lvDescLinha.getText().toString());
        texto.append(LineBreak);
        texto.append("Data Vendas: "+data);
        texto.append(LineBreak);
        texto.append("===========BILHETES============");
        texto.append(LineBreak);

        int qtdPassag = 0;
        double total = 0.0;
        // Starting from the empty string means the first row always prints an hour header.
        String strHora = "";
        if (vendas.moveToFirst()) {
            do {
                // A header is printed whenever the hour differs from the row before. Rows sharing
                // an hour get one header only when they come together in the cursor.
                if (!strHora.equals(vendas.getString(vendas.getColumnIndex("hora")))) {
                    strHora = vendas.getString(vendas.getColumnIndex("hora"));
                    texto.append("     *** HORARIO: " + strHora + " ***");
                    texto.append(LineBreak);
                }
                String codSecao = vendas.getString(vendas.getColumnIndex("codSecao"));
                int idPag = vendas.getInt(vendas.getColumnIndex("idTipPag"));
                // An idTipPag of 0 or below prints "**Dinheiro" without a lookup.
                String strFormaPag = "**Dinheiro";
                if (idPag > 0) {
                    strFormaPag = db.getFormaPagById(idPag).getDescricao();
                }
                // Each ticket's total adds five columns: tariff 10.00, insurance 0.50, toll 2.00,
                // baggage 0 and boarding fee 1.50 give 14.00.
                double valorTotPax = vendas.getDouble(vendas.getColumnIndex("vlTarifa")) +
                        vendas.getDouble(vendas.getColumnIndex("vlSeg")) +
                        vendas.getDouble(vendas.getColumnIndex("vlPedagio")) +
                        vendas.getDouble(vendas.getColumnIndex("vltBagagem")) +
                        vendas.getDouble(vendas.getColumnIndex("txEmbarque"));
                texto.append("Bilhete no: " + vendas.getString(vendas.getColumnIndex("numBilhete")));
                texto.append(LineBreak);
                texto.append(codSecao + " " + db.getSecaoByCod(codSecao).getDescricao());
                texto.append(LineBreak);
                // The tariff is right-justified in 9 columns and the emission hour in 14, keeping
                // the line under the 32-character width.
                texto.append("Trf:" + Util.rightJustify(nf.format(vendas.getDouble(vendas.getColumnIndex("vlTarifa"))), 9)
                        + Util.rightJustify("Hr Emi: " + vendas.getString(vendas.getColumnIndex("horaEmissao")), 14));
                texto.append(LineBreak);
                texto.append("Ped:" + Util.rightJustify(nf.format(vendas.getDouble(vendas.getColumnIndex("vlPedagio"))), 7)
                        + " Bag: " + Util.rightJustify(nf.format(vendas.getDouble(vendas.getColumnIndex("vltBagagem"))), 7));
                texto.append(LineBreak);
                texto.append("Forma Pag: " + strFormaPag);
                texto.append(LineBreak);
                texto.append("*** TOTAL: " + Util.rightJustify(nf.format(valorTotPax), 7));
                texto.append(LineBreak);
                // These counts cover only the rows printed above, so they follow the chosen hour.
                qtdPassag += 1;
                total += valorTotPax;
            } while (vendas.moveToNext());
        }
        texto.append("Qtd. Passag: " + qtdPassag);
        texto.append(LineBreak);
        texto.append("Total: " + nf.format(total));
        texto.append(LineBreak);
        texto.append("===RESUMO POR FORMA DE PAGTO===");
        texto.append(LineBreak);
        // The columns are read by position: 0 is the payment type id, 1 the count and 2 the
        // amount.
        if(cVendasPorForma.moveToFirst()){
            do{
                // Unlike the ticket rows, an id of 0 here also goes through getFormaPagById.
                FormaPag forma = db.getFormaPagById(cVendasPorForma.getInt(0));
                texto.append(""+ Util.rightJustify(forma.getDescricao(), 14));
                texto.append(""+ Util.rightJustify(String.valueOf(cVendasPorForma.getInt(1)), 7));
                texto.append(""+ Util.rightJustify(nf.format(cVendasPorForma.getDouble(2)), 10));
                texto.append(LineBreak);
            }while(cVendasPorForma.moveToNext());
        }
        // vendas is closed by printEmissao, but this summary cursor is closed here.
        cVendasPorForma.close();
        texto.append("===============================");
        texto.append(LineBreak);
    }

    /**
     * Not cancelable: only the stored password or Sair closes it, and Sair closes the screen.
     */
    private void showAlertSenha(){
        final Dialog dialog = new Dialog(this );
        dialog.setContentView(R.layout.alert_senha);
        dialog.setTitle("Acesso Restrito");
        dialog.setCancelable(false);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        final EditText edtSenha = (EditText)dialog.findViewById( R.id.edtSenhaConf );
        Button btnEntrar = (Button)dialog.findViewById( R.id.btnEntrar );
        Button btnSair = (Button)dialog.findViewById( R.id.btnSair );

        btnEntrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison is exact and case-sensitive. A wrong entry clears the field and
                // leaves the dialog open.
                if(conf.getSenha().equals(edtSenha.getText().toString()))
                    dialog.dismiss();
                else
                    edtSenha.setText(null);
            }
        });

        btnSair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving closes the whole screen, not just the dialog.
                finish();
            }
        });

        dialog.show();
    }
}
