/*
 * Monitors a storage device with two controllers as one stored device record. On each poll it
 * downloads per-controller hardware status and event XML files over HTTPS into a directory named
 * after the device serial, parses them, and raises an incident when an error string appears that
 * the previous poll did not have. accepts is the poll entry: it rejects duplicates, moves
 * currentErrors into previousErrors, fetches and parses the enabled file slots, renames the
 * directory from the node serials, trims the event history and updates status. A new error can
 * call startLogCollection, which starts a daemon thread whose run method takes each controller's
 * log fetch from pending to active to complete or failed and copies the archive into a report.
 * setChar writes a report built by buildReportXml and then clears the NewReport marks in the
 * history; the slot arrays, both error lists and the log fetch states are shared by these paths,
 * the log states under the object lock.
 */
package hds.hitrack.dfmon;

import elvovo.Https;
import elvovo.ElvoVoException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TooManyListenersException;
import java.util.Vector;

/**
 * The device record comes from LocalDirectoryStore, and run is the body of the log fetch thread
 * started by isStopped. Each instance keeps its own slot tables and error lists, while the
 * thread-name counter, the event column names and the loaded settings are static and shared by all
 * instances.
 */
final class HdiDevice2 extends LocalDirectoryStore implements PollTask {
    /**
     * Every log code in this class is an offset from this base; for example, 101 logs as 59101.
     */
    private static final int baseLogCode = 59000;
    static String                   hdiDirName = "HDI";
    /**
     * The names built from this prefix and the shared suffix letter go from HDIA to HDIZ and then
     * start again at HDIA.
     */
    private static String           threadNamePrefix = "HDI"; // instance counter letter appended
    private static char            threadNameSuffix = 'A';
    /**
     * Holds nine event tag names, shared by all instances and filled once, whose index order is
     * the column order of every event table row. Columns 7 and 8 are not filled from the device
     * files; mergeEvents stamps them.
     */
    private static String[] eventColumns;

    /** indicates successful fetch since the last reset */
    private final static int FILE_OK = 0x01;

    /** indicates failed fetch attempts since the last reset */
    private final static int FILE_FAILED = 0x02;

    /** indicates whether file is set for collection */
    private final static int FILE_ENABLED = 0x04;

    /** once marked invalid, file will not be processed */
    private final static int FILE_INVALID = 0x08;

    /** Used to identify the log event files */
    private final static int FILE_EVENT = 0x10;

    /** Used to identify the hardware status files */
    private final static int FILE_HARDWARE = 0x20;

    /** Used to identify the logzip files */
    private final static int FILE_LOGZIP = 0x40;

    final static int ATTR_ZERO = 0;
    final static int ATTR_ONE = 1;
    final static int ATTR_TWO = 2;
    final static int ATTR_THREE = 3;
    final static int ATTR_FOUR = 4;
    final static int ATTR_FIVE = 5;
    final static int ATTR_SIX = 6;
    final static int ATTR_MINUS_FOUR = -4;
    final static int ATTR_MINUS_FIVE = -5;

    /**
     * The configuration is read once, by the first initFields of any instance, so later changes to
     * it are not picked up by this class.
     */
    private static boolean settingsLoaded = false;
    /**
     * In run, a log download still not done this many seconds after the request marks the
     * controller's log fetch as failed; the default of 600 is ten minutes.
     */
    private static int logTimeoutSeconds = 600;
    private static int defaultDays = 30;
    /**
     * purgeOldEvents drops history rows whose MonitorDate is older than this many days.
     */
    private static int eventKeepDays = 30;
    /**
     * Checked in run with the values always, primary, any and never to choose the normal or the
     * detail log size.
     */
    private static String logZipMode = "any";
    private final static boolean verbose = false;

    /**
     * The one HTTPS client is used both by the poll in fetchFile and by the log thread in run.
     */
    private Https https;
    private HttpsEventLogger httpsListener;

    // fieldMap:
    // 0      Site Name
    // 1      Site Location
    // 2      Serial Nr
    // 3      Site ID
    // 4      Incident Description

    // Call-home activity internal data
    private Collection currentErrors, previousErrors;

    /**
     * Holds the oldest MonitorDate in the event history, where a time of zero means none is known.
     * purgeOldEvents uses it to skip reading the history when no row can be old enough.
     */
    private java.util.Date lastEventDate;

    // file table info
    private Thread fetchThread;
    /**
     * Set to true by run as it finishes with no controller pending, so that startLogCollection
     * starts a new thread even while the old one has not yet ended.
     */
    private volatile boolean fetchEnding;
    private String threadName;
    /**
     * These are parallel arrays of seven slots indexed alike; slot 4 has no URL because the event
     * history is kept only locally.
     */
    private String[] fileUrlPaths, localFilePaths;
    /**
     * fileFlags holds the FILE_ bits of each slot, and controllerIndex holds the slot's
     * controller, 0 or 1, or -1 for the history slot.
     */
    private int[] fileFlags, controllerIndex;
    /**
     * Indexed by the ClusterNodeId read in readHwFile, so that id must be 0 or 1, and read by
     * renameDeviceDir to choose the device serial.
     */
    private String[] nodeSerials;
    /**
     * The state and request time of the log fetch of each of the two controllers. Changes to them
     * happen while holding the object lock, in startLogCollection and in run.
     */
    private ReportState[] logFetchStates;
    private java.util.Date[] logFetchStarted;
    /**
     * Set on every accepts call. reportErrors and through it the incident reports depend on it, so
     * they need accepts to have run first.
     */
    private FileStoreDevice manager;


    //  Constructor for device added by user
    HdiDevice2(String siteName, String siteLocation, String siteId,
               String primaryAddress, String backupAddress) {
        // Passes a fixed type code to the base class.
        super('\u0133');
        // The base class's field set must be ready before the assignments below, which index into
        // fields.
        super.initFields(16);

        // A blank address string becomes the placeholder NOT_SET inside newSiteAddress.
        this.primaryAddress = newSiteAddress(primaryAddress);
        this.secondaryAddress = newSiteAddress(backupAddress);

        // Holding DataStore.lock keeps taking a record address and writing the new record
        // together, so no other writer can interleave.
        synchronized (DataStore.lock) {
            // Take a record in the dataStore for this device
            address = DataStore.describeType(type);
            // Fields 0, 1, 3 and 4 are set as in the fieldMap list.
            fields[0].setValue(siteName);
            fields[1].setValue(siteLocation);
            fields[3].setValue(siteId);
            fields[4].setValue("New Entry");

            // Generate a temporary serial nr, to be corrected later
            fields[2].setValue("TMP" + newSerial());
            ((LongField) fields[12]).setValue(this.primaryAddress
                    . getAddress());
            ((LongField) fields[13]).setValue(this.secondaryAddress
                    . getAddress());
            ((FieldInt) fields[6]).setValue(12341);

            // Write this new Entry
            DataStore.writeRecord(this);
        }

        // Initialize remaining internal fields
        initFields();
    }

    //  Constructor for device read from the dataStore
    HdiDevice2(RandomAccessFile dataStore) throws IOException {
        // Uses the same type code and field setup as the constructor above, before the stored
        // fields are read back in order.
        super('\u0133');
        super.initFields(16);

        // Read device info from saved data
        for (int i = 0; i < fields.length; i++) fields[i].read(dataStore);

        // Insure no empty serial nr
        if (fields[2].toString().length() < 1) {
            // An empty stored serial would leave the directory path ending in an empty name, so a
            // temporary TMP serial is made instead.
            fields[2].setValue("TMP" + newSerial());
            Logger.log(baseLogCode + 101, "Creating Temporary Serial Nr: "
                    + fields[2]);
        }
        // A RuntimeException here, such as a failed number parse in readHwFile, is logged and the
        // device is still created with what was loaded.
        try {
            // This must come after the fields are read, because the local file paths are built
            // from the serial in field 2.
            initFields();

            // Reading the hardware files with countErrors set fills nodeSerials and puts the
            // errors already on disk into currentErrors. The first accepts then moves them to
            // previousErrors, so those errors are not reported as new after a restart.
            for (int i = 0; i < fileFlags.length; i++)
                if ((fileFlags[i] & FILE_HARDWARE) != 0) readHwFile(i, true);

            // find the oldest monitor date in the event history
            StatusStyles events = readEventFile(4, false);
            // The history result is dirty only when its file parsed and had at least one Event
            // row.
            if (events.dirty) {
                for (int i = 0; i < events.tableRows.length; i++) {
                    // Column 7 holds the MonitorDate stamped by mergeEvents, parsed from the start
                    // of the text.
                    Date tmpDate = (DfUtils.SLASH_DATE_TIME.parse
                            (events.tableRows[i][7], new ParsePosition(0)));
                    // Keeps the earliest date; a time of zero means no date yet, so the first row
                    // is always taken.
                    if (lastEventDate.getTime() == 0 || tmpDate.before
                            (lastEventDate)) lastEventDate = tmpDate;
                }
            }
        } catch (RuntimeException e) {
            Logger.log(baseLogCode + 637, "Error Creating Device Entry: " + toString()
                    + " - " + e);
        }
    }

