/*
 * Shows a trip-closing screen with today's date, the line description looked up from the saved
 * line code, the vehicle code and the trip time. The close button resets the trip fields held by
 * ViagemCobrador in the "prefsViagem" preferences, saves them and finishes. The cancel button
 * finishes without touching preferences. The odometer fields are filled with "0", and the close
 * action does not read them.
 */
package br.si.autorod.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.si.autorod.R;
import br.si.autorod.dao.Database;
import br.si.autorod.model.Configuracao;
import br.si.autorod.model.Linha;
import br.si.autorod.model.ViagemCobrador;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FecharViagemActivity extends Activity {


    ViagemCobrador viagem;
    Configuracao conf;

    Button btnCancelar, btnFechar;
    RadioGroup rdIdaVolta;
    TextView lvCodVeiculo, lvDescHorario, lvData, lvDescLinha;
    EditText edtOdometroIni, edtOdometroFim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fechamento_viagem);

        SharedPreferences myPrefs = this.getSharedPreferences("prefsPrinter", MODE_PRIVATE);
        SharedPreferences myPrefsViagem = this.getSharedPreferences("prefsViagem", MODE_PRIVATE);
        viagem = new ViagemCobrador(myPrefsViagem);
        conf = new Configuracao(myPrefs);

        rdIdaVolta = (RadioGroup) findViewById(R.id.rdIdaVolta);
        lvCodVeiculo = (TextView) findViewById(R.id.lvCodVeiculo);
        lvData = (TextView) findViewById(R.id.lvData);
        lvDescLinha = (TextView) findViewById(R.id.lvDescricaoLinha);
        lvDescHorario = (TextView) findViewById(R.id.lvDescHorario);

        btnFechar = (Button) findViewById(R.id.btnFecharViagem);
        btnCancelar = (Button) findViewById(R.id.btnCancelar);
        edtOdometroIni = (EditText) findViewById(R.id.edtOdometroIni);
        edtOdometroFim = (EditText) findViewById(R.id.edtOdometroFinal);


        SimpleDateFormat sdfCaixa = new SimpleDateFormat("dd/MM/yyyy");
        String data = sdfCaixa.format(new Date());
        lvData.setText(data);

        Database myDB = new Database(getApplicationContext());
        // The line code comes from the saved trip, and its description is read straight from the
        // lookup result.
        Linha linha = myDB.getLinhaByCod(viagem.getCodLinha());
        lvDescLinha.setText(linha.getDescricao());

        lvCodVeiculo.setText(conf.getCodVeiculo());
        lvDescHorario.setText(viagem.getHora());
        edtOdometroIni.setText("0");
        edtOdometroFim.setText("0");

        btnFechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset leaves empty collector and driver codes, odometer 0, an empty time,
                // direction "I" and line code "0".
                viagem.setCodCobrador("");
                viagem.setCodMotorista("");
                viagem.setOndometroInicial(0);
                viagem.setHora("");
                viagem.setIdaVolta("I");
                viagem.setCodLinha("0");
                // savePrefs writes the reset values back so they persist after the activity
                // finishes.
                viagem.savePrefs();
                Toast.makeText(getApplicationContext(), "Viagem Fechada", Toast.LENGTH_LONG).show();
                finish();
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

}
