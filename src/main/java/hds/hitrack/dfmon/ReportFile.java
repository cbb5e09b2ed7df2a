/*
 * Tracks report files waiting for transport and mirrors them in a comma-separated report store
 * file. A report built from a device, or from none, takes its name, source, product and identity
 * fields from it, gets a path in the FTP directory and joins the static pending list. Callers then
 * write content through writeText or writeBytes. closeReport(true) appends a store record, waits
 * for a non-empty file and hands the path to Transport. discard drops a report, moves or deletes
 * its file and rewrites the whole store, while loadReportStore rebuilds the list at start and
 * deleteStaleReports and cleanupSavedFiles purge by age; much of this shared static state is
 * accessed under the static lock object.
 */
package hds.hitrack.dfmon;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Model of a report file waiting to be transported.
 */
final class ReportFile {

	private static final int defaultLimit = 0x4E20;

	static final String xferTypeFtp = "<XferType>FTP   </XferType>";
	static final String xferTypeDialUp = "<XferType>DialUp</XferType>";
	static final String xferTypeSmtp = "<XferType>SMTP  </XferType>";
	static final String xferTypeHttps = "<XferType>HTTPS </XferType>";

	static final byte ftpTypeCode = 0x46;
	static final byte dialUpTypeCode = 0x44;
	static final byte smtpTypeCode = 0x4D;
	static final byte httpsTypeCode = 0x48;

	static final byte asteriskChar = 0x2A;
	static final byte questionMarkChar = 0x3F;
	static final byte typeErrorCodeByte = 0x45;
	static final byte spaceChar = 0x20;
	static final byte carriageReturnChar = 0x0D;
	static final byte lineFeedChar = 0x0A;

	static final char reportTypeInternal = 'I';
	static final char reportTypePassive = 'P';
	private static final char reportTypeError = 'E';

	private static final long millisPerDay = 86400000;

	static final int codeOne = 1;
	static final int codeTwo = 2;
	static final int codeThree = 3;
	static final int codeFour = 4;
	static final int codeFive = 5;
	static final int codeSix = 6;
	static final int codeSeven = 7;
	static final int codeEight = 8;
	static final int codeNine = 9;
	static final int codeTen = 10;

	/**
	 * Starts at the epoch and is reset to the current time each time initialize finishes
	 * successfully.
	 */
	static Date lastUpdate = new Date(0);

	// Class Members
	private static List pendingReports = new LinkedList();	// of ReportFile()
	private static String reportStorePath = null;	// using config file values if null
	/**
	 * Guards pendingReports, reportSequence and storeWriter in the methods that synchronize on it;
	 * Java monitors are reentrant, so nested use from discard inside saveToStore does not block.
	 */
	private static Object lock = new Object();
	/**
	 * Incremented before each use and wrapped from 65535 back to 1, so the first report created
	 * gets 101; it also fills in for a blank serial number in transport names.
	 */
	private static int reportSequence = 100;
	private static int suffixSequence = 1;
	/**
	 * The pattern adds an underscore on both sides of a five-digit number, so suffixSequence 1
	 * formats as "_00001_".
	 */
	private static final DecimalFormat suffixFormat = new DecimalFormat("_00000_");
	private static String ftpDirectory = null;
	/**
	 * Non-null only while writeRecord output is in progress under lock; writeField writes straight
	 * through it.
	 */
	private static BufferedWriter storeWriter = null;
	private static String reportDirectory = null;
	/**
	 * A null value means loadConfig has not run yet; loadConfig uses it as its "already loaded"
	 * marker.
	 */
	private static String transportSaveDir = null;
	private static int saveDays = 1;
	/**
	 * Oldest modification time seen in the save directory; 0 means unknown, which forces a full
	 * directory scan in cleanupSavedFiles.
	 */
	private static long oldestSavedTime = 0L;
	/**
	 * Throttles cleanupSavedFiles to at most one pass every five minutes.
	 */
	private static long lastCleanupTime = 0L;

	// Instance Members
	private String reportName;
	private String filePath;
	private long timestamp;
	private int xferOffset;
	private char reportType;
	/**
	 * Set by the last writeText or writeBytes call; chooses the naming branch in
	 * getField(codeEight) and is stored as "binary" or "XML".
	 */
	private boolean binaryMode;
	private String deviceModel;
	private String deviceVersion;
	private String siteId;
	private String serialNumber;
	private String reportSource;
	private String productName;
	/**
	 * Opened lazily by getOutputStream and closed and nulled by closeReport; when it is null,
	 * closeReport does nothing.
	 */
	private OutputStream outputStream;


