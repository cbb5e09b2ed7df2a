package MiteRex;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A growable byte array (data[0..length)). Text appends and getString/toString use the buffer's
 * charset, UTF-8 unless setCharset names another. Also static byte-array searches.
 */
public class ByteBuffer {
   public byte[] data = new byte[64];
   public int length = 0;
   /** Same as length: the number of bytes held (kept in step by every change). */
   public int available = 0;
   private Charset charset = StandardCharsets.UTF_8;

   public ByteBuffer() {
   }

   private void ensure(int extra) {
      if (length + extra > data.length) {
         byte[] grown = new byte[Math.max(data.length * 2, length + extra)];
         System.arraycopy(data, 0, grown, 0, length);
         data = grown;
      }
   }

   public ByteBuffer append(byte[] bytes, int offset, int count) {
      if (bytes != null && count > 0) {
         ensure(count);
         System.arraycopy(bytes, offset, data, length, count);
         length += count;
         available = length;
      }
      return this;
   }

   public ByteBuffer append(byte[] bytes) {
      return bytes == null ? this : append(bytes, 0, bytes.length);
   }

   /** Appends one byte (the low 8 bits). */
   public ByteBuffer append(int b) {
      ensure(1);
      data[length++] = (byte) b;
      available = length;
      return this;
   }

   public ByteBuffer append(String text) {
      return text == null ? this : append(text.getBytes(charset));
   }

   public ByteBuffer appendText(String text) {
      return append(text);
   }

   public ByteBuffer appendChar(char c) {
      return append(String.valueOf(c));
   }

   public ByteBuffer appendRange(byte[] bytes, int offset, int count) {
      return append(bytes, offset, count);
   }

   public void write(byte[] bytes, int offset, int count) {
      append(bytes, offset, count);
   }

   public void add(byte b) {
      append(b);
   }

   /** Puts the text before the current contents. */
   public ByteBuffer appendStart(String text) {
      byte[] head = text == null ? new byte[0] : text.getBytes(charset);
      ensure(head.length);
      System.arraycopy(data, 0, data, head.length, length);
      System.arraycopy(head, 0, data, 0, head.length);
      length += head.length;
      available = length;
      return this;
   }

   public byte byteAt(int index) {
      if (index < 0 || index >= length) {
         throw new IndexOutOfBoundsException("Index " + index + ", length " + length);
      }
      return data[index];
   }

   /** A copy of the bytes [start, end). */
   public byte[] getRange(int start, int end) {
      return StringUtil.copyRange(data, start, end - start);
   }

   /** Removes count bytes from start. */
   public void remove(int start, int count) {
      count = Math.min(count, length - start);
      if (count <= 0) {
         return;
      }
      System.arraycopy(data, start + count, data, start, length - start - count);
      length -= count;
      available = length;
   }

   /** The bytes [start, start+count) as text (ISO-8859-1); they stay in the buffer. */
   public String take(int start, int count) {
      return StringUtil.fromBytes(data, start, count);
   }

   /** Drops count bytes from start. */
   public void consume(int start, int count) {
      remove(start, count);
   }

   public int indexOf(byte[] pattern) {
      return indexOf(data, pattern, 0, length);
   }

   /**
    * Cuts the contents after the first occurrence of terminator, or appends terminator when it does
    * not occur, so the contents end with exactly one terminator.
    */
   public void setTerminator(byte[] terminator) {
      int at = indexOf(terminator);
      if (at >= 0) {
         length = at + terminator.length;
         available = length;
      } else {
         append(terminator);
      }
   }

   public void clear() {
      length = 0;
      available = 0;
   }

   public byte[] toByteArray() {
      return StringUtil.copyRange(data, 0, length);
   }

   public byte[] toByteArray(int start, int count) {
      return StringUtil.copyRange(data, start, count);
   }

   public byte[] toArray() {
      return toByteArray();
   }

   public void setCharset(String name) {
      charset = name == null || name.isEmpty() ? StandardCharsets.UTF_8 : Charset.forName(name);
   }

   public String getString() {
      return new String(data, 0, length, charset);
   }

   public String toString() {
      return getString();
   }

   // ---- static searches ----

   public static boolean startsWith(byte[] bytes, byte[] prefix) {
      if (bytes == null || prefix == null || prefix.length > bytes.length) {
         return false;
      }
      for (int i = 0; i < prefix.length; i++) {
         if (bytes[i] != prefix[i]) {
            return false;
         }
      }
      return true;
   }

   public static boolean equal(byte[] a, byte[] b) {
      return java.util.Arrays.equals(a, b);
   }

   /** First index of pattern in bytes[from, end), or -1. */
   public static int indexOf(byte[] bytes, byte[] pattern, int from, int end) {
      if (pattern == null || pattern.length == 0) {
         return -1;
      }
      for (int i = Math.max(from, 0); i <= end - pattern.length; i++) {
         int j = 0;
         while (j < pattern.length && bytes[i + j] == pattern[j]) {
            j++;
         }
         if (j == pattern.length) {
            return i;
         }
      }
      return -1;
   }
}
