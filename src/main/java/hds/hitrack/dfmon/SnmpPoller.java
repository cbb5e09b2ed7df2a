/*
 * Polls fibre-channel devices over SNMP for a poll dispatcher, using an event-driven SNMP manager
 * that this class also listens to. onRecordQueued drives each poll: resetState clears the
 * counters, validateConfig checks the device record, and tryLocalInterfaces binds each candidate
 * local address through bindLocalAddress until one reaches the device. A loop guarded by
 * checkPollLimits then calls fetchNextOid while the device type is unknown and pollObjects once it
 * is known. The response listener writes lastResponseId, which pollObjects waits on while pumping
 * events. Timeouts pass through handleError, finishIteration and resetIteration, which share
 * iteration and statusMessage to show "Timeout. #n" in the device status and restore the earlier
 * text afterwards.
 */
package hds.hitrack.dfmon;

import pelmelor.PelmeLorException;
import pelmelor.SNMPObject;
import pelmelor.SNMPObjectList;
import pelmelor.Snmpmgr;
import pelmelor.SnmpmgrBadPacketEvent;
import pelmelor.SnmpmgrDiscoveryRequestEvent;
import pelmelor.SnmpmgrDiscoveryResponseEvent;
import pelmelor.SnmpmgrErrorEvent;
import pelmelor.SnmpmgrEventListener;
import pelmelor.SnmpmgrHashPasswordEvent;
import pelmelor.SnmpmgrInformRequestEvent;
import pelmelor.SnmpmgrPacketTraceEvent;
import pelmelor.SnmpmgrReadyToSendEvent;
import pelmelor.SnmpmgrReportEvent;
import pelmelor.SnmpmgrResponseEvent;
import pelmelor.SnmpmgrTrapEvent;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.TooManyListenersException;

final class SnmpPoller extends DevicePoller implements SnmpmgrEventListener
{
	private static final int defaultPollTimeout = 30000;


	private static final String[] errorStatusNames =
	{
		"Okay", "Too Big", "No Such Name", "Bad Value", "Read Only", "General Error", "No Access",
		"Wrong Object Type", "Wrong Length", "Wrong Encoding", "Wrong Value", "No Creation",
		"Inconsistent Value", "Resource Unavailable", "Commit Failed", "Undo Failed",
		"Authorization Error", "Not Writable",  "Inconsistent Name"
	};


	/**
	 * Formats the device index into the thread name with a literal "SP" prefix and at least two
	 * digits, so index 7 becomes "SP07" and 123 becomes "SP123".
	 */
	private static final DecimalFormat deviceIdFormat = new DecimalFormat("SP00");



	// Settings from Configuration file.
	//
	private static int   snmpTimeout    = 9;
	/**
	 * checkPollLimits ends the poll once the iteration counter exceeds this value, so with 5 the
	 * poll stops when iteration reaches 6.
	 */
	private static int   snmpIterations = 5;
	/**
	 * Maximum poll length in seconds; resetState turns it into pollDeadline, and zero or less
	 * disables the time check.
	 */
	private static int   snmpMaxPeriod  = 600;
	private static int   pollDelay      = 150;
	/**
	 * Base local port; each poller binds to this plus its device index, so with 6161 device 3 uses
	 * 6164 and no two pollers share a port.
	 */
	private static int   snmpPollPort   = 6161;
	/**
	 * Upper bound on SNMP operations per poll, checked against opCount; zero or less disables it.
	 */
	private static int   snmpOpLimit    = 999;
	/**
	 * Timeouts numbered below this are not logged by handleError; with 3, only the third and later
	 * timeouts of a run appear in the log.
	 */
	private static int   snmpToReport   = 3;
	/**
	 * Time of the last configuration read, compared by loadSettings with the configuration's last
	 * write; it starts at time zero.
	 */
	private static Date  configLoadedTime = new Date( 0L );

	/** Placeholder name */
	private static String unknownName  = "*unknown";



	/** True if performing OID scan */
	private boolean mibWalk;
	/**
	 * Set by bindLocalAddress to the SNMP version tag, the security name and the community or
	 * user, e.g. "V1:name (community)".
	 */
	private String  deviceLabel;
	/**
	 * Device status text saved before timeouts overwrite field 4, so finishIteration and
	 * checkPollLimits can put it back; holds unknownName until a value is captured.
	 */
	private String  statusMessage;
	/**
	 * OID last requested or received; during a walk each GetNext starts from it.
	 */
	private String  currentOid;
	private SecurityConfig securityConfig;
	private SnmpDevice deviceType;
	private Snmpmgr snmpManager;
	private FibreDevice device;
	private HostIpEntry devicePort;
	/**
	 * Cleared by any step that ends the poll; checkPollLimits returns false once it is cleared.
	 */
	private boolean polling;
	/**
	 * Set once any fetch succeeds; it chooses between the "Timed Out" and "No Response" incidents
	 * and decides whether results are processed after the loop.
	 */
	private boolean responded;
	/**
	 * True only after the device type reported allDone; onRecordQueued evaluates the collected
	 * data only then.
	 */
	private boolean pollOk;

	/**
	 * Pass counter: each loop pass raises it, and finishIteration sets it back to 1 after a
	 * success, so it grows only over passes that keep failing.
	 */
	private int  iteration;
	private int  maxTimeoutCount;
	private int  timeoutTotal;
	/**
	 * Request id carried by the latest response event; compared with the id just sent to tell when
	 * the reply has arrived.
	 */
	private int  lastResponseId;
	private Date pollDeadline;

	/**
	 * Completed SNMP operations in this poll; it also serves as the request id of the next
	 * request.
	 */
	private long opCount;
	private long totalFetchTime;
	private long shortestFetch;
	private long longestFetch;
	private boolean fetchTimed;

