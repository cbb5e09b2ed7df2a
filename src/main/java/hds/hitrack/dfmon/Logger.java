package hds.hitrack.dfmon;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;

/**
 * Each instance of this class represents a single log message.  As each
 * message is generated, an object of this type is constructed and added to
 * a chain of log objects.  The flush method of the class manages all
 * marshalling of this object chain to the appropriate log file.
 *
 */
final class Logger
{
	private static final int BASE_LOG_ID = 99000;

	/**
	 * A string containing the message to be logged.  It must already be
	 * completely expanded prior to this object being created.
	 */
	private String message;
	
	/**
	 * Each entry contains the numeric identifier associated with the error
	 * that generated it.
	 */
	private int logId;
	
	/**
	 * The name of the thread that created this message.
	 */
	private String threadName;
	
	/**
	 * The time at which this log message was constructed.  This does
	 * not include the time that the message took getting to disk.
	 */
	private Date timestamp = new Date ();
	
	//  ---------- CHAIN/QUEUE MANAGEMENT FIELDS ----------
	
	private static Object LOCK = new Object ();
	private static Logger head = null;
	private static Logger tail = null;
	
	private static GregorianCalendar calendar = null;
	private static SimpleTimeZone utcZone = null;
	private static String logDirectory = "./";
	private static Date lastRotation = new Date ();
	
	/**
	 * A static used to keep track of the current number of Logger objects
	 * in existence.
	 */
	private static int liveCount = 0;
	
	/**
	 * The lowest number of log entries known to have been on the chain
	 * since the high water mark was last taken.
	 */
	private static int lowWaterMark = -1;
	
	/**
	 * The highest number of log entries known to have been on the chain
	 * since the low water mark was last taken.
	 */
	private static int highWaterMark = 0;
	
	private static boolean rotationPending = false;
	
	/**
	 * Set at the end of the first flush; until then every message is
	 * also written to the console.
	 */
	private static boolean initialized = false;

	private static boolean headerWritten = false;
	
	private static String currentDay = null;
	private static String logNameBase = null;
	private static String version = null;
	private static String startTime = null;

	private static final int FLAG_BIT_1		= 0x00000001;
	private static final int FLAG_BIT_2		= 0x00000002;
	private static final int FLAG_BIT_4		= 0x00000004;
	private static final int FLAG_BIT_8		= 0x00000008;
	private static final int FLAG_MASK_15	= 0x0000000F;
	private static final int FLAG_BIT_16	= 0x00000010;
	private static final int FLAG_BIT_32	= 0x00000020;
	private static final int FLAG_BIT_64	= 0x00000040;
	private static final int FLAG_BIT_128	= 0x00000080;
	private static final int FLAG_BIT_256	= 0x00000100;
	private static final int FLAG_BIT_512	= 0x00000200;
	private static final int FLAG_BIT_1024	= 0x00000400;
	private static final int FLAG_MASK_16	= 0x0000FFFF;

	/**
	 * IDs are zero-padded to five digits, e.g. 42 becomes "00042".
	 */
	private static final DecimalFormat ID_FORMAT = new DecimalFormat ("00000");
	
	private Logger next;
	
	/**
	 * The console echo happens before taking LOCK, so output order can differ from queue order
	 * between threads.
	 */
	private Logger (int logId, String message)
	{
		//  Set the fields of this message
		this.message = message;
		this.logId = logId;
		this.threadName = Thread.currentThread().getName ();

		//  Echo to the console when flag 1 is set or before the
		//  first flush has completed
		if (ConfigManager.isFlagSet (1) || !initialized)
		{
			System.out.println (message);
		}
		
		synchronized (LOCK)
		{
			++liveCount;
			if (liveCount > highWaterMark)
			{
				highWaterMark = liveCount;
			}
			
			// An empty queue is marked by a null head. Tail is only read when head is set.
			if (head == null)
			{
				head = this;
			}
			else
			{
				tail.next = this;
			}
			
			// Appending at the tail keeps messages in creation order for flush.
			tail = this;
			this.next = null;
		}
	}