	/**
	 * initialize's result is ignored here, so for an unsupported device or a DF device without a
	 * name, the object is not added to the pending list and its filePath stays null.
	 */
	ReportFile(Device device, char type) {
		initialize(device, null, type);
	}


	ReportFile(Device device, String name, char type) {
		initialize(device, name, type);
	}


	/**
	 * Field order matches writeRecord: 0 path, 1 type, 2 timestamp, 3 site, 4 serial, 5 model, 6
	 * version, 7 source, 8 offset, 9 mode, 10 product; with fewer than 11 fields every member
	 * keeps its default.
	 */
	private ReportFile(String[] fields) {	// CSV text read from Report Store
		if (fields.length < 11) {
			Logger.log(20601, "INVALID FIELD COUNT IN REPORTFILE CTOR: " + fields.length);
			return;
		}

		filePath = fields[0];
		reportType = fields[1].charAt(0);

		if (reportType != reportTypeInternal && reportType != reportTypePassive)
			reportType = reportTypePassive;

		try {
			timestamp = Long.parseLong(fields[2]);
		}
		catch (NumberFormatException nfx) {
			Logger.log(20502, "Timestamp Format Error: " + fields[2]);
			// A bad timestamp becomes the load time, so the report's one-day staleness period
			// restarts from the load.
			timestamp = (new Date()).getTime();
		}

		try {
			xferOffset = Integer.parseInt(fields[8]);
		}
		catch (NumberFormatException nfx) {
			Logger.log(20503, "XferOffset Error: " + fields[8]);
			xferOffset = 0;
		}

		siteId = fields[3];
		serialNumber = fields[4];
		deviceModel = fields[5];
		deviceVersion = fields[6];
		reportSource = fields[7];
		productName = fields[10];
		binaryMode = "binary".equalsIgnoreCase(fields[9]);

		// Recovers reportName as the text after the last dot of the path that initialize built,
		// e.g. ".../CHAP…0065.dfst_ab" gives "dfst_ab"; a name that itself contains a dot comes
		// back only as its last segment.
		int pos = filePath.lastIndexOf('.');

		if (pos > 0)
			reportName = filePath.substring(pos + 1);
		else {
			Logger.log(20503, "Cannot construct filename: " + reportName);
			// A zero timestamp makes deleteStaleReports remove this entry on its next run, because
			// 0 is always below its cutoff.
			timestamp = 0L;
			reportName = "";
		}
	}