	private String lastValue;
	private String deviceTypeName;

	private byte[] lastValueBytes;



	/**
	 * Configures one SNMP manager per poller and registers this object as its event listener, so
	 * the manager's events land in the listener methods below. Setup failures are only logged,
	 * leaving the manager partly configured or null.
	 */
	SnmpPoller( int deviceIndex )
	{
		super(deviceIndex );
		loadSettings();

		threadName = deviceIdFormat.format( deviceIndex );
		dispatcher = PollGroup.snmpControl;

		try
		{
			snmpManager = new Snmpmgr();
			snmpManager.addSnmpmgrEventListener( this );
			snmpManager.setRuntimeLicense( ConfigManager.buildKey( 2 ) );
			snmpManager.setLocalPort( snmpPollPort + deviceIndex );
			snmpManager.config( "GuiAvailable=false" );

			lastPollTime = 327680 + deviceIndex;
			isStopped();

		}
		catch( PelmeLorException ipe )
		{
			Logger.log( 30601,
				"UNABLE TO START SNMP SERVICE: " + ipe );
		}
		catch( TooManyListenersException tmle )
		{
			Logger.log( 30602,
				"TOO MANY LISTENERS !" );
		}
	}



	// Returns false once the poll must stop: not polling, max poll period
	// exceeded, too many timeouts or too many SNMP operations.
	//
	boolean checkPollLimits()
	{
		if( ! polling ) return (false);

		// The deadline check comes first, so a poll that is both too long and timing out is
		// reported as "Poll Time Exceeded" and also changes the device status through
		// modifyStatus.
		if( snmpMaxPeriod > 0  &&  new Date().after(pollDeadline) )
		{
			// Performing a poll too long.
			polling = false;
			pollOk = false;

			reportIncident( 2, "Poll Time Exceeded", "Poll Time Exceeded" );
			device.modifyStatus( 15, 3 );

			Logger.log( 30640, "Device: " + device.toString() +
				" - max Poll Time Exceeded" );

			return (false);
		}
		else
		if( iteration > snmpIterations )
		{
			// Too many passes without success: the saved status text is restored unless none was
			// captured, and the incident text depends on whether the device ever answered.
			polling = false;
			pollOk = false;

			Logger.log( 30508,
				"Poll ended after execessive timeouts" );

			if( ! statusMessage.equals(unknownName) )
			{
				device.setField( 4, statusMessage );
			}

			if( responded )
				reportIncident( 2,
					"Timed Out", "Timeout Count Exhausted" );
			else
				reportIncident( 2,
					"No Response", "Timed Out With No Response" );

			return (false);
		}
		else
		if( snmpOpLimit > 0  &&  opCount > snmpOpLimit )
		{
			// Unlike the two branches above, this one takes the device out of monitoring through
			// failDevice instead of only ending this poll.
			StringBuilder msg = new StringBuilder();
			msg.append( "<p>Too many SNMP operations have been performed in the current poll." );
			msg.append( "<br>The poll has been terminated after " + opCount + " operations." );
			msg.append( "<br>This limit is defined by 'SNMPopLimit' in the configuration file.</p>" );

			failDevice( "Max Poll Count Exceeded", msg.toString() );

			return (false);
		}


		return (true);
	}



	/**
	 * Treats timeouts and bad packets as retryable: it returns true after counting and displaying
	 * them, and false for any other message so callers fall back to their own failure handling.
	 * For a timeout it raises timeoutTotal and the highest timeout number seen; with snmpToReport
	 * at 3, timeout #2 is not logged but #3 is, while bad packets are always logged.
	 */
	private boolean handleError( String errorMsg, int nextIteration )
	{
		if( errorMsg.equals("Timeout.")  ||  errorMsg.indexOf("Bad packet") >= 0 )
		{
			boolean log;
			String targetOid = "*unknown*";

			// The OID of the first pending object, if there is one, names the failed request in
			// the log line.
			if( snmpManager.getObjects().size() > 0 )
				targetOid = snmpManager.getObjects().item(0).getOid();

			log = true;

			if( errorMsg.equals("Timeout.") )
			{
				++timeoutTotal;
				if( nextIteration > maxTimeoutCount ) maxTimeoutCount = nextIteration;
				log = (nextIteration >= snmpToReport);
			}

			if( log )
			{
				Logger.log( 30113,
						errorMsg + " #" + nextIteration + ", " + device.toString() +
							" ObjId: " + targetOid );
			}

			// Display the timeout in the device status.  If at first iteration
			// remember current device status.
			//
			if( nextIteration == 1 )
			{
				statusMessage = device.getField( 4 );
			}

			// For example the status becomes "Timeout. #2"; finishIteration later puts back the
			// text saved at the first iteration.
			device.setField( 4, errorMsg + " #" + nextIteration );
			return (true);
		}
		else
			return (false);
	}



