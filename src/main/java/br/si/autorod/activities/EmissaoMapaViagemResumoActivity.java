/*
 * Shows a trip map summary for the date, line and time received as intent extras. It displays the
 * vehicle or agency from the preferences, then starts four requests: the seat and fare totals, and
 * lists by agency, by type and by destination. Each request takes the parsed date, the line code,
 * the time without its colon and the configured series value.
 */
package br.si.autorod.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.si.autorod.R;
import br.si.autorod.model.Configuracao;
import br.si.autorod.model.MapaResumoTotais;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EmissaoMapaViagemResumoActivity extends Activity {
	 TextView lvDescLinha , lvDescVia, lvDtViagem,lvHorario ;
	 TextView lvQtPoltronas,lvQtOcupadas,lvQtLivres,lvTotalTarifas;
	 ListView lsResumoAgencia,lsResumoTipo,lsResumoDestino;
	 /**
	  * These are filled from the extras. They stay null when the intent has no extras.
	  */
	 String Linha,Horario,CodLinha,dt,Conexao;
	 Configuracao conf;
	 
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emissao_mapa_viagem_resumo);
		SharedPreferences settings = getSharedPreferences(
				"prefsPrinter", MODE_PRIVATE);
		this.conf = new Configuracao(settings);
		lvDescLinha  = (TextView) findViewById(R.id.lvDescLinha);
		lvDescVia  = (TextView) findViewById(R.id.lvDescVia);
		lvDtViagem  = (TextView) findViewById(R.id.lvDtViagem);
		lvHorario  = (TextView) findViewById(R.id.lvHorario);
		lvQtPoltronas  = (TextView) findViewById(R.id.lvQtPoltronas);
		lvQtOcupadas  = (TextView) findViewById(R.id.lvQtOcupadas);
		lvQtLivres  = (TextView) findViewById(R.id.lvQtLivres);
		lvTotalTarifas  = (TextView) findViewById(R.id.lvTotalTarifas);
		lsResumoAgencia = (ListView) findViewById(R.id.listAgencia);	
		lsResumoTipo = (ListView) findViewById(R.id.listTipo);	
		lsResumoDestino = (ListView) findViewById(R.id.listDestino);	
		 
		Bundle extras = getIntent().getExtras();
		// Without extras, Horario stays null and the replace call below throws, outside any try.
		if (extras != null) {
			dt = extras.getString("DtViagem");
			CodLinha = extras.getString("CodLinha");
			Linha = extras.getString("Linha");
			Horario = extras.getString("Horario");
			Conexao = extras.getString("Conexao");
		}
		
		lvDescLinha.setText(Linha);
		lvHorario.setText(Horario);
		lvDtViagem.setText(dt);
		// A null or non-"V" type falls through to the agency label.
		if ("V".equals(conf.getTipo()))
			lvDescVia.setText("Veículo: " + conf.getCodVeiculo());
		else
			lvDescVia.setText("Agência: " + conf.getCodigoAgencia());
		
		// The formatter uses the default locale and at least two decimals. For example, 1234.5
		// gives "1,234.50" in an English locale.
		NumberFormat formatter = NumberFormat.getNumberInstance();
		formatter.setMinimumFractionDigits(2);
		formatter.setMinimumFractionDigits(2);

// FORMATAÇÃO HORARIO 06:50 PARA 0650
		String vVHora = Horario.replace(":", "");
// DATA
		 DateFormat fromUser = new SimpleDateFormat("dd/MM/yyyy");
         // If dt cannot be parsed, dataViagem stays null and is still passed to every task.
         Date dataViagem = null;
		try {
			dataViagem = fromUser.parse(dt);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		try {
// TOTAIS			
			// Each task fills its part in onPostExecute, so the screen does not wait on the
			// network; the four requests still run one after another.
			GetMapaResumoTotais getResumo = new GetMapaResumoTotais(dataViagem,this.CodLinha,vVHora, conf.getSerie()) {
				@Override
				protected void onPostExecute(MapaResumoTotais resumo) {
					// Seat counts are shown as plain integers. Only the fare total goes through
					// the formatter.
					lvQtPoltronas.setText(String.valueOf(resumo.getTotPoltronas()));
					lvQtOcupadas.setText(String.valueOf(resumo.getTotOcupacao()));
					lvQtLivres.setText(String.valueOf(resumo.getTotLivres()));
					lvTotalTarifas.setText(formatter.format(resumo.getTotTarifa()));
				}
			};
			getResumo.execute();
			
// LISTA AGENCIA
			GetMapaResumoAgencia getListAg = new GetMapaResumoAgencia(dataViagem,this.CodLinha,vVHora, conf.getSerie()) {
				@Override
				protected void onPostExecute(List listAg) {
					// Each row of the row_resumo layout shows the toString text of one list
					// element.
					ArrayAdapter adapterAg = new ArrayAdapter(  
							EmissaoMapaViagemResumoActivity.this,  
							R.layout.row_resumo,  
							listAg);  
					lsResumoAgencia.setAdapter(adapterAg);  			
				}
			};
			getListAg.execute();
			
// LISTA TIPO
			GetMapaResumoTipo getListTipo = new GetMapaResumoTipo(dataViagem,this.CodLinha,vVHora, conf.getSerie()) {
				@Override
				protected void onPostExecute(List listTipo) {
					ArrayAdapter adapterTipo = new ArrayAdapter(  
							EmissaoMapaViagemResumoActivity.this,  
							R.layout.row_resumo,  
							listTipo);  
					lsResumoTipo.setAdapter(adapterTipo);  			
				}
			};
			getListTipo.execute();

// LISTA DESTINO
			GetMapaResumoDestino getListDest = new GetMapaResumoDestino(dataViagem,this.CodLinha,vVHora, conf.getSerie()) {
				@Override
				protected void onPostExecute(List listDest) {
					ArrayAdapter adapterDestino = new ArrayAdapter(  
							EmissaoMapaViagemResumoActivity.this,  
							R.layout.row_resumo,  
							listDest);  
					lsResumoDestino.setAdapter(adapterDestino);  			
				}
			};
			getListDest.execute();
			
			
		} catch (Exception e) {
			// This catch covers only the creation and start of the requests, not errors raised
			// later in their callbacks.
			Toast.makeText(getApplicationContext(), e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
		 
		 
	 }
	 
}
