package hds.hitrack.dfmon;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Authenticator;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TimeZone;

// ------------------------------------------------------------
/**
 *  This Class is in the Singleton Design Pattern so that this class
 *  can be constructed and werid things like Log Files, Stat Cycles
 *  and Device Managers can be started from here.
 * <br>
 **/
public final class HitDFmon
{
	/** Constructor called only once **/
	private HitDFmon()
	{
		// Set up the Shutdown Hook, so that if the Program is being
		// terminated, the Log and DataStore files will be closed properly
		Runtime.getRuntime().addShutdownHook(new ShutdownHook());
		// Assume we will be running unless told to stop
		running = true;
		idleMode = false;
		// No Daily Report yet
		lastReportDay = 0;
		// Minutes after midnight for the daily report: 9 * 60 + 30 = 570.
		dailyCallMinutes = 570;
		// Keep 2 weeks of logfiles
		keepLogFiles = 14;
		// Set a default ProductName
		productName = "HiTrack";
		instanceId = null;
		// Maps a thread name to its ThreadRestarter. Entries are added and removed from other
		// threads.
		registeredThreads = Collections.synchronizedMap(new HashMap());
		startMillis = new Date().getTime();
		lastConfigTime = new Date();
	} // constructor()
	/**
	 *  Check to see if the whole system is quiet, and if this has been going for a
	 *  long time, the program is terminated.
	**/
	private void checkInactivity()
	{
		// Idle mode never terminates for inactivity.
		if( idleMode )
			return;
		final long nowMillis = new Date().getTime();
		// Use the creation of the DataStore as a start-point
		int minDays = (int)((nowMillis - DataStoreRegistry.getCreateTime().getTime())/(24 * 60 * 60 * 1000));
		Logger.log(12499,"DataStore created " + minDays + " ago");
		int days = (int)((nowMillis - DataStoreRegistry.getCleanUpTime().getTime())/(24 * 60 * 60 * 1000));
		Logger.log(12499,"Backup Running " + days + " ago");
		if( days < minDays )
			minDays = days;
		// Now look through the device list for the last Successful Read
		for( Device dev = Device.findStatic(); dev != null; dev = dev.self() )
		{
			final long devDays = (nowMillis - dev.getDate2(8).getTime())/(24 * 60 * 60 * 1000);
			Logger.log(12499,"Device " + dev + " inactive for " + devDays);
			if( devDays < minDays )
				minDays = (int)devDays;
		} // each device
		Logger.log(12499,"Most Recent Activity in " + minDays + " days");

		// Any activity within the last whole day keeps the program running.
		if( minDays < 1 )
			return;
		// Terminate only if the inactivity limit is configured and has been reached
		int termConfig = ConfigManager.getIntOrDefault("InactiveTimeout", 30);
		// An InactiveTimeout below 1 turns inactivity termination off.
		if( termConfig < 1 )
			return;
		// Terminates only when the quietest source has been inactive for at least InactiveTimeout
		// days.
		if( termConfig > minDays )
			return;
		int sleepConfig = ConfigManager.getIntOrDefault("InactiveSleep", 30);
		// Termination happens only inside this block, so an InactiveSleep of 0 or less never
		// terminates.
		if( sleepConfig > 0 )
		{	long delta = nowMillis - (startMillis - ConfigManager.getIntOrDefault("QueryInterval", 150) * 1000L * 2L);
			delta /= 1000;
			// .. wait for a few minutes and then die
			Logger.log(12499,"Running for " + delta + " already");
			// If the monitor has only just started, it sleeps out the rest of InactiveSleep first.
			// With InactiveSleep 30 and 10 seconds running, it sleeps 20 seconds.
			if( delta < sleepConfig )
			{
				delta = sleepConfig - delta;
				Logger.log(12110,"Sleeping for " + delta + " seconds before Terminating");
				DfUtils.sleepMillis((int)delta * 1000);
			}
			HitDFmon.fatalError(12909,"INACTIVITY TIMEOUT AFTER " + termConfig + " DAYS");
		}
	} // checkInactivity()
	/**
	 *  Called by the monitor to check any registered threads are alive
	**/
	private void checkRegisteredThreads()
	{
		try
		{
			// The map's lock is not held while iterating, so a concurrent register or unregister
			// can throw ConcurrentModificationException. runMonitor catches that and keeps
			// looping.
			final Iterator iter = Collections.synchronizedSet(registeredThreads.keySet()).iterator();
			while( iter.hasNext() )
			{
				final String name = (String)iter.next();
				// An entry removed after its key was read yields null here. The resulting
				// NullPointerException is caught below and ends this pass.
				final ThreadRestarter ts = (ThreadRestarter)registeredThreads.get(name);
				ts.check();
			} // while not finished all threads
		} catch( NullPointerException e )
		{
			Logger.log(12611,"checkRegisteredThreads() Exception!: " + e);
		}
	} // checkRegisteredThreads()
	/**
	 *  Generate a DailyReport once a day, when the 'DailyCall' minute of the
	 *  day has been passed
	**/
	private void checkDailyReport()
	{
		// If the program is still initialising
		if( (new Date().getTime()) < startMillis )
			return;
		nowCalendar.setTime(new Date());
		// Only one report per day number. lastReportDay is loaded from the registry in
		// initSchedule, so a restart on the same day does not repeat it.
		if( nowCalendar.get(Calendar.DAY_OF_YEAR) == lastReportDay )
			return;
		// Now work out how many minutes have passed since the start of the day
		int more = nowCalendar.get(Calendar.HOUR_OF_DAY) * 60 + nowCalendar.get(Calendar.MINUTE);
		// dailyCallMinutes counts minutes since midnight; the default 570 is 09:30.
		if( more < dailyCallMinutes )
			return;
		// A backup or recovered instance skips the report, but still runs housekeeping and marks
		// the day as done.
		if( PrimaryPoller.instance.getState() == StandbyState.BACKUP
		|| PrimaryPoller.instance.getState() == StandbyState.RECOVERED )
			Logger.log(12115,"Daily Report Cancelled as this is Backup");
		else
		{
			Logger.log(12123,"Starting Daily Report: (" + nowCalendar.get(Calendar.HOUR_OF_DAY) + 
					"H:" + nowCalendar.get(Calendar.MINUTE) + "M) > " + dailyCallMinutes);
			generateDailyReport();
			Logger.log(12124,"Daily Report Complete");
		}
		// Housekeeping may end the process through checkInactivity, in which case the day is not
		// recorded.
		runHousekeeping();
		lastReportDay = nowCalendar.get(Calendar.DAY_OF_YEAR);
		// And save that in the DataStoreRegistry so we don't run it if the monitor is restarted
		DataStoreRegistry.setRewriteTime(nowCalendar.getTime());
	} // checkDailyReport()
	
