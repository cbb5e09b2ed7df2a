/*
 * Polls a two-controller NAS device over HTTPS on each accepts call, saving hardware-status and
 * event XML files under a per-device directory named after the serial field, then parsing them to
 * set the device status and collect error texts. Fetched events are merged into a local history
 * file that is pruned by age and embedded, together with the hardware sections, in the XML reports
 * that setChar writes. New errors may raise an incident report and queue log-archive requests per
 * controller. A daemon thread started by isStopped runs run(), which asks each controller to build
 * its archive, polls until the archive downloads or times out, and copies it into a report file.
 * The poll thread and the fetch thread share the Https client, locked on each transfer, and the
 * log request states, guarded by the device lock.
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
 * Each instance owns seven file slots held in the parallel arrays that loadConfig fills; the slot
 * index, not the file name, ties a remote path to its local copy, its status bits and its
 * controller.
 */
final class NasDevice extends LocalDirectoryStore implements PollTask {
  private static final int SAMPLE_RATE = 48000;
  /**
   * Subdirectory under FileStoreDevice.fileStoreDir that holds one directory per device;
   * getDirectoryName, resolveSerialDir and deleteStaleFiles all build paths from it.
   */
  static String baseDirName = "c2nas";
  /**
   * Shared by all instances to name fetch threads; isStopped locks on the prefix string and
   * advances the suffix letter, wrapping from Z back to A.
   */
  private static String threadNamePrefix = "C2L";
  private static char threadSuffix = 'A';

  /**
   * Element names of the nine event columns in row order; readEvents and writeEventFile use the
   * same index, so a row read from XML is written back under the same tags. The first loadConfig
   * fills it for every device.
   */
  private static String[] columnNames;
  // file status bits: 1 fetched, 2 fetch failed, 4 polled, 8 invalid content,
  // 16 event file, 32 hardware status file, 64 log archive
  private final static int FLAG_BIT1 = 0x0001;
  private final static int FLAG_BIT2 = 0x0002;
  private final static int FLAG_BIT4 = 0x0004;
  private final static int FLAG_BIT8 = 0x0008;
  private final static int FLAG_BIT16 = 0x0010;
  private final static int FLAG_BIT32 = 0x0020;
  private final static int FLAG_BIT64 = 0x0040;
  /**
   * Indices into fields; FIELD_2 holds the serial that also names the device directory, and
   * FIELD_4 holds the status text.
   */
  static final int FIELD_0 = 0;
  static final int FIELD_1 = 1;
  static final int FIELD_2 = 2;
  static final int FIELD_3 = 3;
  static final int FIELD_4 = 4;
  static final int FIELD_5 = 5;
  static final int FIELD_6 = 6;
  /**
   * getField answers these negative positions from the per-controller log request times and states
   * instead of from fields.
   */
  static final int FIELD_NEG5 = -5;
  static final int FIELD_NEG4 = -4;
  static final int FIELD_NEG7 = -7;
  static final int FIELD_NEG6 = -6;
  /**
   * Static settings read from Settings by the first loadConfig and then shared by every device;
   * logFetchTimeout is in seconds and keepEventDays in days.
   */
  private static boolean configLoaded = false;
  private static int logFetchTimeout = 600;
  private static int spareInterval = 30;
  private static int keepEventDays = 30;
  /**
   * run compares this with always, primary, any and never when it decides collectSmall.
   */
  private static String logZipMode = "any";

  private static final boolean unusedFlag = false;

  /**
   * One client per device, used by the poll thread in fetchFile and by the log fetch thread in
   * run; both lock it so setLocalFile and get stay paired.
   */
  private Https httpsClient;
  private HttpsEventLogger httpsListener;
  /**
   * errorList gathers the error texts of the current poll; accepts moves the previous list to
   * knownErrors so reportErrors can tell new errors from repeats.
   */
  private Collection errorList,knownErrors;
  /**
   * Monitor date of the oldest kept history event; time 0 means none is known, which makes
   * pruneOldEvents return at once.
   */
  private Date earliestEvent;

  private java.lang.Thread fetchThread;
  /**
   * run sets this under the device lock when it finds nothing pending and is about to exit, so
   * requestLogs starts a new thread instead of counting on one that is ending.
   */
  private boolean fetchExiting;
  private String threadName;

  /**
   * Parallel arrays indexed by file slot 0 to 6.
   */
  private String[] remotePaths;
  private String[] localPaths;
  private int[] fileStatusFlags;
  private int[] controllerIndexes;
  private String[] serialNumbers;
  /**
   * Indexed by controller 0 or 1; a state moves from pending to active to complete or failed,
   * driven by requestLogs and run.
   */
  private TaskState[] logFetchStates;
  private Date[] logRequestTimes;
  private FileStoreDevice reportWriter;
  /**
   * True only while the file-reading constructor runs; it mutes the missing-root format logs and
   * is handed to the event XML parser.
   */
  private boolean loadingFromFile;

  /**
   * Creates a new entry: stores both addresses, fills the site fields and a temporary serial, and
   * writes the record under the registry lock before loadConfig builds the file table.
   */
  NasDevice(String siteName,String siteLocation,String siteId,
  String ipAddress1,String ipAddress2) {
    super('\u0132');
    super.initFields(16);
    loadingFromFile = false;
    primaryAddress = toHostEntry(ipAddress1);
    secondaryAddress = toHostEntry(ipAddress2);
    synchronized(DataStoreRegistry.lock) {
      address = DataStoreRegistry.describeType(type);
      fields[FIELD_0].setValue(siteName);
      fields[FIELD_1].setValue(siteLocation);
      fields[FIELD_3].setValue(siteId);
      fields[FIELD_4].setValue("New Entry");

      // A TMP-prefixed serial names the directory until resolveSerialDir finds a usable hardware
      // serial and renames it.
      fields[FIELD_2].setValue("TMP"+newSerial());
      
      ((LongField)fields[12]).setValue(primaryAddress.getAddress());
      ((LongField)fields[13]).setValue(secondaryAddress.getAddress());
      ((FieldInt)fields[6]).setValue(12325);
      DataStoreRegistry.writeRecord(this);
    }
    // Must follow the serial assignment, because loadConfig builds every local path from
    // getDirectoryName.
    loadConfig();
  }

