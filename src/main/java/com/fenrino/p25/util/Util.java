package com.fenrino.p25.util;

/**
 * Text layout helpers for the 32-column ticket printers. Text longer than the width comes back
 * unchanged, never cut.
 */
public class Util {

	/**
	 * Pads s with spaces on both sides to width characters. An odd leftover space goes on the
	 * right, so center("AB", 5) is " AB  ".
	 */
	public static String center(String s, int width) {
		if (s.length() >= width) {
			return s;
		}
		int left = (width - s.length()) / 2;
		int right = width - s.length() - left;
		return spaces(left) + s + spaces(right);
	}

	/**
	 * Pads s with spaces on the left to width characters, so rightJustify("12,50", 8) is
	 * "   12,50".
	 */
	public static String rightJustify(String s, int width) {
		if (s.length() >= width) {
			return s;
		}
		return spaces(width - s.length()) + s;
	}

	private static String spaces(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(' ');
		}
		return sb.toString();
	}

}
