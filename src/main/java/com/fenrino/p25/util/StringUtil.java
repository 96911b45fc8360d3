package com.fenrino.p25.util;

public class StringUtil {

	private static final String HEX = "0123456789ABCDEF";

	/**
	 * The hex digit of the low four bits. A track number sent as 1 or as the character '1' (0x31)
	 * both give '1'.
	 */
	public static char toHexChar(byte b) {
		return HEX.charAt(b & 0x0F);
	}

	/**
	 * Two upper-case hex digits, for example (byte) 0xC0 gives "C0" and 10 gives "0A".
	 */
	public static String toHexString(byte b) {
		return "" + HEX.charAt((b >> 4) & 0x0F) + HEX.charAt(b & 0x0F);
	}

}