	/**
	 * Walks the device's tree one GetNext at a time from currentOid, replacing currentOid with the
	 * OID returned. In a walk the pair is only stored and logged; otherwise the value goes to
	 * device.detectType, and once the device yields a type this poller aligns the SNMP version and
	 * becomes the type's listener, so the next pass in onRecordQueued calls pollObjects instead.
	 */
	private void fetchNextOid()
	{
		boolean firstIteration = true;

		SNMPObjectList		objects;


		if( ConfigManager.isFlagSet( 1088 ))
		{
			Logger.log( 30409, "Fetching OID: " + currentOid );
		}

		String lastOid = currentOid;

		try
		{
			// The request id is the operation count, the same scheme pollObjects uses.
			snmpManager.setRequestId( (int) opCount );
			snmpManager.getObjects().clear();
			snmpManager.getObjects().add( new SNMPObject(currentOid) );
			snmpManager.sendGetNextRequest();


			// An empty object list after the request ends this pass without counting an operation.
			if( snmpManager.getObjects().isEmpty() )
			{
				Logger.log( 30210, "Received No Objects" );
				return;
			}

			objects = snmpManager.getObjects();
			currentOid = objects.item(0).getOid();
			lastValueBytes = objects.item(0).getValue();

			// Stays true only when an exception was caught, and the catch block returns before
			// the checks below.
			firstIteration = false;
		}
		catch( PelmeLorException e )
		{
			// Retryable errors only end the pass, so the loop in onRecordQueued tries again on its
			// next iteration; any other error takes the device out of monitoring.
			if( ! handleError( e.getMessage(), iteration ))
			{
				Logger.log( 30614,
					"IP WORKS FAILURE: " + e );

				reportIncident( 2,
					"SNMP Command Failed", "SNMP Command Failed" );

				StringBuilder msg = new StringBuilder();
				msg.append( "<p>An SNMP operation has failed during the poll." );
				msg.append( "<br>Polling has has been disabled on this device. " );
				msg.append( "<br>Investigate the cause of the failure (see today's logfile)" );
				msg.append( " before re-enabling this device.</p>" );

				failDevice( "SNMP Command Failed", msg.toString() );
			}

			return;
		}


		// Restore the normal status message to the device record.
		//
		finishIteration();

		// A missing value is replaced by a single-byte array so the String conversion below always
		// has an array to read.
		if( lastValueBytes == null  ||  firstIteration )
			lastValueBytes = new byte[1];

		lastValue = new String( lastValueBytes );


		// Protect against infinate loop...
		//
		if( !firstIteration  &&  currentOid.equals(lastOid) )
		{
			// A GetNext that returns the OID it was given would repeat forever, so the device is
			// taken out of monitoring; the rest of this pass still runs.
			polling = false;
			StringBuilder msg = new StringBuilder();
			msg.append( "<p>The data sequence requested is repeating." );
			msg.append( "<br>Investigate the cause of the failure (see today's logfile)" );
			msg.append( " before re-enabling this device.</p>" );

			failDevice( "SNMP Loop Detected", msg.toString() );
		}

		// Counted only after a reply, so opCount reflects answered requests; it is both the next
		// request id and the value checked against snmpOpLimit.
		++opCount;
		responded = true;


		if( mibWalk )
		{
			// Running in mibWalk mode!...
			//
			device.setField( 1, currentOid );
			Logger.log( 30111, "MW: " + currentOid + " = " + lastValue );
		}
		else
		{
			// A failed detectType ends the poll, but the code below still reads whatever type the
			// device now reports.
			if( ! device.detectType( lastValue ))
			{
				polling = false;
				pollOk = false;
			}

			deviceType = device.getSystemData();

			if( deviceType == null )
			{
				// With no type found, the device is taken out of monitoring unless its low four
				// status bits already equal 3.
				if(( device.getStatusFlags() & 0xf ) != 3 )
				{
					StringBuilder msg = new StringBuilder();
					msg.append( "<p>Hi-Track has not been able poll this device because" );
					msg.append( " the device type cannot be identified.</p>" );

					failDevice( "Failed to Determine Type", msg.toString() );
				}

				return;
			}


			// Only sessions below version 3 are switched to the version the device type names; a
			// v3 session keeps its version.
			if( snmpManager.getSNMPVersion() < 3 )
			if( snmpManager.getSNMPVersion() != deviceType.getVersionNumber() )
			{
				Logger.log( 30142, "SNMP Version was: " + snmpManager.getSNMPVersion()
					+ ",  will be: " + deviceType.getVersionNumber() );

				try
				{
					snmpManager.setSNMPVersion( deviceType.getVersionNumber() );
				}
				catch( PelmeLorException e )
				{
					Logger.log( 30643,
						"Failed to set SNMP " + deviceType.getVersionNumber() + " - " + e );
				}
			}


			// Make 'this' SnmpPoller listen to the poller interface...
			deviceType.setListener( this );
		}
	}



