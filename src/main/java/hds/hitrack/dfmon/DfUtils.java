package hds.hitrack.dfmon;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Utilities for Hi-Track / DF Storage Monitor.
 * 
 */
class DfUtils {
	/**
	 * Base number for error messages from this class.
	 */
	private static final int ERROR_BASE    = 26000;
	
	/**
	 * Date/Time format ("yyMMddHHmmss").
	 */
	static SimpleDateFormat SHORT_DATE_TIME;
	
	/**
	 * Date/Time format ("yyyyMMddHHmmss").
	 */
	static SimpleDateFormat COMPACT_DATE_TIME;
	
	/**
	 * Date/Time format ("yyyy/MM/dd HH:mm:ss").
	 */
	static SimpleDateFormat SLASH_DATE_TIME;
	
	/**
	 * Date format ("yyyy/MM/dd").
	 */
	static SimpleDateFormat SLASH_DATE;
	
	/**
	 * Time of day format ("HH:mm:ss").
	 */
	static SimpleDateFormat TIME_OF_DAY;
	
	/**
	 * Time of day with milliseconds format ("HH:mm:ss.SSS").
	 */
	static SimpleDateFormat TIME_MILLIS;
	
	/**
	 * Date format ("yyyyMMdd").
	 */
	static SimpleDateFormat COMPACT_DATE;
	
	/**
	 * Formatter for compact time ("HHmmss").
	 */
	static SimpleDateFormat COMPACT_TIME;
	
	/**
	 * Format for File Stamping ("yyyyMMdd_HHmmss").
	 */
	static SimpleDateFormat FILE_STAMP;
	
	/**
	 * Format for Parenthesized Day, Time ("(dd) HH:mm:ss").
	 */
	static SimpleDateFormat PAREN_DAY_TIME;
	
	/**
	 * Format for Date, Time separated by spaces ("yyyyMMdd HHmmss").
	 */
	static SimpleDateFormat SPACED_DATE_TIME;
	
	/**
	 * Format for Long-format date ("EEE, yyyy/MM/dd zzzz").
	 */
	static SimpleDateFormat LONG_DAY_DATE;
	
	/**
	 * Format for File Stamping (Yet again) ("yyyyMMdd_HHmmss").
	 */
	static SimpleDateFormat FILE_STAMP_ALT;
	
	/**
	 * Format for RFC-822 date ("EE, d MMM yyyy HH:mm:ss Z").
	 */
	static SimpleDateFormat RFC_DATE;
	
	/**
	 * Format for dash-separated date/time ("yyyy-MM-dd HH:mm:ss").
	 */
	static SimpleDateFormat DASH_DATE_TIME;

	/**
	 * The date and time in the XML reports (the slash form).
	 */
	static SimpleDateFormat REPORT_DATE_TIME;

	// ---------------------------------------------------
	// Implementation
	// ---------------------------------------------------

	/**
	 * Hexadecimal Digits.
	 */
	static final char [] HEX_DIGITS = {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
		'A', 'B', 'C', 'D', 'E', 'F'
	};
	
	/**
	 * No-args constructor prevents instantiation.
	 */
	DfUtils() {
		
	}
	
	/**
	 * Returns the element at the index, or logs and returns element 0 if out of range.
	 */
	static int safeIntAt(int i, int [] iArray) {
		// An empty array still throws here, because element 0 does not exist.
		if (i >= 0 && i < iArray.length) {
			return iArray[i];
		}
	    Logger.log(ERROR_BASE + 611, "Reset Array Index From " + i + ", Length " + iArray.length);
	    return iArray[0];
	}

	/**
	 * Returns the element at the index, or logs and returns element 0 if out of range.
	 */
	static int safeShortAt(int i, short [] jArray) {
		if (i >= 0 && i < jArray.length) {
			return jArray[i];
		}
	    Logger.log(ERROR_BASE + 611, "Reset Array Index From " + i + ", Length " + jArray.length);
	    return jArray[0];
	}

	/**
	 * Convert to bytes, low-order byte first.
	 * @param val Value to convert.
	 */
	static byte [] shortToBytes(short val) {
		// Low byte first: 0x1234 gives {0x34, 0x12}, and -2 gives {-2, -1}.
		byte [] result = new byte[2];
		int step = val;
		for (int i = 0; i < 2; i++) {
			int j = step & 0xFF;
			if (j > 127) {
				j -= 0x100;
			}
			result[i] = (byte) j;
			step >>= 8;
		}
		return result;
	}
	