	private boolean initialize(Device device, String deviceName, char typeIn) {
		char type = typeIn;

		if (type != reportTypeInternal && type != reportTypePassive) {
			Logger.log(20504, "Invalid Report Type: 0x" + DfUtils.toHex(type, 4));
			type = reportTypeError;
		}

		reportType = type;
		timestamp = (new Date()).getTime();

		if (device != null) {
			// Bits 12–15 of the status flags pick the device family: 0x1000, 0x2000 or 0x3000;
			// every other value is rejected.
			switch (device.getStatusFlags() & 0xf000) {
			default:
				Logger.log(20606, "DEVICE NOT SUPPORTED: 0x" + DfUtils.toHex(device.getStatusFlags(), 8));
				return false;

			case 4096:
				if (deviceName == null) {
					Logger.log(20605, "DF DEVICE MUST SUPPLY REPORT NAME!");
					return false;
				}

				reportName = deviceName;
				reportSource = DfDevice.describeType(reportName);
				productName = ((DfDevice) device).getTypeName2();
				break;

			case 8192:
				// Get model number -> product name
				SnmpDevice sysData = ((FibreDevice) device).getSystemData();

				if (sysData == null) {
					reportName = "FibreC";
					reportSource = "Unknown Fibre Device";
					productName = "unknown";
				}
				else {
					reportName = sysData.describeField(-4);
					reportSource = sysData.describeField(-1);
					productName = sysData.describeField(-2).replace(' ', '_');
					productName = sysData.describeField(-2);

					// Applies only when bits 4–11 of the status flags equal 0x080 and the product
					// text is exactly "30x0".
					if ((device.getStatusFlags() & 0xff0) == 128
						 && productName.equals("30x0"))
						productName = "mercury";
				}

				if (deviceName != null)
					reportName = deviceName;

				break;

			case 12288:
				reportSource = "SW";

				String devName = (deviceName == null) ? "" : deviceName.toLowerCase();
				boolean isC2nas = (devName.startsWith("c2nas") || devName.startsWith("hcda")
					 || devName.startsWith("hdi") || devName.startsWith("adva"));

				if (isC2nas)
					reportName = deviceName;
				else {
					// Names that don't match the prefixes above are padded and cut to nine
					// characters, e.g. "abc" gives "abcxxxyyy" and a null name gives "nullxxxyy";
					// the timestamp then comes from device.getDate2(11) rather than the clock.
					reportName = (deviceName + "xxxyyyzzz").substring(0, 9);

					timestamp = device.getDate2(11).getTime();
				}

				break;
			}

			// Reached by all three supported branches; fields 0, 1, 3 and 2 fill model, version,
			// site and serial.
			deviceModel = device.getField(0);
			deviceVersion = device.getField(1);
			siteId = device.getField(3);
			serialNumber = device.getField(2);
		}
		else {	// no Device
			deviceModel = "";
			deviceVersion = "";
			siteId = ConfigManager.getStringOrDefault("SiteId", "NOT_SET");
			serialNumber = HitDFmon.INSTANCE.getInstanceId();
			// Without a device, reportName is whatever name was passed, possibly null, and the
			// site and serial come from configuration and the instance id.
			reportName = deviceName;
			reportSource = "Hi-Track";
		}

		if (ftpDirectory == null)
			ftpDirectory = ConfigManager.getStringOrDefault("FTPdirectory", "ftpDir");

		synchronized (lock) {
			if (++reportSequence > 65535)
				reportSequence = 1;
		}

		// Form file name
		StringBuffer buf = new StringBuffer(100);

		buf.append(ftpDirectory);
		buf.append(File.separatorChar);
		buf.append("CHA");
		buf.append(reportType);
		buf.append(DfUtils.formatDate(new Date(), DfUtils.COMPACT_TIME));
		buf.append(DfUtils.toHex(reportSequence, 4));
		buf.append('.');
		buf.append(reportName);
		filePath = buf.toString();
		outputStream = null;

		synchronized (lock) {
			// The report is queued before any content exists; the file itself is only created on
			// the first write.
			pendingReports.add(this);
		}

		lastUpdate = new Date();
		return true;
	}


	/**
	 * A null field is written as empty, values are trimmed and quoted only when they contain a
	 * comma, and every field, the last included, is followed by a comma, which is what
	 * loadReportStore counts.
	 */
	private void writeField(String field) throws IOException {
		String fld = (field == null) ? "" : field;
		int pos = fld.indexOf(',');

		if (pos >= 0)
			storeWriter.write('"');

		storeWriter.write(fld.trim());

		if (pos >= 0)
			storeWriter.write('"');

		storeWriter.write(',');
	}


	void closeReport(boolean save) {
		// A report that was never written has no stream, so nothing is saved even when save is
		// true.
		if (outputStream == null)
			return;

		try {
			outputStream.close();
		}
		catch (IOException iox) {
			Logger.log(20607, "FAILED TO CLOSE REPORT FILE [" + filePath + "]: " + iox);
		}

		// Cleared even if close failed, so the save still goes ahead with whatever reached the
		// file.
		outputStream = null;

		if (save)
			saveToStore();
	}


	private static void loadConfig() {
		if (transportSaveDir != null)
			return;

		transportSaveDir = ConfigManager.getStringOrDefault("TransportSaveDir", "ftpDir" + File.separatorChar + "saved");
		saveDays = ConfigManager.getIntOrDefault("TransportSaveDays", 1);
	}