	// Retrieve multiple oids,
	// process the response, -
	// repeat as required.
	//
	private void pollObjects()
	{
		SNMPObjectList		objects = null;
		int					bytesFetched = 128;
		long				startTime = new Date().getTime();
		long				fetchTime;


		try
		{
			// The current operation count becomes this request's id; the wait below ends once a
			// response with at least this id arrives.
			int sentToken = (int) opCount;

			snmpManager.setRequestId( sentToken );

			// fetchWith sends the type's next request; false means nothing was sent, and
			// getErrorResult tells why.
			if( ! deviceType.fetchWith(snmpManager) )
			{
				switch( deviceType.getErrorResult() )
				{
				// carryOn returns without ending the poll, so the loop calls again on its next
				// pass.
				case carryOn:
					return;

				case allDone:
					pollOk = true;
					polling = false;
					device.setDate2( 8 );

					if( devicePort !=  null )
						devicePort.setFlags( 16, 0 );
					break;

				case error:
					reportIncident( 2,
						"Poll Failed",
						"SNMP Poll Failure" );

					pollOk = false;

					if( devicePort !=  null )
						devicePort.setFlags( 240, 16 );
					break;
				}

				// Both allDone and error reach this line, so the poll ends either way.
				polling = false;
				return;
			}

			// Wait until the response to this request has arrived.
			//
			fetchTime = new Date().getTime() - startTime;

			// fetchTime is taken before this wait, so it covers the fetchWith call only. doEvents
			// lets the manager deliver its events, including response, which updates
			// lastResponseId.
			do
			{
				if( lastResponseId < sentToken )
				{
					snmpManager.doEvents();
				}
			} while( lastResponseId < sentToken );

			responded = true;
			// The first measured fetch seeds shortestFetch, so the minimum below does not stay at
			// the zero left by resetState.
			if( ! fetchTimed )
			{
				shortestFetch = fetchTime;
				fetchTimed = true;
			}

			++opCount;
			totalFetchTime += fetchTime;

			if( fetchTime > longestFetch )  longestFetch = fetchTime;
			if( fetchTime < shortestFetch ) shortestFetch = fetchTime;


			// A reply arrived, so any timeout text in the status field is replaced by the saved
			// message.
			finishIteration();

			device.setDate2( 7 );

			objects = snmpManager.getObjects();

			// Every returned object goes to the device type in order; a result that ends the poll
			// does not stop later objects of the same response from being processed.
			for( int i=0;  i<objects.size(); ++i )
			{
				SNMPObject object = objects.item(i);
				currentOid = object.getOid();
				lastValueBytes = object.getValue();

				bytesFetched += currentOid.length() + lastValueBytes.length + 3;

				if( ConfigManager.isFlagSet( 64 ))
				{
					StringBuilder msg = new StringBuilder();
					msg.append( '[' );
					msg.append( sentToken );

					// With configuration flag 64 set, a response id of 6 answering request 5 is
					// logged as "[5/6] Storing OID: ...".
					if( lastResponseId != sentToken )
					{
						// Response id differs from the request id.
						//
						msg.append( '/' );
						msg.append( lastResponseId );
					}

					msg.append( "] Storing OID: " );
					msg.append( currentOid );
					msg.append( " = " );
					msg.append( new String(lastValueBytes) );

					Logger.log( 30412, msg.toString() );
				}

				switch( deviceType.processResponse(currentOid, lastValueBytes) )
				{
				case carryOn:
					break;

				case allDone:
					pollOk = true;
					polling = false;
					device.setDate2( 8 );
					if( devicePort !=  null )
						devicePort.setFlags( 16, 0 );
					break;

				// The error case has no break, so it continues into default and clears polling as
				// well.
				case error:
					reportIncident( 2,
						"Poll Failed",
						"SNMP Poll Failure" );

					pollOk = false;

					if( devicePort !=  null )
						devicePort.setFlags( 240, 16 );

				default:
					polling = false;
				}

				responded = true;
			}
		}
		catch( PelmeLorException e )
		{
			// Same retry-or-disable handling as in fetchNextOid.
			if( ! handleError( e.getMessage(), iteration ))
			{
				Logger.log( 30614,
					"IP WORKS FAILURE: " + e );

				reportIncident( 2,
					"SNMP Command Failed", "SNMP Command Failed" );

				StringBuilder msg = new StringBuilder();
				msg.append( "<p>An SNMP operation by Hi-Track has failed." );
				msg.append( "<br>Polling has been disabled on this device. " );
				msg.append( "<br>Investigate the cause of the failure (see today's logfile)" );
				msg.append( " before re-enabling this device.</p>" );

				failDevice( "SNMP Command Failed", msg.toString() );
			}

			return;
		}


		// Reports how many objects and roughly how many bytes this response carried.
		if( objects != null )  deviceType.adjustFetchCount( objects.size(), bytesFetched );
	}
	// End pollObjects()



	// Reset flag to indicate normal operation...
	//
	private void resetIteration()
	{
		iteration = 1;
		statusMessage = device.getField( 4 );
	}



	// Restore normal message to the device status message field
	// after timeouts.
	//
	private void finishIteration()
	{
		// An iteration above 1 means passes have run since the last reset; setting it back to 1
		// lets the counter measure failing passes from here on.
		if( iteration > 1 )
		{
			device.setField( 4, statusMessage );

			resetIteration();
		}
	}



	/**
	 * Prepares per-poll state and must run before validateConfig: it re-reads settings and sets
	 * pollDeadline, e.g. 600 seconds from now with the default maximum.
	 */
	private void resetState()
	{
		loadSettings();

		iteration = 0;
		opCount = 0L;
		totalFetchTime = 0L;
		shortestFetch = 0L;
		longestFetch = 0L;
		fetchTimed = false;
		// -1 lies below the first request id 0, so the first wait in pollObjects cannot end on a
		// value left from an earlier poll.
		lastResponseId = -1;
		maxTimeoutCount = 0;
		timeoutTotal = 0;

		mibWalk = false;
		responded = false;
		pollOk = false;
		polling = true;

		currentOid = null;
		lastValue = null;
		lastValueBytes = null;

		pollDeadline = new Date( new Date().getTime() + snmpMaxPeriod * 1000 );
		deviceType = device.getSystemData();
		// describeField(-1) supplies the type's name when the device already reports a type.
		deviceTypeName = (deviceType == null) ? "unknown" : deviceType.describeField( -1 );

		deviceLabel = "*unknown*";
		statusMessage = unknownName;
	}