  /**
   * Restores a device from its saved record, then rebuilds runtime state from the files already on
   * disk.
   */
  NasDevice(RandomAccessFile fc) throws IOException {
    super('\u0132');
    loadingFromFile = true;
    super.initFields(16);
    for(int i=0;i<fields.length;i++)
      fields[i].read(fc);
    // An empty serial is replaced before loadConfig derives the directory and local paths from it.
    if (fields[FIELD_2].toString().length() < 1) {
      fields[FIELD_2].setValue("TMP"+newSerial());
      Logger.log(48101,"Creating Temporary Serial Nr: "+fields[FIELD_2]);
    }
    try {
      loadConfig();
      // Only slots 0 and 1 carry the hardware bit; parsing them again refills serialNumbers and
      // errorList as a poll would.
      for(int i=0;i<fileStatusFlags.length;i++) {
        if ((fileStatusFlags[i] & FLAG_BIT32) != 0) {
          readHardwareStatus(i,true);
        }
      }

      // Scans the history's MonitorDate column (7) for the oldest kept event, which pruneOldEvents
      // later compares with the retention limit.
      StatusStyles events = readEvents(4,false);
      if (events.dirty)
        for(int i=0;i<events.tableRows.length;i++) {
          java.util.Date eventDate = Util.SLASH_DATE_TIME.parse(events.tableRows[i][7],new ParsePosition(0));
          if (earliestEvent.getTime() == 0 || eventDate.before(earliestEvent))
            earliestEvent = eventDate;
        }
    }
    catch (RuntimeException e) {
      // Any runtime failure while reading these files is logged, so the saved record still loads.
      Logger.log(48637,"Error Creating Device Entry: "+toString()+" - "+e);
    }
    loadingFromFile = false;
  }

  /**
   * Builds the per-device transfer client, the seven-slot file table and the per-controller state;
   * both constructors call it after the serial field is set.
   */
  private void loadConfig() {
    httpsClient = new Https();
    String key = Settings.buildKey(1);
    httpsClient.setRuntimeLicense(key);
    httpsListener = new HttpsEventLogger(SAMPLE_RATE,4096);
    try {
      httpsClient.addHttpsEventListener(httpsListener);
    }
    catch (TooManyListenersException e) {
      Logger.log(48602,"TOO MANT LISTENERS");
    }

    if (getField(FIELD_2).length() < 1)
      setField(FIELD_2,newSerial());
    
    String dir = getDirectoryName()+File.separatorChar;
    // Slot layout: 0 and 1 are the hardware status of controllers 0 and 1, 2 and 3 their event
    // lists, 4 the merged event history, 5 and 6 their log archives. Only slots with the polled
    // bit are fetched by accepts.
    remotePaths = new String[7];
    localPaths = new String[7];
    fileStatusFlags = new int[7];
    controllerIndexes = new int[7];

    remotePaths[0] = "cgi-bin/htm_nasinfo.pl";
    localPaths[0] = dir+"p0_hwstatus.xml";
    fileStatusFlags[0] = FLAG_BIT4 | FLAG_BIT32;
    controllerIndexes[0] = 0;

    remotePaths[1] = "cgi-bin/htm_nasinfo.pl";
    localPaths[1] = dir+"p1_hwstatus.xml";
    fileStatusFlags[1] = FLAG_BIT4 | FLAG_BIT32;
    controllerIndexes[1] = 1;

    remotePaths[2] = "cgi-bin/htm_getevent.pl";
    localPaths[2] = dir+"p0_event.xml";
    fileStatusFlags[2] = FLAG_BIT4 | FLAG_BIT16;
    controllerIndexes[2] = 0;

    remotePaths[3] = "cgi-bin/htm_getevent.pl";
    localPaths[3] = dir+"p1_event.xml";
    fileStatusFlags[3] = FLAG_BIT4 | FLAG_BIT16;
    controllerIndexes[3] = 1;

    // The history slot has no remote file and controller -1; it is written only by writeEventFile
    // and read only with reportErrors false, so that index never reaches an error text.
    remotePaths[4] = null;
    localPaths[4] = dir + "eventHistory.xml";
    fileStatusFlags[4] = 0;
    controllerIndexes[4] = -1;

    // Archive slots lack the polled bit, so accepts skips them and only run downloads them after a
    // log request.
    remotePaths[5] = "logs/naslog.tar.gz";
    localPaths[5] = dir + "log0zip.tar.gz";
    fileStatusFlags[5] = FLAG_BIT64;
    controllerIndexes[5] = 0;

    remotePaths[6] = remotePaths[5];
    localPaths[6] = dir + "log1zip.tar.gz";
    fileStatusFlags[6] = FLAG_BIT64;
    controllerIndexes[6] = 1;

    // serialNumbers, logRequestTimes and logFetchStates are indexed by controller.
    serialNumbers = new String[2];
    earliestEvent = new Date(0);
    logRequestTimes = new Date[2];
    logFetchStates = new TaskState[2];
    logRequestTimes[0] = new Date(0);
    logRequestTimes[1] = new Date(0);
    logFetchStates[0] = TaskState.never;
    logFetchStates[1] = TaskState.never;
    fetchThread = null;
    errorList = new ArrayList();
      
    if (columnNames == null) {
      columnNames = new String[9];
      columnNames[0] = "Date";
      columnNames[7] = "MonitorDate";
      columnNames[1] = "ReportOn";
      columnNames[2] = "ClusterNodeId";
      columnNames[3] = "Severity";
      columnNames[4] = "Source";
      columnNames[5] = "Desc";
      columnNames[6] = "Serial";
      columnNames[8] = "NewReport";
    }
    if (!configLoaded) {
      configLoaded = true;
      keepEventDays = Settings.getIntOrDefault("C2NASkeepEvents",keepEventDays);
      logFetchTimeout = Settings.getIntOrDefault("C2NASlogTime",logFetchTimeout);
      logZipMode = Settings.getStringOrDefault("C2NASlogZip","any");
    }
   
  }

  /**
   * Wraps an address text in a HostIpEntry, replacing a blank value with NOT_SET.
   */
  private HostIpEntry toHostEntry(String text) {
    String x = text.trim();
    if (x == null || x.length() < 1)
      x = "NOT_SET";
    return new HostIpEntry(x,1);
  }

  /**
   * Prepends newly fetched events to the history file. Fetched rows are copied in reverse order,
   * each stamped with the current time in MonitorDate (column 7) and marked NewReport Yes for
   * error or warning severity; existing rows follow unchanged. Because each merge puts its rows
   * first with a later stamp, MonitorDate falls from top to bottom across merges, which
   * pruneOldEvents relies on.
   */
  private void mergeEvents(StatusStyles events) {
    if (!events.dirty || events.tableRows == null)
      return;
    // A missing or empty history counts as zero rows, so the merge still produces a file.
    StatusStyles oldEvents = readEvents(4,false);
    if (!oldEvents.dirty || oldEvents.tableRows == null) {
      oldEvents.tableRows = new String[0][9];
      oldEvents.dirty = true;
    }
    String[][] merged = new String[oldEvents.tableRows.length + events.tableRows.length][9];
    int dest = 0;
    Date now = new Date();
    // Starting earliestEvent here keeps pruneOldEvents active once any event has been stored.
    if (earliestEvent == null || earliestEvent.getTime() == 0)
      earliestEvent = now;
    String stamp = Util.formatDate(now,Util.SLASH_DATE_TIME);

    for(int src=events.tableRows.length - 1;src >= 0;src--) {
      for(int col=0;col<9;col++)
        merged[dest][col] = events.tableRows[src][col];
      String reportable = "No";
      // Example: a fetched row with severity Warning gets NewReport Yes, while Info gets No.
      if ("error".equalsIgnoreCase(merged[dest][3]) ||
      "warning".equalsIgnoreCase(merged[dest][3]))
        reportable = "Yes";
      merged[dest][7] = stamp;
      merged[dest][8] = reportable;
      dest++;
    }

    for(int src=0;src<oldEvents.tableRows.length;src++) {
      for(int col=0;col<9;col++)
        merged[dest][col] = oldEvents.tableRows[src][col];
      dest++;
    }
    oldEvents.tableRows = merged;
    writeEventFile(oldEvents);
  }
  