	void saveToStore() {

		ensureStorePath();

		// A blank serial number means no store entry; discard removes the report, moves or deletes
		// its file and rewrites the store.
		if (DfUtils.stripSpaces(serialNumber).length() < 1) {
			Logger.log(20618, "REPORT NOT CREATED - NO SERIAL NUMBER");
			discard();
			return;
		}

		synchronized (lock) {
			try {
				// Opens the store in append mode so that only this report's record is added; the
				// whole lock-held section also covers verifyReportFile's wait of up to three
				// seconds.
				storeWriter = new BufferedWriter(new FileWriter(reportStorePath, true));
				writeRecord();
			}
			catch (IOException iox) {
				Logger.log(20608, "FAILED TO ADD REPORT ENTRY TO REPORT STORE: " + iox.getMessage());
			}

			// Closed in its own try so the writer is released even when writeRecord failed.
			try {
				if (storeWriter != null)
					storeWriter.close();
			}
			catch (IOException x) {
			}

			storeWriter = null;

			// On failure verifyReportFile itself discards the report, so Transport is told only
			// about files with content.
			if (verifyReportFile()) {
				Transport.addFile(filePath);
			}
		}
	}


	OutputStream getOutputStream() throws FileNotFoundException {
		if (outputStream == null)
			outputStream = new BufferedOutputStream(new FileOutputStream(filePath));

		return outputStream;
	}


	void discard() {
		synchronized (lock) {
			pendingReports.remove(this);
		}

		loadConfig();
		File rFile = new File(filePath);

		if (rFile.exists()) {
			boolean delete = false;

			if (saveDays == 0) {
				delete = true;
			}
			else {
				// getField(codeEight) advances the shared suffix counter for most report names, so
				// this saved name can differ from any name computed for the same report before.
				File xFile = new File(transportSaveDir + File.separatorChar + getField(ReportFile.codeEight));

				if (xFile.exists()) {
					Logger.log(20109, "Target Exists! " + toString());
					delete = true;
				}
				else {
					File tDir = new File(transportSaveDir);

					if (!tDir.exists())
						tDir.mkdirs();

					// If the target already exists or the rename fails, the file is deleted
					// instead; with saveDays 0 it is always deleted.
					if (rFile.renameTo(xFile))
						Logger.log(20118, "Moved " + filePath + " to " + xFile.toString());
					else {
						Logger.log(20119, "Unable to move " + filePath + " to " + xFile.toString());
						delete = true;
					}
				}
			}

			if (delete) {
				if (rFile.delete())
					Logger.log(20109, "Deleted " + toString());
				else
					Logger.log(20610, "FAILED TO DELETE: " + filePath + " (" + toString() + ')');
			}
		}

		// Runs even when the report file no longer exists, so the store always drops this entry.
		rewriteStore();
	}


	static void deleteStaleReports() {
		// One day before now; a report created 25 hours ago falls below it and is removed.
		long cutoff = (new Date()).getTime() - millisPerDay;
		List deleteList = new LinkedList();		// of ReportFile
		Iterator iter = null;
		ReportFile rpt = null;
		boolean doRewrite = false;

		Logger.log(20111, "Deleting Undelivered Report Files");

		// Stale reports are removed under the lock, then discarded outside it, because discard
		// does file work and takes the lock itself.
		synchronized (lock) {
			iter = pendingReports.iterator();

			while (iter.hasNext()) {
				rpt = (ReportFile) iter.next();

				if (rpt.timestamp < cutoff) {
					iter.remove();
					deleteList.add(rpt);
				}
			}
		}

		iter = deleteList.iterator();

		while (iter.hasNext()) {
			rpt = (ReportFile) iter.next();
			doRewrite = true;
			rpt.discard();
			iter.remove();
		}

		// Each discard has already rewritten the store; this is one more rewrite after the whole
		// batch.
		if (doRewrite)
			rewriteStore();
	}


