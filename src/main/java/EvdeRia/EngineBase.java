/*
 * Base for engine objects. It holds error codes, line-ending constants, the charset settings and a
 * lock object that subclasses synchronize on. Errors come in through recordError, which keeps only
 * the first one, and go out through throwPendingError, which rethrows each one and clears it.
 * Configuration goes through applyConfig: a valueless selector reads a property and a valued one
 * writes it, and subclasses override it and fall back here for names they don't handle. The
 * constructor needs a non-null lock and sets the charset mode from the default locale.
 */
package EvdeRia;

import java.io.File;
import java.util.Locale;

public class EngineBase {

  public boolean cancelled = false;
  public static final int ERROR_INVALID_STATE = 0;
  public static final int ERROR_INVALID_DATA = 508;
  public static final int ERROR_TIMEOUT = 201;
  public static final int ERROR_INVALID_ARGUMENT = 202;
  public static final int ERROR_PLATFORM = 285;
  public static final int ERROR_INTERRUPTED = 301;
  public static final int ERROR_NOT_READY = 303;
  public static final int ERROR_CONFIG = 304;
  public static final int ERROR_IO = 305;
  public static final int ERROR_UNSUPPORTED = 306;
  public static final int ERROR_GENERIC = 699;
  public static final int ERROR_SYSTEM = 700;
  public static final int ERROR_NOT_IMPLEMENTED = 702;
  public static final int ERROR_LAST = -1;

  public static final byte[] EMPTY_BYTES = new byte[0];
  public static final char[] EMPTY_CHARS = new char[0];

  public static final String EMPTY_STRING = "";
  public static final int CR_CHAR = 13;  // '\r'
  public static final int LF_CHAR = 10;  // '\n'
  public static final String CR_STRING = "\r";
  public static final String LF_STRING = "\n";
  public static final String CRLF_STRING = CR_STRING + LF_STRING;
  public static final String COLON_STRING = ":";

  public static final int LEVEL_1 = 1;

  public static final int LEVEL_2 = 2;

  public static final int LEVEL_3 = 3;

  public static final int STATE_0 = 0;
  public static final int STATE_1 = STATE_0 + 1;
  public static final int STATE_2 = STATE_1 + 1;
  public static final int STATE_3 = STATE_2 + 1;

  public static final int MODE_0 = 0x00;
  public static final int MODE_1 = 0x01;
  public static final int MODE_2 = 0x02;
  public static final int MODE_3 = 0x03;
  public static final int MODE_DEFAULT = MODE_0;

  /**
   * Holds the charset mode and name; setFlags, getFlags, setCharset and getCharset all read and
   * write through this one object.
   */
  public CharsetSettings flags = new CharsetSettings(false);

  public static final byte[] CR_BYTE = new byte[1];
  public static final byte[] LF_BYTE = new byte[1];
  public static final byte[] CRLF_BYTES = new byte[2];
  public static final byte[] DOUBLE_CRLF_BYTES = new byte[4];

  /**
   * Falls back to CRLF when the property is absent.
   */
  public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\r\n");
  public static final byte[] LINE_SEPARATOR_BYTES = ByteUtils.stringToBytes(LINE_SEPARATOR);

  public static final String FILE_SEPARATOR = File.separator;

  /**
   * lastError holds the first recorded error; throwPendingError reports pendingError only on a
   * call where lastError is already empty.
   */
  public SnmpException lastError = null;
  public SnmpException pendingError = null;

  public boolean finalized = false;

  /**
   * Lock for the wait and notify logic in subclasses; set only through setSyncObject, which
   * rejects null.
   */
  public Object syncObject = null;

