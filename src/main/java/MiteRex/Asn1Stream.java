package MiteRex;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * BER/DER stream: the write side collects TLVs (definite lengths, DER form); the read side walks the
 * TLVs of a byte array. After each element header is read, lastTag and its other names (rawTag,
 * typeTag, tagByte, encodedTag) hold the identifier octet, length the content length.
 */
public class Asn1Stream {
    public static final int DECODE_ERROR = 223;

    protected final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private byte[] data;
    private int end;
    private boolean headerPending;
    private boolean indefiniteRead;

    public int offset;
    public int length;
    public int lastTag = -1;
    public int rawTag = -1;
    public int typeTag = -1;
    public int tagByte = -1;
    public int encodedTag = -1;
    /** tag this stream's contents are wrapped in when written out as one element */
    public int tag = 48;
    public int tagClass;
    public int tagNumber;
    public boolean constructed;
    public int encodedLength;
    public int tagFlags;
    public int encodedClass;
    public int encodedForm;

    public Asn1Stream() {
        this(Asn1Object.EMPTY_BYTES);
    }

    public Asn1Stream(byte[] encoded) {
        this.data = encoded == null ? Asn1Object.EMPTY_BYTES : encoded;
        this.end = this.data.length;
    }

    // ---- reading ----

    protected void setTag(int t) {
        lastTag = rawTag = typeTag = tagByte = encodedTag = t;
        tagClass = t & 0xC0;
        tagNumber = t & 0x1F;
        constructed = (t & 0x20) != 0;
    }

    public void readHeader() throws ControlException {
        if (offset >= end) {
            throw new ControlException(DECODE_ERROR, "ASN.1 data ended early.");
        }
        int t = data[offset++] & 0xFF;
        if ((t & 0x1F) == 0x1F) { // high tag number form: skip its octets, keep the first
            while (offset < end && (data[offset++] & 0x80) != 0) { }
        }
        if (offset >= end) {
            throw new ControlException(DECODE_ERROR, "ASN.1 length missing.");
        }
        int len = data[offset++] & 0xFF;
        indefiniteRead = len == 0x80;
        if (indefiniteRead) { // indefiniteRead: find the end-of-contents of this element
            len = indefiniteLength(offset);
        } else if (len > 0x80) {
            int n = len & 0x7F;
            if (n > 4 || offset + n > end) {
                throw new ControlException(DECODE_ERROR, "Bad ASN.1 length.");
            }
            len = 0;
            for (int i = 0; i < n; i++) {
                len = (len << 8) | (data[offset++] & 0xFF);
            }
        }
        if (len < 0 || offset + len > end) {
            throw new ControlException(DECODE_ERROR, "ASN.1 length exceeds data.");
        }
        setTag(t);
        this.length = len;
        this.headerPending = true;
    }

    // content length of an indefiniteRead-length element starting at pos (excluding the 00 00 marker)
    private int indefiniteLength(int pos) throws ControlException {
        Asn1Stream sub = new Asn1Stream(data);
        sub.offset = pos;
        while (true) {
            if (sub.offset + 1 >= end) {
                throw new ControlException(DECODE_ERROR, "Unterminated indefiniteRead ASN.1 length.");
            }
            if (data[sub.offset] == 0 && data[sub.offset + 1] == 0) {
                return sub.offset - pos;
            }
            sub.readValue();
        }
    }

    public byte[] readValue() throws ControlException {
        if (!headerPending) {
            readHeader();
        }
        headerPending = false;
        byte[] v = new byte[length];
        System.arraycopy(data, offset, v, 0, length);
        offset += length;
        if (indefiniteRead) { // skip the 00 00 end-of-contents
            offset += 2;
            indefiniteRead = false;
        }
        return v;
    }

    public byte[] readContent() throws ControlException {
        return readValue();
    }

    public byte[] readBytes() throws ControlException {
        return readValue();
    }

    public byte[] readOctetString() throws ControlException {
        return readValue();
    }

    public byte[] readIntegerBytes() throws ControlException {
        return readValue();
    }

    public int readInteger() throws ControlException {
        byte[] v = readValue();
        return v.length == 0 ? 0 : new BigInteger(v).intValue();
    }

    public void skipElement() throws ControlException {
        readValue();
    }

    public void skipInteger() throws ControlException {
        readValue();
    }

    public byte[] readBitString() throws ControlException {
        byte[] v = readValue();
        if (v.length == 0) {
            return v;
        }
        byte[] bits = new byte[v.length - 1];
        System.arraycopy(v, 1, bits, 0, bits.length);
        return bits;
    }

    public String readOid() throws ControlException {
        byte[] v = readValue();
        StringBuilder sb = new StringBuilder();
        long acc = 0;
        boolean first = true;
        for (byte b : v) {
            acc = (acc << 7) | (b & 0x7F);
            if ((b & 0x80) == 0) {
                if (first) {
                    int top = acc < 40 ? 0 : acc < 80 ? 1 : 2;
                    sb.append(top).append('.').append(acc - 40L * top);
                    first = false;
                } else {
                    sb.append('.').append(acc);
                }
                acc = 0;
            }
        }
        return sb.toString();
    }

    /** reads one constructed element and returns a stream over its contents, carrying its tag */
    public Asn1Stream readConstructed() throws ControlException {
        byte[] v = readValue();
        Asn1Stream inner = new Asn1Stream(v);
        inner.setTag(lastTag);
        inner.tag = lastTag;
        return inner;
    }