  public boolean isReady() {
    return false;
  }
  
  /**
   * False before any fetch thread was started; afterwards true once that thread has finished.
   */
  public boolean isFinished() {
    if (fetchThread == null)
      return false;
    else
      return !fetchThread.isAlive();
  }

  /**
   * Compares errorList with knownErrors from the previous poll. Returns true exactly when
   * errorList is non-empty: new errors set result directly, and repeats or a rejected incident
   * fall into the branch that sets status 4, the status text and result.
   */
  boolean reportErrors() {
    boolean result = false;
    int newCount = 0, errorCount = 0;
    int reportFlags = 0;
    StringBuilder newLinkText = new StringBuilder();
    StringBuilder endLinkText = new StringBuilder();
    String errorText;
    for(Iterator it = errorList.iterator();it.hasNext();) {
      errorText = (String)it.next();
      boolean exists = knownErrors.contains(errorText);
      if (Settings.isFlagSet(4096))
        Logger.log(48436,"Check Error "+errorText+", known? "+exists);
      errorCount++;
      if (endLinkText.length() > 0)
        endLinkText.append(", ");
      endLinkText.append(errorText);
      if (!exists) {
        result = true;
        newCount++;
        if (newLinkText.length() > 0)
          newLinkText.append(", ");
        newLinkText.append(errorText);
        // Texts from controller 0 start with C0; any other new error requests logs from controller
        // 1.
        if (errorText.startsWith("C0")) {
          reportFlags |= FLAG_BIT1;
        }
        else {
          reportFlags |= FLAG_BIT2;
        }
      }
    }
    // Example: two new errors, one C0 and one C1, give the summary 2 Errors with both texts
    // listed, and an accepted incident requests logs from both controllers. Three or more new
    // errors show only their count.
    if (result &&
    reportWriter.reportIncident(4,
      errorCount == 1? endLinkText.toString():errorCount+" Errors",
      newCount < 3? newLinkText.toString() : newCount+" Errors"
    )) {
      Logger.log(48103,"Incident Report for "+toString());
      if ((reportFlags & FLAG_BIT1) != 0)
        requestLogs(0);
      if ((reportFlags & FLAG_BIT2) != 0)
        requestLogs(1);
    }
    else {
      if (errorCount > 0) {
        result = true;
        modifyStatus(15,4);
        setField(4,(errorCount == 1? endLinkText.toString():errorCount+" Errors"));
      }
    }
    return result;
  }
  
  /**
   * Returns the text between the first opening and first closing topTag, with each line ended by
   * CRLF and each <> turned into !=. Returns an empty string when the file cannot be read or
   * either tag is missing or out of order. Example: a one-line file <Report><Unit/></Report> with
   * topTag Report yields <Unit/>.
   */
  String readXmlSection(String path,String topTag) {
    FileReader in = null;
    BufferedReader buff = null;
    StringBuilder text = null;
    text = new StringBuilder(5000);
    try {
      in = new FileReader(path);
      buff = new BufferedReader(in);
      String line;
      while((line = buff.readLine()) != null) {
        line = line.replaceAll("<>","!=");
        text.append(line);
        text.append("\r\n");
      }
      in.close();
    } 
    catch (IOException e) {
      Logger.log(48604,"CANNOT READ "+path+": "+e);
      return "";
    }
    finally {
      if (in != null)
        try {
          in.close();
        }
        catch (IOException e) {
        }
    }
    String openTag = '<' + topTag + '>';
    String closeTag = "</" + topTag + '>';
    int openPos = text.indexOf(openTag);
    int closePos = text.indexOf(closeTag);
    if (openPos < 0 || closePos < 0 || openPos >= closePos)
      return "";
    else
      return text.substring(openPos + openTag.length(),closePos).toString();
  }
  
  /**
   * Deletes the device's whole directory, then defers to the base class deletion.
   */
  @Override
  void markDeleted() {
    Logger.log(48100,"C2NAS Delete");
    LocalDirectoryStore.deleteRecursive(getDirectoryName());
    super.markDeleted();
  }

  /**
   * Cleans the base directory: plain files are deleted, a subdirectory named after a registered
   * device's serial keeps only that device's local paths, and any other subdirectory is removed
   * recursively. Registry entries that are not NasDevice fail the cast and are passed over by the
   * empty catch.
   */
  static void deleteStaleFiles(String dirName) {
    File dir = new File(dirName);
    if (!dir.isDirectory())
      return;
    String[] entries = dir.list();
    if (entries == null)
      return;
    for(int i=0;i<entries.length;i++) {
      String name = entries[i];
      String path = dirName+File.separator+name;
      File fe = new File(path);
      if (fe.isFile()) {
        if (fe.delete())
          Logger.log(90100,"No files allowed in "+path);
        else
          Logger.log(90600,"FILE "+path+" CANNOT BE DELETED");
      }
      else {
        boolean found = false;
        for(LocalDirectoryStore entry = LocalDirectoryStore.findStatic();entry != null;entry = entry.nextDevice()) {
          try {
            NasDevice clust = (NasDevice)entry;
            if (name.equals(clust.getField(FIELD_2))) {
              found = true;
              String[] subFiles = fe.list();
              for(int j=0;j<subFiles.length;j++) {
                String subName = path+File.separator+subFiles[j];
                boolean subFound = false;
                // A sub-entry survives only when its full path equals one of the device's seven
                // local paths.
                for(int k=0;!subFound && k<clust.localPaths.length;k++) {
                  subFound = subName.equals(clust.localPaths[k]);
                }
                if (!subFound) {
                  File sub = new File(subName);
                  if (sub.isDirectory()) {
                    LocalDirectoryStore.deleteRecursive(subName);
                  }
                  else {
                    if (sub.delete())
                      Logger.log(48100,"File "+subName+" deleted: name");
                    else
                      Logger.log(48600,"FILE "+subName+" COULD NOT BE DELETED");
                  }
                }
              }
            }
          }
          catch (Exception e) {
          }
        }
        if (!found)
          LocalDirectoryStore.deleteRecursive(path);
      }
    }
  }
 
  /**
   * Wraps the serial and up to two address elements between buildReport(1) and buildReport(2)
   * inside a Device element.
   */
  @Override
  String getTypeName() {
    StringBuilder buff = new StringBuilder(600);
    buff.append("<Device type=\"HeNAS\">\r\n");
    buff.append(buildReport(1));
    buff.append(Util.formatXml("Serial", getField(FIELD_2)) + "\r\n");
    if (primaryAddress != null)
      buff.append(primaryAddress.toXml(1));
    if (secondaryAddress != null)
      buff.append(secondaryAddress.toXml(2));
    buff.append(buildReport(2));
    return buff.toString();
  }