	/**
	 * Runs one complete poll of a queued device: checks the record and the path, loops until
	 * checkPollLimits stops it, switches the manager off, then evaluates results only if the
	 * device is still active and answered. A RuntimeException, including a failed cast of a record
	 * that is not a FibreDevice, is logged and recorded after the manager is switched off.
	 */
	@Override
	public void onRecordQueued( Device thingToRead )
	{
		try
		{
			device = (FibreDevice) thingToRead;
			resetState();

			if( validateConfig() && tryLocalInterfaces() )
			{
				// A field 0 of "mibwalk" in any letter case sets walk mode, which fetchNextOid
				// uses to log each pair instead of detecting the type.
				mibWalk = device.getField( 0 ).equalsIgnoreCase( "mibwalk" );

				// Without a known type the poll starts as a walk from the device's start OID; with
				// one it goes straight to pollObjects.
				if( deviceType == null )
					currentOid = device.getMibWalkStart();
				else
				{
					deviceType.setListener( this );
				}

				resetIteration();
				while( checkPollLimits() )
				{
					if( deviceType == null )
						fetchNextOid();
					else
					{
						pollObjects();
					}

					++iteration;
				}
			}


			try
			{
				// The manager is switched off after every poll, whichever limit ended the loop.
				snmpManager.setActive( false );
			}
			catch( PelmeLorException ipe )
			{
				Logger.log( 30600,
						"FAILED TO DEACTIVATE SERVICE: " + ipe );
			}



			if( timeoutTotal > 0 )
			{
				// For example "TO:3/4" means three timeouts in all, with timeout number 4 the
				// highest reached.
				appendLog( "TO:" + timeoutTotal + '/' + maxTimeoutCount );
			}


			if( deviceType != null )
			{
				// onDeviceBound runs for any known type, even when the poll failed.
				deviceType.onDeviceBound( device );
			}


			// Make sure the device has not been deactivated by another thread.
			//
			synchronized( this )
			{
				if( (device.getStatusFlags() & 0xf) == 0
				||  (device.getStatusFlags() & 0xf) == 3
				)
				{
					Logger.log( 30146, "Device No Longer Active" );
				}
				else
				{

					// Low status bits of 0 or 3 drop the results, as the log message says;
					// otherwise the record is updated.
					device.onChange();


					if( ! responded )
					{
						appendLog( "No Objects" );
					}
					else
					{
						if( ConfigManager.isFlagSet( 1088 ) )
						{
							// Timing summary in milliseconds, built from the fetch times
							// pollObjects gathered.
							Logger.log( 30116, "Average Fetch Time: " + totalFetchTime/opCount
								+ " mSec,  Longest: " + longestFetch + " mSec,  Shortest: " + shortestFetch + " mSec" );
						}

						if( deviceType != null  &&  pollOk )
						{
							// Results are judged only after a complete poll: unscanned entries are
							// discarded, invalid data raises an incident, and valid data is
							// summarised into the status.
							deviceType.discardUnscanned();

							if( ! deviceType.isValid( device ))
							{
								reportIncident( 2,
										"Invalid Data", "Invalid Data" );

								device.onChange();
							}
							else
							{
								ReportTrigger report = deviceType.collectRows( device );

								// The status is checked again after collectRows, so a device whose
								// low status bits became 0 or 3 meanwhile gets no status update.
								if( (device.getStatusFlags() & 0xf) == 0
								||  (device.getStatusFlags() & 0xf) == 3
								)
									return;

								int statusId = 1;
								StringBuffer statusStr = new StringBuffer();

								// For example 2 errors and 1 warning give "2 Errors, 1 Warning"
								// with status id 4; a single error shows the report text instead;
								// no errors or warnings give "Okay" with status id 1.
								appendCount( report.errorCount, statusStr, "Error" );
								appendCount( report.warningCount, statusStr, "Warning" );

								if( report.errorCount > 0 )
									statusId = 4;

								if( report.errorCount == 1 )
								{
									statusStr.setLength( 0 );
									statusStr.append( report.text.toString() );
								}

								if( statusStr.length() == 0 )
								{
									statusStr.append( "Okay" );
								}

								// A flagged report raises a severity 4 incident with the full
								// text; otherwise a severity 1 incident carries only the status
								// line.
								if( report.flagged )
									reportIncident( 4, statusStr.toString(), report.text.toString() );
								else
									reportIncident( 1, statusStr.toString(), null );

								device.modifyStatus( 15, statusId );
								device.setField( 4, statusStr.toString() );
								device.onChange();
							}
						}
					}
				}
			} // END Synchronized...


		}
		catch( RuntimeException e )
		{
			Logger.log( 30600,
					"THREAD FAILURE: SnmpPoll: " + e );

			try
			{
				snmpManager.setActive( false );
			}
			catch( PelmeLorException ie ) {}

			new StackTraceRecorder( e );
		}
	}



	/**
	 * Static and shared by all pollers: called from the constructor and from every resetState, it
	 * re-reads the six SNMP settings only when the configuration was written after
	 * configLoadedTime, passing each current value as the fallback.
	 */
	static void loadSettings()
	{
		if( ConfigManager.isBeforeLastWrite( configLoadedTime ))
		{
			// The first check is made without synchronisation, so an
			// occasional reload may be missed or repeated.
			//
			synchronized( configLoadedTime )
			{
				Logger.log( 30145, "Reading Configuration" );

				configLoadedTime = new Date();
				snmpTimeout = ConfigManager.getIntOrDefault( "SnmpTimeout", snmpTimeout );
				snmpIterations = ConfigManager.getIntOrDefault( "Snmpiterations", snmpIterations );
				snmpMaxPeriod = ConfigManager.getIntOrDefault( "SnmpMaxPeriod", snmpMaxPeriod );
				// A changed port affects only pollers built afterwards, since the constructor
				// alone sets the local port.
				snmpPollPort = ConfigManager.getIntOrDefault( "SnmpPollPort", snmpPollPort );
				snmpOpLimit = ConfigManager.getIntOrDefault( "SnmpOpLimit", snmpOpLimit );
				snmpToReport = ConfigManager.getIntOrDefault( "SNMPtoReport", snmpToReport );
			}
		}
	}




	/**
	 * Adds one step to the base incident report: when the base reports the incident as anomalous
	 * and a type is known, the type is told the device is unbound.
	 */
	@Override
	protected boolean reportIncident( int severity, String statusTxt, String message )
	{
		boolean anomalous = super.reportIncident( severity, statusTxt, message );

		if( anomalous && deviceType != null )
			deviceType.onDeviceUnbound( device );

		return (anomalous);
	}