	static void cleanupSavedFiles() {
		long now = (new Date()).getTime();

		if ((now - lastCleanupTime) > 300000L) {	// 5 minute increments
			loadConfig();
			// Set before the directory check, so a missing save directory is also retried only
			// after five minutes.
			lastCleanupTime = now;

			// The cutoff is saveDays days plus one hour before now; with saveDays 1, files older
			// than 25 hours are deleted.
			long delProof = now - ((long) saveDays * 3600000L * 24L + 3600000L);	// add hour buffer
			String newest = "";
			File sDir = new File(transportSaveDir);

			if (!sDir.exists() || !sDir.isDirectory())
				return;

			// Rescans only when the oldest kept file is unknown or has itself passed the cutoff;
			// otherwise nothing in the directory can be due yet.
			if (oldestSavedTime == 0L || oldestSavedTime <= delProof) {
				oldestSavedTime = 0L;

				String list[] = sDir.list();

				for (int idx = 0; idx < list.length; ++idx) {
					String file = list[idx];
					File old = new File(transportSaveDir + File.separatorChar + file);

					if (old.isFile()) {
						if (old.lastModified() < delProof)
							Logger.log(20120, "Delete " + file + " ? " + old.delete());
						else if (oldestSavedTime == 0L || old.lastModified() < oldestSavedTime) {
							oldestSavedTime = old.lastModified();
							newest = file;
						}
					}
				}

				if (oldestSavedTime > 0L)
					Logger.log(20121, "Oldest Saved File: " + newest + " " + DfUtils.formatDate(new Date(oldestSavedTime), DfUtils.SLASH_DATE_TIME));
			}
		}
	}


	/**
	 * Codes 1 to 9 map to date, time, site, serial, model, version, source, transport file name
	 * and path; any other code, codeTen included, returns "*UNKNOWN* " followed by the code.
	 */
	String getField(int field) {		// no Device access - use fields
		switch (field) {
			case codeOne:
				return DfUtils.formatDate(new Date(timestamp), DfUtils.SLASH_DATE);
			case codeTwo:
				return DfUtils.formatDate(new Date(timestamp), DfUtils.TIME_OF_DAY);
			case codeThree:
				return siteId;
			case codeFour:
				return serialNumber;
			case codeFive:
				return deviceModel;
			case codeSix:
				return deviceVersion;
			case codeSeven:
				return reportSource;
			// Chooses a name format by the first match: "dfst_" prefix, "dfn" or "dfd" prefix,
			// "htdf" containing "zip", source "SW", text mode, then binary mode. Every result
			// passes through sanitizeFileName.
			case codeEight:
				if (reportSource == null)
					reportSource = "";

				// Site "S", serial "N" and name "dfst_abc" give "S_N_abc.dfst_<stamp>"; names
				// longer than 10 characters also get "_" plus their first seven characters, e.g.
				// "_dfst_ab".
				if (reportName.startsWith("dfst_")) {
					StringBuilder buf = new StringBuilder();

					buf.append(siteId);
					buf.append('_');
					buf.append(serialNumber);
					buf.append('_');
					buf.append(reportName.substring(5));
					buf.append(".dfst_");
					buf.append(DfUtils.formatDate(new Date(timestamp), DfUtils.FILE_STAMP_ALT));

					if (reportName.length() > 10) {
						buf.append('_');
						buf.append(reportName.substring(0, 7));
					}

					return sanitizeFileName(buf);
				}

				if (reportName.startsWith("dfn") || reportName.startsWith("dfd")) {
					StringBuilder buf = new StringBuilder();

					buf.append(siteId);
					buf.append('_');
					buf.append(serialNumber);
					buf.append("_df700.");
					// Takes characters 3 to 12 of the name, so the name must be at least 13
					// characters long, or substring throws.
					buf.append(reportName.substring(3, 13));
					buf.append('_');
					buf.append(DfUtils.formatDate(new Date(timestamp), DfUtils.FILE_STAMP_ALT));

					return sanitizeFileName(buf);
				}

				if (reportName.startsWith("htdf") && (reportName.indexOf("zip") >= 0)) {
					StringBuilder buf = new StringBuilder(reportName);

					buf.append('_');
					buf.append(siteId);
					buf.append('_');

					String sNum = DfUtils.stripSpaces(serialNumber);

					// A blank serial is replaced by "SSNR" plus the current reportSequence, e.g.
					// "SSNR101".
					if (sNum.length() < 1)
						sNum = "SSNR" + reportSequence;

					buf.append(sNum);
					buf.append('_');
					buf.append(DfUtils.formatDate(new Date(timestamp), DfUtils.COMPACT_DATE_TIME));
					buf.append(nextSuffix());
					// The suffix ends in an underscore; dropping it gives e.g.
					// "htdfzip_S1_123_<stamp>_00001.zip".
					buf.setLength(buf.length()-1);	// get rid of trailing _
					buf.append(".zip");				// will remain with same extension
					return sanitizeFileName(buf);
				}

				if (reportSource.equals("SW")) {

					String devName = (reportName == null) ? "" : reportName.toLowerCase();
					// These prefixes differ from the ones checked in initialize: "hdizip" is
					// checked here, "hcda", "hdi" and "adva" are not.
					boolean isC2nas = (devName.startsWith("c2nas") || devName.startsWith("hdizip"));

					StringBuilder buf = new StringBuilder(40);

					buf.append(siteId);
					buf.append('_');
					buf.append(serialNumber);
					buf.append('_');
					buf.append(DfUtils.formatDate(new Date(timestamp), DfUtils.COMPACT_DATE_TIME));
					buf.append(nextSuffix());

					if (isC2nas) {
						if (devName.equals("c2nas"))
							buf.append("c2nas.xml");
						else
							buf.append(devName).append(".tar.gz");
					}
					else {
						buf.append(reportName);
						buf.append(".xml");
					}

					return sanitizeFileName(buf);
				}

				if (!binaryMode) {
					StringBuilder buf = new StringBuilder();

					buf.append(siteId);
					buf.append('_');

					String sNum = DfUtils.stripSpaces(serialNumber);

					if (sNum.length() < 1)
						sNum = "SSNR" + reportSequence;

					buf.append(sNum);
					buf.append('_');
					buf.append(DfUtils.formatDate(new Date(timestamp), DfUtils.COMPACT_DATE_TIME));
					buf.append(nextSuffix());

					// Any ".dmp" in the name selects zip naming; the last four characters are
					// dropped, so name "x.dmp" with product "AB C" ends in "_00001_x_AB_C.zip".
					boolean zip = reportName.indexOf(".dmp") >= 0;

					if (zip)
						buf.append(reportName.substring(0, reportName.length()-4));
					else
						buf.append(reportName);

					if (productName != null)
						buf.append('_').append(productName.replace(' ', '_'));

					if ("HddsEs1Log".equalsIgnoreCase(reportName))
						buf.append(".tar.gz");
					else if (zip)
						buf.append(".zip");
					else
						buf.append(".xml");

					return sanitizeFileName(buf);
				}

				// Binary reports keep reportName first and get no added extension, e.g.
				// "name.S_N_<stamp>_00001".
				StringBuilder buf = new StringBuilder(reportName);

				buf.append('.');
				buf.append(siteId);
				buf.append('_');

				String sNum = DfUtils.stripSpaces(serialNumber);

				if (sNum.length() < 1)
					sNum = "SSNR" + reportSequence;

				buf.append(sNum);
				buf.append('_');
				buf.append(DfUtils.formatDate(new Date(timestamp), DfUtils.COMPACT_DATE_TIME));
				buf.append(nextSuffix());
				buf.setLength(buf.length()-1);	// get rid of trailing _
				return sanitizeFileName(buf);

			case codeNine:
				return filePath;

			default:
				return "*UNKNOWN* " + field;
		}
	}


