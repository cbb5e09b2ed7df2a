/*
 * Adds timed waiting to EngineBase. Callers set waitCount, call resetTimeout to stamp the start,
 * then loop on waitRemaining or waitShort. These sleep in slices of at most 20 ms on syncObject
 * and rethrow any error recorded meanwhile. The deadline is startTimeMillis + waitCount *
 * timeoutMillis, and a start time of 0 means no deadline. Other threads wake waiters through
 * setWaitCount, afterDispatch or interruptWait; interruptWait also records ERROR_INTERRUPTED for
 * the next wait to throw. The static initializer reads java.version once to set jdkVersion and
 * pick the shared SocketOps implementation.
 */
package EvdeRia;

import java.io.FileOutputStream;
import java.util.Vector;

public class TimedOperation extends EngineBase {

  private static boolean awtAvailable = true;

  public static final String[] logLevels = {"CLIENT", "SERVER", "INFO"};

  public static SocketOps platformSupport = null;

  public static int jdkVersion = LEVEL_1;

  public WorkerState workerState = null;

  public int waitCount = 0;

  public long startTimeMillis = 0;
  
  public boolean absoluteTimeout = false;
  /**
   * Unit multiplied by waitCount: 1000 makes waitCount seconds, 1 makes it milliseconds.
   */
  public int timeoutMillis = 1000;

  public Thread masterThread = null;
  /**
   * Previous master threads for popThread to restore; entries may be null.
   */
  private Vector threadStack = new Vector();
	
  public boolean synchronizeEvents = false;
  public boolean useMasterThread = true;
  public boolean guiAvailable = false;
  public String recordToFile = EMPTY_STRING;
  private FileOutputStream recordStream = null;


  public static int getJdkVersion() {
    return jdkVersion;
  }

  private static boolean isJdkSupported(int version) {
    // A level above the detected one prints a notice to stderr and returns false, which leaves
    // platformSupport null.
    boolean result = (version <= jdkVersion);
    if (!result) {
      System.err.println("Cannot simulate JDK " + version + ". Current JDK is " + System.getProperty("java.version", "unknown") + ".");
    }
    return result;
  }
  
  static {
    try {
      awtAvailable = (Class.forName("java.awt.EventQueue") != null);
    } catch (ClassNotFoundException ex) {
      awtAvailable = false;
    }
    String version = System.getProperty("java.version", "1.1");

    // Plain string comparison of the version text: "1.1.8" sorts below "1.2" and gives LEVEL_1,
    // while "1.4.2" and anything from "1.5" on give 4.
    if (version.compareTo("1.2") < 0) {
      jdkVersion = LEVEL_1;
    } else if (version.compareTo("1.3") < 0) {
      jdkVersion = LEVEL_2;
    } else if (version.compareTo("1.4") < 0) {
      jdkVersion = LEVEL_3;
    }
    else if (version.compareTo("1.5") < 0) {
      jdkVersion = 4;
    }
    else {
      jdkVersion = 4;
    }

    initPlatformSupport(jdkVersion);
  }

  private static void initPlatformSupport(int version) {
    if (isJdkSupported(version)) {
      // Level 1, levels 2 and 3, and level 4 map to the three SocketOps classes.
      if (version < LEVEL_2) {
        platformSupport = new SocketOpsJdk11();
      } else if (version < 4) {
        platformSupport = new SocketOpsJdk12();
      }
      else {
        platformSupport = new SocketOpsJdk14();
      }
    }
  }

  public static SocketOps getPlatformSupport() {
    return platformSupport;
  }
  
  public TimedOperation(Object syncObject) {
    super(syncObject);
    try {
      // An exception from the overridable setGuiAvailable is swallowed so construction still
      // completes.
      setGuiAvailable(awtAvailable);
    } catch (SnmpException e) {
      // do nothing
    }
  }

  public void attachMasterThread() {
    if (useMasterThread) {
      pushThread(SystemUtils.currentThread());
    }
  }

  public void pushThread(Thread thread) {
    // Pushing the current master again does nothing, so repeated attach calls from one thread
    // don't grow the stack; otherwise the old master, possibly null, is saved.
    if (masterThread != thread) {
      threadStack.addElement(masterThread);
      masterThread = thread;
    }
  }

  public void popThread() {
    // With an empty stack the master becomes null.
    if (threadStack.size() > 0) {
      masterThread = (Thread) threadStack.elementAt(threadStack.size() - 1);
      threadStack.removeElementAt(threadStack.size() - 1);
    } else {
      masterThread = null;
    }
  }

