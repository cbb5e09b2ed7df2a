/*
 * Polls a remote device over HTTP on port 23015, copies its PRD files and its newer dated
 * directories into a local store under fileStoreDir/<IP address>, and turns downloaded files into
 * reports, keeping dates and status in a record saved through DataStore. accepts drives a poll:
 * loadLatestDates reads the newest local dates, listDirectory parses the remote HTML listings,
 * downloadFile fetches files and unpacks jars, and createReport copies each reported file into a
 * ReportFile. The fields config, latestPrdDate, latestFalDate and listFailed carry state between
 * these calls, so loadLatestDates must run before the remote entries are filtered. setChar builds
 * a report later from the local PRD jar alone.
 */
package hds.hitrack.dfmon;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * <p>
 * <code>DeviceReportDownloader</code> manages downloads and creates reports.
 * </p>
 *
 */
final class DeviceReportDownloader extends LocalDirectoryStore {
    
    private static final int DEFAULT_TIMEOUT = 90000;

    /**
     * Positions in the fields array added after the base fields; initFields hands
     * LAST_REPORT_DATE_INDEX to the base class and then fills positions 16 to 18 itself.
     */
    static final int PRODUCT_NAME_INDEX = 16;
    static final int LAST_ERROR_DATE_INDEX = 17;
    static final int LAST_CFG_DATE_INDEX = 18;
    static final int LAST_REPORT_DATE_INDEX = 19;

    /**
     * No corresponding field index (FIELD_NOT_ASSIGNED)
     */
    static final int NO_INDEX = -1;
    
    /**
     * Host entry whose IP address builds every download URL; accepts replaces it with getPort(1)
     * and writes it back to DataStore at the end of a poll.
     */
    private HostIpEntry config;
    /**
     * Newest PRD file date and newest flagged directory date found locally; Date(0) when none
     * exist, so any remote date passes the after() test.
     */
    private Date latestPrdDate;
    private Date latestFalDate;
    private Date lastUpdate;
    /**
     * Set by each listDirectory call, true when that listing could not be read; accepts checks it
     * right after the root listing.
     */
    private boolean listFailed;

    /**
     * Creates a new device record and writes it at once; a null or blank IP address becomes
     * "NOT_SET".
     */
    DeviceReportDownloader(String serverName, String serialNumber, String type, String ipAddress) {
	super('\u0103');
	if(ipAddress == null || ipAddress.trim().length() < 1) ipAddress = "NOT_SET";
	config = new HostIpEntry(ipAddress, 1);

	// DataStore.lock is held while the fields are filled and the record is written.
	synchronized(DataStore.lock) {
	    address = DataStore.describeType(this.type);
	    initFields();
	    fields[0].setValue(serverName);
	    fields[1].setValue(serialNumber);
	    fields[3].setValue(type);
	    fields[4].setValue("New Entry");
	    ((LongField) fields[12]).setValue(config.getAddress());
	    ((LongField) fields[14]).setValue(0L);
	    ((FieldInt) fields[6]).setValue(12293);

	    DataStore.writeRecord(this);
	} // end lock(DataStore)
    }

    /**
     * Rebuilds a record from the database file by reading each field in index order from the
     * file's current position.
     */
    DeviceReportDownloader(RandomAccessFile databaseFile) throws IOException {
	super('\u0103');
	initFields();
	for(int i = 0; i < fields.length; i++) {
	    fields[i].read(databaseFile);
	}
    }

    private void initFields() {
	super.initFields(LAST_REPORT_DATE_INDEX);
	fields[PRODUCT_NAME_INDEX] = new TextField("Product Name", 40);
	fields[LAST_ERROR_DATE_INDEX] = new DateField("Last Error Date", 0L);
	fields[LAST_CFG_DATE_INDEX] = new DateField("Last Cfg Date", 0L);
    }