  /**
   * Negative codes return fixed labels or log fetch data: FIELD_NEG7 and FIELD_NEG6 format the
   * request times of controllers 0 and 1, FIELD_NEG5 and FIELD_NEG4 give their states; other
   * positions go to the base class.
   */
  @Override
  String getField(int pos) {
    switch (pos) {
      case -31: return "C2NAS";
      case -30: return "";
      case -11: return "NAS Storage";
      case -10: return "Hitachi Essential NAS Platform";
      case FIELD_NEG7: return Util.formatDate(logRequestTimes[0],Util.COMPACT_DATE_TIME);
      case FIELD_NEG6: return Util.formatDate(logRequestTimes[1],Util.COMPACT_DATE_TIME);
      case FIELD_NEG5: return logFetchStates[0].toString();
      case FIELD_NEG4: return logFetchStates[1].toString();
      default: return super.getField(pos);
    }
  }

  /**
   * Built from FIELD_2, so the result changes once resolveSerialDir renames the serial.
   */
  @Override
  String getDirectoryName() {
    return FileStoreDevice.fileStoreDir + File.separatorChar + baseDirName + File.separatorChar + getField(FIELD_2);
  }
 
  /**
   * Downloads slot i from its controller and updates its status bits. Controller 0 uses port 1 and
   * controller 1 port 2; a blank address returns false and leaves the bits as they were. The
   * request URL is https with the port's address, port 443 and remotePaths[i], saved to
   * localPaths[i].
   */
  private boolean fetchFile(int i) {
    boolean fetched = false;
    HostIpEntry entry = getPort(controllerIndexes[i]+1);
    if (entry == null || entry.getIpAddress().length() < 1)
      return false;
    IpAddressPort addr = new IpAddressPort(entry.getIpAddress(),443);
    String remoteFile = "https://"+addr.host+':'+addr.port+'/'+remotePaths[i];

    if (Settings.isFlagSet(4096))
      Logger.log(48408,"Device "+toString()+" download start: "+remoteFile);
    // The failed bit is set before the transfer and cleared only on success, so an exception
    // leaves the slot reported as Failed.
    fileStatusFlags[i] &= ~FLAG_BIT1;
    fileStatusFlags[i] |= FLAG_BIT2;
    try {
      // Locking the client keeps the run thread from changing its local file between these two
      // calls.
      synchronized (httpsClient) {
        httpsClient.setLocalFile(localPaths[i]);
        httpsClient.get(remoteFile);
      }
      // Slots 0 to 3 record a short code through the report writer; archive slots 5 and 6 are
      // logged instead.
      switch(i) {
        case 0: reportWriter.appendLog ("HW0"); break;
        case 1: reportWriter.appendLog ("HW1"); break;
        case 2: reportWriter.appendLog ("EV0"); break;
        case 3: reportWriter.appendLog ("EV1"); break;
        default: Logger.log(48111,"Fetch from "+remoteFile+" to "+localPaths[i]); break;
      }
      fileStatusFlags[i] &= ~FLAG_BIT2;
      fileStatusFlags[i] |= FLAG_BIT1;
      fetched = true;
    }
    catch (ElvoVoException e) {
      Logger.log(48510,"Failed to Get: ["+remoteFile+"] - "+e);
      fetched = false;
    }
    return fetched;
  }

  /**
   * Returns the text of parent's child named tag, or an empty string when the parent or child is
   * missing.
   */
  private String childText(XmlNode parent,String tag) {
    if (parent == null)
      return "";
    XmlNode node = parent.getChild(tag);
    if (node == null)
      return "";
    return node.text;
  }
  
  /**
   * Derives a value from the thread name's last letter, so C2LC gives 0x300000 + 2; isStopped must
   * have set threadName first.
   */
  public long getElapsedMillis() {
    return 0x300000 + (threadName.charAt(threadName.length()-1) - 'A');
  }

  /**
   * Scans registered devices for another entry whose status bits match the tested pattern and that
   * shares any address or the serial with this one. On a match this device gets status 3 and the
   * text Duplicate, is written back, and the scan stops.
   */
  private boolean isDuplicate() {
    boolean result = false;
    LocalDirectoryStore entry = LocalDirectoryStore.findStatic();
    while(entry != null) {
      if (entry != ((LocalDirectoryStore)this) && (entry.getStatusFlags() & 0xf) != 3 && (entry.getStatusFlags() & 0xff0) == 32) {
        if (endpointName(entry,1).equals(endpointName(this,1)) || endpointName(entry,1).equals(endpointName(this,2)) || endpointName(entry,2).equals(endpointName(this,1)) || endpointName(entry,2).equals(endpointName(this,2)) || entry.getField(FIELD_2).equals(getField(FIELD_2))) {
          modifyStatus(15,3);
          setField(4,"Duplicate");
          DataStoreRegistry.writeRecord(this);
          Logger.log(48115,"Duplicate of "+entry);
          result = true;
          break;
        }
      }
      entry = entry.nextDevice();
    }
    return result;
  }

  /**
   * Blank addresses become this or other, so two devices with blank addresses never match each
   * other.
   */
  private String endpointName(LocalDirectoryStore entry,int port) {
    String name = entry.getPort(port).getIpAddress();
    if (name == null || name.length() < 1)
      name = entry == ((LocalDirectoryStore)this)? "this" : "other";
    return name;
  }
    
