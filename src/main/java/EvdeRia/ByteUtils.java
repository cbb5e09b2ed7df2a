/*
 * Static helpers for byte arrays and strings: null-to-empty substitutes, clamped copies, big- and
 * little-endian integer packing, charset conversions, splitting and joining, and extraction of a
 * PEM-style block. Each codec helper builds a fresh Base64Codec, sets its fields, runs it, and
 * returns EMPTY_BYTES if it throws SnmpException, so a failure looks the same as an empty result.
 * extractPemBlock combines several of these: it searches markers with ByteAccumulator, may read a
 * file, cuts the range with copyRange, and passes text that is not binary through base64Encode.
 * Constants come from TextConstants, and CharsetSettings inherits everything here.
 */
package EvdeRia;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Some shared utility functions and constants
 */
public class ByteUtils extends TextConstants {

    /**
     * Encoded as ISO-8859-1, so each marker character becomes exactly one byte and the array
     * length equals the string length.
     */
    public static final byte[] beginCertificateMarker = stringToLatin1Bytes("-----BEGIN CERTIFICATE-----");

    public static final byte[] endCertificateMarker = stringToLatin1Bytes("-----END CERTIFICATE-----");

    /**
     * Returns the current time in seconds, truncated to 32 bits.
     */
    public static long currentTimeSeconds() {
        // The division gives whole seconds, and the 0xFFFFFFFFL mask keeps only the low 32 bits as
        // a non-negative long, so the value stays within 0 to 4294967295.
        return System.currentTimeMillis()/1000 & 0xFFFFFFFFL;
    }

