package MiteRex;

/**
 * Root of the protocol engines: the lock the engine and its threads share, the last error, the
 * flags the components set while they build and configure an engine, and the byte constants of the
 * text protocols.
 */
public class ProtocolBase {
   public static final byte[] EMPTY_BYTES = new byte[0];
   public static final byte[] emptyBytes = EMPTY_BYTES;
   public static final byte[] EMPTY = EMPTY_BYTES;
   public static final char[] EMPTY_CHARS = new char[0];
   public static final byte[] CRLF = {13, 10};
   public static final byte[] LF = {10};
   public static final byte[] LINE_END = CRLF;
   public static final byte[] LINE_TERMINATOR = CRLF;
   public static final byte[] DEFAULT_MODE = CRLF;
   public static final byte[] NO_LINE_END = EMPTY_BYTES;
   public static final byte[] HEADER_END = {13, 10, 13, 10};
   public static final byte[] DEFAULT_BUFFER = EMPTY_BYTES;
   public static final String defaultCommand = "";

   /** The lock the engine, its reader and writer threads and its caller synchronize on. */
   public Object lock;
   /** Held while one caller action runs to its end. */
   public final Object actionLock = new Object();
   public ControlException lastError = null;
   /** The error reported when a connection closes without one of its own. */
   public ControlException fallbackError = null;

   /** Set by the component while it constructs the engine or applies its settings. */
   public boolean constructing = false;
   public boolean initializing = false;
   /** Set by the component while its own calls run, so that no events are fired to it. */
   public boolean quiet = false;
   public boolean state = false;
   public int authMechanism = 0;
   /** The engine's text codec (ParserBase also names it codec, textEncoder and textCodec). */
   public TextCodec encoder = new TextCodec();

   public ProtocolBase() {
      this(new Object());
   }

   public ProtocolBase(Object lock) {
      this.lock = (lock == null) ? new Object() : lock;
   }
}
