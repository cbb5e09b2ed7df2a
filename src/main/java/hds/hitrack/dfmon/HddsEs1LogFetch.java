/*
 * Runs two jobs for one HDDS or HDDW device record: an SNMP discovery poll that fills five keyed
 * sub-object lists, and a background HTTPS log fetch. Polling alternates fetchWith, which sends a
 * get-next for a discovery state or a request for the known field indexes, with processResponse,
 * which stores each answer and moves discoveryState through status, server and storage, then
 * licence (HDDW only) and message lists. startCollection sets logState to pending and launches run
 * on a daemon thread; run sends a prepare request, then repeats the retrieve request every ten
 * seconds until it gets 200, an error or the ten-minute limit. logState and lastStateChange are
 * shared between callers and that thread; startCollection and run's request loop change them while
 * holding the object's lock. fetchFor writes the fields and every list, deleted entries included,
 * as an XML report.
 */
package hds.hitrack.dfmon;

final
class HddsEs1LogFetch extends SnmpDevice implements PollTask
{
   /**
    * Passed as the first argument when run creates its HttpsEventLogger in the pending step.
    */
   private static final int LOG_FETCH_PORT = 55000;
   private static final String DEVICE_CODE = "ES1";
   /**
    * Shared by every instance; isStopped appends it to DEVICE_CODE to name each new fetch thread
    * and wraps it back to 'A' after 'Z', so names run ES1A to ES1Z and repeat.
    */
   private static char threadLetter = 'A';
   /**
    * Ten minutes; in the active step a 404 is retried until more than 600000 ms have passed since
    * lastStateChange, after which the fetch fails with a timeout.
    */
   private static final int LOG_TIMEOUT_SECONDS = 10 * 60;

   /**
    * Selectors for getReportText: TYPE_SYSTEM gives the data-store layout and TYPE_REPORT the XML
    * report layout.
    */
   static final int TYPE_SYSTEM = 0;
   static final int TYPE_REPORT = 1;

   // Pseudo-Indexes to DataField objects:
   static final int FIELD_STATE = -11;
   /**
    * Negative pseudo-indexes, like FIELD_STATE, are answered by describeField from lastStateChange
    * and logState instead of from the fields array.
    */
   static final int FIELD_DATE = -12;

   /**
    * Indexes into subObjects and listTagNames; fetchFor and resetPolling rely on each list index
    * having a matching tag name, five in all.
    */
   static final int LIST_STATUS = 0;
   static final int LIST_SERVER = 1;
   static final int LIST_STORAGE = 2;
   static final int LIST_MESSAGE = 3;
   static final int LIST_LICENCE = 4;
   static final int LIST_COUNT = 5;
   /**
    * XML element that wraps the fields in the report written by fetchFor and described by
    * getReportText.
    */
   static final String SYSTEM_AREA_TAG = "SystemArea";
   static final String[] listTagNames = {
      "StatusList", "ServerList", "StorageList", "MessageList", "LicenceList"
   };

   /**
    * Built once when the class loads and shared by every instance.
    */
   static final OidNode statusRequest, licenceRequest;
   static {
      statusRequest = new ChildNodeMap(OidNode.mcData, 42);
      licenceRequest = new ChildNodeMap(OidNode.mcData, 47);
   }

   // Runtime objects start here.
   private PollState discoveryState;
   /**
    * Null until isStopped first starts a thread; isFinished and startCollection test it to tell
    * whether a fetch is still running.
    */
   private Thread fetchThread;
   private String threadName;
   /**
    * Progress of the log fetch; startCollection sets pending, and run moves it through active to
    * complete or failed.
    */
   private LogFetchStatus logState;
   /**
    * Time of the last logState change; it starts at the epoch, and the active step measures its
    * timeout from it.
    */
   private java.util.Date lastStateChange;

   /**
    * Created anew in each pending step and reused by the active steps of the same run.
    */
   private elvovo.Https httpsClient;
   private HttpsEventLogger httpsListener;

   /**
    * Chooses between the HDDS and HDDW request tables, URLs and list order; initialize sets it to
    * HDDW.
    */
   HddsProduct deviceType;