    /**
     * If null, return an empty string instead.
     */
    public static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }
    
    public static byte[] nullToEmptyBytes(byte data[]) {
        // A non-null array is returned itself, not copied; null gives the shared EMPTY_BYTES
        // rather than a new array.
        return data == null ? EMPTY_BYTES : data;
    }
    
    public static String nullToEmptyString(String data) {
        return data == null ? "" : data;
    }
    
    /**
     * Copies an array of bytes into a new array of bytes.
     * A null reference is returned as a zero-length array.
     */
    public static byte[] copyBytes(byte[] src) {
        // A non-null source always yields a fresh array, while null yields the shared EMPTY_BYTES
        // instance.
        return src == null ? EMPTY_BYTES : copyOfRange(src, 0, src.length);
    }

    /**
     * Copies a specified range of bytes into a new array.
     * Null are returned as a zero-length array.
     */
    public static byte[] copyRange(byte[] src, int offset, int length) {
        // The range is clamped rather than rejected: offset is forced into 0..src.length and
        // length is cut to what remains, so src of length 10 with offset 8 and length 5 copies
        // bytes 8 and 9, and offset 12 gives an empty array.
        if (src == null)
            return EMPTY_BYTES;
        if (offset < 0)
            offset = 0;
        else if (offset > src.length)
            offset = src.length;
        if (length < 0)
            length = 0;
        if (offset + length > src.length) {
            length = src.length - offset;
        }
        return copyOfRange(src, offset, length);            
    }
 
    /**
     * Performs no bounds checks of its own, so callers must pass an in-range offset and length;
     * the byte copy is delegated to SystemUtils.copyBytes.
     */
    private static byte[] copyOfRange(byte[] src, int offset, int length) {
        byte[] result = new byte[length];
        SystemUtils.copyBytes(src, offset, result, 0, length);
        return result;        
    }
            
    /**
     * Runs the codec with operation 1 over the whole array.
     */
    public static byte[] base64Encode(byte[] value) {
        // Sends the whole array through runCodec with operation 1; a null array fails in runCodec
        // when it reads value.length.
        return runCodec(1, value);
    }

    public static byte[] runCodec(int op, byte[] value) {
        return runCodecRange(op, value, 0, value.length);
    }

    public static byte[] runCodecDefault(int op, byte[] value) {
        return runCodecStreaming(op, value, 0, value.length, false);
    }

    /**
     * Order of setup: the codec is created with flushAtEnd cleared, the input range is appended,
     * the operation is set, and only then processAll runs; the output is read from codec.result.
     */
    public static byte[] runCodecRange(int op, byte[] value, int offset, int length) {
        Base64Codec codec = new Base64Codec(null, new Object());
        codec.flushAtEnd = false;
        codec.appendInput(value, offset, length);
        codec.operation = op;
        try {
            codec.processAll();
        } catch (SnmpException e) {
            return EMPTY_BYTES;
        }
        return codec.result;
    }

    /**
     * Differs from runCodecRange by passing the streaming flag, loading input with setInput,
     * calling processStreaming and reading streamResult instead of result.
     */
    public static byte[] runCodecStreaming(int op, byte[] value, int offset, int length, boolean streaming) {
        Base64Codec codec = new Base64Codec(null, new Object());
        codec.streaming = streaming;
        codec.setInput(value, offset, length);
        codec.operation = op;
        try {
            codec.processStreaming();
        } catch (SnmpException e) {
            return EMPTY_BYTES;
        }
        return codec.streamResult;
    }

    /**
     * Parses a decimal integer put in a string.
     */
    public static int parseInteger(String value) throws SnmpException {
        try {
            // Trimming first lets " 42 " parse as 42; null, non-digits or a value outside the int
            // range all surface as SnmpException code 202 carrying the cause's message.
            return Integer.parseInt(value.trim());
        } 
        catch (Exception e) {
            throw new SnmpException(202, "Error parsing integer: " + SnmpException.messageOf(e));
        }
    }    
        
    /**
     * Extract a certificate from a byte array.
     * Handles PEM text, binary data, or the name of a file holding either.
     */
    public static byte[] extractCertificate(byte[] value) {
        // Same search as extractPemBlock, fixed to the CERTIFICATE block name.
        return extractPemBlock(value, "CERTIFICATE");
    }
    
    public static boolean looksBinary(byte[] data) {
        // Only the first 5000 bytes are examined; any byte from 0x80 to 0xFF reads as negative in
        // Java and marks the data binary, while an empty array gives false.
        int limit = Math.min(5000, data.length);
        int i = 0;
        while (i < limit) {
            if (data[i] < 0)
                return true;
            i++;
        }
        return false;
    }
    
    public static byte[] extractPemBlock(byte[] value, String blockName) {
        if (value == null || value.length == 0)
            return EMPTY_BYTES;
        // The block name is upper-cased, so "certificate" and "CERTIFICATE" build the same
        // markers.
        byte[] beginMarker = stringToLatin1Bytes("-----BEGIN " + blockName.toUpperCase() + "-----");
        byte[] endMarker = stringToLatin1Bytes("-----END " + blockName.toUpperCase() + "-----");
        ByteAccumulator data = new ByteAccumulator();
        data.append(value);
        int beginIndex = data.indexOf(beginMarker);
        // No begin marker means the bytes are taken as a file path. The whole file is read and
        // the marker is searched again in its bytes alone.
        if (beginIndex == -1) {
            // allow a file name to be provided
            File file = new File(bytesToString(value));
            // If no such file exists, data still holds the original bytes and the repeated search
            // below finds nothing again, so the whole input is used.
            if(file.exists()) {
                FileInputStream stream = null;
                try {
                    stream = new FileInputStream(file);
                    // The buffer is sized from file.length() cast to int, and value is replaced so
                    // later steps work on the file's bytes.
                    value = new byte[(int)file.length()];
                    int size = 0;
                    int n = size, offset = 0;
                    // Reads until read returns 0 or -1; once the buffer is full the requested
                    // length is 0, read returns 0, and the loop ends.
                    while((n = stream.read(value, offset, value.length - offset)) > 0) {
                        offset += n;
                    }
                    stream.close();
                    data = new ByteAccumulator();
                    data.append(value);
                }
                catch (IOException e) {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    return EMPTY_BYTES;
                }
            }
            beginIndex = data.indexOf(beginMarker);
        }
        // Skipping the marker length excludes the marker text itself; with no marker at all the
        // block starts at byte 0.
        if (beginIndex >= 0)
            beginIndex += beginMarker.length;
        else if (beginIndex < 0)
            beginIndex = 0;
        
        // The end marker is only searched after the start, so an end marker that appears before
        // the begin marker is not matched.
        int endIndex = data.indexOfFrom(endMarker, beginIndex);
        // without an end marker, take everything to the end
        if (endIndex < beginIndex)
            endIndex = value.length;
        // For "-----BEGIN CERTIFICATE-----ABC-----END CERTIFICATE-----" the begin marker is 27
        // bytes, so beginIndex becomes 27, endIndex is 30, and the three bytes "ABC" are copied.
        value = copyRange(value, beginIndex, endIndex - beginIndex);
        // Text content (no high bytes in the first 5000) is passed through base64Encode; content
        // judged binary is returned as copied.
        if (!looksBinary(value))
            value = base64Encode(value);
        return value;
    }

    /**
     * Two nulls count as equal, one null as unequal; otherwise lengths must match and the loop
     * stops at the first differing byte.
     */
    public static boolean bytesEqual(byte[] sentDigest, byte[] value) {
        if (sentDigest == null && value == null)
            return true;
        if (sentDigest == null || value == null)
            return false;
        if (sentDigest.length != value.length)
            return false;
        for (int i = 0; i < sentDigest.length; i++) {
            if (sentDigest[i] != value[i])
                return false;
        }
        return true;
    }

    /**
     * Converts line breaks to CRLF and collapses runs of blanks to one space.
     */
    public static String normalizeLineEndings(String text) {
        // lastChar is the previous kept character, with 0 meaning start of text or just after a
        // blank, so blanks at the start, after a line break, or after another blank are dropped; "
        // a\t\tb\n  c" becomes "a b\r\nc".
        StringBuffer result = new StringBuffer();
        char lastChar = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
            case TAB_CHAR:
            case SPACE_CHAR:
                if (lastChar != LF_CHAR && lastChar != CR_CHAR && lastChar != 0) {
                    result.append(SPACE_CHAR);
                }
                lastChar = 0;
                continue;
            case LF_CHAR:
                // A CR LF or LF CR pair yields one CRLF, because the second character of the pair
                // is skipped and lastChar is reset so a third break still counts.
                if (lastChar == CR_CHAR) {
                    lastChar = 0;
                    continue;
                }
                result.append(CRLF);
                break;
            case CR_CHAR:
                if (lastChar == LF_CHAR) {
                    lastChar = 0;
                    continue;
                }
                result.append(CRLF);
                break;
            default:
                result.append(ch);
                break;
            }
            lastChar = ch;
        }
        return result.toString();
    }

    /**
     * Returns the next multiple of 'multipleIf' above 'size'.
     */     
    public static int roundUpToMultiple(int size, int multipleIf) {
        // Always returns a value strictly above size: 10 with 8 gives 10 + 6 = 16, and an exact
        // multiple 16 gives 24; a multipleIf of 0 throws ArithmeticException.
        return size + (multipleIf - size % multipleIf);
    }
    
    /*
     * String utility functions
     */
     
    /**
     * Joins the strings with the separator between them.
     */
    public static String join(String separator, String[] sources) {
        // A null array joins to "".
        return joinRange(separator, sources, 0, sources != null ? sources.length : 0);
    }
    public static String joinRange(String separator, String[] sources, int from, int thru) {
        if (sources == null)
            return "";
        // from is inclusive and thru exclusive, clipped to the array length, so joinRange(",",
        // {"a","b","c"}, 1, 5) gives "b,c"; the separator goes before each element after the
        // first.
        int last = Math.min(thru, sources.length);
        StringBuffer result = new StringBuffer();
        for (int i = from; i < last; i++) {
            if (i != from)
                result.append(separator);
            result.append(sources[i]);
        }
        return result.toString();
    }
    
    /**
     * Splits and returns an array of strings is delimited by any character in seperators.  If trimAllIf
     * is true then any white space is removed from the strings that form the result.  Otherwise the
     * value is returned as is.
     */
    public static String[] splitStringTrimmed(String source, String separators,
            boolean trimAllIf) {
        // Passes includeEmpty false, so empty pieces are dropped from the result.
        return splitString(source, separators, trimAllIf, false);
    }
    
    public static String[] splitStringDefault(String source, String separators) {
        return splitStringTrimmed(source, separators, false);
    }
    
    /**
     * Every character of separators is a delimiter on its own; splitString(" a ,,b", ",", true,
     * false) gives [a, b], and with includeEmpty true gives [a, , b].
     */
    public static String[] splitString(String source, String separators,
            boolean trimAllIf, boolean includeEmpty) {
        if (source == null || source.length() == 0)
            return new String[0]; 
        char[] sourceChars = source.toCharArray();
        char[] separatorsChars = separators.toCharArray();
        Vector list = new Vector();
        int startIndex = 0; 
        for (int pos = 0; pos < sourceChars.length; pos++) {
            for (int i = 0; i < separatorsChars.length; i++) {
                if (sourceChars[pos] == separatorsChars[i]) {
                    int startSubstr = startIndex, endSubstr = pos;
                    if (trimAllIf) {
                        // Trimming uses Character.isWhitespace on both ends of the piece and never
                        // crosses the piece's own bounds.
                        while (startSubstr < endSubstr && Character.isWhitespace(sourceChars[startSubstr]))
                            startSubstr++; 
                        while (startSubstr < endSubstr && Character.isWhitespace(sourceChars[endSubstr - 1]))
                            endSubstr--; 
                    }
                    if (startSubstr != endSubstr || includeEmpty) {
                        list.add(source.substring(startSubstr, endSubstr));
                    }
                    // The next piece starts just past the separator, and the break stops checking
                    // further separators for this character.
                    startIndex = pos + 1; 
                    break;
                }
            }
        }
        // The piece after the last separator is trimmed like the others. It is added only when
        // something follows the separator, so "a," gives just [a].
        if (startIndex < source.length()) {
            String lastPiece = trimAllIf ? source.substring(startIndex).strip() : source.substring(startIndex);
            if (lastPiece.length() > 0 || includeEmpty) {
                list.add(lastPiece);
            }
        }    
        return (String[]) list.toArray(new String[0]);
    }

    /**
     * Matching calls object.equals, so object must be non-null while array elements may be null;
     * the first matching index wins.
     */
    public static int indexOfObject(Object[] array, Object object) {
        for (int i = 0; i < array.length; i++) {
            if (object.equals(array[i]))
                return i;
        }
        return -1;
    }

    public static boolean containsObject(Object[] array, Object object) {
        return indexOfObject(array, object) >= 0;
    }

    /**
     * True only when the object is found in both arrays, testing the first array first.
     */
    public static boolean containsInBoth(Object[] array1, Object[] array2, Object object) {
        return containsObject(array1, object) && containsObject(array2, object);
    }

    /**
     * Converts 'value' to have an uppercase first letter.
     */
    public static String capitalize(String value) {
        // value must be non-empty, because substring(0, 1) on "" throws
        // StringIndexOutOfBoundsException.
        return value.substring(0, 1).toUpperCase() + value.substring(1);
    }

    /*
     * Character set conversions
     */

    /**
     * Converts a byte array to a string, using a character set name recognized by the
     * JDK such as "UTF8", "UTF16", "ISO8859_1", "Big5", etc.
     * Falls back to ISO-8859-1 if the name is empty or not supported.
     */
    public static String decodeString(byte[] data, int pos, int size, String charset) 
    {
        // A zero size returns "" before data or charset are touched.
        if (size == 0)
            return "";
        if (charset != null && charset.length() > 0) {
            // Any exception from the named charset, including an unsupported name, falls through
            // to ISO-8859-1 decoding of the same range.
            try {
                return new String(data, pos, size, charset);
            } catch (Exception e) {
            }
        }
        return bytesToLatin1Range(data, pos, size); 
    }
    

    public static String decodeWithCharset(byte[] data, String charset) 
    {
        return decodeString(data, 0, data.length, charset);
    }
    

    /**
     * Converts a byte array to a string, using the default platform 
     * character encoding.
     */
    public static String bytesToString(byte[] value) {
        // Uses the platform default charset, so the same bytes can give different strings on
        // different systems.
        return new String(value);
    }

    public static String bytesToStringRange(byte[] value, int offset, int length) {
        return new String(value, offset, length);
    }

    /**
     * Converts a byte array to a string, using ISO-8859-1 encoding.
     */
    public static String bytesToLatin1(byte[] value) {
        try {
            // ISO-8859-1 maps each byte to the char of the same value 0 to 255, so no byte is lost
            // or replaced.
            return new String(value, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            return new String(value);
        }
    }

    /**
     * Converts a byte array range to a string, using ISO-8859-1 encoding.
     */
    public static String bytesToLatin1Range(byte[] value, int offset, int length) {
        try {
            return new String(value, offset, length, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            return new String(value, offset, length);
        }
    }

    public static String bytesToUtf8(byte[] value) {
        // One trailing zero byte is dropped before decoding, so {0x41, 0x00} gives "A"; only a
        // single terminator is removed.
        if (value != null && value.length > 0 && value[value.length - 1] == 0) {
            return bytesToUtf8Range(value, 0, value.length - 1);
        }
        return bytesToUtf8Range(value, 0, value.length);
    }

    public static String bytesToUtf8Range(byte[] value, int offset, int length) {
        try {
            return new String(value, offset, length, "UTF8");
        } catch (UnsupportedEncodingException e) {
            return new String(value, offset, length);
        }
    }

    /**
     * Converts a string to a byte array, using a character set name recognized by the
     * JDK such as "UTF8", "UTF16LE", "SJIS", "ISO8859_1"
     */
    public static byte[] encodeString(String data, String charset) throws SnmpException {
        try {
            // A null or empty charset uses the platform default; an unsupported name is wrapped in
            // SnmpException.
            if (charset == null || charset.length() == 0) {
                return data.getBytes();
            }
            return data.getBytes(charset);
        }
        catch (Exception e) {
            throw new SnmpException(e);
        }
    }

    public static byte[] stringToBytes(String value) {
        return value.getBytes();
    }

    public static byte[] stringToLatin1Bytes(String value) {
        try {
            // Characters outside ISO-8859-1 cannot be encoded and are replaced by the charset's
            // replacement byte.
            return value.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            return value.getBytes();
        }
    }


    /* Number parsing and string helpers */

    public static long parseHexInt(String value) {
        // Parsed as an int and then widened, so "ff" gives 255 but a value above 7fffffff throws
        // NumberFormatException.
        return Integer.parseInt(value, 16);
    }
   
    public static long parseHexLong(String value) {
        return Long.parseLong(value, 16);
    }
   
    public static long parseLongDecimal(String value) {
        return parseLongRadix(value, 10);
    }
    
    public static long parseLongRadix(String value, int radix) {
        return Long.parseLong(value, radix);
    }
    
    public static char charAtBuffer(StringBuffer buffer, int index) {
        return buffer.charAt(index);        
    }
    
    public static String substringBuffer(StringBuffer buffer, int beginIndex, int endIndex) {
        return buffer.substring(beginIndex, endIndex);        
    }
    
    public static String substringBufferFrom(StringBuffer buffer, int beginIndex) {
        return buffer.substring(beginIndex);        
    }
    
    public static String substringFrom(String value, int beginIndex) {
        return value.substring(beginIndex);        
    }
    
    public static String substringRange(String value, int beginIndex, int endIndex) {
        return value.substring(beginIndex, endIndex);        
    }
    
    public static boolean equalsIgnoreCaseStr(String value, String anotherString) {
        return value.equalsIgnoreCase(anotherString);
    }
    
    public static int compareStrings(String value, String anotherString) {
        return value.compareTo(anotherString);
    }
    
    public static int compareIgnoreCase(String value, String anotherString) {
        return value.compareToIgnoreCase(anotherString);
    }
    
    public static String toEncodedString(long value, int length, boolean format) {
        // The value is packed into length big-endian bytes, Base64Codec.encode is applied with the
        // format flag, and the result is decoded with the platform charset.
        return bytesToString(Base64Codec.encode(longToBytesSized(value, length), format));
    }
    
    /*
     * Integer conversions
     */

    /**
     * Reads a big endian short at the offset.
     */ 
    public static short readShortAt(byte[] value, int offset) {
        // The long is narrowed, so bytes {0xFF, 0xFE} give 0xFFFE, which becomes -2 as a short.
        return (short) readBigEndian(value, offset, 2);
    }

    /**
     * Reads a big endian short at the start.
     */
    public static short readShort(byte[] value) {
        return readShortAt(value, 0);
    }
    
    public static int readIntAt(byte[] value, int offset) {
        return (int) readBigEndian(value, offset, 4);
    }

    public static int readInt(byte[] value) {
        return readIntAt(value, 0);
    }

    public static long readLongAt(byte[] value, int offset) {
        return readBigEndian(value, offset, 8); 
    }    

    public static long readLong(byte[] value) {
        return readLongAt(value, 0);
    }

    /**
     * Bytes are shifted in most significant first and the loop stops at the end of the array, so
     * {0x01, 0x02} read with size 4 gives 0x0102 = 258.
     */
    public static long readBigEndian(byte[] value, int offset, int size) {
        long result = 0;
        for (int i = size; i > 0; i--) {
            if (offset >= value.length)
                break;
            result = (result << 8) | (value[offset++] & 0xFF);
        }
        return result;
    }

    public static long readLittleEndian(byte[] value, int offset, int size) {
        long result = 0;
        // Bytes are taken from the end of the range backwards, so {0x01, 0x02} with size 2 gives
        // 0x0201 = 513; if the range runs past the array the loop does not run and 0 is returned.
        for (; size > 0 && offset + size <= value.length; size--) {
            result = (result << 8) | (value[offset + size - 1] & 0xFF);
        }
        return result;
    }

    public static byte[] shortToBytes(short value) {
        return longToBytesSized(value, 2);
    }    

    public static byte[] intToBytes(int value) {
        return longToBytesSized(value, 4);
    }    

    public static byte[] longToBytes(long value) {
        return longToBytesSized(value, 8);
    }    

    /**
     * Converts to big endian order
     */
    public static byte[] longToBytesSized(long value, int length) {
        // Only the low length bytes survive, so 0x1234 with length 1 gives {0x34}.
        byte[] result = new byte[length];
        writeBigEndian(value, result, 0, length);
        return result;
    }

    public static byte[] longToBytesLittleEndian(long value, int length) {
        byte[] result = new byte[length];
        writeLittleEndian(value, result, 0, length);
        return result;
    }

    public static void writeShort(short value, byte[] result, int offset) {
        writeBigEndian(value, result, offset, 2);
    }    

    public static void writeInt(int value, byte[] result, int offset) {
        writeBigEndian(value, result, offset, 4);
    }    

    public static void writeLong(long value, byte[] result, int offset) {
        writeBigEndian(value, result, offset, 8);
    }    

    public static void writeBigEndian(long value, byte[] result, int offset, int length) {
        // Writes from the last index backwards, so 258 with length 2 gives {0x01, 0x02}; the shift
        // is arithmetic, so lengths above 8 pad the front with 0x00 or 0xFF according to the sign.
        int lsb_last = offset + length - 1;
        for (int i = lsb_last; i >= offset; i--) {
            result[i] = (byte) (value & 0xff);
            value >>= 8;
        }
    }

    public static void writeLittleEndian(long value, byte[] result, int offset, int length) {
        // Writes least significant first, so 258 with length 2 gives {0x02, 0x01}.
        int lsb_first = offset;
        int lsb_last = offset + length - 1;
        for (int i = lsb_first; i <= lsb_last; i++) {
            result[i] = (byte) (value & 0xff);
            value >>= 8;
        }
    }

    /**
     * Append multiple strings together separated by a delimiter.
     */
    public static String joinWithSeparator(String values[], String separator) {
        // Same output as join with the arguments in the other order, e.g. {"a", "b"} with "-"
        // gives "a-b"; a null array throws.
        StringBuffer result = new StringBuffer(); 
        for (int i = 0; i < values.length; i++) {
            result.append(values[i] + ((i < values.length - 1) ? separator : ""));
        }
        return result.toString();
    }
}
