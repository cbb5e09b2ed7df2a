package EvnoTo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base of the session engines: the timeout of the running action (timeoutSetting seconds, from the
 * deadline set by reset), waiting on the lock for events, the master thread events are fired on
 * while an action runs with synchronizeEvents, interruption, the last error, the text charset and
 * the optional record file of the session's data.
 */
public class RecordingSession extends ByteConstants {

  public static final int ERR_TIMEOUT = 301;
  public static final int ERR_INTERRUPTED = 302;

  public long deadline = 0;
  public int timeoutSetting = 60;
  public int timeout = 60;
  public Thread masterThread = null;
  private Thread[] masterStack = new Thread[8];
  private int masterDepth = 0;
  public boolean synchronizeEvents = true;
  public boolean useMasterThread = true;
  public boolean released = false;
  public boolean sslDisabled = false;
  private boolean interrupted = false;
  public ControlException lastError = null;
  /** Where the engines make their temporary files (tempFiles is the same). */
  public static final TempFiles factory = new TempFiles();
  public static final TempFiles tempFiles = factory;
  public TextCodec textEncoding = new TextCodec();
  public TextCodec textCodec = textEncoding;
  public TextCodec codec = textEncoding;
  public String recordFile = "";
  public OutputStream recordStream = null;

  public RecordingSession() {
  }

  /** context is the object the engine works for; its lock is the context too, when given. */
  public RecordingSession(Object context) {
    super(context);
  }

  // ------------------------------------------------------------ timeouts and waiting

  public void setTimeoutSetting(int seconds) {
    timeoutSetting = timeout = seconds;
    onTimeoutChanged(seconds);
  }

  public void setTimeout(int seconds) {
    setTimeoutSetting(seconds);
  }

  public int getTimeout() {
    return timeoutSetting;
  }

  public void onTimeoutChanged(int seconds) {
  }

  /** Starts a timed action: the deadline is set, and the calling thread becomes the master thread. */
  /** Whether no action runs (engines with actions override it). */
  public boolean isIdle() {
    return true;
  }

  /** Runs the action of that number (engines with actions override it). */
  public void perform(int action) throws TelteTixException {
  }

  public void reset() {
    interrupted = false;
    deadline = timeoutSetting > 0 ? System.currentTimeMillis() + timeoutSetting * 1000L : 0;
    if (synchronizeEvents && useMasterThread) pushMasterThread(Thread.currentThread());
  }

  public void pushMasterThread(Thread t) {
    if (masterDepth == masterStack.length) {
      Thread[] s = new Thread[masterDepth * 2];
      System.arraycopy(masterStack, 0, s, 0, masterDepth);
      masterStack = s;
    }
    masterStack[masterDepth++] = masterThread;
    masterThread = t;
  }

  public void popMasterThread() {
    masterThread = masterDepth > 0 ? masterStack[--masterDepth] : null;
  }

  /**
   * Waits on the lock up to millis for events; raises the timeout when the deadline passed and
   * the interruption when interrupt was called.
   */
  public void waitFor(int millis) throws ControlException {
    synchronized (lock) {
      checkWait();
      long wait = millis;
      if (deadline != 0) wait = Math.max(1, Math.min(wait, deadline - System.currentTimeMillis()));
      try {
        lock.wait(Math.max(1, wait));
      } catch (InterruptedException e) {
        interrupted = true;
      }
      checkWait();
    }
  }

  private void checkWait() throws ControlException {
    if (interrupted) {
      interrupted = false;
      throw new ControlException(ERR_INTERRUPTED, "Interrupted.");
    }
    if (deadline != 0 && System.currentTimeMillis() >= deadline) {
      deadline = 0;
      throw new ControlException(ERR_TIMEOUT, "Timeout.");
    }
  }

  /** Waits a short while (up to the deadline) for events. */
  public void waitRemaining() throws ControlException {
    waitFor(100);
  }

  public void doEvents() throws ControlException {
    waitFor(50);
  }

  public void waitShort() throws ControlException {
    doEvents();
  }

  public void onWaitDone() {
  }

  public void interrupt() {
    synchronized (lock) {
      interrupted = true;
      lock.notifyAll();
    }
  }

  public void interruptIfRequested(boolean interrupting) {
    if (interrupting) interrupt();
  }

  public void setReleased(boolean released) {
    this.released = released;
  }

  // ------------------------------------------------------------ errors and events

  public void setLastError(Exception e) {
    if (e == null || e instanceof ControlException) lastError = (ControlException) e;
    else if (e instanceof TelteTixException) lastError = new ControlException(((TelteTixException) e).errorCode, e.getMessage());
    else lastError = new ControlException(TelteTixException.SYSTEM_ERROR, "System error: " + e.getMessage());
  }

  public void reportError(TelteTixException e) {
    super.reportError(e);
    setLastError(e);
  }

  /** Ends an operation: the error it recorded (lastError) is raised and forgotten. */
  public void releaseOperation() throws TelteTixException {
    ControlException e = lastError;
    lastError = null;
    if (e != null) throw e;
  }

  public void setLastException(Exception e) {
    setLastError(e);
  }

  /** The error event; engines with listeners fire it on. */
  public void fireError(int errorCode, String description) {
  }

  public void writeIndented(int errorCode, String description) {
    fireError(errorCode, description);
  }

  public void fireErrorEvent(ControlException e) {
    fireError(e.errorCode, e.getMessage());
  }

  // ------------------------------------------------------------ text and settings

  public void setEncoding(String charset) throws TelteTixException {
    textEncoding.setCharset(charset);
  }

  /** An engine's own settings (its applyOption) first; the names it does not know reach config below. */
  public String config(String setting) throws TelteTixException {
    return applyOption(new ConfigProperty(setting));
  }

  /** The settings of every session engine: CodePage (charset), Timeout, RecordFile. */
  public String config(ConfigProperty prop) throws TelteTixException {
    if (prop.is("CodePage") || prop.is("Charset")) {
      if (prop.isGet) return textEncoding.getCharset();
      setEncoding(prop.value);
    } else if (prop.is("Timeout")) {
      if (prop.isGet) return String.valueOf(timeoutSetting);
      setTimeoutSetting(prop.asInt());
    } else if (prop.is("RecordFile")) {
      if (prop.isGet) return recordFile;
      recordFile = prop.value;
    } else {
      throw new TelteTixException(303, "Unknown configuration setting: " + prop.name + ".");
    }
    return "";
  }

  public String applyConfig(String setting) throws TelteTixException {
    return applyOption(new ConfigProperty(setting));
  }

  public String applyOption(ConfigProperty prop) throws TelteTixException {
    return config(prop);
  }

  // ------------------------------------------------------------ record file

  public void openRecordFile() {
    closeRecordFile();
    if (recordFile.length() > 0) {
      try {
        recordStream = new FileOutputStream(recordFile, true);
      } catch (IOException e) {
        recordStream = null;
      }
    }
  }

  public void record(byte[] data, int offset, int length) {
    if (recordStream == null) return;
    try {
      recordStream.write(data, offset, length);
    } catch (IOException e) {
      closeRecordFile();
    }
  }

  public void closeRecordFile() {
    if (recordStream != null) {
      try {
        recordStream.close();
      } catch (IOException e) {
      }
      recordStream = null;
    }
  }
}
