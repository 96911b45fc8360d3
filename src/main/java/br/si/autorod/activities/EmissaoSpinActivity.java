/*
 * Despite its package and name, this is not an Activity: it is a spinner selection listener that
 * shows a short toast with the selected item's text and does nothing when the selection is
 * cleared.
 */
package br.si.autorod.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

public class EmissaoSpinActivity implements AdapterView.OnItemSelectedListener{
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
		  Toast.makeText(parent.getContext(), "OnItemSelectedListener : " + parent.getItemAtPosition(position).toString(), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}

}
