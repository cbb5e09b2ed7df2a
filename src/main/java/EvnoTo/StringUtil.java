package EvnoTo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Vector;

/**
 * Byte and text helpers of the engines. Text and bytes convert one to one (ISO-8859-1) unless a
 * charset is named. The coded forms take a codec number: 1 Base64, 2 quoted-printable, 3 URL,
 * 6 MD5, 7 SHA-1, 8 hex.
 */
public class StringUtil {

    public static final int CODEC_NONE = 0;
    public static final int CODEC_BASE64 = 1;
    public static final int CODEC_QP = 2;
    public static final int CODEC_URL = 3;
    public static final int CODEC_MD5 = 6;
    public static final int CODEC_SHA1 = 7;
    public static final int CODEC_HEX = 8;

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    // ------------------------------------------------------------ text and bytes

    public static byte[] toBytes(String s) {
        return s == null ? ByteConstants.EMPTY : s.getBytes(StandardCharsets.ISO_8859_1);
    }

    public static byte[] getBytes(String s) { return toBytes(s); }
    public static byte[] stringToBytes(String s) { return toBytes(s); }
    public static byte[] toAsciiBytes(String s) { return toBytes(s); }
    public static byte[] asciiBytes(String s) { return toBytes(s); }
    public static byte[] toOutputBytes(String s) { return toBytes(s); }

    public static String toText(byte[] b) {
        return b == null ? "" : new String(b, StandardCharsets.ISO_8859_1);
    }

    public static String fromBytes(byte[] b) { return toText(b); }
    public static String bytesToString(byte[] b) { return toText(b); }
    public static String fromAsciiBytes(byte[] b) { return toText(b); }
    public static String getString(byte[] b) { return toText(b); }

    public static String decodeString(byte[] b, int offset, int length) {
        return b == null ? "" : new String(b, offset, length, StandardCharsets.ISO_8859_1);
    }

    public static byte[] getBytes(String s, String charset) {
        if (s == null) return ByteConstants.EMPTY;
        if (charset == null || charset.length() == 0) return toBytes(s);
        return s.getBytes(Charset.forName(charset));
    }

    public static byte[] b(String s, String charset) { return getBytes(s, charset); }
    public static byte[] charsetBytes(String s, String charset) { return getBytes(s, charset); }

    public static String decodeString(byte[] b, String charset) {
        if (b == null) return "";
        if (charset == null || charset.length() == 0) return toText(b);
        return new String(b, Charset.forName(charset));
    }

    public static String d(byte[] b, String charset) { return decodeString(b, charset); }
    public static String decode(byte[] b, String charset) { return decodeString(b, charset); }

    public static byte[] utf8Bytes(String s) {
        return s == null ? ByteConstants.EMPTY : s.getBytes(StandardCharsets.UTF_8);
    }

    /** Text whose characters each hold one byte, taken as UTF-8, to its bytes. */
    public static byte[] utf8Bytes(byte[] b) {
        return b == null ? ByteConstants.EMPTY : toBytes(new String(b, StandardCharsets.UTF_8));
    }

    /** Text to the UTF-8 bytes it is sent as, held one byte a character. */
    public static String encodeText(String s) {
        return toText(utf8Bytes(s));
    }

    public static byte[] encodeValue(String s) { return utf8Bytes(s); }


    /** Bytes held one a character, read as UTF-8. */
    public static String decode(String s) {
        return new String(toBytes(s), StandardCharsets.UTF_8);
    }

    public static String decode(byte[] b) {
        return b == null ? "" : new String(b, StandardCharsets.UTF_8);
    }

    public static byte[] transcode(String s) { return toBytes(s); }
    public static String transcode(byte[] b) { return toText(b); }
    /** Whether a Content-Type value is of the type (its parameters and case aside). */
    public static boolean isType(String contentType, String type) {
        return nullToEmpty(contentType).split(";")[0].trim().equalsIgnoreCase(type);
    }

    // ------------------------------------------------------------ strings

    public static String nullToEmpty(String s) { return s == null ? "" : s; }
    public static String orEmpty(String s) { return nullToEmpty(s); }

    public static String trimText(String s) { return s == null ? "" : s.trim(); }

    public static boolean sameText(String a, String b) { return a == null ? b == null : a.equalsIgnoreCase(b); }
    public static boolean equalsText(String a, String b) { return sameText(a, b); }
    public static boolean sameIgnoreCase(String a, String b) { return sameText(a, b); }
    public static boolean equalsName(String a, String b) { return sameText(a, b); }