   /**
    * Creates a new record: takes its address from the registry, sets up fields and lists, and
    * writes the record, all under the registry lock so the address and the write stay together.
    */
   HddsEs1LogFetch()
   {
      super('\u00b0');

      synchronized(DataStoreRegistry.lock)
      {
         address = DataStoreRegistry.describeType(type);
         initialize();
         DataStoreRegistry.writeRecord(this);
      }
   }
   /**
    * Rebuilds a record from the data store; initialize must run first so that fields holds the
    * DateField that readAll fills.
    */
   HddsEs1LogFetch(java.io.RandomAccessFile dataStore)
         throws java.io.IOException
   {
      super('\u00b0');
 
      initialize();

      DataField.readAll(fields, dataStore);
   }

   /**
    * Both constructors call this: one DateField for the latest message date, five empty keyed
    * lists in LIST_* order, and a never-run log state dated at the epoch.
    */
   protected void initialize()
   {
      deviceType = HddsProduct.HDDW;
      fields = new DataField[1];
      fields[0] = new DateField("Latest Message", 0);
      subObjects = new java.util.HashMap[5];
      subObjects[0] = new java.util.HashMap(8, 0.75f);
      subObjects[1] = new java.util.HashMap(8, 0.75f);
      subObjects[2] = new java.util.HashMap(8, 0.75f);
      subObjects[3] = new java.util.HashMap(8, 0.75f);
      subObjects[4] = new java.util.HashMap(8, 0.75f);
      logState = LogFetchStatus.never;
      lastStateChange = new java.util.Date(0);
   }
   /**
    * The only response is to start a log collection, which startCollection refuses if one is
    * already pending or active.
    */
   void onDeviceUnbound(FibreDevice device)
   {
      startCollection();
   }
   /**
    * Always false, so ThreadRestarter.check goes on to ask isFinished each time.
    */
   public boolean isReady()
   {
      return false;
   }
   /**
    * False before any thread has been started, so a record that never fetched is not restarted;
    * true once the last fetch thread has ended.
    */
   public boolean isFinished()
   {
      if (fetchThread == null)
         return false;

      // Is finished if it's no longer running.
      return !fetchThread.isAlive();
   }
   /**
    * Overrides version in the parent class.
    */
   ReportTrigger collectRows(FibreDevice device)
   {
      // Copies status field 9 of the first status object, in getSubObjectKeys order, into device
      // field 2, and only when at least one status object exists.
      if (subObjects[LIST_STATUS].size() > 0)
      {
         Integer[] statusKeys = getSubObjectKeys(LIST_STATUS, false);
         device.setField(2,
               ((HddsEs1Status)subObjects[LIST_STATUS].get(statusKeys[0]))
                      .fieldToString(9));
      }
      // Set before the parent collects rows so that deleted sub-objects are included too.
      includeDeleted = true;
      return super.collectRows(device);
   }

   /**
    * Answers the pseudo-indexes itself and passes any other index to the parent; -2 reports the
    * product from deviceType.
    */
   String describeField(int index)
   {
      switch (index)
      {
      case -4:
         return "northwind";
      case -3:
    	  return "Unknown";
      case -2:
    	  if (deviceType == HddsProduct.HDDW)
    		  return "HDDW";
    	  return "HDDS";
      case -1:
         return "Northwind";
      case FIELD_DATE:
         return DfUtils.formatDate(lastStateChange, DfUtils.PAREN_DAY_TIME);
      case FIELD_STATE:
         return logState.toString();
      }

      return super.describeField(index);
   }

   /**
    * Returns the latest message date, for use in requesting incremental messages.
    */
   java.util.Date getLatestMessageDate()
   {
      // Field 0 is always the DateField made in initialize, so the cast holds.
      return ((DateField)fields[0]).getDate();
   }

   byte getFieldType()
   {
      return 'D';
   }

   int getVersionNumber()
   {
      return 2;
   }

   /**
    * Adds the final letter's offset from 'A' to a fixed base: for thread "ES1C" this gives 3276800
    * + 2 = 3276802. Requires isStopped to have run so that threadName is set.
    */
   public long getElapsedMillis()
   {
      return 3276800
            + (threadName.charAt(threadName.length() - 1) - 'A');
   }

