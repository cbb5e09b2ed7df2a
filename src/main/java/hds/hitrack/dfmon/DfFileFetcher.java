package hds.hitrack.dfmon;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

/*************************************************
 * All the 'logic' for interfacing with the DF800
 * file building and retrieving operations.
 *************************************************/

class DfFileFetcher implements PollTask {
   private static final int messageBase = 51000;

   private static final String THREAD_PREFIX = "DFF";

   static final String SIMPLE_TRACE_KEY = "SIMPLETRACE";
   private static final String DETAIL_NNC_PREFIX = "DETAILNNC";
   private static final String NORMAL_NNC_PREFIX = "NORMALNNC";

   /**
    * Shared by all fetchers. It cycles A..Z and is changed only under the THREAD_PREFIX lock in
    * isStopped().
    */
   private static char threadSuffix = 'A';

   private boolean running;
   private Thread thread;
   private String threadName;

   private DfDevice controller;
   private Hashtable entries;

   /**
    * Holds the text of the last fetchStatus() reply. extractValue() reads it, so a value must be
    * extracted before the next fetch overwrites it.
    */
   private StringBuilder buffer;

   private DfFileFetcher() {
   }

   DfFileFetcher(final DfDevice controller) {
      this.controller = controller;
      entries = new Hashtable();
      entries.put(SIMPLE_TRACE_KEY, new TraceLine(TraceLevel.simpleTrace, SIMPLE_TRACE_KEY, 0));
      buffer = new StringBuilder(1024);
   }

   public boolean isReady() {
      return (false);
   }

   /**
    * False before any thread was started, and true once the started thread has ended.
    */
   public boolean isFinished() {
      if (thread == null)
         return (false);
      return (!thread.isAlive());
   }

   private String fileName(final TraceLine entry) {
      // A negative count means a plain transfer. Otherwise the name is numbered: count 2 with
      // severity 'C' gives "dfst_2C_df800".
      if (entry.count < 0)
         return "dfst_df800";
      return ("dfst_" + entry.count + entry.severity + "_df800");
   }

   /**
    * Returns the text after the tag, up to the first CR or LF or the end of the buffer, trimmed.
    * Example: "STATUS: OK\r\n" with "STATUS:" gives "OK". Returns null when the tag is absent.
    */
   String extractValue(final String tag) {
      final int pos = buffer.indexOf(tag);

      if (pos < 0) {
         Log.log(messageBase + 101, "Can't find start: " + tag);
         return (null);
      }
      final int st = pos + tag.length();
      int ed = buffer.indexOf("\r", st);

      if (ed < 0) {
         ed = buffer.length();
      }
      final int nl = buffer.indexOf("\n", st);

      if (nl >= 0 && nl < ed) {
         ed = nl;
      }
      if (ed < 0) {
         Log.log(messageBase + 102, "Can't find end: " + tag);
         return (null);
      }

      return (buffer.substring(st, ed).trim());
   }

   // *************************************************
   // getElapsedMillis
   // Fixed base value plus the offset of the thread name suffix letter
   // *************************************************

   public long getElapsedMillis() {
      // Requires threadName, which isStopped() sets. Example: a thread named "DFFC" gives 3211264
      // + 2 = 3211266.
      return (3211264 + (threadName.charAt(threadName.length() - 1) - 'A'));
   }

   // *************************************************
   // buildHtmlForm
   // Build list of available trace or nnc logs
   // *************************************************