    /**
     * Builds the per-instance state that is not stored in the record; both constructors call it
     * after the serial is set.
     */
    private void initFields() {
        // Each instance gets its own HTTPS client, and the listener below logs its events.
        https = new Https();

        httpsListener = new HttpsEventLogger(baseLogCode, 4096);
        try {
            // If the client refuses the listener, that is only logged and polling goes on without
            // it.
            https.addHttpsEventListener(httpsListener);
        } catch (TooManyListenersException e) {
            Logger.log(baseLogCode + 602, "TOO MANY LISTENERS");
        }

        // set default serial nr, to be corrected on first data-fetch
        if (getField(2).length() < 1) setField(2,newSerial());

        // Every local path starts with the serial-named directory, so renameDeviceDir has to
        // rewrite them when the serial changes.
        String dirPrefix = getDirectoryName() + File.separatorChar;

        // Seven slots: 0 and 1 hold hardware status, 2 and 3 events, 4 the local event history,
        // and 5 and 6 the log archives. Controllers 0 and 1 alternate within each pair, and run
        // depends on slots 5 and 6 being the archives.
        fileUrlPaths = new String[7];
        localFilePaths = new String[7];
        fileFlags = new int[7];
        controllerIndex = new int[7];

        fileUrlPaths[0] = "cgi-bin/htm_nasinfo.pl";
        localFilePaths[0] = dirPrefix + "p0_hwstatus.xml";
        fileFlags[0] = FILE_ENABLED | FILE_HARDWARE;
        controllerIndex[0] = 0;

        fileUrlPaths[1] = "cgi-bin/htm_nasinfo.pl";
        localFilePaths[1] = dirPrefix + "p1_hwstatus.xml";
        fileFlags[1] = FILE_ENABLED | FILE_HARDWARE;
        controllerIndex[1] = 1;

        fileUrlPaths[2] = "cgi-bin/htm_getevent.pl";
        localFilePaths[2] = dirPrefix + "p0_event.xml";
        fileFlags[2] = FILE_ENABLED | FILE_EVENT;
        controllerIndex[2] = 0;

        fileUrlPaths[3] = "cgi-bin/htm_getevent.pl";
        localFilePaths[3] = dirPrefix + "p1_event.xml";
        fileFlags[3] = FILE_ENABLED | FILE_EVENT;
        controllerIndex[3] = 1;

        // With flags 0, the history slot is never fetched, never counted by accepts and never
        // listed in the FileStatus section of a report.
        fileUrlPaths[4] = null;
        localFilePaths[4] = dirPrefix + "eventHistory.xml";
        fileFlags[4] = 0;
        controllerIndex[4] = -1;

        // The archive slots lack FILE_ENABLED, so accepts skips them; only the active branch of
        // run downloads them through fetchFile.
        fileUrlPaths[5] = "logs/naslog.tar.gz";
        localFilePaths[5] = dirPrefix + "log0zip.tar.gz";
        fileFlags[5] = FILE_LOGZIP;
        controllerIndex[5] = 0;

        fileUrlPaths[6] = "logs/naslog.tar.gz";
        localFilePaths[6] = dirPrefix + "log1zip.tar.gz";
        fileFlags[6] = FILE_LOGZIP;
        controllerIndex[6] = 1;

        nodeSerials = new String[2];

        // A time of zero means no event date is known yet; see purgeOldEvents and mergeEvents.
        lastEventDate = new Date(0);

        logFetchStarted = new Date[2];
        logFetchStates = new ReportState[2];

        logFetchStarted[0] = new Date(0);
        logFetchStarted[1] = new Date(0);

        // The never state lets startLogCollection reach its default branch and mark the controller
        // pending.
        logFetchStates[0] = ReportState.never;
        logFetchStates[1] = ReportState.never;

        fetchThread = null;

        // previousErrors stays null until the first accepts, which sets it before reportErrors
        // reads it.
        currentErrors = new ArrayList();

        // The column names are filled by the first instance only and then shared by all of them.
        if (eventColumns == null) {
            eventColumns = new String[9];
            eventColumns[0] = "Date";
            eventColumns[7] = "MonitorDate";
            eventColumns[1] = "ReportOn";
            eventColumns[2] = "ClusterNodeId";
            eventColumns[3] = "Severity";
            eventColumns[4] = "Source";
            eventColumns[5] = "Desc";
            eventColumns[6] = "Serial";
            eventColumns[8] = "NewReport";
        }

        // The settings flag is static, so only the first instance reads the three settings.
        if (!settingsLoaded) {
            settingsLoaded = true;
            eventKeepDays = ConfigManager.getIntOrDefault("C2NASkeepEvents",eventKeepDays);
            logTimeoutSeconds = ConfigManager.getIntOrDefault("C2NASlogTime",logTimeoutSeconds);
            logZipMode = ConfigManager.getStringOrDefault("C2NASlogZip","any");
        }
    }

    /**
     * Trims the input and gives a blank string the placeholder NOT_SET, so an entry is still made
     * for an empty address.
     */
    private HostIpEntry newSiteAddress(String address) {
        // exclude improper data by making a substitute address serve instead
        String tmp = address.trim();
        if (tmp == null || tmp.length() < 1) tmp = "NOT_SET";
        return new HostIpEntry(tmp, 1);
    }

    /**
     * Adds the rows just parsed from a device event file to the front of the history file. The new
     * rows go in reverse order and get a MonitorDate and a NewReport mark, and the older history
     * rows follow unchanged. For example, new rows A,B and history H1,H2 give B,A,H1,H2.
     */
    private void mergeEvents(StatusStyles events) {
        // An event file that gave no rows leaves the history file untouched.
        if (!events.dirty || events.tableRows == null) return;

        int tableRowOut = 0, row, col;

        // first read in existing history file
        StatusStyles incoming = readEventFile(4, false);
        // A missing or malformed history counts as an empty one, so the new rows still get
        // written.
        if (!incoming.dirty || incoming.tableRows == null) {
            incoming.tableRows = new String[0][9];
            incoming.dirty = true;
        }

        // add the new rows into a new space
        String[][] rows = new String[incoming.tableRows.length
                + events.tableRows.length][9];

        // prepare monitor date column
        Date currentDate = new Date();
        // The first merge with no known event date records now, which gives purgeOldEvents a
        // starting date.
        if (lastEventDate == null || lastEventDate.getTime() == 0)
            lastEventDate = currentDate;
        // All rows of one merge get the same stamp text, which is the same clock value as the
        // lastEventDate set above.
        String localDate = DfUtils.formatDate(currentDate, DfUtils.SLASH_DATE_TIME);

        // Walks the incoming rows from last to first, so they are written in reverse order.
        for (row = events.tableRows.length - 1; row >= 0; row--) {
            for (col = 0; col < 9; col++)
                rows[tableRowOut][col] = events.tableRows[row][col];

            // fill in last empty columns: newReport yes and localDate
            String newReport = "No";
            // Column 3 holds the severity; error or warning rows are marked Yes for the next
            // report, and all other rows are marked No.
            String severity = rows[tableRowOut][3];

            if ("error".equalsIgnoreCase(severity)
                    || "warning".equalsIgnoreCase(severity)) newReport = "Yes";
            rows[tableRowOut][7] = localDate;
            rows[tableRowOut++][8] = newReport;
        }

        // previous table events
        for (row = 0; row < incoming.tableRows.length; row++) {
            for (col = 0; col < 9; col++)
                rows[tableRowOut][col] = incoming.tableRows[row][col];
            ++tableRowOut;
        }
        // writeEventFile writes rows only up to the first null one, and this table has none.
        incoming.tableRows = rows;
        writeEventFile(incoming);
    }

