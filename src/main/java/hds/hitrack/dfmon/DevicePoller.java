package hds.hitrack.dfmon;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

class DevicePoller implements PollTask
{
   //{{{  variables
   private static final int BASE_LOG_ID = 56000;
   protected static final String NO_REPORT_MARKER = "(NoReport)";
   private static final long WATCHDOG_INTERVAL_MS = 900000;

   protected static String notifyCommError = "No";
   protected static int notifyMask = 0x10000000;
   protected static Date lastConfigLoad = new Date(0);                                                                // long ago, far away ...
   protected static int queryInterval = 150;                                                                          // interval between device queries

   protected static boolean pollDelayEnabled = false;

   protected PollGroup dispatcher;                                                                                    // back pointer to orchestrator
   protected Device deviceRecord;                                                                                     // master record
   protected Thread pollThread;
   protected String threadName;
   protected int deviceIndex;
   protected long lastActivityTime;                                                                                   // time when last start level-2 processing
   protected long lastPollTime;
   private boolean running;                                                                                           // thread running flag, set false to stop thread
   private StringBuilder logBuilder;                                                                                  // log message builder
   private LinkedList requestQueue;
   private Random random;

   //}}}

   //{{{  constructor

   /**
    * Instantiates a new DevicePoll object.
    * 
    * @param index the device index
    */
   DevicePoller(int index)
   {
      deviceIndex = index;
      running = true;
      lastActivityTime = 0;
      requestQueue = new LinkedList();
      random = new Random();
      logBuilder = new StringBuilder();                                                                            // re-use for log messages

   }

   //}}}

   //{{{  Thread Interface


   void appendLog(String info)                                                                                        // append to the log message
   {
      logBuilder.append(' ');
      logBuilder.append(info);
   }

   public boolean isReady()
   {
      return false;
   }

   public boolean isFinished()
   {
      if(running == false) return false;

      if(lastActivityTime != 0 && (new Date().getTime() - lastActivityTime) > 3600000L)                           // check how long in level-2 processing
      {
         lastActivityTime = new Date().getTime();                                                                    // only whack the thread once per interval
         Log.log(56627, "WATCHDOG TIMER");
         pollThread.interrupt();
      }

      if(pollThread.isAlive()) return false;

      return true;
   }

   int getDeviceIndex()
   {
      return deviceIndex;
   }

   public long getElapsedMillis()
   {
      return lastPollTime;
   }

   //}}}

   //{{{  methods


   /**Hook called for each device record taken from the queue.
    * 
    * @param deviceRecord the record to talk to
    */
   protected void onRecordQueued(Device deviceRecord)
   {
   }

   //}}}

   //{{{  enqueue

   /**
    * Method to notify thread
    */
   void enqueue(Device dev, int doing)
   {
      synchronized(requestQueue)                                                                                      // get lock
      {

         requestQueue.addLast(new PollThreadState(dev, doing));                                                                               // add this record to end of queue
         if(requestQueue.size() < 2) requestQueue.notify();                                                           // notify thread that it has work to do
      }
   }


   //}}}

   //{{{  loadSettings

   /**
    * Load Settings
    */
   static void loadSettings()
   {
      if(Settings.isBeforeLastWrite(lastConfigLoad))
      {
         lastConfigLoad = new Date();

         notifyCommError = Settings.getStringOrDefault("NotifyCommError", notifyCommError);

         if(notifyCommError.equalsIgnoreCase("local")) 
            notifyMask = 0x20000000;
         else if(notifyCommError.equalsIgnoreCase("yes")) 
            notifyMask = 0x30000000;
         else
            notifyMask = 0x10000000;

         queryInterval = Settings.getIntOrDefault("QueryInterval", queryInterval);


         String flagList = Settings.getStringOrDefault("FeatureSet", "");
         pollDelayEnabled = flagList.toLowerCase().indexOf("polldelay") >= 0;
      }
   }

   //}}}

   //{{{  reportIncident