	/**
	 * Reconfigures the manager for one local address: remote host on port 161, local host,
	 * timeout, then SNMP version and credentials by security type, then switches it on. Returns
	 * true only on that path; an unknown security type, an unresolvable host or an id error takes
	 * the device out of monitoring, while other manager errors are logged and return false without
	 * doing so.
	 */
	private boolean bindLocalAddress( InetAddress hostAddr )
	{
		try
		{
			String hostName = devicePort.getIpAddress();

			// The manager is switched off before its addresses change and back on once all
			// settings are in place.
			snmpManager.setActive( false );

			IpAddressPort remotePort = new IpAddressPort( hostName, 161 );

			// The host is resolved to a numeric address here; a failure throws the
			// UnknownHostException handled below.
			snmpManager.setRemoteHost( InetAddress.getByName(remotePort.host).getHostAddress() );
			snmpManager.setRemotePort( remotePort.port );

			snmpManager.setLocalHost( hostAddr.getHostAddress() );
			snmpManager.setTimeout( snmpTimeout );


			switch( securityConfig.getType() )
			{
			case 1:
				if( deviceType != null )
					snmpManager.setSNMPVersion( deviceType.getVersionNumber() );
				else
				{
					// With no known type, status bits masked by 0xff0 select version 2 when they
					// equal 368 and version 1 otherwise.
					if(( device.getStatusFlags() & 0xff0 ) == 368 )
						snmpManager.setSNMPVersion( 2 );
					else
						snmpManager.setSNMPVersion( 1 );
				}
				snmpManager.setCommunity( securityConfig.getSecurityField(1) );
				deviceLabel = "V1:" + securityConfig.getSecurityField(0)
					+ " (" + securityConfig.getSecurityField(1) + ')';
				break;

			case 4:
				snmpManager.setSNMPVersion( 3 );
				snmpManager.setAuthenticationProtocol( 1 );  // 1=MD5   2=SHA1
				snmpManager.setUser( securityConfig.getSecurityField(1) );
				snmpManager.setAuthenticationPassword( securityConfig.getSecurityField(2) );
				deviceLabel = "V3:" + securityConfig.getSecurityField(0)
					+ " (" + securityConfig.getSecurityField(1) + ')';
				break;

			default:
				StringBuilder msg = new StringBuilder();
				msg.append( "<p>The Security type is invalid - this is used to select" );
				msg.append( " the SNMP version.  The Security Type is selected in" );
				msg.append( " 'User Management' and must be either 'SNMP Community'" );
				msg.append( " or 'SNMP v3'.</p>" );

				failDevice( "Invalid Security Type", msg.toString() );
				return (false);
			}


			snmpManager.setActive( true );
			return (true);
		}
		catch( UnknownHostException uhe )
		{
			StringBuilder msg = new StringBuilder();
			msg.append( "<p>The IP address is not valid, or cannot be resolved." );
			msg.append( "<br>Modify the device IP address, then re-enable the device.</p>" );

			failDevice( "Cannot Resolve IP Address", msg.toString() );
		}
		catch( PelmeLorException ipe )
		{
			String msg = ipe.getMessage();

			// Messages containing "Address already in use" are not logged, and neither is a null
			// message.
			if( msg != null  &&  ! msg.contains("Address already in use") )
			{
				Logger.log( 30627, "IP Works Setup Failed: " + ipe );
			}

			try
			{
				snmpManager.setActive( false );
			}
			catch( PelmeLorException e )
			{
				Logger.log( 30627,
					"Failed to DeActivate: " + e );
			}

		}
		catch( NumberFormatException nfe )
		{
			String reqOid = "*unknown*";
			try
			{
				reqOid = snmpManager.getObjects().item(0).getOid();
			}
			catch( Exception e ) {}

			Logger.log( 30500,
				"(setup) SNMP Id Error: [" + reqOid + "] - " + nfe.getMessage() );

			StringBuilder msg = new StringBuilder();
			msg.append( "<p>Hi-Track is not able to match the incoming responses from" );
			msg.append( " the device to the outgoing requests.</p>" );

			failDevice( "SNMP Id Error", msg.toString() );
		}

		return (false);
	}




	/**
	 * Appends "n Label" with a plural s when n is above 1, separated by ", " from earlier text;
	 * zero or negative counts add nothing.
	 */
	private void appendCount( int error, StringBuffer s, String label )
	{
		if( error > 0 )
		{
			if( s.length() > 0 ) s.append( ", " );
			s.append( error );
			s.append( ' ' );
			s.append( label );

			if( error > 1 ) s.append( "s" );
		}
	}



