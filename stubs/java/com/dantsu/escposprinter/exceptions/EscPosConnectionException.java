// Stand-in for the ESC/POS thermal printer library (com.dantsu.escposprinter), written from
// this app's call sites: EscPosConnectionException.
package com.dantsu.escposprinter.exceptions;

/** Thrown when the printer connection cannot be opened or written to. */
public class EscPosConnectionException extends Exception {
    public EscPosConnectionException(String message) {
        super(message);
    }
}