   /**
    * One SNMP step: the first switch picks the OID table for the current state and product, the
    * second sends either a get-next from the table's first path to discover the next instance, or
    * a request for the current fieldIndexes. Any other state returns false before the table is
    * used, so a null table is never read.
    */
   boolean fetchWith(pelmelor.Snmpmgr getVersion)
         throws pelmelor.PelmeLorException
   {
      /** Temporary stores the array of OIDs. */
      OidNode[] requests = null;

      // Traced only when config flag 64 is set.
      if (Config.isFlagSet(64))
         Logger.log(55401, "performPoll state: " + discoveryState);

      switch (discoveryState)
      {
      case statusDiscovery:
      case status:
      	if (deviceType == HddsProduct.HDDS)
      		requests = HddsEs1Status.HDDS_FIELD_SPECS;
      	else
      		requests = HddsEs1Status.OTHER_FIELD_SPECS;
         break;
      case serverDiscovery:
      case server:
      	if (deviceType == HddsProduct.HDDS)
       	   requests = ServerRecord.HDDS_PATHS;
      	else
      		requests = ServerRecord.OTHER_PATHS;
         break;
      case storageDiscovery:
      case storage:
      	if (deviceType == HddsProduct.HDDS)
      		requests = HddsEs1Storage.storageIndexEntries;
      	else
      		requests = HddsEs1Storage.secondaryIndexEntries;
         break;
      case messageDiscovery:
      case message:
      	if (deviceType == HddsProduct.HDDS)
      		requests = HddsMessageRecord.PARENT_INDEX_SPECS;
      	else
      		requests = HddsMessageRecord.DATE_INDEX_SPECS;
         break;
      case licenceDiscovery:
      case licence:
         requests = HddswLicence.ENTRY_SELECTORS;
         break;
      default:
         break;
      }

      switch (discoveryState)
      {
      case statusDiscovery:
      case serverDiscovery:
      case storageDiscovery:
      case messageDiscovery:
      case licenceDiscovery:
         // Discovery sends exactly one object, the table's first path plus the current instance
         // suffix, and get-next answers with the next existing instance.
         getVersion.getObjects().clear();
         getVersion.getObjects().add(
               new pelmelor.SNMPObject(
                     requests[0].getPathString()
                     + getInstanceSuffix()
                     ));
         if (Config.isFlagSet(1088))
            Logger.log(55402, "Discovery: "
                  + getVersion.getObjects().item(0).getOid());
         getVersion.sendGetNextRequest();
         break;

      case status:
      case server:
      case storage:
      case message:
      case licence:
         // Data states ask for the fields named by fieldIndexes, parsed from the last response in
         // processResponse.
         sendRequests(fieldIndexes, requests, getVersion, getInstanceSuffix());
         break;

      default:
         return false;
      }
      return true;
   }
   /**
    * Writes the header, the offset from the device sort index, the non-null fields inside
    * SYSTEM_AREA_TAG, then each list under its tag with deleted objects included, then the closing
    * Report tag. Any exception is logged and gives false.
    */
   boolean fetchFor(FibreDevice device, char tag)
   {
      ReportFile logFile = new ReportFile(device, tag);
      boolean success;

      try
      {
         // Write Header:
         logFile.writeText(device.buildXmlReport(tag));
         logFile.setOffset(device.getSortIndex());

         // Write System structure:
         logFile.writeText("<" + SYSTEM_AREA_TAG + ">\r\n");
         for (int e = 0; e < fields.length; e++)
         {
            if (fields[e] == null)
               continue;
            logFile.writeText(DfUtils.fieldToXml(fields[e]));
         }  // End loop through DataField:
         logFile.writeText("</" + SYSTEM_AREA_TAG + ">\r\n");

         // Write all sub-object lists:
         for (int l = 0; l < subObjects.length; l++)
         {
            logFile.writeText("<" + listTagNames[l] + ">\r\n");
            Integer[] keys = getSubObjectKeys(l, true); // Include Deleted objects.
            for (int i = 0; i < keys.length; i++)
            {
               ReportNode object = (ReportNode)subObjects[l].get(keys[i]);
               if (object != null)
                  logFile.writeText(object.buildReport());
            }
            logFile.writeText("</" + listTagNames[l] + ">\r\n");
         }

         // Finish Report:
         logFile.writeText("</Report>\r\n");
         success = true;
      }
      catch (Exception e)
      {
         Logger.log(55603, "FAILED TO CREATE REPORT [" + logFile + "]: " + e);
         success = false;
      }

      // Runs after success or failure alike, so the file is always closed, with the flag telling
      // it whether the report is complete.
      logFile.closeReport(success);

      return success;
   }
/** Fetches an HDDS(ES1) Zip File. */
   public void run()
   {
      // logFile is created in the pending step and reused by the active steps of the same run; the
      // loop repeats while a step asks for another request.
      ReportFile logFile = null;
      String error = null;
      boolean reFetchNeeded = true;

      HitDFmon.INSTANCE.registerThread(this);
      Logger.log(55104, "HDDS ES1 Log Fetch Thread Starting");

      // Without a device there is no address, so the loop is skipped and the final switch turns
      // the pending state into failed.
      findDevice(); // Links 'device' with the parent device.
      if (device == null)
      {
         Logger.log(55605, "FAILED TO LOCATE DEVICE");
         reFetchNeeded = false;
      }

      IpAddressPort hostAndPort = null;
      // Port 8443 on the address of device port 1 serves both the prepare and the retrieve URLs.
      if (device != null)
         hostAndPort = new IpAddressPort(
               device.getPort(1).getIpAddress(), 8443);

      try
      {
         while (reFetchNeeded)
         {
            reFetchNeeded = false;
            // The lock is held for one request at a time and released before the ten-second sleep,
            // so startCollection and other synchronized calls can run between requests.
            synchronized(this)
            {
               switch (logState)
               {
               case active:   // Fetching the log.
                  // Points the download at logFile's field 9, so each retrieve writes into the
                  // file created in the pending step rather than into memory.
                  httpsClient.setLocalFile(logFile.getField(9));
                  try
                  {
                     final StringBuilder url = new StringBuilder("https://");
                     url.append(hostAndPort.host);
                     url.append(':');
                     url.append(hostAndPort.port);
                     if (deviceType == HddsProduct.HDDW)
                    	 url.append("/hddw/HddwrasRetrieve");
                     else
                    	 url.append("/hdds/HddsrasRetrieve");
                     httpsClient.get(url.toString());
                  }
                  catch (elvovo.ElvoVoException getException)
                  {
                     // A 404 is handled below by its status code.
                     if (getException.getMessage().indexOf("404") < 0)
                        throw getException;
                  }
                  // 200 saves the file and completes; 500 and other codes set error, which after
                  // the loop marks the fetch failed; 404 means not ready and asks for another try
                  // unless the timeout has passed.
                  switch (httpsListener.getStatusCode())
                  {
                  case 200:  // Success!
                     logState = LogFetchStatus.complete;
                     logFile.saveToStore();
                     lastStateChange = new java.util.Date();
                     Logger.log(55109, "Log Fetch Complete");
                     break;
                  case 500:
                     error = "(500) Internal Error";
                     break;
                  case 404:  // Not yet.
                     // Example: measured from the successful prepare, a 404 at 9 minutes retries,
                     // but one at 10 minutes 1 second exceeds 600000 ms and fails.
                     long timeMove = new java.util.Date().getTime() - lastStateChange.getTime();
                     if (timeMove > 1000 * LOG_TIMEOUT_SECONDS)
                     {
                        error = "TimeOut on Log Fetch";
                        logState = LogFetchStatus.failed;
                     }
                     else
                     {
                        reFetchNeeded = true;
                        logState = LogFetchStatus.active;
                     }
                     break;
                  default:
                     error = "Unexpected Error: " + httpsClient.getStatusLine();
                     break;
                  }
                  break;

               case pending:  // Waiting for a log.
                  // Each collection builds a fresh client and listener; the listener supplies the
                  // status codes read in both steps.
                  httpsClient = new elvovo.Https();
                  httpsClient.setRuntimeLicense(Config.buildKey(1));
                  httpsListener = new HttpsEventLogger(LOG_FETCH_PORT, 64);
                  httpsClient.addHttpsEventListener(httpsListener);
                  httpsClient.setLocalFile(null);  // Store in memory for this attempt.
                  StringBuilder url = new StringBuilder("https://");
                  url.append(hostAndPort.host);
                  url.append(':');
                  url.append(hostAndPort.port);
                  if (deviceType == HddsProduct.HDDW)
                	  url.append("/hddw/HddwrasPrepare");
                  else
                	  url.append("/hdds/HddsrasPrepare");
                  // Prepare request; its body is kept in memory because no local file is set.
                  httpsClient.get(url.toString());
                  switch (httpsListener.getStatusCode())
                  {
                  case 200:  // 200 Perform Fetch.
                     // The upper-cased body must name a retrieve call, in HDDS or HDDW form,
                     // before the fetch moves on; anything else becomes the error text.
                     String response = new String(httpsClient.getTransferredData()).toUpperCase();
                     if (Config.isFlagSet(1088))
                        Logger.log(55406, "Start Log Response: '" + response + "'");
                     if (response == null)
                        error = "LOG FETCH FAILED: NO RESPONSE TO GETLOG";
                     else if (response.indexOf("HDDSRASRETRIEVE") < 0 && response.indexOf("HDDWRASRETRIEVE") < 0)
                        error = "LOG FETCH FAILED: " + response;
                     else
                     {   // Started the file. Give it a few seconds to be ready.
                        // Moving to active also restamps lastStateChange, which starts the
                        // ten-minute retrieve timeout.
                        logState = LogFetchStatus.active;
                        lastStateChange = new java.util.Date();
                        reFetchNeeded = true;
                        Logger.log(55107, "Successfully Requested Log");

                        // Initialize the file, then close it so that the retrieve
                        // requests can write into it.
                        logFile = new ReportFile(device, "HddsEs1Log", 'I');
                        logFile.closeReport(false);  // Status doesn't matter.
                     }
                     break;  // End 200.
                  case 500:
                     error = "(500) Internal Error";
                     break;
                  case 404:
                     error = "(404) Not Completed";
                     break;
                  default:
                     error = "Unexpected Error: " + httpsClient.getStatusLine();
                     break;
                  }
                  // Any prepare failure ends the loop, since reFetchNeeded stays false, and marks
                  // the fetch failed.
                  if (error != null)
                  {
                     Logger.log(55508, error);
                     logState = LogFetchStatus.failed;
                  }
                  break;   // End pending.
               }
            }  // Release object lock.
            // Wait before the next request:
            if (reFetchNeeded)
               DfUtils.sleepMillis(10 * 1000);
         }
      }
      catch (elvovo.ElvoVoException httpError)
      {
         Logger.log(55610, "TelteTix Exception: " + httpError);
         error = "HTTP error";
      }
      catch (java.util.TooManyListenersException e)
      {
         Logger.log(55611, "Too Many Listeners");
         error = "Logic Error";
      }
      catch (ThreadTerminationException t)
      {
         Logger.log(55612, "HDDS ES1 LOG FETCH THREAD TERMINATION EXCEPTION");
         error = "Cancelled";
      }
      catch (RuntimeException u)
      {
         Logger.logException(55619, u, "Thread Failed ! - " + u);
         logState = LogFetchStatus.failed;
      }
      // An error from a step or a caught checked exception marks the fetch failed and stamps the
      // time; the RuntimeException path has already set failed without a new time.
      if (error != null)
      {
         Logger.log(55513, error);
         logState = LogFetchStatus.failed;
         lastStateChange = new java.util.Date();
      }

      // Anything still pending or active here, such as a run with no device, becomes failed so
      // that startCollection will accept a new collection.
      switch (logState)
      {
      case active:
      case pending:
         logState = LogFetchStatus.failed;
         lastStateChange = new java.util.Date();
         break;
      }

      // Unregistered last, after the final state is set.
      HitDFmon.INSTANCE.unregisterThread(this);
      Logger.log(55114, "HDDS ES1 Log Fetch Thread Ending");
   }
   /**
    * Stores the date in field 0, where getLatestMessageDate reads it, and logs it.
    */
   void setLatestMessageDate(java.util.Date date)
   {
      ((DateField)fields[0]).setDate(date);
      Logger.log(55415, "Set Latest Message Date: "
            + DfUtils.formatDate(date, DfUtils.SLASH_DATE_TIME));
   }
   /**
    * Builds a throwaway record with no data store just to describe its layout; if that
    * construction throws, a paragraph saying so is returned instead. A type other than the two
    * TYPE_ values gives a Bad Type paragraph.
    */
   static String getReportText(int type)
   {
      HddsEs1LogFetch testObj = null;
      try
      {
         testObj = new HddsEs1LogFetch((java.io.RandomAccessFile)null);  // Test Object.
      }
      catch (Exception ignored)
      {  // Test, so ignore the usual exception if there's no data file.
      }
      if (testObj == null)
         return "<p>No HDDS(ES1)Sys object!</p>\n";

      switch (type)
      {
      case TYPE_SYSTEM:
         return DataField.describeDataStoreLayout(testObj.fields, testObj.getTypeCode(),
               "HDDS(ES1) Sys");

      case TYPE_REPORT:
         return DataField.describeXmlLayout(testObj.fields, (int[])null,
               SYSTEM_AREA_TAG, "Report");
      }
      return "<p>Bad Type: " + type + "</p>\n";
   }
   /**
    * Only logs: the record's description, then every sub-object in each of the five lists, deleted
    * ones included.
    */
   void resetPolling()
   {
      Logger.log(55201, "  " + describe() + " HDDS(ES1) Sys");
      for (int l = 0; l < LIST_COUNT; l++)
      {
         Integer[] keys = getSubObjectKeys(l, true); // Include Deleted objects.
         for (Integer key : keys)
         {
            FibreSubObject subObject = getSubObject(l, key);
            Logger.log(55202, "   " + subObject.describe() + " " + subObject);
         }
      }
   }

