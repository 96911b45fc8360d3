package com.fenrino.p25.util;

import android.content.Context;

/**
 * Created as a field initializer in ScanPrinterActivity, before the activity has a base context,
 * so the constructor only keeps the reference and touches nothing.
 */
public class FileOperation {

	private Context context;

	public FileOperation(Context context) {
		this.context = context;
	}

}
