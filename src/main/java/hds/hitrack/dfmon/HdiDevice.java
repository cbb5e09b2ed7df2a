/*
 * Keeps the record for one two-controller storage device and polls it over HTTPS for
 * per-controller hardware status and event XML files. It merges new events into a local history
 * file and turns error and warning entries into incident reports. On request, it also runs a
 * background thread that asks a controller to build a log archive and then downloads it. Four
 * parallel arrays indexed 0 to 6 (cgiPaths, localPaths, fileFlags, controllerIds) describe each
 * file, and index 4 is the local history, which has no remote path. accepts drives each poll,
 * startLogCollection queues a log fetch, and run works through the per-controller fetchStates
 * under the object's lock.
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
     * Class HdiDevice represents all the data known about a single HDI/NAS device
     *<p>
     * This class collaborates with the {@link FileStoreDevice}, {@link ConfigManager}
     * and {@link HttpsEventLogger} classes.
     */
    final class HdiDevice extends LocalDirectoryStore implements PollTask
      {
    /**
     * Event code passed to the HttpsEventLogger that initState attaches to each device's HTTPS
     * client.
     */
    private static final int listenerCode =  59000;
    /**
     * Middle path segment under FileStoreDevice.fileStoreDir; getDirectoryName, renameDeviceDir
     * and deleteStaleFiles all build paths as fileStoreDir/storageDirName/serial.
     */
    static                String storageDirName = "HDI";
    /**
     * isStopped names each log thread prefix plus threadSuffix, so the names run HDIA through HDIZ
     * and then wrap; the suffix is static and shared by every device.
     */
    private static        String threadNamePrefix = "HDI";
    private static        char   threadSuffix = 'A';
    /** XML element names of the event columns */
    private static     String[]  columnNames;
    /** Device State: Device Fetched Successfully in the Last Poll */
    private static final int FLAG_FETCHED = 1;
    /** Device State: Device Fetch Failed in the Last Poll */
    private static final int FLAG_FAILED  = 2;
    /** Device State: File is enabled in Config file */
    private static final int FLAG_ENABLED = 4;
    /** Device State: File is INVALID */
    private static final int FLAG_INVALID = 8;
    /** Device State: File holds event records */
    private static final int FLAG_REPORTED = 16;
    /**
     * Marks a hardware status file: readHwStatus parses it, and buildReportXml embeds its Report
     * content under HardwareStatus.
     */
    private static final int FLAG_HW_STATUS = 32;
    /**
     * Marks the log archives at indexes 5 and 6; they lack FLAG_ENABLED, so the poll loop in
     * accepts skips them and only run downloads them.
     */
    private static final int FLAG_ZIP = 64;
    /** Device Field: Site Name associated with this device */
    static final int IDX_SITE_NAME = 0;
    /** Device Field: Site Location associated with this device */
    static final int IDX_SITE_LOCATION = 1;
    /** Device Field: Serial number of this device */
    static final int IDX_SERIAL = 2;
    static final int IDX_SITE_ID = 3;
    /** Device Field: Auto-Generated Error/Report name */
    static final int IDX_REPORT_NAME = 4;
    static final int IDX_LAST_EVENT = 5;
    static final int IDX_NOTE    = 6;
    /**
     * Pseudo field index for getField: PROP_STATE_0 and PROP_STATE_0+1 return the log fetch state
     * of controller 0 and controller 1.
     */
    static final int PROP_STATE_0 = 1000;
    /**
     * Pseudo field index for getField: PROP_TIME_0 and PROP_TIME_0+1 return each controller's
     * fetch time, formatted.
     */
    static final int PROP_TIME_0 = 1100;
    /**
     * Set by the first initState, so the three settings below are read from ConfigManager once for
     * all devices.
     */
    private static boolean configLoaded = false;
    /**
     * Seconds that run waits for a requested log archive; it is compared as logTimeout*1000 ms, so
     * 600 allows 10 minutes.
     */
    private static int logTimeout = 600;
    private static int keepDaysDefault = 30;
    /**
     * Age limit in days for the event history; pruneOldEvents turns 30 into 30*24*3600*1000 =
     * 2,592,000,000 ms.
     */
    private static int keepEventDays = 30;
    /**
     * Chooses between normal and detail log fetches in run, where "always", "primary", "any" and
     * "never" are tested.
     */
    private static String logZipMode = "any";
    private static final boolean debugEnabled = false;
    private Https httpsClient;
    private  HttpsEventLogger httpsListener;
    /**
     * Error strings collected by readEvents and readHwStatus during the current poll, deduplicated
     * only for hardware errors.
     */
    private Collection errorList;
    /**
     * The previous poll's errorList, swapped in by accepts, so reportErrors raises incidents only
     * for strings not seen last time.
     */
    private Collection knownErrors;
    /**
     * Earliest MonitorDate in the history file; epoch 0 means there is no history, and
     * pruneOldEvents skips work while it is 0.
     */
    private Date lastEventDate;
    private Thread logThread;
    /**
     * Set by run under the object lock when it ends with nothing pending, so startLogCollection
     * knows it must start a fresh thread.
     */
    private volatile boolean logThreadEnding;
    private String threadName;
    private String cgiPaths[];
    private String localPaths[];
    private int[] fileFlags;
    /**
     * Controller number per file: downloadFile uses port controllerIds+1, and error strings start
     * with "C" plus this value; the history uses -1.
     */
    private int controllerIds[];
    /**
     * Serial number per cluster node, filled by readHwStatus at the ClusterNodeId index (0 or 1)
     * and consumed by renameDeviceDir.
     */
    private String serialNumbers[];
    /**
     * Per-controller log fetch states, moving from never to pending (startLogCollection) to active
     * (run, after the getlog request) to complete or failed.
     */
    private TaskState[] fetchStates;
    /**
     * Per-controller time of the last pending or active transition; run measures the log timeout
     * from the active stamp.
     */
    private Date[] fetchTimes;
    /**
     * Poll target set at the start of each accepts; downloadFile and reportErrors call it.
     */
    private FileStoreDevice dataSink;


   /**
    * Class Constructor: Create a new Device with an empty record
    *@param siteName - Name assigned to the Site where physical device is located
    *@param siteLocation - Location descriptor of the Site
    *@param siteId - Site ID replicated from Service Site ID
    *@param primaryAddress - Primary network address of Device
    *@param backupAddress - Secondary (backup) address
    */
    HdiDevice( String siteName, String siteLocation,
         String siteId, String primaryAddress, String backupAddress
       )
      {
	 // Type code and 16 fields are set up by the parent before any field is touched.
	 super( '\u0133' );
	 super.initFields( 16 );
         this.primaryAddress = toNetAddress( primaryAddress );
         this.secondaryAddress = toNetAddress( backupAddress );
        // All field writes and the writeRecord call happen while holding DataStore.lock.
        synchronized( DataStore.lock )
         {
       	  this.address = DataStore.describeType( type );
	  fields[IDX_SITE_NAME].setValue( siteName );
	  fields[IDX_SITE_LOCATION].setValue( siteLocation );
	  fields[IDX_SITE_ID].setValue( siteId );
	  fields[IDX_REPORT_NAME].setValue( "New Entry" );
	  // A TMP-prefixed serial stands in until renameDeviceDir replaces it with a controller serial
	  // learned from a hardware status file.
	  fields[IDX_SERIAL].setValue( "TMP"+newSerial() );
	  ((LongField)fields[12]).setValue( this.primaryAddress.getAddress() );
	  ((LongField)fields[13]).setValue( this.secondaryAddress.getAddress() );
	  ((FieldInt)fields[6]).setValue( 12341 );
          DataStore.writeRecord( this );
         }
	// initState runs after the serial is set, because the local file paths it builds come from
	// getDirectoryName, which includes the serial.
	initState();
      }

   /**
    * Restores a stored device by reading every field in array order from the record file, then
    * rebuilds runtime state from the files already on disk.
    */
   HdiDevice( RandomAccessFile file )
     throws java.io.IOException
      {
        super( '\u0133' );
        super.initFields( 16 );
       // Fields are read in index order, so this order must match the order in which the record
       // was written.
       for( int idx = 0; idx < fields.length; idx++ )
	 fields[idx].read( file );
      //
      // If no Serial Number was stored, assign a Temporary one
      //
       if( fields[IDX_SERIAL].toString().length() < 1 )
        {
         fields[IDX_SERIAL].setValue( "TMP"+newSerial() );
	 Logger.log( 59101, "Creating Temporary Serial Nr: "+fields[IDX_SERIAL] );
        }
       try
	{
	 // The rest is wrapped so that a RuntimeException while reading local files is only logged and
	 // the device is still created.
	 initState();
       // Update the Serial Number Array if possible
         for( int idx = 0; idx < fileFlags.length; idx++ )
	  {
	   // Re-parses the stored hardware files with checkForErrors set, which refills serialNumbers
	   // and errorList; the first accepts then moves these errors into knownErrors, so they count
	   // as already known.
	   if( (fileFlags[idx] & FLAG_HW_STATUS) != 0 )
	     readHwStatus( idx, true );
	  }
       // Find the date of the oldest event
	 StatusStyles newEvents = readEvents( 4, false );
	 if( newEvents.dirty )
	  {
	   Date eventDate;
	   for( int idx = 0; idx < newEvents.tableRows.length; idx++ )
	    {
	     eventDate = DfUtils.SLASH_DATE_TIME.parse( newEvents.tableRows[idx][7], new ParsePosition(0) );
	     if( lastEventDate.getTime() == 0 || eventDate.before( lastEventDate ) )
	       lastEventDate = eventDate;
	    }
	  }
	}
       catch( RuntimeException exc )
        {
         Logger.log( 59637, "Error Creating Device Entry: "+toString()+" - "+exc );
	}
      }

    /**
     * Creates this device's HTTPS client with its event listener, the file tables and the
     * per-controller fetch state, and loads the shared settings on first use.
     */
    private void initState()
      {
       this.httpsClient = new Https();
       httpsClient.setRuntimeLicense( ConfigManager.buildKey( 1 ) );
       this.httpsListener = new HttpsEventLogger( listenerCode, 4096 );
	try
	{ httpsClient.addHttpsEventListener( httpsListener ); }
	catch( TooManyListenersException exc )
	{
	 Logger.log( 59602, "TOO MANY LISTENERS" );
	}
       // The serial is checked before localName is computed, because getDirectoryName embeds it.
       if( getField( IDX_SERIAL ).length() < 1 )
	 setField( IDX_SERIAL, newSerial() );
       String localName = getDirectoryName()+File.separatorChar;
       this.cgiPaths = new String[7];
       this.localPaths = new String[7];
       this.fileFlags = new int[7];
       this.controllerIds = new int[7];
       // Layout: 0 and 1 are hardware status for controllers 0 and 1, 2 and 3 are their event
       // files, 4 is the local history, and 5 and 6 are the log archives. Only 0 to 3 carry
       // FLAG_ENABLED.
       cgiPaths[0] = "cgi-bin/htm_nasinfo.pl";
       localPaths[0] = localName+"p0_hwstatus.xml";
       fileFlags[0] = FLAG_ENABLED | FLAG_HW_STATUS;
       controllerIds[0] = 0;
       cgiPaths[1] = "cgi-bin/htm_nasinfo.pl";
       localPaths[1] = localName+"p1_hwstatus.xml";
       fileFlags[1] = FLAG_ENABLED | FLAG_HW_STATUS;
       controllerIds[1] = 1;
       cgiPaths[2] = "cgi-bin/htm_getevent.pl";
       localPaths[2] = localName+"p0_event.xml";
       fileFlags[2] = FLAG_ENABLED | FLAG_REPORTED;
       controllerIds[2] = 0;
       cgiPaths[3] = "cgi-bin/htm_getevent.pl";
       localPaths[3] = localName+"p1_event.xml";
       fileFlags[3] = FLAG_ENABLED | FLAG_REPORTED;
       controllerIds[3] = 1;
       // No remote path: the history is written only by writeEventFile, and its flags are 0, so
       // polls never download it.
       cgiPaths[4] = null;
       localPaths[4] = localName+"eventHistory.xml";
       fileFlags[4] = 0;
       controllerIds[4] = -1;
       cgiPaths[5] = "logs/naslog.tar.gz";
       localPaths[5] = localName+"log0zip.tar.gz";
       fileFlags[5] = FLAG_ZIP;
       controllerIds[5] = 0;
       cgiPaths[6] = "logs/naslog.tar.gz";
       localPaths[6] = localName+"log1zip.tar.gz";
       fileFlags[6] = FLAG_ZIP;
       controllerIds[6] = 1;
       // Two slots, indexed by the ClusterNodeId read from each hardware status file.
       this.serialNumbers = new String[2];
       this.lastEventDate = new Date( 0 );
       this.fetchTimes = new Date[2];
       this.fetchStates = new TaskState[2];
       this.fetchTimes[0] = new Date( 0 );
       this.fetchTimes[1] = new Date( 0 );
       this.fetchStates[0] = TaskState.never;
       this.fetchStates[1] = TaskState.never;
       this.logThread = null;
       this.errorList = new ArrayList();
      // Static Array Used for Parsing XML
       if( columnNames == null )
        {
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
      // Static Class Variables
       if( !configLoaded )
        {
	 configLoaded = true;
         keepEventDays = ConfigManager.getIntOrDefault("C2NASkeepEvents",keepEventDays );
         logTimeout = ConfigManager.getIntOrDefault("C2NASlogTime", logTimeout );
         logZipMode = ConfigManager.getStringOrDefault("C2NASlogZip", "any" );
	}
      } 

    /**
     * A blank address becomes the text NOT_SET, so a HostIpEntry is built in either case.
     */
    private HostIpEntry toNetAddress( String address )
      {
       String trimmed = address.trim();
       if( trimmed == null || trimmed.length() < 1 )
	 trimmed = "NOT_SET";
       return new HostIpEntry( trimmed, 1 );
      }

    /**
     * Adds a freshly downloaded event table to the front of the history, newest first, and
     * rewrites the history file. For example, new rows [a, b] and history [o1, o2, o3] give [b, a,
     * o1, o2, o3]. pruneOldEvents relies on this order when it scans from the end.
     */
    private void mergeEvents( StatusStyles newEvents )
      {
       if( !newEvents.dirty || newEvents.tableRows == null )
	 return;
       int targIdx = 0;
       StatusStyles oldEvents = readEvents( 4, false );
       // With no readable history, an empty table is used, so the result holds only the new rows.
       if( !oldEvents.dirty || oldEvents.tableRows == null )
        {
         oldEvents.tableRows = new String[0][9];
         oldEvents.dirty = true;
        }
       String[][] eventTable = new String[oldEvents.tableRows.length+newEvents.tableRows.length][9];
       Date monitorDate = new Date();
       // The first events ever merged start the pruning clock at the current time.
       if( lastEventDate == null ||  lastEventDate.getTime() == 0 )
	 lastEventDate = monitorDate;
       String sMonitorDate = DfUtils.formatDate( monitorDate, DfUtils.SLASH_DATE_TIME );
       String newReport;
      // Add the New Entries first
       for( int srcIdx = newEvents.tableRows.length-1; srcIdx >= 0; srcIdx-- )
	 {
	  for( int i = 0; i < 9; i++ )
	     eventTable[targIdx][i] = newEvents.tableRows[srcIdx][i];
	  newReport = "No";
	  // Column 3 is the severity; error and warning rows are flagged NewReport=Yes until setChar
	  // writes a report and resets them.
	  if( "error".equalsIgnoreCase(eventTable[targIdx][3]) || "warning".equalsIgnoreCase(eventTable[targIdx][3]) )
	     newReport = "Yes";
	  eventTable[targIdx][7] = sMonitorDate;
	  eventTable[targIdx][8] = newReport;
	  targIdx++;
	 }
       for( int srcIdx = 0; srcIdx < oldEvents.tableRows.length; srcIdx++ )
        {
         for( int i = 0; i < 9; i++ )
           eventTable[targIdx][i] = oldEvents.tableRows[srcIdx][i];
	 targIdx++;
	}
       oldEvents.tableRows = eventTable;
       writeEventFile( oldEvents );
      }

   public boolean isReady()
      { return false; }
    /**
     * Indicate whether the Log Fetch Thread has finished execution
     */
    public boolean isFinished()
       {
	 if( logThread == null )
	     return false;
        return !logThread.isAlive();
       }

   /**
    * Compares errorList with knownErrors and raises one incident if any error is new. For example,
    * with two errors of which only "C1 Fan-2[A]" is new, the description is "2 Errors", the detail
    * is that one text, and logs are requested from controller 1. Returns true exactly when
    * errorList is not empty.
    */
   boolean reportErrors()
    {
     boolean newErrorFound = false;
     int haveActiveError = 0;
     int countReported = 0;
     int errorCount = 0;
     StringBuilder reportText = new StringBuilder();
     StringBuilder descText = new StringBuilder();
     for( Iterator iter = errorList.iterator(); iter.hasNext(); )
      {
       String nextError = (String)iter.next();
       boolean isKnownError = knownErrors.contains( nextError );
       if( ConfigManager.isFlagSet( 4096 ) )
	 Logger.log( 59436, "Check Error "+nextError+", known? "+isKnownError );
       errorCount++;
       if( descText.length() > 0 )
	  descText.append( ", " );
       descText.append( nextError );
       if( !isKnownError )  // Newly discovered error ?
	 {
	  countReported++;
          if( reportText.length() > 0 )
	    reportText.append( ", " );
          reportText.append( nextError );
          newErrorFound = true;
	  // Error strings begin with C and the controller number, so bit 1 selects controller 0 and
	  // bit 2 controller 1.
	  if( nextError.startsWith("C0") )
	     haveActiveError |= 1;
	  else
	     haveActiveError |= 2;
	 }
      }
     // reportIncident is called only when something is new; the detail lists the new errors when
     // fewer than 3, otherwise their count.
     if( newErrorFound
         && dataSink.reportIncident( 4, (errorCount==1)?descText.toString():(""+errorCount+" Errors"),
                          (countReported<3)?reportText.toString():(""+countReported+" Errors") ) )
      {
       Logger.log( 59103, "Incident Report for "+toString() );
       if( (haveActiveError & 1) != 0 )
	 startLogCollection( 0 );
       if( (haveActiveError & 2) != 0 )
	 startLogCollection( 1 );
      }
     else if( errorCount > 0 )
      {
       newErrorFound = true;
       modifyStatus( 15, 4 );
       setField( IDX_REPORT_NAME, (errorCount==1)?descText.toString():(""+errorCount+" Errors") );
      }
     return newErrorFound;
    }

    /**
     * Reads the whole file, replacing each "<>" with "!=", and returns the text between the first
     * <sectionName> and the first </sectionName>. For "<Report><Unit>x</Unit></Report>" and
     * "Report" it returns "<Unit>x</Unit>" plus line breaks. An opening tag with attributes does
     * not match, and read errors or missing tags give "".
     */
    String readXmlSection( String fileName, String sectionName )
       {
	StringBuilder input = new StringBuilder(5000);
	int openingIdx = -1;
	int closingIdx = -1;
	BufferedReader inf1;
	FileReader inf3 = null;
	String nextLine;
       try
           {
		inf3 = new FileReader( fileName );
		inf1 = new BufferedReader( inf3 );
		while( (nextLine = inf1.readLine()) != null )
                 {
  		  input.append( nextLine.replaceAll( "<>", "!=" ) );
		  input.append( "\r\n" );
                 }
		inf3.close();
           }
       catch( IOException exc )
           {
	     Logger.log( 59604, "CANNOT READ "+fileName+": "+exc );
	     if( inf3 != null ) try { inf3.close(); } catch( IOException ignored ) {}
	    return "";
           }
	String tagOpen = '<'+sectionName+'>';
	String tagClose = "</"+sectionName+'>';
	openingIdx = input.indexOf( tagOpen );
	closingIdx = input.indexOf( tagClose );
	if( openingIdx < 0 || closingIdx < 0 || openingIdx >= closingIdx )
           {
	    return "";
           }
	return input.substring( openingIdx+tagOpen.length(), closingIdx ).toString();
       }

    @Override
    void markDeleted()
      {
       Logger.log( 59100, "HDI Delete" );
       // The device's storage directory is removed before the parent marks the record deleted.
       deleteRecursive( getDirectoryName() );
       super.markDeleted();
      }

    /**
     * Tidies the HDI storage directory: plain files at its top level are deleted, and a
     * subdirectory survives only if its name equals some device's serial. Inside a surviving
     * directory, every entry whose full path is not one of that device's localPaths is removed.
     * Because the test is exact string equality, matching needs fileName to be spelled as
     * getDirectoryName builds it.
     */
    static void deleteStaleFiles( String fileName )
      {
       boolean validDir;
       File dirFile = new File( fileName );
       if( !dirFile.isDirectory() )
          return;
       String contentList[] = dirFile.list();
       if( contentList == null )
        return;
       for( int idx = 0; idx < contentList.length; idx++ )
        {
         String fName = contentList[idx];
         String fullName = fileName+File.separator+fName;
         dirFile = new File( fullName );
         if( dirFile.isFile() )
          {
	   if( dirFile.delete() )
	     Logger.log( 90100, "No files allowed in "+fullName );
	   else
	     Logger.log( 90600, "FILE "+fullName+" CANNOT BE DELETED" );
          }
         else
          {
	   validDir = false;
           for( LocalDirectoryStore  device = LocalDirectoryStore.findStatic(); device != null; device = device.nextDevice() )
	    {
	     try
              {
	       // A device of another type fails this cast; the exception is caught below and that
	       // device is skipped.
	       HdiDevice nasDevice = (HdiDevice)device;
	       if( fName.equals(nasDevice.getField(IDX_SERIAL)) )
	        {
		 validDir = true;
                 String deviceList[] = dirFile.list();
                 boolean validFile;
                 for( int j = 0; j < deviceList.length; j++ )
                  {
		   String localName = fullName+File.separator+deviceList[j];
                   validFile =  false;
		   for( int k = 0; !validFile && k < nasDevice.localPaths.length; k++ )
                    {
 		     validFile = localName.equals( nasDevice.localPaths[k] );
		    }
		   if( !validFile )
                    {
                     File deviceFile = new File( localName );
		     if( deviceFile.isDirectory() )
                      {
		       LocalDirectoryStore.deleteRecursive( localName );
                      }
		     else
                      {
		       if( deviceFile.delete() )
			 Logger.log( 59100, "File "+localName+" deleted: name" );
		       else
			 Logger.log( 59600, "FILE "+localName+" COULD NOT BE DELETED" );
                      }
                    }
                  }
               }
              }
	    catch( Exception exc )
	      {}
	    }
	   if( !validDir )
	     LocalDirectoryStore.deleteRecursive( fullName );
          }
        }
      }

    @Override
    String getTypeName()
      {
       // Builds the device's XML descriptor: buildReport(1) and buildReport(2) frame the serial
       // and up to two address entries.
       StringBuilder result = new StringBuilder(600);
       result.append( "<Device type=\"HeNAS\">\r\n" );
       result.append( buildReport( 1 ) );
       result.append( DfUtils.xmlElement( "Serial", getField( IDX_SERIAL ) )+"\r\n" );
       if( primaryAddress != null )
          result.append( primaryAddress.toXml( 1 ) );
       if( secondaryAddress != null )
          result.append( secondaryAddress.toXml( 2 ) );
       result.append( buildReport( 2 ) );
       return result.toString();
      }

   @Override
   String getField( int idx )
      {
         // Negative indexes return fixed descriptive texts, the PROP_ indexes return
         // per-controller fetch data, and everything else falls through to the stored fields.
         switch( idx )
	 {
	  case -30: return "NAS";
	  case -10: return "Hitachi Data Ingestor";
	  case -31: return "hdi";
	  case -11: return "NAS Storage";
	  case PROP_STATE_0: return fetchStates[0].toString();
	  case PROP_STATE_0+1: return fetchStates[1].toString();
	  case PROP_TIME_0: return DfUtils.formatDate( fetchTimes[0], DfUtils.PAREN_DAY_TIME );
	  case PROP_TIME_0+1: return DfUtils.formatDate( fetchTimes[1], DfUtils.PAREN_DAY_TIME );
	  default: return super.getField( idx );
	 }
      }

   @Override
    String getDirectoryName()
      {
       // The path changes whenever the serial changes, which is why renameDeviceDir moves the
       // directory and rewrites localPaths.
       return FileStoreDevice.fileStoreDir+File.separatorChar+ storageDirName+File.separatorChar+getField(IDX_SERIAL);
      }

    /**
     * Fetches one file over HTTPS on port 443 from the address of port controllerIds+1, so
     * controller 0 uses address 1 and controller 1 uses address 2. The download goes straight into
     * localPaths[idx]. Returns false without touching flags when that address is missing or empty.
     */
    private boolean downloadFile( int idx )
      {
       boolean result = false;
       HostIpEntry entry = getPort( controllerIds[idx]+1 );
       if( entry == null || entry.getIpAddress().length() < 1 )
          return false;
       IpAddressPort netAddr = new IpAddressPort( entry.getIpAddress(), 443 );
       String urlStr = "https://"+netAddr.host+':'+netAddr.port+'/'+cgiPaths[idx];
       if( ConfigManager.isFlagSet( 4096 ) )
          Logger.log( 59408, "Device "+toString()+" "+"download start: "+urlStr );
       // The file is marked failed before the transfer, so a thrown ElvoVoException leaves
       // FLAG_FAILED set; success swaps it for FLAG_FETCHED.
       fileFlags[idx] &= ~FLAG_FETCHED;
       fileFlags[idx] |= FLAG_FAILED;
       try{
           httpsClient.setLocalFile( localPaths[idx] );
           httpsClient.get( urlStr );

           // Indexes 0 to 3 append a short tag to the data sink's log; the archives at 5 and 6 are
           // logged by path instead.
           switch(idx){
           case 0:
        	  dataSink.appendLog( "HW0" );
        	  break;
           case 1:
         	  dataSink.appendLog( "HW1" );
         	  break;
           case 2:
        	  dataSink.appendLog( "EV0" );
        	  break;
           case 3:
        	  dataSink.appendLog( "EV1" );
        	  break;
        default:
        	  Logger.log( 59111, "Fetch from "+urlStr+" to "+localPaths[idx] );
           }

           fileFlags[idx] &= ~FLAG_FAILED;
           fileFlags[idx] |= FLAG_FETCHED;
           result = true;
          }
          catch( ElvoVoException exc )
          { Logger.log( 59510, "Failed to Get: ["+urlStr+"] - "+exc ); }
       return result;
      }

    private String getNodeText( XmlNode xmlNode, String name )
       {
        // A missing node or child yields "", so callers can call length() and equalsIgnoreCase on
        // the result.
        if( xmlNode == null )
           return "";
        XmlNode node2 = xmlNode.getChild( name );
        if( node2 == null )
           return "";
        return node2.text;
       }

   public long getElapsedMillis()
      {
       // Fixed base value offset by the letter suffix of the Thread Name
       return 3342336 + (threadName.charAt(threadName.length()-1) - 'A');
      }

   /**
    * Invoke this routine to check whether a HeNAS device represents a unique physical entity
    *@return true if another Device matches any address or the serial number of this one
    */
    private boolean isDuplicateDevice()
      {
       LocalDirectoryStore otherDevice;
          for( otherDevice = LocalDirectoryStore.findStatic();
	       otherDevice != null; otherDevice = otherDevice.nextDevice() )
          {
           // Skips itself, any device whose low status value is 3, and any device whose 0xff0 bits
           // are not 48.
           if( otherDevice == this || (otherDevice.getStatusFlags()&0xf) == 3
		|| (otherDevice.getStatusFlags()&0xff0) != 48 )
		continue;
	   // Addresses are compared crosswise, so a device whose backup address equals this one's
	   // primary address also counts as a duplicate.
	   if(  describeEndpoint(otherDevice,1).equals(describeEndpoint(this,1)) ||
	        describeEndpoint(otherDevice,1).equals(describeEndpoint(this,2)) ||
	        describeEndpoint(otherDevice,2).equals(describeEndpoint(this,1)) ||
	        describeEndpoint(otherDevice,2).equals(describeEndpoint(this,2)) ||
	        otherDevice.getField(IDX_SERIAL).equals(getField(IDX_SERIAL))
             )
	    {
	       // Duplicates get low status 3 and the name "Duplicate", so they are themselves skipped
	       // by later duplicate checks.
	       modifyStatus( 15, 3 );
	       setField( IDX_REPORT_NAME, "Duplicate" );
	       DataStore.writeRecord( this );
               Logger.log( 59115, "Duplicate of "+otherDevice );
	       return true;
	    }
           }
       return false;
      }

    /**
     * An empty address becomes "this" or "other", so two devices with blank addresses never match
     * each other on that address.
     */
    private String describeEndpoint( LocalDirectoryStore device, int idx )
      {
       String result = device.getPort( idx ).getIpAddress();
       if( result == null || result.length() < 1 )
          result = device == this ? "this" : "other";
       return result;
      }

   /**
    * Poll the device: download its files and update its status
    *@param dataSink store notified about fetched files
    *@return true if errors were found in this poll
    */
    @Override
    protected synchronized boolean accepts( FileStoreDevice dataSink )
      {
    	this.dataSink = dataSink;
    	if( isDuplicateDevice() )
    		return false;

       // Last poll's errors become the known set, and the parsers fill a fresh errorList during
       // this poll.
       knownErrors = errorList;
       errorList = new ArrayList();
       int filesOk = 0;
       int anyNewFiles = 0;
       int fileCount = 0;
       int countFiles = 0;
       String targetDir = getDirectoryName();
       File localDir = new File( targetDir );
       if( !localDir.isDirectory() && !localDir.mkdirs() )
       {
		Logger.log( 59616, "FAILED TO ESTABLISH TARGET DIRECTORY: "+targetDir );
		modifyStatus( 15, 3 );
		setField( IDX_REPORT_NAME, "Directory Error" );
		return false;
       }

      // Download each file in CGI enabled
       for( int idx = 0; idx < fileFlags.length; idx++ )
         {
          // Only indexes 0 to 3 are enabled; after a successful download FLAG_FETCHED is set, and
          // the switch picks the parser by file kind.
          if( (fileFlags[idx] & FLAG_ENABLED) != 0 )
          {
        	if( downloadFile( idx ) )
        	{
        		anyNewFiles = 1;
        		switch( fileFlags[idx] & (FLAG_FETCHED|FLAG_REPORTED|FLAG_HW_STATUS) )
        		{
        		case FLAG_FETCHED|FLAG_REPORTED :
        			mergeEvents( readEvents( idx, true ) );
        			break;
        		case FLAG_FETCHED|FLAG_HW_STATUS :
			readHwStatus( idx, true );
        			break;
        		default :
        		}
        	}
            countFiles++;
            // A file counts as working only if it neither failed to download nor failed to parse,
            // since the parsers set FLAG_INVALID.
            if( (fileFlags[idx] & (FLAG_INVALID|FLAG_FAILED)) == 0 )
               {
		filesOk = 1;
		fileCount++;
	       }
	  }
         }
       // Must follow the hardware parses that fill serialNumbers; pruneOldEvents then uses the
       // localPaths[4] value that the rename may have rewritten.
       renameDeviceDir();
       pruneOldEvents();
       boolean result = false;  // Indicates whether errors were found
       synchronized( this )
        {
         // Low status 0 or 3 means the record was removed or marked duplicate while polling, so
         // nothing is written and false is returned.
         if( (getStatusFlags()&0xf) == 0
           || (getStatusFlags()&0xf) ==  3
	  )
           {
            return result; // Must have been deleted
          }
         if( primaryAddress != null )
	   primaryAddress.setFlags( 240, filesOk != 0 ?  32 : 16 );
       if( fileCount < 1 ) // There were no working files
         {
          // Low status 2 is what buildReportXml reports as CommError True; the incident text
          // distinguishes "File Error" (something downloaded) from "Poll Error".
          modifyStatus( 15, 2 );
          if( dataSink.reportIncident( 2, anyNewFiles!= 0 ? "File Error" : "Poll Error", null ) )
	    {
             Logger.log( 59117, "Incident Report for "+toString() );
            }
         }
       else if( (result = reportErrors()) != true )   // No New Errors
	 {
	  if( countFiles == fileCount )  // No Files Failed
	   {
	       modifyStatus( 15, 1 );
	       setField( IDX_REPORT_NAME, "Okay" );
	   }
	  else
	   {
	    modifyStatus( 15, 1 );
	    // For example, 3 working files out of 4 gives the name "3/4 Fetched".
	    setField( IDX_REPORT_NAME, ""+fileCount+'/'+countFiles+" Fetched" );
	   }
	 }
       // Date slot 8 changes only when a file actually arrived, and buildReportXml reports it as
       // LastCommunication; slot 7 changes on every completed poll.
       if( anyNewFiles != 0 )
	  setDate2( 8 ); // Poll File modified
       setDate2( 7 );
       DataStore.writeRecord( this );
      } 
       return result;
      }

   /**
    * Writes a report file of the given verb ('I' gives an Incident report) and, only if writing
    * succeeded, resets every NewReport=Yes row in the history to No. Events are therefore flagged
    * new in exactly one successful report.
    */
   @Override
   synchronized void setChar( char verb )
      {
       if( !isReportable() )
          return;
       setDate2( 11 );
       boolean result = false;
       ReportFile reportFile = null;
       try
          {
           reportFile = new ReportFile( this, "HDI", verb );
           reportFile.writeText( buildReportXml( verb ) );
	   // sortIndex is set inside buildReportXml, so this call must come after writeText has built
	   // the XML.
	   reportFile.setOffset( sortIndex );
           result = true;
          }
       catch( IOException exc )
          { Logger.log( 59606, "FAILED TO CREATE REPORT: "+exc ); }
       if( reportFile != null ) reportFile.closeReport( result );
       if( !result ) return;
      // Update the event file -- Reset reporting status for all event rows
	StatusStyles newEvents = readEvents( 4, false );
	if( newEvents != null && newEvents.dirty && newEvents.tableRows != null )
	 {
	  boolean reWrite = false;
	  for( int idx = 0; idx < newEvents.tableRows.length; idx++ )
	   {
	    if( "yes".equalsIgnoreCase(newEvents.tableRows[idx][8]) )
	     {
	      newEvents.tableRows[idx][8] = "No";
	      reWrite = true;
	     }
	   }
	  if( reWrite )
	     writeEventFile( newEvents );
	 }
	else
	  Logger.log( 59118, "No Event Data to ReWrite after Report" );
      }

     /**
      * Parses the file at idx as a Report root with Event children, turning each into a 9-column
      * row in columnNames order. With checkErrors, error and warning rows add "C<controller> Event
      * [date] desc" to errorList. dirty becomes true only when at least one row was read, and a
      * missing or wrongly named root sets FLAG_INVALID.
      */
     StatusStyles readEvents( int idx, boolean checkErrors )
       {
	StatusStyles result = new StatusStyles();
	Vector rows = null;
	fileFlags[idx] &= ~FLAG_INVALID;  // Reset Any Old Error Flag

	XmlParser rootParser = new XmlParser( localPaths[idx] );
	XmlNode topNode = rootParser.getRoot();
	if( topNode != null && topNode.tagName.equals("Report") )
	{
	  for( XmlNode eventNode : topNode.getChildrenNamed("Event") )
	    {
	     String[] rowData = new String[9];
	     for( int i = 0; i < 9; i++ )
	       rowData[i] = getNodeText( eventNode, columnNames[i] );
	     if( rows == null )
	       rows = new Vector( 20 );
	     rows.add( rowData );

	     if( checkErrors )
	     {
		String eDate = rowData[0];
		String eSev = rowData[3];
		String eDesc = rowData[5];
		if( eSev.equalsIgnoreCase("error") || eSev.equalsIgnoreCase("warning") )
	     	   errorList.add( "C"+controllerIds[idx]+" Event ["+eDate+"] "+eDesc );
	      }
	    }

	  if( rows != null )
	   {
	     result.tableRows = (String[][]) rows.toArray( new String[rows.size()][9] );
	     result.dirty = true;
           }
	 return result;
	 }
	Logger.log( 59519, "Event '"+localPaths[idx]+"' Format Error: No Top-level Element" );
	fileFlags[idx] |= FLAG_INVALID;
	return result;
	}

     /**
      * Parses a hardware status file: Unit gives the node serial, and each element in each Config
      * group gives a row or an error. The ClusterNodeId text must parse to 0 or 1 to index
      * serialNumbers. Without checkForErrors it builds the labels and a 5-column table. With it,
      * only errors are collected.
      */
     StatusStyles readHwStatus( int idx, boolean checkForErrors )
       {
	StatusStyles result = new StatusStyles();
	Vector rows = null;
	fileFlags[idx] &= ~FLAG_INVALID;  // Reset Any Old Error Flag

	XmlParser rootParser = new XmlParser( localPaths[idx] );
	XmlNode topNode = rootParser.getRoot();
	if( topNode != null && topNode.tagName.equals("Report") )
	{
	 XmlNode unitNode = topNode.getChild( "Unit" );

	  if( unitNode == null )
	{
	   Logger.log( 59521, "HW Status '"+localPaths[idx]+"' Format Error: No <Unit> Element" );
	   // A missing Unit marks the file invalid; a missing Config below only logs, and the result
	   // still counts as dirty.
	   fileFlags[idx] |= FLAG_INVALID;
	 return result;
	}
	  int nodeNum = Integer.parseInt( getNodeText(unitNode,"ClusterNodeId") );
	  serialNumbers[ nodeNum ] = getNodeText(unitNode,"SerialNumber");
	  if( !checkForErrors )
	    {
	     result.rowLabels = new String[4];
	     result.rowLabels[0] = getNodeText(unitNode,"ClusterNodeId");
	     result.rowLabels[1] = getNodeText(unitNode,"SerialNumber");
	     result.rowLabels[2] = getNodeText(unitNode,"NasOsVersion");
	     result.rowLabels[3] = getNodeText(unitNode,"BootDate");
	    }
	result.dirty = true;

	  XmlNode configNode  = topNode.getChild( "Config" );

	  if( configNode == null )
	    {
	     Logger.log( 59522, "HW Status '"+localPaths[idx]+"' Format Error: No <Config> Element" );
	    return result;
	  }

	    if( !checkForErrors )
	      rows = new Vector( 20 ); // Only needed when building the table
	for( String nodeName : configNode.getChildNames() )
      { // Handle each child group
	   // A null group name stops the scan of the remaining groups.
	   if( nodeName == null )
	    break;
	for( XmlNode xNode : configNode.getChildrenNamed(nodeName) )
          {
	   // The Slot and Type texts are held in powerOk and powerErr; Status is matched against
	   // StatusStyles names.
	   String nodeIndex = getNodeText(xNode,"Index");
	   String powerOk   = getNodeText(xNode,"Slot");
	   String powerErr  = getNodeText(xNode,"Type");
	   String errorDesc = getNodeText(xNode,"Status");

	   if( !checkForErrors )
	    {
	     String[]      rowData = new String[ 5 ];
	     rowData[0] = nodeName;
	     rowData[1] = nodeIndex;
	     rowData[2] = powerOk;
	     rowData[3] = powerErr;
	     rowData[4] = errorDesc;
	     rows.add( rowData );
	    }

	   if( checkForErrors )
	   {
	    int stateFlag = -1;
	    // The first status name matching Status case-insensitively gives the severity; only
	    // severity 3 becomes an error.
	    for( int i = 0; i < StatusStyles.STATUS_NAMES.length && stateFlag < 0; i++ )
	     {
	      if( StatusStyles.STATUS_NAMES[i] != null && StatusStyles.STATUS_NAMES[i].equalsIgnoreCase(errorDesc) )
		stateFlag = StatusStyles.STATUS_SEVERITIES[i];
	     }
	    if( stateFlag == 3 )
	     {
	      // For example, controller 1, group "Fan", Index "2", Slot "A" and empty Type give "C1
	      // Fan-2[A]"; with Type "B" it would be "C1 Fan-2[A,B]".
	      StringBuilder errDesc = new StringBuilder( 60 );
	      errDesc.append( 'C' );
	      errDesc.append( String.valueOf(controllerIds[idx]) );
	      errDesc.append( ' ' );
	      errDesc.append( nodeName );
	      if( nodeIndex.length() > 0 )
	       {
		errDesc.append( '-' );
		errDesc.append( nodeIndex );
	       }
	      if( powerOk.length() > 0 || powerErr.length() > 0 )
	       {
		errDesc.append( '[' );
		errDesc.append(powerOk);
		if( powerOk.length() > 0 && powerErr.length() > 0 )
		  errDesc.append( ',' );
		errDesc.append(powerErr);
		errDesc.append( ']' );
	       }
	      String newError = errDesc.toString();
	       // The same text is added once per poll even if several elements produce it.
	       if( !errorList.contains(newError) )
		{
		 errorList.add( newError );
		 if( ConfigManager.isFlagSet( 4096 ) )
	   	  Logger.log( 59412, "Adding Error: "+newError );
		}
	     }
          }
         } // End of for each index
         }
        if( rows != null )
          result.tableRows = (String[][]) rows.toArray( new String[rows.size()][5] );
	return result;
	 }
     Logger.log( 59520, "HW Status '"+localPaths[idx]+"' Format Error: No Top-level Element" );
     fileFlags[idx] |= FLAG_INVALID;
     return result;
    }

     /**
      * Drops history rows whose MonitorDate is older than keepEventDays. Rows are newest first, so
      * the scan starts at the end and nulls rows until it meets a recent one. writeEventFile stops
      * at the first null row, which cuts the tail, and lastEventDate becomes the oldest date kept.
      */
     private void pruneOldEvents()
       {
	if( lastEventDate.getTime() == 0 )
	  return;
	Date cutOffDate = new Date( (new Date()).getTime() - keepEventDays * 24L * 3600L * 1000L );
	// Nothing to do while even the oldest recorded event is newer than the cutoff.
	if( lastEventDate.after( cutOffDate ) )
	  return;
	StatusStyles newEvents = readEvents( 4, false );
	if( !newEvents.dirty || newEvents.tableRows == null )
	   return;
	int lastEntry = -1;
	Date eventDate;
	for( int idx = newEvents.tableRows.length-1; idx >= 0 && lastEntry < 0; idx-- )
	 {
	  eventDate = DfUtils.SLASH_DATE_TIME.parse( newEvents.tableRows[idx][7], new ParsePosition(0) );
	  if( eventDate.after( cutOffDate ) )
	   {
	    lastEntry = idx;
	    lastEventDate = eventDate;
	   }
	  else
	   newEvents.tableRows[idx] = null;
	 }
	// Every row is too old, so the whole history file is deleted and lastEventDate returns to
	// epoch 0.
	if( lastEntry < 0 )
       {
	lastEventDate = new Date( 0 );
	File eventFile = new File( localPaths[4] );
	Logger.log( 59113, "Delete all events? "+eventFile.delete() );
	return;
       }
       else
       {
	Logger.log( 59123, "Delete "+(newEvents.tableRows.length-lastEntry)+" events" );
	writeEventFile( newEvents );
       }
      }

   /** Generate and return an xml report about this device */
    private String buildReportXml( char type )
      {
       StringBuffer buff = new StringBuffer(5000);
       boolean maskIPs = "yes".equalsIgnoreCase(ConfigManager.getStringOrDefault("HideIPaddresses","no"));
       buff.append("<?xml version=\"1.0\"?>\r\n");
       buff.append("<Report><Unit>\r\n");
       buff.append( DfUtils.xmlElement( "Serial", fields[IDX_SERIAL].toString() ) );
       buff.append( DfUtils.xmlElement( "SiteID", fields[IDX_SITE_ID].toString() ) );
       buff.append( DfUtils.xmlElement( "SiteName", fields[IDX_SITE_NAME].toString() ) );
       buff.append( DfUtils.xmlElement( "SiteLocation", fields[IDX_SITE_LOCATION].toString() ) );
       for( int idx = 1; idx <=2; idx++ )
        {
         // When HideIPaddresses is yes, each address is replaced by the HiddenIPtext setting,
         // which defaults to "(hidden)".
         String sTmp = maskIPs ? ConfigManager.getStringOrDefault("HiddenIPtext","(hidden)") : getPort( idx ).getIpAddress();
         buff.append( DfUtils.xmlElement( "SiteIPAddress"+idx, sTmp ) );
        }
       buff.append( DfUtils.xmlElement( "ReportTime", DfUtils.formatDate( new Date(), DfUtils.COMPACT_DATE_TIME ) ) );
       buff.append( DfUtils.xmlElement( "LastCommunication", DfUtils.formatDate( getDate2(8), DfUtils.COMPACT_DATE_TIME ) ) );
       // Records the character offset where XferType starts; setChar passes it to the report file.
       sortIndex = buff.length();
       buff.append( "<XferType>FTP   </XferType>" );
       buff.append( DfUtils.xmlElement( "CommError", (getStatusFlags()&0xf)==2 ? "True" : "False" ) );
       buff.append( DfUtils.xmlElement( "ReportType", type == 'I' ? "Incident" : "Periodic" ) );
       String sTmp = "";
       // Bits 0x30000000 select the CommsErrorReporting text; when neither bit is set it is
       // "Global" followed by field -8.
       switch( getStatusFlags() & 0x30000000 )
	   {
           case 0x30000000 : sTmp = "LocalYes";
	   break;
	   case 0x10000000 : sTmp = "LocalNo";
	   break;
	   case 0x20000000 : sTmp = "LocalLocal";
	   break;
	   default : sTmp = "Global"+getField(-8);
	   }
       buff.append( DfUtils.xmlElement( "CommsErrorReporting", sTmp ) );
       buff.append( "</Unit>\r\n" );
       // For Each File Worked On
       buff.append( "<FileStatus>\r\n" );
       for( int idx = 0; idx < fileFlags.length; idx++ )
	 {
	  if( (fileFlags[idx]&FLAG_ENABLED) != 0 )
	   {
	    buff.append( "<File Name=\""+cgiPaths[idx] );
	    buff.append( "\" Controller=\""+controllerIds[idx] );
	    sTmp = "Never";
	    // Status precedence is Invalid, then Failed, then Success, and "Never" if the file was not
	    // downloaded this session.
	    int errFlags = fileFlags[idx];
	    if( (errFlags & FLAG_INVALID) != 0 )
	       sTmp = "Invalid";
	    else if( (errFlags & FLAG_FAILED) != 0 )
	       sTmp = "Failed";
	    else if( (errFlags & FLAG_FETCHED) != 0 )
	       sTmp = "Success";
	    buff.append( "\" Status=\""+sTmp+"\"/>\r\n" );
	   }
	 }
       buff.append( "</FileStatus>\r\n" );
       // Add the HW Status <Report...  Contents
       buff.append( "<HardwareStatus>\r\n" );
       for( int idx = 0; idx < fileFlags.length; idx++ )
	 {
	  if( (fileFlags[idx]&FLAG_HW_STATUS) != 0 )
	   {
            buff.append( "<Controller>\r\n" );
	    buff.append( DfUtils.xmlElement( "ControllerNumber", String.valueOf(controllerIds[idx]) ) );
            // Only indexes 0 and 1 carry FLAG_HW_STATUS, so each controller's stored Report
            // content is nested here.
            buff.append( readXmlSection( localPaths[idx], "Report" ) );
            buff.append( "</Controller>\r\n" );
	   }
	 }
       buff.append( "</HardwareStatus>\r\n" );
       // And, the Event History <Report Contents>
       buff.append( "<Events>\r\n" );
       buff.append( readXmlSection( localPaths[4], "Report" ) );
       buff.append( "</Events>\r\n" );
       buff.append("</Report>\r\n");
       return buff.toString();
      }

    /**
     * This routine supports a separate download monitoring thread - when the
     * nas device is invoked to perform its own log fetch, this thread is
     * launched.  It continues to process any fetches permitted - presently,
     * one normal or detail-level fetch is requested, then up to two logzip
     * files are fetched.
     */
    public void run()
       {
	String failedRea = null;
	int curIdx = 0;
	// Normal mode starts true only for "always". Otherwise, agents are scanned: primaryIdx is the
	// first enabled agent, and a DialUp agent switches to normal under "any", or under "primary"
	// when it is that first enabled one. "never" forces detail afterwards.
	boolean normalMode = HdiDevice.logZipMode.equalsIgnoreCase( "always" );
	int primaryIdx = -1;
	int curNum = 0;
	for( Enumeration agents = Transport.getAgents(); agents.hasMoreElements() && !normalMode; curNum++ )
	 {
	  Transport agent = Transport.nextAgent( agents );
	  if( agent.getEnabledText().equals( "yes" ) )
	   {
	    if( primaryIdx < 0 )
	       primaryIdx = curNum;
	   }
	  if( agent.getAgentType().equals("DialUp") )
	   {
	    if( logZipMode.equalsIgnoreCase( "primary" ) && primaryIdx == curNum )
	       normalMode = true;
	    if( logZipMode.equalsIgnoreCase( "any" ) )
	       normalMode = true;
	   }
	 }
	if( logZipMode.equalsIgnoreCase("never") )
	  normalMode = false;
       try{
      //
      // Register in the thread registry
	HitDFmon.INSTANCE.registerThread( this );
	Logger.log( 59124, "HDI Log Fetch Thread Starting" );
	boolean longSleep = true;
	// Each pass handles both controllers and repeats after 10 s while any controller made progress
	// or is still waiting for its archive.
	while( longSleep )
	 {
	  longSleep = false;
	// Initiate Detail/Normal Fetches
	  for( curIdx = 0; curIdx < 2; curIdx++ )
	   {
           // State is read and changed under the device lock, which startLogCollection also holds
           // while queuing a fetch.
           synchronized( this )
	    {
	     switch( fetchStates[curIdx] )
              {
	       // Each break below leaves the switch, so a pending controller does not reach the active
	       // case in the same pass.
	       case pending :
                {
		 String fetchSize = normalMode ? "normal" : "detail";
                 IpAddressPort netAddr = new IpAddressPort( getPort( curIdx+1 ).getIpAddress(), 443 );
	       try
	        {
	         // A null local file keeps the getlog reply in memory; its upper-cased text must
	         // contain OK before the controller counts as active.
	         httpsClient.setLocalFile( null );
		 httpsClient.get("https://"+netAddr.host+':'+netAddr.port+"/cgi-bin/htm_getlog.pl");
                 String result = new String( httpsClient.getTransferredData() ).toUpperCase();
	     Logger.log( 59425,  "LogResponse: '"+result+"'" );
	         if( result == null ) // Timeout
		 {
	            failedRea = "LOG FETCH FAILED: NO RESPONSE TO GETLOG";
                    break;
		 }
	         if( result.indexOf("OK") < 0 )
		 {
	            failedRea = "LOG FETCH FAILED: "+result;
                break;
		 }
		 fetchStates[curIdx] = TaskState.active;
		 fetchTimes[curIdx] = new Date();
		 longSleep = true;
		 Logger.log( 59126, "Successfully Requested getlog, size="+fetchSize+", controller: "+curIdx );
		 break;
		}
	        catch( NullPointerException exc )
	         {
	          failedRea = "FAILED FETCHING LOGZIP: ["+curIdx+"] "+exc;
	          break;
		 }
              catch( ElvoVoException exc )
	         {
	          failedRea = "FAILED TO FETCH LOGZIP: ["+curIdx+"] "+exc;
		 break;
		 }
                }
	       case active :
                {
		 // Controller 0 downloads archive index 5 and controller 1 index 6.
		 int fileIdx = curIdx == 0 ? 5 : 6;
		 if( !downloadFile( fileIdx ) )
		 {
		    Date checkTime = new Date();
		    String statusText = httpsClient.getStatusLine();
		    // A status line without 404 is a hard failure. A 404 only means the archive is not
		    // ready yet, unless logTimeout has passed since the request: with 600, a check 601 s
		    // later gives 601000 > 600000 and times out.
		    if( statusText.indexOf("404") < 0 )
                    {
      	             failedRea = "Controller "+curIdx+" Failed: "+statusText;
		       break;
                    }
		    else if( checkTime.getTime()-fetchTimes[curIdx].getTime() > logTimeout*1000 )
                    {
		      failedRea = "TimeOut on Log Fetch Controller: "+curIdx;
		      break;
                    }
		  longSleep = true;
		 fetchStates[curIdx] = TaskState.active;
		 break;
		 }
	        fetchStates[curIdx] = TaskState.complete;
		boolean result = false;
		ReportFile reportIt = null;
		InputStream input = null;
		try
		 {
		  // A successful archive is copied in 1000-byte chunks into an incident report named
		  // HDIZIP plus the controller number.
		  reportIt = new ReportFile( this, "HDIZIP"+curIdx, 'I' );
		  byte[] buff = new byte[1000];
		  int n;
		  input = new FileInputStream( localPaths[fileIdx] );
		  while( (n = input.read(buff)) > 0 )
		     reportIt.writeBytes( buff, n );
		  input.close();
		  result = true;
		 }
                catch( IOException exc )
		 {
		  Logger.log( 59606, "FAILED TO REPORT LOGZIP: "+exc );
		  if( input != null ) try { input.close(); } catch( IOException ignored ) {}
		 }
		if( reportIt != null ) reportIt.closeReport( result );
		break;
		 }
	       default : break;
	      }
	    }
	   // Any failure reason marks the current controller failed and is cleared so the other
	   // controller starts clean.
	   if( failedRea != null )
	    {
	     Logger.log( 59627, failedRea );
	     fetchStates[curIdx] = TaskState.failed;
	     failedRea = null;
	    }
	  if( fetchStates[curIdx] != TaskState.pending )
	    {}
         }
        if( longSleep )
	  DfUtils.sleepMillis( 10*1000 );
	}
	HitDFmon.INSTANCE.unregisterThread( this );
	Logger.log( 59128, "HDI Log Fetch Thread Ending !" );
	// Checked under the lock: a fetch queued while this thread was finishing is picked up by a new
	// thread; otherwise logThreadEnding tells the next startLogCollection to start one.
	synchronized( this )
	 {
	  if( fetchStates[0] == TaskState.pending || fetchStates[1] == TaskState.pending )
	    isStopped();
	  else
	    logThreadEnding = true;
	 }
       }
      catch( ThreadTerminationException exc )
	{
	 Logger.log( 59629, "HDI LOG FETCH THREAD TERMINATION EXCEPTION" );
	}
      catch( RuntimeException exc )
	{
	 new StackTraceRecorder( exc );
	 // An unexpected exception marks whichever controller was being handled as failed and ends the
	 // thread.
	 fetchStates[curIdx] = TaskState.failed;
	}
      }

   @Override
      protected String extraScript( String prefix )
      {
       StringBuilder buff = new StringBuilder(1000);
     // The next two fields pick up the HDI NET
       HostIpEntry entry = getPort( 1 );
       buff.append( prefix+FIELD_NAMES[5]+"=\""+DfUtils.escapeJs(entry.getIpAddress())+"\";\r\n" );
       buff.append( prefix+FIELD_NAMES[6]+"=\""+DfUtils.escapeJs(entry.getInterfaceName())+"\";\r\n" );
       entry = getPort( 2 );
       if( entry != null )
       { buff.append( prefix+FIELD_NAMES[7]+"=\""+DfUtils.escapeJs(entry.getIpAddress())+"\";\r\n" );
       buff.append( prefix+FIELD_NAMES[8]+"=\""+DfUtils.escapeJs(entry.getInterfaceName())+"\";\r\n" );}
       return buff.toString();
      }

    /**
     * Start the LogZip Fetch Thread under a new thread name
     */
    public boolean isStopped()
      {
       // The static prefix string is the lock, so concurrent devices never take the same suffix.
       synchronized( threadNamePrefix )
	{
	 threadName = threadNamePrefix + threadSuffix++;
	 if( threadSuffix > 'Z' )
	   threadSuffix = 'A';
	}
       try
	{
	 logThreadEnding = false;
	 logThread = new Thread( this, threadName );
	 logThread.setDaemon(true);
	 logThread.start();
	 Logger.log( 59130, "Created HDI LogZip Fetch Thread ["+threadName+']' );
	 return true;
	}
       catch( IllegalThreadStateException exc )
	{
	 Logger.log( 59631, "FAILED TO START HDI SERVICE THREAD "+exc );
	 return false;
	}
      }

    /**
     * Queues a log archive fetch for controller 0 or 1 and refuses while one is pending or active.
     * A thread is started when none is alive or the current one has decided to end.
     */
    synchronized boolean startLogCollection( int controller )
       {
        switch( fetchStates[controller] )
	 {
	  case active :
	  case pending :
          {
	  Logger.log( 59632, "UNABLE TO START LOG COLLECTION ON CONTROLLER "+controller+"  : "+fetchStates[controller] );
	  return false;
          }
	  default :
	    fetchStates[controller] = TaskState.pending;
	    fetchTimes[controller] = new Date();
	    if( logThread == null || !logThread.isAlive() || logThreadEnding )
	      isStopped();
	    return true;
	  }
       }

    /**
     * Adopts a controller serial longer than 4 characters as the device serial and moves the
     * storage directory to match. When both serials are usable, controller 1's wins if it equals
     * controller 0's or the current serial; otherwise controller 0's wins. For example, current
     * "TMP…" and two different serials give controller 0's.
     */
    private void renameDeviceDir()
      {
       String oldValue = getField(IDX_SERIAL);
       String newValue = oldValue;
       int countSerial = 0;
       if( serialNumbers[0] != null && serialNumbers[0].length() > 4 )
         countSerial |= 1;
       if( serialNumbers[1] != null && serialNumbers[1].length() > 4 )
         countSerial |= 2;
       switch( countSerial )
       {
	 case 0: Logger.log( 59514, "Both Serial Numbers unusable" );
          break; // Both Numbers unusable
	 case 1: newValue = serialNumbers[0];
	  break; // Controller 0 Serial
	 case 2:newValue = serialNumbers[1];
	  break; // Controller 1 Serial
	 default: if( serialNumbers[1].equals( serialNumbers[0] )
                   || serialNumbers[1].equals( oldValue ) )
                      newValue = serialNumbers[1];
		 else
                      newValue = serialNumbers[0];
       }
       // A serial that would not name a direct child of the HDI directory (one containing a
       // separator or "..", say) is rejected and the old serial kept.
       if( !newValue.equals( oldValue )
           && !isDirectChild( new File( FileStoreDevice.fileStoreDir+File.separatorChar+ storageDirName ), newValue ) )
        {
         Logger.log( 59514, "Serial Number unusable as directory name: "+newValue );
         newValue = oldValue;
        }
       if( !newValue.equals( oldValue ) )
        {
         Logger.log( 59133, "Rename directory from "+oldValue+" to "+newValue );
         File oldDir = new File( FileStoreDevice.fileStoreDir+File.separatorChar+ storageDirName+File.separatorChar+getField(IDX_SERIAL) );
	 // setField comes first, because newDir and prefixName read the updated serial through
	 // getField.
	 setField( IDX_SERIAL, newValue );
         File newDir = new File( FileStoreDevice.fileStoreDir+File.separatorChar+ storageDirName+File.separatorChar+getField(IDX_SERIAL) );
           if( !oldDir.renameTo(newDir) )
	       Logger.log( 59634, "FAILED TO RENAME "+oldDir+" to "+newDir );
         int posSlash;
         String prefixName = FileStoreDevice.fileStoreDir+File.separatorChar+ storageDirName+File.separatorChar+getField(IDX_SERIAL)+File.separatorChar;
         // Each stored path keeps its file name and gets the new directory prefix, so later
         // downloads and reads use the moved files.
         for( int i = 0; i < localPaths.length; i++ )
          {
           posSlash = localPaths[i].lastIndexOf( File.separatorChar );
           localPaths[i] = prefixName+localPaths[i].substring( posSlash+1 );
          }
	}
    }

  /**
   * Resolves both paths canonically; "x" passes, while "../x" or "a/b" fail because the canonical
   * parent is not baseDir. Resolution errors count as not a child.
   */
  private static boolean isDirectChild( File baseDir, String name )
    {
     try
      {
       File child = new File( baseDir, name );
       return baseDir.getCanonicalFile().equals( child.getCanonicalFile().getParentFile() );
      }
     catch( IOException exc )
      { return false; }
    }

  private void writeEventFile( StatusStyles newEvents )
    {
     // An empty table leaves the existing file untouched.
     if( newEvents.tableRows.length < 1 )
      return;
     FileWriter outf = null;
     try
      {
       // The history file is overwritten with rows up to the first null row, each column written
       // as its columnNames element with XML-escaped text.
       outf = new FileWriter( localPaths[4] );
       outf.write( "<?xml version=\"1.0\" ?>\r\n" );
       outf.write( "<Report>\r\n" );
       for( int row = 0; row < newEvents.tableRows.length && newEvents.tableRows[row] != null; row++ )
        {
         outf.write( "<Event>\r\n" );
         for( int col = 0 ; col < newEvents.tableRows[row].length; col++ )
          {
           outf.write( "<"+columnNames[col]+'>' );
           outf.write( DfUtils.escapeXml( newEvents.tableRows[row][col] ) );
           outf.write( "</"+columnNames[col]+'>' );
           outf.write( "\r\n" );
          }
         outf.write( "</Event>\r\n" );
        }
       outf.write( "</Report>\r\n" );
       outf.close();
      }
      catch( IOException  exc )
      { Logger.log( 59635, "FAILED TO RE-WRITE EVENT FILE: "+exc );
        if( outf != null ) try { outf.close(); } catch( IOException ignored ) {} }
    }
}
