package MiteRex;

/**
 * Engine base for the engines that parse a peer's data: ProtocolBase plus the socket helper that
 * applies socket options.
 */
public class ParserBase extends ProtocolBase {
   /** Applies socket, datagram and file options for every engine: the JDK's own calls. */
   public static SocketHelper socketHelper = new DefaultSocketHelper();
   /** The header and text codec of the mail and news engines (charset, encoded words, folding). */
   public StringDecoder headerCodec = new StringDecoder();
   /** Makes the temporary files of the MIME, upload and mail-queue code. */
   public static TempFiles tempFiles = new TempFiles();

   /** The engine's text codec: strings to bytes and back in its charset (one object, several names). */
   public TextCodec codec = encoder;
   public TextCodec textEncoder = encoder;
   public TextCodec textCodec = encoder;

   public static final int ERR_TIMEOUT = 201;

   /** Seconds an action may wait; 0 lets actions return at once and report through events. */
   public int timeout = 0;
   /** 0 sends once and refuses with 135 when the writer is full; 1 waits for writer space. */
   public int syncMode = 0;
   /** Start (ms) of the action in progress, restarted by activity; 0 when none runs. */
   public long flushTimer = 0;
   /** Pumps the GUI event queue while the engine waits. */
   public boolean guiAvailable = false;
   /** Set by the HF12FireFromMasterThread setting: events of an action fire on the caller's thread. */
   public boolean fireFromMaster = false;
   /** The thread events are handed to while an action runs with fireFromMaster; null fires at once. */
   public Thread dispatchThread = null;
   public boolean autoReset = true;
   public boolean stopped = false;
   public boolean sslDisabled = false;
   public int protocolVersion = 0;

   /** Reply state of the line engines: the reply code and text, the state preset or resolved from them. */
   public int replyCode = 0;
   public String replyText = "";
   public int presetState = 0;
   public int resultState = 0;
   public boolean lineOriented = false;
   public byte[] eolBytes = CRLF;
   public int dataMode = 0;
   public boolean closeStreams = false;
   public int bufferSize = 8192;

   public ParserBase(Object lock) {
      super(lock);
   }

   public static int getDefaultMode() {
      return 2;
   }

   public static SocketHelper getDefaultHandler() {
      return socketHelper;
   }

   /** A file or folder of the engines' local store. */
   public static java.io.File fileOf(String path) throws ControlException {
      return socketHelper.getStoreFile(path);
   }

   // settings

   /** "Name=value" changes a setting, "Name" reads it. */
   public String config(String setting) throws ControlException {
      return readHeader(new NameValuePair(setting));
   }

   public String applyConfig(String setting) throws ControlException {
      return config(setting);
   }

   /** The settings every engine has; subclasses handle their own first and hand the rest here. */
   public String readHeader(NameValuePair nvp) throws ControlException {
      if (nvp.name == null) {
         return "";
      } else if (nvp.matchesName("Charset") || nvp.matchesName("CodePage")) {
         if (nvp.valueless) {
            return codec.charset;
         }
         codec.setCharset(nvp.value);
         headerCodec.charset = codec.charset;
      } else if (nvp.matchesName("GuiAvailable")) {
         if (nvp.valueless) {
            return "" + guiAvailable;
         }
         setGuiAvailable(nvp.asBoolean());
      } else {
         throw new ControlException(201, "Unknown configuration setting: '" + nvp.name + "'.");
      }
      return "";
   }

   public void setTimeout(int timeout) {
      this.timeout = timeout;
      this.syncMode = (timeout > 0) ? 1 : 0;
   }

   public void setGuiAvailable(boolean guiAvailable) {
      this.guiAvailable = guiAvailable;
   }

   /** EventPump turns pumping off when the VM has no GUI event queue. */
   public void setEventPumping(boolean enabled) {
      this.guiAvailable = enabled;
   }

   public void setProtocolVersion(int version) {
      this.protocolVersion = version;
   }

   public void setClosing(boolean closing) {
      this.stopped = closing;
   }

   public int getBufferSize() {
      return bufferSize;
   }

