package MiteRex;

import java.util.Arrays;

/**
 * The byte/text helpers of StringUtil (inherited) under the names some engines call, plus a few of
 * their own: line and header text, null-safe strings, PEM-or-DER key bytes.
 */
public class ByteUtil extends StringUtil {
   private ByteUtil() {
   }

   public static byte[] encodeString(String text, String charset) {
      return toCharsetBytes(text, charset);
   }

   public static String encodeString(int format, String text) {
      return encode(format, text);
   }

   public static String transform(int format, String text) {
      return encode(format, text);
   }

   /** Base64 of data, as text. */
   public static String encode(byte[] data) {
      return toText(encode(FMT_BASE64, data));
   }

   /** Format 1 decodes base64, PEM armor (-----BEGIN/END----- lines) removed first; others as decode. */
   public static byte[] convert(int format, byte[] data) {
      if (format == FMT_BASE64) {
         StringBuilder body = new StringBuilder();
         for (String line : toText(data).split("\r\n|\r|\n")) {
            if (!line.startsWith("-----")) {
               body.append(line.trim());
            }
         }
         return decode(FMT_BASE64, toBytes(body.toString()));
      }
      return decode(format, data);
   }

   /** True for binary DER (a SEQUENCE, 0x30); false for base64/PEM text. */
   public static boolean isRaw(byte[] data) {
      return data != null && data.length > 0 && (data[0] & 0xFF) == 0x30;
   }

   public static String toText(byte[] data, int offset, int length) {
      return fromBytes(data, offset, length);
   }

   /** The line's text without its trailing CR/LF. */
   public static String lineToString(byte[] data) {
      if (data == null) {
         return "";
      }
      int end = data.length;
      while (end > 0 && (data[end - 1] == '\n' || data[end - 1] == '\r')) {
         end--;
      }
      return fromBytes(data, 0, end);
   }

   public static int readInt(byte[] data, int offset, int size) {
      return getInt(data, offset, size);
   }

   public static byte[] subArray(byte[] data, int offset, int length) {
      return copyRange(data, offset, length);
   }

   public static boolean contentEquals(byte[] a, byte[] b) {
      return Arrays.equals(a, b);
   }

   public static boolean matches(String a, String b) {
      return equalsIgnoreCase(a, b);
   }

   public static String nonNull(String text) {
      return normalize(text);
   }

   public static String nullToEmpty(String text) {
      return normalize(text);
   }

   public static String normalizeHeaders(String text) {
      return cleanHeaders(text);
   }
}