   /**
    * Chooses and performs higher level call-home actions (email, etc).
    * 
    * @return true, if successful
    */
   protected boolean reportIncident(int returnCode, String info1, String info2)
   {
      HostIpEntry port0 = deviceRecord.getPort(0);
      HostIpEntry port1 = deviceRecord.getPort(-1);
      int portMode = deviceRecord.getStatusFlags() & 0xf000;
      int groupNotify = deviceRecord.getStatusFlags() & 0x30000000;
      boolean multiPort = ((portMode == 0x1000) && (port1 != null));                                             // check for multi-port device

      boolean doNotify = true;

      if(info1 == null) info1 = "";
      if(info2 == null) info2 = "";

      if(returnCode != 1)
         deviceRecord.setField(5, info2);


      if(returnCode != 2)
      {
         deviceRecord.modifyStatus(15, returnCode);
         deviceRecord.setField(4, info1);
         port0.setFlags(0x100, 0);
      }

      switch(returnCode)                                                                                              // make any reports
      {
         case 1:
            if(multiPort && (port1.getFlags() & 0xf0) != 32 &&
                  "Okay".equalsIgnoreCase(info1))                                                             // un-report optional multi-port issue
            {
               deviceRecord.setField(4, "Single Port");
            }

            return false;

         case 2:
            long now = new Date().getTime();
            long diff = now-deviceRecord.getDate2(8).getTime();
            if(diff < PollGroup.commsFailureDelay*1000L)                                      
            {
               Log.log(56100, "Report cancelled as last-successful("+((new Date().getTime() - deviceRecord.getDate2(8).getTime()) / 1000)+") < CommsFailureDelay ("+PollGroup.commsFailureDelay+')');
               info1 +=  NO_REPORT_MARKER;
               doNotify = false;
            }

            if(portMode == 0x1000)
            {
               port0.setFlags(0xf0, 0x10);
               if(port1 == null || (port1.getFlags() & 0x20) == 0)                                                    // IF second port dead or non-existent
               {
                  deviceRecord.modifyStatus(15, returnCode);
                  deviceRecord.setField(4, info1);                                                           // THEN update both
                  deviceRecord.setField(5, info2);
               }
            }
            else                                                                                                        // this is normal, non-multi-port device
            {
               deviceRecord.modifyStatus(15, returnCode);                                                        // THEN update both
               deviceRecord.setField(4, info1);
               deviceRecord.setField(5, info2);
            }

           
            if(doNotify == false) return false; // for CommsFailureDelay, abort even if non-multiport device 
            
            loadSettings();
            if(groupNotify == 0) groupNotify = notifyMask;                                                        // use global mode when group has none

            if(groupNotify == 0x10000000)                                                                          // notify off
               return false;

            if((port0.getFlags() & 0x100) != 0)                                                                         // IF port report already sent
               return false;

            port0.setFlags(0, 0x100);                                                                                   // mark as sent, as only report one port

            break; // break for cond. report on comm fail

         case 4:
         case 6:
            returnCode = 4;

            deviceRecord.modifyStatus(15, returnCode);
            break; // break for dev fail, notify event

         default:
            return false;
      }

      List stateList = deviceRecord.getStateList();

      CallHomeThrottle throttle = new CallHomeThrottle(returnCode != 2);                                              // false for comm failures

      if(throttle.allowSend(stateList) == false)                                                                      // IF notify is being throttled THEN abort
      {
         Log.log(56118, "Call Home Throttled ! " + deviceRecord.getField(-2));

         return false;
      }

      stateList.add(throttle);                                                                                        // add this throttle item, for future inspection        

      try      //{{{
      {
         if(returnCode != 2 || groupNotify != 0x20000000)                                                             // IF NOT (commFail AND localOnly)
         {
            deviceRecord.setChar('I');
            Log.log(56117, "Incident Report for " + deviceRecord.toString());                                        
            deviceRecord.setDate2(11);                                                                                  // mark as reported
         }

         EmailUser report = new EmailUser(deviceRecord);

         report.send();

         return true;
      }
      catch(Exception cause)
      {
         String cast = cause.getClass().getName();

         if("java.io.InterruptedIOException".equals(cast) || "java.lang.InterruptedException".equals(cast))           // external stop requested
            throw new StopException(true);
         else
         {
            Log.log(56619, "FAILED TO WRITE REPORT FILE - " + cause);

            return false;
         }
      }

      //}}}
   }

   //}}}

   //{{{   thread body

