// Stand-in for the ESC/POS thermal printer library (com.dantsu.escposprinter), written from
// this app's call sites: EscPosBarcodeException.
package com.dantsu.escposprinter.exceptions;

/** Thrown when a barcode tag has an unsupported type or invalid content. */
public class EscPosBarcodeException extends Exception {
    public EscPosBarcodeException(String message) {
        super(message);
    }
}
