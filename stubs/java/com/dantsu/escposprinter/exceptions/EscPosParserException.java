// Stand-in for the ESC/POS thermal printer library (com.dantsu.escposprinter), written from
// this app's call sites: EscPosParserException.
package com.dantsu.escposprinter.exceptions;

/** Thrown when the formatted text has a malformed tag. */
public class EscPosParserException extends Exception {
    public EscPosParserException(String message) {
        super(message);
    }
}
