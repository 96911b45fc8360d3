/*
 * Shows the app's version name in the about screen's label, read from the package manager for this
 * package.
 */
package br.si.autorod.activities;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import br.si.autorod.R;

public class SobreActivity extends Activity {

    TextView lblVersionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        lblVersionCode = (TextView)findViewById(R.id.lblVersionCode);

        PackageManager pManager = this.getPackageManager();
        PackageInfo pInfo = null;
        try {
            pInfo = pManager.getPackageInfo(this.getPackageName(),0);
            String Versao = pInfo.versionName;
            lblVersionCode.setText(Versao);

        } catch (Exception e) {
            // If the package info cannot be read, the trace is printed and the label keeps its
            // layout text.
            e.printStackTrace();
        }

    }
}
