/*
 * Encodes a fixed header and, when matching, logs the sense key and a hex dump of the received
 * sense data, accepting any input.
 */
package hds.hitrack.dfmon;

/**
 * Sense Data handling helper
 **/

final class SenseDataHandler implements ValueCodec {

	/**
	 * Copied on each encode, so callers can change the result without touching this table.
	 */
	private static final byte senseHeader[] = {
		0x03, 0x00, 0x00, 0x40, 0x00, 0x00
	};

	/**
	 * Sixteen names, indexed by the low four bits of byte 2, so the mask never reads past the end.
	 */
	private static final String[] senseKeyNames = {
		"No Sense", "Recovered Error", "Not Ready", "Medium Error",
		"Hardware Error",
		"Illegal Request", "Unit Attention", "Data Protect",
		"Blank Check", "Status 9",
		"Copy Aborted", "Aborted Command", "Equal", "Volume Overflow",
		"Miscompare", "Reserved 15"
	};

	private DfDevice device;

	SenseDataHandler(DfDevice device) {
		this.device = device;
	}

	public byte[] encode() {
		byte rv[] = new byte[senseHeader.length];
		for (int a = 0; a < rv.length; a++)
			rv[a] = senseHeader[a];
		return rv;
	}

	public int getSize() {
		return -2;
	}

	/**
	 * Returns true on every path. Data under 16 bytes is not dumped, and only the first 64 bytes
	 * of a longer buffer are dumped.
	 */
	public boolean matches(byte[] actual, byte fake) {
		StringBuilder sb;
		if (actual.length > 2)
			Logger.log(200, "Sense Key: " + senseKeyNames[actual[2] & 0xf]);
		int len = actual.length;
		if (len > 64) {
			len = 64;
			Logger.log(200, "Sense Data cut to 64 bytes from " + actual.length);
		}
		if (len < 16) {
			Logger.log(200, "Insufficent Sense Data: " + actual.length);
			return true;
		}
		sb = new StringBuilder();
		for (int a = 0; a < len; a++) {
			sb.append(DfUtils.toHex(actual[a], 2));
			sb.append(' ');
			// a * 7 is zero only when a is 0, so the "[0]" marker follows just the first byte.
			if ((a * 7) == 0) {
				sb.append('[');
				sb.append(a);
				sb.append("] ");
			}
		}
		Logger.log(200, "Sense Data: " + sb.toString());
		return true;
	}

}