   String buildHtmlForm() {
      final StringBuilder buff = new StringBuilder(1000);

      // Uses the same masked test (value 192) that selects the DF800 file name in fetchFile().
      if ((controller.getStatusFlags() & 0xff0) == 192) {
         buff.append("<form method=post action=\"CGI-DF800DISPLAY\">\n");
      } else {
         buff.append("<form method=post action=\"CGI-DEVDETAIL\">\n");
      }
      buff.append("<input type=\"hidden\" name=\"ref\" value=\"" + controller.getReference() + "\">\n");
      buff.append("<p><table border><caption><strong>Transfer Log Files</strong></caption>");
      buff.append("<tr> <th colSpan=4> Log / Trace files available from this Device </th><tr>\n");

      synchronized (entries) {
         TraceLine line = (TraceLine) entries.get(SIMPLE_TRACE_KEY);

         if (line != null) {
            buff.append("<tr>");
            buff.append(line.toTableCell(3));
            buff.append("</tr>\n");
         }
         if ((controller.getStatusFlags() & 0xff0) == 176) {
            buff.append("<tr> <th colSpan=2> Normal NAS Log </th> <th colSpan=2>Detail NAS Log </th></tr>\n");
            for (int n = 0; n < 4; n++) {
               final TraceLine[] pair = new TraceLine[2];
               pair[0] = (TraceLine) entries.get(NORMAL_NNC_PREFIX + n);
               pair[1] = (TraceLine) entries.get(DETAIL_NNC_PREFIX + n);
               // Even rows are always shown. Odd rows are shown only when their normal entry
               // exists.
               if (pair[0] != null || (n & 1) != 1) {
                  // Render a row of the log entry(s)
                  buff.append("<tr>");
                  // Both entries must exist; a row with only one is shown as not available.
                  if (pair[0] != null && pair[1] != null) {
                     // We have a pair of entries, render both of them
                     for (int k = 0; k < 2; k++) {
                        buff.append(pair[k].toTableCell(1));
                     }
                  } else {
                     // Entries missing : report the controller as not accessible
                     final int ctl = (n & 2) == 0 ? 0x30 : 0x31;

                     buff.append("<td><br></td><td colSpan=3>");
                     buff.append("NNC "+ n +" Not Available - Ctl_"+((char)ctl)+" Not Accessible</td>");
                  }
                  buff.append("</tr></p>\n");
               }
            }
         }
         buff.append("</table></p>\n");
      }
      buff.append(
            "<p>Mark the files to be transferred by placing a mark in the box to the left of the filename. Then click the 'Transfer' button.\n"
                  + "<br>Multiple logs may be fetched concurrently, as long as the selections are from different rows in the table.</p>\n");
      buff.append("<p><input type=\"submit\" name=\"cmd\" value=\"Transfer\"></p>\n");
      buff.append("</form>\n");
      return (buff.toString());
   }

   // *************************************************
   // fetchFile
   // This method fetches a trace file from the given controller
   // and saves the returned file content in a report file
   // *************************************************

   private void fetchFile(final TraceLine entry) {
      InputStream in = null;
      URLConnection conn = null;
      ReportFile zip = null;

      boolean success = false;

      // Build URL for file fetch, Read from URL and store
      // Set completion status and message for request

      try {
         String tag = null;

         switch (entry.mode) {
         case simpleTrace:
            if ((controller.getStatusFlags() & 0xff0) == 192) {
               tag = fileName(entry);
            } else {
               tag = "dfst_df700";
            }
            break;
         case normalNNC:
            tag = "dfn" + entry.key.toLowerCase() + "_df700";
            break;
         case detailNNC:
            tag = "dfd" + entry.key.toLowerCase() + "_df700";
            break;
         default:
            tag = "dfst_unknown";
            break;
         }
         zip = new ReportFile(controller, tag, 'P');
         // A count below 1 (plain or first numbered part) starts a new timestamp. Later parts
         // reuse the first part's timestamp, so the sequence shares it.
         if (entry.count < 1) {
            // First file of a sequence : remember its timestamp
            entry.sequence = zip.getTimestamp();
         } else {
            // Re-cycling of previous entry !
            zip.setTimestamp(entry.sequence);
         }
         Log.log(messageBase + 103, "Creating " + entry.label + " in " + zip.getField(9));
         if (entry.summary.startsWith("http")) {
            tag = entry.summary;
         } else {
            tag = entry.tag + entry.summary;
         }
         conn = new URL(tag).openConnection();
         conn.connect();
         in = new BufferedInputStream(conn.getInputStream());

         final byte[] data = new byte[1024];
         int len = 0;

         while ((len = in.read(data)) > 0) {
            zip.writeBytes(data, len);
         }
         in.close();
         success = true;
         entry.lastTime = new Date();
         entry.state = DownloadState.complete;
         // Only numbered transfers advance, so the next part gets the next file number.
         if (entry.count >= 0) {
            // Increment sequence number for multiple entries
            entry.count++;
         }
      } catch (final IOException exc) {
         Log.log(messageBase + 604, "FAILED TO CREATE :" + entry.mode + " - " + exc);
         entry.lastTime = new Date();
         entry.state = DownloadState.error;
         entry.detail = "Fetch Failed";
         try {
            if (in != null) {
               in.close();
            }
         } catch (final IOException exc2) {
         }
         if (conn instanceof HttpURLConnection) {
            ((HttpURLConnection) conn).disconnect();
         }
      }

      // Clean up any open file

      zip.closeReport(success);
   }