   /**
    * Names and starts a new daemon thread running run, returning true if it started. The name is
    * taken under a lock on the DEVICE_CODE constant so that concurrent callers get distinct
    * letters.
    */
   public boolean isStopped()
   {
      synchronized (DEVICE_CODE)
      {
         // Example: with threadLetter at 'Z' the name is "ES1Z" and the letter becomes '[', which
         // is past 'Z', so it goes back to 'A'.
         threadName = DEVICE_CODE + threadLetter++;
         if (threadLetter > 'Z')
            threadLetter = 'A';
      }
      try
      {
         fetchThread = new Thread(this, threadName);
         fetchThread.setDaemon(true);
         fetchThread.start();
         Logger.log(55116, "Created HDDS ES1 LogZip Fetch Thread [" + threadName + ']');
         return true;
      }
      catch (IllegalThreadStateException e)
      {
         Logger.log(55617, "FAILED TO START HDDS ES1 SERVICE THREAD " + e);
         return false;
      }
   }

   /**
    * Starts the process of collecting a log from the HDDS ES1 device.
    * @return true if the operation was accepted.
    */
   synchronized boolean startCollection()
   {
      // Refused while a fetch is pending or active; otherwise waits for any thread still ending,
      // sets pending with a fresh time, and starts a new thread, which finds pending and begins
      // with the prepare request.
      switch (logState)
      {
      case active:
      case pending:
         Logger.log(55618, "UNABLE TO START LOG COLLECTION" + logState);
         return false;
      default:
         if (fetchThread != null && fetchThread.isAlive())
         {  // The previous thread is ending; let it finish first.
            try
            {
               // Joining lets the old thread finish its final state handling first; otherwise it
               // could overwrite the new pending state with failed.
               fetchThread.join();
            }
            catch (InterruptedException e)
            {
               // Restores the interrupt flag and gives up without changing the state.
               Thread.currentThread().interrupt();
               return false;
            }
         }
         logState = LogFetchStatus.pending;
         lastStateChange = new java.util.Date();
         // After the join no thread is alive, so a new one is started here.
         if (fetchThread == null || !fetchThread.isAlive())
            isStopped();   // Creates and fires the thread
        
         return true;
      }
   }