  /**
   * Runs one poll for the reporter. errorList is rotated before any file is parsed so this poll
   * starts empty, fetched files are parsed before resolveSerialDir reads their serials, and
   * pruning follows the merges. Returns true only when reportErrors ran and found errors.
   */
  @Override
  protected synchronized boolean accepts(FileStoreDevice reporter) {
    reportWriter = reporter;
    
    if (isDuplicate())
      return false;

    knownErrors = errorList;
    errorList = new ArrayList();
    boolean[] controllerHasCopy = {false,false};
    boolean eventChanges = false;
    int successes, okayCount = 0;
    
    String dirName = getDirectoryName();
    File dir = new File(dirName);
    // Without the directory no file could be saved, so the poll ends with status 3.
    if (!dir.isDirectory() && !dir.mkdirs()) {
      Logger.log(48616,"FAILED TO ESTABLISH TARGET DIRECTORY: "+dirName);
      modifyStatus(15,3);
      setField(4,"Directory Error");
      return false;
    }

    // A fetched event file is merged into history and a fetched hardware file is parsed for
    // errors; eventChanges is set by any successful download.
    for(int i=0;i<fileStatusFlags.length;i++) {
      if ((fileStatusFlags[i] & FLAG_BIT4) != 0) {
        if (fetchFile(i)) {
          eventChanges = true;
          switch(fileStatusFlags[i] & (FLAG_BIT1 | FLAG_BIT16 | FLAG_BIT32)) {
          case FLAG_BIT1 | FLAG_BIT16:
            mergeEvents(readEvents(i,true));
            break;
          case FLAG_BIT1 | FLAG_BIT32:
            readHardwareStatus(i,true);
            break;
          }
        }
        // A slot counts as okay when neither its failed nor its invalid bit is set; each okay slot
        // marks its controller as having a copy.
        successes = (fileStatusFlags[i] & (FLAG_BIT2 | FLAG_BIT8));
        if (successes == 0) {
          controllerHasCopy[controllerIndexes[i]] = true;
          okayCount++;
        }
      }
    }
    resolveSerialDir();
    pruneOldEvents();

    synchronized(this) {
      boolean isReportable = false;
      // Status 0 or 3 in the low nibble ends the poll here without updating the addresses or
      // writing the record.
      if ((getStatusFlags() & 0xf) == 0 ||
        (getStatusFlags() & 0xf) == 3) {
        return isReportable;
      }
      else {
        // Each address gets flag 32 when its controller delivered at least one okay file, 16
        // otherwise.
        if (primaryAddress != null)
          primaryAddress.setFlags(0xF0,(controllerHasCopy[0]? 32 : 16));
        if (secondaryAddress != null)
          secondaryAddress.setFlags(0xF0,(controllerHasCopy[1]? 32 : 16));
        if (okayCount < 1) {
          modifyStatus(15,2);
          // File Error means some download succeeded but no slot counted as okay; Poll Error means
          // no download succeeded.
          if (reportWriter.reportIncident(2, (eventChanges?"File Error":"Poll Error"),null)) {
            Logger.log(48117,"Incident Report for "+toString());
          }
        }
        else {
          isReportable = reportErrors();
          if (!isReportable) {
            int ttl = 0;
            for(int i=0;i<fileStatusFlags.length;i++)
              if ((fileStatusFlags[i] & FLAG_BIT4) != 0)
                ttl++;
            // Example: 3 of 4 polled slots okay gives status 1 with the text 3/4 Fetched.
            if (okayCount == ttl) {
              modifyStatus(15,1);
              setField(4,"Okay");
            }
            else {
              modifyStatus(15,1);
              setField(4,""+okayCount+'/'+ttl+" Fetched");
            }
          }
        }
        // Date 8 is stamped only when a download succeeded, date 7 on every poll that reaches
        // here; buildReportXml reports date 8 as LastCommunication.
        if (eventChanges)
          setDate2(8);
        setDate2(7);
      }
      DataStoreRegistry.writeRecord(this);
      return isReportable;
    }
  }

  /**
   * Writes a report of the given type ('I' gives Incident, any other Periodic) when isReportable
   * allows, then resets NewReport on every history row so each error or warning event is flagged
   * in one report.
   */
  @Override
  synchronized void setChar(char type) {
    boolean result = false;
    if (!isReportable())
      return;
    setDate2(11);
    
    ReportFile report = null;
    try {
      report = new ReportFile(this,"C2NAS",type);
      String xmlText = buildReportXml(type);
      report.writeText(xmlText);

      // sortIndex was set by buildReportXml to the text length just before XferType.
      report.setOffset(sortIndex);
      result = true;
    }
    catch (IOException e) {
      Logger.log(48606,"FAILED TO CREATE REPORT: "+e);
    }
    // The report is closed on both paths, with result telling closeReport whether writing
    // succeeded.
    if (report != null)
      report.closeReport(result);
    if (!result)
      return;

    StatusStyles events = readEvents(4,false);
    if (events != null && events.dirty && events.tableRows != null) {
      boolean changed = false;
      for(int j=0;j<events.tableRows.length;j++) {
        if ("yes".equalsIgnoreCase(events.tableRows[j][8])) {
          events.tableRows[j][8] = "No";
          changed = true;
        }
      }
      if (changed)
        writeEventFile(events);
    }
    else {
      Logger.log(48118,"No Event Data to ReWrite after Report");
    }
  }

  /**
   * Parses slot ix as a Report of Event elements into 9-column rows ordered by columnNames. The
   * invalid bit is cleared first and set when the root is missing or not Report. With
   * reportErrors, each error or warning event adds a text such as C0 Event [date] desc to
   * errorList, with no duplicate check. dirty is true only when at least one event was read.
   */
  StatusStyles readEvents(int ix,boolean reportErrors) {
    StatusStyles result = new StatusStyles();
    Vector rows = null;
    String[] row;
    
    fileStatusFlags[ix] &= ~FLAG_BIT8;
      
    XmlNode root = new XmlParser(localPaths[ix],loadingFromFile).getRoot();
    if (root == null || !root.tagName.equals("Report")) {
      if (!loadingFromFile)
        Logger.log(48519,"Event '"+localPaths[ix]+"' Format Error: No Top-level Element");
      fileStatusFlags[ix] |= FLAG_BIT8;
      return result;
    }

    for(XmlNode node: root.getChildrenNamed("Event")) {
      row = new String[9];
      for(int j=0;j<9;j++) {
        row[j] = childText(node,columnNames[j]);
      }
      if (rows == null)
        rows = new Vector(20);
      rows.add(row);
     
      if (reportErrors) {
        String date = row[0];
        String severity = row[3];
        String desc = row[5];
        if (severity.equalsIgnoreCase("error") || severity.equalsIgnoreCase("warning"))
          errorList.add("C"+controllerIndexes[ix]+" Event ["+date+"] "+desc);
      }
    }
    if (rows != null) {
      result.tableRows = (String[][])rows.toArray(new String[rows.size()][9]);
      result.dirty = true;
    }
    return result;
  }

