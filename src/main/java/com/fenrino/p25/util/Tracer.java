package com.fenrino.p25.util;

/**
 * Hex dumps for the logs.
 */
public class Tracer {

	/**
	 * Dumps len bytes from offset, 16 per line, each line starting with its position in hex. With
	 * showAscii each line ends, in a column after the sixteenth byte, with the printable
	 * characters and '.' for the other bytes. For example {0xC0, 0x48, 0xC1} gives
	 * "0000: C0 48 C1", spaces, then ".H.".
	 */
	public static String dump(byte[] data, int offset, int len, boolean showAscii) {
		StringBuilder sb = new StringBuilder();
		for (int line = 0; line < len; line += 16) {
			int count = Math.min(16, len - line);
			if (line > 0) {
				sb.append('\n');
			}
			sb.append(String.format("%04X:", line));
			for (int i = 0; i < count; i++) {
				sb.append(' ').append(StringUtil.toHexString(data[offset + line + i]));
			}
			if (showAscii) {
				for (int i = count; i < 16; i++) {
					sb.append("   ");
				}
				sb.append("  ");
				for (int i = 0; i < count; i++) {
					int c = data[offset + line + i] & 0xFF;
					sb.append(c >= 0x20 && c < 0x7F ? (char) c : '.');
				}
			}
		}
		return sb.toString();
	}

}
