/*
 * Holds at most one pending call to an FtpClient, with its arguments, so that whichever thread
 * calls execute can run it later. A queue method stores the arguments and then sets pendingCode.
 * execute reads and clears that code, invokes the matching handler method and notifies the lock.
 * Queuing again before execute replaces the earlier call.
 */
package MiteRex;

public class DeferredCall {
  private FtpClient handler = null; // the object to call
  // lock which is notified after the pending call has run.
  private Object lock = null; 
  /**
   * Zero means idle. Any other value is one of the DEFERRED_ constants below and selects which
   * argument fields execute passes on.
   */
  private int pendingCode = 0; // code indicating which call is pending, 0 if idle
  private int intArg = 0;
  private String stringArg1 = "";
  private String stringArg2 = "";
  private boolean boolArg = false;

  private long longArg = 0;
  private long offsetArg = 0;
  private byte[] dataArg = ProtocolBase.EMPTY_BYTES;
  private String stringArg3 = "";


  public DeferredCall(FtpClient handler, Object lock) {
    this.handler = handler;
    this.lock = lock;
  }

  // Execute the pending call.
  public void execute() {

    // The code is cleared before dispatch, so a call queued by the handler while it runs stays
    // pending instead of being wiped afterwards.
    int code = pendingCode;
    pendingCode = 0;
    
    switch (code) {
      case DEFERRED_SIMPLE:
        handler.onProgress(
          intArg);
        break;

      case DEFERRED_DIRLIST:
        handler.addDirEntry(
          stringArg1,
          stringArg2,
          boolArg,
          longArg,
          stringArg3);
        break;

      case DEFERRED_TRANSFER:
        handler.onData(
          intArg,
          offsetArg,
          dataArg);
        break;

      case DEFERRED_COMPLETION:
        handler.onStateChanged(
          intArg);
        break;

      default:
    }

    // The lock is notified even when no call was pending, so a thread waiting on it is released
    // either way.
    MapUtil.notifyLock(lock);
  }

  // returns true if there is no call currently pending.
  public boolean isIdle() {
    return (pendingCode == 0);
  }

  // ---------------------------------------------------- 
  // 4 methods to queue calls.
  // ----------------------------------------------------
  public void queueSimple(int intArg1) {
    intArg = intArg1;
    // The code is set after the arguments, so the call is marked pending only once its arguments
    // are stored.
    pendingCode = DEFERRED_SIMPLE;
  }

  public void queueDirList(String stringArg1,
                           String stringArg2,
                           boolean boolArg,
                           long longArg,
                           String stringArg3) {
    this.stringArg1 = stringArg1;
    this.stringArg2 = stringArg2;
    this.boolArg = boolArg;
    this.longArg = longArg;
    this.stringArg3 = stringArg3;
    pendingCode = DEFERRED_DIRLIST;
  }

  public void queueTransfer(int intArg1, long offset, byte[] data) {
    intArg = intArg1;
    offsetArg = offset;
    dataArg = data;
    pendingCode = DEFERRED_TRANSFER;
  }

  public void queueCompletion(int intArg1) {
    intArg = intArg1;
    pendingCode = DEFERRED_COMPLETION;
  }
  
  static final int DEFERRED_SIMPLE = 1;
  static final int DEFERRED_DIRLIST = 2;
  static final int DEFERRED_TRANSFER = 3;
  static final int DEFERRED_COMPLETION = 4;
}