	/**
	 * Tries each candidate local address up to five times, stops at the first that reaches the
	 * device and records it on the device port. A false from bindLocalAddress ends the search at
	 * once. Afterwards, for a still-active device, failure raises "No Path" and either swaps the
	 * addresses of ports 1 and 2 or sets the port flags, while success sets the other flag values.
	 */
	private boolean tryLocalInterfaces()
	{
		InetAddress[] localAddrList;
		boolean	ok = false;

		localAddrList = devicePort.getCandidateAddresses();

		for( int i=0;  ! ok  &&  i< localAddrList.length;  ++i )
		{
			resetIteration();
			while( ! ok  &&  iteration <= 5 )
			{
				if( ConfigManager.isFlagSet( 64 ))
				{
					Logger.log( 30403, "Testing Local Interface: " + localAddrList[i].getHostAddress()
						+ ",  Iteration " + iteration );
				}

				if( ! bindLocalAddress( localAddrList[i] ))
					return (ok);

				try
				{
					switch( securityConfig.getType() )
					{
					case 1:
						// Step the snmp manager into the device's tree,
						// and assume that success implies communication path !
						//
						snmpManager.getObjects().clear();
						snmpManager.getObjects().add( new SNMPObject("1.3.6") );
						snmpManager.sendGetNextRequest();

						if( snmpManager.getObjects().size() > 0 )
						{
							ok = true;
							devicePort.setInetAddress( localAddrList[i] );
						}
						break;

					case 4:
						// Try to discover the device...
						//
						snmpManager.discover();
						// For v3, discover() completing without an exception counts as success.
						if( ConfigManager.isFlagSet( 64 ))
						{
							Logger.log( 30104, "Discovery Complete" );
						}
						ok = true;
						devicePort.setInetAddress( localAddrList[i] );
						break;
					}
				}
				catch( PelmeLorException ipe )
				{
					// A timeout or bad packet is retried on the same address; any other error sets
					// iteration to 10, leaving the inner loop and moving to the next address.
					if( ! handleError( ipe.getMessage(), iteration ))
					{
						if( ConfigManager.isFlagSet( 64 ))
						{
							Logger.log( 30405, "IP Works Exception: "
								+ ipe );
						}

						iteration = 10;  // Drops out of the loop
					}
				}

				++iteration;
			}

			// Get the status message back to what it should be if
			// no timeout occured.
			//
			if( iteration > 1 )
			{
				finishIteration();
			}
		}

		// Abort if the device has been disabled or deleted
		//
		if(( device.getStatusFlags() & 0xf ) != 0
		&& ((device.getStatusFlags() & 0xf ) != 3)
		)
		{
			if( ! ok )
			{
				appendLog( "No-Path:" + devicePort.getInterfaceName() );

				reportIncident( 2,
					"No Path", "No Path to Device" );

				// For the listed status bit values, when a second port exists the two ports' IP
				// addresses are exchanged, so a later poll uses the former port 2 address as port
				// 1.
				if(( (device.getStatusFlags() & 0xff0) == 48
					 || (device.getStatusFlags() & 0xff0) == 112
					 || (device.getStatusFlags() & 0xff0) == 128
					 || (device.getStatusFlags() & 0xff0) == 16
					)
				&&  device.getPort( 2 ) != null )
				{
					HostIpEntry fcPort, subPort;

					fcPort = device.getPort( 2 );
					subPort = device.getPort( 1 );
					String swapAddress = fcPort.getIpAddress();
					fcPort.setIpAddress( subPort.getIpAddress() );
					subPort.setIpAddress( swapAddress );
					Logger.log( 30100, "Swapped Port Addresses" );
				}
				else
				{
					if( devicePort !=  null )
						devicePort.setFlags( 240, 16 );
				}
			}
			else
			{
				if( devicePort !=  null )
					devicePort.setFlags(
							16,
							0 );
			}
		}
		else
		{
			Logger.log( 30146, "Device No Longer Active" );
			ok = false;
		}

		return (ok);
	}



	/**
	 * Ends the current poll as failed and takes the device out of monitoring with the given reason
	 * and HTML details; callers return, or checkPollLimits stops the loop on its next check.
	 */
	private void failDevice( String reason, String details )
	{
		Logger.log( 30528, reason );
		polling = false;
		pollOk = false;
		device.setNotMonitored( reason, details );
	}



	static void setPollDelay( int pollDelayMSec )
	{
		pollDelay = pollDelayMSec;
	}



	/**
	 * Checks, in order, the Site-ID in field 3, port 1 and the security ID in field 16; the first
	 * missing item takes the device out of monitoring and returns false. It also sets devicePort
	 * and securityConfig, which tryLocalInterfaces and bindLocalAddress rely on, so it must run
	 * before them.
	 */
	private boolean validateConfig()
	{
		if( device == null )
			return (false);

		String siteId = device.getField( 3 );

		if( siteId.length() < 1 || siteId.equals("NOT_SET") )
		{
			StringBuilder msg = new StringBuilder();
			msg.append( "<p>Each device must have a valid Site-ID defined." );
			msg.append( "<br>Modify the device entry to include a Site-ID and" );
			msg.append( " re-enable the device.</p>" );

			failDevice( "Invalid Site-ID", msg.toString() );
			return (false);
		}

		// The device must define a first snmp port.
		//
		devicePort = device.getPort( 1 );
		if( devicePort == null )
		{
			StringBuilder msg = new StringBuilder();
			msg.append( "<p>Each device must have at least one IP address defined." );
			msg.append( "<br>Modify the device entry to include an IP address and" );
			msg.append( " re-enable the device.</p>" );

			failDevice( "No Port Defined", msg.toString() );
			return (false);
		}

		String securityId = device.getField( 16 );
		securityConfig = Initializer.getItem( securityId );
		if( securityConfig == null )
		{
			StringBuilder msg = new StringBuilder();
			msg.append( "<p>Each SNMP (Fibre-Channel) device must have a" );
			msg.append( " Security ID (or SNMP Access ID) defined." );

			if( securityId != null  &&  securityId.length() > 0 )
			{
				msg.append( "<br>The name " + securityId + " does not match any Security IDs." );
			}

			msg.append( "</p>" );

			failDevice( "No Security Id", msg.toString() );
			return (false);
		}

		return (true);
	}


	// ***************************** Listener implementation *****************************

	/**
	 * Bad Packet Event.
	 * @see pelmelor.SnmpmgrEventListener#badPacket(SnmpmgrBadPacketEvent)
	 */
	public void badPacket( SnmpmgrBadPacketEvent badPacketEvent )
	{
		Logger.log( 30631,
			"BAD PACKET ! " + badPacketEvent.errorCode + " - " + badPacketEvent.errorDescription );


		// For the two listed error codes, the device type, if known, is asked to reduce its fetch
		// count.
		switch( badPacketEvent.errorCode )
		{
		case 317 :
		case 320 :
			if( deviceType != null )
				deviceType.reduceFetchCount( badPacketEvent.errorCode );
			break;
		}
	}



