/*
 * Shows and saves the printer settings kept in the "prefsPrinter" preferences. onCreate turns the
 * stored "PrinterType" code into a spinner position and shows the stored "PrinterMac" or a
 * placeholder. The scan button hands off to ScanPrinterActivity and closes this screen, while Save
 * writes the code for the selected position back.
 */
package br.si.autorod.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import br.si.autorod.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Printer settings: the printer type every print path reads from "PrinterType" and the printer
 * chosen in ScanPrinterActivity, kept under "PrinterMac" in "prefsPrinter".
 */
public class ConfPrinterActivity extends Activity {

	Spinner spTipoPrinter;
	TextView lblIdPrinter;
	Button btnScan, btnSalvar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conf_printer);
		// Declared final so both click listeners below can use this one preferences object.
		final SharedPreferences prefsPrinter = getSharedPreferences("prefsPrinter", MODE_PRIVATE);
		spTipoPrinter = (Spinner)findViewById(R.id.spTipoPrinter);
		lblIdPrinter = (TextView)findViewById(R.id.lblIdPrinter);
		btnScan = (Button)findViewById(R.id.btnScanPrinters);
		btnSalvar = (Button)findViewById(R.id.btnSavePrintConfig);

		// The order must match the type codes: position 0 "B", 1 "D", 2 "P".
		final List<String> codigos = Arrays.asList("B", "D", "P");
		// The labels follow the order of codigos, so one spinner position indexes both lists.
		List<String> tipo = new ArrayList<String>();
		tipo.add("Sem impressora");
		tipo.add("Impressora escolhida");
		tipo.add("Primeira pareada");

		ArrayAdapter<String> tipoAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, tipo);
		tipoAdapter.setDropDownViewResource(R.layout.spinner_item);
		spTipoPrinter.setAdapter(tipoAdapter);
		// indexOf gives -1 for a stored code outside codigos, and Math.max turns that into
		// position 0, the "B" entry. With nothing saved, the "B" default also lands on position 0.
		spTipoPrinter.setSelection(Math.max(0, codigos.indexOf(prefsPrinter.getString("PrinterType", "B"))));
		// The label is read only here in onCreate, so it shows the value stored when the screen
		// was created.
		lblIdPrinter.setText(prefsPrinter.getString("PrinterMac", "Nenhuma impressora escolhida"));

		btnScan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ScanPrinterActivity opens this screen again once a printer is picked.
				startActivity(new Intent(getApplicationContext(), ScanPrinterActivity.class));
				// Finishing means the scan flow never comes back to this instance with its old
				// label.
				finish();
			}
		});
		btnSalvar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the type is written here. commit stores it synchronously before finish
				// closes the screen; position 2, for example, saves "P".
				prefsPrinter.edit().putString("PrinterType", codigos.get(spTipoPrinter.getSelectedItemPosition())).commit();
				finish();
			}
		});
	}
}
