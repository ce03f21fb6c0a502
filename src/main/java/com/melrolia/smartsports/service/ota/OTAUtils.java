package com.melrolia.smartsports.service.ota;

/**
 * Byte helpers of the firmware upgrade.
 */
public class OTAUtils {

	/**
	 * The low 32 bits of l, most significant byte first.
	 */
	public static byte[] longToByte4New(long l) {
		byte[] targets = new byte[4];
		targets[3] = (byte) (l & 0xff);
		targets[2] = (byte) (l >> 8 & 0xff);
		targets[1] = (byte) (l >> 16 & 0xff);
		targets[0] = (byte) (l >> 24 & 0xff);
		return targets;
	}
}
