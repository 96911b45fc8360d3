/*
 * Main agency menu. It shows the device serial, company, operator and register status from
 * "prefsPrinter", and opens the sale, advance sale, pass, emission map and QR code screens. Sale,
 * advance sale and pass open only while statusCaixa is "A", the value AbrirCaixaActivity writes;
 * otherwise a "Caixa Fechado!" toast is shown. Sale also compares the print count with its maximum
 * and asks for confirmation once the limit is reached. Mapa and CodBarras open without any status
 * check.
 */
package br.si.autorod.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.si.autorod.R;
import br.si.autorod.model.Configuracao;

public class AgenciaActivity extends Activity {
    Configuracao conf;
    TextView edtNumeroPalm, edtNomeFuncionario, edtNomeEmpresa, edtStatusCaixa;
    Button btnVenda, btnAntecipada, btnMapa, btnCodBarras, btnPasse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agencia_new);

        // The listeners keep this preferences object and read statusCaixa on each click, so they
        // see a register opened after this screen was created.
        final SharedPreferences myPrefs = getSharedPreferences("prefsPrinter", MODE_PRIVATE);
        conf = new Configuracao(myPrefs);

        btnVenda = (Button) findViewById(R.id.btnVenda);
        btnAntecipada = (Button) findViewById(R.id.btnAntecipada);
        btnPasse = (Button) findViewById(R.id.btnPasse);
        btnMapa = (Button) findViewById(R.id.btnMapa);
        btnCodBarras = (Button) findViewById(R.id.btnCodBarras);

        edtNumeroPalm = (TextView) findViewById(R.id.edtNumeroPalm);
        edtNomeEmpresa = (TextView) findViewById(R.id.edtNomeEmpresa);
        edtNomeFuncionario = (TextView) findViewById(R.id.edtNomeFuncionario);
        edtStatusCaixa = (TextView) findViewById(R.id.edtStatusCaixa);

        edtNumeroPalm.setText("Dispositivo: "+conf.getSerialNumber());
        edtNomeEmpresa.setText(conf.getNomeEmpresa());
        edtNomeFuncionario.setText(conf.getNomeFunc());

        // onResume always runs after onCreate and repeats this check, so the label is also
        // refreshed when this screen returns.
        if(myPrefs.getString("statusCaixa", "").equals("A")) {
            edtStatusCaixa.setText("Aberto");
        }
        else {
            edtStatusCaixa.setText("Fechado");
        }

        btnVenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(myPrefs.getString("statusCaixa", "").equals("A")) {
                    // The confirmation dialog is built on every sale click but shown only when the
                    // print limit has been reached.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(AgenciaActivity.this);
                    dialog.setTitle("..::ATENCAO::..");
                    dialog.setMessage("O numero de impressoes ultrapassou o limite de seguranca. Deseja Imprimir o proximo Ticket? ");
                    dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(getApplicationContext(), VendaAgenciaActivity.class));
                        }
                    });

                    dialog.setNegativeButton("Nao", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Answering "Nao" closes the dialog and also this menu screen.
                            dialog.cancel();
                            finish();
                        }
                    });

                    // Configuration is read again on each click, so print counts changed by
                    // earlier sales are seen rather than the values loaded in onCreate.
                    SharedPreferences myPrefs = getSharedPreferences("prefsPrinter", MODE_PRIVATE);
                    Configuracao conf = new Configuracao(myPrefs);

                    // With 100 prints and a maximum of 100 the dialog asks first; with 99 the sale
                    // screen opens directly.
                    if(conf.getQtdPrintsActual() >= conf.getQtdPrintsMax()){
                        dialog.show();
                    }
                    else{
                        startActivity(new Intent(getApplicationContext(), VendaAgenciaActivity.class));
                    }
                }
                else {
                    Toast.makeText(getApplicationContext(), "Caixa Fechado!", Toast.LENGTH_LONG).show();
                }
            }
        });

        btnAntecipada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(myPrefs.getString("statusCaixa", "").equals("A")) {
                    startActivity(new Intent(getApplicationContext(), VendaAntecipadaActivity.class));
                }
                else {
                    Toast.makeText(getApplicationContext(), "Caixa Fechado!", Toast.LENGTH_LONG).show();
                }
            }
        });

        btnPasse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(myPrefs.getString("statusCaixa", "").equals("A")) {
                    startActivity(new Intent(getApplicationContext(), VendaAgenciaPasseActivity.class));
                }
                else {
                    Toast.makeText(getApplicationContext(), "Caixa Fechado!", Toast.LENGTH_LONG).show();
                }
            }
        });

        // The emission map opens whatever the register status.
        btnMapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), EmissaoActivity.class));
            }
        });

        // The QR code screen also opens without a status check.
        btnCodBarras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), GetQrCodeActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Run on every resume, so a change of tipo or of statusCaixa is applied when returning to
        // this screen.
        if(getSharedPreferences("prefsPrinter", MODE_PRIVATE).getString("statusCaixa", "").equals("A")) {
            edtStatusCaixa.setText("Aberto");
        }
        else {
            edtStatusCaixa.setText("Fechado");
        }
        verifyButtons();
    }

    /**
     * Tipo "T" hides Venda and Mapa, tipo "A" hides Antecipada, and any other tipo shows every
     * button. Each resume shows all three first, so a changed tipo is applied. The exception of a
     * null tipo is swallowed by the empty catch.
     */
    private void verifyButtons(){
        SharedPreferences myPrefs = getSharedPreferences("prefsPrinter", MODE_PRIVATE);
        Configuracao conf = new Configuracao(myPrefs);

        btnVenda.setVisibility(View.VISIBLE);
        btnMapa.setVisibility(View.VISIBLE);
        btnAntecipada.setVisibility(View.VISIBLE);
        try{
            if(conf.getTipo().equals("T")) {
                btnVenda.setVisibility(View.GONE);
                btnMapa.setVisibility(View.GONE);
            }
            else if (conf.getTipo().equals("A")){
                btnAntecipada.setVisibility(View.GONE);
            }

        }
        catch (Exception ex){

        }
    }
}