  /**
   * A valueless selector returns the current setting, and a value sets it and returns "".
   * TimeoutInMilliseconds switches the timeout unit between 1 ms (true) and 1000 ms (false).
   * Unknown names go to EngineBase.
   */
  public String applyConfig(NameValuePair selector) throws SnmpException {
    if (selector.matchesName("AbsoluteTimeout")) {
      if (selector.valueless) {
        return EMPTY_STRING + absoluteTimeout;
      }
      absoluteTimeout = selector.asBoolean();
    } else if (selector.matchesName("UseMasterThread")) {
      if (selector.valueless) {
        return EMPTY_STRING + useMasterThread;
      }
      useMasterThread = selector.asBoolean();
    } else if (selector.matchesName("SynchronizeEvents")) {
      if (selector.valueless) {
        return EMPTY_STRING + synchronizeEvents;
      }
      synchronizeEvents = selector.asBoolean();
    } else if (selector.matchesName("TimeoutInMilliseconds")) {
      if (selector.valueless) {
        // Reads back true only when the unit is 1 ms.
        return EMPTY_STRING + (timeoutMillis == 1);
      }
      timeoutMillis = selector.asBoolean() ? 1 : 1000;
    } else if (selector.matchesName("GuiAvailable")) {
      if (selector.valueless) {
        return EMPTY_STRING + guiAvailable;
      }
      setGuiAvailable(selector.asBoolean());
    } else if (selector.matchesName("RecordToFile")) {
      if (selector.valueless) {
        return recordToFile;
      }
      recordToFile = selector.value;
    } else {
      return super.applyConfig(selector);
    }
    return EMPTY_STRING;
  }

  public void setWaitCount(int waitCount) {
    // Wakes waiters after the change; the next waitRemaining computes its time from the new count.
    synchronized (syncObject) {
      this.waitCount = waitCount;
      SystemUtils.notifyWaiters(syncObject);
    }
  }
  
  public void resetTimeout() {
    synchronized (syncObject) {
      if (synchronizeEvents) {
        attachMasterThread();
      }
      markStartTime();
      // Clears an error left from a previous operation; pendingError is kept.
      lastError = null;
    }
  }

  public void markStartTime() {
    // A wait count of 0 stores 0, which turns off the deadline in checkTimeout and makes
    // waitRemaining wait 100 ms.
    startTimeMillis = (waitCount == 0) ? 0 : System.currentTimeMillis();
  }

  public void checkInterrupted() throws SnmpException {
    synchronized (syncObject) {
      throwPendingError();
    }
  }

  public void interruptWait() {
    synchronized (syncObject) {
      // recordError keeps an earlier error, so the interrupt code is dropped if an error is
      // already recorded.
      recordError(new SnmpException(ERROR_INTERRUPTED, "Interrupted."));
      SystemUtils.notifyWaiters(syncObject);
    }
  }

  public void interruptIfRequested(boolean interruptRequested) {
    if (interruptRequested && !finalized) {
      interruptWait();
    }
  }

  public void setGuiAvailable(boolean guiAvailable) throws SnmpException {
    synchronized (syncObject) {
      this.guiAvailable = guiAvailable;
    }
  }

  public void updateStartTime(int bytesChanged) {
    // Restarts the clock on activity unless the timeout is absolute or turned off.
    if (!absoluteTimeout && (startTimeMillis != 0)) {
      markStartTime();
    }
  }

  /**
   * Called after EventPump dispatched an event: wakes the waiters so they see its effects.
   */
  public void afterDispatch() {
    synchronized (syncObject) {
      SystemUtils.notifyWaiters(syncObject);
    }
  }

  /**
   * Like waitRemaining without the wait: throws the timeout once the deadline has passed, then any
   * pending error.
   */
  public void checkTimeout() throws SnmpException {
    synchronized (syncObject) {
      // e.g. start 10000 ms, waitCount 5, unit 1000: the timeout is thrown once the clock passes
      // 15000.
      if (startTimeMillis != 0 && startTimeMillis + waitCount * timeoutMillis < System.currentTimeMillis()) {
        throw new SnmpException(ERROR_TIMEOUT, "Timeout.");
      }
      throwPendingError();
    }
  }

  public void waitShort() throws SnmpException {
    waitMillis(50);
  }
  
  public void waitRemaining() throws SnmpException {
    // With the same numbers, at 14900 ms the remaining time is 100; past 15000 it goes negative
    // and waitMillis throws the timeout.
    waitMillis((startTimeMillis == 0)
        ? 100
        : (int)(startTimeMillis + waitCount * timeoutMillis - System.currentTimeMillis()));
  }

  public void waitMillis(int millis) throws SnmpException {
    synchronized (syncObject) {
      // Zero is allowed and skips the sleep, but errors are still checked and events still pumped.
      if (millis < 0) {
        throw new SnmpException(ERROR_TIMEOUT, "Timeout.");
      }
      
      throwPendingError();
      if (guiAvailable) {
        EventPump.pumpEvents(this);
      }
      // Wait at most 20 ms at a time.
      if (millis > 0) {
        SystemUtils.waitFor(syncObject, millis > 20 ? 20 : millis);
      }
      // Checked again after waking, so an error recorded by the thread that notified surfaces at
      // once.
      throwPendingError();
    }
  }

}