	/**
	 * Queue a message for the log.
	 * 
	 * @param msgId The numeric identifier of the message
	 * @param msg The message text
	 */
	static void log (int msgId, String msg)
	{
		// The constructor queues the message itself, so the new object is not kept.
		new Logger (msgId, msg);
	}
	
	static void purgeOldLogs ()
	{
		//  Get the set of {Directory, Base File Name Template}
		//  or {Base File Name Template} as an array to vet each file name
		//
		int keepDays = ConfigManager.getIntOrDefault ("KeepLogFiles", 14);
		String nameTemplate = ConfigManager.getStringOrDefault ("LogNameTemplate", "HiTrack");
		// A separator at position 0 is treated as having no directory, and the working directory
		// is used.
		int loc = nameTemplate.lastIndexOf (File.separatorChar);
		String logDirName = null;
		String logNameBase = null;
		if (loc > 0)
		{
			logDirName = nameTemplate.substring (0, loc);
			logNameBase = nameTemplate.substring (loc + 1);
		}
		else
		{
			logDirName = System.getProperty ("user.dir");
			logNameBase = nameTemplate;
		}
		
		if (ConfigManager.isFlagSet (1))
		{
			log (99409, "Log File Directory Path: " + logDirName);
		}
		File logDir = new File (logDirName);
		if (!logDir.isDirectory ())
		{
			log (99710, "NOT A DIRECTORY: " + logDirName);
			return;
		}
		
		String [] list = logDir.list ();
		for (int index = 0; index < list.length; ++index)
		{
			String name = list [index];
			File check = new File (logDir, name);
			if (check.isFile ())
			{
				if (ConfigManager.isFlagSet (1))
				{
					log (99411, "Checking File: " + name);
				}
				// A log name is the base plus 8 digits plus ".log", i.e. 12 characters longer than
				// the base.
				if (name.length () == (logNameBase.length () + 8 + 4))
				{
					if (name.startsWith (logNameBase) && name.endsWith (".log"))
					{
						try
						{
							// Names whose 8 characters are not numeric are skipped and kept.
							Integer.parseInt (name.substring (logNameBase.length (), logNameBase.length () + 8));
						}
						catch (NumberFormatException nfe)
						{
							continue;
						}
						//	Verified as a log file name
						if (((new Date ().getTime () - check.lastModified ())) > (keepDays * 24L * 3600L * 1000L))
						{
							//	Clear out the old file
							if (check.delete ())
							{
								// Age uses long arithmetic. The default of 14 days is
								// 1,209,600,000 ms.
								log (99112, "Delete: " + name);
							}
							else
							{
								log (99712, "FAILED TO DELETE: " + name);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * The live count drops only when the collector finalizes an entry, so it lags behind flushes.
	 */
	@Override
	protected void finalize ()
	{
		synchronized (LOCK)
		{
			--liveCount;
			if ((lowWaterMark < 0) || (liveCount < lowWaterMark))
			{
				lowWaterMark = liveCount;
			}
		}
	}

	static String describe (HttpRequest hsd)
	{
     	StringBuilder result = new StringBuilder ();
		return result.toString ();
	}

	static Date getLastRotation ()
	{
		return lastRotation;
	}
	
	private static int computeOffset (Calendar cal)
	{
		return (0);
	}

	private static void closeQuietly (RandomAccessFile file)
	{
		if (file != null)
		{
			try
			{
				file.close ();
			}
			catch (IOException e)
			{
				//  Ignored, nothing more can be done anyways
			}
		}
	}
	
	/**
	 * This logs the message and then at most the top four stack frames, all under the same id.
	 */
	static void logException (int msgId, Exception e, String msg)
	{
		log (msgId, msg);
		StackTraceElement [] ste = e.getStackTrace ();
		for (int i = 0; (i < 4) && (i < ste.length); ++i)
		{
			log (msgId, "--[" + i + "]-- " + ste[i]);
		}
	}

	private static void writeHeader (RandomAccessFile dest)
	{
		//  Write start-up information to log file
		String crlf = "\r\n";

		int dailyCall = -1;
		String callTime = "(unknown)";
		try
		{
			// DebugFlags is read first. If it is missing, DailyCall is not read and callTime stays
			// "(unknown)".
			int flags = ConfigManager.getIntOrThrow ("DebugFlags");
			dailyCall = ConfigManager.getIntOrThrow ("DailyCall");
		}
		catch (CodedException ke)
		{
			//  Ignored, the defaults above stay in place
		}

		DecimalFormat df = null;
		if (dailyCall >= 0)
		{
			df = new DecimalFormat ("00");
			// DailyCall is minutes after midnight, e.g. 450 gives "07:30".
			callTime = new String (df.format (dailyCall / 60) + ':' + df.format (dailyCall % 60));
		}
		
		String separator = "********************************************************************************\r\n";

		try
		{
			dest.writeBytes (separator);

			StringBuffer sb = new StringBuffer ();
			sb.append ("Started:        ").append (startTime).append (crlf);
			dest.writeBytes (sb.toString ());

			sb.setLength (0);
			sb.append ("Current Date:   ").append (DfUtils.formatDate (new Date (), DfUtils.LONG_DAY_DATE)).append (crlf);
			dest.writeBytes (sb.toString ());

			sb.setLength (0);
			sb.append ("Version:        ").append (version).append ("   [").append (ConfigManager.getStringOrDefault("BuildId", "unknown")).append (']').append (crlf);
			dest.writeBytes (sb.toString ());

			sb.setLength (0);
			sb.append ("Java VM:        ").append (System.getProperty ("java.vm.version")).append (crlf);
			dest.writeBytes (sb.toString ());

			sb.setLength (0);
			sb.append ("Host OS:        ").append (System.getProperty ("os.name")).append (' ').append (System.getProperty ("os.version")).append (crlf);
			dest.writeBytes (sb.toString ());
			
			String [] nicNames = DfUtils.localInterfaceNames (false);
			for (int index = 0; index < nicNames.length; ++index)
			{
				sb.setLength (0);
				sb.append ("NIC [").append (index).append ("]         ").append (nicNames [index]).append (" '").append (DfUtils.findNicAddress (nicNames [index])).append ("' = ");
				NetworkInterface nic = NetworkInterface.getByName (nicNames [index]);
				if (nic == null)
				{
					sb.append ("(null)");
				}
				else
				{
					sb.append (nic.getDisplayName ());
				}
				sb.append (crlf);
				dest.writeBytes (sb.toString ());
			}

			int agentCount = Transport.agentCount ();
			sb.setLength (0);
			sb.append ("Transports:     ").append (agentCount).append (crlf);
			dest.writeBytes (sb.toString ());
			
			for (int index = 1; index <= agentCount; ++index)
			{
				Transport agent = Transport.getAgent (index);
				if (agent != null)
				{
					dest.writeBytes (agent.getTypeName ());
				}
				else
				{
					dest.writeBytes ("Agent [" + index + "] missing");
				}
				dest.writeBytes (crlf);
			}

			dest.writeBytes ("   **********   Following Configuration Items Changed:\r\n");
			
			Enumeration config = ConfigManager.getItemEnumeration ();
			while (config.hasMoreElements ())
			{
				Setting val = ConfigManager.nextItem (config);
				
				//  Skip items that carry flag 0x100 or lack flag 2
				if (((val.flags & 0x100) != 0) || ((val.flags & 2) == 0))
				{
					// Only items with flag 2 set and flag 0x100 clear are listed.
					continue;
				}
					sb.setLength (0);
					sb.append (val.label).append (": ");
					// Labels are padded so values start at column 25.
					while (sb.length () < 24)
					{
						sb.append (' ');
					}
					sb.append (val.value);
					if (val.label.equals ("DailyCall"))
					{
						sb.append ("  (" + callTime + ')');
					}
					sb.append (crlf);
					dest.writeBytes (sb.toString ());
			}

			dest.writeBytes (separator);
			// This is set only after a complete header, so a failed header is retried on the next
			// write.
			headerWritten = true;
		}
		catch (InterruptedIOException iioe)
		{
			// An interrupted write is turned into a thread stop rather than being ignored.
			throw new ThreadTerminationException (true);
		}
		catch (IOException ioe)
		{
		}
		
	}
	
	/**
	 * This is the method that does the hard work of making sure that all
	 * messages in the chain get into the correct daily log.  It handles
	 * all file names
	 */
	static void flush ()
	{
		RandomAccessFile dest = null;
		Logger ptr = null;
		boolean allQuiet = true;
		
		synchronized (LOCK)
		{
			// The whole chain is detached under the lock and written without it, so messages
			// logged meanwhile start a new chain for the next flush.
			ptr = head;
			head = null;
			tail = null;
		}
		
		//  Read the log settings only once
		if (logNameBase == null)
		{
			// Settings are read on the first flush only. The template is used as a path prefix of
			// the daily file name.
			logNameBase = ConfigManager.getStringOrDefault ("LogNameTemplate", "NoTemp");
			version = ConfigManager.getStringOrDefault ("Version", "(unknown)");
			startTime = ConfigManager.getStringOrDefault ("StartTime", "(unknown)");
		}
		
		while (ptr != null)
		{
			Logger deleteMe = ptr;
			ptr = ptr.next;
			String day = DfUtils.formatDate (deleteMe.timestamp, DfUtils.COMPACT_DATE);
			// A change of day closes the current file, so entries after it go to the next day's
			// file.
			if ((currentDay == null) || (!currentDay.equals (day)))
			{
				try
				{
					if (dest != null)
					{
						dest.close ();
						dest = null;
					}
					currentDay = day;
					lastRotation = new Date ();
				}
				catch (InterruptedIOException iioe)
				{
					throw new ThreadTerminationException (true);
				}
				catch (IOException eioe)
				{
					// On a close failure the rest of the detached chain is dropped, not requeued.
					return;
				}
			}
			
			StringBuffer sb = new StringBuffer (8) ;
			String time = DfUtils.formatDate (deleteMe.timestamp, DfUtils.TIME_MILLIS);
			String id = ID_FORMAT.format (deleteMe.logId);
			// Default thread names are shortened, e.g. "Thread-12" becomes "T'-12".
			if (deleteMe.threadName.startsWith ("Thread"))
			{
				sb.append ("T'").append (deleteMe.threadName.substring (6));
			}
			else
			{
				sb.append (deleteMe.threadName);
			}
			sb.append ("    ");
			// The tag is padded then cut to exactly four characters, so "T'-12" is written as
			// "T'-1".
			sb.setLength (4);
			

			String entry = new String (time + " [" + sb + "] " + id + " " + deleteMe.message + "\r\n");
			try
			{
				if (dest == null)
				{
					// Files open in append mode. A new, empty file gets the start-up header first.
					dest = new RandomAccessFile (logNameBase + currentDay + ".log", "rw");
					long fileLength = dest.length ();
					dest.seek (fileLength);
					if (fileLength == 0)
					{
						//  Write start-up information to log file
						writeHeader (dest);
					}
				}
				
				// This writes the header once per run even when appending to an existing day file.
				if (!headerWritten)
				{
					writeHeader (dest);
				}
				
				dest.writeBytes (entry);
			}
			catch (InterruptedIOException iioe)
			{
				closeQuietly (dest);
				throw new ThreadTerminationException (true);
			}
			catch (IOException bad)
			{
				// On a write failure the remaining detached entries are dropped.
				closeQuietly (dest);
				return;
			}

			//  Message 99461 does not count as activity
			if (deleteMe.logId != 99461)
			{
				allQuiet = false;
			}
			
			//  Release the references held by the flushed entry
			deleteMe.next = null;
			deleteMe.threadName = null;
			deleteMe.message = null;
			deleteMe.timestamp = null;
		}

		closeQuietly (dest);
		
		//  When other messages were logged reset the record of the
		//  chain size
		if (!allQuiet)
		{
			// The water marks reset only when something other than message 99461 was written.
			synchronized (LOCK)
			{
				lowWaterMark = -1;
				highWaterMark = 0;
			}
		}
		
		// From now on, console echo depends only on flag 1.
		initialized = true;
	}
	
}