    /** Removes line breaks, so a value can't add header lines. */
    public static String normalize(String s) {
        if (s == null) return "";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\r' && c != '\n') sb.append(c);
        }
        return sb.toString();
    }

    /** Header lines separated by any line break become CRLF separated, with no empty lines. */
    public static String normalizeHeaders(String s) {
        if (s == null) return "";
        StringBuffer sb = new StringBuffer();
        String[] lines = normalizeLineEnds(s).split("\r\n");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].length() == 0) continue;
            sb.append(lines[i]).append("\r\n");
        }
        return sb.toString();
    }

    /** Any of CR, LF or CRLF becomes CRLF. */
    public static String normalizeLineEnds(String s) {
        if (s == null) return "";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\r') {
                sb.append("\r\n");
                if (i + 1 < s.length() && s.charAt(i + 1) == '\n') i++;
            } else if (c == '\n') {
                sb.append("\r\n");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String normalizePath(String path) {
        return path == null ? "" : path.replace('\\', '/');
    }

    /** A relative file name is taken from the working folder. */
    public static String resolvePath(String path) {
        return new File(nullToEmpty(path)).getAbsolutePath();
    }

    public static String substring(StringBuffer sb, int start, int end) {
        return sb.substring(start, end);
    }

    public static boolean contains(String[] list, String s) {
        if (list == null) return false;
        for (int i = 0; i < list.length; i++) if (list[i] != null && list[i].equals(s)) return true;
        return false;
    }

    public static String join(String[] parts, String sep) {
        return join(sep, parts, 0, parts == null ? 0 : parts.length);
    }

    public static String join(String sep, String[] parts) {
        return join(parts, sep);
    }

    public static String join(String sep, String[] parts, int start, int end) {
        StringBuffer sb = new StringBuffer();
        for (int i = start; parts != null && i < end && i < parts.length; i++) {
            if (i > start) sb.append(sep);
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    /** Splits at each occurrence of sep; the parts are trimmed when trim is set, and empty parts kept unless skipEmpty. */
    public static String[] split(String s, String sep, boolean trim, boolean skipEmpty) {
        Vector v = new Vector();
        if (s == null) s = "";
        int start = 0;
        while (true) {
            int i = sep.length() == 0 ? -1 : s.indexOf(sep, start);
            String part = i < 0 ? s.substring(start) : s.substring(start, i);
            if (trim) part = part.trim();
            if (!(skipEmpty && part.length() == 0)) v.addElement(part);
            if (i < 0) break;
            start = i + sep.length();
        }
        String[] res = new String[v.size()];
        v.copyInto(res);
        return res;
    }

    public static String[] split(String s, String sep) { return split(s, sep, false, false); }
    public static String[] split(String s, String sep, boolean trim) { return split(s, sep, trim, false); }
    public static String[] splitList(String s, String sep, boolean trim) { return split(s, sep, trim, false); }
    public static String[] splitString(String s, String sep, boolean trim) { return split(s, sep, trim, false); }
    public static String[] tokenize(String s, String sep, boolean trim) { return split(s, sep, trim, true); }
    public static String[] a(String s, String sep, boolean trim) { return split(s, sep, trim, false); }

    /** Matches a name against a pattern in which * stands for any text. */
    public static boolean matches(String name, String pattern) {
        if (name == null || pattern == null) return false;
        StringBuffer re = new StringBuffer();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '*') re.append(".*");
            else if (c == '?') re.append('.');
            else re.append(java.util.regex.Pattern.quote(String.valueOf(c)));
        }
        return java.util.regex.Pattern.compile(re.toString(), java.util.regex.Pattern.CASE_INSENSITIVE).matcher(name).matches();
    }

    public static int parseHex(String s) {
        return (int) parseHexLong(s);
    }

    public static long parseHexLong(String s) {
        s = trimText(s);
        if (s.startsWith("0x") || s.startsWith("0X")) s = s.substring(2);
        return Long.parseLong(s, 16);
    }

    public static String toHex(long value, int digits) {
        String s = Long.toHexString(value).toUpperCase();
        while (s.length() < digits) s = "0" + s;
        return s;
    }

    public static String formatNumber(int n) {
        return String.valueOf(n);
    }

    // ------------------------------------------------------------ byte arrays

    public static byte[] subArray(byte[] b, int offset, int length) {
        if (b == null) return ByteConstants.EMPTY;
        if (offset < 0) offset = 0;
        if (length > b.length - offset) length = b.length - offset;
        if (length <= 0) return ByteConstants.EMPTY;
        byte[] res = new byte[length];
        System.arraycopy(b, offset, res, 0, length);
        return res;
    }

    public static byte[] copyRange(byte[] b, int offset, int length) { return subArray(b, offset, length); }
    public static byte[] copyBytes(byte[] b, int offset, int length) { return subArray(b, offset, length); }
    public static byte[] copyBytesRange(byte[] b, int offset, int length) { return subArray(b, offset, length); }
    public static byte[] slice(byte[] b, int offset, int length) { return subArray(b, offset, length); }
    public static byte[] sliceBytes(byte[] b, int offset, int length) { return subArray(b, offset, length); }
    public static byte[] subBytes(byte[] b, int offset, int length) { return subArray(b, offset, length); }

    public static byte[] copyBytes(byte[] b) { return b == null ? null : b.clone(); }
    public static byte[] copy(byte[] b) { return copyBytes(b); }

    public static boolean bytesEqual(byte[] a, byte[] b) { return java.util.Arrays.equals(a, b); }
    public static boolean equalsBytes(byte[] a, byte[] b) { return bytesEqual(a, b); }

    /** The data decoded by the codec (CertificateUtil: Base64 text of a certificate to DER). */
    public static byte[] prefixBytes(int codec, byte[] data) throws TelteTixException {
        return decode(codec, data);
    }

    /** True if the bytes are DER already (a SEQUENCE), not text that encodes it. */
    public static boolean isNonNegative(byte[] b) {
        return b != null && b.length > 0 && b[0] == 0x30;
    }

    /** Big-endian, unsigned. */
    public static int readUnsigned(byte[] b, int offset, int length) {
        int v = 0;
        for (int i = 0; i < length; i++) v = (v << 8) | (b[offset + i] & 0xff);
        return v;
    }

    public static int bytesToInt(byte[] b, int offset, int length) { return readUnsigned(b, offset, length); }
    public static int readBits(byte[] b, int offset, int length) { return readUnsigned(b, offset, length); }

    public static void writeUnsigned(long v, byte[] b, int offset, int length) {
        for (int i = length - 1; i >= 0; i--) {
            b[offset + i] = (byte) v;
            v >>>= 8;
        }
    }

    public static byte[] intToBytes(int v, int length) {
        byte[] b = new byte[length];
        writeUnsigned(v & 0xffffffffL, b, 0, length);
        return b;
    }

    public static byte[] intToBytes(int v) { return intToBytes(v, 4); }
    public static byte[] numberBytes(int v) { return intToBytes(v, 4); }
    public static byte[] b(long v, int length) { return intToBytes((int) v, length); }

    // ------------------------------------------------------------ codecs

    public static byte[] encode(int codec, byte[] data) throws TelteTixException {
        if (data == null) data = ByteConstants.EMPTY;
        switch (codec) {
            case CODEC_NONE: return data;
            case CODEC_BASE64: return Base64.getEncoder().encode(data);
            case CODEC_QP: return qpEncode(data);
            case CODEC_URL: return toBytes(urlEncode(data));
            case CODEC_MD5: return digestBytes("MD5", data);
            case CODEC_SHA1: return digestBytes("SHA-1", data);
            case CODEC_HEX: return toBytes(hex(data, 0, data.length));
            default: throw new TelteTixException(1001, "Unsupported encoding: " + codec + ".");
        }
    }

    public static byte[] decode(int codec, byte[] data) throws TelteTixException {
        if (data == null) data = ByteConstants.EMPTY;
        try {
            switch (codec) {
                case CODEC_NONE: return data;
                case CODEC_BASE64: return Base64.getMimeDecoder().decode(data);
                case CODEC_QP: return qpDecode(data);
                case CODEC_URL: return toBytes(java.net.URLDecoder.decode(toText(data), "ISO-8859-1"));
                case CODEC_HEX: return unhex(toText(data));
                default: throw new TelteTixException(1001, "Unsupported decoding: " + codec + ".");
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new TelteTixException(e, 1001, e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new TelteTixException(e, 1002, "Bad encoded data.");
        }
    }

    public static String encode(int codec, String s) throws TelteTixException { return toText(encode(codec, toBytes(s))); }
    public static String digest(int codec, String s) throws TelteTixException { return encode(codec, s); }
    public static String b(int codec, String s) throws TelteTixException { return encode(codec, s); }
    public static String encodeBase64(int codec, String s) throws TelteTixException { return encode(codec, s); }
    public static byte[] formatBytes(int codec, byte[] b, int offset, int length) throws TelteTixException { return encode(codec, subArray(b, offset, length)); }
    public static byte[] truncateBytes(int codec, byte[] data) throws TelteTixException { return decode(codec, data); }
    public static byte[] decodeContent(int codec, byte[] data) throws TelteTixException { return decode(codec, data); }
    public static String convertCharset(int codec, String s) throws TelteTixException { return toText(decode(codec, toBytes(s))); }

    /** Text as UTF-8 bytes (decode(byte[]) reads them back). */
    public static byte[] encode(String s) { return s == null ? ByteConstants.EMPTY : s.getBytes(StandardCharsets.UTF_8); }
    /** Base64 of text taken one byte a character. */
    public static String encodeBase64(String s) { return toText(Base64.getEncoder().encode(toBytes(s))); }
    public static byte[] encodeBase64(byte[] b) { return Base64.getEncoder().encode(b == null ? ByteConstants.EMPTY : b); }
    public static byte[] decodeBase64(byte[] b) throws TelteTixException { return decode(CODEC_BASE64, b); }

    public static boolean equal(byte[] a, byte[] b) { return bytesEqual(a, b); }
    public static boolean matches(byte[] a, byte[] b) { return bytesEqual(a, b); }
    public static String describe(byte[] b) { return toText(b); }
    public static String textOf(byte[] b, int offset, int length) { return decodeString(b, offset, length); }
    public static String toHex(byte b) { return toHex(b & 0xff, 2); }
    public static String toHex(int v) { return Integer.toHexString(v).toUpperCase(); }
    /** Message text for SMTP DATA / NNTP POST: a '.' that starts a line is doubled (dot-stuffing). */
    public static ByteBuilder wrap(ByteBuilder b) {
        ByteBuilder out = new ByteBuilder();
        for (int i = 0; i < b.length; i++) {
            if (b.data[i] == '.' && (i == 0 || b.data[i - 1] == '\n')) out.append((byte) '.');
            out.append(b.data[i]);
        }
        return out;
    }
    public static String suffix(String s, int index) { return s.substring(index); }
    public static String decodeText(byte[] b) { return new String(b == null ? ByteConstants.EMPTY : b, StandardCharsets.UTF_8); }
    public static boolean textEquals(String a, String b) { return a != null && a.equalsIgnoreCase(b); }

    private static byte[] digestBytes(String alg, byte[] data) throws TelteTixException {
        try {
            return MessageDigest.getInstance(alg).digest(data);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new TelteTixException(e, 1001, alg + " not available.");
        }
    }

    private static String hex(byte[] b, int offset, int length) {
        StringBuffer sb = new StringBuffer();
        for (int i = offset; i < offset + length; i++) sb.append(HEX[(b[i] >> 4) & 15]).append(HEX[b[i] & 15]);
        return sb.toString();
    }

    private static byte[] unhex(String s) {
        s = s.trim();
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private static String urlEncode(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            int c = data[i] & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.' || c == '*') sb.append((char) c);
            else if (c == ' ') sb.append('+');
            else sb.append('%').append(HEX[c >> 4]).append(HEX[c & 15]);
        }
        return sb.toString();
    }

    private static byte[] qpEncode(byte[] data) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        int col = 0;
        for (int i = 0; i < data.length; i++) {
            int c = data[i] & 0xff;
            if (c == '\r' && i + 1 < data.length && data[i + 1] == '\n') {
                o.write('\r'); o.write('\n'); i++; col = 0; continue;
            }
            boolean plain = (c >= 33 && c <= 126 && c != '=') || c == ' ' || c == '\t';
            if (col >= (plain ? 75 : 73)) { o.write('='); o.write('\r'); o.write('\n'); col = 0; }
            if (plain) { o.write(c); col++; }
            else { o.write('='); o.write(HEX[c >> 4]); o.write(HEX[c & 15]); col += 3; }
        }
        return o.toByteArray();
    }

    private static byte[] qpDecode(byte[] data) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i++) {
            int c = data[i] & 0xff;
            if (c != '=') { o.write(c); continue; }
            if (i + 1 < data.length && (data[i + 1] == '\r' || data[i + 1] == '\n')) {
                i++;
                if (data[i] == '\r' && i + 1 < data.length && data[i + 1] == '\n') i++;
            } else if (i + 2 < data.length) {
                o.write(Integer.parseInt(toText(new byte[]{data[i + 1], data[i + 2]}), 16));
                i += 2;
            }
        }
        return o.toByteArray();
    }

    // ------------------------------------------------------------ PEM

    /** PEM text of the bytes, with the given label. */
    public static byte[] encodePem(byte[] der, String label) {
        String b64 = toText(Base64.getMimeEncoder(64, new byte[]{13, 10}).encode(der == null ? ByteConstants.EMPTY : der));
        return toBytes("-----BEGIN " + label + "-----\r\n" + b64 + "\r\n-----END " + label + "-----\r\n");
    }

    public static byte[] toPem(byte[] der, String label) { return encodePem(der, label); }
    public static byte[] wrapPem(byte[] der, String label) { return encodePem(der, label); }
}