  static {
    // Builds the CR, LF, CRLF and doubled CRLF byte arrays from the two character codes, so
    // DOUBLE_CRLF_BYTES holds 13, 10, 13, 10.
    CR_BYTE[0] = (byte) CR_CHAR;
    LF_BYTE[0] = (byte) LF_CHAR;
    CRLF_BYTES[0] = CR_BYTE[0];
    CRLF_BYTES[1] = LF_BYTE[0];
    DOUBLE_CRLF_BYTES[0] = CRLF_BYTES[0];
    DOUBLE_CRLF_BYTES[1] = CRLF_BYTES[1];
    DOUBLE_CRLF_BYTES[2] = CRLF_BYTES[0];
    DOUBLE_CRLF_BYTES[3] = CRLF_BYTES[1];
  }
  
  public void setSyncObject(Object syncObject) {
    if (syncObject == null) {
      // 202 is ERROR_INVALID_ARGUMENT; a null lock would make every later synchronized block on it
      // throw NullPointerException.
      throw new SnmpException(202, "Synchronization object cannot be null.");
    }
    this.syncObject = syncObject;
  }
  
  public EngineBase(Object syncObject) {
    setSyncObject(syncObject);
    // Set initial flags according to detected system language.
    setFlags(detectJapaneseLocale());
  }

  /**
   * Returns MODE_1 only when the default locale equals ja_JP or plain ja exactly; ja with any
   * other country yields MODE_0.
   */
  public int detectJapaneseLocale() {
    Locale defaultLocale = Locale.getDefault();
    return (defaultLocale.equals(Locale.JAPAN) || defaultLocale.equals(Locale.JAPANESE)) ? MODE_1 : MODE_0;
  }

  public void finalize() throws Throwable {
    finalizeResources();
    super.finalize();
  }

  /**
   * Passes true only while finalized is still false, so the interrupt hook is asked to fire once;
   * the finally sets finalized even if the hook throws, so later calls pass false.
   */
  public void finalizeResources() {
    try {
      interruptIfRequested(!finalized);
    } finally {
      finalized = true;
    }
  }

  /**
   * Empty hook here; TimedOperation overrides it to interrupt a pending wait.
   */
  public void interruptIfRequested(boolean interruptRequested) {
  }

  public void setGuiAvailable(boolean guiAvailable) throws SnmpException {
  }

  public void setFlags(int flags) {
    this.flags.setMode(flags);
  }

  public int getFlags() {
    return flags.mode;
  }

  public void setCharset(String charset) {
    flags.setCharset(charset);
  }

  public String getCharset() {
    return flags.getCharset();
  }

  // ***********************************************************
  // Property

  public static boolean usePlatformSecurityApi = true;
  public static boolean useFipsCompliantApi = false;


  // ***********************************************************
  // Error handling


  /* Sets the object's last error to the given error condition.
   *
   * Note: If an error is already recorded in the object, the new error is ignored.
   */
  public void recordError(Exception reference) {
    // A null argument clears the recorded error; a non-null one is stored only when none is held,
    // and a plain exception is wrapped so its code becomes ERROR_SYSTEM (700).
    if (reference == null) {
      lastError = null;
    } else {
      if (lastError == null) {
        lastError = (reference instanceof SnmpException) ? (SnmpException) reference : new SnmpException(reference);
      }
    }
  }
  /* If a error is pending in the object throws an SnmpException
   * with the pending error code and description, and clears
   * the object's error condition.
   */
  public void throwPendingError() throws SnmpException {
    // The finally clears the slot before the exception leaves, so each recorded error is thrown
    // once.
    if (lastError != null) {
      try {
        throw lastError;
      } finally {
        lastError = null;
      }
    }
    if (pendingError != null) {
      try {
        throw pendingError;
      } finally {
        pendingError = null;
      }
    }
  }

