/*
 * Prints a one-day "CAIXA SINTETICO" sales summary for a chosen line on a Bluetooth receipt
 * printer. onCreate reads the "prefsPrinter" settings, wires the buttons and opens a password
 * dialog over the form. The user picks a travel date with a date picker and a line from a
 * searchable list; the picker writes the date into btnDt's text, and the line search fills
 * codLinhaSelected and lvDescLinha. The emit button passes both to printEmissao, which picks a
 * print path from the PrinterType setting and has MontaCorpo build the report text with that
 * path's line break.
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.si.autorod.R;
import br.si.autorod.adapters.LinhaAdapter;
import br.si.autorod.dao.Database;
import br.si.autorod.model.Configuracao;
import br.si.autorod.model.FormaPag;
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

public class EmissaoMapaCobSintActivity extends Activity {

    TextView lvData,lvDescLinha;
    Button btnDt,btnPesqLinha,btnEmitir,btnCancelar;
    EditText edtVeiculo;
    /**
     * Line code set by the line-search dialog when an item is tapped; printEmissao receives it as
     * codLinha, and it stays null until a line is picked.
     */
    String codLinhaSelected;
    /**
     * Settings loaded in onCreate; MontaCorpo reads the operator id, serial number, operator name
     * and vehicle code from this instance, not from the one printEmissao builds.
     */
    Configuracao conf;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emissao_mapa_cobsintetico);
        // The same "prefsPrinter" file is read again in printEmissao and showAlertSenha, so all
        // three see the same settings.
        SharedPreferences prefs =  getSharedPreferences("prefsPrinter", Context.MODE_PRIVATE);
        conf = new Configuracao(prefs);
        lvData = (TextView)findViewById(R.id.lvDataS);
        lvDescLinha=(TextView)findViewById(R.id.lvDescHoraS);
        btnDt = (Button)findViewById(R.id.btnDtS);
        btnPesqLinha = (Button)findViewById(R.id.btnSearchLinhaS);
        btnEmitir = (Button)findViewById(R.id.btnEmitirMapaS);
        btnCancelar = (Button)findViewById(R.id.btnCancelarEmissaoS);
        // btnDt's text, not lvData's, is the date sent to printing, so it is preset to today in
        // dd/MM/yyyy form.
        SimpleDateFormat formatter=new SimpleDateFormat("dd/MM/yyyy");
        String dateString = formatter.format(new Date());
        lvData.setText(dateString);
        btnDt.setText(dateString);

        btnDt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Id 0 is the only id onCreateDialog maps to a dialog; the managed-dialog API
                // creates it on first use and then reuses it, so the picker starts at the date it
                // was first built with.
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
                // Exceptions thrown by the "P" print path end here and are shown as a print error.
                try{
                    // A dd/MM/yyyy string is 10 characters long, so this only catches a button
                    // text shorter than 6 characters.
                    if(btnDt.getText().toString().length()<6){
                        Toast.makeText(getApplicationContext(),"Preecha a data de viagem.",Toast.LENGTH_LONG).show();
                    }else{
                    // Any exception the "P" path throws, including connection failures, is caught
                    // below; the boolean result is not used here.
                    printEmissao(btnDt.getText().toString(),codLinhaSelected);
                    }

                }catch(Exception e){
                    Toast.makeText(getApplicationContext(),"Erro na impress\u00e3o...",Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opened last, so the password dialog sits over the finished form until it is dismissed or
        // the activity ends.
        showAlertSenha();
    }


    private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months are zero-based, hence month+1; day 5 and month 2 give "05/03/"
            // followed by the year, the same format onCreate uses.
            String dataAtual = String.format("%02d",day)+"/"+String.format("%02d",month+1)+"/"+String.valueOf(year);
            btnDt.setText(dataAtual);
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        Calendar c = Calendar.getInstance();
        switch (id){
            case 0:
                return new DatePickerDialog(this, dateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }
        // Any id other than 0 yields no dialog.
        return null;
    }


    private void showAlertSearchLinha(){

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.alert_search_linhasecao);
        dialog.setTitle("Buscar Linha");
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        final EditText edtDesc = (EditText)dialog.findViewById( R.id.edtDesc );
        Button btnFechar = (Button)dialog.findViewById( R.id.btnCancelar );
        final ListView lvLinhas = (ListView)dialog.findViewById(R.id.listLinhaSecao);

        // Kept final because the text watcher below queries it again on every keystroke.
        final Database db = new Database(getApplicationContext());
        ArrayList<Linha> linhas = new ArrayList<Linha>();

        // The list starts with every line before any filter text is typed.
        for(Linha c : db.getAllLinha()){ linhas.add(c);}

        final LinhaAdapter infoAdapter = new LinhaAdapter(getApplicationContext(),linhas);

        lvLinhas.setAdapter(infoAdapter);

        lvLinhas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Linha linha = (Linha)parent.getItemAtPosition(position);
                // The description shown here is printed later as the "Linha:" header by
                // MontaCorpo, so the visible text and the selected code must stay in step.
                lvDescLinha.setText(linha.getDescricao());
                codLinhaSelected = linha.getCodLinha();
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
                ArrayList<Linha> linhas = new ArrayList<Linha>();
                // Each change reruns getAllLinhasByDesc with the whole current text and an empty
                // second argument, then swaps in a new adapter instead of filtering the old one.
                for(Linha c : db.getAllLinhasByDesc(s.toString(),"")){ linhas.add(c);}
                LinhaAdapter infoAdapter = new LinhaAdapter(EmissaoMapaCobSintActivity.this.getApplicationContext(), linhas);
                lvLinhas.setAdapter(infoAdapter);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        dialog.show();
    }


    /**
     * Returns false when the "D" path fails its connection test or throws; it returns true in
     * every other case, including no sales. Exceptions from the "P" path are not caught here and
     * reach the caller.
     */
    private boolean printEmissao(String data,String codLinha) throws EscPosConnectionException, EscPosParserException, EscPosEncodingException, EscPosBarcodeException {
        Database db = new Database(getApplicationContext());

        SharedPreferences prefs =  getSharedPreferences("prefsPrinter", Context.MODE_PRIVATE);
        SharedPreferences prefsPrinter =  getSharedPreferences("prefsPrinter", Context.MODE_PRIVATE);

        Configuracao config = new Configuracao(prefsPrinter);
        // Defaults to "B" when unset; only "P" and "D" have a print branch below, so other types
        // finish without printing.
        String printType = prefs.getString("PrinterType","B");
        StringBuffer texto = new StringBuffer();
        // PrinterType "D" and the "P" path end lines with "\n", the only line end their formatted
        // text is split on; every other type, including the default "B", ends them with "\r".
        String LineBreak=printType.equals("D")||printType.equals("P")?"\n":"\r";


        // The first cursor only decides whether there are sales; MontaCorpo runs both queries
        // again to build the text.
        Cursor cVendasModel = db.getVendasSintetica(data,codLinha,config.getIdFunc());
        // The sale date is passed as both bounds of the range, so the payment summary covers that
        // one day.
        Cursor cVendasPorForma = db.getVendasResumoByFormaPag(codLinha,data,data,"Todos",config.getIdFunc());

        if(cVendasModel.getCount() == 0){
            Toast.makeText(getApplicationContext(),"Nao ha vendas para os parametros informados",Toast.LENGTH_LONG).show();
        }else if(printType.equals("P")) {

            // Returns null when no paired Bluetooth printer is found, which leads to the "not
            // connected" toast.
            BluetoothConnection connection  = BluetoothPrintersConnections.selectFirstPaired();
            if(connection!=null){
                // The arguments are 203 dpi, a 48 mm print width and 32 characters per line, which
                // the column widths in MontaCorpo are sized for.
                EscPosPrinter printer = new EscPosPrinter(connection, 203, 48f, 32);
                try {
                    MontaCorpo(texto,LineBreak,data,codLinha);
                    printer.printFormattedText(texto.toString());
                } finally {
                    // The connection is closed even when printing throws; the exception still
                    // propagates to the emit button's handler.
                    connection.disconnect();
                }
            }else{
                Toast.makeText(this,"Impressora n\u00e3o conectada!",Toast.LENGTH_SHORT).show();
            }


        }else if(printType.equals("D")){
            try{


                // A non-null return is an error message, shown as it is before the method gives
                // up.
                String retorno = BlueToothPrinter.testarConexaoBT(this);
                if(retorno!=null){
                    Toast.makeText(this,retorno , Toast.LENGTH_LONG).show();
                    return false;
                }
                MontaCorpo(texto, LineBreak, data, codLinha);
                BlueToothPrinter.printFast(texto,this);

            }catch (Exception e){
                Toast.makeText(getApplicationContext(),"Erro na impress\u00e3o...",Toast.LENGTH_LONG).show();
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Appends the whole report to texto, ending every line with LineBreak. It needs lvDescLinha to
     * hold the selected line's description, since that text goes into the header.
     */
    private void MontaCorpo(StringBuffer texto,String LineBreak,String data,String codLinha) {
        Database db = new Database(getApplicationContext());
        Cursor cVendasModel = db.getVendasSintetica(data,codLinha,conf.getIdFunc());
        Cursor cVendasPorForma = db.getVendasResumoByFormaPag(codLinha,data,data,"Todos",conf.getIdFunc());

        SimpleDateFormat formatter=new SimpleDateFormat("dd/MM/yyyy");
        String dataEmissao = formatter.format(new Date());
        SimpleDateFormat formatterHr=new SimpleDateFormat("HH:mm");
        String horaEmissao = formatterHr.format(new Date());

        // Uses the device locale's separators; with at least two decimals, 12.5 prints as "12.50"
        // under an English locale or "12,50" under a Brazilian one.
        NumberFormat formatoBr = NumberFormat.getNumberInstance();
        formatoBr.setMinimumFractionDigits(2);
        texto.append("===============================");
        texto.append(LineBreak);
        texto.append("       CAIXA SINTETICO");
        texto.append(LineBreak);
        texto.append("===============================");
        texto.append(LineBreak);
        texto.append("Equip: "+conf.getSerialNumber());
        texto.append(LineBreak);
        texto.append("Operador: "+conf.getNomeFunc());
        texto.append(LineBreak);
        texto.append("Data Emissao: "+dataEmissao);
        texto.append(LineBreak);
        texto.append("Cod. Veiculo: "+conf.getCodVeiculo());
        texto.append(LineBreak);
        texto.append("===============================");
        texto.append(LineBreak);
        texto.append(LineBreak);
        texto.append("Linha: "+lvDescLinha.getText().toString());
        texto.append(LineBreak);
        texto.append("Data Vendas: "+data);
        texto.append(LineBreak);


        texto.append(LineBreak);
        // Running totals across all model rows, printed after the loop.
        Integer totalNumber = 0;Double valorTotal = 0.0;Double valorBo =0.0;
        cVendasModel.moveToFirst();
        texto.append("============VENDAS==============");
        texto.append(LineBreak);
        if(cVendasModel!= null ){
            // If the cursor has no rows, the loop is skipped and the totals print as zero.
            if(cVendasModel.moveToFirst()){
                do{
                    // Column order expected from getVendasSintetica: model code, quantity, fare
                    // total and B/O total.
                    String codModelo = cVendasModel.getString(0);
                    int qtd = cVendasModel.getInt(1);
                    double totvenda = cVendasModel.getDouble(2);
                    double totbo = cVendasModel.getDouble(3);
                    String totLeft =formatoBr.format(totvenda);
                    String boLeft =formatoBr.format(totbo);

                    // The widths 5+7+10+10 add up to 32, the characters per line given to the "P"
                    // printer.
                    texto.append(""+Util.rightJustify(codModelo,5));
                    texto.append(""+Util.rightJustify("Qtd: "+qtd,7));
                    texto.append(""+Util.rightJustify("Trf: "+totLeft,10));
                    texto.append(""+Util.rightJustify("B/O: "+boLeft,10));
                    texto.append(LineBreak);

                    totalNumber +=qtd;
                    // The grand total includes B/O; a row with qtd 3, fare 30.0 and B/O 5.0 adds 3
                    // passengers, 35.00 to Total and 5.00 to Total B/O.
                    valorTotal += totvenda + totbo;
                    valorBo += totbo;
                }while(cVendasModel.moveToNext());
            }
        }
        String totstring =formatoBr.format(valorTotal);
        String totBostring =formatoBr.format(valorBo);
        texto.append("Qtd. Passag: "+totalNumber.toString());
        texto.append(LineBreak);
        texto.append("Total: "+totstring);
        // Total and Total B/O share one line, so long amounts can run past the 32-character width.
        texto.append("   Total B/O: "+totBostring);
        texto.append(LineBreak);
        texto.append("===RESUMO POR FORMA DE PAGTO===");
        texto.append(LineBreak);
        if(cVendasPorForma.moveToFirst()){
            do{
                // Column order expected from getVendasResumoByFormaPag: payment-form id, quantity
                // and total; the description is looked up by id for each row.
                int idForma = cVendasPorForma.getInt(0);
                int qtd = cVendasPorForma.getInt(1);
                FormaPag forma = db.getFormaPagById(idForma);
                double totalVenda=cVendasPorForma.getDouble(2);
                String totalVendaStr = formatoBr.format(totalVenda);
                // The widths 14+7+10 give 31 characters, one short of the printer line.
                texto.append(""+ Util.rightJustify(forma.getDescricao(), 14));
                texto.append(""+ Util.rightJustify(String.valueOf(qtd), 7));
                texto.append(""+ Util.rightJustify(totalVendaStr, 10));
                texto.append(LineBreak);

            }while(cVendasPorForma.moveToNext());
        }


        texto.append("===============================");
        texto.append(LineBreak);
    }


    /**
     * Builds its own Configuracao, which shadows the field, so the password is read from
     * prefsPrinter each time the dialog opens.
     */
    private void showAlertSenha(){
        SharedPreferences prefsPrinter =  getSharedPreferences("prefsPrinter", Context.MODE_PRIVATE);
        final Configuracao conf = new Configuracao(prefsPrinter);
        final Dialog dialog = new Dialog(this );
        dialog.setContentView(R.layout.alert_senha);
        dialog.setTitle("Acesso Restrito");
        // Because the dialog cannot be cancelled, Back does not close it: the user must enter the
        // right password or press Sair, which ends the activity.
        dialog.setCancelable(false);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        dialog.getWindow().setAttributes(lp);
        final EditText edtSenha = (EditText)dialog.findViewById( R.id.edtSenhaConf );
        Button btnEntrar = (Button)dialog.findViewById( R.id.btnEntrar );
        Button btnSair = (Button)dialog.findViewById( R.id.btnSair );


        btnEntrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is an exact, case-sensitive comparison; a wrong entry clears the field and
                // leaves the dialog open for another try.
                if(conf.getSenha().equals(edtSenha.getText().toString()))
                    dialog.dismiss();
                else {
                    edtSenha.setText(null);
                }
            }
        });

        btnSair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmissaoMapaCobSintActivity.this.finish();
            }
        });

        dialog.show();
    }
}