    /**
     * Always false.
     */
    public boolean isReady() {
        return false;
    }

    /**
     * False before any log thread has been created, and true once the last one started has ended.
     */
    public boolean isFinished() {
        if (fetchThread == null) return false;
        return ! fetchThread.isAlive();
    }

    /**
     * Compares the error strings from this poll with those of the previous poll. If any is new, an
     * incident is asked of the manager; when the manager accepts it, log collection starts for
     * each controller that has a new error. For example, a new C0 error plus a known C1 error
     * gives nRecentErrors 2, nNewErrors 1 and newReportType 1, which reports "2 Errors" with the
     * new error's text and fetches only controller 0's log.
     */
    boolean reportErrors() {
        // check recent errors against stored ones
        boolean needsIncident = false;
        // A bit field: 1 means a new error on controller 0 and 2 means one on any other
        // controller.
        int newReportType = 0;
        int nRecentErrors = 0;
        int nNewErrors = 0;

        StringBuilder tmpRecent = new StringBuilder();
        StringBuilder tmpNew = new StringBuilder();

        Iterator iter = currentErrors.iterator();
        while (iter.hasNext()) {
            String cur = (String) iter.next();
            // previousErrors must have been set by accepts, which is why this runs only from
            // there.
            boolean prevfound = previousErrors.contains(cur);
            if (ConfigManager.isFlagSet(4096))
                Logger.log(baseLogCode + 436, "Check Error " + cur
                        + ", known? " + prevfound);
            nRecentErrors++;
            if (tmpRecent.length() > 0) tmpRecent.append(", ");
            tmpRecent.append(cur);

            // An error found in the previous poll is counted in the total but does not start an
            // incident by itself.
            if (!prevfound) {
                nNewErrors++;
                if (tmpNew.length() > 0) tmpNew.append(", ");
                // The incident summary is the error's own text for a single error and "N Errors"
                // otherwise; the new-error text lists the new errors when there are fewer than
                // three.
                tmpNew.append(cur);

                // Any new error means a new incident, even if already reported once
                needsIncident = true;
                // errors of controller 0 start with "C0", all others belong to controller 1
                if (cur.startsWith("C0"))
                    newReportType |= 1;
                else newReportType |= 2;
            }
        }

        // Set error codes and descriptions, check for new incidents
        if (needsIncident && manager.reportIncident(4,
                        (nRecentErrors == 1) ?
                                tmpRecent.toString() : "" + nRecentErrors
                                + " Errors",
                        ((nNewErrors < 3) ?
                                tmpNew.toString() : "" + nNewErrors
                                + " Errors"))) {
            // Report Incident Error
            Logger.log(baseLogCode + 103, "Incident Report for " +
                    toString());

            // follow up with log collection of the affected controllers
            if ((newReportType & 1) != 0)
                startLogCollection(0);
            if ((newReportType & 2) != 0)
                startLogCollection(1);
        } else {
            // Reached when no error is new or the manager declined the incident. Any remaining
            // current error still sets the status through modifyStatus(15, 4) and the description,
            // and it makes the method return true, so accepts does not overwrite them with Okay.
            if (nRecentErrors > 0) {
                needsIncident = true;
                modifyStatus(15, 4);
                setField(4, (nRecentErrors == 1) ?
                        tmpRecent.toString() : "" + nRecentErrors + " Errors");
            }
        }
        return needsIncident;
    }

    /**
     * Called with filename and tag value to return the selected section as a string
     * @param filename file to to be accessed
     * @param tag type of data to be extracted
     * @return A string containing tagged data, or empty string if none were found.
     */
    String extractSection(String filename, String tag) {
        // Reads the whole file into memory line by line, joining the lines with CRLF, and returns
        // the text between the first start tag and the first end tag. For example, tag Report on
        // <Report><Event>x</Event></Report> gives <Event>x</Event>. With nested tags of the same
        // name, the first end tag ends the section.
        final int bufsize = 5000;
        StringBuilder buf = new StringBuilder(bufsize);
        FileReader textfile = null;

        try {
            textfile = new FileReader(filename);
            BufferedReader reader = new BufferedReader(textfile);
            String s;

            while ((s=reader.readLine()) != null)  {
                // Replace <> by != 
                buf.append(s.replaceAll("<>", "!="));
                buf.append("\r\n");
              }
            textfile.close();

        } catch (IOException e) {
            Logger.log(baseLogCode  + 604, "CANNOT READ " + filename + ": " + e);
            // On a read error the reader is closed and an empty section is returned, so the report
            // still builds.
            if (textfile != null) try { textfile.close(); } catch (IOException ignored) { }
            return "";
        }
        String startTag = '<' + tag + '>';
        String endTag = "</" + tag + '>';
        int pstart = buf.indexOf(startTag);
        int pend = buf.indexOf(endTag);
        // An end tag that comes before the start tag also gives an empty result.
        if (pstart >= 0 && pend >= 0 && pstart< pend) {
            return buf.substring(pstart + startTag.length(), pend).toString();
        } else {
            return "";
        }
    }

    /** When a device is logically deleted, delete the file directory */
    @Override
    void markDeleted() {
        // The device's directory is removed before the base class marks the record deleted.
        Logger.log(baseLogCode  + 100,"HDI Delete");
        deleteRecursive(getDirectoryName());
        super.markDeleted();
    }


