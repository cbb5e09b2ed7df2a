/*
 * Schedules polling for one family of devices, with one instance each for DCTL, SCTL and WCTL made
 * by initInstances. Each instance runs run() on its own daemon thread. That thread keeps
 * pendingDevices sorted by next start time and hands each due device to the first free slot of a
 * fixed pool of pollers. Pollers report back through enqueue(), which puts a state on
 * commandQueue; the thread waits on that queue and applies one entry per loop in handleCommand.
 * From time to time runMaintenance rereads config, scans the Device list for new devices of this
 * family and spreads their start offsets. commandQueue is guarded by its own monitor.
 */
package hds.hitrack.dfmon;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;

final class PollGroup
    implements PollTask {

  private static final int TIMEOUT_LIMIT = 10000;

  static PollGroup deviceControl;
  static PollGroup snmpControl;
  static PollGroup swControl;

  // Commands to the device thread.

  private static final int COMMAND_ACTIVATE = 1;
  private static final int COMMAND_DEACTIVATE = 2;
  private static final int COMMAND_RELEASE = 4;

  // Active control flag.

  private static boolean enabled = true;

  private boolean running;
  private boolean canPoll;
  private long lastDeviceScan;
  private long lastBalance;
  private long lastConfigRead;
  private long lastHousekeeping;

  private int typeFlag;
  private int logLevel;
  private int activeIndex;
  private long bufferSize;
  private Thread pollThread;
  private String controlName;
  /**
   * Sorted by ascending next start time by insertPending.
   */
  private LinkedList pendingDevices;
  private LinkedList commandQueue;
  private ValueHistory scheduler;
  private PollThreadState[] slots;
  private Date lastConfigLastWriteDate;

  private int queryInterval;
  private int maxThreads;
  private boolean logBalance;

  String settings;

  private String configKey;

  /**
   * Read from config as CommsFailureDelay; 0 when unset.
   */
  static int commsFailureDelay = 0;

  private PollGroup(String groupName) {
    String cn = groupName;
    this.controlName = cn;
    // typeFlag is matched against bits 12-15 of a device's status flags to pick this group's
    // devices, and createSlot uses it to choose the poller class.
    if (cn.equals("SCTL")) {
      this.typeFlag = 8192;
      this.logLevel = 8;
      this.configKey = "TuneSNMPcontrol";
      this.bufferSize = 0x40000;
    }
    else if (cn.equals("WCTL")) {
      this.typeFlag = 12288;
      this.logLevel = 4096;
      this.configKey = "TuneSWcontrol";
      this.bufferSize = 0x60000;
    }
    else {
      this.typeFlag = 4096;
      this.logLevel = 64;
      this.configKey = "TuneDFcontrol";
      this.bufferSize = 0x20000;
    }
    lastConfigLastWriteDate = new Date(0);
    logBalance = false;
    queryInterval = 150;
    maxThreads = 10;
    settings = "";

    // Runs before slots is built, so a configured maxthreads sets the pool size.
    readConfig();
    running = true;
    canPoll = true;
    activeIndex = -1;
    lastDeviceScan = 0;
    // Undoes the timestamp readConfig just set, so the first runMaintenance in run() reads the
    // config again.
    lastConfigRead = 0;
    lastBalance = 0;
    lastHousekeeping = 0;
    scheduler = new ValueHistory();
    commandQueue = new LinkedList();
    pendingDevices = new LinkedList();
    // The pool size is fixed here; a later maxthreads value in readConfig does not resize it.
    slots = new PollThreadState[maxThreads];
    for (int index = 0; index < slots.length; index++) {
      slots[index] = new PollThreadState();
    }
    // Starts the control thread last, once every field that run() uses has been set.
    isStopped();
  }

  private void handleCommand(PollThreadState poller) {
    if (poller == null) {
      return;
    }

    int index = poller.pollThread.getDeviceIndex();
    // The slot that was marked active is now reporting, so the mark is cleared for pollDevice to
    // give to another device.
    if (index == activeIndex) {
      activeIndex = -1;
    }
    switch (poller.state) {
    case COMMAND_ACTIVATE:
      // A finished poll frees the slot to idle and lets a stalled run() loop poll again. Clearing
      // reserved bits 2 and 4 ends the in-progress and overrun marks set in pollDevice.
      canPoll = true;
      slots[index].state = COMMAND_DEACTIVATE;
      Device device = poller.device;
      if (device != null) {
        device.reserved &= ~6;
        // A device still monitored (status low nibble not 0 or 3) is rescheduled and put back in
        // the pending order; any other device is dropped.
        if (((device.getStatusFlags() & 0xf) != 3)
            && ((device.getStatusFlags() & 0xf) != 0)) {
          device.currentStatus.scheduleNext(true);
          insertPending(device);
          break;
        }
        Logger.log(10101, 
            "Device No Longer Monitored");
        device.reserved = 0;
      }
      break;
    case COMMAND_DEACTIVATE:
      // Sends the current slot poller an entry with type 5 before the incoming state takes over
      // the slot.
      slots[index].pollThread.enqueue(null, 5);
      slots[index] = poller;
      break;
    case COMMAND_RELEASE:
      poller.pollThread = null;
      slots[index] = poller;
      // Records the index of the slot that lost its poller.
      scheduler.recordValue(index);
      break;
    default:
      Logger.log(10602, "INVALID COMMAND: " + poller.state);
      break; 
    }
  }

  private void balanceDevices() {
    // Set at the start, so a run that finds fewer than two devices still waits a full period
    // before the next try.
    lastBalance = new Date().getTime();
    List tuneList = new LinkedList();
    Device device = Device.findStatic();
    long mTime = 0L;
    while (device != null) {
      // Picks devices of this family that scanForDevices has marked with reserved bit 1, and keeps
      // them sorted by descending average poll time.
      if (((device.getStatusFlags() & 0xf000) 
             == typeFlag) && ((device.reserved & 1) != 0)) {
        long em = device.currentStatus.getAverage();
        mTime += em;
        boolean isSet = false;
        ListIterator iter = tuneList.listIterator();
        while (iter.hasNext()) {
          Device entry = (Device) iter.next();
          if (em >= entry.currentStatus.getAverage()) {
            // previousIndex() is the position of the entry just read, so the device goes before
            // the first entry whose average is not above its own.
            tuneList.add(iter.previousIndex(), device);
            isSet = true;
            break;
          }
        }

        if (!isSet) {
          tuneList.add(device);
        }
      }
      device = device.self();
    }

    if (tuneList.size() < 2) {
      return;
    }

    long qi = queryInterval * 1000L;

    // The thread count is how many query intervals the total time fills, plus one. The spare time
    // is shared evenly between devices as fillTime. With an interval of 150 s and averages of
    // 100000, 80000 and 40000 ms: mTime = 220000, nThreads = 2 and fillTime = (300000 - 220000) /
    // 3 = 26666.
    long nThreads = mTime / qi + 1;
    long fillTime = (qi * nThreads - mTime) / tuneList.size();
    int[] tuneArray = new int[(int) nThreads];
    int ii;

    for (ii = 0; ii < tuneArray.length; ++ii) {
      tuneArray[ii] = 0;
    }

    ListIterator iter = tuneList.listIterator();
    while (iter.hasNext()) {

      device = (Device)iter.next();
      // Greedy placement: each device, largest first, takes the least-loaded bucket, and that
      // bucket's load becomes its offset. In the example, the offsets come out as 0, 0 and 106666.
      int minTime = (int)qi*2;
      int index = 0;

      for (int jj = 0; jj < tuneArray.length; ++jj) {
        if (tuneArray[jj] < minTime) {
          minTime = tuneArray[jj];
          index = jj;
        }
      }
      if (logBalance) {
        Logger.log(10416, "Balance() Set offset " + tuneArray[index] + " [" + index + "]" + " avg: " + device.currentStatus.getAverage() + " for device " + device.toString());
      }
      device.currentStatus.setOffset(tuneArray[index]);

      tuneArray[index] += device.currentStatus.getAverage();
      tuneArray[index] += fillTime;
    }

    if (logBalance == true) {
      for (ii = 0; ii < tuneArray.length; ++ii) {
        Logger.log(10417, "Thread [" + ii + "]: " + tuneArray[ii] + " mSec");
      }
    }

    //Transfer from list to pendingDevices
    if (pendingDevices.size() > 0) {
      LinkedList tl2 = pendingDevices;
      pendingDevices = new LinkedList();
      iter = tl2.listIterator();
      while (iter.hasNext()) {
        device = (Device) iter.next();
        // Every pending device gets a new start time from its new offset and is reinserted, so the
        // order matches the new schedule.
        device.currentStatus.scheduleNext(false);
        insertPending(device);
      }
    }
    Logger.log(10103, "Performed balance: " + (new Date().getTime() - lastBalance) + " mSec." +
    			 " ft: " + fillTime + " nt: " + nThreads + " tt: " + mTime);
  }

  public boolean isReady() {
    return false;
  }

  public boolean isFinished() {
    if (!running) {
      return false;
    }
    return !pollThread.isAlive();
  }

  ValueHistory getScheduler() {
    return scheduler;
  }

  private DevicePoller createSlot(int index) {
    int ti = typeFlag & 0xf000;
    // Chooses the poller class from bits 12-15 of typeFlag; an unknown value is logged and falls
    // back to SnmpPoller.
    switch (ti) {
      case 4096: return new DfDeviceSession(index);
      case 8192: return new SnmpPoller(index);
      case 12288: return new FileStoreDevice(index);
      default:
        Logger.log(10618, "BAD GENERIC TYPE: " + ti);    
        return new SnmpPoller(index);
    }
  }

  public long getElapsedMillis () {
    // Returns the per-family bufferSize set in the constructor.
    return bufferSize;
  }

  private boolean runMaintenance() {
    // The result tells run() whether any task ran, in which case it checks again after 300 ms
    // instead of 15 s.
    boolean doneSomething = false;
    long tm = new Date().getTime();

    // Read config every 5 minutes.
    if ((tm - lastConfigRead) > 300000L) {
      doneSomething = true;
      readConfig();
    }

    //Scan for new devices every minute.
    if ((tm - lastDeviceScan) > 60000L) {
      doneSomething = true;
      scanForDevices();
    }

    //Balance the devices every 3 times query interval, at most every 15 minutes
    long balancePeriod = queryInterval * 3 * 1000L;
    if (balancePeriod > 900000L) {
      balancePeriod = 900000L;
    }

    if ((tm - lastBalance) > balancePeriod) {
      doneSomething = true;
      balanceDevices();
    }

    if ((tm - lastHousekeeping) > 900000L) {
      lastHousekeeping = tm;
      doneSomething = true;
      scheduler.pruneOld();
    }
    return doneSomething;
  }

  static void initInstances() {
    deviceControl = new PollGroup("DCTL");
    snmpControl = new PollGroup("SCTL");
    swControl = new PollGroup("WCTL");
  }

  private void scanForDevices() {
    boolean balanceList = false;
    lastDeviceScan = new Date().getTime();

    Device device = Device.findStatic();
    while (device != null) {
      int flags = device.getStatusFlags();
      if ((flags & 0xf000) == typeFlag) {
        // Devices with status low nibble 3 lose their reserved marks; devices not yet marked with
        // bit 1 are marked, scheduled, queued, and then balanced once after the scan.
        if ((flags & 0xf) == 3) {
          device.reserved = 0;
        } else if ((device.reserved & 1) == 0) {
          device.reserved = 1;
          device.currentStatus.scheduleNext(false);
          balanceList = true;

          insertPending(device);
          Logger.log(10104, "Starting Device: " + device.toString() +
            " at (" + device.currentStatus.getOffset() + "): " +
            DfUtils.formatDate(new Date(device.currentStatus.getNextStartTime())
                , DfUtils.TIME_OF_DAY));
        }
      }
      device = device.self();
    }

    if (balanceList) {
      balanceDevices();
    }
    if (ConfigManager.isFlagSet(logLevel)) {
      Logger.log(10405, "Look For New Devices: " + (new Date().getTime() - lastDeviceScan) + " mSec.");
    }
  }

  void enqueue(DevicePoller devicePoller, Device device, int type) {
    synchronized (commandQueue) {
      commandQueue.addLast(new PollThreadState (devicePoller, device, type));
      // Notifies only when the queue goes from empty to one entry, because run() waits only on an
      // empty queue.
      if (commandQueue.size() < 2) {
        commandQueue.notify();
      }
    }
  }

  private void insertPending(Device device) {
    long now = device.currentStatus.getNextStartTime();
    ListIterator iter = pendingDevices.listIterator();
    while (iter.hasNext()) {
      Device entry = (Device)iter.next();

      // Entries are compared by getReference() only up to the insertion point; an equal start time
      // goes after the entries already there.
      if (device.getReference() == entry.getReference()) {
        Logger.log(10518,
          "Duplicate Entry Rejected for " + device.toString());
        return;
      }

      if (now < entry.currentStatus.getNextStartTime()) {
        // nextIndex() - 1 is the position of the entry just read, so the device goes in front of
        // the first later start.
        pendingDevices.add(iter.nextIndex() - 1, device);
        return;
      }
    }
    pendingDevices.add(device);
  }

  long readConfig() {
    lastConfigRead = new Date().getTime();
    if (!ConfigManager.isBeforeLastWrite(lastConfigLastWriteDate)) {
      return lastConfigRead;
    }

    queryInterval = ConfigManager.getIntOrDefault("QueryInterval", queryInterval);

    // Gets the QueryInterval config value; a scantime token read below changes queryInterval
    // afterwards but not the poll window.
    FieldTable.setPollWindow(queryInterval);

    commsFailureDelay = ConfigManager.getIntOrDefault("CommsFailureDelay", 0);
    logBalance = ConfigManager.getStringOrDefault("FeatureSet", "").toLowerCase().indexOf("logbalance") >= 0;

    settings = ConfigManager.getStringOrDefault(configKey, settings);

    StringTokenizer st = new StringTokenizer(settings);

    while (st.hasMoreTokens()) {
      String tok = st.nextToken();
      // n stays -1 when a token has no colon or a non-numeric suffix, and then scantime and
      // maxthreads are ignored. For example, "scantime:300 maxthreads:4 logbalance" sets 300, 4
      // and true.
      int n = -1;
      int index = tok.indexOf(':');
      if (index > 0) {
        try {
          n = Integer.parseInt(tok.substring(index + 1));
        }
        catch (NumberFormatException e) {}
        tok = tok.substring(0, index);
      }
      tok = tok.toLowerCase();
      if (n >= 0) {
        if (tok.equals("scantime")) {
          queryInterval = n;
        }
        else if (tok.equals("maxthreads")) {
          maxThreads = n;
        }
      }
      // logbalance switches on whether or not it has a number suffix.
      if (tok.equals("logbalance")) {
        logBalance = true;
      }
    }

    if (ConfigManager.isFlagSet(logLevel)) {
      Logger.log(406, "Read Config. " + (new Date().getTime() - lastConfigRead) + " mSec.");
    }
    return lastConfigRead;
  }

  public void run() {
    final long maxWaitTime = 15000L;

    long waitTime;
    PollThreadState nextFire = null;

    Device device;

    HitDFmon.INSTANCE.registerThread(this);
    Logger.log(10107, "PollControl Thread Starting");

    runMaintenance();
    try {
      while (running) {
        // With nothing due or no free slot, the thread only runs maintenance and waits for a
        // command or for the timeout.
        if (pendingDevices.size() == 0 || !canPoll) {
          waitTime = runMaintenance() ? 300L : maxWaitTime; 
        } else {
          /* Jobs are ready to QUERY - can we scan for devices and configure? */
          device = (Device) pendingDevices.getFirst();
          waitTime = device.currentStatus.getNextStartTime() - new Date().getTime();
          if (waitTime > maxWaitTime) {
            waitTime = maxWaitTime;
          }
          // Maintenance runs only when more than 300 ms remain, so a due poll is not held up by
          // it.
          if (waitTime > 300)  {
            runMaintenance();
          }
          if (waitTime <= 0) {
            // A device stays at the head when no slot is free. canPoll stays false until a
            // finished-poll command sets it true in handleCommand.
            if (pollDevice(device)) {
              pendingDevices.removeFirst();
            } else {
              canPoll = false;
            }
          }
        }
        synchronized (commandQueue) {
          nextFire = null;
          // Waits only on an empty queue with time left, and takes at most one command per loop.
          if (commandQueue.size() == 0 && waitTime > 0) {
            commandQueue.wait(waitTime);
          }
          if (commandQueue.size() > 0) {
            nextFire = (PollThreadState)commandQueue.removeFirst();
          }
        }
        handleCommand(nextFire);
      }
      
      // Reached only when the loop ends normally; after an exception the thread stays registered.
      HitDFmon.INSTANCE.unregisterThread(this);
      
    } catch (Exception e) {
      Logger.logException(10608, e, "PollControl THREAD FAILED: " + e);
    }
    Logger.log(10109, "PollControl Thread Ending !");
  }

  boolean setRunning(boolean mode) {
    boolean previous = running;
    // The loop sees the new flag only at its next check, which can be up to 15 s later while it
    // waits.
    running = mode;
    return previous;
  }

  public boolean isStopped() {
    // Marks the group running and starts a new control thread; returns false only when the start
    // throws IllegalThreadStateException.
    running = true;
    boolean completed = true;

    try {
      pollThread = new Thread(this, controlName);
      pollThread.setDaemon(true);
      pollThread.start();
      Logger.log(10110, "Created PollControl Thread [" + controlName + ']');
    }
    catch(IllegalThreadStateException e){
      Logger.log(10611,
        "FAILED TO START PollControl SERVICE THREAD " + e);
      completed = false;
    }
    return completed;
  }

  /**
   * Waits for a previous control thread to leave its loop before starting a new one.
   */
  private void restartThread() {
    if (pollThread != null && pollThread.isAlive()) {
      synchronized (commandQueue) {
        // Wakes a thread blocked in commandQueue.wait so it can see running is false and leave
        // before join() returns.
        commandQueue.notify();
      }
      try {
        pollThread.join();
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    isStopped();
  }

  static boolean enableAll() {
    boolean previous = enabled;
    enabled = true;
    // Restarts only the groups whose running flag is false; the return value is the previous
    // enabled setting.
    if (!deviceControl.running) {
      deviceControl.restartThread();
    }

    if (!snmpControl.running) {
      snmpControl.restartThread();
    }

    if (!swControl.running) {
      swControl.restartThread();
    }
    return previous;
  }

  static boolean disableAll() {
    boolean previous = enabled;
    // Only the first call after an enable clears the groups' running flags; repeat calls just
    // return false.
    if (enabled) {
      enabled = false;
      deviceControl.setRunning(false);
      snmpControl.setRunning(false);
      swControl.setRunning(false);
    }
    return previous;
  }

  private boolean pollDevice(Device device) {
    int slot = -1;
    // Returning true means the device leaves the pending head; only a false return, when no slot
    // is free, keeps it there.
    int state = device.getStatusFlags() & 0xf;
    if ((state == 0)
         || (state == 3)) {
      Logger.log(10113,
        "Device No Longer Monitored: " + device.toString());
      device.reserved = 0;
      return true;
    }

    String sn = device.getField(3);
    // A site ID must be exactly 7 characters; otherwise the device gets status 3 with an error
    // text and is dropped.
    if (sn == null || sn.length() != 7) {
      Logger.log(10520,
        "Device Has no SiteID !  " + device.toString());
      device.modifyStatus(
        15,
        3);
      device.setField(4, "Invalid SiteID");
      device.reserved = 0;
      return true;
    }

    /* Check for an overdue task */
    if ((device.reserved & 2) != 0) {
      device.reserved |= 4;
      Logger.log(10212,
        "Poll Device Overrun: " + device.toString());
      return true;
    }

    /* Check for a pre-reserved task */
    if (slots[0].state == COMMAND_RELEASE) {
      slots[0].state = COMMAND_DEACTIVATE;
      slots[0].pollThread = createSlot(0);
      slot = 0;
      scheduler.recordValue(1);
    } else {
      int x;
      for (x = 0; slot < 0 && x < slots.length; ++x) {
        switch (slots[x].state) {
        case COMMAND_RELEASE:
          slots[x].pollThread = createSlot(x);
          slots[x].state = COMMAND_DEACTIVATE;
          slot = x;
          scheduler.recordValue(slot + 1);
          break;
        case COMMAND_DEACTIVATE:
          slot = x;
        }
      }
    }

    if (slot >= 0) {
      // The first device polled while no slot is marked active can make its slot the active one,
      // depending on setFlag's result.
      if (device.setFlag(activeIndex < 0)) {
        activeIndex = slot;
      }
      slots[slot].pollThread.enqueue(device, 3);
      // State 3 marks the slot as busy until its poller reports back.
      slots[slot].state = 3;
      device.reserved |= 2;

      return true;
    }
    Logger.log(10114,
      "Device Not Started: " + device.toString());
    // 999 marks a poll attempt that found no free slot.
    scheduler.recordValue(999);
    return false;
  }
}