  /**
   * Parses a hardware-status slot: stores the unit's serial in serialNumbers[ix], then walks each
   * Config child. With reportErrors false it returns display data, four unit labels and
   * five-column component rows; with true it adds one error text per component whose status is
   * neither OK nor NOT INSTALLED. ix must be 0 or 1 to fit serialNumbers.
   */
  StatusStyles readHardwareStatus(int ix, boolean reportErrors) {
    StatusStyles result = new StatusStyles();
    XmlNode node;
    Vector rows = null;
    String[] row;
    
    fileStatusFlags[ix] &= ~FLAG_BIT8;
      
    XmlNode root = new XmlParser(localPaths[ix]).getRoot();
    if (root == null || !root.tagName.equals("Report")) {
      if (!loadingFromFile)
        Logger.log(48520,"HW Status '"+localPaths[ix]+"' Format Error: No Top-level Element");
      fileStatusFlags[ix] |= FLAG_BIT8;
      return result;
    }

    node = root.getChild("Unit");
    if (node == null) {
      Logger.log(48521,"HW Status '"+localPaths[ix]+"' Format Error: No <Unit> Element");
      fileStatusFlags[ix] |= FLAG_BIT8;
      return result;
    }
    serialNumbers[ix] = childText(node,"SerialNumber");
    if (!reportErrors) {
      result.rowLabels = new String[4];
      result.rowLabels[0] = childText(node,"ClusterNodeId");
      result.rowLabels[1] = serialNumbers[ix];
      result.rowLabels[2] = childText(node,"NasOsVersion");
      result.rowLabels[3] = childText(node,"BootDate");
    }
    // dirty is set once the unit is found, even when Config is missing.
    result.dirty = true;
    
    node = root.getChild("Config");
    if (node == null) {
      Logger.log(48522,"HW Status '"+localPaths[ix]+"' Format Error: No <Config> Element");
      return result;
    }
    if (!reportErrors)
      rows = new Vector(20);
    for (String name : node.getChildNames()) {
      if (name == null)
        break;
      for (XmlNode child: node.getChildrenNamed(name)) {
        String serialNr = childText(child,"Index");
        String slot = childText(child,"Slot");
        String type = childText(child,"Type");
        String status = childText(child,"Status");

        if (!reportErrors) {
          row = new String[5];
          row[0] = name;
          row[1] = serialNr;
          row[2] = slot;
          row[3] = type;
          row[4] = status;
          rows.add(row);
        }

        // Example: controller 1, element Fan, Index 2, Slot 3, Type A and status Failed give C1
        // Fan-2[3,A]; with slot and type both empty the brackets are left out.
        if (reportErrors && !"OK".equalsIgnoreCase(status) && !"NOT INSTALLED".equalsIgnoreCase(status)) {
          
          StringBuilder text = new StringBuilder(60);
          text.append('C');
          text.append(String.valueOf(controllerIndexes[ix]));
          text.append(' ');
          text.append(name);
          if (serialNr.length() > 0) {
            text.append('-');
            text.append(serialNr);
          }
          boolean disp = (slot.length() > 0 || type.length() > 0);
          if (disp) {
            text.append('[');
            text.append(slot);
            if (slot.length() > 0 && type.length() > 0)
              text.append(',');
            text.append(type);
            text.append(']');
          }
          String errText = text.toString();
          // Each distinct text is added once, so reportErrors counts it once.
          if (!errorList.contains(errText)) {
            errorList.add(errText);
            if (Settings.isFlagSet(4096))
              Logger.log(48412,"Adding Error: "+errText);
          }
        }
      }
    }
    if (rows != null)
      result.tableRows = (String[][])rows.toArray(new String[rows.size()][5]);
    return result;
  }

  /**
   * Drops history rows whose MonitorDate is older than keepEventDays. It walks up from the last,
   * oldest row, nulling rows until one is newer than the limit; writeEventFile stops at the first
   * null, so only the newer leading rows remain. If no row is newer, the history file is deleted
   * and earliestEvent reset to 0.
   */
  private void pruneOldEvents() {
    if (earliestEvent.getTime() == 0)
      return;
    // Example: keepEventDays 30 puts the limit 30 × 86,400,000 = 2,592,000,000 ms before now; the
    // long literals keep that product from overflowing int.
    java.util.Date deleteTime = new java.util.Date(new java.util.Date().getTime() - keepEventDays * 24L * 3600L * 1000L);
    // No row can be old enough to drop while the oldest kept event is newer than the limit.
    if (earliestEvent.after(deleteTime))
      return;
    StatusStyles events = readEvents(4, false);
    if (!events.dirty || events.tableRows == null)
      return;

    int saveUpTo = -1;
    for(int i=events.tableRows.length-1;i>=0 && saveUpTo < 0;i--) {
      java.util.Date eventDate = Util.SLASH_DATE_TIME.parse(events.tableRows[i][7],new ParsePosition(0));
      if (eventDate.after(deleteTime)) {
        saveUpTo = i;
        earliestEvent = eventDate;
      }
      else {
        events.tableRows[i] = null;
      }
    }
    if (saveUpTo < 0) {
      earliestEvent = new Date(0);
      File ef = new File(localPaths[4]);
      boolean deleted = false;
      deleted = ef.delete();
      Logger.log(48113, "Delete all events? "+deleted);
      return;
    }
    Logger.log(48123, "Delete "+(events.tableRows.length - saveUpTo)+" events");
    writeEventFile(events);
  }

  /**
   * Builds the full report XML: unit identity and addresses (replaced by HiddenIPtext when
   * HideIPaddresses is yes), times and status, then one File element per polled slot, each
   * hardware file's Report contents inside a Controller element, and the history's Report contents
   * inside Events.
   */
  private String buildReportXml(char type) {
    String text;
    StringBuffer result = new StringBuffer(5000);
    
    boolean hideIpFlag = "yes".equalsIgnoreCase(Settings.getStringOrDefault("HideIPaddresses", "no"));
    result.append("<?xml version=\"1.0\"?>\r\n");
    result.append("<Report><Unit>\r\n");
    result.append(Util.formatXml("Serial", fields[2].toString()));
    result.append(Util.formatXml("SiteID", fields[3].toString()));
    result.append(Util.formatXml("SiteName", fields[0].toString()));
    result.append(Util.formatXml("SiteLocation", fields[1].toString()));
    for (int i = 1; i <= 2; i++) {
      text = hideIpFlag ? Settings.getStringOrDefault("HiddenIPtext", "(hidden)") : getPort(i).getIpAddress();
      result.append(Util.formatXml("SiteIPAddress" + i, text));
    }
    result.append(Util.formatXml("ReportTime", Util.formatDate(new Date(), Util.REPORT_DATE_TIME)));
    result.append(Util.formatXml("LastCommunication", Util.formatDate(getDate2(8), Util.REPORT_DATE_TIME)));
    // Records the offset of XferType for the setOffset call in setChar.
    sortIndex = result.length();
    result.append("<XferType>FTP   </XferType>");
    result.append(Util.formatXml("CommError", ((getStatusFlags() & 0xf) == 2) ? "True" : "False"));
    result.append(Util.formatXml("ReportType", (type == 'I') ? "Incident" : "Periodic"));
    // The two top status bits choose the error-reporting text; with neither set it is Global
    // followed by getField(-8).
    switch (getStatusFlags() & 0x30000000) {
      case 0x30000000:
        text = "LocalYes";
        break;

      case 0x10000000:
        text = "LocalNo";
        break;

      case 0x20000000:
        text = "LocalLocal";
        break;
      default:
        text = "Global" + getField(-8);
    }
    result.append(Util.formatXml("CommsErrorReporting", text));
    result.append("</Unit>\r\n");

    result.append("<FileStatus>\r\n");
    for (int i = 0;i < fileStatusFlags.length;i++) {
      if ((fileStatusFlags[i] & FLAG_BIT4) != 0) {
        result.append("<File Name=\"" + remotePaths[i]);
        result.append("\" Controller=\"" + controllerIndexes[i]);
        text = "Never";
        // Invalid takes precedence over Failed, then Success; a slot with none of these bits shows
        // Never.
        int flags = fileStatusFlags[i];
        if ((flags & FLAG_BIT8) != 0)
          text = "Invalid";
        else if ((flags & FLAG_BIT2) != 0)
          text = "Failed";
        else if ((flags & FLAG_BIT1) != 0)
          text = "Success";
        result.append("\" Status=\"" + text + "\"/>\r\n");
      }
    }
    result.append("</FileStatus>\r\n");

    result.append("<HardwareStatus>\r\n");
    for (int i = 0;i < fileStatusFlags.length;i++) {
      if ((fileStatusFlags[i] & FLAG_BIT32) != 0) {
        result.append("<Controller>\r\n");
        result.append(Util.formatXml("ControllerNumber",String.valueOf(controllerIndexes[i])));
        result.append(readXmlSection(localPaths[i],"Report"));
        result.append("</Controller>\r\n");
      }
    }
    result.append("</HardwareStatus>\r\n");
    
    result.append("<Events>\r\n");
    result.append(readXmlSection(localPaths[4],"Report"));
    result.append("</Events>\r\n");
    result.append("</Report>\r\n");
    return result.toString();
  }