    public Asn1Stream readSequence() throws ControlException {
        return readConstructed();
    }

    public Asn1Stream readNested() throws ControlException {
        return readConstructed();
    }

    /** reads a constructed header and goes on reading its contents in this stream */
    public void enterSequence() throws ControlException {
        readHeader();
        headerPending = false;
        indefiniteRead = false;
    }

    public int peekTag() {
        return offset < end ? data[offset] & 0xFF : -1;
    }

    public boolean atEnd() {
        return offset >= end;
    }

    public boolean isAtEnd() {
        return atEnd();
    }

    public boolean hasMore() {
        return !atEnd();
    }

    public void finish() {
    }

    public void close() {
    }

    public Asn1Stream openSequence() throws ControlException {
        return readConstructed();
    }

    public void closeSequence() {
    }

    // ---- writing ----

    private void writeLength(int len) {
        if (len < 0x80) {
            out.write(len);
        } else {
            int n = len > 0xFFFFFF ? 4 : len > 0xFFFF ? 3 : len > 0xFF ? 2 : 1;
            out.write(0x80 | n);
            for (int i = n - 1; i >= 0; i--) {
                out.write(len >>> (8 * i));
            }
        }
    }

    public void writeElement(byte[] content, int tag) {
        if (content == null) {
            content = Asn1Object.EMPTY_BYTES;
        }
        out.write(tag & 0xFF);
        writeLength(content.length);
        out.write(content, 0, content.length);
    }

    public void writeElement(byte[] content, int tagClass, int tagNumber, boolean constructed) {
        writeElement(content, (tagClass & 0xC0) | (constructed ? 0x20 : 0) | (tagNumber & 0x1F));
    }

    /**
     * the tag given in parts as toByteArray() leaves them: (tagClass, tagNumber, tagFlags) or
     * (encodedTag, encodedClass, encodedForm); the parts are or-ed into one identifier octet
     */
    public void writeElement(byte[] content, int part1, int part2, int part3) {
        writeElement(content, part1 | part2 | part3);
    }

    public void writeValue(byte[] content, int tag) {
        writeElement(content, tag);
    }

    public void writePrimitive(byte[] content, int tag) {
        writeElement(content, tag);
    }

    public void writeTaggedBytes(byte[] content, int tag) {
        writeElement(content, tag);
    }

    public void writeOctetString(byte[] content) {
        writeElement(content, 4);
    }

    public void writeIntegerBytes(byte[] v, int tag) {
        if (v == null || v.length == 0) {
            v = new byte[1];
        }
        writeElement(v, tag);
    }

    public void writeInteger(int v, int tag) {
        writeElement(BigInteger.valueOf(v).toByteArray(), tag);
    }

    public void writeInteger(int v) {
        writeInteger(v, 2);
    }

    public void writeTaggedInteger(int v, int tag) {
        writeInteger(v, tag);
    }

    public void writeEnumerated(int v) {
        writeInteger(v, 10);
    }

    public void writeTaggedBoolean(boolean v, int tag) {
        writeElement(new byte[] {(byte) (v ? 0xFF : 0)}, tag);
    }

    public void writeBoolean(boolean v) {
        writeTaggedBoolean(v, 1);
    }

    public void writeNull(int tag) {
        writeElement(Asn1Object.EMPTY_BYTES, tag);
    }

    public void writeBitString(byte[] bits, int tag) {
        if (bits == null) {
            bits = Asn1Object.EMPTY_BYTES;
        }
        byte[] v = new byte[bits.length + 1];
        System.arraycopy(bits, 0, v, 1, bits.length);
        writeElement(v, tag);
    }

    public void writeOid(String oid, int tag) throws ControlException {
        String[] parts = oid.trim().split("\\.");
        if (parts.length < 2) {
            throw new ControlException(DECODE_ERROR, "Bad object identifier: " + oid);
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            writeBase128(b, Long.parseLong(parts[0]) * 40 + Long.parseLong(parts[1]));
            for (int i = 2; i < parts.length; i++) {
                writeBase128(b, Long.parseLong(parts[i]));
            }
        } catch (NumberFormatException e) {
            throw new ControlException(DECODE_ERROR, "Bad object identifier: " + oid);
        }
        writeElement(b.toByteArray(), tag);
    }

    private static void writeBase128(ByteArrayOutputStream b, long v) {
        int n = 0;
        for (long t = v >>> 7; t != 0; t >>>= 7) {
            n++;
        }
        for (int i = n; i >= 0; i--) {
            int septet = (int) ((v >>> (7 * i)) & 0x7F);
            b.write(i > 0 ? septet | 0x80 : septet);
        }
    }

    /** end-of-contents octets of an indefiniteRead-length element */
    public void writeEndMarker() {
        out.write(0);
        out.write(0);
    }

    public void append(byte[] encoded) {
        if (encoded != null) {
            out.write(encoded, 0, encoded.length);
        }
    }

    public void append(Asn1Stream other) {
        append(other.toByteArray());
    }

    /** the bytes written so far; also sets tagClass/tagNumber/constructed from tag for wrapping */
    public byte[] toByteArray() {
        tagClass = tag & 0xC0;
        tagNumber = tag & 0x1F;
        constructed = (tag & 0x20) != 0;
        tagFlags = encodedForm = tag & 0x20;
        encodedClass = tag & 0xC0;
        encodedTag = tag;
        byte[] r = out.toByteArray();
        encodedLength = r.length;
        return r;
    }
}