	@Override
	protected void finalize() {
		// Only a stream left open by a missing closeReport is closed here; the garbage collector
		// decides when, or whether, finalize runs.
		if (outputStream == null)
			return;

		Logger.log(20517, "Finalize run: " + toString());

		try {
			outputStream.close();
		}
		catch (IOException iox) {
		}
	}


	private String nextSuffix() {
		// Returns the current value and then advances it; after 99999 has been handed out the
		// counter restarts at 1.
		String suffix = suffixFormat.format(suffixSequence++);

		if (suffixSequence > 99999)
			suffixSequence = 1;

		return suffix;
	}


	long getTimestamp() {
		return timestamp;
	}


	char getReportType() {
		return reportType;
	}


	int getOffset() {
		return xferOffset;
	}


	static ReportFile[] getPendingReports() {
		synchronized (lock) {
			// Returns a snapshot copy, so callers can iterate while other threads add or remove
			// reports.
			return (ReportFile[]) pendingReports.toArray(new ReportFile[pendingReports.size()]);
		}
	}


	/**
	 * Groups reports with the same reportName next to each other, in insertion order within a
	 * group; the order of the groups follows HashMap iteration. A null name forms its own group.
	 */
	static ReportFile[] getReportsByName() {
		HashMap nameMap = new HashMap();
		List nameList = null;
		ReportFile rpt = null;
		int totalCount = 0,
			 index = 0;
		Iterator iter = null;

		synchronized (lock) {
			for (Iterator it = pendingReports.iterator(); it.hasNext(); ) {
				rpt = (ReportFile) it.next();
				++totalCount;
				nameList = (List) nameMap.get(rpt.reportName);

				if (nameList == null) {
					nameList = new LinkedList();
					nameMap.put(rpt.reportName, nameList);
				}

				nameList.add(rpt);
			}
		}

		// Sized from the count taken under the lock, which matches the number of entries placed in
		// the map.
		ReportFile rpts[] = new ReportFile[totalCount];
		Set keys = nameMap.keySet();

		for (Iterator it = keys.iterator(); it.hasNext(); ) {
			String name = (String) it.next();

			for (iter = ((List) nameMap.get(name)).iterator(); iter.hasNext(); ) {
				rpt = (ReportFile) iter.next();
				rpts[index++] = rpt;
			}
		}

		return rpts;
	}


