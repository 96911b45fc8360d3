package com.fenrino.p25.util;

/**
 * Builds printer commands for the P25 "B" printer path.
 */
public class Printer {

	private static final byte ESC = 0x1B;

	/**
	 * ESC/POS commands that set the font, then the text itself. Each result carries its own
	 * settings, so two results can be sent one after the other in a single frame, as
	 * EmissaoActivity does.
	 *
	 * fonttype: ESC M n, 0 = font A, 1 = font B. bold: ESC E n, only the lowest bit counts, so
	 * 0x31 ('1') turns it on and 0x30 ('0') off. linespace: ESC 3 n, line height in dots (0x1A
	 * is 26). align: ESC a n, 0 = left, 1 = centre, 2 = right.
	 *
	 * The text is encoded with the platform charset (UTF-8 on Android), like
	 * BlueToothServicesP25.sendSocketMsg(String).
	 */
	public static byte[] printfont(String content, byte fonttype, byte bold, byte linespace, byte align) {
		byte[] text = content.getBytes();
		byte[] cmd = {
				ESC, 'M', fonttype,
				ESC, 'E', bold,
				ESC, '3', linespace,
				ESC, 'a', align };
		byte[] out = new byte[cmd.length + text.length];
		System.arraycopy(cmd, 0, out, 0, cmd.length);
		System.arraycopy(text, 0, out, cmd.length, text.length);
		return out;
	}

}