	/**
	 * Convert to bytes, low-order byte first.
	 * @param val Value to convert.
	 */
	static byte [] intToBytes(int val) {
		// Low byte first: 0x01020304 gives {4, 3, 2, 1}.
		byte [] result = new byte[4];
		int step = val;
		for (int i = 0; i < 4; i++) {
			int j = step & 0xFF;
			if (j > 127) {
				j -= 0x100;
			}
			result[i] = (byte) j;
			step >>= 8;
		}
		return result;
	}

	/**
	 * Convert to bytes, low-order byte first.
	 * @param val Value to convert.
	 */
	static byte [] longToBytes(long val) {
		byte [] result = new byte[8];
		long step = val;
		for (int i = 0; i < 8; i++) {
			long j = step & 0xFF;
			if (j > 127) {
				j -= 0x100;
			}
			result[i] = (byte) j;
			step >>= 8;
		}
		return result;
	}
	
	/**
	 * Convert bytes (network order) to long.
	 * @param bSeq  Byte sequence.
	 * @param start Start index (inclusive).
	 * @param end   Number of bytes to convert.
	 * @return  converted long.
	 */
	static long bytesToLong(byte [] bSeq, int start, int end) {
		// High byte first, and end is a count, not an index. Only the first byte stays signed, so
		// {0xFF, 0x01} gives -255 while {0x01, 0xFF} gives 511. A count of 0 gives 0.
		long result = 0L;
		
		for (int i = 0; i < end; i++) {
			long j = bSeq[start + i];
			if ((i > 0) & (j < 0)) {
				j += 0x100L;
			}
			result *= 0x100L;
			result += j;
			
		}
		return result;
	}
	
	/**
	 * Get formatted date.
	 * @param dt Date to format.
	 * @param df Formatter to use.
	 * @return  The formatted date.
	 */
	static String formatDate(Date dt, SimpleDateFormat df) {
		// A zero time means "not set" and prints as "*never*"; a null date throws.
		if (dt.getTime() == 0) {
			return "*never*";
		}
		if (df == null) {
			// initFormats() fills the static formatters for later callers but does not change the
			// parameter, so a null df always ends with the fallback pattern.
			initFormats();
			if (df == null) {
				Logger.log(ERROR_BASE + 612, "DATE FORMAT NULL! USING DEFAULT");
				df = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
			}
		}
		return df.format(dt);
	}
	
	/**
	 * Protected field access.
	 */
	static String stringAt(int i, String [] sArray) {
	    // A bad index returns a marker string instead of throwing, so i = 5 yields "*BAD
	    // INDEX[5]*".
	    if ((i >= 0) & (i < sArray.length)) {
	    	return sArray[i];
	    }
	    String message = "*BAD INDEX[" + i + "]*";
	    Logger.log(ERROR_BASE + 601, message);
	    return message;
	}


