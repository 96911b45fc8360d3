package com.fenrino.p25.global;

/**
 * Process-wide values shared by the printer screens and services. Both are null until set.
 */
public class Global {

	/** MAC address of the printer chosen in ScanPrinterActivity. */
	public static String P25103;

	/** Last magnetic card read, as "Track 1\n...\n\n\nTrack 2\n...\n\n\nTrack 3\n...". */
	public static String cardinfo;

}
