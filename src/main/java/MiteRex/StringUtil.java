package MiteRex;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.List;

/**
 * Byte and text conversions of the protocol engines. The text protocols map each char to one
 * byte (ISO-8859-1); the utf8 forms use UTF-8.
 */
public class StringUtil {
   protected StringUtil() {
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

   public static String bytesToString(byte[] data, int offset, int length) {
      return fromBytes(data, offset, length);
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

   // ---- formats of encode/decode: 1 base64, 2 quoted-printable, 3 URL, 6 MD5, 7 SHA-1, 8 hex ----

   public static final int FMT_BASE64 = 1;
   public static final int FMT_QP = 2;
   public static final int FMT_URL = 3;
   public static final int FMT_MD5 = 6;
   public static final int FMT_SHA1 = 7;
   public static final int FMT_HEX = 8;

   private static final char[] HEX = "0123456789abcdef".toCharArray();

   public static byte[] encode(int format, byte[] data) {
      if (data == null) {
         data = ProtocolBase.EMPTY_BYTES;
      }
      switch (format) {
         case FMT_BASE64:
            return Base64.getEncoder().encode(data);
         case FMT_QP:
            return encodeQp(data);
         case FMT_URL:
            return toBytes(java.net.URLEncoder.encode(toText(data), StandardCharsets.ISO_8859_1));
         case FMT_MD5:
            return digest("MD5", data);
         case FMT_SHA1:
            return digest("SHA-1", data);
         case FMT_HEX:
            return toBytes(hex(data, 0, data.length));
         default:
            throw new IllegalArgumentException("Unknown encoding format: " + format);
      }
   }

   public static byte[] encode(int format, byte[] data, int offset, int length) {
      return encode(format, copyRange(data, offset, length));
   }

   public static String encode(int format, String text) {
      return toText(encode(format, toBytes(text)));
   }

   public static byte[] decode(int format, byte[] data) {
      if (data == null) {
         data = ProtocolBase.EMPTY_BYTES;
      }
      switch (format) {
         case FMT_BASE64:
            return Base64.getMimeDecoder().decode(data);
         case FMT_QP:
            return decodeQp(data);
         case FMT_URL:
            return toBytes(java.net.URLDecoder.decode(toText(data), StandardCharsets.ISO_8859_1));
         case FMT_HEX:
            return unhex(toText(data).trim());
         default:
            throw new IllegalArgumentException("Format cannot be decoded: " + format);
      }
   }

   public static String decode(int format, String text) {
      return toText(decode(format, toBytes(text)));
   }

   /** Decodes text bytes (ISO-8859-1). */
   public static String decode(byte[] data) {
      return toText(data);
   }

   public static String decode(byte[] data, int offset, int length) {
      return fromBytes(data, offset, length);
   }

   public static String decode(byte[] data, String charset) {
      return decodeText(data, charset);
   }

   public static String decodeText(byte[] data, String charset) {
      if (data == null) {
         return "";
      }
      return charset == null || charset.isEmpty() ? toText(data) : new String(data, Charset.forName(charset));
   }

   public static String decodeText(byte[] data, int offset, int length) {
      return fromBytes(data, offset, length);
   }

   public static String bytesToCharsetString(byte[] data, String charset) {
      return decodeText(data, charset);
   }

   public static String bytesToText(byte[] data) {
      return toText(data);
   }

   public static String asciiString(byte[] data) {
      return toText(data);
   }

   public static String toTextRange(byte[] data, int offset, int length) {
      return fromBytes(data, offset, length);
   }

   public static byte[] toCharsetBytes(String text, String charset) {
      if (text == null) {
         return ProtocolBase.EMPTY_BYTES;
      }
      return charset == null || charset.isEmpty() ? toBytes(text) : text.getBytes(Charset.forName(charset));
   }

   /** The text in the given charset, as header bytes. */
   public static byte[] concat(String text, String charset) {
      return toCharsetBytes(text, charset);
   }

   public static byte[] toByteArray(String text) {
      return toBytes(text);
   }

   public static byte[] copy(byte[] data) {
      return copyBytes(data);
   }

   public static byte[] copyOfRange(byte[] data, int offset, int length) {
      return copyRange(data, offset, length);
   }

   public static String encodeBase64(byte[] data) {
      return toText(encode(FMT_BASE64, data));
   }

   public static String encodeBase64(String text) {
      return encode(FMT_BASE64, text);
   }

   public static byte[] decodeBase64(String text) {
      return decode(FMT_BASE64, toBytes(text));
   }

   public static byte[] encodeBytes(byte[] data) {
      return encode(FMT_BASE64, data);
   }

   public static byte[] decodeBytes(byte[] data) {
      return decode(FMT_BASE64, data);
   }

   public static byte[] decodeHex(int format, byte[] data) {
      return decode(format, data);
   }

   public static byte[] decodeIv(int format, byte[] data) {
      return decode(format, data);
   }

   public static String encodeCredentials(int format, String text) {
      return encode(format, text);
   }

   // ---- PEM ----

   public static byte[] toPem(byte[] der, String label) {
      String body = Base64.getMimeEncoder(64, "\r\n".getBytes(StandardCharsets.ISO_8859_1)).encodeToString(der);
      return toBytes("-----BEGIN " + label + "-----\r\n" + body + "\r\n-----END " + label + "-----\r\n");
   }

   public static byte[] wrapPem(byte[] der, String label) {
      return toPem(der, label);
   }

   public static byte[] encodePem(byte[] der, String label) {
      return toPem(der, label);
   }

   // ---- hex and numbers ----

   public static String toHex(byte[] data) {
      return data == null ? "" : hex(data, 0, data.length);
   }

   public static String toHex(int value) {
      return Integer.toHexString(value).toUpperCase();
   }

   public static String toHexString(byte[] data, int offset, int length) {
      return hex(data, offset, length);
   }

   public static String hexByte(int value) {
      return new String(new char[] {Character.toUpperCase(HEX[(value >> 4) & 15]), Character.toUpperCase(HEX[value & 15])});
   }

   public static String formatNumber(long value, int digits) {
      StringBuilder sb = new StringBuilder(Long.toHexString(value).toUpperCase());
      while (sb.length() < digits) {
         sb.insert(0, '0');
      }
      return sb.toString();
   }

   public static String numberToString(int value) {
      return Integer.toString(value);
   }

   public static int parseInt(String text) {
      return Integer.parseInt(text.trim());
   }

   public static long parseHex(String text) {
      return Long.parseLong(text.trim(), 16);
   }

   public static long parseHexLong(String text) {
      return parseHex(text);
   }

   /** Big-endian: the low {@code size} bytes of value at data[offset]. */
   public static void putNumber(long value, byte[] data, int offset, int size) {
      for (int i = size - 1; i >= 0; i--) {
         data[offset + i] = (byte) value;
         value >>>= 8;
      }
   }

   public static long getNumber(byte[] data, int offset, int size) {
      long value = 0;
      for (int i = 0; i < size; i++) {
         value = (value << 8) | (data[offset + i] & 0xFF);
      }
      return value;
   }

   public static void putInt(long value, byte[] data, int offset, int size) {
      putNumber(value, data, offset, size);
   }

   public static int getInt(byte[] data, int offset, int size) {
      return (int) getNumber(data, offset, size);
   }

   public static int bytesToInt(byte[] data, int offset, int size) {
      return (int) getNumber(data, offset, size);
   }

   public static byte[] intToBytes(int value) {
      return intToBytes(value, 4);
   }

   public static byte[] intToBytes(int value, int size) {
      byte[] data = new byte[size];
      putNumber(value, data, 0, size);
      return data;
   }

   // ---- byte comparisons ----

   public static boolean bytesEqual(byte[] a, byte[] b) {
      return Arrays.equals(a, b);
   }

   /**
    * True when hash is the data itself or its MD5 (16 bytes), SHA-1 (20) or SHA-256 (32) digest:
    * a certificate fingerprint against the encoded certificate.
    */
   public static boolean bytesMatch(byte[] hash, byte[] data) {
      if (hash == null || data == null) {
         return false;
      }
      if (Arrays.equals(hash, data)) {
         return true;
      }
      String alg = hash.length == 16 ? "MD5" : hash.length == 20 ? "SHA-1" : hash.length == 32 ? "SHA-256" : null;
      return alg != null && MessageDigest.isEqual(hash, digest(alg, data));
   }

   public static boolean matchesFingerprint(byte[] fingerprint, byte[] data) {
      return bytesMatch(fingerprint, data);
   }

   /** A fingerprint given as hex text (colons and spaces allowed). */
   public static boolean matchesFingerprint(String fingerprint, byte[] data) {
      if (fingerprint == null) {
         return false;
      }
      String hexText = fingerprint.replaceAll("[:\\s-]", "");
      try {
         return bytesMatch(unhex(hexText), data);
      } catch (IllegalArgumentException e) {
         return false;
      }
   }

   /** True when the bytes equal the pattern bytes (a wildcard certificate such as "*" is matched as is). */
   public static boolean matchesPattern(byte[] data, byte[] pattern) {
      return Arrays.equals(data, pattern);
   }

   /** True when the expected certificate (encoded, or its fingerprint) is the one received. */
   public static boolean matchesHost(byte[] expected, byte[] received) {
      return bytesMatch(expected, received);
   }

   // ---- text ----

   public static boolean textEquals(String a, String b) {
      return equalsIgnoreCase(a, b);
   }

   public static boolean sameText(String a, String b) {
      return equalsIgnoreCase(a, b);
   }

   public static boolean namesEqual(String a, String b) {
      return equalsIgnoreCase(a, b);
   }

   /** null becomes "". */
   public static String normalize(String text) {
      return text == null ? "" : text;
   }

   public static String normalizePath(String path) {
      return path == null ? "" : path;
   }

   /** One line: CR and LF removed, outer blanks trimmed (command arguments). */
   public static String sanitize(String text) {
      return text == null ? "" : text.replace("\r", "").replace("\n", "").trim();
   }

   public static String cleanValue(String text) {
      return text == null ? "" : text.replace("\r", "").replace("\n", "");
   }

   /** Header lines, each ended by CRLF; blank lines dropped. */
   public static String cleanHeaders(String text) {
      if (text == null) {
         return "";
      }
      StringBuilder sb = new StringBuilder();
      for (String line : text.split("\r\n|\r|\n")) {
         if (!line.isEmpty()) {
            sb.append(line).append("\r\n");
         }
      }
      return sb.toString();
   }

   public static String toPrintable(String text) {
      if (text == null) {
         return "";
      }
      StringBuilder sb = new StringBuilder(text.length());
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         sb.append(c < 32 || c > 126 ? '.' : c);
      }
      return sb.toString();
   }

   public static String toPrintable(byte[] data) {
      return toPrintable(toText(data));
   }

   public static String unquote(String text) {
      if (text != null && text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
         return text.substring(1, text.length() - 1);
      }
      return text == null ? "" : text;
   }

   public static String[] split(String text, String delimiter) {
      return split(text, delimiter, false);
   }

   /** Splits at each delimiter (a literal string); with trim, pieces are trimmed and empty ones dropped. */
   public static String[] split(String text, String delimiter, boolean trim) {
      List<String> parts = new ArrayList<>();
      if (text != null) {
         int start = 0;
         while (true) {
            int end = delimiter.isEmpty() ? -1 : text.indexOf(delimiter, start);
            String piece = end < 0 ? text.substring(start) : text.substring(start, end);
            if (trim) {
               piece = piece.trim();
            }
            if (!trim || !piece.isEmpty()) {
               parts.add(piece);
            }
            if (end < 0) {
               break;
            }
            start = end + delimiter.length();
         }
      }
      return parts.toArray(new String[0]);
   }

   public static String join(String separator, String[] parts) {
      return parts == null ? "" : joinRange(separator, parts, 0, parts.length);
   }

   public static String join(String[] parts, String separator) {
      return join(separator, parts);
   }

   public static String join(Collection<?> parts, String separator) {
      StringBuilder sb = new StringBuilder();
      for (Object part : parts) {
         if (sb.length() > 0) {
            sb.append(separator);
         }
         sb.append(part);
      }
      return sb.toString();
   }

   public static String joinRange(String separator, String[] parts, int start, int count) {
      StringBuilder sb = new StringBuilder();
      for (int i = start; i < start + count && i < parts.length; i++) {
         if (i > start) {
            sb.append(separator);
         }
         sb.append(parts[i]);
      }
      return sb.toString();
   }

   /** Matches a name against a pattern with * (any run) and ? (one char), case-insensitive. */
   public static boolean matchesPattern(String text, String pattern) {
      if (text == null || pattern == null) {
         return false;
      }
      return wildcard(text.toLowerCase(), 0, pattern.toLowerCase(), 0);
   }

   /** Host name check: '*' in the left-most label of the certificate name covers one label. */
   public static boolean matchesHost(String host, String certName) {
      if (host == null || certName == null) {
         return false;
      }
      String h = host.toLowerCase();
      String c = certName.toLowerCase();
      if (c.startsWith("*.")) {
         int dot = h.indexOf('.');
         return dot > 0 && h.substring(dot).equals(c.substring(1));
      }
      return h.equals(c);
   }

   private static boolean wildcard(String t, int ti, String p, int pi) {
      while (pi < p.length()) {
         char c = p.charAt(pi);
         if (c == '*') {
            for (int k = ti; k <= t.length(); k++) {
               if (wildcard(t, k, p, pi + 1)) {
                  return true;
               }
            }
            return false;
         }
         if (ti >= t.length() || (c != '?' && c != t.charAt(ti))) {
            return false;
         }
         ti++;
         pi++;
      }
      return ti == t.length();
   }

   // ---- helpers ----

   static byte[] digest(String algorithm, byte[] data) {
      try {
         return MessageDigest.getInstance(algorithm).digest(data);
      } catch (NoSuchAlgorithmException e) {
         throw new IllegalStateException(algorithm + " is not available", e);
      }
   }

   static String hex(byte[] data, int offset, int length) {
      StringBuilder sb = new StringBuilder(length * 2);
      for (int i = offset; i < offset + length; i++) {
         sb.append(HEX[(data[i] >> 4) & 15]).append(HEX[data[i] & 15]);
      }
      return sb.toString();
   }

   static byte[] unhex(String text) {
      if (text.length() % 2 != 0) {
         throw new IllegalArgumentException("Odd number of hex digits.");
      }
      byte[] out = new byte[text.length() / 2];
      for (int i = 0; i < out.length; i++) {
         int hi = Character.digit(text.charAt(2 * i), 16);
         int lo = Character.digit(text.charAt(2 * i + 1), 16);
         if (hi < 0 || lo < 0) {
            throw new IllegalArgumentException("Not a hex digit.");
         }
         out[i] = (byte) ((hi << 4) | lo);
      }
      return out;
   }

   private static byte[] encodeQp(byte[] data) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      int lineLength = 0;
      for (int i = 0; i < data.length; i++) {
         int b = data[i] & 0xFF;
         if (b == '\r' && i + 1 < data.length && data[i + 1] == '\n') {
            out.write('\r');
            out.write('\n');
            i++;
            lineLength = 0;
            continue;
         }
         boolean plain = (b >= 33 && b <= 126 && b != '=') || b == ' ' || b == '\t';
         int width = plain ? 1 : 3;
         if (lineLength + width > 75) {
            out.write('=');
            out.write('\r');
            out.write('\n');
            lineLength = 0;
         }
         if (plain) {
            out.write(b);
         } else {
            out.write('=');
            out.write(Character.toUpperCase(HEX[b >> 4]));
            out.write(Character.toUpperCase(HEX[b & 15]));
         }
         lineLength += width;
      }
      return out.toByteArray();
   }

   private static byte[] decodeQp(byte[] data) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      for (int i = 0; i < data.length; i++) {
         int b = data[i] & 0xFF;
         if (b == '=') {
            if (i + 1 < data.length && (data[i + 1] == '\r' || data[i + 1] == '\n')) {
               i++; // soft line break
               if (data[i] == '\r' && i + 1 < data.length && data[i + 1] == '\n') {
                  i++;
               }
               continue;
            }
            if (i + 2 < data.length) {
               int hi = Character.digit(data[i + 1], 16);
               int lo = Character.digit(data[i + 2], 16);
               if (hi >= 0 && lo >= 0) {
                  out.write((hi << 4) | lo);
                  i += 2;
                  continue;
               }
            }
         }
         out.write(b);
      }
      return out.toByteArray();
   }
}
