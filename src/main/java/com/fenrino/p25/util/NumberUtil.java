package com.fenrino.p25.util;

public class NumberUtil {

	/**
	 * Reads len ASCII digits of the given radix starting at offset, so "0123" in radix 10 gives
	 * 123. Returns -1 as soon as a byte is not a digit of that radix; callers test for a negative
	 * result.
	 */
	public static int parseInt(byte[] data, int offset, int len, int radix) {
		int value = 0;
		for (int i = offset; i < offset + len; i++) {
			int digit = Character.digit((char) (data[i] & 0xFF), radix);
			if (digit < 0) {
				return -1;
			}
			value = value * radix + digit;
		}
		return value;
	}

}