	/**
	 * Discovery Request Event.
	 * @see pelmelor.SnmpmgrEventListener#discoveryRequest(SnmpmgrDiscoveryRequestEvent)
	 */
	public void discoveryRequest( SnmpmgrDiscoveryRequestEvent e )
	{
		if( ConfigManager.isFlagSet( 64 ))
		Logger.log( 30432,
			"SNMPv3 Discovery Request Boots: " + e.engineBoots
			+ " Respond? " + e.respond + " Security: " + e.securityLevel + " Source: " + e.sourceAddress
			+ " Port: " + e.sourcePort + " User: " + e.user );
	}



	/**
	 * Discovery Response Event.
	 * @see pelmelor.SnmpmgrEventListener#discoveryResponse(SnmpmgrDiscoveryResponseEvent)
	 */
	public void discoveryResponse( SnmpmgrDiscoveryResponseEvent e )
	{
		// A security level below 1 is logged as an unauthenticated discovery; only the engine id's
		// length is logged, not its bytes.
		if( e.securityLevel < 1 )
		{
			if( ConfigManager.isFlagSet( 64 ))
				Logger.log( 30133, "Discovery Request NOT authenticated" );
		}

		if( ConfigManager.isFlagSet( 64 ))
		Logger.log( 434,
					"Boots: " + e.engineBoots
					+ ", engineId: " + e.engineId.length
					+ ", engineTime: " + e.engineTime
					+ ", security: " + e.securityLevel
					+ ", source: " + e.sourceAddress
					+ ", port: " + e.sourcePort
					+ ", user: " + e.user );
	}



	/**
	 * Error Event.
	 * @see pelmelor.SnmpmgrEventListener#error(SnmpmgrErrorEvent)
	 */
	public void error( SnmpmgrErrorEvent errorEvent )
	{
		String descn = "(" + errorEvent.errorCode + ") " + errorEvent.description;
		Logger.log( 30735,
				"SNMP ERROR: " + descn );
	}



	/**
	 * Hash Password Event.
	 * @see pelmelor.SnmpmgrEventListener#hashPassword(SnmpmgrHashPasswordEvent)
	 */
	public void hashPassword( SnmpmgrHashPasswordEvent h )
	{
	}



	/**
	 * Inform Request Event.
	 * @see pelmelor.SnmpmgrEventListener#informRequest(SnmpmgrInformRequestEvent)
	 */
	public void informRequest( SnmpmgrInformRequestEvent e )
	{
		Logger.log( 30436,
			"*** Inform Request" );
	}



	/**
	 * Packet Trace Event.
	 * @see pelmelor.SnmpmgrEventListener#packetTrace(SnmpmgrPacketTraceEvent)
	 */
	public void packetTrace( SnmpmgrPacketTraceEvent packetTraceEvent )
	{
		if( ! ConfigManager.isFlagSet( 1088 ))
			return;

		// Sized at three characters per byte, a space and two hex digits, plus room for the
		// direction word; direction 1 reads as incoming and any other value as outgoing.
		StringBuffer packetBuff = new StringBuffer(packetTraceEvent.packet.length *3 + 30);

		packetBuff.append( (packetTraceEvent.direction == 1) ? "incoming " : "outgoing " );

		for( int i=0; i<packetTraceEvent.packet.length; ++i )
		{
			packetBuff.append( ' ' );
			packetBuff.append( DfUtils.toHex(packetTraceEvent.packet[i], 2) );
		}

		Logger.log( 30437, "Packet Trace " + packetBuff.toString() );
	}



	/**
	 * Ready To Send Event.
	 * @see pelmelor.SnmpmgrEventListener#readyToSend(SnmpmgrReadyToSendEvent)
	 */
	public void readyToSend( SnmpmgrReadyToSendEvent readyToSendEvent )
	{
		if( ! ConfigManager.isFlagSet( 1088 ))
			return;

		Logger.log( 30447, "Ready To Send" );
	}



	/**
	 * Report Event.
	 * @see pelmelor.SnmpmgrEventListener#report(SnmpmgrReportEvent)
	 */
	public void report( SnmpmgrReportEvent e )
	{
		Logger.log( 30438,
			"*** Report" );
	}



	/**
	 * Response Event.
	 * @see pelmelor.SnmpmgrEventListener#response(SnmpmgrResponseEvent)
	 */
	public void response( SnmpmgrResponseEvent responseEvent )
	{
		// This assignment ends the wait loop in pollObjects, which runs doEvents until the id
		// reaches the request id it sent.
		lastResponseId = responseEvent.requestId;

		if( ConfigManager.isFlagSet( 1088 ))
		{
			StringBuilder msgBuf = new StringBuilder();
			msgBuf.append( "*** Response" );
			msgBuf.append( " [" + responseEvent.requestId + ']' );
			msgBuf.append( " Error Status " + responseEvent.errorStatus );
			msgBuf.append( " Security Level " + responseEvent.securityLevel );
			msgBuf.append( " SNMP version " + responseEvent.SNMPVersion );
			msgBuf.append( " Source addr. " + responseEvent.sourceAddress );
			msgBuf.append( " User " + responseEvent.user );

			Logger.log( 30499, msgBuf.toString() );
		}
	}



	/**
	 * Trap Event.
	 * @see pelmelor.SnmpmgrEventListener#trap(SnmpmgrTrapEvent)
	 */
	public void trap( SnmpmgrTrapEvent trapEvent )
	{
		Logger.log( 30439,
			"*** Trap" );
	}


}