	/**
	 *  Called from the monitor poll loop to check if there a Backup File
	 *  needs to be updated as time has changed
	**/
	private void checkBackupFile()
	{
		backupFileName = DataStoreRegistry.getBackupFileName();
		if( backupFileName == null )
			return;
		// If there are no Devices then just quit
		int devCount = 0;
		for( Device dev = Device.findStatic(); dev != null; dev = dev.self() )
			devCount++;
		if( devCount > 0 )
		{
			final DeviceFileIo fileIo = new DeviceFileIo();
			fileIo.exportCsv(backupFileName);
		}
	} // checkBackupFile()
	/**
	 *  Delete temporary files from the home directory
	**/
	private void deleteTempFiles()
	{
		try
		{
			// Only temp files older than 24 hours are deleted.
			long deleteTime = new Date().getTime() - (24 * 3600 * 1000);
			String home = "." + File.separatorChar;
			String [] list = new File(home).list();
			// list is null if the directory cannot be read; the NullPointerException is caught by
			// the outer handler.
			for( int i = 0; i < list.length; ++i )
			{
				try {
					if( list[i].startsWith("ipw") && list[i].endsWith(".tmp") )
					{	File fDel = new File(list[i]);
						if( fDel.lastModified() < deleteTime )
							Logger.log(12125,"Delete File " + list[i] + " ? " + fDel.delete());
					} // Temp File found
				} catch( Exception e2 )
				{	Logger.log(12506,"Unable to Delete '" + list[i] + "' - " + e2);
				}
			} // each file in the directory
		} catch( Exception e1 )
		{
			Logger.log(12507,"Unable to read home directory - " + e1);
		}
	} // deleteTempFiles()
	/**
	 *  Called from the monitor poll loop to remove ourself from the list of 
	 *  registered threads as we are terminating normally
	**/
	void unregisterThread(PollTask settings)
	{
		// Keyed by thread name, so this must be called from the same thread that registered.
		if( registeredThreads.remove(Thread.currentThread().getName()) == null )
			Logger.log(12628,"FAILED TO REMOVE RESTARTABLE THREAD");
	} // unregisterThread()
	/**
	 *  A class method that can be called if all the program is unable to continue
	**/
	static void fatalError(int eventCode, String msg)
	{
		// running is cleared before logging so the monitor loop stops. System.exit then runs the
		// shutdown hook.
		INSTANCE.running = false;
		Logger.log(eventCode,msg);
		Logger.log(917,"ABOVE ERROR IS FATAL");
		Logger.flush();
		DataStoreRegistry.closeQuietly();
		System.err.println("Fatal Error: See LogFile HiTrack<Date>.log");
		// Exit the program - returning an exit code to indicate failure
		System.exit(1);
	} // fatalError()
	/**
	 *  Report an error that the program can carry on after
	**/
	static void reportError(int eventCode, String msg)
	{
		Logger.log(eventCode,msg);
		Logger.flush();
	} // reportError()
	/**
	 *  Log an error found by a class that records it
	**/
	static void logError(int eventCode, String msg)
	{
		Logger.log(eventCode,msg);
	} // logError()
	/**
	 *  Return the restarter registered for the named thread
	**/
	ThreadRestarter getThread(String name)
	{
		return (ThreadRestarter)registeredThreads.get(name);
	} // getThread()
	ThreadRestarter findThread(String name)
	{
		return getThread(name);
	} // findThread()
	/**
	 *  Register the calling thread, as registerThread does
	**/
	void register(PollTask settings)
	{
		registerThread(settings);
	} // register()
	/**
	 *  Produce the daily report now, as asked from the web pages
	**/
	void requestReport()
	{
		generateDailyReport();
	} // requestReport()
	/**
	 *  Return the Instance ID from the configuration file
	**/
	String getInstanceId()
	{
		// Read once and cached, so later configuration changes do not alter it.
		if( instanceId == null )
			instanceId = ConfigManager.getStringOrDefault("InstanceId","NOTSETII");
		return instanceId;
	} // getInstanceId()
	// ----------------------------------------------------------
	/**
	 *  Run the monitor: start the other services and then loop
	 *  until told to stop.
	**/
	private void runMonitor()
	{
		//*****
		Logger.log(12101,"Configuration Complete");
		Logger.flush();
		// Don't produce a report until two query intervals after starting
		startMillis += ConfigManager.getIntOrDefault("QueryInterval",150) * 1000L * 2L;
		//*****
		String zoneName = ConfigManager.getStringOrDefault("TimeZoneName","");
		if( zoneName.length() > 0 )
		{
			// The zone is set before StartTime is rewritten so that the new value is formatted in
			// the new zone.
			setTimeZone(zoneName);
			Date newDate = null;
			try
			{
				Setting itStart = ConfigManager.getItem("StartTime");
				itStart.setValue(DfUtils.formatDate(new Date(), DfUtils.SLASH_DATE_TIME));
			} catch( CodedException e )
			{
				Logger.log(12529,"Failed to reset StartTime after TimeZone change");
			}
		}
		//*****
		Authenticator.setDefault(new LoginAuthenticator());
		//*****
		startThreads();
		runHousekeeping();
		initSchedule();
		//*****
		Logger.log(12108,"IP Version:   8.0.0.3399 /SSL: 8.0.0.3670 /SNMP: 8.0.0.3670");
		//*****
		// There has to be a job-control mechanism for this
		// thread, so that the whole monitor can be shut-down
		// neatly.
		while( running )
		{
			try {
				// The loop polls about every 1.8 seconds.
				Thread.currentThread().sleep(1800L);
				// Settings are re-read only when the configuration was written after the last
				// check.
				if( ConfigManager.isBeforeLastWrite(lastConfigTime) )
				{
					lastConfigTime = new Date();
					dailyCallMinutes = ConfigManager.getIntOrDefault("DailyCall",dailyCallMinutes);
					keepLogFiles = ConfigManager.getIntOrDefault("KeepLogFiles",keepLogFiles);
				} // changed Configuration
				// Now see if we need to ping the primary application
				PrimaryCallerHandler.maintain();
				checkRegisteredThreads();
				checkBackupFile();
				checkDailyReport();
				Session.purgeExpired();
				// Now check if there are any Report Files that have been sent correctly
				// or that are lost
				ReportFile.cleanupSavedFiles();
				// Make sure all buffered log entries are safely written
				Logger.flush();
			} catch( ThreadTerminationException e )
			{
				// Raised from generateDailyReport when an interrupt is seen; it ends the loop.
				running = false;
			} catch( InterruptedException e )
			{
				Logger.log(12703,"INTERRUPTED !");
				// Just terminate
				running = false;
			} catch( ConcurrentModificationException cme )
			{
				Logger.log(12611,"MODIFICATION EXCEPTION! - " + cme);
				// A concurrent change to a collection only loses this pass; the loop keeps
				// running.
				running = true;
			}
		} // while remaining running
		Logger.log(12204,"PROGRAM TERMINATING");
		Logger.flush();
	} // runMonitor()
	/**
	 *  Write the call home destination into the header of the report file
	**/
	void writeDestination(ReportFile rf, Transport ag)
	{
		if( !rf.verifyReportFile() )
			return;
		final String fName = rf.getField(9);
		final String desc = ag.getAgentName();
		final byte[] buff = new byte[30];
		DfUtils.copyStringPadded(desc,buff,0,30);
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(fName,"rw");
			// Must match the layout written by buildHeader. The 30-byte field at this offset holds
			// the destination.
			raf.seek(destinationOffset);
			raf.write(buff);
			raf.close();
			// Cleared after a successful close so the close below runs only when write or seek
			// failed.
			raf = null;
		} catch( IOException ioe )
		{
			Logger.log(12630,"FAILED TO WRITE CALL HOME DESTINATION TO " + fName + ", " + ioe);
		}
		if( raf != null )
		{
			try {
				raf.close();
			} catch( IOException ioe2 ){}
		}
	} // writeDestination()
	/**
	 *  Static entry-point (class method) for the Application
	**/
	public static void main(String [] args)
	{
		int sysMode = 0;
		String defVersion = "(unknown)";
		String theConfig  = "HitDFmon.config";
		startTime = startDate = new Date();
		try {
			// Get the built in parameters from the inside of the .jar
			ConfigManager.initDefaults();
			String version = ConfigManager.getStringOrDefault("Version",defVersion);
			// ***
			if( args.length == 1 && args[0].equals("?") )
			{
				System.out.println("Hi-Track DF Monitor " + version);
				System.out.println("Usage:-");
				System.out.println("   (configurationFile) {to run monitor}");
				System.out.println("   [import | export] Comma-Delimited-File (configurationFile)");
				System.out.println("   idle (configurationFile)");
				System.out.println("   resetPass");
				System.out.println("where (configurationFile) is optional, and defaults to 'HitDFmon.config'");
				System.out.println("import and export are keywords to allow the device database to be imported or");
				System.out.println("exported to/from a Comma-Delimited file - which must always be specified");
				System.out.println("after the import/export keyword");
				System.exit(0);
			} // ?
			Logger.log(12114,"Hi-Track Monitor " + version + " [" + 
					ConfigManager.getStringOrDefault("BuildId","unknown") + "] STARTING");
			// *****
			if( args.length == 0 )
				sysMode = 1;
			else
			{
				// Keywords are case-insensitive. An unknown first word with extra arguments leaves
				// sysMode 0: the config is loaded and the store opened, but nothing runs.
				if( args[0].equalsIgnoreCase("import") )
					sysMode = 2;
				else if( args[0].equalsIgnoreCase("export") )
					sysMode = 3;
				else if( args[0].equalsIgnoreCase("idle") )
				{
					sysMode = 1;
					INSTANCE.idleMode = true;
					if( args.length > 1 )
						theConfig = args[1];
				}
				else if( args[0].equalsIgnoreCase("resetpass") )	// Set back to DEFAULT
					sysMode = 5;
				else if( args[0].equalsIgnoreCase("showstorage") )	// Diagnostics
					sysMode = 4;
				else if( args.length == 1 )
				{
					sysMode = 1;
					theConfig = args[0];
				}
				// import and export both REQUIRE a filename to operate on - so any keyword
				// has a second parameter specified
				if( sysMode == 2 || sysMode == 3 )
				{
					// args[1] is the CSV file and args[2] the optional config file; further
					// arguments are ignored.
					switch( args.length )
					{
					case 1:
						// fatalError exits, so the break is never reached.
						HitDFmon.fatalError(919,"COMMA-DELIMITED-FILE MUST BE SPECIFIED");
						break;
					case 2:
						break;
					default:
						theConfig = args[2];
						break;
					} // how many arguments
				} // with a keyword
			} // arguments supplied
			// ***
			ConfigManager.load(theConfig);
			ConfigManager.validateConfig();
			DeviceType.registerAll();
			// Only an import opens the DataStore with the flag set.
			DataStoreRegistry.open(sysMode == 2);
			SecretStore.load();
			// ***
			switch( sysMode )
			{
			case 1:
				INSTANCE.runMonitor();
				break;
			case 2:
			case 3:
				final DeviceFileIo dfi = new DeviceFileIo();
				if( sysMode == 2 )
					dfi.importCsv(args[1]);
				else
					dfi.exportCsv(args[1]);
				break;
			case 4:
				INSTANCE.showStorages();
				break;
			case 5:
				UserAccount.resetPasswords();
				// After resetting passwords the monitor runs normally.
				INSTANCE.runMonitor();
				break;
			} // sysMode ?
		} catch( RuntimeException re )
		{	StackTraceRecorder str = new StackTraceRecorder(re);
			Logger.flush();
			// Exit the program - returning an exit code to indicate failure
			System.exit(1);
		}
		Logger.flush();
		// Ends the process even if other threads are still running. The exit code is 0 unless a
		// RuntimeException was caught.
		System.exit(0);
	} // main()
	/**
	 *  Run housekeeping method to check cleanup the Report Files
	 *  That are left when successfully call home has been completed
	**/
	private void runHousekeeping()
	{
		deleteTempFiles();
		Logger.purgeOldLogs();
		ReportFile.deleteStaleReports();
		Transport.deleteOldEntries();
		LocalDirectoryStore.cleanFileStore();
		// Kept last, because it may terminate the process.
		checkInactivity();
	} // runHousekeeping()
	//--------------------------
	/**
	 *  Called from the monitor poll loop to add ourself to the list of 
	 *  registered threads - for later restarting, after termination, 
	 *  if we wish to keep going
	**/
	void registerThread(PollTask settings)
	{
		final String sName = Thread.currentThread().getName();
		ThreadRestarter ts = (ThreadRestarter)registeredThreads.get(sName);
		// The first registration for a thread name is kept; later calls with other settings are
		// ignored.
		if( ts == null )
			registeredThreads.put(sName,new ThreadRestarter(settings));
	} // registerThread()
	/**
	 *  Build a header for writing into this Report File
	**/
	private byte [] buildHeader(String sID)
	{
		// The header is a fixed 154 bytes: fields up to byte 142, the response mode at 142, spaces
		// to 151, and CRLF at 152-153.
		final byte[] buff = new byte[154];
		String sVersion = "unknown";
		String sStarted = "unknown";
		String sTransAddress;
		String [] ifIds = DfUtils.localInterfaceNames(false);
		// Only the first local interface's address is reported.
		if( ifIds.length > 0 )
			sTransAddress = DfUtils.findNicAddress(ifIds[0]).getHostAddress();
		else
			sTransAddress = "unknown";
		// Some sites have a problem with their firewall, and so want to override
		// this value
		String hideIP = ConfigManager.getStringOrDefault("HideIPaddresses","no").toLowerCase();
		if( hideIP.equals("yes") )
			sTransAddress = ConfigManager.getStringOrDefault("HiddenIPText","(hidden)");
		sVersion = ConfigManager.getStringOrDefault("version",sVersion);
		sStarted = ConfigManager.getStringOrDefault("startTime",sStarted);
		// Work out the behaviour for a Report Response from the Desktop
		int repMode = (int)'D';
		String	cterr = ConfigManager.getStringOrDefault("NotifyCommError","no");
		if( cterr.equalsIgnoreCase("yes") )
			repMode = (int)'E';
		else if( cterr.equalsIgnoreCase("local") )
			repMode = (int)'L';
		// Now the Start Time is displayed in the config manager as 
		// YYYY/MM/DD HH:MM:SS but we really just need YYMMDDHHMMSS
		StringBuffer sbt = new StringBuffer();
		// .. pick out the String Components
		sbt.append(sStarted.substring(2,4));
		// The offsets assume the form YYYY/MM/DD HH:MM:SS. A shorter value such as the "unknown"
		// default throws StringIndexOutOfBoundsException, which generateDailyReport catches and
		// logs.
		sbt.append(sStarted.substring(5,7));
		sbt.append(sStarted.substring(8,10));
		sbt.append(sStarted.substring(11,13));
		sbt.append(sStarted.substring(14,16));
		sbt.append(sStarted.substring(17,19));
		sStarted = sbt.toString();
		// padding
		Arrays.fill(buff,(byte)' ');
		// Header (and Device) Data
		int bp = 0;
		bp = DfUtils.copyStringPadded(sID,buff,bp,7);
		bp = DfUtils.copyStringPadded(DfUtils.formatDate(new Date(),DfUtils.SHORT_DATE_TIME),buff,bp,12);
		// Earliest Real Device Offset Depends on the Transport Field size
		transportOffset = bp;
		buff[bp++] = (byte)'F';
		// Now The Transport Fields
		bp = DfUtils.copyStringPadded(sVersion,buff,bp,5);
		bp = DfUtils.copyStringPadded(sTransAddress,buff,bp,15);
		bp = DfUtils.copyStringPadded(sStarted,buff,bp,12);
		// Enough to get 'Desktop'
		bp = copySystemProperty("java.vm.version",buff,bp,20);
		bp = copySystemProperty("os.name",buff,bp,20);
		bp = copySystemProperty("os.version",buff,bp,20);
		// Destination Offset, rewritten later by writeDestination()
		destinationOffset = bp;
		bp = DfUtils.copyStringPadded("destination",buff,bp,30);
		// "Orders"
		buff[bp++] = (byte)repMode;
		// CRLF at the end of the fixed-size header
		bp = 152;
		buff[bp++] = (byte)'\r';
		buff[bp++] = (byte)'\n';
		return buff;
	} // buildHeader()
	/**
	 *  Extract system properties and build the body of a HTM format
	 *  report
	**/
	private String buildReport(String sID)
	{
		final StringBuilder sb = new StringBuilder();
		// *******
		sb.append("<?xml version=\"1.0\" ?>\r\n");
		sb.append("<HTMReport>\r\n");
		// *******
		sb.append("<Host>\r\n");
		writeSystemProperty(sb,"JavaVersion","java.vm.version");
		writeSystemProperty(sb,"OSName","os.name");
		writeSystemProperty(sb,"OSVersion","os.version");
		writeSystemProperty(sb,"OSArchitecture","os.arch");
		sb.append("</Host>\r\n");
		// *******
		sb.append("<LocalInterfaces>\r\n");
		boolean hides = ConfigManager.getStringOrDefault("HideIPaddresses","no")
			.toLowerCase().equals("yes");
		sb.append(DfUtils.xmlElement("HideLocalIP",Boolean.toString(hides)));
		if( !hides )
		{
			final String[] ifs = DfUtils.localInterfaceNames(false);
			for( int ii = 0; ii < ifs.length; ++ii )
			{
				NetworkInterface ni = null;
				try {
					ni = NetworkInterface.getByName(ifs[ii]);
				}catch( SocketException se ){}
				sb.append("<Interface name='");
				sb.append(ifs[ii]);
				sb.append("' address='");
				sb.append(DfUtils.findNicAddress(ifs[ii]));
				sb.append("'>");
				if( ni == null )
					sb.append("null");
				else
					sb.append(ni.getDisplayName());
				sb.append("</Interface>\r\n");
			} // for each local interface
		}
		sb.append("</LocalInterfaces>\r\n");
		// *******
		sb.append("<Time>\r\n");
		sb.append(DfUtils.xmlElement("Timezone",
			TimeZone.getDefault().getDisplayName(true,TimeZone.LONG)));
		sb.append(DfUtils.xmlElement("Started",ConfigManager.getStringOrDefault
			("StartTime","unknown")));
		sb.append(DfUtils.xmlElement("Current",DfUtils.formatDate(new Date(), 
			DfUtils.SLASH_DATE_TIME)));
		sb.append("</Time>\r\n");
		// *******
		sb.append("<Monitor>\r\n");
		sb.append(DfUtils.xmlElement("SiteID",sID));
		sb.append(DfUtils.xmlElement("InstanceId",getInstanceId()));
		sb.append(DfUtils.xmlElement("Version",ConfigManager.getStringOrDefault("Version","unknown")));
		sb.append(DfUtils.xmlElement("BuildId",ConfigManager.getStringOrDefault("BuildId","unknown")));
		sb.append(DfUtils.xmlElement("PollInterval",Integer.toString(ConfigManager.getIntOrDefault("QueryInterval",150))));
		sb.append("</Monitor>\r\n");
		// *******
		if( PrimaryPoller.instance != null )
		{
			sb.append("<Backups>\r\n");
			sb.append(DfUtils.xmlElement("LocalStatus",PrimaryPoller.instance.getState().toString()));
			final ListIterator li = PrimaryCallerHandler.backups.listIterator(0);
			while( li.hasNext() )
			{
				BackupStatus bs = (BackupStatus)li.next();
				sb.append("<Backup>\r\n");
				sb.append(DfUtils.xmlElement("Started",DfUtils.formatDate(bs.startDate,DfUtils.SLASH_DATE_TIME)));
				sb.append(DfUtils.xmlElement("LastCall",DfUtils.formatDate(bs.lastSent,DfUtils.SLASH_DATE_TIME)));
				sb.append(DfUtils.xmlElement("TakeOver",DfUtils.formatDate(bs.takeOverDate,DfUtils.SLASH_DATE_TIME)));
				sb.append(DfUtils.xmlElement("Restore",DfUtils.formatDate(bs.restoredDate,DfUtils.SLASH_DATE_TIME)));
				sb.append(DfUtils.xmlElement("SiteId",bs.statusMessage));
				sb.append(DfUtils.xmlElement("URL",bs.backupName));
				sb.append(DfUtils.xmlElement("Period",Integer.toString(bs.lastStatus)));
				sb.append(DfUtils.xmlElement("Status",bs.statusField.toString()));
				sb.append("</Backup>\r\n");
			} // while another backup listed
			sb.append("</Backups>\r\n");
		} // if primary Poller defined
		// *******
		sb.append("<Transports>\r\n");
		// This reassigns transportOffset as a character offset into the report text, replacing the
		// header offset. Callers must read it straight after each build.
		transportOffset = sb.length();
		// Type Field becomes 'Active' for the response - so just pad it for now
		sb.append("<XferType>FTP   </XferType>");
		sb.append("\r\n");
		// A record for each destination handled by the 'Home Agent'
		for( int ai = 1; ai <= Transport.agentCount(); ++ai )
		{
			Transport cha = Transport.getAgent(ai);
			sb.append("<Transport index='");
			sb.append(ai);
			sb.append("'>\r\n");
			// ***
			sb.append(DfUtils.xmlElement("Type",cha.getAgentType()));
			sb.append(DfUtils.xmlElement("Enabled",cha.getEnabledText()));
			sb.append(DfUtils.xmlElement("Destination",cha.getDestination()));
			sb.append(DfUtils.xmlElement("Proxy",cha.getCallType()));
			sb.append(DfUtils.xmlElement("Description",cha.getTypeName()));
			// ***
			sb.append("</Transport>\r\n");
		} // each agent
		sb.append("</Transports>\r\n");
		// *******
		sb.append("<Devices>\r\n");
		int tot = 0, fail = 0, ok = 0, warn = 0, noMon = 0;
		for( Device dev = Device.findStatic(); dev != null; dev = dev.self() )
		{	++tot;
			// The low four bits of the flags hold the device status
			switch( dev.getStatusFlags() & 0xf )
			{
			case 1:
				++ok;
				break;
			case 2:
				++warn;
				break;
			case 3:
				++noMon;
				break;
			case 4:
			case 6:
				++fail;
				break;
			}
		} // each Device from the root
		sb.append(DfUtils.xmlElement("Total",Integer.toString(tot)));
		sb.append(DfUtils.xmlElement("Failed",Integer.toString(fail)));
		sb.append(DfUtils.xmlElement("OK",Integer.toString(ok)));
		sb.append(DfUtils.xmlElement("NotMonitored",Integer.toString(noMon)));
		if( !idleMode )
		{
			writePollControl(sb,PollGroup.deviceControl,"DF");
			writePollControl(sb,PollGroup.snmpControl,"SNMP");
			writePollControl(sb,PollGroup.swControl,"Software");
		}
		sb.append("</Devices>\r\n");
		// *******
		sb.append("</HTMReport>\r\n");
		// *******
		return sb.toString();
	} // buildReport()
	
	/**
	 *  The Poll Scheduler records the high water mark of the Concurrent
	 *  polls
	**/
	private void writePollControl(StringBuilder sb, PollGroup pc, String group)
	{
		sb.append("<PollControl group='");
		sb.append(group);
		sb.append("'>\r\n");
		ValueHistory vh = pc.getScheduler();
		sb.append(DfUtils.xmlElement("CurrentLoad",Integer.toString(vh.getLatestValue())));
		sb.append(DfUtils.xmlElement("MaxLoad",Integer.toString(vh.getOldestValue())));
		sb.append(DfUtils.xmlElement("MaxTime",DfUtils.formatDate(vh.getOldestTime(),DfUtils.PAREN_DAY_TIME)));
		sb.append("</PollControl>\r\n");
	} // writePollControl()
	/**
	 *  Handy primitive to copy a System Property into the buffer,
	 *  padding it with spaces to the length wanted
	**/
	private int copySystemProperty(String valName, byte[] buff, int offset, int length)
	{
		String vv = System.getProperty(valName);
		return DfUtils.copyStringPadded(vv,buff,offset,length);
	} // copySystemProperty()
	/**
	 *  Handy primitive to show the contents of a System Property within 
	 *  a simple XML Node - to keep everywhere else very readable
	**/
	void writeSystemProperty(StringBuilder sb, String tagName, String propertyName)
	{	sb.append('<');
		sb.append(tagName);
		sb.append('>');
		sb.append(System.getProperty(propertyName));
		sb.append("</");
		sb.append(tagName);
		sb.append(">\r\n");
	} // writeSystemProperty()
	/**
	 *  Show the Storage information for each Device
	**/
	private void showStorages()
	{
		for( Device dev = Device.findStatic(); dev != null; dev = dev.self() )
			dev.showStorage2();
	} // showStorages()
	/**
	 *  Set up the members that schedule the Daily Report
	**/
	private void initSchedule()
	{
		dailyCallMinutes = ConfigManager.getIntOrDefault("DailyCall",dailyCallMinutes);
		keepLogFiles     = ConfigManager.getIntOrDefault("KeepLogFiles",keepLogFiles);
		// Note when the Last time changed and checked
		lastConfigTime = new Date();
		// Set up the ReportByDate
		lastReportCalendar = Calendar.getInstance();
		lastReportCalendar.setTime(DataStoreRegistry.getRewriteTime());
		lastReportDay = lastReportCalendar.get(Calendar.DAY_OF_YEAR);
		nowCalendar = Calendar.getInstance();
		nowCalendar.setTime(new Date());
		Logger.log(12105,"Last Daily Report on " + lastReportDay + ", now " + 
			nowCalendar.get(Calendar.DAY_OF_YEAR) + ", Report at " + dailyCallMinutes);
	} // initSchedule()
	/**
	 *  Set a new time zone into the current session
	**/
	void setTimeZone(String zoneName)
	{
		// This changes the default zone for the whole JVM, not just this session.
		TimeZone.setDefault(TimeZone.getTimeZone(zoneName));
		DfUtils.initFormats();
		Logger.log(12131,"Set TimeZone: " + zoneName);
	} // setTimeZone()
	/**
	 *  Any Service other than the Poller itself has to be initialised
	 *  and then started here
	**/
	private void startThreads()
	{
		Logger.log(122,"Starting other threads");
		HtmlService.initService();
		Transport.loadConfig();
		if( !idleMode )
		{
			PollGroup.initInstances();
			// Called only for its side effect of starting the Poller.
			PrimaryPoller.instance.isStopped();	// Just force the Poller to start
			new SnmpTrapReceiver().start();
		}
	} // startThreads()
	// --------------------------------------------------
	/**
	 *  Produce the Daily Report files for each site, provided there is a
	 *  Call Home Agent to send them.
	**/
	synchronized void generateDailyReport()
	{
		int validCount = 0;
		ReportFile newRp = null;
		// No point generating daily reports if there is no-one to
		// call back for them
		if( Transport.agentCount() < 1 )
			return;
		// If the SiteId is obviously not set, don't report
		String wanted = ConfigManager.getStringOrDefault("SiteId","NOT_SET");
		if( wanted.equals("NOT_SET") )
		{
			Logger.log(12232,"Daily Report not generated: No SiteId defined");
			return;
		}
		// This saves all the possible siteId values
		final List<String> sites = new LinkedList<String>();
		sites.add(wanted);
		Transport.beginHold();
		try {
			// Report on each Device
			for( Device df = Device.findStatic(); df != null; df = df.self() )
			{
				// Skip this device if it is screened off
				try {
					int dfFlags = df.getStatusFlags();
					// Status 3 is counted as not monitored in buildReport; such devices are
					// skipped and do not count toward validCount.
					if( (dfFlags & 0xf) == 3 )
					{
						Logger.log(12116,"Device: " + df.getField(-2) + " [ x" + DfUtils.toHex(df.getAddress(),8) + "] " + "Not Reported");
						continue;
					}
					Logger.log(12102,"Producing Daily Report for: " + df.getField(-2) );
					// Note the name of each site, so that one report is produced per site
					df.setChar('P');
					int found = 0;
					String test = df.getField(3);
					// Site names are compared case-insensitively and the first spelling seen is
					// kept. The configured SiteId is always first.
					for( String str : sites )
					{
						if( test.equalsIgnoreCase(str) )
						{
							found = 1;
							break;
						}
					}
					if( found == 0 )
						sites.add(test);
				} catch( Exception e )
				{
					final String genericName = e.getClass().getName();
					// An interrupt means this thread is being terminated
					if( "java.io.InterruptedIOException".equals(genericName)
					||  "java.lang.InterruptedException".equals(genericName) )
						throw new ThreadTerminationException(true);
					Logger.logException(12612,e,"DEVICE REPORT FAILED " + e);
					continue;
				}
				++validCount;
			} // for each Device
			// Without at least one reported device, nothing is written unless InactiveTransport is
			// yes.
			if( validCount > 0 || "yes".equalsIgnoreCase(ConfigManager.getStringOrDefault("InactiveTransport","no")) )
			{
				for( String site : sites )
				{
					// Now write out the two entries (even for a Generic poll) into a Daily call file
					ReportFile rfHeader = new ReportFile(null,CONFIG_NAME,'P');
					rfHeader.setField(3,site);
					// buildHeader sets transportOffset for the next line, and buildReport resets
					// it for the tail. Each build must come right before its setOffset.
					rfHeader.writeBytes(buildHeader(site));
					rfHeader.setOffset(transportOffset);
					rfHeader.closeReport(true);
					// Create the File and write out the Daily Report
					ReportFile rfTail = new ReportFile(null,CONFIG_NAME,'P');
					rfTail.setField(3,site);
					rfTail.writeText(buildReport(site));
					rfTail.setOffset(transportOffset);
					rfTail.closeReport(true);
				} // for each site
			} // at least one device 
		} catch( ThreadTerminationException tte )
		{
			throw tte;
		} catch( Exception e )
		{
			final String eName = e.getClass().getName();
			// An interrupt means this thread is being terminated
			if( "java.io.InterruptedIOException".equals(eName)
			||  "java.lang.InterruptedException".equals(eName) )
				throw new ThreadTerminationException(true);
			Logger.log(12613,"FAILED TO CREATE DAILY REPORT - " + e);
		} finally {
			// endHold runs even when a termination is rethrown.
			Transport.endHold();
		}
	} // generateDailyReport()
	// --------------------------------------------------
	//**********************************************************
	// Class variables
	//
	static       final HitDFmon INSTANCE = new HitDFmon();
	/** The names the services use for the instance that registers and restarts threads, makes
	 *  the daily report on request and sets the time zone. */
	static       final HitDFmon taskMonitor = INSTANCE, threadRestarters = INSTANCE,
	                            dailyReport = INSTANCE, timeSource = INSTANCE;
	static       final String CONFIG_NAME = "htdf_cfg";
	                   static Date   startDate, startTime;
	
	//**********************************************************
	// Private class variables
	//
	private int dailyCallMinutes;
	private int lastReportDay,keepLogFiles,transportOffset;
	private String productName,backupFileName;
	private String instanceId;
	private Date lastConfigTime;
	private Map registeredThreads;
	private long startMillis;
	/**
	 * buildHeader puts the field at 7+12+1+5+15+12+20+20+20 = 112 and reassigns this value each
	 * time.
	 */
	private static int destinationOffset = 112;
	private      boolean running,idleMode;
	private      Calendar lastReportCalendar,nowCalendar;
	private static final int DEFAULT_WAIT_MILLIS = 12000;
} // class-definition
// ------------------------------------------------------------
// EOF
