/*
 * Builds an HTML page that lists the JVM's threads, using the platform ThreadMXBean, which is
 * cached in a static field shared by every instance. writeBody writes the page header when there
 * is a request, then calls refresh. refresh takes a snapshot of monitoring support, thread ids and
 * ThreadInfo objects. sortThreads then splits those infos into Hi-Track threads (main, plus any
 * name known to HitDFmon.threadRestarters) and service threads. renderSummary and renderTable
 * write counts and one row per thread, all read from that snapshot.
 */
package hds.hitrack.dfmon;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

final class ThreadActivityPage extends HtmlPage {
// Static fields
  private static ThreadMXBean threadBean = null;
  private static java.util.Date startTime = null;
  /**
   * Seconds between browser reloads, written into the Refresh meta tag.
   */
  private static int refreshSeconds = 60;

// Instance fields
  private long monitorThreadId;
  /**
   * Ids from getAllThreadIds; threadInfos is parallel to it, so index i holds the info for
   * threadIds[i], or null if that thread has ended.
   */
  private long[] threadIds;
  private long[] deadlockedIds;
  private ThreadInfo[] threadInfos;
  /**
   * Entries are Longs that pack a sort key into the high bits and an index into threadInfos into
   * the low 32 bits.
   */
  private Vector liveThreads;
  private Vector serviceThreads;
  /**
   * Set by refresh; cpuTimeState also decides whether the tables get a Time column.
   */
  private ThreadMonitorState contentionState;
  private ThreadMonitorState cpuTimeState;

//--------------------------------------------------------------------------
  ThreadActivityPage(HtmlService request) {
    super(request);

    // Fetched once and kept for every later page.
    if (threadBean == null)
      threadBean = ManagementFactory.getThreadMXBean();

    liveThreads = new Vector();
    serviceThreads = new Vector();
  } // ThreadActivityPage

//--------------------------------------------------------------------------
  private void refresh() {
    // Id of the thread writing this page, used to flag its own row with C.
    monitorThreadId = Thread.currentThread().getId();

    if (threadBean.isThreadContentionMonitoringSupported()) {
      if (threadBean.isThreadContentionMonitoringEnabled())
        contentionState = ThreadMonitorState.Enabled;
      else
        contentionState = ThreadMonitorState.Disabled;
    }
    else
      contentionState = ThreadMonitorState.NotSupported;

    if (threadBean.isThreadCpuTimeSupported()) {
      if (threadBean.isThreadCpuTimeEnabled())
        cpuTimeState = ThreadMonitorState.Enabled;
      else
        cpuTimeState = ThreadMonitorState.Disabled;
    }
    else
      cpuTimeState = ThreadMonitorState.NotSupported;

    threadIds = threadBean.getAllThreadIds();
    deadlockedIds = threadBean.findMonitorDeadlockedThreads();

    // The infos are taken after the id list, so a thread that ends in between yields a null entry,
    // which sortThreads skips.
    threadInfos = threadBean.getThreadInfo(threadIds);

    sortThreads();
  } // refresh

//--------------------------------------------------------------------------
  /**************************************

      Function: stateName.

      Inputs: Thread.State state

          State of target thread at the time the ThreadInfo object
          was created.

      Output: The name of the state in "thread land".

      Explanation:

          Get the name of the target thread's state.

  ***************************************/

