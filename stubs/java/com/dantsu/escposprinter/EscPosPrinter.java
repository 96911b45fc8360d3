// Stand-in for the ESC/POS thermal printer library (com.dantsu.escposprinter), written from
// this app's call sites: turns formatted text into ESC/POS bytes sent over a BluetoothConnection.
package com.dantsu.escposprinter;

import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosEncodingException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Supported markup: one line of paper per line of text ("\r\n", "\r" and "\n" each end a line),
 * an alignment tag [L], [C] or [R] at the start of a line, and
 * {@code <barcode type='ean13' height='mm'>digits</barcode>}.
 * Text is sent in windows-1252 (ESC t 16), so Portuguese accents print; characters outside it
 * print as '?'.
 */
public class EscPosPrinter {

    private static final int ESC = 0x1B;
    private static final int GS = 0x1D;
    private static final int LF = 0x0A;
    private static final String CHARSET_NAME = "windows-1252";
    private static final int CODE_TABLE = 16; // WPC1252 in the ESC t table
    private static final int DEFAULT_FEED_DOTS = 20;
    private static final int FONT_A_DOTS = 12; // width of a font A character
    private static final int EAN13_MODULES = 113; // 95 bar modules plus quiet zones
    private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*['\"]([^'\"]*)['\"]");

    private final BluetoothConnection connection;
    private final int printerDpi;
    private final int printerWidthDots;
    private final int charactersPerLine;

    public EscPosPrinter(BluetoothConnection printerConnection, int printerDpi, float printerWidthMM,
                         int printerNbrCharactersPerLine) throws EscPosConnectionException {
        if (printerConnection == null) {
            throw new EscPosConnectionException("No printer connection.");
        }
        this.connection = printerConnection.connect(); // no-op when already connected
        this.printerDpi = printerDpi;
        this.printerWidthDots = mmToDots(printerWidthMM);
        this.charactersPerLine = printerNbrCharactersPerLine;
    }

    public EscPosPrinter printFormattedText(String text) throws EscPosConnectionException,
            EscPosParserException, EscPosEncodingException, EscPosBarcodeException {
        return printFormattedText(text, DEFAULT_FEED_DOTS);
    }

    /** Prints the text, then feeds the paper by dotsFeedPaper dots. */
    public EscPosPrinter printFormattedText(String text, int dotsFeedPaper) throws EscPosConnectionException,
            EscPosParserException, EscPosEncodingException, EscPosBarcodeException {
        Charset charset;
        try {
            charset = Charset.forName(CHARSET_NAME);
        } catch (RuntimeException e) {
            throw new EscPosEncodingException("Charset " + CHARSET_NAME + " is not available.");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, ESC, '@');                 // initialize
        write(out, ESC, 't', CODE_TABLE);     // character code table
        // font A (12 dots) when the line fits, else the narrower font B
        write(out, ESC, 'M', charactersPerLine * FONT_A_DOTS <= printerWidthDots ? 0 : 1);

        String[] lines = (text == null ? "" : text).split("\r\n|\r|\n", -1);
        int count = lines.length;
        if (count > 0 && lines[count - 1].isEmpty()) {
            count--; // a final line end does not start a new line
        }
        for (int i = 0; i < count; i++) {
            printLine(out, lines[i], charset);
        }
        for (int left = dotsFeedPaper; left > 0; left -= 255) {
            write(out, ESC, 'J', Math.min(left, 255)); // feed n dots
        }
        connection.write(out.toByteArray());
        return this;
    }

    private void printLine(ByteArrayOutputStream out, String line, Charset charset)
            throws EscPosParserException, EscPosBarcodeException {
        int align = 0;
        if (line.length() >= 3 && line.charAt(0) == '[' && line.charAt(2) == ']'
                && "LCR".indexOf(line.charAt(1)) >= 0) {
            align = "LCR".indexOf(line.charAt(1));
            line = line.substring(3);
        }
        write(out, ESC, 'a', align);

        int start = line.indexOf("<barcode");
        if (start < 0) {
            writeText(out, line, charset);
            out.write(LF);
            return;
        }
        int openEnd = line.indexOf('>', start);
        int close = line.indexOf("</barcode>", start);
        if (openEnd < 0 || close < openEnd) {
            throw new EscPosParserException("Malformed <barcode> tag: " + line);
        }
        String before = line.substring(0, start);
        String after = line.substring(close + "</barcode>".length());
        if (!before.trim().isEmpty()) {
            writeText(out, before, charset);
            out.write(LF);
        }
        printBarcode(out, line.substring(start + "<barcode".length(), openEnd),
                line.substring(openEnd + 1, close).trim());
        if (!after.trim().isEmpty()) {
            writeText(out, after, charset);
            out.write(LF);
        }
    }

    private void printBarcode(ByteArrayOutputStream out, String attributeText, String digits)
            throws EscPosParserException, EscPosBarcodeException {
        Map<String, String> attributes = new HashMap<>();
        Matcher m = ATTRIBUTE.matcher(attributeText);
        while (m.find()) {
            attributes.put(m.group(1).toLowerCase(Locale.ROOT), m.group(2));
        }
        String type = attributes.containsKey("type") ? attributes.get("type") : "ean13";
        if (!type.equalsIgnoreCase("ean13")) {
            throw new EscPosBarcodeException("Unsupported barcode type: " + type);
        }
        if (!digits.matches("\\d{12,13}")) {
            throw new EscPosBarcodeException("An EAN-13 barcode needs 12 or 13 digits: " + digits);
        }
        float heightMm = 10f;
        if (attributes.containsKey("height")) {
            try {
                heightMm = Float.parseFloat(attributes.get("height"));
            } catch (NumberFormatException e) {
                throw new EscPosParserException("Invalid barcode height: " + attributes.get("height"));
            }
        }
        int heightDots = Math.max(1, Math.min(255, mmToDots(heightMm)));
        int moduleDots = printerWidthDots >= 3 * EAN13_MODULES ? 3 : 2;

        write(out, GS, 'h', heightDots);  // bar height
        write(out, GS, 'w', moduleDots);  // module width
        write(out, GS, 'H', 2);           // human readable digits below
        write(out, GS, 'k', 67, digits.length()); // EAN-13, length-prefixed form
        for (int i = 0; i < digits.length(); i++) {
            out.write(digits.charAt(i));
        }
    }

    private static void writeText(ByteArrayOutputStream out, String text, Charset charset) {
        byte[] bytes = text.getBytes(charset); // unmappable characters become '?'
        out.write(bytes, 0, bytes.length);
    }

    private static void write(ByteArrayOutputStream out, int... bytes) {
        for (int b : bytes) {
            out.write(b);
        }
    }

    private int mmToDots(float mm) {
        return Math.round(mm * printerDpi / 25.4f);
    }
}