  /**
   * Body of the log fetch thread. It first decides collectSmall from logZipMode and the transport
   * agents, then loops over both controllers: a pending request is sent to htm_getlog.pl, an
   * active one polls for its archive, and a downloaded archive is copied into a report. It sleeps
   * 10 s between passes while work remains and exits when nothing is pending.
   */
  public void run() {
    int i = 0, j;
    boolean collectSmall = logZipMode.equalsIgnoreCase("always");
    String failure = null;
    
    Enumeration it = Transport.getAgents();
    int agentNr = 0;
    int primaryAgent = -1;
    // Example with mode primary: a DialUp agent sets collectSmall only when it is the first
    // enabled agent; mode any accepts any DialUp agent, always skips this loop and never overrides
    // the result.
    while(it.hasMoreElements() && !collectSmall) {
      Transport t = Transport.nextAgent(it);
      if (t.getEnabledText().equals("yes") && primaryAgent < 0)
        primaryAgent = agentNr;
      if (t.getAgentType().equals("DialUp")) {
        if (logZipMode.equalsIgnoreCase("primary"))
          if (primaryAgent == agentNr)
            collectSmall = true;
        if (logZipMode.equalsIgnoreCase("any"))
          collectSmall = true;
      }
      agentNr++;
    }
    if (logZipMode.equalsIgnoreCase("never"))
      collectSmall = false;

    try {
      HitDFmon.INSTANCE.registerThread(this);
      Logger.log(48124, "C2NAS Log Fetch Thread Starting");
      boolean requestsPending = true;
      while (requestsPending) {
        requestsPending = false;
        for (i = 0; i < 2; i++) {
          synchronized (logFetchStates[i]) {
            switch (logFetchStates[i]) {
              case pending:
                failure = null;
                String sizeStr = collectSmall ? "normal" : "detail";
                IpAddressPort addr = new IpAddressPort(getPort(i+1).getIpAddress(),443);
                try {
                  String res;
                  synchronized (httpsClient) {
                    httpsClient.setLocalFile(null);
                    httpsClient.get("https://"+addr.host+':'+addr.port+"/cgi-bin/htm_getlog.pl");
                    res = new String(httpsClient.getTransferredData()).toUpperCase();
                  }
                  Logger.log(48425, "LogResponse: '" + res + "'");
                  if (res == null) {
                    failure = "LOG FETCH FAILED: NO RESPONSE TO GETLOG";
                  } else if (res.indexOf("OK") < 0) {
                    failure = "LOG FETCH FAILED: " + res;
                  } else {
                    logFetchStates[i] = TaskState.active;
                    logRequestTimes[i] = new java.util.Date();
                    requestsPending = true;
                    Logger.log(48126, "Successfully Requested getlog, size="+sizeStr+", controller: " + i);
                  }
                } catch (NullPointerException e) {
                  failure = "FAILED FETCHING LOGZIP: [" + i + "] " + e;
                } catch (ElvoVoException e) {
                  failure = "FAILED TO FETCH LOGZIP: [" + i + "] " + e;
                }
                if (failure != null) {
                  Logger.log(48627,failure);
                  logFetchStates[i] = TaskState.failed;
                }
                break;
                
              case active:
                // Controller 0 downloads archive slot 5, controller 1 slot 6.
                int backRef = i == 0?5 : 6;
                if (!fetchFile(backRef)) {
                  // Until the archive arrives the request stays active; with logFetchTimeout 600
                  // it fails once more than 600,000 ms have passed since logRequestTimes[i].
                  long maxTime = logRequestTimes[i].getTime() + (logFetchTimeout * 1000);
                  if (new Date().getTime() > maxTime) {
                    logFetchStates[i] = TaskState.failed;
                    failure = "TimeOut on Log Fetch Controller: " + i;
                  } else {
                    requestsPending = true;
                    logFetchStates[i] = TaskState.active;
                  }
                  break;
                }
                // After the download the state becomes complete and the archive is streamed in
                // chunks of up to 1000 bytes into an incident report named C2NASZIP plus the
                // controller number.
                logFetchStates[i] = TaskState.complete;
                boolean result = false;
                ReportFile r = null;
                try {
                  r = new ReportFile(this,"C2NASZIP"+i,'I');
                  byte[] data = new byte[1000];
                  InputStream in = new FileInputStream(localPaths[backRef]);
                  try {
                    while((j = in.read(data)) > 0)
                      r.writeBytes(data,j);
                  }
                  finally {
                    in.close();
                  }
                  result = true;
                }
                catch (IOException e) {
                  Logger.log(48606,"FAILED TO REPORT LOGZIP: "+e);
                }
                if (r != null)
                  r.closeReport(result);
                break;

              default:
                break;
            }
          }
        }
        if (requestsPending)
          Util.sleepMillis(10000);
        else
          synchronized (this) {
            // This check holds the device lock, the same lock requestLogs holds while setting
            // pending and reading fetchExiting, so a request made after this check sees
            // fetchExiting and starts a new thread.
            requestsPending = logFetchStates[0] == TaskState.pending || logFetchStates[1] == TaskState.pending;
            fetchExiting = !requestsPending;
          }
      }
      HitDFmon.INSTANCE.unregisterThread(this);
      Logger.log(48128, "C2NAS Log Fetch Thread Ending !");
    } catch (ThreadTerminationException e) {
      Logger.log(48629,"C2NAS LOG FETCH THREAD TERMINATION EXCEPTION");
      HitDFmon.INSTANCE.unregisterThread(this);
    } catch (RuntimeException f) {
      Logger.logException(48638,f,"Thread Failure! - "+f);
      StackTraceRecorder traces = new StackTraceRecorder(f);
      HitDFmon.INSTANCE.unregisterThread(this);
      logFetchStates[i] = TaskState.failed;
    }    
  }

