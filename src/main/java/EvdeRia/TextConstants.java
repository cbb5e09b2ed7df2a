/*
 * Constants shared by subclasses such as ByteUtils: empty arrays, CR, LF, space, tab and colon as
 * chars, bytes, strings and byte arrays, plus platform values read from system properties when the
 * class initializes.
 */
package EvdeRia;

import java.io.File;

/**
 * Constants that are used throughout the code, along with platform helpers.
 */
public class TextConstants {

    /**
     * Shared zero-length arrays let the null-to-empty helpers return a result without allocating.
     */
    public static final byte[] EMPTY_BYTES = new byte[0];    

    public static final char[] EMPTY_CHARS = new char[0];

    public static final String EMPTY_STRING = "";
     
    // Commonly used characters 
    public static final char CR_CHAR = 13;
    public static final char LF_CHAR = 10;
    public static final char SPACE_CHAR = ' ';
    public static final char TAB_CHAR = '\t';
    public static final char COLON_CHAR = ':';

    public static final byte CR_BYTE = 13;
    public static final byte LF_BYTE = 10;
    public static final byte SPACE_BYTE = 32;
    public static final byte TAB_BYTE = 9;
    public static final byte COLON_BYTE = 58;
    
    public static final String CR_STRING = "\r";
    public static final String LF_STRING = "\n";

    // Commonly used single strings as strings
    public static final String COLON_STRING = ":";
    public static final String CRLF = "\r\n";

    // Commonly used single strings as bytes
    public static final byte CR_BYTES[] = {CR_BYTE};
    public static final byte LF_BYTES[] = {LF_BYTE};
    public static final byte SPACE_BYTES[] = {SPACE_BYTE};
    public static final byte TAB_BYTES[] = {TAB_BYTE};
    public static final byte CRLF_BYTES[] = {CR_BYTE,LF_BYTE};
    public static final byte DOUBLE_CRLF_BYTES[] = {CR_BYTE,LF_BYTE,CR_BYTE,LF_BYTE};

    public static final String FILE_SEPARATOR = File.separator;

    public static final String LINE_SEPARATOR = lineSeparator();

    /**
     * Encoded with the platform default charset.
     */
    public static final byte[] LINE_SEPARATOR_BYTES = ByteUtils.stringToBytes(LINE_SEPARATOR);

    static public final String JDK_VERSION = jdkVersion();

    public static String jdkVersion() {
        // Everything up to and including the first dot is removed, so "1.8.0" gives "JDK8.0"; with
        // no dot indexOf is -1 and "9" gives "JDK9".
        String version = System.getProperty("java.version","1.1");
        return "JDK" + version.substring(version.indexOf(".") + 1);
    }

    public static String lineSeparator() { 
        // "\r\n" is used when the property is not set.
        return System.getProperty("line.separator","\r\n");
    }
    
    /**
     * Returns the platform name.
     */
    public static String platformName() {
        return "Java";
    }

}