	static int getPendingCount() {
		return pendingReports.size();
	}


	static void loadReportStore() {
		BufferedReader storeReader = null;
		String line = "";
		String fields[] = null;
		int index = 0;
		ReportFile rpt = null;
		StringBuffer tmp = new StringBuffer(40);
		boolean skip = false;

		ensureStorePath();

		try {
			storeReader = new BufferedReader(new FileReader(reportStorePath));

			while ((line = storeReader.readLine()) != null) {
				int fieldCount = 0;

				fields = new String[11];
				skip = false;
				boolean isQ = false;
				tmp.setLength(0);

				// A double quote toggles quoted mode and is dropped; commas outside quotes end a
				// field, and text after the last comma is discarded, which matches the trailing
				// comma writeRecord writes.
				for (index = 0; index < line.length(); ++index) {
					char ch = line.charAt(index);

					if (ch == '"')
						isQ = !isQ;
					else if (!isQ && ch == ',') {
						// Commas beyond the eleventh are ignored, so extra fields are silently
						// lost.
						if (fieldCount < fields.length) {
							fields[fieldCount++] = tmp.toString();
							tmp.setLength(0);
						}
					}
					else
						tmp.append(ch);
				}

				// A line needs at least 11 unquoted commas; a blank or truncated line is logged
				// and skipped.
				if (fieldCount < fields.length) {
					Logger.log(20601, "INVALID FIELD COUNT IN REPORT STORE: " + fieldCount);
					continue;
				}

				rpt = new ReportFile(fields);
				pendingReports.add(rpt);
			}
		}
		catch (IOException iox) {
			Logger.log(20612, "FAILED TO READ REPORT STORE: " + iox);
		}

		if (storeReader != null) {
			try {
				storeReader.close();
			}
			catch (IOException x) {
			}
		}

		// Now scan for 'orphaned' files and delete them //
		String ftpDir = ConfigManager.getStringOrDefault("FTPdirectory", "ftpDir");

		// list() returns null when the directory is missing, which the loop condition allows for.
		String[] files = (new File(ftpDir)).list();
		String prefix = ftpDir + File.separatorChar + "CHA";

		for (int ix = 0; files != null && ix < files.length; ++ix) {
			String fileName = ftpDir + File.separatorChar + files[ix];

			// Only names that start with ftpDir/CHA are candidates, so the store file and other
			// files are left alone; a CHA file that no loaded report points to is deleted.
			if (fileName.startsWith(prefix)) {
				skip = false;

				for (Iterator it = pendingReports.iterator(); it.hasNext() && !skip; )
					skip = fileName.equals(((ReportFile) it.next()).filePath);

				if (!skip) {	// not found in load
					File f = new File(fileName);

					if (f.delete())
						Logger.log(20113, "Delete File: " + fileName);
				}
			}
		}
	}


	boolean isBinary() {
		return binaryMode;
	}

	// Delay 3 sec while checking for non-zero length file
	boolean verifyReportFile() {
		boolean sparePass = false;
		long start = (new Date()).getTime();
		File rpt = null;

		do {
			if (sparePass)
				DfUtils.sleepMillis(300);

			rpt = new File(filePath);

			if (rpt.exists() && rpt.length() > 0) {
				return true;
			}

			sparePass = true;
		} while (((new Date()).getTime() - start) < 3000);

		if (rpt.exists()) {
			Logger.log(20214, "Report Empty ! " + toString());
		}
		else {
			Logger.log(20215, "No Report File ! " + toString());
		}

		// discard removes the report from the pending list and rewrites the store; saveToStore
		// calls this while it holds the lock, which the same thread can take again.
		discard();
		return false;
	}