    // #############################################################################
    //  If there are extra files in a device data directory, delete them
    static void purgeDirectory(String name) {
        File fDir = new File(name);
        int i,j;
        String fileArray[];

        if (!fDir.isDirectory()) return;
        fileArray = fDir.list();
        // A null listing, as File.list returns on an I/O error, leaves everything in place.
        if (fileArray == null) return;
        for (i = 0; i < fileArray.length; i++) {
            String tmpName = fileArray[i];
            String fullName = name + File.separator+tmpName;
            File f2 = new File(fullName);
            if (f2.isFile()) {
                // These two log codes are absolute, not offsets from baseLogCode.
                if (f2.delete()) Logger.log(90100,
                        "No files allowed in " + fullName);
                else Logger.log(90600,"FILE "+fullName+" CANNOT BE DELETED");
            } else {
                boolean deviceFound = false;
                // only a directory may contain files : only known serial nrs permitted
                for (LocalDirectoryStore dev =
                              LocalDirectoryStore.findStatic();
                        dev != null; dev = dev.nextDevice()) {
                    try {
                        // only an HDI device owns such a directory
                        HdiDevice2 d2 = (HdiDevice2) dev;
                        if (tmpName.equals(d2.getField(2))) {
                            deviceFound = true;
                            // If this listing fails, the exception lands in the catch below after
                            // deviceFound is already set, so the directory is kept as it is.
                            String entries[] = f2.list();
                            for (j = 0; j < entries.length; j++) {
                                String subName = fullName + File.separator
                                        + entries[j];
                                boolean match = false;
                                int k = 0;
                                // Stops at the first slot path equal to the full path of this
                                // entry.
                                while (!match && k < d2.localFilePaths.length) {
                                    match = subName.equals(d2.localFilePaths[k]);
                                    k++;
                                }
                                if (!match) {
                                    File f3 = new File(subName);
                                    if (f3.isDirectory()) {
                                        deleteRecursive(subName);
                                    } else {
                                        // remove whatever file is extra
                                        if (f3.delete()) Logger.log(baseLogCode + 100,
                                                "File " + subName + " deleted: name");
                                        else Logger.log(baseLogCode  + 600,
                                                "FILE " + subName + " COULD NOT BE DELETED");
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // devices of other types and unreadable directories are skipped
                    }
                }
                // A subdirectory that matched no device serial is removed with its contents.
                if (deviceFound == false) {
                    deleteRecursive(fullName);
                }
            }
        } // loop for next file/dir
    }

    @Override
    String getTypeName() {
        // Wraps the base class's report parts 1 and 2 around the serial and the primary and
        // secondary address entries, numbered 1 and 2.
        StringBuilder xml = new StringBuilder(600);
        xml.append("<Device type=\"HeNAS\">\r\n");
        xml.append(buildReport(1));
        xml.append(DfUtils.xmlElement("Serial", getField(2)) + "\r\n");
        if (primaryAddress != null) xml.append(primaryAddress.toXml(1));
        if (secondaryAddress != null) xml.append(secondaryAddress.toXml(2));
        xml.append(buildReport(2));
        return xml.toString();
    }


    // Some derived fields are available in string format
    @Override
    String getField(int fieldNumber) {
        // Negative field numbers are values derived here rather than stored: fixed type texts, and
        // for -5 and -4 the start time and state of controller 0's log fetch. Every other number
        // goes to the base class.
        switch (fieldNumber) {
            case -31:
                return "hdi";
            case -30:
                return "NAS";
            case -11:
                return "NAS Storage";
            case -10:
                return "Hitachi Data Ingestor";
            case -5:
                return DfUtils.formatDate(logFetchStarted[0],DfUtils.PAREN_DAY_TIME);
            case -4:
                return logFetchStates[0].toString();
            default:
                return super.getField(fieldNumber);
        }
    }

    @Override
    String getDirectoryName() {
        // The path is fileStoreDir/HDI/<serial>, so it changes whenever field 2 is renamed.
        return FileStoreDevice.fileStoreDir
                + File.separatorChar+hdiDirName + File.separatorChar + getField(2);
    }

    /**
     * Despite its name, the argument is a file slot index. The slot's controllerIndex plus one
     * picks the address entry, so controller 0 uses entry 1 and controller 1 uses entry 2. The
     * file is fetched over HTTPS on port 443 into the slot's local path, and the result is true
     * only when the download finished.
     */
    private boolean fetchFile(int controllerOffset) {

        boolean success = false;
        Logger.log(baseLogCode + 499, "getPage(" + controllerOffset + ")");
        // Look-up the address entry of the file's controller
        HostIpEntry p = getPort(controllerIndex[controllerOffset] + 1);

        // With no address the method returns false and leaves the slot's flags as they were.
        if (p != null && p.getIpAddress().length() >= 1) {
            IpAddressPort controller =
                    new IpAddressPort(p.getIpAddress(), 443);

            String url = "https://" + controller.host + ':'
                    + controller.port + '/' + fileUrlPaths[controllerOffset];

            if (ConfigManager.isFlagSet(4096))
                Logger.log(baseLogCode  + 408, "Device " + toString()
                        + " download start: " + url);

            // Mark file flag as failure unless succeeded below
            fileFlags[controllerOffset] &= ~FILE_OK;
            // The flags are set to failed before trying, so an exception leaves FAILED set and OK
            // cleared. For example, a hardware slot goes from 0x24 to 0x26 here and to 0x25 on
            // success.
            fileFlags[controllerOffset] |= FILE_FAILED;

            try {
                // The local file is set first so that the response body is written to this slot's
                // path.
                https.setLocalFile(localFilePaths[controllerOffset]);
                https.get(url);
                Logger.log(baseLogCode + 111, "Fetch from " + url
                        + " to " + localFilePaths[controllerOffset]);
                fileFlags[controllerOffset] &= ~FILE_FAILED;
                fileFlags[controllerOffset] |= FILE_OK;

                success = true;
            } catch (ElvoVoException e) {
                Logger.log(baseLogCode  + 510, "Failed to Get: [" + url + "] - " + e);
            }
        }
        return success;
    }

    /**
     * Gives an empty string for a missing parent or child, so callers can call length and compare
     * without checking for null.
     */
    private String childText(XmlNode grandfather, String fieldName) {
        if (grandfather == null) return "";
        XmlNode node = grandfather.getChild(fieldName);
        if (node == null) return "";
        return node.text;
    }


    public long getElapsedMillis() {
        // Adds the offset of the thread name's last letter from A to a fixed value; for example,
        // HDIC gives 3342336 + 2. threadName is set by isStopped, so that must have run first.
        return 3342336 + (threadName.charAt(threadName.length()- 1) - 'A');
    }

    //returns True for failure
    private boolean checkDuplicate() {
        // Another device counts as a duplicate if the low four bits of its status are not 3, bits
        // 4 to 11 equal 0x30, and one of the four address pairs or the serial in field 2 is the
        // same. On the first match, this device is marked with status 3 and Duplicate and stored,
        // and the method returns true.
        for (LocalDirectoryStore dev = LocalDirectoryStore.findStatic();
             dev != null; dev = dev.nextDevice()) {
            if (dev != this
                    && ((dev.getStatusFlags() & 0xf) != 3)
                    && ((dev.getStatusFlags() & 0xff0) == 48)
                    && (
                    getSiteAddress(dev, 1).equals(getSiteAddress(this, 1))
                            || getSiteAddress(dev, 1).equals(getSiteAddress(this, 2))
                            || getSiteAddress(dev, 2).equals(getSiteAddress(this, 1))
                            || getSiteAddress(dev, 2).equals(getSiteAddress(this, 2))
                            || dev.getField(2).equals(getField(2)))) {

                modifyStatus(15, 3);
                setField(4, "Duplicate");
                DataStore.writeRecord(this);
                Logger.log(baseLogCode + 115, "Duplicate of " + dev);
                return true;
            }
        }
        return false;
    }

    private String getSiteAddress(LocalDirectoryStore dev, int i) {
        // An empty address becomes this or other depending on the owner, so two blank addresses
        // never compare equal.
        String address = dev.getPort(i).getIpAddress();
        if (address == null || address.length() < 1)
            address = dev == this ? "this" : "other";
        return address;
    }

    @Override
    protected synchronized boolean accepts(FileStoreDevice fileStoreManager) {
        this.manager = fileStoreManager;

        // A duplicate returns before the error lists are swapped, so its errors are kept for the
        // next poll.
        if (checkDuplicate()) return false;

        // The last poll's errors become the reference set, and the readers called below with
        // countErrors set fill the new list.
        previousErrors = currentErrors;
        currentErrors = new ArrayList();

        boolean success = false, anyFetched = false;
        int fetchedCount = 0;
        int attempted = 0;
        String targetDirectory = getDirectoryName();
        File targetDir = new File(targetDirectory);
        // A directory that cannot be created stops the poll with status 3 and the text Directory
        // Error.
        if (!targetDir.isDirectory()) {
            if (!targetDir.mkdirs()) {
                Logger.log(baseLogCode + 616, "FAILED TO ESTABLISH TARGET DIRECTORY: "
                        + targetDirectory);
                modifyStatus(15, 3);
                setField(4, "Directory Error");
                return false;
            }
        }

        // Only the enabled slots, 0 to 3, are attempted here; the archive slots belong to run.
        for (int i = 0; i < fileFlags.length; i++)
            if ((fileFlags[i] & FILE_ENABLED) != 0) {

                if (fetchFile(i)) {

                    // WARNING: There is no checking that a necessary section
                    // is actually there, or that the file is complete and valid.

                    Logger.log(baseLogCode + 499, "FileStatus["
                            + i + "]=0x" + DfUtils.toHex(fileFlags[i], 8));
                    anyFetched = true;

                    // Masking keeps only the type bit and OK. For example, an event slot at 0x15
                    // after a good download masks to 0x11, which is FILE_EVENT | FILE_OK, and is
                    // merged.
                    switch (fileFlags[i] & (FILE_EVENT | FILE_OK |
                            FILE_HARDWARE)) {
                        case FILE_EVENT | FILE_OK:
                            mergeEvents(readEventFile(i, true));
                            break;
                        case FILE_HARDWARE | FILE_OK:
                            readHwFile(i, true);
                            break;
                        default:
                            break;
                    }
                }
                // Every enabled slot counts as attempted, whether or not its download ran.
                ++attempted;
                // neither failed nor invalid: a good file
                if ((fileFlags[i] & (FILE_FAILED | FILE_INVALID)) == 0) {
                    success = true;
                    fetchedCount++;
                }
            }
        // The rename needs the node serials that readHwFile has just read, and the history is
        // trimmed after this poll's merge.
        renameDeviceDir();
        purgeOldEvents();
        boolean incidentReported = false;
        synchronized(this) {
            // The status update is skipped when the low four bits of the status are 0 or 3; state
            // 3 is what duplicates and directory errors set.
            if ((getStatusFlags() & 0xf) != 0
                    && (getStatusFlags() & 0xf)
                    != 3) {
                if (primaryAddress != null)
                    primaryAddress.setFlags(240, success ? 32 : 16);

                // At least one good slot: the errors are judged, and if there are none, the
                // description becomes Okay, or for example 3/4 Fetched when one of four slots
                // failed.
                if (fetchedCount >= 1) {
                    // Previous phase reported file errors to currentErrors

                    incidentReported = reportErrors();
                    if (!incidentReported) {

                        if (attempted == fetchedCount) {
                            modifyStatus(15, 1);
                            setField(4, "Okay");
                        } else {
                            modifyStatus(15, 1);
                            setField(4, "" + fetchedCount + '/' + attempted + " Fetched");
                        }
                    }
                } else {
                    // No good slot: the status becomes 2, and the incident text tells apart
                    // downloads that arrived but did not parse (File Error) from no download at
                    // all (Poll Error).
                    modifyStatus(15, 2);
                    if (manager.reportIncident(2, anyFetched ? "File Error" : "Poll Error", null)) {
                        Logger.log(baseLogCode + 117, "Incident Report for " + toString());
                    }
                }
                // Date field 8, used as LastCommunication in reports, moves only when something
                // was downloaded; field 7 moves on every poll that gets this far.
                if (anyFetched) setDate2(8);

                setDate2(7);

                DataStore.writeRecord(this);
            }
        }

        return incidentReported;
    }

    /*
     * Creates a report file; type 'I' makes an incident report, any other type
     * a periodic one. Once it is written, the new report flags of the event history are reset.
    */
    @Override
    synchronized void setChar(char type) {
        boolean success = false;
        if (!isReportable()) return;

        setDate2(11);

        ReportFile tio = null;
        try {
            tio = new ReportFile(this, "HDI", type);
            tio.writeText(buildReportXml(type));
            // sortIndex was set by buildReportXml while building the argument on the line above,
            // so it already holds this report's offset.
            tio.setOffset(sortIndex);
            success = true;
        } catch (IOException e) {
            Logger.log(baseLogCode + 606, "FAILED TO CREATE REPORT: " + e);
        }
        // The report is closed on both paths, with the success flag passed in.
        if (tio != null) tio.closeReport(success);
        if (!success) return;

        // reset new report flag in file
        StatusStyles events = readEventFile(4, false);
        boolean writeNeeded = false;
        if (events != null && events.dirty && events.tableRows != null) {
            for (int i = 0; i < events.tableRows.length; i++) {
                if ("yes".equalsIgnoreCase(events.tableRows[i][8])) {
                    writeNeeded = true;
                    events.tableRows[i][8] = "No";
                }
            }
            // The history is rewritten only when at least one mark changed.
            if (writeNeeded) writeEventFile(events);
        } else Logger.log(baseLogCode + 118, "No Event Data to ReWrite after Report");
    }

    // Reads an event file into table rows; with countErrors set,
    // error and warning events are added to currentErrors
    StatusStyles readEventFile(int fileIndex, boolean countErrors) {
        Logger.log(baseLogCode + 499, "ReadEventFile("
                + fileIndex + ',' + countErrors + ")");

        StatusStyles result = new StatusStyles();
        Vector tmpRows = null;

        // Turn off invalid bit ; it is set if files is bad
        fileFlags[fileIndex] &= ~FILE_INVALID;
        XmlParser parser = new XmlParser(localFilePaths[fileIndex]);
        XmlNode root = parser.getRoot();
        // The root element must be Report; anything else marks the slot invalid and gives a result
        // that is not dirty.
        if (root == null || !root.tagName.equals("Report")) {
            Logger.log(baseLogCode + 519, "Event '" + localFilePaths[fileIndex]
                    + "' Format Error: No Top-level Element");
            fileFlags[fileIndex] |= FILE_INVALID;
        } else {
            // read all system events
            for (XmlNode current : root.getChildrenNamed("Event")) {
                String[] e = new String[9];
                for (int i = 0; i < 9; i++) {
                    e[i] = childText(current, eventColumns[i]);
                }

                // The list is created lazily, so a file with no Event rows leaves the result not
                // dirty and tableRows unset.
                if (tmpRows == null) tmpRows = new Vector(20);
                tmpRows.add(e);

                if (countErrors) {
                    String date = e[0];
                    String severity = e[3];
                    String source = e[5];
                    if (severity.equalsIgnoreCase("error") ||
                            severity.equalsIgnoreCase("warning")) {
                        // The error text joins the controller, the Date column and the Desc
                        // column; for example, controller 1 gives C1 Event [<date>] <desc>. Unlike
                        // readHwFile, this does not check for repeats.
                        currentErrors.add("C" + controllerIndex[fileIndex]
                                + " Event [" + date + "] " + source);
                    }
                }
            }


            if (tmpRows != null) {
                result.tableRows = (String[][]) tmpRows.toArray
                        (new String[tmpRows.size()][9]);
                result.dirty = true;
            }
        }
        return result;
    }

    // Reads a hardware status file: node serial, and either table rows of all
    // FRUs or, with countErrors set, the faulty FRUs added to currentErrors
    StatusStyles readHwFile(int fileIndex, boolean countErrors) {
        Logger.log(baseLogCode + 499, "ReadHWFile(" + fileIndex
                + ',' + countErrors + ")");


        StatusStyles result = new StatusStyles();
        Vector tmpRows = null;

        // Turn off invalid bit ; it is set if files is bad
        fileFlags[fileIndex] &= ~FILE_INVALID;

        // Table mode, with countErrors false, gives the Unit details as rowLabels and one
        // five-column row per FRU; count mode adds only the error strings.
        XmlParser parser = new XmlParser(localFilePaths[fileIndex]);
        XmlNode root = parser.getRoot();
        if (root == null || !root.tagName.equals("Report")) {
            Logger.log(baseLogCode + 520, "HW Status '" + localFilePaths[fileIndex]
                    + "' Format Error: No Top-level Element");
            // A missing or wrong root returns at once with the slot marked invalid and the node
            // serial unchanged.
            fileFlags[fileIndex] |= FILE_INVALID;
            return result;
        }

        XmlNode unit = root.getChild("Unit");
        if (unit == null) {
            Logger.log(baseLogCode + 521, "HW Status '" + localFilePaths[fileIndex]
                    + "' Format Error: No <Unit> Element");
            // A missing Unit element also marks the slot invalid and returns before nodeSerials is
            // touched.
            fileFlags[fileIndex] |= FILE_INVALID;
            return result;
        }

        // A missing or non-numeric ClusterNodeId throws NumberFormatException, and an id other
        // than 0 or 1 goes past the end of nodeSerials.
        int clusterId = Integer.parseInt(childText(unit, "ClusterNodeId"));
        nodeSerials[clusterId] = childText(unit, "SerialNumber");
        Logger.log(baseLogCode + 499, "Node[" + clusterId + "] - Serial: "
                + nodeSerials[clusterId]);

        if (!countErrors) {
            result.rowLabels = new String[4];
            result.rowLabels[0] = childText(unit, "ClusterNodeId");
            result.rowLabels[1] = nodeSerials[fileIndex];
            result.rowLabels[2] = childText(unit, "NasOsVersion");
            result.rowLabels[3] = childText(unit, "BootDate");
        }
        // The result is dirty once the Unit element is read, even if Config turns out to be
        // missing.
        result.dirty = true;

        // A missing Config element is only logged; the slot is not marked invalid.
        XmlNode hwRoot = root.getChild("Config");
        if (hwRoot == null) {
            Logger.log(baseLogCode + 522, "HW Status '" + localFilePaths[fileIndex]
                    + "' Format Error: No <Config> Element");
            return result;
        }
        // tmpRows stays null in count mode, so tableRows is left unset there.
        if (!countErrors) tmpRows = new Vector(20);
        // Every child tag name of Config is a FRU type, and the nodes carrying that tag are read
        // below.
        for (String fruType : hwRoot.getChildNames()) {
            if (fruType == null) break;
            Logger.log(baseLogCode + 499, "FRU Types: " + fruType);

            for (XmlNode current : hwRoot.getChildrenNamed(fruType)) {
                String fruIndex = childText(current, "Index");
                String slot = childText(current, "Slot");
                String type = childText(current, "Type");
                String status = childText(current, "Status");

                if (!countErrors) {
                    String[] e = new String[5];
                    e[0] = fruType;
                    e[1] = fruIndex;
                    e[2] = slot;
                    e[3] = type;
                    e[4] = status;
                    tmpRows.add(e);
                }

                // Any status other than OK, not installed or not supported is an error
                if (countErrors && !("OK".equalsIgnoreCase(status))
                        && !("NOT INSTALLED".equalsIgnoreCase(status))
                        && !("NOT SUPPORTED".equalsIgnoreCase(status))) {
                    // Builds C<controller> <type>[-index][slot,type]. For example, Fan index 2
                    // with slot A and an empty type on controller 0 gives C0 Fan-2[A], and with
                    // type T it gives C0 Fan-2[A,T].
                    StringBuilder tmpError = new StringBuilder(60);
                    tmpError.append('C');
                    tmpError.append(String.valueOf(controllerIndex[fileIndex]));
                    tmpError.append(' ');
                    tmpError.append(fruType);
                    if (fruIndex.length() > 0) {
                        tmpError.append('-');
                        tmpError.append(fruIndex);
                    }
                    boolean hasSlot = (slot.length() > 0
                            || type.length() > 0);
                    if (hasSlot) {
                        tmpError.append('[');
                        tmpError.append(slot);
                        if (slot.length() > 0 && type.length() > 0)
                            tmpError.append(',');
                        tmpError.append(type);
                        tmpError.append(']');
                    }
                    String s = tmpError.toString();
                    // A repeated FRU error string is added only once per poll.
                    if (!currentErrors.contains(s)) {
                        currentErrors.add(s);
                        if (ConfigManager.isFlagSet(4096))
                            Logger.log(baseLogCode  + 412, "Adding Error: " + s);

                    }
                }
            }
        } // Loop to next field of HW file
        // Typed array so that callers get String[][] rows of five columns.
        if (tmpRows != null) result.tableRows =
                (String[][]) tmpRows.toArray(new String[tmpRows.size()][5]);
        return result;
    } // readHwFile

    private void purgeOldEvents() {
        // With no known event date, nothing is read or trimmed.
        if (lastEventDate.getTime() == 0) return;
        // 24L makes the product long; for example, 30 days is 2,592,000,000 ms, more than an int
        // can hold.
        Date thresholdDate = new Date(new Date().getTime()
                - eventKeepDays * 24L * 3600L * 1000L);
        // If even the oldest known event is within the window, the history file is not read.
        if (lastEventDate.after(thresholdDate)) return;

        int firstKeeper = -1, row;

        // first read in existing history file
        StatusStyles events = readEventFile(4, false);
        if  (!events.dirty || events.tableRows == null) return;

        // drop rows from the end of the table until a recent one is found
        for (row = events.tableRows.length-1; row >= 0 && firstKeeper < 0;
                row--) {
            Date tmpDate = (DfUtils.SLASH_DATE_TIME.parse
                    (events.tableRows[row][7], new ParsePosition(0)));
            if (tmpDate.after(thresholdDate)) {
                firstKeeper = row;
                lastEventDate = tmpDate;
            } else events.tableRows[row] = null;
        }
        // When every row is too old, the history file is deleted and the event date goes back to
        // unknown.
        if (firstKeeper < 0) {
            lastEventDate = new Date(0);
            File whole = new File(localFilePaths[4]);
            Logger.log(baseLogCode + 113, "Delete all events? "
                    + whole.delete());
            return;
        }
        Logger.log(baseLogCode + 123, "Delete "
                + (events.tableRows.length - firstKeeper) + " events");

        // writeEventFile stops at the first null row, which drops the trimmed tail.
        writeEventFile(events);
    }

    /**
     * Builds the full report XML: the unit details, the status of every enabled file, each
     * hardware file's Report body, and the event history's Report body. As a side effect it sets
     * sortIndex to the length of the text up to and including LastCommunication, which setChar
     * then passes to the report.
     */
    private String buildReportXml(char reportType) {
        StringBuffer strb = new StringBuffer(5000);
        // When addresses are hidden, a configured text or (hidden) takes the place of both
        // addresses.
        boolean hideAddresses = "yes".equalsIgnoreCase
                (ConfigManager.getStringOrDefault("HideIPaddresses", "no"));
        // Start of Unit Section
        strb.append("<?xml version=\"1.0\"?>\r\n");
        strb.append("<Report><Unit>\r\n");

        strb.append(DfUtils.xmlElement("Serial", fields[2].toString()));
        strb.append(DfUtils.xmlElement("SiteID", fields[3].toString()));
        strb.append(DfUtils.xmlElement("SiteName", fields[0].toString()));
        strb.append(DfUtils.xmlElement("SiteLocation", fields[1].toString()));
        for (int i = 1; i <= 2; i++) {
            String addr = hideAddresses ? ConfigManager.getStringOrDefault
                    ("HiddenIPtext", "(hidden)") :
                    getPort(i).getIpAddress();
            strb.append(DfUtils.xmlElement("SiteIPAddress" + i, addr));
        }

        strb.append(DfUtils.xmlElement("ReportTime",
                DfUtils.formatDate(new java.util.Date(), DfUtils.COMPACT_DATE_TIME)));

        strb.append(DfUtils.xmlElement("LastCommunication",
                DfUtils.formatDate(getDate2(8), DfUtils.COMPACT_DATE_TIME)));
        sortIndex = strb.length();

        // A fixed element with padding inside, not built through xmlElement.
        strb.append("<XferType>FTP   </XferType>");

        // True when the low four bits of the status are 2, which accepts sets when no slot was
        // good.
        strb.append(DfUtils.xmlElement("CommError", (getStatusFlags()
                & 0xf) == 2
                ? "True" : "False"));
        strb.append(DfUtils.xmlElement("ReportType",
                (reportType == 'I' ? "Incident" : "Periodic")));
        String tmpMode;
        // Bits 28 and 29 of the status choose one of three local modes; when both are clear, the
        // mode is Global followed by derived field -8.
        switch (getStatusFlags() &
                0x30000000) {
            case 0x10000000:
                tmpMode = "LocalNo";
                break;
            case 0x20000000:
                tmpMode = "LocalLocal";
                break;
            case 0x30000000:
                tmpMode = "LocalYes";
                break;
            default:
                tmpMode = "Global" + getField(-8);
                break;
        }

        strb.append(DfUtils.xmlElement("CommsErrorReporting", tmpMode));

        strb.append("</Unit>\r\n");
        strb.append("<FileStatus>\r\n");
        // Lists each enabled slot with the first status that applies, in the order Invalid,
        // Failed, Success, Never. For example, flags 0x1D, which have both INVALID and OK set,
        // give Invalid.
        for (int i = 0; i< fileFlags.length; i++) {
            if ((fileFlags[i] & FILE_ENABLED) != 0) {
                strb.append("<File Name=\""+fileUrlPaths[i]);
                strb.append("\" Controller=\""+controllerIndex[i]);
                int ff = fileFlags[i];
                String localStatus = "Never";
                if ((ff & FILE_INVALID) != 0) localStatus = "Invalid";
                else if ((ff & FILE_FAILED) != 0) localStatus = "Failed";
                else if ((ff & FILE_OK) != 0) localStatus = "Success";
                strb.append("\" Status=\""+localStatus
                        + "\"/>\r\n");
            }
        }
        strb.append("</FileStatus>\r\n");
        strb.append("<HardwareStatus>\r\n");
        // For each hardware slot, the inner Report text of its last downloaded file is embedded as
        // is.
        for (int i = 0; i< fileFlags.length; i++) {
            if ((fileFlags[i] & FILE_HARDWARE) != 0) {
                strb.append("<Controller>\r\n");
                strb.append(DfUtils.xmlElement("ControllerNumber",String.valueOf(controllerIndex[i])));
                strb.append(extractSection(localFilePaths[i], "Report"));
                strb.append("</Controller>\r\n");
            }
        }
        strb.append("</HardwareStatus>\r\n");
        strb.append("<Events>\r\n");
        strb.append(extractSection(localFilePaths[4],"Report"));
        strb.append("</Events>\r\n");
        strb.append("</Report>\r\n");
        return strb.toString();
    } // Create report text

    /**
     * Body of the log fetch thread. It repeats rounds over both controllers while some controller
     * was just requested or is still waiting for its archive, and sleeps ten seconds between
     * rounds. At the end it unregisters and either starts a new thread for a request that arrived
     * late or sets fetchEnding.
     */
    public void run() {
        int i = 0;
        // decide from the configured mode whether the normal size log should be requested
        boolean fetchLogZip = logZipMode.equalsIgnoreCase("always");

        int primaryEntryIndex = -1;
        Enumeration entries = Transport.getAgents();
        int idx = 0;
        // The first enabled transport counts as primary. For example, with an enabled LAN
        // transport at 0 and an enabled DialUp at 1, primary mode keeps the detail size and any
        // mode chooses normal. The loop stops once normal is chosen.
        while (entries.hasMoreElements() && !fetchLogZip) {
            Transport entry = Transport.nextAgent(entries);
            if (entry.getEnabledText().equals("yes")
                    && primaryEntryIndex < 0) primaryEntryIndex = idx;
            if (entry.getAgentType().equals("DialUp")) {

                // with 'primary', the dial-up must be the first enabled transport
                if (logZipMode.equalsIgnoreCase("primary")) {
                    if (primaryEntryIndex == idx)
                        fetchLogZip = true;
                }

                // with 'any', any dial-up transport allows it
                if (logZipMode.equalsIgnoreCase("any")) fetchLogZip = true;
            }
            ++idx;
        }

        // but if fetch should never be done, don't do it
        if (logZipMode.equalsIgnoreCase("never")) fetchLogZip = false;

        try {

            HitDFmon.INSTANCE.registerThread(this);
            Logger.log(baseLogCode + 124,
                    "HDI Log Fetch Thread Starting");

            // Starts true so that the first round runs; each round sets it again only when there
            // is more work.
            boolean anyUnWritten = true;  // true at startup
            while (anyUnWritten) {
                anyUnWritten = false;

                for (i = 0; i < 2; i++) {
                    // Each controller's step holds the object lock, so startLogCollection and
                    // accepts wait while its HTTPS calls run.
                    synchronized (this) {
                        switch (logFetchStates[i]) {
                            // Pending: asks the controller to prepare its log. A response
                            // containing OK, compared after upper-casing, makes it active with a
                            // new start time; any other response or an exception makes it failed.
                            // The size variable appears only in the log line.
                            case pending:
                                String errorMsg = null;
                                String size = fetchLogZip ? "normal" : "detail";
                                IpAddressPort controller =
                                        new IpAddressPort(getPort(i).getIpAddress(), 443);
                                String nameFile = null;

                                try {
                                    https.setLocalFile(nameFile);
                                    String ans1 =
                                            "https://" + controller.host
                                                    + ':' + controller.port
                                                    + "/cgi-bin/htm_getlog.pl";

                                    https.get(ans1);
                                    // The response bytes are decoded with the platform default
                                    // charset before the OK check.
                                    String logResponse = new String
                                            (https.getTransferredData()).toUpperCase();
                                    Logger.log(baseLogCode + 425,
                                            "LogResponse: '" + logResponse + "'");
                                    if (logResponse == null)
                                        errorMsg = "LOG FETCH FAILED: NO RESPONSE TO GETLOG";
                                     else  if (logResponse.indexOf("OK") < 0) {
                                             errorMsg = "LOG FETCH FAILED: " + logResponse;
                                     } else {
                                        logFetchStates[i] = ReportState.active;
                                        logFetchStarted[i] = new Date();
                                        anyUnWritten = true;
                                        Logger.log(baseLogCode + 126,
                                            "Successfully Requested getlog, size="
                                                    +size+", controller: "+i);
                                    }
                                } catch(NullPointerException f) {
                                    errorMsg = "FAILED FETCHING LOGZIP: ["
                                            +i+"] "+f;
                                } catch (ElvoVoException e) {
                                    errorMsg = "FAILED TO FETCH LOGZIP: ["
                                            + i  + "] " + e;
                                }
                                if (errorMsg != null) {
                                    Logger.log(baseLogCode  + 627, errorMsg);
                                    logFetchStates[i] = ReportState.failed;
                                }
                                break;
                            // Active: tries to download the archive slot of the controller. A
                            // failed try keeps it active for another round until logTimeoutSeconds
                            // have passed since the request. For example, with 600 seconds, a
                            // failure 605 seconds after the request marks it failed.
                            case active:
                                // Request Files from hds box, transfer to report
                                int logFileIndex = i == 0 ? 5 : 6;
                                if (!fetchFile(logFileIndex)) {
                                    Date currentDate = new Date();

                                    if (currentDate.getTime() -
                                            logFetchStarted[i].getTime() >
                                            logTimeoutSeconds * 1000) {
                                        logFetchStates[i] = ReportState.failed;
                                        String timeoutMsg =
                                                "TimeOut on Log Fetch Controller: " + i;
                                        break;
                                    }
                                    anyUnWritten = true;
                                    logFetchStates[i] = ReportState.active;
                                    break;
                                }
                                // Complete once downloaded. The archive is then copied in
                                // 1000-byte chunks into an incident report named HDIZIP plus the
                                // controller number.
                                logFetchStates[i] = ReportState.complete;

                                ReportFile logReport = null;
                                boolean writeSuccessful = false;
                                InputStream rdr = null;
                                try {
                                    logReport = new ReportFile
                                            (this, "HDIZIP" + i, 'I');
                                    byte[] buf = new byte[1000];
                                    int len;
                                    rdr = new FileInputStream(localFilePaths[logFileIndex]);
                                    while ((len = rdr.read(buf)) > 0) {
                                        logReport.writeBytes(buf, len);
                                    }
                                    rdr.close();
                                    writeSuccessful = true;
                                } catch (java.io.IOException e) {
                                    Logger.log(baseLogCode + 606, "FAILED TO REPORT LOGZIP: " + e);
                                    if (rdr != null) try { rdr.close(); } catch (IOException ignored) { }
                                }
                                // The report is closed with the copy's success flag, whether or
                                // not the copy finished.
                                if (logReport != null) logReport.closeReport(writeSuccessful);
                                break;
                            // The never, complete and failed states need no work in this loop.
                            default:
                                break; // no processing for inactive sources
                        }
                    }
                    if (logFetchStates[i] != ReportState.pending) {
                    }
                }
                // The sleep runs only when another round is needed, so a round with nothing left
                // ends the thread at once.
                if (anyUnWritten) {
                    // Give the device time to collect info, about 10 seconds
                    DfUtils.sleepMillis(10 * 1000);
                }
            }
            HitDFmon.INSTANCE.unregisterThread(this);
            Logger.log(baseLogCode + 128, "HDI Log Fetch Thread Ending !");
            // Under the lock, a controller made pending after its step in the last round gets a
            // new thread, because this one is ending. Otherwise fetchEnding lets the next
            // startLogCollection start one.
            synchronized (this) {
                if (logFetchStates[0] == ReportState.pending
                        || logFetchStates[1] == ReportState.pending) isStopped();
                else fetchEnding = true;
            }
        }
        catch (ThreadTerminationException terminated) {
            Logger.log(baseLogCode + 629, "HDI LOG FETCH THREAD TERMINATION EXCEPTION");
        } catch (RuntimeException e) {
            new StackTraceRecorder(e);
            logFetchStates[i] = ReportState.failed;
        }
    }

    // Script lines setting the device type and both address entries
    @Override
    protected String extraScript(String name) {
        StringBuilder extraScript = new StringBuilder(1000);
        extraScript.append(name+".setType(\"");
        // The type key comes from the device type matching the status flags.
        extraScript.append(DeviceType.findByCode(getStatusFlags()).getKey());
        extraScript.append("\");\r\n");

        // Address entry 1 is used without a null check, while entry 2 is written only when
        // present; the values are escaped for string literals.
        HostIpEntry address = getPort(1);
        extraScript.append(name + FIELD_NAMES[5]
                + "=\"" + DfUtils.escapeJs(address.getIpAddress()) + "\";\r\n");
        extraScript.append(name+FIELD_NAMES[6] + "=\""
                + DfUtils.escapeJs(address.getInterfaceName()) + "\";\r\n");

        address = getPort(2);
        if (address != null) {
            extraScript.append(name+FIELD_NAMES[7]
                    + "=\"" +  DfUtils.escapeJs(address.getIpAddress()) + "\";\r\n");
            extraScript.append(name+FIELD_NAMES[8]
                    + "=\"" + DfUtils.escapeJs(address.getInterfaceName()) + "\";\r\n");
        }
        return extraScript.toString();
    }

    /**
     * Starts the log fetch thread under a unique name.
     */
    public boolean isStopped() {
        // Prevent two devices from contending on thread name creation
        synchronized (threadNamePrefix) {
            // The suffix letter is shared by all instances and wraps after Z, since Z plus one is
            // [. For example, Z gives HDIZ, and the next name is HDIA.
            threadName = threadNamePrefix + threadNameSuffix++;
            if (threadNameSuffix > 'Z') threadNameSuffix = 'A';
        }

        try {
            // The flag is cleared before the start, so startLogCollection does not start a second
            // thread while this one runs.
            fetchEnding = false;
            fetchThread = new Thread(this, threadName);
            // As a daemon, the thread does not keep the JVM running by itself.
            fetchThread.setDaemon(true);
            fetchThread.start();
            Logger.log(baseLogCode + 130,
                    "Created HDI LogZip Fetch Thread ["+threadName+']');
        } catch (IllegalThreadStateException e) {
            Logger.log(baseLogCode  + 631, "FAILED TO START HDI SERVICE THREAD "
                    + e);
            return false;
        }
        return true;
    }

    synchronized boolean startLogCollection(int index) {
        // Log fetch should start a separate thread, and tolerate
        // really long response time.
        switch (logFetchStates[index]) {
            // A controller whose fetch is already pending or active is refused, and the earlier
            // request goes on.
            case pending:
            case active:
                Logger.log(baseLogCode + 632, "UNABLE TO START LOG COLLECTION ON CONTROLLER " + index
                      + "  : " + logFetchStates[index]);
                return false;
            default :
                // Any other state, from never, complete or failed, is restarted as pending with a
                // new time, and run takes it from there.
                logFetchStates[index] = ReportState.pending;
                logFetchStarted[index] = new Date();

                // A thread is started when none exists, when the last one has ended, or when it is
                // about to end.
                if (fetchThread == null || !fetchThread.isAlive() || fetchEnding) this.isStopped();
                return true;
        }
    }

    /**
     * Chooses the device serial from the node serials read from the hardware files and renames the
     * device directory to match. A node serial is usable only if it is longer than four characters
     * and names a direct child of the HDI directory. For example, nodeSerials {ABC12345, null}
     * gives mask 1 and the serial ABC12345.
     */
    private void renameDeviceDir() {
        String oldSerial = getField(2);
        String newSerial = oldSerial;
        int mask = 0;
        if (nodeSerials[0] != null && (nodeSerials[0].length() > 4)
                && isHdiSubdirectoryName(nodeSerials[0])) mask |= 1;
        if (nodeSerials[1] != null && (nodeSerials[1].length() > 4)
                && isHdiSubdirectoryName(nodeSerials[1])) mask |= 2;


        switch (mask) {
            case 0:
                // Neither instance has good serial nr
                Logger.log( baseLogCode + 514,"Both Serial Numbers unusable");
                break;
            case 1:
                newSerial = nodeSerials[0];
                break;
            case 2:
                newSerial = nodeSerials[1];
                break;
            case 3:
                // Both usable: arbitrary choice between the two
                if (nodeSerials[1].equals(nodeSerials[0]) || nodeSerials[1].equals(oldSerial))
                    newSerial = nodeSerials[1];
                else newSerial = nodeSerials[0];
                break;
        }

        // The directory is renamed and the paths rewritten only when the serial actually changes.
        if (!newSerial.equals(oldSerial)) {
            Logger.log(baseLogCode + 133,"Rename directory"
                +" from "+oldSerial+" to "+newSerial);
            File oldDev = new File(FileStoreDevice.fileStoreDir
                    + File.separatorChar +hdiDirName
                    +File.separatorChar+getField(2));
            // The serial is changed between building the old and the new path, so the two paths
            // differ only in that last name.
            setField(2, newSerial);
            File newDev = new File(FileStoreDevice.fileStoreDir
                    +File.separatorChar+hdiDirName
                    +File.separatorChar+getField(2));
            // A failed rename is only logged; the serial stays changed, and the next accepts
            // creates the new directory if it is missing.
            if (!oldDev.renameTo(newDev)) Logger.log(baseLogCode + 634,
                    "FAILED TO RENAME "+oldDev +" to "+newDev);

            // Preserve the file name part of the name
            String fullDir = FileStoreDevice.fileStoreDir
                    +File.separatorChar+hdiDirName
                    +File.separatorChar+getField(2)+File.separatorChar;
            // Keeps each file name and changes only its directory; for example,
            // .../HDI/TMP1/p0_event.xml becomes .../HDI/ABC12345/p0_event.xml.
            for (int i = 0; i < this.localFilePaths.length; i++) {
                this.localFilePaths[i] = fullDir + localFilePaths[i]
                    .substring(localFilePaths[i].lastIndexOf(File.separatorChar)+1);
            }
        }
    }

    // A serial nr names a directory directly inside the HDI directory
    private static boolean isHdiSubdirectoryName(String serial) {
        File base = new File(FileStoreDevice.fileStoreDir
                + File.separatorChar + hdiDirName);
        try {
            // Canonical paths resolve .. and separators inside the serial. For example, a/b has
            // the parent HDI/a and is rejected, while x/../y resolves to a child of HDI and is
            // accepted.
            File parent = new File(base, serial).getCanonicalFile().getParentFile();
            return parent != null && parent.equals(base.getCanonicalFile());
        } catch (IOException e) {
            // A path that cannot be made canonical counts as not usable.
            return false;
        }
    }

    // Writes the event history file, up to the first removed row
    private void writeEventFile(StatusStyles events) {
        // An empty table leaves any existing history file untouched rather than writing an empty
        // Report.
        if (events.tableRows.length < 1) return;
        FileWriter eventFile = null;
        try {
            // The history file is replaced as a whole on each call.
            eventFile = new FileWriter(localFilePaths[4]);

            eventFile.write("<?xml version=\"1.0\" ?>\r\n");
            eventFile.write("<Report>\r\n");
            // Stops at the first null row, which is how purgeOldEvents drops trimmed rows.
            for (int row = 0; row < events.tableRows.length
                    && events.tableRows[row] != null; row++) {
                eventFile.write("<Event>\r\n");
                for (int columnNumber = 0; columnNumber <
                        events.tableRows[row].length; columnNumber++) {
                    // Each column index selects its tag from eventColumns, so rows must have at
                    // most nine columns; the values are escaped for XML.
                    eventFile.write("<" + eventColumns[columnNumber] + '>');
                    eventFile.write(DfUtils.escapeXml(events.tableRows[row][columnNumber]));
                    eventFile.write("</" +
                            eventColumns[columnNumber] + '>');
                    eventFile.write("\r\n");
                }
                eventFile.write("</Event>\r\n");
            }
            eventFile.write("</Report>\r\n");
            eventFile.close();
        } catch (IOException e) {
            Logger.log(baseLogCode + 635, "FAILED TO RE-WRITE EVENT FILE: " + e);
            if (eventFile != null) try { eventFile.close(); } catch (IOException ignored) { }

        }
    }
}