    private boolean downloadFile(String filename, String directory) {
	IpAddressPort addr = new IpAddressPort(config.getIpAddress(), 23015);	// default port number
	String fullUrl = "http://" + addr.host + ':' + addr.port
	                 + '/' + getServicePath() + '/' + directory + '/' + filename;
	String prdDir = FileStoreDevice.fileStoreDir + File.separatorChar
	                + getDirectoryName() + File.separatorChar + directory;
	// Names the phase in progress so the failure log says whether the download or the unzip
	// failed.
	String action = "";
	InputStream inStream = null;
	OutputStream outStream = null;
	File outFile = null;
	String outFilename = null;
	JarFile jar = null;
	byte buffer[] = new byte[1024];
	int byteCount;
	int totalBytes;		// running total of the number of bytes
	boolean rc = true;
	Logger.log(90110, "Device " + this + " download start: " + fullUrl);

	try {
	    action = "download";
	    String deviceDir = FileStoreDevice.fileStoreDir + File.separatorChar + getDirectoryName();
	    outFilename = prdDir + File.separatorChar + filename;
	    outFile = new File(outFilename);
	    // Checked before any network access, so a name such as "../x" that resolves outside the
	    // device directory aborts the download.
	    if(!isInside(new File(deviceDir), outFile)) {
		throw new IOException("Invalid file name: " + directory + '/' + filename);
	    }
	    URL url0 = new URL(fullUrl);
	    inStream = new BufferedInputStream(url0.openStream());
	    // Runs only after the URL opened, so no directory is created for a host that cannot be
	    // reached.
	    new File(prdDir).mkdirs();

	    outStream = new FileOutputStream(outFile);

	    // Save downloaded file to disk
	    totalBytes = 0;
	    // read returns -1 at end of stream, which ends the loop.
	    while((byteCount = inStream.read(buffer)) > 0) {
		outStream.write(buffer, 0, byteCount);
		totalBytes += byteCount;
	    }
	    inStream.close();
	    // Nulling the streams after closing keeps the finally block from closing them a second
	    // time.
	    inStream = null;		// prevent retry on close
	    outStream.close();
	    outStream = null;		// prevent retry on close
	    Logger.log(90111, "Download complete: " + outFilename + ", Length=" + totalBytes);

	    // A jar's entries are extracted beside it in the same directory, and the jar file itself
	    // stays on disk.
	    if(filename.endsWith(".jar")) {
	        // Unzip individual files
		action = "unzip";
		jar = new JarFile(outFilename);
		Enumeration jarEnum = jar.entries();
		while(jarEnum.hasMoreElements()) {
		    ZipEntry entry = (ZipEntry) jarEnum.nextElement();

		    String zipName = entry.getName();
		    // Flattens entry paths so every entry lands directly in prdDir, e.g. "logs/a.txt"
		    // becomes "logs_a.txt".
		    zipName = zipName.replace('/', '_');
		    zipName = zipName.replace('\\', '_');
		    outFilename = prdDir + File.separatorChar + zipName;
		    outFile = new File(outFilename);
		    // A name such as ".." can still escape after flattening; such entries are skipped and
		    // the rest are still extracted.
		    if(!isInside(new File(prdDir), outFile)) {
			Logger.log(90124, "Ignore file " + zipName);
			continue;
		    }
		    inStream = jar.getInputStream(entry);
		    outStream = new FileOutputStream(outFile);

		    byteCount = 0;
		    while((byteCount = inStream.read(buffer)) > 0) {
		        outStream.write(buffer, 0, byteCount);
		    }
		    inStream.close();
		    inStream = null;		// prevent retry on close
		    outStream.close();
		    outStream = null;		// prevent retry on close
		    Logger.log(90112, "Unzipped: " + outFilename);
		}
	    }
	} catch(MalformedURLException exc) {
	    Logger.log(90513, "File Download, Bad URL: " + fullUrl);
	    rc = false;
	} catch(IOException exc) {
	    Logger.log(90514, "Failed to " + action + ": [" + fullUrl + "] - " + exc);
	    rc = false;
	} finally {
	    // Closes whatever a failed copy left open; errors while closing are ignored so the result
	    // in rc stands.
	    try {
		if(inStream != null) {
		    inStream.close();
		}
		if(outStream != null) {
		    outStream.close();
		}
		if(jar != null) {
		    jar.close();
		}
	    } catch(IOException exc) {}
	}   // try
	return rc;
    }   // downloadFile

