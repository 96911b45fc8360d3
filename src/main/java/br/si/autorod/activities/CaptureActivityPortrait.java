/*
 * Reuses the barcode scanner library's capture screen unchanged under its own activity class.
 */
package br.si.autorod.activities;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureActivityPortrait extends CaptureActivity {
}
