// Stand-in for the Datecs printer API (com.datecs.api.printer), written from this app's call
// sites: writes ESC/POS printer commands to the printer's OutputStream.
package com.datecs.api.printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Locale;

public class Printer {

    private static final int ESC = 0x1B;
    private static final int GS = 0x1D;
    private static final int LF = 0x0A;
    private static final Charset CHARSET = Charset.forName("windows-1252");
    private static final int CODE_TABLE = 16; // WPC1252 in the ESC t table

    // ESC ! print mode bits
    private static final int SMALL = 1, BOLD = 8, HIGH = 16, WIDE = 32, UNDERLINE = 128;

    private final OutputStream output;
    private int barcodeAlign = 0;

    public Printer(InputStream input, OutputStream output) {
        this.output = output;
    }

    /** Initializes the printer (ESC @). */
    public void reset() throws IOException {
        output.write(new byte[] {ESC, '@'});
    }

    /**
     * Prints text with {tags}: {reset}, {br} (line end), {b}, {h} (double height), {w} (double
     * width), {u}, {s} (small font), each closed with {/..}, and {left}, {center}, {right}.
     * Other tags are dropped. "\r\n", "\r" and "\n" are line ends too.
     */
    public void printTaggedText(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ESC);
        out.write('t');
        out.write(CODE_TABLE);
        int mode = 0;
        String s = text.replace("\r\n", "\n").replace('\r', '\n');
        int i = 0;
        while (i < s.length()) {
            int open = s.indexOf('{', i);
            int close = open < 0 ? -1 : s.indexOf('}', open);
            if (open < 0 || close < 0) {
                writeText(out, s.substring(i));
                break;
            }
            writeText(out, s.substring(i, open));
            String tag = s.substring(open + 1, close).trim().toLowerCase(Locale.ROOT);
            boolean end = tag.startsWith("/");
            String name = end ? tag.substring(1) : tag;
            int bit = 0;
            switch (name) {
                case "reset":
                    mode = 0;
                    out.write(new byte[] {ESC, '!', 0, ESC, 'a', 0});
                    break;
                case "br":
                    out.write(LF);
                    break;
                case "left":
                    out.write(new byte[] {ESC, 'a', 0});
                    break;
                case "center":
                    out.write(new byte[] {ESC, 'a', 1});
                    break;
                case "right":
                    out.write(new byte[] {ESC, 'a', 2});
                    break;
                case "b": bit = BOLD; break;
                case "h": bit = HIGH; break;
                case "w": bit = WIDE; break;
                case "u": bit = UNDERLINE; break;
                case "s": bit = SMALL; break;
                default:
                    break; // unknown tag: dropped
            }
            if (bit != 0) {
                mode = end ? mode & ~bit : mode | bit;
                out.write(new byte[] {ESC, '!', (byte) mode});
            }
            i = close + 1;
        }
        output.write(out.toByteArray());
    }

    /** Feeds the paper by the given number of dots. */
    public void feedPaper(int dots) throws IOException {
        for (int left = dots; left > 0; left -= 255) {
            output.write(new byte[] {ESC, 'J', (byte) Math.min(left, 255)});
        }
    }

    public void flush() throws IOException {
        output.flush();
    }

    /**
     * Sets up the next barcode: align 0 left, 1 center, 2 right; small selects the small font for
     * the digits; scale is the module width in dots; hri places the digits (0 none, 1 above,
     * 2 below, 3 both); height is in dots.
     */
    public void setBarcode(int align, boolean small, int scale, int hri, int height) throws IOException {
        barcodeAlign = align;
        output.write(new byte[] {
                GS, 'h', (byte) Math.max(1, Math.min(255, height)),
                GS, 'w', (byte) Math.max(1, Math.min(6, scale)),
                GS, 'H', (byte) hri,
                GS, 'f', (byte) (small ? 1 : 0)});
    }

    /** Prints a barcode; type is the printer's barcode system byte m of GS k. */
    public void printBarcode(int type, String data) throws IOException {
        byte[] bytes = data.getBytes(CHARSET);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {ESC, 'a', (byte) barcodeAlign, GS, 'k', (byte) type});
        if (type >= 65) {
            out.write(bytes.length); // length-prefixed form
            out.write(bytes);
        } else {
            out.write(bytes);
            out.write(0); // NUL-terminated form
        }
        out.write(new byte[] {ESC, 'a', 0});
        output.write(out.toByteArray());
    }

    private static void writeText(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(CHARSET)); // unmappable characters become '?'
    }
}
