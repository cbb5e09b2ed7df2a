package MiteRex;

import java.nio.charset.StandardCharsets;

/**
 * Byte and text conversions of the protocol engines. The text protocols map each char to one
 * byte (ISO-8859-1); the utf8 forms use UTF-8.
 */
public class StringUtil {
   private StringUtil() {
   }

   public static byte[] toBytes(String text) {
      return text == null ? ProtocolBase.EMPTY_BYTES : text.getBytes(StandardCharsets.ISO_8859_1);
   }

   public static byte[] getBytes(String text) {
      return toBytes(text);
   }

   public static byte[] stringToBytes(String text) {
      return toBytes(text);
   }

   public static byte[] toAsciiBytes(String text) {
      return toBytes(text);
   }

   public static byte[] asciiBytes(String text) {
      return toBytes(text);
   }

   public static String toText(byte[] data) {
      return data == null ? "" : new String(data, StandardCharsets.ISO_8859_1);
   }

   public static String bytesToString(byte[] data) {
      return toText(data);
   }

   public static String fromBytes(byte[] data) {
      return toText(data);
   }

   public static String fromBytes(byte[] data, int offset, int length) {
      return length <= 0 ? "" : new String(data, offset, length, StandardCharsets.ISO_8859_1);
   }

   public static byte[] utf8Bytes(String text) {
      return text == null ? ProtocolBase.EMPTY_BYTES : text.getBytes(StandardCharsets.UTF_8);
   }

   public static String utf8String(byte[] data) {
      return data == null ? "" : new String(data, StandardCharsets.UTF_8);
   }

   public static byte[] copyRange(byte[] data, int offset, int length) {
      byte[] copy = new byte[Math.max(length, 0)];
      System.arraycopy(data, offset, copy, 0, copy.length);
      return copy;
   }

   public static byte[] subBytes(byte[] data, int offset, int length) {
      return copyRange(data, offset, length);
   }

   public static byte[] subarray(byte[] data, int offset, int length) {
      return copyRange(data, offset, length);
   }

   public static byte[] copyBytes(byte[] data) {
      return data == null ? null : data.clone();
   }

   public static boolean equalsIgnoreCase(String a, String b) {
      return a == null ? b == null : a.equalsIgnoreCase(b);
   }

   public static boolean sameIgnoreCase(String a, String b) {
      return equalsIgnoreCase(a, b);
   }
}
