/*
 * Base transport agent for sending report files home, plus the static machinery that drives all
 * agents. A static registry holds the agents, and a single daemon thread named CHA runs run().
 * Each attempt waits out any hold, then walks the enabled agents in registry order, calling
 * sendAllFiles until one succeeds, and retries with delays. Per-agent hooks (connect, sendFile,
 * finishSend, getAgentType, getMaxFileSize and others) give base defaults here. compressFiles and
 * writeReportFile package reports into a zip, rewriting each file's transfer-type marker. An
 * XML-like history log is appended and pruned under the shared lock, and watchdog methods detect a
 * thread idle for over five hours.
 */
package hds.hitrack.dfmon;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

class Transport
  implements PollTask
{
  /**
   * Offsets are added to this base to form every log message code in the class.
   */
  protected static int messageBase = 2000;

  /**
   * Shared registry of agents; its order is both the send order in run and the 1-based numbering
   * used by getAgent and getDetailIndex.
   */
  protected static Vector agents = new Vector(3, 3);

  public static String ftpDirectory;
  public static String logFile;
  public static String siteId;
  public static String zipFileName;

  /**
   * Retry delay in seconds and attempt limit; loadConfig sets both, and run refreshes them from
   * configuration on every attempt.
   */
  protected static int retryDelay = 60;

  protected static int retryCount = 1;

  /**
   * Epoch milliseconds until which run waits before its next attempt; 0 means no hold.
   */
  protected static long holdUntil = 0L;

  /**
   * Nesting depth of beginHold/endHold pairs.
   */
  protected static int holdCount = 0;

  protected static String status = "Idle";

  protected static Date statusTime = new Date();

  /**
   * Set each time compressFiles accepts a verified report.
   */
  protected static Date lastSendTime = new Date(0L);

  /**
   * Rebuilt by each compressFiles call with the reports actually written into the zip.
   */
  protected static List sentReports = null;
  protected static char reportType = 'P';

  /**
   * True from thread creation until markEnded or stop; startAgent checks it under the lock so at
   * most one agent thread is started.
   */
  protected static boolean running = false;

  /**
   * Per-agent switch; run skips agents where this is false.
   */
  protected boolean enabled = false;

  protected long bytesSent = 0L;

  /**
   * Guards the history file and the start and stop of the agent thread.
   */
  public static Object lock = new Object();

  private static Thread agentThread = null;
  /**
   * Time of the agent thread's last progress, or null when no thread runs; the watchdog methods
   * compare it against 18000000 ms (five hours).
   */
  private static Date lastActivity = null;

  private String label;
  /**
   * Created lazily by isReady or terminateIfHung, once per instance.
   */
  private EventRateCounter watchdog;

  /**
   * Appends, so the new agent becomes number agentCount() for getAgent.
   */
  static void register(Transport agent)
  {
    agents.addElement(agent);
  }

  /**
   * A blank name only changes the log message; either way it makes sure the agent thread is
   * running and always returns true.
   */
  static boolean addFile(String fileName)
  {
    if (fileName.trim().length() < 1) {
      Log.log(messageBase + 0x7C,
        "Starting Transport Agent: Check for old files");
    }
    else
    {
      Log.log(messageBase + 0x75,
        "Add File: " + fileName);
    }
    startAgent();
    return true;
  }

  /**
   * Appends one ACTION block, holding the lock so writes do not interleave with deleteOldEntries
   * rewriting the same file.
   */
  void writeHistoryEntry(String code, String text, ReportFile report)
  {
    PrintWriter writer = null;
    Date now = new Date();
    boolean writeHeader = false;

    Log.log(messageBase + 0x79, 
      "CallHome LogEntry: [" + code + "] " + text);
    synchronized (lock)
    {
      try
      {
        File historyFile = new File(logFile);
        // A missing or nearly empty file gets the explanatory header first
        if ((!historyFile.exists()) || (historyFile.length() < 20L))
        {
          writeHeader = true;
        }
        // Opened in append mode, so earlier entries are kept.
        writer = new PrintWriter(new FileWriter(logFile, true));
        if (writeHeader)
        {
          writer.println("<!-- To make this file into an XML document, add :-");
          writer.println("  <?xml version=\"1.0\" standalone=\"yes\"?>");
          writer.println("  <CallHomeActivity>");
          writer.println("to the start of the document, and :-");
          writer.println("  </CallHomeActivity>");
          writer.println("to the end of the file -->");
          writer.println("  ");
        }
        // The millisecond timestamp is what deleteOldEntries parses to age each entry.
        writer.println("<ACTION date=\"" + DfUtils.formatDate(now, DfUtils.SLASH_DATE) + "\" time=\"" + DfUtils.formatDate(now, DfUtils.TIME_OF_DAY) + "\" timestamp=\"" + now.getTime() + "\">");

        writer.println("<AgentType>" + getAgentType() + "</AgentType>");
        writer.println("<AgentDest>" + getDestination() + "</AgentDest>");
        writer.println("<Code>" + code + "</Code>");
        writer.println("<Text>" + text + "</Text>");
        writer.println("<CallType> </CallType>");

        // With a null report the block carries only agent, code and text, as deleteOldEntries uses
        // for its own removal notice.
        if (report != null)
        {
          writer.print("<Detail name=\"" + report.getField(8));
          writer.print("\" siteid=\"" + report.getField(3));
          writer.println("\">" + report.getField(1) + " " + report.getField(2) + "</Detail>");

          writer.println("<Name>" + report.getField(5) + "</Name>");
          writer.println("<Location>" + report.getField(6).trim() + "</Location>");

          // Report type 'P' is labelled Periodic; any other type is labelled Incident.
          writer.println("<ReportType>" + report.getField(7) + (report.getReportType() == 'P' ? " Periodic" : " Incident") + "</ReportType>");
        }
        writer.println("</ACTION>");
        writer.println(" ");
      }
      catch (InterruptedIOException interruptedException)
      {
        // An interrupted write is turned into StopException so the agent thread unwinds; other I/O
        // errors are only logged.
        throw new StopException(true);
      }
      catch (IOException ioException)
      {
        Log.log(messageBase + 0x20A, "FAILED TO WRITE CALL-HOME HISTORY ENTRY: " + ioException);
      }
      finally
      {
        if (writer != null) writer.close();
      }
    }
  }

  /**
   * Applies the posted form from writeForm: the checkbox is on only when the parameter equals "on"
   * ignoring case, so an absent parameter disables the agent. Typing "delete" removes this agent
   * from the registry. The returned flag reports whether either change happened.
   */
  SettingValue configure(HttpRequest request)
  {
    boolean changed = false;
    boolean enable = false;

    String enabledParam = request.getParam("cfg_chaenabled");

    if ((enabledParam == null) || (enabledParam.equalsIgnoreCase("on") == false))
    {
      enable = false;
    }
    else {
      enable = true;
    }
    if (enable != this.enabled) {
      changed = true;
      this.enabled = enable;
    }

    String deleteParam = request.getParam("cfg_chadelete");

    if ((deleteParam != null) && (deleteParam.equalsIgnoreCase("delete"))) {
      changed = true;

      agents.removeElement(this);
    }
    return new SettingValue(changed);
  }

  static boolean hasMore(Enumeration enumeration)
  {
    return enumeration.hasMoreElements();
  }

  /**
   * Returns true when the thread has shown no activity for over five hours. Only in the call that
   * creates the watchdog is the hang check made: if recordEvent refuses the event, it logs up to
   * six stack frames and interrupts the thread.
   */
  public boolean isReady()
  {
    boolean overdue = false;

    if ((lastActivity != null) && (new Date().getTime() - lastActivity.getTime() > 18000000L))
    {
      overdue = true;
      if (this.watchdog == null)
      {
        this.watchdog = new EventRateCounter(5, 21600L);

        if ((this.watchdog.getSecondsSinceLastEvent() > 180L) && (this.watchdog.recordEvent() == false))
        {
          Log.log(messageBase + 0x25C, "*** Thread Hung ? ****");

          StackTraceElement[] stackTrace = agentThread.getStackTrace();

          for (int j = 0; (j < 6) && (j < stackTrace.length); j++) {
            Log.log(messageBase + 0x7D, "--[" + j + "]-- " + stackTrace[j]);
          }

          agentThread.interrupt();
        }
      }
    }

    return overdue;
  }

  /**
   * Returns false when no thread is marked running; otherwise true once the thread has died.
   */
  public boolean isFinished()
  {
    if (!running) return false;
    return !agentThread.isAlive();
  }

  /**
   * When activity is over five hours old and at least 180 seconds have passed since the last
   * watchdog event, it records an event and logs a kill notice if the event was refused, or an
   * email notice if the count is exceeded. It then interrupts the thread either way. The result
   * tells whether the thread is already dead.
   */
  public boolean terminateIfHung()
  {
    if (!running) return false;
    if ((lastActivity != null) && (new Date().getTime() - lastActivity.getTime() > 18000000L))
    {
      if (this.watchdog == null) {
        this.watchdog = new EventRateCounter(5, 21600L);
      }

      if (this.watchdog.getSecondsSinceLastEvent() > 180L)
      {
        boolean recorded = this.watchdog.recordEvent();
        if (recorded == false)
          Log.log(messageBase + 0x25C, "KILLING CALL HOME THREAD !");
        else if (this.watchdog.isExceeded())
        {
          Log.log(messageBase + 0x1F3, "SEND EMAIL");
        }
        Log.log(messageBase + 0x1F3, "I N T E R R U P T");
        agentThread.interrupt();
      }
    }

    return !agentThread.isAlive();
  }

  /**
   * Writes verified reports, in name order, into a fresh zip in ftpDirectory, grouping consecutive
   * reports with the same name into one entry and skipping any report that would push the total
   * past the size limit. Returns false after a zip or I/O failure; an interrupted write becomes
   * StopException.
   */
  protected boolean compressFiles()
  {
    Object zipFile = null;

    ZipOutputStream zipOut = null;
    ZipEntry entry = null;

    String lastName = null;
    String entryName = null;
    boolean failed = false;
    long compressedTotal = 0L;
    long entrySize = 0L;
    long sizeLimit = 16777216L;

    // With the default "15t", parse yields 15 and the unit is T, so with the base getMaxFileSize
    // the limit is 15 * (10485760 * 6) = 943718400 bytes.
    String limitSetting = ConfigManager.getStringOrDefault("ZipSizeLimit", "15t");
    NumberFormat numberFormat = NumberFormat.getNumberInstance();
    long limitValue = 15L;
    try
    {
      // NumberFormat parses the leading number and stops at the unit letter; if parsing fails, the
      // value stays 15.
      limitValue = numberFormat.parse(limitSetting).longValue();
    }
    catch (ParseException parseException)
    {
      Log.log(messageBase + 0x268, 
        "ZipSizeLimit Value '" + limitValue + "' Not Readable: " + parseException);
    }
    // The last character selects the unit: K(ilobytes), S and T relative to the agent's file size, otherwise megabytes
    switch (limitSetting.toUpperCase().charAt(limitSetting.length() - 1))
    {
    // For example, "512k" gives 524288 bytes.
    case 'K':
      sizeLimit = limitValue * 1024L;
      break;
    case 'M':
    // A setting ending in a digit also lands here, so "20" means 20 MiB.
    default:
      sizeLimit = limitValue * 1048576L;
      break;
    // With the base maximum file size, "2s" gives 2 * 1048576 = 2097152 bytes.
    case 'S':
      sizeLimit = limitValue * (getMaxFileSize() / 10L);
      break;
    case 'T':
      sizeLimit = limitValue * (getMaxFileSize() * 6L);
    }

    if (ConfigManager.isFlagSet(2))
      Log.log(messageBase + 432, 
        "Compressing files, Max Size(" + limitSetting + ")=" + sizeLimit);
    try
    {
      // Reset on every call, so a failed call leaves only the reports written before the failure.
      sentReports = new LinkedList();
      reportType = 'P';
      ReportFile[] reports = ReportFile.getReportsByName();

      for (int i = 0; i < reports.length; i++)
      {
        ReportFile report = reports[i];

        if (report.verifyReportFile()) {
          lastSendTime = new Date();
          // The zip is created only on the first verified report, so it is not written when none
          // qualify; an old file of that name is deleted first.
          if (zipOut == null) {
            zipFile = new File(ftpDirectory + File.separatorChar + zipFileName);
            if (((File)zipFile).exists()) {
              ((File)zipFile).delete();
            }
            zipOut = new ZipOutputStream(new FileOutputStream((File)zipFile));
          }

          // The source file's uncompressed size is compared against the compressed bytes of
          // entries closed so far.
          long reportSize = new File(report.getField(9)).length();
          Log.log(messageBase + 0x74, 
            "Adding " + report + " (" + reportSize + ") to: " + compressedTotal);

          // A report that does not fit is left out of sentReports, but later smaller reports may
          // still be added.
          if (compressedTotal + reportSize > sizeLimit) {
            Log.log(messageBase + 0x73, 
              "Report " + report + " (" + reportSize + ") too big: " + compressedTotal);
          }
          else
          {
            String reportName = report.getField(8);
            // A name change closes the previous entry, and only then is its compressed size
            // counted; bytes in the entry still open are not in compressedTotal yet.
            if (!reportName.equals(lastName)) {
              if (entry != null) {
                // entrySize holds the byte count from the latest writeReportFile call.
                entry.setSize(entrySize);
                zipOut.closeEntry();

                compressedTotal += entry.getCompressedSize();
              }
              lastName = reportName;

              // Character 46 is '.'; a name whose first dot lies past position 8 is kept as-is.
              // Otherwise the site id is appended: "report.dat" becomes "report.dat." plus siteId,
              // and a name with no dot (index -1) is treated the same way.
              if (lastName.indexOf(46) > 8) {
                entryName = lastName;
              }
              else {
                entryName = lastName + "." + siteId;
              }
              entry = new ZipEntry(entryName);
              entry.setTime(report.getTimestamp());
              zipOut.putNextEntry(entry);
            }

            if (ConfigManager.isFlagSet(2)) {
              Log.log(messageBase + 0x192, 
                "Compressing File " + report.toString() + " -> " + entryName);
            }
            entrySize = writeReportFile(report, zipOut);

            sentReports.add(report);
          }
        }
      }
      // Closing finishes the archive; nulling the stream stops the failure path from closing it
      // again.
      if (zipOut != null) zipOut.close();
      zipOut = null;
    }
    catch (ZipException zipException)
    {
      // Caught before IOException, of which ZipException is a subclass.
      Log.log(messageBase + 0x25C, "ZIP EXCEPTION - " + zipException);

      failed = true;
    }
    catch (InterruptedIOException interruptedException)
    {
      // Closes the partial zip before the stop is passed up the thread.
      try {
        if (zipOut != null) zipOut.close();
      }
      catch (IOException ignored) {
      }
      throw new StopException(true);
    }
    catch (IOException ioException)
    {
      Log.log(messageBase + 0x25D, "IOException - " + ioException);

      failed = true;
    }

    if (failed) {
      try {
        if (zipOut != null) zipOut.close();
      }
      catch (IOException ignored) {
      }
      return false;
    }
    return true;
  }

  /**
   * Copies one report file into the current zip entry and returns the number of bytes read. If the
   * report has a transfer offset of 1 or more, the marker there is rewritten in the copy for this
   * agent. For binary reports, the byte 'F' becomes 'D' for DialUp or 'H' for HTTPS. For text
   * reports, the 27-character FTP element is replaced by a DialUp or HTTPS element of the same
   * length, so the file length never changes.
   */
  private long writeReportFile(ReportFile fileRec, ZipOutputStream out)
    throws IOException
  {
    File file = new File(fileRec.getField(9));
    InputStream in = 
      new BufferedInputStream(new FileInputStream(file));
    byte[] inBuf = new byte[1000];
    int xferPos = fileRec.getOffset();
    int xferMax = 200;
    int xferOff = 0;
    int total = 0;
    boolean xferDone = false;

    if (xferPos < 1) {
      xferDone = true;
    }
    try {
    // Reading ends once available() reports no more bytes.
    while (in.available() > 0) {
      // Grow the buffer so that the transfer-type field is not split across two reads
      if ((!xferDone) && 
        (xferPos < total + inBuf.length) && 
        (total + inBuf.length < xferPos + xferMax)) {
        // For example, with a 1000-byte buffer at total 0 and the marker at 900, both checks hold
        // (900 < 1000, 1000 < 1100), so the buffer grows to 1200 and the next read covers the
        // whole 200-byte window.
        inBuf = new byte[inBuf.length + xferMax];
      }
      // File position of the first byte of this read.
      long start = total;
      int count = in.read(inBuf);

      total += count;

      // The marker is handled once, in the first read that passes xferPos; for example, xferPos
      // 900 with start 0 gives buffer offset 900.
      if ((!xferDone) && (xferPos < total)) {
        xferDone = true;
        int xferOffset = (int)(xferPos - start);
        // An offset outside this read is only logged, and the bytes are copied unchanged.
        if ((xferOffset < 0) || (xferOffset > count)) {
          Log.log(messageBase + 0x27D, 
            "INVALID XFER OFFSET: 0 > " + xferOffset + " > " + count);
        }
        else if (fileRec.isBinary()) {
          if (inBuf[xferOffset] == 70) {
            if (getAgentType().equals("DialUp")) {
              inBuf[xferOffset] = 68;
            }
            else if (getAgentType().equals("HTTPS")) {
              inBuf[xferOffset] = 72;
            }
            else {
              Log.log(messageBase + 0x261, 
                "UNKNOWN TYPE! " + getAgentType());
            }
          } else {
            Log.log(messageBase + 0x27E, 
              "INVALID XFER DATA 0x" + DfUtils.toHex(inBuf[xferOffset], 2) + " AT " + xferPos);
          }

        }
        else
        {
          String s = new String(inBuf, xferOffset, "<XferType>FTP   </XferType>".length());
          if ("<XferType>FTP   </XferType>".equals(s))
          {
            // For an unknown agent type the replacement stays empty, so nothing is overwritten.
            byte[] zb = new byte[0];
            if (getAgentType().equals("DialUp")) {
              zb = "<XferType>DialUp</XferType>".getBytes();
            } else if (getAgentType().equals("HTTPS")) {
              zb = "<XferType>HTTPS </XferType>".getBytes();
            } else {
              Log.log(messageBase + 0x261, 
                "UNKNOWN TYPE! " + getAgentType());
            }
            for (int i = 0; i < zb.length; i++) {
              inBuf[(xferOffset + i)] = zb[i];
            }
          } else {
            Log.log(messageBase + 0x27F, 
              "INVALID XFER DATA " + s + " AT " + xferPos);
          }
        }
      }

      // Writes exactly the bytes read, including any in-place rewrite.
      out.write(inBuf, 0, count);
    }
    }
    finally
    {
    try
    {
      // Closed in finally even if the zip write fails; a close failure is logged, not thrown.
      in.close();
    }
    catch (IOException closeException) {
      Log.log(messageBase + 0x1FF, 
        "FILE CLOSURE PROBLEM: [" + fileRec.getField(9) + "] - " + closeException);
    }
    }

    return total;
  }

  /**
   * The base version only logs and returns false, so sendAllFiles gives up at its first verified
   * report.
   */
  boolean connect()
  {
    Log.log(messageBase + 0x76, "Base Class Connect !");
    return false;
  }

  /**
   * Base agents report no pending sends.
   */
  int sendCount(String name)
  {
    return 0;
  }

  /**
   * Sums sendCount over every registered agent.
   */
  static int countPending(String name)
  {
    int i = 0;
    Enumeration agentEnum = agents.elements();
    while (agentEnum.hasMoreElements()) {
      Transport agent = (Transport)agentEnum.nextElement();
      i += agent.sendCount(name);
    }
    return i;
  }

  /**
   * Rewrites the history file through a ".cpy" copy, dropping ACTION blocks older than
   * CallHomeDisplayTime hours (default 24). The keep flag is set on each ACTION line and carries
   * over to the lines after it, so whole blocks are kept or dropped together. Header lines before
   * the first ACTION are kept because keep starts true.
   */
  static void deleteOldEntries()
  {
    boolean keep = true;
    Date now = new Date();
    String copyName = logFile + ".cpy";

    String marker = "timestamp=\"";
    PrintWriter writer = null;
    BufferedReader reader = null;
    String line = null;
    int removed = 0;
    boolean interrupted = false;
    long displayHours = ConfigManager.getIntOrDefault("CallHomeDisplayTime", 24);

    synchronized (lock)
    {
      // With the default of 24 hours, the cutoff is now minus 86400000 ms.
      long cutoff = now.getTime() - displayHours * 3600L * 1000L;
      try
      {
        File historyFile = new File(logFile);
        if ((!historyFile.exists()) || (historyFile.length() < 20L)) {
          return;
        }

        writer = new PrintWriter(new FileWriter(copyName));
        reader = new BufferedReader(new FileReader(logFile));
        while ((line = reader.readLine()) != null) {
          if (line.startsWith("<ACTION"))
          {
            // The timestamp is read between the marker and the last quote on the line; the ACTION
            // line ends with the closing quote of that attribute. An unparsable value becomes 0,
            // so the block is dropped.
            int start = line.indexOf(marker) + marker.length();
            int end = line.lastIndexOf(34);
            long timestamp;
            try {
              timestamp = Long.parseLong(line.substring(start, end));
            }
            catch (NumberFormatException numberException)
            {
              timestamp = 0L;
            }
            keep = timestamp >= cutoff;
            if (!keep) {
              removed++;
            }
          }
          if (keep) writer.println(line);
        }
        // Both files are closed and nulled before the swap, so the cleanup below skips them and
        // neither file is open during delete and rename.
        writer.close();
        writer = null;
        reader.close();
        reader = null;
        historyFile.delete();
        new File(copyName).renameTo(historyFile);
        Log.log(messageBase + 120, 
          "Deleted old entries from Call-Home logFile");
      }
      catch (InterruptedIOException interruptedException)
      {
        // An interruption restores the thread's interrupt flag and is rethrown as StopException
        // only after the lock is released.
        Thread.currentThread().interrupt();
        interrupted = true;
      }
      catch (IOException ioException)
      {
        Log.log(messageBase + 0x26B, 
          "FAILED TO MAINTAIN CALL-HOME LOGFILE:-" + ioException);
      }
      try {
        if (writer != null) writer.close();
        if (reader != null) reader.close(); 
      }
      catch (InterruptedIOException interruptedException)
      {
        Thread.currentThread().interrupt();
        interrupted = true;
      }
      catch (IOException ignored)
      {
      }
      // Java monitors are reentrant, so the history write can take the lock this thread already
      // holds; the throwaway base agent logs as type "base".
      if (removed > 0) {
        Transport historyWriter = new Transport();

        historyWriter.writeHistoryEntry("Delete Log Entries", 
          removed + " Entries older than " + displayHours + " hours removed", null);
      }
    }
    if (interrupted) throw new StopException(false);
  }

  /**
   * Base hook, called after a failed send or after a connected batch; it does nothing here.
   */
  void finishSend()
  {
  }

  /**
   * Agent numbers are 1-based: 1 returns element 0, and 0 or anything past the end returns null.
   */
  static Transport getAgent(int number)
  {
    number -= 1;
    if ((number >= 0) && (number < agents.size())) {
      return (Transport)agents.elementAt(number);
    }
    return null;
  }

  static int agentCount()
  {
    return agents.size();
  }

  static Enumeration getAgents() {
    return agents.elements();
  }

  String getDestination() {
    return "base";
  }

  /**
   * Emits the enable checkbox and the delete box whose names configure reads, then closes the
   * table the caller opened.
   */
  void writeForm(StringBuffer buffer)
  {
    buffer.append("<tr> <th>Enabled ?</th>");
    buffer.append("<td><input type=\"checkbox\" name=\"cfg_chaenabled\"");

    if (this.enabled) {
      buffer.append(" checked ");
    }
    buffer.append("></input></td></tr>\n");

    buffer.append("<tr> <th>Delete ?</th>");
    buffer.append("<td><input type=\"input\" name=\"cfg_chadelete\" value=\"\"");
    buffer.append(" size=\"6\" maxlength=\"6\"></input></td></tr>\n");
    buffer.append("</table></p>\n");
    buffer.append("<p>Type 'delete' in the Delete ? box and click Submit to delete the above Transport Agent.</p>");
  }

  /**
   * Parses a "number destination" pair and returns the number only when that agent exists and its
   * destination, with spaces removed by DfUtils.stripSpaces, equals the second token. Any other
   * input gives 1. Number 0 passes the range check, but elementAt(-1) throws, and the catch
   * returns 1.
   */
  static int getDetailIndex(String value)
  {
    StringTokenizer tokenizer = null;
    int index = 1;

    if (value == null) {
      return index;
    }

    tokenizer = new StringTokenizer(value);
    if (tokenizer.countTokens() != 2) {
      return index;
    }
    try
    {
      index = Integer.parseInt(tokenizer.nextToken());
      if ((index < 0) || (index > agents.size())) {
        return 1;
      }
      Transport agent = (Transport)agents.elementAt(index - 1);

      if (!DfUtils.stripSpaces(agent.getDestination()).equals(tokenizer.nextToken())) {
        return 1;
      }
    }
    catch (Exception exception) {
      String name = exception.getClass().getName();

      // Interruptions are recognised by class name and turned into StopException; any other
      // exception is logged and gives 1.
      if (("java.io.InterruptedIOException".equals(name)) || 
        ("java.lang.InterruptedException".equals(name)))
      {
        throw new StopException(true);
      }
      Log.log(messageBase + 0x32D, 
        "EXCEPTION IN CallHomeAgent.getDetailIndex(" + value + ") - " + exception);
      return 1;
    }

    return index;
  }

  /**
   * Appends one option per entry, marking the one equal to selected (ignoring case) as selected,
   * then closes the select, cell and row. selected must not be null.
   */
  protected void writeOptions(StringBuffer buffer, String[] options, String selected)
  {
    for (int i = 0; i < options.length; i++) {
      buffer.append("<option value=\"");
      buffer.append(options[i]);

      if (selected.equalsIgnoreCase(options[i]))
        buffer.append("\" selected>");
      else {
        buffer.append("\">");
      }
      buffer.append(options[i]);
    }
    buffer.append("</select></td></tr>\n");
  }

  String getEnabledText()
  {
    return this.enabled ? "yes" : "no";
  }

  String getTypeName()
  {
    return "Base";
  }

  static Transport nextAgent(Enumeration enumeration)
  {
    return (Transport)enumeration.nextElement();
  }

  String getCallType()
  {
    return "None";
  }

  public long getElapsedMillis()
  {
    return 65536L;
  }

  static String getStatusSummary()
  {
    return status + " (since " + DfUtils.formatDate(statusTime, DfUtils.SLASH_DATE_TIME) + ").";
  }

  String getAgentName()
  {
    return "base";
  }

  String getAgentType() {
    return "base";
  }

  /**
   * Base limit of 10 MiB, used by the S and T units of ZipSizeLimit.
   */
  long getMaxFileSize()
  {
    return 10485760L;
  }

  /**
   * logFile is built from ftpDirectory, so it must be set after it. The report store is loaded
   * before addFile starts the thread, which reads the pending reports.
   */
  static void loadConfig()
  {
    ftpDirectory = ConfigManager.getStringOrDefault("FTPdirectory", "ftpDir");

    zipFileName = ConfigManager.getStringOrDefault("ZipFileName", "dfmon.zip");

    siteId = ConfigManager.getStringOrDefault("SiteId", "NOT_SET");

    retryDelay = ConfigManager.getIntOrDefault("CallHomeRetry", 180);

    retryCount = ConfigManager.getIntOrDefault("CallHomeCount", 10);

    logFile = ftpDirectory + File.separatorChar + ConfigManager.getStringOrDefault("CallHomeLogFile", "logFile");

    ReportFile.loadReportStore();

    addFile("");
  }

  static boolean isRunning()
  {
    return running;
  }

  /**
   * Thread body. Each attempt refreshes the settings, waits out any hold, then tries the enabled
   * agents in turn until one sends everything. Failed attempts are retried after retryDelay
   * seconds, up to retryCount times. A success with new files pending restarts the count after 30
   * seconds. If it ends without success and without an interrupt, stale reports are deleted; on
   * any failure an email is sent.
   */
  public void run()
  {
    int attempt = 0;
    boolean done = false;
    try
    {
      lastActivity = new Date();
      running = true;
      HitDFmon.INSTANCE.registerThread(this);
      Log.log(messageBase + 105, "Starting");
      setStatus("Starting");

      done = ReportFile.getPendingCount() == 0;

      while ((!done) && (running) && (attempt < retryCount) && (ReportFile.getPendingCount() > 0)) {
        retryDelay = ConfigManager.getIntOrDefault("CallHomeRetry", retryDelay);
        retryCount = ConfigManager.getIntOrDefault("CallHomeCount", retryCount);
        siteId = ConfigManager.getStringOrDefault("SiteId", siteId);

        // Polls once a second; an interrupt cancels the hold rather than ending the thread.
        while (holdUntil > 0L) {
          if (new Date().getTime() >= holdUntil) {
            holdUntil = 0L;
            Log.log(messageBase + 0xD2, "Hold Expired !");
          }
          else {
            try {
              Thread.sleep(1000L);
            }
            catch (InterruptedException holdInterrupted) {
              holdUntil = 0L;
              Log.log(messageBase + 0xD2, 
                "Hold Interrupted");
            }
          }
        }

        // Iterates over a copy, so agents that configure removes mid-send do not disturb the
        // enumeration.
        Vector agentList = (Vector)agents.clone();
        Enumeration agentEnum = agentList.elements();
        if (!agentEnum.hasMoreElements()) {
          done = false;
        }
        while ((agentEnum.hasMoreElements()) && (!done)) {
          Transport agent = (Transport)agentEnum.nextElement();
          if (agent.enabled) {
            Log.log(messageBase + 0x72, 
              "Using Agent:" + agent.getDestination());
            setStatus("Using Agent: " + agent.getDestination());

            ReportFile[] reports = ReportFile.getReportsByName();
            for (int k = 0; k < reports.length; k++) {
              ReportFile report = reports[k];
              // Reports named htdf_cfg* get this agent's destination written into them before
              // sending.
              if (report.getField(8).startsWith("htdf_cfg")) {
                HitDFmon.INSTANCE.writeDestination(report, agent);
              }
            }
            done = agent.sendAllFiles();
          }
          // Refreshed after every agent, including disabled ones, to keep the five-hour watchdog
          // quiet.
          lastActivity = new Date();
        }
        try
        {
          // No sleep after the last attempt; with retryCount 10 the sleeps fall between attempts 1
          // and 10, announced as "before attempt 2 of 10" and so on.
          if ((!done) && (attempt + 1 < retryCount)) {
            setStatus("Sleeping for " + retryDelay + 
              " seconds, before attempt " + (attempt + 2) + 
              " of " + retryCount);

            Thread.sleep(retryDelay * 1000);
          }
        }
        catch (InterruptedException sleepInterrupted) {
          Log.log(messageBase + 0x1FB, "INTERRUPTED: " + sleepInterrupted);
          Thread.currentThread().interrupt();
          running = false;
        }
        // When done and nothing is pending, continue skips attempt++ and the loop condition ends
        // the loop because done is true.
        if (done) {
          if (ReportFile.getPendingCount() > 0) {
            done = false;
            attempt = 0;
            Log.log(messageBase + 0x65, 
              "Restarting with new files");
            try {
              Thread.sleep(30000L);
            }
            catch (InterruptedException restartInterrupted) {
              Log.log(messageBase + 0x1FB, "INTERRUPTED: " + restartInterrupted);
              Thread.currentThread().interrupt();
              running = false;
            }
          } else {
            continue;
          }
        }
        attempt++;
      }

      if ((done == false) && (!Thread.currentThread().isInterrupted())) {
        ReportFile.deleteStaleReports();
      }
      // Also reached after a stop request, since running turning false leaves done false.
      if (!done) {
        new EmailUser(1).send();
      }
      markEnded();
      Log.log(messageBase + 0x6A, "Ending");
      setStatus("Idle");
    }
    catch (StopException stopException)
    {
      // A stop ends the thread without resetting the status to Idle.
      Log.log(messageBase + 0x6A, "Ending (Interrupted)");
      markEnded();
    }
    catch (RuntimeException runtimeException)
    {
      new StackTraceRecorder(runtimeException);
      markEnded();
    } }

  /**
   * Under the lock, so startAgent never sees running false while this thread is still registered.
   */
  private void markEnded()
  {
    synchronized (lock) {
      lastActivity = null;
      running = false;
      HitDFmon.INSTANCE.unregisterThread(this);
    }
  }

  boolean sendFile(ReportFile report) {
    return false;
  }

  /**
   * Sends every verified pending report, fetching the pending list again until it is empty. It
   * connects lazily on the first report and discards each report after it is sent. A failed
   * connect returns false without finishSend; a failed send calls finishSend and returns false.
   */
  boolean sendAllFiles()
  {
    boolean connected = false;
    while (ReportFile.getPendingCount() > 0) {
      ReportFile[] reports = ReportFile.getPendingReports();

      for (int j = 0; j < reports.length; j++) {
        ReportFile report = reports[j];
        if (report.verifyReportFile()) {
          String message = "Sending File " + report.getField(9);
          Log.log(messageBase + 0x70, message);
          setStatus(message);
          if (connected == false) {
            connected = connect();
            if (connected == false)
            {
              return false;
            }
          }

          if (!sendFile(report)) {
            finishSend();
            return false;
          }
          report.discard();
        }
      }
    }

    // finishSend runs only if a connection was opened.
    if (connected) finishSend();

    return true;
  }

  /**
   * Read back by getStatusSummary together with the time it was set.
   */
  static void setStatus(String newStatus)
  {
    status = newStatus;
    statusTime = new Date();
  }

  /**
   * Starts the CHA daemon thread with this instance as its Runnable. running is set before start
   * so a concurrent startAgent returns early. Returns running.
   */
  public boolean isStopped()
  {
    try
    {
      running = true;
      agentThread = new Thread(this, "CHA");
      agentThread.setDaemon(true);
      agentThread.start();

      Log.log(messageBase + 0x66, 
        "Created Call-Home Agent Thread [CHA]");
    }
    catch (IllegalThreadStateException threadStateException)
    {
      Log.log(messageBase + 0x25B, 
        "FAILED TO START CALL-HOME AGENT THREAD " + threadStateException);
    }

    return running;
  }

  /**
   * The lock and the running check allow at most one agent thread; a fresh base Transport serves
   * as its Runnable.
   */
  static void startAgent()
  {
    synchronized (lock) {
      if (running) return;
      new Transport().isStopped();
    }
  }

  /**
   * Only the outermost hold sets the deadline, 60 seconds from now; nested holds just count and do
   * not extend it.
   */
  static void beginHold() {
    if (holdCount > 0) {
      holdCount += 1;
    } else {
      holdUntil = new Date().getTime();

      holdUntil += 60000L;
      holdCount = 1;
    }
  }

  /**
   * Clears running and interrupts the thread, so sleeps in run end and the loop exits at its next
   * check.
   */
  static void stop()
  {
    synchronized (lock) {
      if (!running) return;
      running = false;
      agentThread.interrupt();
      Log.log(messageBase + 223, 
        "Call Home Activity Stop Requested");
    }
  }

  /**
   * When the count reaches zero the deadline is cleared, releasing run's hold loop; extra calls
   * leave the count at 0.
   */
  static void endHold() {
    holdCount -= 1;
    if (holdCount < 1) {
      holdCount = 0;
      holdUntil = 0L;
    }
  }

  /**
   * Base hook that adds nothing; collectAll calls it on every registered agent.
   */
  void collectInto(Vector target)
  {
  }

  static void collectAll(Vector target) {
    Enumeration agentEnum = agents.elements();
    while (agentEnum.hasMoreElements()) {
      Transport agent = (Transport)agentEnum.nextElement();
      agent.collectInto(target);
    }
  }
}