    /**
     * Canonical paths resolve ".." and links; the trailing separator keeps base "/store/dev1" from
     * accepting "/store/dev10/x".
     */
    private static boolean isInside(File base, File file) throws IOException {
	String basePath = base.getCanonicalPath();
	if(!basePath.endsWith(File.separator)) basePath += File.separator;
	return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Reads the device's HTML directory page for the root (subDir null) or one subdirectory and
     * returns one entry per linked line.
     */
    private DirectoryEntry[] listDirectory(String subDir) {
	IpAddressPort addr = new IpAddressPort(config.getIpAddress(), 23015);	// default port number
	String fullUrl = "http://" + addr.host + ':' + addr.port + '/' + getServicePath() + '/';
	if(subDir != null) {
	    fullUrl += subDir + '/';
	}
	Logger.log(90115, "Get Directory: " + fullUrl);
	BufferedInputStream inStream = null;

	DirectoryEntry[] dirEntries = null;

	try {
	    URL url0 = new URL(fullUrl);
	    URLConnection urlConn = url0.openConnection();
	    inStream = new BufferedInputStream(urlConn.getInputStream());
	    BufferedReader input = new BufferedReader(new InputStreamReader(inStream));
	    Vector dirList = new Vector(10);		// start small
	    String fileName = null;
	    String fileDate = null;
	    String line = null;

	    while((line = input.readLine()) != null) {
		int ii;
		// Every entry line holds "<LI>", so this cheap test skips the rest of the page before the
		// costlier searches.
		if(line.indexOf("<LI>") < 0)		// fast test for better performance
		    continue;
		ii = line.indexOf("<A HREF=\"");
		if(ii < 0) continue;
		int jj = line.indexOf("\">", ii);
		if(jj < 0) continue;
		int kk = line.indexOf("</A>", jj);
		if(kk < 0) continue;
		// ii + 9 skips the nine characters of <A HREF=" and jj + 2 skips the closing quote and
		// bracket, so <LI><A HREF="PRD">text</A> gives name "PRD" and date text "text".
		fileName = line.substring((ii + 9), jj);
		fileDate = line.substring((jj + 2), kk).trim();
		dirList.add(new DirectoryEntry(fileName, fileDate));
	    }
	    dirEntries = (DirectoryEntry[]) dirList.toArray(new DirectoryEntry[dirList.size()]);
	} catch(MalformedURLException exc) {
	    Logger.log(90516, "GetDirectory, Bad URL: " + fullUrl);
	} catch(IOException exc) {
	    Logger.log(90517, "GetDirectory: IO Failure: " + fullUrl + "; " + exc);
	} finally {
	    try {
		if(inStream != null) {
		    inStream.close();
		}
	    } catch(IOException exc) {}
	}   // try

	// On failure the status is marked and an empty array is returned, so callers can loop without
	// a null check but must read listFailed to tell failure from an empty listing.
	listFailed = dirEntries == null;
	if(dirEntries == null) {
	    modifyStatus(15, 2);
	    dirEntries = new DirectoryEntry[0];
	}
	return dirEntries;
    }   // listDirectory

    @Override
    String getField(int index) {
	String result;
	switch(index) {
	// Negative indexes are pseudo-fields answered here; all others go to the base class.
	case -10:
	    result = fields[PRODUCT_NAME_INDEX].toString();
	    break;

	case -11:
	    result = "Software";
	    break;

	default:
	    result = super.getField(index);
	    break;
	}
	return result;
    }   // getField

    /**
     * Get name of directory for this object.
     */
    @Override
    String getDirectoryName() {
	// Local files are kept in a directory named after the IP address of port 1.
	return getPort(1).getIpAddress();
    }

    String getServicePath() {
	return "program/HiRSA/DeviceManager";
    }

    String getTypeName() {
	return getField(-10);
    }

    /**
     * Runs one poll of the device and returns false only when the root listing fails, after
     * flagging config and reporting "No Access"; otherwise it downloads, reports, updates status
     * and saves both records.
     */
    protected boolean accepts(FileStoreDevice poller) {
	boolean hasPrd = false;
	int prdCount = 0;
	int lastInd;
	int ii;
	Vector dirList = null;
	config = getPort(1);
	// Must run first because latestFalDate is the cutoff for picking new directories.
	loadLatestDates();

	// Ignore file older than 'softMonDays'
	Date oldDate = new Date((new Date()).getTime() - (long) FileStoreDevice.softMonDays * 24L*3600L*1000L);

	DirectoryEntry[] dirList0 = listDirectory(null);
	if(dirList0 == null || listFailed) {
	    config.setFlags(240, 16);
	    poller.reportIncident(2, "No Access", null);
	    return false;
	}
	// A decodable root entry is queued only if flag bit 2 is set, its date is within softMonDays
	// of now and it is newer than latestFalDate; the day count is turned into milliseconds in long
	// arithmetic, e.g. 30 days is 2,592,000,000 ms, beyond the int range.
	for(ii = 0; ii < dirList0.length; ++ii) {
	    if(dirList0[ii].getName().equalsIgnoreCase("PRD")) {
		hasPrd = true;
	    } else if(dirList0[ii].decodeName2()) {
		if(((dirList0[ii].getFlags() & 2) != 0
		    && (dirList0[ii].getDate()).after(oldDate))
		      && dirList0[ii].getDate().after(latestFalDate)) {	// limit new directories
		    if(dirList == null) dirList = new Vector();
		    dirList.add(dirList0[ii].getName());
		} else {
		    Logger.log(90124, "Ignore directory " + dirList0[ii].getName());
		}
	    }
	}	// for(ii)

	setDate2(7);
	config.setFlags(240, 32);

	// Every PRD-prefixed entry with flag bit 1 updates the product name and field 2, but only the
	// newest one dated after latestPrdDate is downloaded.
	if(hasPrd) {
	    Date prddate = latestPrdDate;
	    int prdInd = -1;
	    DirectoryEntry[] prdDir0 = listDirectory("PRD");
	    for(ii = 0; ii < prdDir0.length; ++ii) {
		if(!prdDir0[ii].decodeName2()) continue;
		if((prdDir0[ii].getFlags() & 1) != 0
	            && prdDir0[ii].getPrefix().equalsIgnoreCase("PRD")) {
		    setProductName(prdDir0[ii].getDeviceId());
		    setField(2, prdDir0[ii].getDeviceSerial());
		} else
		    continue;		// not PRD file
		++prdCount;
		// A strict after() test, so a file dated the same as the newest local PRD file leaves
		// prdInd at -1 and is not fetched again.
		if(prdDir0[ii].getDate().after(prddate)) {
		    prddate = prdDir0[ii].getDate();
		    prdInd = ii;
		}
	    }   // for(ii)
	    // The PRD count is only logged; the choice of file does not depend on it.
	    switch(prdCount) {
	    case 1:
		break;
	    case 0:
		Logger.log(90521, "No PRD file");
		break;
	    default:
		Logger.log(90522, "Multiple (" + prdCount + ") PRD files");
		break;
	    }	// switch
	    // LAST_CFG_DATE_INDEX advances only when the download succeeded.
	    if(prdInd >= 0 && downloadFile(prdDir0[prdInd].getName(), "PRD"))
		setDate4(LAST_CFG_DATE_INDEX, prddate);
	}
	else {
	    Logger.log(90623, "NO PRD DIRECTORY");
	}

	String summary = "Okay";
	if(dirList != null) {
	    // Sorting gives a lexical processing order, so the last directory processed sets the final
	    // LAST_ERROR_DATE_INDEX value.
	    String[] dirs = (String[]) dirList.toArray(new String[dirList.size()]);
	    Arrays.sort(dirs);
	    for(lastInd = 0; lastInd < dirs.length; ++lastInd) {
		DirectoryEntry[] files = listDirectory(dirs[lastInd]);
		for(int jj = 0; jj < files.length; ++jj) {
		    if(!files[jj].decodeName2()) continue;
		    if((files[jj].getFlags() & 1) == 0) continue;
		    // A substring test: the prefix must occur within "FAL PRD RAS".
		    if("FAL PRD RAS".indexOf(files[jj].getPrefix()) >= 0) {
			if(downloadFile(files[jj].getName(), dirs[lastInd])) {        
			    setDate4(LAST_ERROR_DATE_INDEX, files[jj].getDate());
			    summary = files[jj].getPrefix() + ' ' +
			              DfUtils.formatDate(files[jj].getDate(), DfUtils.SLASH_DATE_TIME);
			    // A report is made only when reportIncident returns true.
			    if(poller.reportIncident(4, summary, "Received " +
			                    files[jj].getName() + " file"))
				createReport(files[jj], dirs[lastInd]);
			}
		    } else
			Logger.log(90124, "Ignore file " + files[jj].getName());
		}   // for(jj)
		// After each directory, the date of its last listed entry is stored, whether or not any
		// file from it was downloaded.
		if(files.length > 0)
		    setDate4(LAST_ERROR_DATE_INDEX, files[files.length - 1].getDate());
	    }	// for(last)
	}   // if(dirList)
	setDate2(8);
	// Summary stays "Okay" when nothing was downloaded; otherwise it holds the prefix and date of
	// the last file fetched.
	modifyStatus(15, 1);

	// Update device record, return true
	setField(4, summary);
	DataStore.writeRecord(config);
	DataStore.writeRecord(this);
	return true;
    }	// checkForUpdates()

    /**
     * Create a report from the local PRD jar file in the PRD directory.
     */
    @Override
    void setChar(char iType) {
	// Looks up the first "prd" directory (any case) in the local store, then the first entry there
	// decoding to prefix "PRD" and suffix "JAR" with flag bit 1, and copies it into a report of
	// type iType; returns after logging if any step finds nothing.
	String prdPath = null;
	String prdFile = null;
	String prdType = null;
	ReportFile report = null;
	InputStream inStream = null;
	File inFile = null;
	byte buffer[] = new byte[1024];
	int byteCount;
	boolean rc = false;

	String dirName = FileStoreDevice.fileStoreDir + File.separatorChar
	                 + getDirectoryName();
	DirectoryEntry[] dirList = DirectoryEntry.readDirectory(dirName);
	if(dirList == null) {
	    Logger.log(90502, "No Report Files Available For Device: " + toString());
	    return;
	}
	int ii = 0;
	while(prdPath == null && ii < dirList.length) {
	    if(dirList[ii].getName().equalsIgnoreCase("prd")) {
		prdPath = dirName + File.separatorChar + dirList[ii].getName();
	    }
	    ++ii;
	}

	if(prdPath == null) {
	    Logger.log(90503, "No PRD Directory For Device: " + toString());
	    return;
	}

	// Default type; a matching file replaces it with suffix, prefix and device id in lower case,
	// e.g. JAR + PRD + DVM gives "jarprddvm".
	prdType = "jarprddvm";
	DirectoryEntry[] prdDir = DirectoryEntry.readDirectory(prdPath);
	ii = 0;
	while(prdFile == null && ii < prdDir.length) {
	    // Unlike accepts, prefix and suffix are compared with exact case.
	    if(prdDir[ii].decodeName2()
	       && (prdDir[ii].getFlags() & 1) != 0
	       && prdDir[ii].getPrefix().equals("PRD")
	       && prdDir[ii].getSuffix().equals("JAR")) {        
		prdFile = prdPath + File.separatorChar + prdDir[ii].getName();
		prdType = (prdDir[ii].getSuffix() + prdDir[ii].getPrefix() + prdDir[ii].getDeviceId()).toLowerCase();
		setDate4(11, prdDir[ii].getDate());
	    }
	    ++ii;
	}

	if(prdFile == null) {
	    Logger.log(90504, "No PRD Jar File in PRD Directory For: " + toString());
	    return;
	}
    
	try {
	    report = new ReportFile(this, prdType, iType);
	    inFile = new File(prdFile);
	    inStream = new FileInputStream(inFile);

	    // Write local copy of file to report
	    byteCount = 0;
	    while((byteCount = inStream.read(buffer)) > 0) {
		// The file goes into the report in 1024-byte chunks; rc becomes true only after the whole
		// file was copied, and closeReport receives it.
		report.writeBytes(buffer, byteCount);
	    }
	    inStream.close();
	    rc = true;
	} catch(FileNotFoundException exc) {
	    Logger.log(90505, "Download File Not Found: " + prdFile);
	} catch(IOException exc) {
	    Logger.log(90606, "FAILED TO CREATE REPORT: " + exc);
	} finally {
	    try {
		if(inStream != null) inStream.close();
	    } catch(IOException exc) {}
	}
	report.closeReport(rc);
    }	// setChar(char)

    /**
     * Copies a downloaded file from fileStoreDir/<ip>/<subdir>/<name> into a new report of type
     * 'I', named from suffix, prefix and device id in lower case.
     */
    private void createReport(DirectoryEntry errFile, String subdir) {
	String filePath = FileStoreDevice.fileStoreDir + File.separatorChar
	                  + getDirectoryName() + File.separatorChar
	                  + subdir + File.separatorChar
	                  + errFile.getName();
	ReportFile report = null;
	File inFile = null;
	InputStream inStream = null;
	byte buffer[] = new byte[1024];
	int byteCount;
	boolean rc = false;

	setDate4(11, errFile.getDate());
	String reportType = (errFile.getSuffix() + errFile.getPrefix()
	                     + errFile.getDeviceId()).toLowerCase();
	try {
	    report = new ReportFile(this, reportType, 'I');
	    inFile = new File(filePath);
	    inStream = new FileInputStream(inFile);

	    // Write local copy of file to report
	    byteCount = 0;
	    while((byteCount = inStream.read(buffer)) > 0) {
		report.writeBytes(buffer, byteCount);
	    }
	    inStream.close();
	    rc = true;
	} catch(FileNotFoundException exc) {
	    Logger.log(90525, "Download File Not Found: " + filePath);
	} catch(IOException exc) {
	    Logger.log(90526, "Failed to create Report: " + exc);
	} finally {
	    try {
		if(inStream != null) inStream.close();
	    } catch(IOException exc) {}
	}
	report.closeReport(rc);
    }	// createReport

    /**
     * LOAD LATEST PRD AND FAL DIRECTORY TIMESTAMPS.
     */
    private boolean loadLatestDates() {
	String dirPath;
	Date tempDate;
	DirectoryEntry[] dirList, dirList2;
	int ii;

	// Reset on each call so dates from an earlier poll do not carry over; a missing or empty
	// directory leaves them at the epoch and is not treated as an error.
	latestPrdDate = new Date(0L);
	latestFalDate = new Date(0L);
	dirPath = FileStoreDevice.fileStoreDir + File.separatorChar + getDirectoryName();
	dirList = DirectoryEntry.readDirectory(dirPath);
	if(dirList == null || dirList.length < 1) return true;		// wasn't an error

	for(ii = 0; ii < dirList.length; ++ii) {
	    if(!dirList[ii].decodeName2())
		continue;
	    // In the device directory only entries with flag bit 2 count toward latestFalDate.
	    if((dirList[ii].getFlags() & 2) != 0
	       && (tempDate = dirList[ii].getDate()).after(latestFalDate)) {
		latestFalDate = tempDate;
	    }
	}
	// In the PRD subdirectory only flag bit 1 entries with prefix PRD count toward latestPrdDate.
	dirPath += File.separatorChar + "PRD";
	dirList2 = DirectoryEntry.readDirectory(dirPath);
	if(dirList2 == null || dirList2.length < 1) return true;	// wasn't an error

	for(ii = 0; ii < dirList2.length; ++ii) {
	    if(!dirList2[ii].decodeName2())
		continue;
	    if((dirList2[ii].getFlags() & 1) == 0
	      || !dirList2[ii].getPrefix().equalsIgnoreCase("PRD"))
		continue;		// not PRD file
	    if(dirList2[ii].getDate().after(latestPrdDate)) {
		latestPrdDate = dirList2[ii].getDate();
	    }
	}

	// Dates are logged only when configuration flag 4096 is set.
	if(ConfigManager.isFlagSet(4096))
	    Logger.log(90432, "Latest PRD: " + DfUtils.formatDate(latestPrdDate, DfUtils.SLASH_DATE_TIME)
	               + ", FAL: " + DfUtils.formatDate(latestFalDate, DfUtils.SLASH_DATE_TIME));
	return true;
    }   // loadLatestDates()

    /**
     * Set a date field, or the last update date when the index is NO_INDEX.
     */
    void setDate4(int index, Date date) {
	if(date == null) {
	    Logger.log(90607, "ATTEMPT TO SET NULL DATE: " + fields[index].getDescription());
	    return;
	}
	// NO_INDEX stores the date in lastUpdate instead of a field.
	if(index == NO_INDEX) {
	    lastUpdate = date;
	    return;
	}
	// A position that is not a DateField is logged rather than thrown.
	try {
	    ((DateField) fields[index]).setDate(date);
	} catch(ClassCastException exc) {
	    Logger.log(90607, "LOGIC ERROR: setDate(" + index + ')');
	}
    }   // setDate4(int,Date)

    /**
     * Set product name based on device type code.
     */
    void setProductName(String deviceType) {
	// The code "DVM" in any case maps to a display name; any other code is stored unchanged.
	if("DVM".equalsIgnoreCase(deviceType)) {
	    setField(PRODUCT_NAME_INDEX, "HiCommand Device Manager");
	} else {
	    setField(PRODUCT_NAME_INDEX, deviceType);
	}
    }   // setProductName

}   // class DeviceReportDownloader