  /**
   * Emits script lines that set the device type and the address and interface name of port 1, and
   * of port 2 when it exists, each value escaped for JavaScript.
   */
  @Override
  protected String extraScript(String indent) {
    StringBuilder result = new StringBuilder(1000);
    result.append(indent + ".setType(\"");
    result.append(DeviceType.findByCode(getStatusFlags()).getKey());
    result.append("\");\r\n");
    HostIpEntry entry = getPort(1);
    result.append(indent + FIELD_NAMES[5] + "=\"" + Util.escapeJs(entry.getIpAddress()) + "\";\r\n");
    result.append(indent + FIELD_NAMES[6] + "=\"" + Util.escapeJs(entry.getInterfaceName()) + "\";\r\n");
    entry = getPort(2);
    if (entry != null) {
      result.append(indent + FIELD_NAMES[7] + "=\"" + Util.escapeJs(entry.getIpAddress()) + "\";\r\n");
      result.append(indent + FIELD_NAMES[8] + "=\"" + Util.escapeJs(entry.getInterfaceName()) + "\";\r\n");
    }

    return result.toString();
  }  

  /**
   * Logs the type description and this device, then port A's details when the primary address is
   * set.
   */
  @Override
  void showStorage2() {
    Logger.log(48210,"");
    Logger.log(48211,getTypeName()+" Device C2NAS: "+toString());
    getPort(1);
    if (primaryAddress != null)
      primaryAddress.log("Port A");
  }

  /**
   * Builds the next thread name, such as C2LA then C2LB, and starts a daemon thread that runs
   * run(); returns false only when start throws IllegalThreadStateException.
   */
  public boolean isStopped() {
    synchronized(threadNamePrefix) {
      threadName = threadNamePrefix + threadSuffix++;
      if (threadSuffix > 'Z') threadSuffix = 'A';
    }
    try {
      fetchThread = new java.lang.Thread(this, threadName);
      fetchThread.setDaemon(true);
      fetchThread.start();
      Logger.log(48130, "Created C2NAS LogZip Fetch Thread [" + threadName + "]");
      return true;
    } catch (IllegalThreadStateException e) {
      Logger.log(48631, "FAILED TO START C2NAS SERVICE THREAD " + e);
      return false;
    }
  }

  boolean requestLogs(int controller) {
    // A controller already pending or active is refused; any other state may start a new request.
    switch (logFetchStates[controller]) {
      case pending:
      case active:
        Logger.log(48632, "UNABLE TO START LOG COLLECTION ON CONTROLLER " + controller + "  : " + logFetchStates[controller]);
        return false;

      default:
        synchronized (this) {
          logFetchStates[controller] = TaskState.pending;
          logRequestTimes[controller] = new java.util.Date();
          // A new thread starts when none exists, the old one has ended, or it has announced that
          // it is exiting; otherwise the running thread picks up the pending state on its next
          // pass.
          if (fetchThread == null || !fetchThread.isAlive() || fetchExiting) {
            fetchExiting = false;
            isStopped();
          }
        }
        return true;
    }
  }

  /**
   * Chooses the directory name from the controllers' hardware serials. A serial is usable when
   * longer than 7 characters and it resolves to a direct child of the base directory, so it cannot
   * name a nested or outside path. With both usable, serial 1 wins if it equals serial 0 or the
   * current name, otherwise serial 0.
   */
  private void resolveSerialDir() {
    String currentSerialDir = getField(FIELD_2);

    int select = 0;
    String newName = "";
    File baseDir = new File(FileStoreDevice.fileStoreDir + File.separatorChar + baseDirName);
    if (serialNumbers[0] != null && serialNumbers[0].length() > 7 && isDirectChild(baseDir,serialNumbers[0]))
      select |= 1;
    if (serialNumbers[1] != null && serialNumbers[1].length() > 7 && isDirectChild(baseDir,serialNumbers[1]))
      select |= 2;
    switch(select) {
      case 0:
        Logger.log(48514,"Both Serial Numbers unusable");
        newName = currentSerialDir;
        break;
      case 1:
        newName = serialNumbers[0];
        break;
      case 2:
        newName = serialNumbers[1];
        break;
      default:
        // Example: current name TMP5, serial 0 ABCDEFGH1 and serial 1 ZYXWVUT22 give select 3 and
        // pick serial 0, which then triggers the rename below.
        if (serialNumbers[1].equals(serialNumbers[0]) || serialNumbers[1].equals(currentSerialDir))
          newName = serialNumbers[1];
        else
          newName = serialNumbers[0];
        break;
    }
    // On a change the directory is renamed, FIELD_2 updated, and every local path rebuilt on the
    // new directory keeping its file name.
    if (!newName.equals(currentSerialDir)) {
      Logger.log(48133,"Rename directory from "+currentSerialDir+" to "+newName);
      File oldDir = new File(FileStoreDevice.fileStoreDir + File.separatorChar + baseDirName + File.separatorChar + getField(FIELD_2));
      setField(FIELD_2,newName);
      File newDir = new File(FileStoreDevice.fileStoreDir + File.separatorChar + baseDirName + File.separatorChar + getField(FIELD_2));
      if (!oldDir.renameTo(newDir)) {
        Logger.log(48634,"FAILED TO RENAME "+oldDir+" to "+newDir);
      }
      String newPrefix = FileStoreDevice.fileStoreDir + File.separatorChar + baseDirName + File.separatorChar + getField(FIELD_2) + File.separatorChar;
      for(int k=0;k<localPaths.length;k++)
        localPaths[k] = newPrefix + localPaths[k].substring(localPaths[k].lastIndexOf(File.separatorChar)+1);
    }
  }

  /**
   * Compares canonical paths, so a name with separators or .. fails; an IOException also counts as
   * not a child.
   */
  private static boolean isDirectChild(File baseDir,String name) {
    try {
      File parent = new File(baseDir,name).getCanonicalFile().getParentFile();
      return parent != null && parent.equals(baseDir.getCanonicalFile());
    }
    catch (IOException e) {
      return false;
    }
  }

  /**
   * Rewrites the history file from the rows, writing each column under its columnNames tag with
   * XML escaping. Writing stops at the first null row, which is how pruneOldEvents truncates; an
   * empty table leaves the file untouched.
   */
  private void writeEventFile(StatusStyles events) {
    if (events.tableRows.length < 1)
      return;
    FileWriter out = null;
    try {
      out = new FileWriter(localPaths[4]);
      out.write("<?xml version=\"1.0\" ?>\r\n");
      out.write("<Report>\r\n");
      for(int j=0;j<events.tableRows.length && events.tableRows[j] != null;j++) {
        out.write("<Event>\r\n");
        for(int k=0;k<events.tableRows[j].length;k++) {
          out.write('<'+columnNames[k]+'>');
          out.write(DfUtils.escapeXml(events.tableRows[j][k]));
          out.write("</"+columnNames[k]+'>');
          out.write("\r\n");
        }
        out.write("</Event>\r\n");
      }
      out.write("</Report>\r\n");
      out.close();
    }
    catch (IOException e) {
      Logger.log(48635,"FAILED TO RE-WRITE EVENT FILE: "+e);
    }
    finally {
      if (out != null)
        try {
          out.close();
        }
        catch (IOException e) {
        }
    }
  }
}
