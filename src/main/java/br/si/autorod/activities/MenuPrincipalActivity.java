/*
 * Activity that only inflates the same main layout as MainActivity, with no handlers attached.
 */
package br.si.autorod.activities;

import android.app.Activity;
import android.os.Bundle;

import br.si.autorod.R;

public class MenuPrincipalActivity extends Activity{

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_principal);
	}
}
