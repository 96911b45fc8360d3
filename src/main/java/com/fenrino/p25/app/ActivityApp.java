/*
 * Holds one MainActivity reference at application scope, stored by the setter and returned by the
 * getter.
 */
package com.fenrino.p25.app;

import android.app.Application;

import br.si.autorod.activities.MainActivity;

public class ActivityApp extends Application {

	private MainActivity uiactivty;

	public MainActivity getUiactivty() {
		return uiactivty;
	}

	public void setUiactivty(MainActivity uiactivty) {
		this.uiactivty = uiactivty;
	}

	
	
}
