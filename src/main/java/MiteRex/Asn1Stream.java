package MiteRex;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * BER/DER stream: the write side collects TLVs (definite lengths, DER form); the read side walks the
 * TLVs of a byte array. After each element header is read, lastTag and its other names (rawTag,
 * typeTag, tagByte, encodedTag) hold the identifier octet, length the content length.
 */
public class Asn1Stream {
    public static final int DECODE_ERROR = 223;

    protected final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private byte[] data;
    /** true when the element should be written with indefinite length (BER) */
    public boolean indefinite = false;
    private boolean sortSet = false;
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
    /**
     * tag this stream's contents are wrapped in when written out as one element (0: none, appended
     * as they are); after getElement/nextMessage/next, the tag of the element read
     */
    public int tag = 0;
    /** true once endSequence/endSet wrapped the contents into one element */
    private boolean wrapped = false;
    public int tagClass;
    public int tagNumber;
    public boolean constructed;
    public int encodedLength;
    public int tagFlags;
    public int encodedClass;
    public int encodedForm;
    /** the universal type number of the element last read: 2 INTEGER, 3 BIT STRING, 4 OCTET STRING, 16 SEQUENCE */
    public int typeFlags = -1;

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
        typeFlags = t & 0x1F;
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

    /** the content of a BIT STRING as it stands: the unused-bits octet, then the bits */
    public byte[] readBitString() throws ControlException {
        return readValue();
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

    /**
     * reads a constructed header and goes on reading its contents in this stream; a primitive
     * element is left to be read next
     */
    public void enterSequence() throws ControlException {
        readHeader();
        if (constructed) {
            headerPending = false;
            indefiniteRead = false;
        }
    }

    /** steps into the next element (constructed or not): tag holds its tag, its contents are read next */
    public void next() throws ControlException {
        readHeader();
        headerPending = false;
        indefiniteRead = false;
        tag = lastTag;
    }

    /** steps past the element that names the context (the algorithm OID of an algorithm identifier) */
    public void enterContext() throws ControlException {
        readValue();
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

    // ---- the element-list form (LdapSession): a message read from received bytes is a list of
    // elements, read by index; error 447 means the index is past the last element ----

    public static final int NO_MORE_ELEMENTS = 447;
    /** the universal type number of the element this stream was read from (1 BOOLEAN, 4 OCTET STRING, ...) */
    public int valueType = -1;
    /** bytes of the received-data buffer (appended with append) already taken by nextMessage */
    private int consumed = 0;

    /** a stream over element index of this stream's contents, carrying its tag; 447 past the end */
    public Asn1Stream getElement(int index) throws ControlException {
        Asn1Stream in = new Asn1Stream(data);
        in.end = end;
        for (int i = 0; i < index; i++) {
            if (in.atEnd()) {
                throw new ControlException(NO_MORE_ELEMENTS, "No more ASN.1 elements.");
            }
            in.readValue();
        }
        if (in.atEnd()) {
            throw new ControlException(NO_MORE_ELEMENTS, "No more ASN.1 elements.");
        }
        Asn1Stream element = in.readConstructed();
        element.valueType = in.lastTag & 0x1F;
        return element;
    }

    /** the contents of element index */
    public byte[] getBytes(int index) throws ControlException {
        return getElement(index).data;
    }

    /** the value of the INTEGER (or ENUMERATED) element index */
    public int getInteger(int index) throws ControlException {
        byte[] v = getBytes(index);
        return v.length == 0 ? 0 : new BigInteger(v).intValue();
    }

    /** takes the one element that this stream's contents encode (an OCTET STRING holding a SEQUENCE) as its contents */
    public void decode() throws ControlException {
        Asn1Stream inner = new Asn1Stream(data).readConstructed();
        data = inner.data;
        end = data.length;
        offset = 0;
        tag = inner.tag;
        valueType = tag & 0x1F;
    }

    /** true when the received bytes hold a whole element (message) not yet taken */
    public boolean hasMessage() {
        byte[] buf = out.toByteArray();
        Asn1Stream in = new Asn1Stream(buf);
        in.offset = consumed;
        try {
            in.readValue();
            return true;
        } catch (ControlException e) {
            return false;
        }
    }

    /** takes the next whole element of the received bytes: a stream over its contents, carrying its tag */
    public Asn1Stream nextMessage() throws ControlException {
        Asn1Stream in = new Asn1Stream(out.toByteArray());
        in.offset = consumed;
        Asn1Stream message = in.readConstructed();
        consumed = in.offset;
        return message;
    }

    /** drops the received bytes that nextMessage has taken */
    public void compact() {
        byte[] buf = out.toByteArray();
        out.reset();
        out.write(buf, consumed, buf.length - consumed);
        consumed = 0;
    }

    /** closes the contents written so far into one SEQUENCE element */
    public void endSequence() {
        byte[] content = out.toByteArray();
        out.reset();
        writeElement(content, 0x30);
        tag = 0x30;
        wrapped = true;
    }

    /** closes the contents written so far into one SET element */
    public void endSet() {
        byte[] content = out.toByteArray();
        out.reset();
        writeElement(content, 0x31);
        tag = 0x31;
        wrapped = true;
    }

    // ---- writing ----

    // the element form of the PKCS#7/#12 classes: contents are gathered, then toBytes() gives the
    // whole element (tag, length, contents) and write(...) appends such an element
    /** asks for DER SET OF ordering of the contents when the tag is a SET (0x31) */
    public void sortSet() {
        this.sortSet = true;
    }

    /** the element: tag (SEQUENCE when none is set), length and the contents written so far */
    public byte[] toBytes() throws ControlException {
        if (tag == 0) {
            tag = 0x30;
        }
        byte[] content = toByteArray();
        if (sortSet && (tag & 0x1F) == 0x11) {
            content = sortElements(content);
        }
        Asn1Stream wrapped = new Asn1Stream();
        if (indefinite) {
            wrapped.out.write(tag | 0x20);
            wrapped.out.write(0x80);
            wrapped.append(content);
            wrapped.out.write(0);
            wrapped.out.write(0);
        } else {
            wrapped.writeElement(content, tag);
        }
        return wrapped.toByteArray();
    }

    // DER: the members of a SET OF in ascending order of their encodings
    private static byte[] sortElements(byte[] content) throws ControlException {
        Asn1Stream in = new Asn1Stream(content);
        List<byte[]> items = new ArrayList<>();
        while (!in.atEnd()) {
            int start = in.offset;
            in.readValue();
            byte[] item = new byte[in.offset - start];
            System.arraycopy(content, start, item, 0, item.length);
            items.add(item);
        }
        items.sort((a, b) -> {
            for (int i = 0; i < Math.min(a.length, b.length); i++) {
                int d = (a[i] & 0xFF) - (b[i] & 0xFF);
                if (d != 0) {
                    return d;
                }
            }
            return a.length - b.length;
        });
        Asn1Stream outSorted = new Asn1Stream();
        for (byte[] item : items) {
            outSorted.append(item);
        }
        return outSorted.toByteArray();
    }

    /** appends an element made by toBytes(); the flags are already in its encoding */
    public void write(byte[] element, boolean constructed, int tagClass, boolean indefinite) {
        append(element);
    }

    public Asn1Stream enterConstructed() throws ControlException {
        byte[] v = readValue();
        Asn1Stream inner = new Asn1Stream(v);
        inner.setTag(lastTag);
        inner.tag = lastTag;
        return inner;
    }

    /** enters an explicitly tagged ([n]) element */
    public Asn1Stream enterTagged() throws ControlException {
        return enterConstructed();
    }

    /** true when no (optional) element is left to read */
    public boolean isNull() {
        return atEnd();
    }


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

    /** bits is the whole content: the unused-bits octet, then the bits */
    public void writeBitString(byte[] bits, int tag) {
        writeElement(bits, tag);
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

    /** ends the contents of a SEQUENCE being built: the stream's tag becomes SEQUENCE if none is set */
    public void writeEndMarker() {
        if (tag == 0) {
            tag = 0x30;
        }
    }

    /**
     * the contents written so far; also sets offset, length and tagByte over them (offset 0, their
     * length, tag) for writeTagged
     */
    public byte[] getBuffer() {
        byte[] r = toByteArray();
        offset = 0;
        length = r.length;
        tagByte = tag;
        return r;
    }

    /** writes count bytes of content from start as one element with the given tag */
    public void writeTagged(byte[] content, int start, int count, int tag) {
        byte[] v = new byte[count];
        System.arraycopy(content, start, v, 0, count);
        writeElement(v, tag);
    }

    public void append(byte[] encoded) {
        if (encoded != null) {
            out.write(encoded, 0, encoded.length);
        }
    }

    /**
     * appends another stream's contents: as one element with its tag when it has one, holds
     * something and was not wrapped by endSequence/endSet, else as they are
     */
    public void append(Asn1Stream other) {
        byte[] content = other.toByteArray();
        if (other.tag != 0 && !other.wrapped && content.length > 0) {
            writeElement(content, other.tag);
        } else {
            append(content);
        }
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