  /**
   * Read-back values are built by string concatenation, so booleans come back as "true" or
   * "false", not the "1" or "0" of booleanToString; setting any known property returns "".
   */
  public String applyConfig(NameValuePair selector) throws SnmpException {
    if (selector.matchesName("UsePlatformSecurityAPI")) {
      if (selector.valueless) {
        return EMPTY_STRING + usePlatformSecurityApi;
      }
      usePlatformSecurityApi = selector.asBoolean();
    } else if (selector.matchesName("UseFIPSCompliantAPI")) {
      if (selector.valueless) {
        return EMPTY_STRING + useFipsCompliantApi;
      }
      useFipsCompliantApi = selector.asBoolean();
      CryptoProvider.resetProvider(useFipsCompliantApi);
    } else if (selector.matchesName("CryptoProvider")) {
      if (selector.valueless) {
        return CryptoProvider.getProvider().getName();
      }
      CryptoProvider.setProvider(selector.value);
    } else if (selector.matchesName("charset") || selector.matchesName("encoding")) {
      if (selector.valueless) {
        return getCharset();
      }
      setCharset(selector.value);
    } else if (selector.matchesName("charsetmode")) {
      if (selector.valueless) {
        return EMPTY_STRING + getFlags();
      } else {
        setFlags(selector.asInt());
      }
    } else {
      throw new SnmpException(ERROR_INVALID_ARGUMENT, "Unknown config property name \"" + selector.name + "\".");
    }
    return EMPTY_STRING;
  }

  public String getConfigValue(String name) throws SnmpException {
    // Builds a selector from the name alone and returns whatever applyConfig returns for it,
    // including its exception for an unknown name.
    return applyConfig(new NameValuePair(name));
  }

  /**
   * A null exception is reported as code 0 with the text "OK".
   */
  public void reportException(SnmpException e) {
    if (e != null) {
      onError(e.errorCode, e.getMessage());
    } else {
      onError(0, "OK");
    }
  }

  public void onError(int errorCode, String errorDescription) {
  }

  public int lengthOf(String s) {
    return s.length();
  }

  public int compareStrings(String string1, String string2) {
    return string1.compareTo(string2);
  }

  public int compareStringsIgnoreCase(String string1, String string2) {
    // Lowercases with the default locale, so the result can depend on the platform locale.
    return string1.toLowerCase().compareTo(string2.toLowerCase());
  }

  /**
   * Limits each string to at most length characters before comparing; Math.min keeps the limit
   * within each string's own length.
   */
  public int compareStringPrefix(String string1, String string2, int length) {
    int length1 = Math.min(string1.length(), length);
    int length2 = Math.min(string2.length(), length);
    string1 = ByteUtils.substringRange(string1, 0, length1);
    string2 = ByteUtils.substringRange(string2, STATE_0, length2);
    return string1.compareTo(string2);
  }

  /**
   * Reads an optional sign and the run of digits after it, ignoring everything from the first
   * non-digit on; e.g. "-42abc" gives -42. Null or empty input gives 0, and so do a lone sign and
   * a value too large for int, because Integer.parseInt throws and the catch returns 0.
   */
  public int parseIntSafe(String value) {
    if ((value == null) || (value.length() == 0)) return STATE_0;

    int pos1 = 0;

    if ('-' == value.charAt(pos1)) ++pos1;
    else if ('+' == value.charAt(pos1)) ++pos1;

    // Digits are parsed together with any leading sign character.
    int pos2 = 0;

    while (pos1 < value.length()) {
      if ((value.charAt(pos1) < '0') || (value.charAt(pos1) > '9')) {
        break;
      }
      ++pos1;
    }

    try {
      value = ByteUtils.substringRange(value, pos2, pos1);
      return Integer.parseInt(value);
    }
    catch (Exception e) {
      return STATE_0;
    }
  }

  public int parseIntValue(String value) {
    return parseIntSafe(value);
  }

  /**
   * Booleans are written as "1" or "0".
   */
  public static String booleanToString(boolean value) {
    return value ? "1" : "0";
  }

  public static String intToString(int value) {
    return EMPTY_STRING + value;
  }

  public static String passThrough(String value) {
    return value;
  }

}
