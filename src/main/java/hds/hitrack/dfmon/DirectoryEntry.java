package hds.hitrack.dfmon;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * File information for files found in a Directory.
 */
class DirectoryEntry {

	// ERROR CODE
	private static final int ERROR_BASE = 45000;
	// Filename Decode Flags
	static final int FLAG_FIVE_PART = 0x01; // - File name consists of five parts
	static final int FLAG_TWO_PART = 0x02; // - File name has time & date tokens
	static final int FLAG_BOTH = 0x03; // - Combined Flags
	static final int FLAG_DECODED = 0x04; // - File name has already been through
											// DecodeName

	static final SimpleDateFormat NAME_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd HHmmssSSS");
	// Fields decoded from the file name
	private String suffix, deviceSerial;
	private int flags;
	private String prefix, deviceId;
	private Date date;
	private String fileName, directory;

	/**
	 * Create entry for this file.
	 * 
	 * @param path - directory of the file (may be null)
	 * @param fName - name of file located in directory
	 */
	DirectoryEntry(String path, String fName) {

		directory = path;
		fileName = fName;
		// clear decoded fields
		flags = 0;
		prefix = null;
		deviceId = null;
		deviceSerial = null;
		date = null;
		suffix = null;
	}

	/**
	 * Decode file name.
	 * <table>
	 * <tr>
	 * <td>Format 1: &lt;Prefix&gt;_&lt;DeviceId&gt;_&lt;SerialNr&gt;_&lt;Date&gt;_&lt;Time&gt;.&lt;Suffix&gt;</td>
	 * </tr>
	 * <tr>
	 * <td>Format 2: &lt;Date&gt;_&lt;Time&gt;</td>
	 * </tr>
	 * </table>
	 * Also records that decode has been done so that it is only done once.
	 * 
	 * @return true if fName follows an expected pattern.
	 */
	boolean decodeName2() {
		StringTokenizer st;
		String date2;
		// Later calls skip decoding and report only whether a two- or five-part layout was
		// recognized.
		if ((flags & FLAG_DECODED) != 0) {
			return (flags & FLAG_BOTH) != 0;
		}
		// Setting the flag before decoding means a failed decode is never retried.
		flags = FLAG_DECODED;
		date2 = "";
		st = new StringTokenizer(fileName, "_");
		// Only 2 or 5 underscore-separated tokens are accepted; any other count fails with date
		// left null.
		switch (st.countTokens()) {
		default:
			if (ConfigManager.isFlagSet(4096))
				Logger.log(ERROR_BASE + 401, "decodeName() fails: " + fileName + " has " + st.countTokens() + " tokens");
			return false;
		case 2:
			// Date and time are joined with a space to match NAME_DATE_FORMAT.
			date2 = st.nextToken() + ' ' + st.nextToken();
			flags |= FLAG_TWO_PART;
			break;
		case 5:
			prefix = st.nextToken().toUpperCase();
			deviceId = st.nextToken().toUpperCase();
			deviceSerial = st.nextToken().toUpperCase();
			// Counting used "_" alone, so the fifth token still holds "<time>.<suffix>". Switching
			// the delimiters to "_." splits it into time and suffix.
			date2 = st.nextToken("_.") + ' ' + st.nextToken();
			if (!st.hasMoreTokens()) {
				if (ConfigManager.isFlagSet(4096))
					Logger.log(ERROR_BASE + 401, "decodeName() fails: " + fileName + " has no suffix");
				return false;
			}
			flags |= FLAG_FIVE_PART;
			suffix = st.nextToken().toUpperCase();
		}
		// With a ParsePosition, parse returns null instead of throwing. It also stops at the first
		// unmatched character, so trailing text after the time is ignored.
		date = NAME_DATE_FORMAT.parse(date2, new ParsePosition(0));
		if (date == null) {
			if (ConfigManager.isFlagSet(4096))
				Logger.log(ERROR_BASE + 402, "decodeName() fails: Invalid Date: " + date2);
			return false;
		}
		if (ConfigManager.isFlagSet(4096))
			Logger.log(ERROR_BASE + 403, "decodeName() OK: name=" + fileName + ", flags=" + flags + ", date=" + DfUtils.formatDate(date, DfUtils.SLASH_DATE_TIME));
		return true;
	}


	/**
	 * Get Device SerialNr from the file name.
	 * 
	 * @return Device Serial number.
	 */
	String getDeviceSerial() {
		return deviceSerial;
	}

	String getSuffix() {
		return suffix;
	}

	/**
	 * @return date embedded in the file name.
	 */
	Date getDate() {
		return date;
	}

	/**
	 * @return name of the file.
	 */
	String getName() {
		return fileName;
	}

	/**
	 * @return the flags
	 */
	int getFlags() {
		return flags;
	}

	/**
	 * @return device ID.
	 */
	String getDeviceId() {
		return deviceId;
	}

	/**
	 * @return prefix
	 */
	String getPrefix() {
		return prefix;
	}

	/**
	 * Scan a directory.
	 * 
	 * @param path - name of directory to read.
	 * @return array of file system entries, or <b>null</b> if this is not a directory.
	 */
	static DirectoryEntry[] readDirectory(String path) {
		if (ConfigManager.isFlagSet(4096))
			Logger.log(ERROR_BASE + 404, "FileEntry.readDirectory: " + path);
		File dir = new File(path);
		if (!dir.isDirectory()) {
			Logger.log(ERROR_BASE + 605, "DIRECTORY " + path + " NOT A DIRECTORY!");
			return null;
		}
		String[] names = dir.list();
		DirectoryEntry[] entries = new DirectoryEntry[names.length];
		for (int i = 0; i < names.length; ++i) {
			// Only names are kept here; no entry is decoded until decodeName2 is called.
			entries[i] = new DirectoryEntry(null, names[i]);
		}
		return entries;
	}

}