   // *************************************************
   // startEntry
   // Starts this entry process off !
   // Set completion status and message for request appropriately
   // An entry start also STARTS the relay mechanism responsible
   // for fetching the associated file from a contoller !
   // *************************************************

   private void startEntry(final TraceLine entry) {
      final StringBuilder cmd = new StringBuilder(100);

      cmd.append("http://");

      // Determine the correct port letter for this entry
      // ' ' means no port, 'A' or 'B' select that port,
      // anything else tries port A and then port B

      final char[] pl = controller.getPortLetters();
      char pch;
      HostIpEntry port = null;

      // Controller 0 and 1 entries use their own port letter. Other entries use '*', which tries
      // port A, then port B.
      switch (entry.traceType) {
      case controller0:
         pch = pl[0];
         break;
      case controller1:
         pch = pl[1];
         break;
      default:
         pch = '*';
         break;
      }

      switch (pch) {
      case ' ':
         // This controller does not have a port, don't even try !
         break;
      default:
         port = controller.getPort(1);

         final String options = Settings.getStringOrDefault("TuneDFControl", "");
         // With "stnoport" in TuneDFControl, port A is used without checking its flags, and a
         // missing port A ends as an error.
         final boolean nocheck = (options.toLowerCase().indexOf("stnoport") >= 0);

         // A port is usable only with flag bit 0x20 set.
         if (!nocheck && (port == null || ((port.getFlags() & 0x20) == 0))) {
            if (port != null) {
               Log.log(messageBase + 103, "Port A rejected : 0x" + Formatter.toHex(port.getFlags(), 8));
            }
            port = controller.getPort(2);
            if (port != null && ((port.getFlags() & 0x20) != 0)) {
               // Leaves the switch with port B selected.
               break;
            }
            if (port != null) {
               Log.log(messageBase + 104, "Port B rejected : 0x" + Formatter.toHex(port.getFlags(), 8));
            }
            // Both ports were rejected, so the entry fails below.
            port = null;
         }
         break;
      case 'A':
         port = controller.getPort(1);
         break;
      case 'B':
         port = controller.getPort(2);
         break;
      }
      if (port == null) {
         entry.state = DownloadState.error;
         entry.detail = "Controller Not Found";
         Log.log(messageBase + 600, "Port '" + pch + "' (" + entry.traceType + ") Not Available");
         return;
      }
      cmd.append(new IpAddressPort(port.getIpAddress(), 80).host);
      cmd.append('/');
      entry.tag = cmd.toString();
      // Defaults to a plain start. Only a qualifying DF800 firmware switches to numbered transfers
      // (count 0).
      entry.count = -1;

      // For a DF800 simple trace, the firmware level decides whether
      // the extended numbered transfer can be used.
      // The firmware revision is read as ASCII from the page code data;
      // characters 1 to 3 give the build level.

      if ((controller.getStatusFlags() & 0xff0) == 192
            && entry.mode == TraceLevel.simpleTrace) {
         String firmware = "";
         try {
            // The PageCode is stored in an ASCII byte buffer at defined offset
            // The offset 8 has the version number in ASCII

            final byte[] text = controller.getPageCode().getData();
            final int OFS = 8;
            final int fl = 800;

            // Eight characters from offset 8. Characters 1..3 must parse as the build number, and
            // character 5 is the revision letter. For example, build "890" with letter 'D'
            // qualifies, but "889" does not.
            firmware = new String(text, OFS, 8);
            final int buildLevel = Integer.parseInt(firmware.substring(1, 4));

            // Build 890 needs revision letter 'D' or later, later builds always qualify

            if (buildLevel == 890) {
               if (firmware.charAt(5) >= 'D') {
                  entry.count = 0;
               }
            } else if (buildLevel > 890) {
               entry.count = 0;
            }
         } catch (final Exception exc) {
            // Any parse or lookup failure leaves count at -1, so the plain start command is used.
            Log.log(messageBase + 600, "Failed to detect firmware[" + firmware + "]: " + exc);
         }
      }

      // If the count is < 0 this is a simple start request
      // Otherwise this is a FILE 'N' request - ie a request for the 'Nth' saved
      // status transfer - In this case we use the extended start command

      if (entry.count < 0) {
         cmd.append(entry.startCommand);
      } else {
         cmd.append("strc_start_ex");
      }

      // Run the start command for this entry and update the entry STATE
      // If the URL is returned, post this on to the status item

      if (fetchStatus(cmd.toString()) != StepResult.OK) {
         entry.state = DownloadState.error;
         entry.detail = extractValue("MESSAGE:");
         entry.lastTime = new Date();
      } else {
         entry.state = DownloadState.waiting;
         entry.startTime = new Date();
         entry.summary = extractValue("URL:");
      }
   }

