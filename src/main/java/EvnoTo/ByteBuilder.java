package EvnoTo;

import java.nio.charset.Charset;

/**
 * A growing byte array. Text is added and read in the charset set on the builder, one byte a
 * character (ISO-8859-1) when none is set.
 */
public class ByteBuilder {

    public byte[] data = new byte[64];
    public int length = 0;
    private String charset = "";

    public ByteBuilder() {
    }

    public ByteBuilder(byte[] b) {
        append(b);
    }

    public void setEncoding(String charset) {
        setCharset(charset);
    }

    public void setCharset(String charset) {
        this.charset = StringUtil.nullToEmpty(charset);
    }

    private void grow(int n) {
        if (length + n > data.length) {
            byte[] d = new byte[Math.max(data.length * 2, length + n)];
            System.arraycopy(data, 0, d, 0, length);
            data = d;
        }
    }

    public ByteBuilder append(byte[] b, int offset, int count) {
        if (b == null || count <= 0) return this;
        grow(count);
        System.arraycopy(b, offset, data, length, count);
        length += count;
        return this;
    }

    public ByteBuilder append(byte[] b) {
        return b == null ? this : append(b, 0, b.length);
    }

    public ByteBuilder append(byte b) {
        grow(1);
        data[length++] = b;
        return this;
    }

    /** Adds the low byte of the value. */
    public ByteBuilder append(int b) {
        return append((byte) b);
    }

    public ByteBuilder append(char c) {
        return append(String.valueOf(c));
    }

    public ByteBuilder append(String s) {
        return append(StringUtil.getBytes(s, charset));
    }

    public ByteBuilder appendText(String s) { return append(s); }
    public ByteBuilder appendRange(byte[] b, int offset, int count) { return append(b, offset, count); }
    public ByteBuilder addRange(byte[] b, int offset, int count) { return append(b, offset, count); }
    public ByteBuilder add(byte[] b) { return append(b); }
    public ByteBuilder appendByte(byte[] b) { return append(b); }

    public ByteBuilder fromText(String s) {
        length = 0;
        return append(s);
    }

    public void setString(String s) {
        fromText(s);
    }

    // The digest authenticator's forms: a(String) picks the charset, c(String) adds text,
    // a(byte[]) bytes, a(long) the number as text, b(String) a header line, b() the bytes.
    public ByteBuilder a(String charset) { setCharset(charset); return this; }
    public ByteBuilder a(byte[] b) { return append(b); }
    public ByteBuilder a(long n) { return append(String.valueOf(n)); }
    public ByteBuilder c(String s) { return append(s); }
    public ByteBuilder c(byte[] b) { return append(b); }
    public void b(String line) { append(line); }
    public byte[] b() { return toByteArray(); }

    public byte byteAt(int i) {
        return data[i];
    }

    public void clear() {
        length = 0;
    }

    public void reset() {
        length = 0;
    }

    public byte[] copyRange(int offset, int count) {
        return StringUtil.subArray(data, offset, Math.min(count, length - offset));
    }

    public byte[] slice(int offset, int count) { return copyRange(offset, count); }

    public byte[] toByteArray() {
        return copyRange(0, length);
    }

    public byte[] toBytes() { return toByteArray(); }
    public byte[] toArray() { return toByteArray(); }

    /** count bytes from offset as text in the builder's charset. */
    public String getString(int offset, int count) {
        return StringUtil.decodeString(StringUtil.subArray(toByteArray(), offset, count), charset);
    }

    public void remove(int offset, int count) {
        System.arraycopy(data, offset + count, data, offset, length - offset - count);
        length -= count;
    }

    public String getText() {
        return StringUtil.decodeString(toByteArray(), charset);
    }

    public String text() { return getText(); }
    public String toText() { return getText(); }

    public String toString() {
        return getText();
    }

    public static boolean hasPrefix(byte[] b, byte[] prefix) {
        if (b == null || prefix == null || b.length < prefix.length) return false;
        for (int i = 0; i < prefix.length; i++) if (b[i] != prefix[i]) return false;
        return true;
    }

    public static boolean startsWith(byte[] b, byte[] prefix) { return hasPrefix(b, prefix); }
    public static boolean matches(byte[] a, byte[] b) { return java.util.Arrays.equals(a, b); }
    public static boolean bytesMatch(byte[] a, byte[] b) { return matches(a, b); }
}