   public void setBufferSize(int size) {
      if (size > 0) {
         bufferSize = size;
      }
   }

   // errors

   /** Keeps the first error until it is thrown; null clears it. */
   public void setLastError(Exception error) {
      if (error == null) {
         lastError = null;
      } else if (lastError == null) {
         lastError = (error instanceof ControlException) ? (ControlException) error : new ControlException(error);
      }
   }

   /** An error from another thread or from an event handler: the waiting action throws it. */
   public void reportError(ControlException error) {
      synchronized (lock) {
         if (error != null) {
            setLastError(error);
         }
         MapUtil.wakeWaiters(lock);
      }
   }

   public void throwPendingError() throws ControlException {
      if (lastError != null) {
         ControlException error = lastError;
         lastError = null;
         throw error;
      }
   }

   // actions and waiting

   /** Starts an action: clears the last error and starts its timer. */
   public void reset() {
      lastError = null;
      flushTimer = System.currentTimeMillis();
      dispatchThread = fireFromMaster ? LockUtil.currentThread() : null;
   }

   /** Ends an action's event hand-over. */
   public void resetEvents() {
      dispatchThread = null;
   }

   public void clearPending() {
      lastError = null;
   }

   /** Ends an action: stops its timer and its event hand-over. */
   public void endAction() {
      flushTimer = 0;
      if (autoReset) {
         resetEvents();
      }
   }

   /** Makes the action in progress (or the next wait) throw 301. */
   public void interrupt() {
      if (flushTimer != 0) {
         reportError(new ControlException(301, "Interrupted."));
      }
   }

   /** Drops the state of the action in progress. */
   public void clearBuffers() {
      flushTimer = 0;
   }

   /** Starts the timer of a wait unless an action's timer runs. */
   public void prepareWait() {
      if (flushTimer == 0) {
         flushTimer = System.currentTimeMillis();
      }
   }

   public void setElapsedTime(int seconds) {
      flushTimer = System.currentTimeMillis() - seconds * 1000L;
   }

   /** Activity on the connection restarts the idle timer of the action. */
   public void onBytesProcessed(int count) {
      if (flushTimer != 0) {
         flushTimer = System.currentTimeMillis();
      }
   }

   public void onEventDispatched() {
      synchronized (lock) {
         MapUtil.wakeWaiters(lock);
      }
   }

   /**
    * One slice of a wait: throws the pending error, pumps GUI events, throws 301 once the action has
    * been idle for timeout seconds, and otherwise waits on the lock up to 20 ms.
    */
   public void waitForEvent() throws ControlException {
      synchronized (lock) {
         if (dispatchThread != null && LockUtil.currentThread() == dispatchThread) {
            dispatchQueued();
         }
         throwPendingError();
         if (guiAvailable) {
            EventPump.pumpEvents(this);
         }
         if (timeout > 0 && flushTimer != 0 && System.currentTimeMillis() - flushTimer > timeout * 1000L) {
            flushTimer = 0;
            throw new ControlException(ERR_TIMEOUT, "Timeout.");
         }
         LockUtil.waitLock(lock, 20);
         throwPendingError();
      }
   }

   /** Waits one slice of at most millis ms; a negative time left is a timeout. */
   public void waitTimeout(int millis) throws ControlException {
      synchronized (lock) {
         if (millis < 0) {
            throw new ControlException(ERR_TIMEOUT, "Timeout.");
         }
         throwPendingError();
         if (guiAvailable) {
            EventPump.pumpEvents(this);
         }
         LockUtil.waitLock(lock, Math.min(millis, 20));
         throwPendingError();
      }
   }

   /** Runs the events other threads handed to this (dispatch) thread; ConnectionBase has them. */
   public void dispatchQueued() {
   }

   public void pumpEvents() throws ControlException {
      waitForEvent();
   }

   public void doEvents() throws ControlException {
      waitForEvent();
   }

   /** The components' DoEvents: lets the engine's threads deliver their events. */
   public void processEvents() throws ControlException {
      waitForEvent();
   }
}