	/**
	 * Encode reserved chars prefixed by '%'.
	 * @param input String to be encoded.
	 * @return the encoded string.
	 */
	static String urlEncode(String input) {
		// Only these characters are encoded, each as two hex digits: ' ' becomes "%20", '/'
		// becomes "%2F".
		String reserved = " :<>&.\"/\\";
		StringBuilder bldr = new StringBuilder();
		
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (reserved.indexOf(c) >= 0) {
				bldr.append('%');
				bldr.append(toHex(c, 2));
			} else {
				bldr.append(c);
			}
		}
		return bldr.toString();
	}

	/**
	 * Represent an integer as hex digits.
	 * @param l Value to convert.
	 * @param digits Number of hex digits.
	 * @return String representation of l, padded to desired length if needed.
	 */
	static String toHex(long l, int digits) {
		StringBuffer buffer = new StringBuffer(16);
		long bits = l;
		
		// The digit count is clamped to 2..16, and only the low digits are kept: toHex(0x1234, 2)
		// is "34", toHex(10, 1) is "0A".
		if (digits < 2) {
			digits = 2;
		}
		if (digits > 16) {
			digits = 16;
		}
		// Pad with zeroes if needed.
		buffer.setLength(digits);
		for (int i = digits - 1; i >= 0; i--) {
			buffer.setCharAt(i, HEX_DIGITS[((int) bits) & 0xF]);
			// The unsigned shift keeps negatives in range: toHex(-1, 4) is "FFFF".
			bits >>>= 4;
		}
		return buffer.toString();		
	}
	
	/**
	 * Parse field from a string.
	 * Numbering field as if fields are delimited by periods,
	 * positive fields are counted from 0, negative from -1.
	 * Negative arguments count from the end.
	 * @param field Number of the field.
	 * @return value of the field in the string.
	 */
	static int parseFieldNumber(String source, int field) {
		int start = 0;
		int end   = 0;
		int origin = field;
		int result = 0;
		
		if (field >= 0) {
			// Count from the start.
			end = -1;
			// For "10.20.30", field 1 stops at the first '.', giving 20.
			while (end < source.length() && field > 0) {
				end = source.indexOf('.', end + 1);
				field--;
			}
		} else {
			// Count from end.
			end = source.length();
			// For "10.20.30", field -1 gives 30 and field -3 gives 10.
			while (end >= 0 && field < 0) {
				end = source.lastIndexOf('.', end - 1);
				field++;
			}
		}
		start = end + 1;
		// We are now at the start of the specified field (or not,
		// if provoded is beyond bounds of paramater).
		while (true) {
			char c = source.charAt(start++);
			// Parsing stops at the first non-digit, so "30a" yields 30; there is no sign or
			// overflow handling.
			if (c < '0' || c > '9') {
				break;
			}
			result = result * 10 + (c - '0');
			if (start >= source.length()) {
				break;
			}
		}
		return result;
	}
	
	/**
	 * Attempt to resolve an Internet address.
	 * @param name Name of the NIC to resolve.
	 * @return Host address of the NIC, or "*NotFound*" if none.
	 */
	static String resolveHost(String name) {	
		InetAddress nicAddress = findNicAddress(name);
		if (nicAddress == null) {
			return "*NotFound*";
		}
		return nicAddress.getHostAddress();
	}
	
	/**
	 * Returns names of local NICS.
	 * @param includeLoopback if true, includes 'local' interface.
	 */
	static String [] localInterfaceNames(boolean includeLoopback) {
		Vector<String> names = new Vector<String>();
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				NetworkInterface nic = interfaces.nextElement();
				Enumeration<InetAddress> addresses = nic.getInetAddresses();
				if (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// Only the first address of each NIC decides whether it counts as loopback;
					// NICs with no address are skipped.
					if (!address.isLoopbackAddress() || includeLoopback) {
						names.add(nic.getName());
					}
				}
			}
		} catch (SocketException se) {
			// On a socket error, the names gathered so far are returned, possibly none.
			Logger.log(ERROR_BASE + 613, "getLocalAddress() SOCKET ERROR: " + se);
			
		}
		return names.toArray(new String [names.size()]);
	}

	// ---------------------------------------------------
	// Implementation
	// ---------------------------------------------------

	/**
	 * Given Interface Address, returns associated Inetaddress.
	 */
	static InetAddress findNicAddress(String nicName) {
		try {
			NetworkInterface nic = NetworkInterface.getByName(nicName);
			if (nic == null) {
				Logger.log(ERROR_BASE + 614, "DID NOT FIND NIC: " + nicName);
				return null;
			}
			Enumeration<InetAddress> addresses = nic.getInetAddresses();
			
			if (!addresses.hasMoreElements()) {
				return null;
			}
			// Returns the first address the platform lists; callers get null for a missing NIC, no
			// address or a socket error.
			return addresses.nextElement();
		} catch (SocketException se) {
			Logger.log(ERROR_BASE + 602, "getNicIPAddr() SOCKET ERROR: " + se);	
		}
		return null;
	}
	
	/**
	 * Escape string to be used in JavaSript.
	 * @param input String to be encoded.
	 * @return the escaped string.
	 */
	static String escapeJs(String input) {
		StringBuilder builder = new StringBuilder(input.length() + 10);
		
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			char escc = 0;
			
			switch (c) {
			// Switch matching chars.
			case '\'':
			case '\\':	escc = c;
			break;
			case '\b':	escc = 'b';
			break;
			case '\t':	escc = 't';
			break;
			case '\n':	escc = 'n';
			break;
			case '\f':	escc = 'f';
			break;
			case '\r':	escc = 'r';
			break;
			// A double quote becomes the HTML entity "&#34;" rather than a backslash escape: the
			// ';' is appended by the branch below, so a"b becomes a&#34;b.
			case '"':	builder.append("&#34");
						c = ';';
			break;
			}
			if (escc == 0) {
				builder.append(c);
			} else {
				builder.append('\\');
				builder.append(escc);
			}
		}
		return builder.toString();
	}
	
	/**
	 * Convert byte to unsigned int.
	 * @param b Byte to convert.
	 * @return Unsigned iteger equivalent.
	 */
	static int unsignedByte(byte b) {
		int result = b;
		if (result < 0) {
			// -1 gives 255.
			result += 256;
		}
		return result;
	}
	
	/**
	 * Strip spaces from a string.
	 * @param input String to remove spaces from.
	 * @return input without any blank chars.
	 */
	static String stripSpaces(String input) {
		if (input == null) {
			return "";
		}
		// Only ' ' is removed, not tabs; input with no spaces is returned as the same instance.
		if (input.indexOf(' ') < 0) {
			return input;
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c != ' ') {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
	
	/**
	 * Static initialization of SimpleDateFormat objects.
	 */
	static void initFormats() {
		// These fields stay null until this runs, and each call replaces every formatter.
		SHORT_DATE_TIME   = new SimpleDateFormat("yyMMddHHmmss");	
		COMPACT_DATE_TIME = new SimpleDateFormat("yyyyMMddHHmmss");	
		SLASH_DATE_TIME   = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		SLASH_DATE        = new SimpleDateFormat("yyyy/MM/dd");
		TIME_OF_DAY       = new SimpleDateFormat("HH:mm:ss");
		TIME_MILLIS       = new SimpleDateFormat("HH:mm:ss.SSS");
		COMPACT_DATE      = new SimpleDateFormat("yyyyMMdd");
		COMPACT_TIME      = new SimpleDateFormat("HHmmss");
		FILE_STAMP        = new SimpleDateFormat("yyyyMMdd_HHmmss");
		PAREN_DAY_TIME    = new SimpleDateFormat("(dd) HH:mm:ss");
		SPACED_DATE_TIME  = new SimpleDateFormat("yyyyMMdd HHmmss");
		LONG_DAY_DATE     = new SimpleDateFormat("EEE, yyyy/MM/dd zzzz");
		FILE_STAMP_ALT    = new SimpleDateFormat("yyyyMMdd_HHmmss");
		RFC_DATE          = new SimpleDateFormat("EE, d MMM yyyy HH:mm:ss Z");
		DASH_DATE_TIME    = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		REPORT_DATE_TIME  = SLASH_DATE_TIME;
	}
	
	/**
	 * Provides a readable sleep facility.
	 * @param howLong Number of milliseconds to sleep.
	 */
	static void sleepMillis(int howLong) {
		try {
			Thread.sleep(howLong);
		} catch (InterruptedException ie) {
			// Thread.sleep clears the interrupt flag when it throws, so this exception is the only
			// trace of the interrupt.
			throw new ThreadTerminationException(true);
		}
	}

	/**
	 * Parses a byte from available bytes in an input.
	 * @param bytes A byte buffer.
	 * @return A byte parsed from the bytes.
	 */
	static byte parseByte(byte[] bytes) {
		// Uses the platform default charset. Out-of-range or non-numeric text, including text with
		// surrounding spaces, returns 0, so "300" gives the same result as "0".
		String text = new String(bytes);
		
		try {
			return Byte.parseByte(text);
		} catch (NumberFormatException nfe) {
			return 0;
		}		
	}

	/**
	 * Parses a short from available bytes in an input.
	 * @param bytes Input bytes to parse.
	 * @return A short parsed from the bytes.
	 */
	static short parseShort(byte[] bytes) {
		String text = new String(bytes);
		
		try {
			return Short.parseShort(text);
		} catch (NumberFormatException nfe) {
			return 0;
		}		
	}

	/**
	 * Parses an integer from available bytes in an input.
	 * @param bytes Input bytes to parse.
	 * @return An integer parsed from the bytes.
	 */
	static int parseInt(byte[] bytes) {
		String text = new String(bytes);
		
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException nfe) {
			return 0;
		}		
	}
	
	/**
	 * Parses a long from available bytes in an input.
	 * @param bytes Input bytes to parse.
	 * @return A long parsed from the bytes.
	 */
	static long parseLong(byte [] bytes) {
		String text = new String(bytes);
		
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException nfe) {
			return 0L;
		}
	}

	/**
	 * Copy bytes padding to defined length.
	 * @param source Bytes to be copied.
	 * @param bArray Array to copy into.
	 * @param offset Position in array to copy to.
	 * @param size Field size.
	 * @return New offset location (offset + size).
	 */
	static int copyBytesPadded(byte[] source, byte[] bArray, int offset, int size) {
		int start = offset;
		// bArray must hold offset + size bytes. A 3-byte source with size 5 gives the 3 bytes plus
		// 2 zeros; longer sources are cut at size.
		for (int i = 0; i < size; i++) {
			if (i >= source.length) {
				bArray[start] = 0;
			} else {
				bArray[start] = source[i];
			}
			start++;
		}
		return offset + size;		
	}

	/**
	 * Copy string to byte array, padding to defined length.
	 * @param message Text to be copied.
	 * @param bArray Array to copy into.
	 * @param offset Position in array to copy to.
	 * @param size Field size.
	 * @return New offset location (offset + size).
	 */
	static int copyStringPadded(String message, byte[] bArray, int offset, int size) {
		int start = offset;
		for (int i = 0; i < size; i++) {
			if (i >= message.length()) {
				bArray[start] = ' ';
			} else {
				// Pads with spaces; each char keeps only its low 8 bits.
				bArray[start] = (byte) message.charAt(i);
			}
			start++;
		}
		return offset + size;
	}
	
	/**
	 * Parses a long from a string. 
	 * @param text Text to parse.
	 * @return extracted long, or zero.
	 */
	static long parseLongOrZero(String text) {
		if (text == null) {
			return 0L;
		}
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException nfe) {
			return 0L;
		}
	}
	
	/**
	 * Generates an XML element &lt;<i>tag</i>&gt;value&lt;/<i>tag</i>&gt;.
	 * @param tag Name of element.
	 * @param value Value within element.
	 * @return Generated entry.
	 */
	static String xmlElement(String tag, String value) {
		StringBuffer buffer = new StringBuffer();
		buffer.append('<');
		buffer.append(tag);
		buffer.append('>');
		// Only the value is escaped, not the tag. StringBuffer appends a null value as "null".
		buffer.append(DfUtils.escapeXml(value));
		buffer.append("</");
		buffer.append(tag);
		buffer.append(">\r\n");
		return buffer.toString();
	}	
	
	/**
	 * Generates an XML element from a field.
	 * @param field The field.
	 * @return the generated entry.
	 */
	static String fieldToXml(DataField field) {
		// The tag is the description with spaces removed, so "Server ID" becomes "ServerID".
		return xmlElement(stripSpaces(field.getDescription()), field.toString());
	}

	/**
	 * Change a string to XML form (Prefix reserved chars with '&').
	 * @param input String to be encoded.
	 * @return Encoded string.
	 */
	static String escapeXml(String input) {
		char [] chars = { '>', '<', '&', '"' };
		String [] replacements = { "&gt;", "&lt;", "&amp;", "&quot;" };
		
		boolean found = false;
		
		if (input == null) {
			// A null input is returned as null.
			return input;
		}
		// See if there is anything to be replaced.
		for (int i = 0; !found && i < chars.length; i++) {
			if (input.indexOf(chars[i]) >= 0) {
				found = true;
			}
		}
		// When nothing needs escaping, the input is returned unchanged; a<b becomes a&lt;b.
		if (!found) {
			return input;
		}
		// If there are any to be replaced, go through the input again.
		StringBuffer buffer = new StringBuffer(input.length() * 2);
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			found = false;
			for (int j = 0; !found && j < chars.length; j++) {
				if (c == chars[j]) {
					found = true;
					buffer.append(replacements[j]);
				}
			}
			if (!found) {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}}
