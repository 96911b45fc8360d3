/*
 * Collects either a scanned QR code or a typed number and series, and opens
 * VendaBilheteCheckinActivity with them. Both paths put the same four extras. The scan path leaves
 * NumBlh and SerieBlh empty, and the typed path leaves QrCode empty. Each path adds the serie
 * value read from the Configuracao built in onCreate over the prefsPrinter preferences. The scan
 * button starts the scanner, and its result comes back through onActivityResult.
 */
package br.si.autorod.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.si.autorod.R;
import br.si.autorod.model.Configuracao;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class GetQrCodeActivity extends Activity {
	/**
	 * All views are looked up once in onCreate, and the listeners and onActivityResult read them
	 * from then on.
	 */
	private Button scan_btn, btnResgatar;
	private TextView textView;
	private EditText edtNumero, edtSerie;
	/**
	 * Built in onCreate, so it exists before any click or scan result can read getSerie().
	 */
	private Configuracao conf;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getqrcode);
		SharedPreferences prefs = getSharedPreferences("prefsPrinter", MODE_PRIVATE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		conf = new Configuracao(prefs);
		scan_btn = (Button) findViewById(R.id.scanner);
		btnResgatar = (Button) findViewById(R.id.btn_resgatar_localizador);
		textView = (TextView) findViewById(R.id.text_qr);
		edtNumero = (EditText) findViewById(R.id.edt_localizador_numero);
		edtSerie = (EditText) findViewById(R.id.edt_localizador_serie);
		// keep only digits; move to the serie field after 8 digits
		edtNumero.addTextChangedListener(new TextWatcher() {
			   @Override
			   public void onTextChanged(CharSequence s, int i, int i1, int i2) {
			   }

			   @Override
			   public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
			   }

			   @Override
			   public void afterTextChanged(Editable editable) {
			       // Replacing the text inside afterTextChanged fires this watcher again. The
			       // equals check stops that second pass, because the text is then already digits
			       // only. For example, typing "12a3" becomes "123".
			       String value = editable.toString().replaceAll("\\D", "");
			       if (!value.equals(editable.toString())) {
			           editable.replace(0, editable.length(), value);
			       }
				// The focus moves but the field is not cut, so more than 8 digits can still be
				// typed. The button handler rejects that case.
				if(value.length()>=8) {
					edtSerie.requestFocus();
				}
			   }
			});
		edtSerie.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int i, int i1, int i2) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Strips non-digits, then keeps the first two. For example, "1a23" becomes "123"
				// and then "12". As above, the equals check ends the re-entrant call.
				String value = editable.toString().replaceAll("\\D", "");
				if(value.length()>2) {
					value = value.substring(0,2);
				}
				if (!value.equals(editable.toString())) {
					editable.replace(0, editable.length(),  value);
				}
			}
		});

		btnResgatar.setOnClickListener((View v)-> {
            String numero = edtNumero.getText().toString().trim();
            String serie = edtSerie.getText().toString().trim();
			// Length limits are checked again at submit time, and the first failing field gets the
			// error and the focus.
			if(numero.length()> 8) {
				edtNumero.setError("Informe ate 8 digitos");
				edtNumero.requestFocus();
				return;
			}
			if(serie.length()> 2) {
				edtSerie.setError("Informe ate 2 digitos");
				edtSerie.requestFocus();
				return;
			}
			try {
				Intent invoiceIntent = new Intent(getApplicationContext(), VendaBilheteCheckinActivity.class);
				// An empty QrCode together with the typed values marks this as the typed path.
				invoiceIntent.putExtra("QrCode", "");
				invoiceIntent.putExtra("NumBlh", numero);
				invoiceIntent.putExtra("SerieBlh", serie);
				invoiceIntent.putExtra("Conexao", conf.getSerie());
				startActivity(invoiceIntent);

			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
			}
		});
	   // start the QR code scanner
		scan_btn.setOnClickListener((View v)->
		{
			// Passing this activity makes the scanner's result arrive in this activity's
			// onActivityResult. The scan uses only the QR format and runs on the
			// CaptureActivityPortrait screen.
			IntentIntegrator integrator = new IntentIntegrator(this);
			integrator.setOrientationLocked(false);
			integrator.setPrompt("Aponte para o QR Code");
			integrator.setDesiredBarcodeFormats("QR_CODE");
			integrator.setCaptureActivity(CaptureActivityPortrait.class);
			integrator.initiateScan(); });

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//retrieve scan result
		IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode,resultCode, data);
		// parseActivityResult returns null for results that don't belong to the scanner, and those
		// go to super.
		if (scanningResult != null) {
			//we have a result
			String scanContent = scanningResult.getContents();
			// Null contents mean no code was read, for example when the scan is cancelled, and
			// nothing is opened.
			if (scanContent != null) {
				try {
					Intent invoiceIntent = new Intent(getApplicationContext(), VendaBilheteCheckinActivity.class);
					invoiceIntent.putExtra("QrCode", scanContent);
					invoiceIntent.putExtra("NumBlh", "");
					invoiceIntent.putExtra("SerieBlh", "");
					invoiceIntent.putExtra("Conexao", conf.getSerie());
					startActivity(invoiceIntent);
					// Shows the scanned text here after the next screen has been started.
					textView.setText(scanContent);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}
		else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