   // *************************************************
   // pollEntry
   // This routine is called regularly to 'test' the status of the given TraceEntry
   // startEntry has loaded this entry 'summary' with the required URL.
   // When data is ready, the fetch file routine is called.
   // *************************************************

   private void pollEntry(final TraceLine entry) {
      // This routine checks the current STATUS of this entry and acts accordingly
      // - OK means keep waiting with the returned URL
      // - Continue means fetch the data available so far, then keep waiting
      // - End means fetch the final data
      // - Anything else means this update has failed !

      switch (fetchStatus(entry.tag + entry.summary)) {
      case OK:
         // The transfer is not ready yet, so the state stays waiting and the new URL is polled
         // next time.
         entry.summary = extractValue("URL:");
         break;
      case Continue: {
         // This outcome means that there is more data to be fetched
         // The URL may have two parts separated by '->' delimiter :
         // the URL to fetch now and the URL to request next time

         final String text = extractValue("URL:");
         // Example: "a->b" fetches "a" now and requests "b" on the next poll. Without "->", the
         // next poll sends "strc_continue".
         final int mid = text.indexOf("->");

         if (mid < 0) {
            entry.summary = text;
         } else {
            entry.summary = text.substring(0, mid);
         }

         // Update completion time and fetch the data
         entry.lastTime = new Date();
         fetchFile(entry);

         // Set the URL to request next time

         if (mid < 0) {
            entry.summary = "strc_continue";
         } else {
            entry.summary = text.substring(mid + 2);
         }
         // Severity appears in the file name only for numbered transfers; see fileName().
         entry.severity = 'C';
         if (entry.state != DownloadState.error) {
            entry.state = DownloadState.waiting;
         }
      }
         break;
      case End:
         entry.summary = extractValue("URL:");
         entry.lastTime = new Date();
         entry.severity = 'E';
         fetchFile(entry);
         break;
      default:
         entry.state = DownloadState.error;
         entry.detail = extractValue("MESSAGE:");
         entry.lastTime = new Date();
         break;
      }
   }

   // *************************************************
   // fetchStatus
   // This routine issues a status URL and copies the reply to a buffer
   // ready for the extract value routine to do its job.
   // *************************************************