  private String stateName(Thread.State state) {
    // Any state not matched here falls through to the last branch, which shows the state's own
    // text in parentheses.
    if (state == Thread.State.BLOCKED)
      return "Blocked";
    else
    if (state == Thread.State.NEW)
      return "New";
    else
    if (state == Thread.State.RUNNABLE)
      return "Runnable";
    else
    if (state == Thread.State.TERMINATED)
      return "Terminated";
    else
    if (state == Thread.State.TIMED_WAITING)
      return "Timed-Waiting";
    else
    if (state == Thread.State.WAITING)
      return "Waiting";
    else
      return "Unknown (" + state + ')';
  } // stateName

//--------------------------------------------------------------------------
  @Override
  void writeBody() {
    // With no request, the status line and HTML header parts are all skipped, and only the summary
    // and tables are written.
    if (request != null) {
      request.writeStatusLine(200);
      write("\r\n");
    }

    write("\n<html><head>\n");

    write(
        "<meta http-equiv=\"Content-Type\" "
      + "content=\"text/html; charset=iso-8859-1\">\n");

    if (request != null) {
      // The browser reloads from CGI-THREADDISPLAY after refreshSeconds, which is 60 unless
      // changed.
      write("<meta http-equiv=\"Refresh\" content=" + refreshSeconds);
      write("; URL=CGI-THREADDISPLAY>\n<title>");
    }

    if (request != null) {
      write("Thread Activity");

      write(
          "</title>\n<LINK REL=STYLESHEET TYPE=\"text/css\" "
        + "HREF=\"dfStyle.css\">\n"
        + "</head><body>\n");
    }

    if (request != null)
      write("<h2>Thread Activity Display</h2>");

    // Must run before rendering, since the summary and both tables read the fields that refresh
    // fills.
    refresh();

    renderSummary();

    renderTable(liveThreads, "Hi-Track Threads", true);
    renderTable(serviceThreads, "Service Threads", false);

    write("<hr></body></html>");
  } // writeBody

//--------------------------------------------------------------------------
  private void renderTable(
      Vector threads


    , String title

    , boolean showRestarts) {

    // Five fixed columns are Name, State, Blocked, Waiting and Flags; Time and Restarts are added
    // when they apply, giving 7 when both are shown.
    int columns = 5;

    if (cpuTimeState == ThreadMonitorState.Enabled)
      columns++;

    if (showRestarts)
      columns++;

    String[] headers = new String[columns];
    int pos = 0;

    headers[pos++] = "Name";
    headers[pos++] = "State";

    if (cpuTimeState == ThreadMonitorState.Enabled)
      headers[pos++] = "Time";

    if (showRestarts)
      headers[pos++] = "Restarts";

    headers[pos++] = "Blocked";
    headers[pos++] = "Waiting";
    headers[pos++] = "Flags";

    StringBuilder builder = new StringBuilder();
    Object o = null;

    writeCaptionedTable(title, headers);

    for (int row = 0; row < threads.size(); row++) {
      // The int cast keeps the low 32 bits, which hold the threadInfos index; a key of (3 << 32) +
      // 5 yields index 5, and a service key of 2^56 + 5 does too.
      ThreadInfo info = threadInfos[(int) ((Long) threads.get(row)
        & ~0L)];

      ThreadRestarter restarter = null;

      // Only the Hi-Track table looks up restarters; a row with no restarter, such as main, shows
      // an empty Restarts cell.
      if (showRestarts)
        restarter = HitDFmon.threadRestarters.findThread(
          info.getThreadName());

      write("<tr><td>");
      write(info.getThreadName());

      write("</td><td>");

      // While the thread's restarter reports running, the row shows the hung marker instead of the
      // thread state.
      if (restarter != null && restarter.isRunning())
        write("* H U N G *");
      else
        write(stateName(info.getThreadState()));

      if (cpuTimeState == ThreadMonitorState.Enabled) {
        write("</td><td>");
        // CPU time comes in nanoseconds and is divided down to milliseconds, so 2,500,000,000 ns
        // shows as 2500.
        write(""+threadBean.getThreadCpuTime(info.getThreadId())
          /1000000L);
      }

      if (showRestarts) {
        write("</td><td>");

        if (restarter == null)
          write("<br>");
        else
          write("" + restarter.getRestartCount());
      }

      write("</td><td>");

      // One builder is reused for every row, so it is cleared first.
      builder.setLength(0);

      builder.append('[');
      builder.append(info.getBlockedCount());
      builder.append("] ");

      // The Blocked cell holds the blocked count in brackets, then the lock's simple class name
      // and its owner; a lock named java.lang.Object@1a2b held by Worker gives "[4]
      // Object:Worker".
      String lockName = info.getLockName();

      if (lockName != null) {
        int lastIndexOf = lockName.lastIndexOf('.');
        int indexOf = lockName.indexOf('@');

        // The class name is cut out only when a dot comes before the @; otherwise only the owner,
        // if any, follows the count.
        if (lastIndexOf > 0 && indexOf > 0 && lastIndexOf < indexOf) {
          builder.append(lockName.substring(lastIndexOf + 1, indexOf));
        }

        String lockOwnerName = info.getLockOwnerName();

        if (lockOwnerName != null) {
          builder.append(':');
          builder.append(lockOwnerName);
        }
      }

      write(builder.toString());
   
      write("</td><td>");
      write(""+info.getWaitedCount());
      write("</td><td>");

      StringBuilder flags = new StringBuilder();

      // Flags combine: C marks the thread writing this page, N a thread in native code, S a
      // suspended thread, so a row can show CN.
      if (info.getThreadId() == monitorThreadId)
        flags.append('C');

      if (info.isInNative())
        flags.append('N');

      if (info.isSuspended())
        flags.append('S');

      write(flags.toString());

      write("</td></tr>\r\n");

    } // for row

    write("</table></p>\n");
  } // renderTable

//--------------------------------------------------------------------------
  private void renderSummary() {
    write("<p><table border>");

    write("<tr><th>Current Live</th>");
    write(
        "<td>" 
      + threadBean.getThreadCount() 
      + "</td></tr>" 
      +"\r\n");

    write("<tr><th>Hi-Track Threads</th>");
    write(
        "<td>" 
      + liveThreads.size() 
      + "</td></tr>" 
      + "\r\n");

    write("<tr><th>Peak</th>");
    write(
        "<td>" 
      + threadBean.getPeakThreadCount() 
      + "</td></tr>" 
      + "\r\n");

    write("<tr><th>Thread Contention Monitoring</th>");
    write(
      "<td>" 
      + contentionState 
      + "</td></tr>" 
      + "\r\n");

    write("<tr><th>CPU Timing</th>");
    write(
        "<td>" 
      + cpuTimeState 
      + "</td></tr>" 
      + "\r\n");

    // Milliseconds elapsed since HitDFmon.startTime.
    long           millis = new Date().getTime() - HitDFmon.startTime.getTime();

    write("<tr><th>Run Time (mSec)</th>");
    write("<td>" + millis + "</td></tr>" + "\r\n");

    write("</table></p>\n");
  } // renderSummary

//--------------------------------------------------------------------------
  // Each entry's high bits set the sort order; its low 32 bits hold the
  // index into threadInfos.
  private void sortThreads() {
    for (int i = 0; i < threadInfos.length; i++) {
      // A thread that ended after getAllThreadIds has no info and is not shown.
      if (threadInfos[i] == null)
        continue;

      String threadName = threadInfos[i].getThreadName();

      // main is stored with only its index and no high bits, so it sorts ahead of restarter-known
      // threads whose offset is above zero.
      if ("main".equalsIgnoreCase(threadName)) {
        liveThreads.add(Long.valueOf(i));
      }
      else {
        ThreadRestarter restarter = HitDFmon.threadRestarters.findThread(
          threadName);

        if (restarter != null)
          liveThreads.add(
            Long.valueOf(
            (restarter.getOffset() << 32)
            + i));
        else
          serviceThreads.add(
            Long.valueOf(72057594037927936L + i));
      }
    } // for i

    // Sorting the Long keys orders the Hi-Track rows by restarter offset first and then by index.
    Collections.sort(liveThreads);
  } // sortThreads

} // class ThreadActivityPage
