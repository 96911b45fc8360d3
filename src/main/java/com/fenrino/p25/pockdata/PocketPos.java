package com.fenrino.p25.pockdata;

/**
 * Frames exchanged with the P25 printer over Bluetooth:
 *
 * <pre>
 * 0xC0 | cmd | length (2 bytes, high first) | data (length bytes) | checksum | 0xC1
 * </pre>
 *
 * The checksum is the XOR of cmd, the two length bytes and the data. 0xC0 and 0xC1 are the
 * start and end bytes the receive threads in BlueToothServicesP25 and BlueToothPrinter look for.
 * They are not escaped inside the data, so a chunk that happens to end in a 0xC1 data byte is
 * handed over early; FrameUnpack then finds the frame short and returns null.
 */
public class PocketPos {

	public static final byte FRAME_START = (byte) 0xC0;
	public static final byte FRAME_END = (byte) 0xC1;

	/**
	 * Packs len bytes of data, starting at offset, behind command cmd. The frame is len + 6 bytes
	 * long; len must fit in two bytes (65535).
	 */
	public static byte[] FramePack(byte cmd, byte[] data, byte offset, int len) {
		byte[] frame = new byte[len + 6];
		frame[0] = FRAME_START;
		frame[1] = cmd;
		frame[2] = (byte) (len >> 8);
		frame[3] = (byte) len;
		System.arraycopy(data, offset, frame, 4, len);
		frame[len + 4] = checksum(frame, 1, len + 3);
		frame[len + 5] = FRAME_END;
		return frame;
	}

	/**
	 * Reads the frame that starts at offset within len bytes and returns its command followed by
	 * its data, so result[0] is the command (for example 'H' for a card read) and result[1] the
	 * first data byte. A frame packed by FramePack comes back as cmd + data. Returns null when the
	 * bytes do not start with 0xC0, are shorter than the declared length, have a wrong checksum
	 * or no 0xC1 after the checksum. Bytes after the end of the frame are ignored.
	 */
	public static byte[] FrameUnpack(byte[] buf, int offset, int len) {
		if (buf == null || len < 6 || buf[offset] != FRAME_START) {
			return null;
		}
		int dataLen = ((buf[offset + 2] & 0xFF) << 8) | (buf[offset + 3] & 0xFF);
		if (dataLen + 6 > len) {
			return null;
		}
		if (buf[offset + dataLen + 4] != checksum(buf, offset + 1, dataLen + 3)
				|| buf[offset + dataLen + 5] != FRAME_END) {
			return null;
		}
		byte[] result = new byte[dataLen + 1];
		result[0] = buf[offset + 1];
		System.arraycopy(buf, offset + 4, result, 1, dataLen);
		return result;
	}

	private static byte checksum(byte[] buf, int offset, int len) {
		byte sum = 0;
		for (int i = offset; i < offset + len; i++) {
			sum ^= buf[i];
		}
		return sum;
	}

}
