package MiteRex;

/**
 * A growable byte buffer of the DNS engine: bytes appended one by one or as a range [start, end).
 */
public class Item {
   private byte[] data = new byte[64];
   public int length = 0;

   private void ensure(int more) {
      if (length + more > data.length) {
         byte[] bigger = new byte[Math.max(data.length * 2, length + more)];
         System.arraycopy(data, 0, bigger, 0, length);
         data = bigger;
      }
   }

   public Item append(byte b) {
      ensure(1);
      data[length++] = b;
      return this;
   }

   /** Appends bytes[start..end). */
   public Item appendRange(byte[] bytes, int start, int end) {
      int count = Math.max(end - start, 0);
      ensure(count);
      System.arraycopy(bytes, start, data, length, count);
      length += count;
      return this;
   }

   /** Replaces the contents with the first count bytes of bytes. */
   public void set(byte[] bytes, int count) {
      length = 0;
      appendRange(bytes, 0, count);
   }

   public void clear() {
      length = 0;
   }

   public byte[] getBytes() {
      byte[] copy = new byte[length];
      System.arraycopy(data, 0, copy, 0, length);
      return copy;
   }

   /** The bytes as text, byte for byte. */
   public String toString() {
      return StringUtil.toTextRange(data, 0, length);
   }
}