	private String sanitizeFileName(StringBuilder buf) {
		for (int ix = 0; ix < buf.length(); ++ix) {
			char ch = buf.charAt(ix);

			// Control characters and anything above 0x7F become 'X'; 0x7F itself is kept because
			// the test is strictly greater than.
			if (ch < 0x20 || ch > 0x7F)
				buf.setCharAt(ix, 'X');
			else
			switch (ch) {
				case '"':
				case ':':
				case '<':
				case '>':
				case '\\':
				case '/':
				case '?':
				case '|':
				case '*':
				case '%':
				case ' ':
					// Characters that are path separators, wildcards or shell-sensitive, and
					// spaces, become 'X', so "a b:c" becomes "aXbXc"; dots and underscores pass
					// unchanged.
					buf.setCharAt(ix, 'X');
					break;

				default:
					break;
			}
		}

		return buf.toString();
	}


	void setTimestamp(long stamp) {
		this.timestamp = stamp;
	}


	void setField(int field, String value) {

		// Only codeThree (the site id) can be changed; any other code is logged and leaves the
		// report unchanged.
		switch (field) {
			case codeThree:
				siteId = value;
				break;

			default:
				Logger.log(20600, "Field nr." + field + "cannot be set to: " + value);
		}
	}


	private static void ensureStorePath() {
		synchronized (lock) {
			if (reportStorePath == null) {
				// With both defaults the store path is ftpDir, the platform separator, then
				// Report.Store; it is computed once and reused.
				reportStorePath = ConfigManager.getStringOrDefault("FTPdirectory", "ftpDir")
					 + File.separatorChar + ConfigManager.getStringOrDefault("ReportStoreName", "Report.Store");
			}
		}
	}


	void setOffset(int importOffset) {
		this.xferOffset = importOffset;
	}


	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();

		buf.append(deviceModel);
		buf.append('|');
		buf.append(deviceVersion);
		buf.append('|');
		buf.append(serialNumber);
		buf.append('|');
		buf.append(reportName);
		buf.append(" [");
		buf.append(filePath);
		buf.append(']');

		return buf.toString();
	}


	void writeText(String data) throws IOException {
		getOutputStream();
		// getBytes uses the platform default charset; each write call sets the mode, so the last
		// call decides text or binary naming.
		outputStream.write(data.getBytes());
		binaryMode = false;
	}


	void writeBytes(byte data[]) throws IOException {
		// A null array writes nothing and leaves binaryMode unchanged.
		if (data == null)
			return;

		getOutputStream();
		outputStream.write(data);
		binaryMode = true;
	}


	void writeBytes(byte data[], int size) throws IOException {
		getOutputStream();
		// Writes the first size bytes of data.
		outputStream.write(data, 0, size);
		binaryMode = true;
	}


	private static void rewriteStore() {
		ensureStorePath();

		synchronized (lock) {
			try {
				// Opens the store without append, which truncates it; if a write fails partway
				// through, the store keeps only the records written before the failure.
				storeWriter = new BufferedWriter(new FileWriter(reportStorePath));

				for (Iterator it = pendingReports.iterator(); it.hasNext(); ) {
					ReportFile rf = (ReportFile) it.next();

					rf.writeRecord();
				}
			}
			catch (IOException iox) {
				Logger.log(20616, "FAILED TO RE-WRITE REPORT STORE: " + iox.getMessage());
			}

			try {
				if (storeWriter != null)
					storeWriter.close();
			}
			catch (IOException x) {
			}

			storeWriter = null;
		}
	}


	private void writeRecord() throws IOException {
		// The order of these fields must match the indices the CSV constructor reads.
		writeField(filePath);
		writeField(String.valueOf(reportType));
		writeField(String.valueOf(timestamp));
		writeField(siteId);
		writeField(serialNumber);
		writeField(deviceModel);
		writeField(deviceVersion);
		writeField(reportSource);
		writeField(String.valueOf(xferOffset));
		writeField(binaryMode ? "binary" : "XML");
		writeField(productName);
		storeWriter.write("\n");
	}

}