   private StepResult fetchStatus(final String urlstr) {
      String err = null;
      InputStream in = null;
      URL url = null;

      // Remember : This URL is a COMMAND - A simple text block is returned

      try {
         url = new URL(urlstr);
         in = new BufferedInputStream(url.openStream());

         buffer.setLength(0);
         final byte[] data = new byte[256];
         int len = 0;

         while ((len = in.read(data)) > 0) {
            buffer.append(new String(data, 0, len));
         }
      } catch (final MalformedURLException exc2) {
         err = "Malformed URL: (" + url + ")" + exc2.getMessage();
      } catch (final IOException exc3) {
         err = "URL Fetch (" + url + ") failed: " + exc3;
      }
      try {
         if (in != null) {
            in.close();
         }
      } catch (IOException exc4) {
      }

      if (err != null) {
         Log.log(messageBase + 601, err);
         // Replaces the reply with a failure text, so callers extracting "MESSAGE:" get "Failed to
         // Fetch URL".
         buffer.setLength(0);
         buffer.append("STATUS: NG\n");
         buffer.append("MESSAGE: Failed to Fetch URL\n");
         return (StepResult.Fail);
      }
      String tmp = buffer.toString();

      // Short replies are logged on one line by showing CR as '<' and LF as '>'.
      if (buffer.length() < 100) {
         tmp = tmp.replace('\r', '<').replace('\n', '>');
      }
      Log.log(messageBase + 100, "Fetched: (" + urlstr + ") " + tmp);

      // Parse response string to get at status indication
      // Map this onto following 'reply' codes :

      final String status = extractValue("STATUS:");

      Log.log(messageBase + 105, "Result  Status: " + extractValue("STATUS:") + ", URL: " + extractValue("URL:") + ", MESSAGE: "
            + extractValue("MESSAGE:"));

      // A missing or unrecognised STATUS value counts as failure. Matching ignores case.
      if (status == null) {
         return (StepResult.Fail);
      }
      if (status.equalsIgnoreCase("ok")) {
         return (StepResult.OK);
      }
      if (status.equalsIgnoreCase("continue")) {
         return (StepResult.Continue);
      }
      if (status.equalsIgnoreCase("end")) {
         return (StepResult.End);
      }

      // Don't know what to do here :
      return (StepResult.Fail);
   }

   // *************************************************
   // Implementation of RestartableThread Interface
   // DfFileFetcher
   // *************************************************

   public void run() {
      try {
         HitDFmon.INSTANCE.registerThread(this);
         Log.log(messageBase + 101, "DFfileFetch Thread Starting");

         // Loop while there is work to do
         // Step through the entries, starting or polling each active entry

         while (running) {
            // Set when any entry is starting or waiting. The thread exits after a pass in which no
            // entry needs work.
            boolean challenge = false;

            // Network fetches run while this lock is held, so buildHtmlForm(), refreshEntries()
            // and startFetch() wait until the pass ends.
            synchronized (entries) {
               final Iterator enumer = entries.keySet().iterator();

               while (enumer.hasNext()) {
                  final Object key = enumer.next();
                  final TraceLine entry = (TraceLine) entries.get(key);

                  switch (entry.state) {
                  default:
                     // Don't need to do anything !
                     break;
                  case requested:
                     challenge = true;
                     startEntry(entry);
                     break;
                  case waiting:
                     challenge = true;
                     pollEntry(entry);
                     break;
                  }
               }
               running = challenge;
            }
            if (running) {
               Formatter.sleepMillis(5000);
            }
         }
         // Unregisters only on a normal exit, not after an exception.
         HitDFmon.INSTANCE.unregisterThread(this);
         Log.log(messageBase + 103, "DFfileFetch Thread Ending !");
      } catch (final StopException tconsumed) {
         Log.log(messageBase + 504, "DFfileFetch Thread Termination Exception");
      } catch (final RuntimeException exc) {
         Log.logException(messageBase + 605, exc, "DFfileFetch Thread Exception !" + exc);
      }
   }

   // *****************************************************************************
   // refreshEntries
   // Check the state of the current entries and add / remove as appropriate to support type of controller we have
   // The NNC flags have a bit set for each NNC available: bits 0 and 1 for the first port,
   // bits 2 and 3 for the second port (the odd bit only with dual NAS)
   // Only one simple trace entry is kept
   // *****************************************************************************

