// Stand-in for the ESC/POS thermal printer library (com.dantsu.escposprinter), written from
// this app's call sites: EscPosEncodingException.
package com.dantsu.escposprinter.exceptions;

/** Thrown when the text cannot be encoded for the printer. */
public class EscPosEncodingException extends Exception {
    public EscPosEncodingException(String message) {
        super(message);
    }
}