   /**
    * Prepares a new discovery pass: stores the poller, restarts at the status list and resets the
    * instance index to 1.
    */
   void setListener(DevicePoller changeTest)
   {
      this.poller = changeTest;
      discoveryState = PollState.statusDiscovery;
      resetInstanceIndex(1);
   }

   /**
    * A discovery state that finds a new instance switches to its data state and falls through to
    * store the value in the same call; one that finds none resets the index and moves to the next
    * list. A data state returns to its discovery state once the object reports the value complete.
    * The end of message discovery gives allDone, an unknown state gives error, and everything else
    * carryOn.
    */
   PollResult processResponse(String oidName, byte[] value)
   {
      int listType = LIST_STATUS;  // Status by default.
      int objIndex;

      // The value is kept as text in name, and the OID is parsed into fieldIndexes, which the next
      // fetchWith sends in data states.
      this.name = new String(value);
      fieldIndexes = SnmpOid.parseOid(oidName);
      switch (discoveryState)
      {
      case statusDiscovery:
         // The else branch has no break: control falls into the status case so the answer that
         // revealed the instance is also stored.
         if (!advanceInstanceIndex(fieldIndexes))
         {  // Instance index not found, done.
            resetInstanceIndex(1);
            discoveryState = PollState.serverDiscovery;
            break;
         }
         else
         {
            discoveryState = PollState.status;
         }
      case status:
         listType = LIST_STATUS;
         objIndex = instanceIndex[0];
         // Objects are keyed by instance index and created on first sight, so repeated answers for
         // one instance update the same object.
         HddsEs1Status statusObj = (HddsEs1Status)subObjects[listType].get(objIndex);
         if (statusObj == null)
         {
            statusObj = new HddsEs1Status(objIndex, this);
            addSubObject(listType, statusObj);
         }
         if (statusObj.storeValue(fieldIndexes, name))
            discoveryState = PollState.statusDiscovery;
         break;
      case serverDiscovery:
         if (!advanceInstanceIndex(fieldIndexes))
         {  // Instance index not found, done.
            resetInstanceIndex(1);
            discoveryState = PollState.storageDiscovery;
            break;
         }
         else
            discoveryState = PollState.server;
      case server:
         listType = LIST_SERVER;
         objIndex = instanceIndex[0];
         ServerRecord serverObj = (ServerRecord)subObjects[listType].get(objIndex);
         if (serverObj == null)
         {
            serverObj = new ServerRecord(objIndex, this);
            addSubObject(listType, serverObj);
         }
         if (serverObj.storeValue(fieldIndexes, name))
            discoveryState = PollState.serverDiscovery;
         break;
      case storageDiscovery:
         if (!advanceInstanceIndex(fieldIndexes))
         {  // Instance index not found, done.
            resetInstanceIndex(1);
            // HDDW goes through the licence list before messages; HDDS goes straight to messages.
            if (deviceType == HddsProduct.HDDW)
            	discoveryState = PollState.licenceDiscovery;
            else
            	discoveryState = PollState.messageDiscovery;
            break;
         }
         else
            discoveryState = PollState.storage;
      case storage:
         listType = LIST_STORAGE;
         objIndex = instanceIndex[0];
         HddsEs1Storage storageObj = (HddsEs1Storage)subObjects[listType].get(objIndex);
         if (storageObj == null)
         {
            storageObj = new HddsEs1Storage(objIndex, this);
            addSubObject(listType, storageObj);
         }
         if (storageObj.storeByIndex(fieldIndexes, name))
            discoveryState = PollState.storageDiscovery;
         break;
      case messageDiscovery:
         if (!advanceInstanceIndex(fieldIndexes))
         {  // Instance index not found, done.
            // Message discovery is last in both orders, so running out of instances ends the whole
            // pass.
            return PollResult.allDone;
         }
         else
            discoveryState = PollState.message;
      case message:
         listType = LIST_MESSAGE;
         objIndex = instanceIndex[0];
         HddsMessageRecord messageObj = (HddsMessageRecord)subObjects[listType].get(objIndex);
         if (messageObj == null)
         {
            messageObj = new HddsMessageRecord(objIndex, this);
            addSubObject(listType, messageObj);
         }
         if (messageObj.storeByIndex(fieldIndexes, name))
         {
            // stored Value is Complete:
            discoveryState = PollState.messageDiscovery;
         }
         break;
      case licenceDiscovery:
         // An answer outside the licence table means no more licence data, so the pass moves on to
         // messages without storing it.
         if ((OidNode.findValue(fieldIndexes, HddswLicence.ENTRY_SELECTORS, instanceIndex)) < 0)
         {
            Logger.log(90491, "NOT LICENCE DATA");
            resetInstanceIndex(1);
        	 discoveryState = PollState.messageDiscovery;
            break;
         }
         if (!advanceInstanceIndex(fieldIndexes))
         {  // Instance index not found, done.
            resetInstanceIndex(1);
        	 discoveryState = PollState.messageDiscovery;
            break;
         }
         else
        	 discoveryState = PollState.licence;
      case licence:
         listType = LIST_LICENCE;
         objIndex = instanceIndex[0];
         HddswLicence hddswLicence = (HddswLicence)subObjects[listType].get(objIndex);
         if (hddswLicence == null)
         {
            hddswLicence = new HddswLicence(objIndex, this);
            addSubObject(listType, hddswLicence);
         }
         // A completed licence object sends the next answer back to licence discovery to look for
         // another instance.
         if (hddswLicence.store(fieldIndexes, name))
         {
            // stored Value is Complete:
        	 discoveryState = PollState.licenceDiscovery;
         }
         break;
      default:
         // Any state not handled above ends the poll with an error result.
         return PollResult.error;
      }
      return PollResult.carryOn;
   }
}