   void refreshEntries() {
      // Initialise flag to zero

      int holder = 0;
      int simple = 1;
      int nnc = 0;
      int flags = 0;

      // Check if we have a DF700 with dual NAS modules

      if ((controller.getStatusFlags() & 0xff0) == 176) {
         final PageCodeBase pg = controller.getPageCode();

         if (pg != null) {
            // Dual NAS is assumed only when byte 3 of the page code equals 1. A null page code
            // means single.
            final int dataByte = (int) pg.getData()[3];
            final boolean ctl1 = (dataByte == 1);

            if (ctl1) {
               flags |= 2;
            }
         }
      }
      final char[] ports = controller.getPortLetters();

      // Port A gives bit 1 (plus 2 with dual NAS), port B gives bit 4 (plus 8). Example: both
      // ports with dual NAS gives 15, so NNC 0..3.
      if (ports[0] != ' ') {
         holder |= 1;
         if ((flags & 2) != 0) {
            holder |= 2;
         }
      }
      if (ports[1] != ' ') {
         holder |= 4;
         if ((flags & 2) != 0) {
            holder |= 8;
         }
      }
      flags = holder;
      // flags tracks the normal NNC bits still to create, and unused the detail NNC bits. Both
      // start with the same set.
      int unused = holder;

      // Test the current controller entries and see if any are no longer REALLY needed
      // Remove them in this case

      synchronized (entries) {
         final Iterator enumer = entries.keySet().iterator();

         while (enumer.hasNext()) {
            final Object key = enumer.next();
            final TraceLine entry = (TraceLine) entries.get(key);

            switch (entry.mode) {
            case simpleTrace:
               // Keeps the first simple trace entry and removes any others.
               if (simple < 1) {
                  enumer.remove();
               } else {
                  simple--;
               }
               break;
            case normalNNC:
               // An entry is kept only if its bit is still wanted. Its bit is then cleared so the
               // loop below does not recreate it.
               if ((entry.flags & flags) == 0) {
                  enumer.remove();
               } else {
                  flags &= ~entry.flags;
               }
               break;
            case detailNNC:
               if ((entry.flags & unused) == 0) {
                  enumer.remove();
               } else {
                  unused &= ~entry.flags;
               }
               break;
            }
         }
         if (simple > 0) {
            entries.put(SIMPLE_TRACE_KEY, new TraceLine(TraceLevel.simpleTrace, SIMPLE_TRACE_KEY, 0));
         }

         int bit = 1;

         // Adds one entry per remaining bit, keyed by bit position. Example: bit 4 gives
         // NORMALNNC2 and DETAILNNC2.
         while (flags != 0 || unused != 0) {
            String key = NORMAL_NNC_PREFIX + nnc;

            if ((bit & flags) != 0) {
               entries.put(key, new TraceLine(TraceLevel.normalNNC, key, bit));
               flags &= ~bit;
            }
            key = DETAIL_NNC_PREFIX + nnc;
            if ((bit & unused) != 0) {
               entries.put(key, new TraceLine(TraceLevel.detailNNC, key, bit));
               unused &= ~bit;
            }
            bit <<= 1;
            nnc++;
         }
      }
   }

   // *************************************************
   // isStopped()
   // Start up the thread
   // Returns true if the thread was started
   // *************************************************

   public boolean isStopped() {
      try {
         // The string literal is the same object for every instance, so this lock serialises
         // threadSuffix across all fetchers.
         synchronized (THREAD_PREFIX) {
            threadName = THREAD_PREFIX + threadSuffix;
            // Wraps to 'A' after 'Z', so thread names repeat after 26 starts.
            if (threadSuffix == 'Z') {
               threadSuffix = 'A';
            } else {
               threadSuffix++;
            }
         }
         thread = new Thread(this, threadName);
         thread.setDaemon(true);
         running = true;
         thread.start();

         Log.log(messageBase + 102, "Created DF File Fetch Thread [" + threadName + ']');
         return (true);
      } catch (final IllegalThreadStateException exc) {
         Log.log(messageBase + 603, "FAILED TO START DFfileFetch SERVICE THREAD " + exc);
      }
      return (false);
   }

   // *****************************************************************************
   // startFetch
   // Starts the driver for an existing trace fetch entry
   // and starts the service thread if it is not running
   // *****************************************************************************

   void startFetch(String tid) {
      Log.log(messageBase + 106, "Starting Fetch of " + tid);

      // The prefix test ignores case, but the table lookup does not. Example: "START_SIMPLETRACE"
      // looks up "SIMPLETRACE".
      if (tid.toLowerCase().startsWith("start_")) {
         tid = tid.substring("start_".length());
      }

      // Look up the entry for the given tid

      TraceLine entry = null;

      synchronized (entries) {
         entry = (TraceLine) entries.get(tid);
      }

      // Start a thread if the entry starts and no fetcher is running

      if (entry != null) {
         // A new thread is started only if the entry accepts the start and no fetcher loop is
         // running. A thread that has ended leaves running false.
         synchronized (entries) {
            if (entry.tryStart() && !running) {
               isStopped();
            }
         }
      } else {
         Log.log(messageBase + 107, "Invalid Start Reference: " + tid);
      }
   }

}