   public void run()
   {
      HitDFmon.INSTANCE.registerThread(this);

      Log.log(56118, "DevicePoll Thread Starting");

      while(running && !pollThread.isInterrupted())
      {
         try
         {
            PollThreadState state = null;
            synchronized(requestQueue)
            {
               if(requestQueue.size() == 0)
                  requestQueue.wait(queryInterval * 3 * 1000);                                                       // three interval timeout

               if(requestQueue.size() > 0)
                  state = (PollThreadState) requestQueue.removeFirst();
            }

            if(state == null)                                                                                      // wait timed out, nothing queued
            {
               Log.log(56119, "Notify Idle");
               dispatcher.enqueue(this, null, 2);                                                                     // send idle message
               continue;
            }

            switch(state.state)
            {
               case 5:
                  running = false;
                  continue;

               case 3:
                  //{{{  un-pool and queue

                  long startTime = (new Date()).getTime();

                  if(state.device.checkTrace()) Settings.setDebugThread(true);                                       // turn ON potentially large debug logging !

                  deviceRecord = state.device;

                  try
                  {
                     HostIpEntry port0 = deviceRecord.getPort(0);

                     String errTxt = deviceRecord.getField(-30);
                     
                     logBuilder.setLength(0);
                     logBuilder.append('x');
                     logBuilder.append(DfUtils.toHex(deviceRecord.getReference(), 8));
                     logBuilder.append(' ');
                     logBuilder.append(deviceRecord.getField(0));
                     logBuilder.append('/');
                     logBuilder.append(deviceRecord.getField(1));
                     logBuilder.append('/');
                     logBuilder.append(port0.getIpAddress());
                     logBuilder.append(' ');
                     if(errTxt.length() > 0) {
                        logBuilder.append(deviceRecord.getField(-30));
                        logBuilder.append('-');
                     }
                     logBuilder.append(deviceRecord.getField(-31));
                     String logText = deviceRecord.getField(-32);
                     if(logText.length() > 0)
                     {
                        logBuilder.append(" '");
                        logBuilder.append(logText);
                        logBuilder.append('\'');                        
                     }                                      
                     logBuilder.append(" x"); 
                     logBuilder.append(DfUtils.toHex(deviceRecord.getStatusFlags(), 8));
                     Log.log(56128, logBuilder.toString());                                                           // log action, start

                     logBuilder.setLength(9);

                     appendLog("End");
                     onRecordQueued(state.device);                                                               // poll hook



                     if(pollDelayEnabled) {
                        int delaySecs = random.nextInt(150);
                        Log.log(56499, "Delay for "+delaySecs+" seconds");
                        DfUtils.sleepMillis(delaySecs*1000);
                     }


                  }
                  catch(Exception cause)
                  {
                     Log.logException(56623, cause, "EXCEPTION POLLING " + deviceRecord + " - " + cause);
                     deviceRecord.setNotMonitored("Logic Error", "A program error occurred while polling this device. See the current Log File for more details.");


                  }

                  Settings.setDebugThread(false);                                                                     // turn debug logging off again

                  switch(deviceRecord.getStatusFlags() & 0xf)                                                         // log poll result
                  {
                     case 1:
                        appendLog("Ok");
                        break;
                     case 2:
                        appendLog("CommFail");
                        break;
                     case 4:
                     case 6:
                        appendLog("DevFail");
                        break;

                  }

                  long now = new Date().getTime();                                                           // total time in poll level

                  appendLog("Time:" + (now - startTime) + '/' + deviceRecord.currentStatus.getAverage());                                                // add this info to activity log

                  Log.log(56131, logBuilder.toString());

                  state.device.currentStatus.recordPoll(now - startTime);                                             // total time in poll level
                  dispatcher.enqueue(this, state.device, 1);                                                             // notify tracker

                  //}}}

                  break;
                  
               default:
                  Log.log(56621, "INVALID ACTION CODE: " + state.state);
                  break;
            }


         }
         catch(InterruptedException cause)
         {
            Log.log(56222, "Interrupted !");

            running = false;
         }
         catch(RuntimeException cause)
         {
            Log.logException(56624, cause, "THREAD FAILURE: DevicePoll: " + cause);

            running = false;                                                                                       // stop so wont keep failing over and over
         }

      }

      dispatcher.enqueue(this, null, 4);                                                                                 // notify end

      HitDFmon.INSTANCE.unregisterThread(this);

      Log.log(56126, "DevicePoll Thread Ending");
   }

   public boolean isStopped()
   {
      try
      {
         pollThread = new Thread(this, threadName);
         pollThread.setDaemon(true);
         pollThread.start();

         Log.log(56129, "Created DevicePoll Thread [" + threadName + ']');

         return true;
      }
      catch(IllegalThreadStateException cause)
      {
         Log.log(56630, "FAILED TO START DevicePoll SERVICE THREAD " + cause);

         return false;
      }
   }

   //}}}

}
