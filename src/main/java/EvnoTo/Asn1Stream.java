package EvnoTo;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * BER reader and writer for the ASN.1 classes. A stream made with no data collects elements;
 * toByteArray() returns them, wrapped in one element when a tag was set on the stream. A stream
 * made over data reads elements in order; each header read sets tag, identifier and lastTag.
 */
public class Asn1Stream {

	// input
	private byte[] data = ByteConstants.EMPTY;
	private int pos = 0;
	private int limit = 0;
	private int[] limits = new int[16];
	private int depth = 0;
	// output
	private ByteArrayOutputStream out = new ByteArrayOutputStream();

	/** The tag of the last header read; on a stream being written, the tag that wraps it. */
	public int tag = 0;
	public int identifier = -1;
	public int lastTag = -1;
	public int outTag = -1;
	/** The content length of the last header read, or the size of the last output built. */
	public int length = 0;
	public int offset = 0;
	public boolean present = true;
	// passed along to the write methods by the callers, which take the tag from the bytes
	public int bytes, elementTag, elementSize, elementFlags, elementKind, elementMode, elementClass,
			elementForm, dataStart, dataEnd, dataLength;

	public Asn1Stream() {
	}

	public Asn1Stream(byte[] data) {
		overData = true;
		this.data = data == null ? ByteConstants.EMPTY : data;
		this.limit = this.data.length;
	}

	// ---------------------------------------------------------------- reading

	public boolean atEnd() {
		return pos >= limit;
	}

	public boolean isAtEnd() {
		return atEnd();
	}

	public boolean hasMore() {
		return streaming ? completeElement() >= 0 : !atEnd();
	}

	public boolean isAbsent() {
		return atEnd();
	}

	public int peekTag() {
		return atEnd() ? -1 : data[pos] & 0xff;
	}

	/** Reads a tag and length; the position is left at the content. */
	public void readElementHeader() throws TelteTixException {
		if (atEnd()) throw new TelteTixException(Asn1Object.ASN_TYPE_ERROR, "Unexpected end of ASN.1 data.");
		int t = data[pos++] & 0xff;
		if ((t & 0x1f) == 0x1f) { // high tag numbers: skip their bytes
			while (pos < limit && (data[pos] & 0x80) != 0) pos++;
			pos++;
		}
		tag = identifier = lastTag = t;
		if (pos >= limit) throw new TelteTixException(Asn1Object.ASN_TYPE_ERROR, "Unexpected end of ASN.1 data.");
		int l = data[pos++] & 0xff;
		if (l == 0x80) {
			length = indefiniteLength(pos);
		} else if (l > 0x80) {
			int n = l & 0x7f;
			if (n > 4 || pos + n > limit) throw new TelteTixException(Asn1Object.ASN_TYPE_ERROR, "Bad ASN.1 length.");
			length = 0;
			for (int i = 0; i < n; i++) length = (length << 8) | (data[pos++] & 0xff);
		} else {
			length = l;
		}
		if (length < 0 || pos + length > limit) throw new TelteTixException(Asn1Object.ASN_TYPE_ERROR, "Bad ASN.1 length.");
		definiteEnd = l != 0x80;
	}

	private boolean definiteEnd = true;

	// content length of an indefinite-length element starting at p (its end-of-contents not counted)
	private int indefiniteLength(int p) throws TelteTixException {
		Asn1Stream s = new Asn1Stream(data);
		s.pos = p;
		s.limit = limit;
		while (true) {
			if (s.pos + 1 < limit && data[s.pos] == 0 && data[s.pos + 1] == 0) return s.pos - p;
			s.readElementHeader();
			s.pos += s.length + (s.definiteEnd ? 0 : 2);
		}
	}

	public void readHeader() throws TelteTixException {
		readElementHeader();
	}

	public void parseHeader() throws TelteTixException {
		readElementHeader();
	}

	/** Returns the content of the element whose header was just read and moves past it. */
	public byte[] readContent() {
		byte[] res = new byte[length];
		System.arraycopy(data, pos, res, 0, length);
		pos += length + (definiteEnd ? 0 : 2);
		return res;
	}

	/** Reads a whole element and returns its content. */
	public byte[] readValue() throws TelteTixException {
		readElementHeader();
		return readContent();
	}

	public byte[] readBytes() throws TelteTixException {
		return readValue();
	}

	public void skipElement() throws TelteTixException {
		readValue();
	}

	public int readInt() throws TelteTixException {
		byte[] v = readValue();
		return v.length == 0 ? 0 : new BigInteger(v).intValue();
	}

	/** The content of a BIT STRING, its first byte the count of unused bits. */
	public byte[] readBitString() throws TelteTixException {
		return readValue();
	}

	public String readOid() throws TelteTixException {
		byte[] v = readValue();
		StringBuffer sb = new StringBuffer();
		long n = 0;
		for (int i = 0; i < v.length; i++) {
			n = (n << 7) | (v[i] & 0x7f);
			if ((v[i] & 0x80) == 0) {
				if (sb.length() == 0) {
					int first = n < 80 ? (int) (n / 40) : 2;
					sb.append(first).append('.').append(n - first * 40L);
				} else {
					sb.append('.').append(n);
				}
				n = 0;
			}
		}
		return sb.toString();
	}

	/** Reads the header of a constructed element and returns a stream over its content. */
	public Asn1Stream enterConstructed() throws TelteTixException {
		readElementHeader();
		int t = tag;
		Asn1Stream s = new Asn1Stream(readContent());
		s.tag = s.identifier = s.lastTag = t;
		s.length = s.limit;
		return s;
	}

	public Asn1Stream enter() throws TelteTixException {
		return enterConstructed();
	}

	public Asn1Stream enterSequence() throws TelteTixException {
		return enterConstructed();
	}

	public Asn1Stream enterTagged() throws TelteTixException {
		return enterConstructed();
	}

	public Asn1Stream readNested() throws TelteTixException {
		return enterConstructed();
	}

	public Asn1Stream openNested() throws TelteTixException {
		return enterConstructed();
	}

	/** The streams of enterConstructed hold their content alone; leaving them needs nothing. */
	public void exitConstructed() {
	}

	public void leave() {
	}

	public void close() {
	}

	public void endNested() {
	}

	public void closeNested() {
	}

	/** Reads the header of a constructed element and goes on reading inside it in this stream. */
	public Asn1Stream readSequence() throws TelteTixException {
		readElementHeader();
		if (depth == limits.length) {
			int[] l = new int[depth * 2];
			System.arraycopy(limits, 0, l, 0, depth);
			limits = l;
		}
		limits[depth++] = limit;
		limit = pos + length;
		return this;
	}

	public Asn1Stream openSequence() throws TelteTixException {
		return readSequence();
	}

	/** Ends the element of readSequence: reading goes on after it. */
	public void endSequence() {
		if (depth > 0) {
			pos = limit;
			limit = limits[--depth];
		}
	}

	// ---------------------------------------------------------------- writing

	private static void writeHeader(ByteArrayOutputStream o, int t, int len) {
		o.write(t);
		if (len < 0x80) {
			o.write(len);
		} else {
			int n = len > 0xffffff ? 4 : len > 0xffff ? 3 : len > 0xff ? 2 : 1;
			o.write(0x80 | n);
			for (int i = n - 1; i >= 0; i--) o.write(len >>> (8 * i));
		}
	}

	/** Writes one element of the given tag and content. */
	public void writeContent(byte[] content, int t) {
		if (content == null) content = ByteConstants.EMPTY;
		writeHeader(out, t, content.length);
		out.write(content, 0, content.length);
	}

	public void writeBytes(byte[] content, int t) {
		writeContent(content, t);
	}

	public void writeValue(byte[] content, int t) {
		writeContent(content, t);
	}

	public void writeInt(int value, int t) {
		writeContent(BigInteger.valueOf(value).toByteArray(), t);
	}

	/** bits holds the count of unused bits in its first byte, as readBitString returns it. */
	public void writeBitString(byte[] bits, int t) {
		writeContent(bits, t);
	}

	public void writeOid(String oid, int t) throws TelteTixException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		try {
			String[] parts = StringUtil.split(oid, ".");
			long[] n = new long[parts.length];
			for (int i = 0; i < parts.length; i++) n[i] = Long.parseLong(parts[i].trim());
			writeBase128(o, n[0] * 40 + (n.length > 1 ? n[1] : 0));
			for (int i = 2; i < n.length; i++) writeBase128(o, n[i]);
		} catch (RuntimeException e) {
			throw new TelteTixException(Asn1Object.ASN_TYPE_ERROR, "Invalid OID: " + oid);
		}
		writeContent(o.toByteArray(), t);
	}

	private static void writeBase128(ByteArrayOutputStream o, long v) {
		int n = 0;
		for (long x = v >>> 7; x != 0; x >>>= 7) n++;
		for (int i = n; i > 0; i--) o.write((int) ((v >>> (7 * i)) & 0x7f) | 0x80);
		o.write((int) (v & 0x7f));
	}

	/** Appends bytes already encoded, as toByteArray() of another stream returns them. */
	public void writeElement(byte[] encoded, int a, int b, int c) {
		if (encoded != null) out.write(encoded, 0, encoded.length);
	}

	public void writeEncoded(byte[] encoded, int a, int b, int c) {
		writeElement(encoded, a, b, c);
	}

	public void writeEncoded(byte[] encoded, boolean a, int b, int c) {
		writeElement(encoded, 0, b, c);
	}

	public void writeTo(byte[] encoded, int a, int b, int c) {
		writeElement(encoded, a, b, c);
	}

	public void appendEncoded(byte[] encoded, int a, int b, int c) {
		writeElement(encoded, a, b, c);
	}

	public void useSequenceTag() {
		tag = 0x30;
	}

	public void finish() {
		useSequenceTag();
	}

	/** The bytes written, as one element of the tag set on this stream, if one was set. */
	public byte[] toByteArray() {
		byte[] content = out.toByteArray();
		int t = tag > 0 ? tag : outTag;
		if (t < 0) {
			length = content.length;
			return content;
		}
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		writeHeader(o, t, content.length);
		o.write(content, 0, content.length);
		length = o.size();
		return o.toByteArray();
	}

	public byte[] getBytes() {
		return toByteArray();
	}

	public byte[] getContents() {
		return toByteArray();
	}

	public byte[] getBuffer() {
		return toByteArray();
	}

	// ------------------------------------------ elements as a tree (LDAP messages)

	/** The number of elements in the content (set on elements read with nextElement/getChild). */
	public int elementCount = 0;
	private boolean streaming = false;
	private boolean overData = false;

	/** Appends received bytes; complete elements are then taken with nextElement(). */
	public void writeRaw(byte[] bytes) {
		if (!overData) {
			out.write(bytes, 0, bytes.length);
			return;
		}
		streaming = true;
		byte[] rest = new byte[limit - pos + bytes.length];
		System.arraycopy(data, pos, rest, 0, limit - pos);
		System.arraycopy(bytes, 0, rest, limit - pos, bytes.length);
		data = rest;
		pos = 0;
		limit = rest.length;
	}

	/** The end of the element at the position, or -1 while it is not complete. */
	private int completeElement() {
		int p = pos;
		if (limit - p < 2) return -1;
		p++;
		int len = data[p++] & 0xff;
		if (len >= 0x80) {
			int n = len & 0x7f;
			if (limit - p < n) return -1;
			len = 0;
			for (int i = 0; i < n; i++) len = (len << 8) | (data[p++] & 0xff);
		}
		return limit - p >= len ? p + len : -1;
	}

	private static Asn1Stream element(int t, byte[] content) {
		Asn1Stream e = new Asn1Stream(content);
		e.tag = t;
		try {
			for (e.elementCount = 0; ; e.elementCount++) e.child(e.elementCount);
		} catch (TelteTixException ex) {
			// counted
		}
		return e;
	}

	/** The next complete element of the received bytes. */
	public Asn1Stream nextElement() throws TelteTixException {
		int end = completeElement();
		if (end < 0) throw new TelteTixException(447, "No complete element.");
		int t = data[pos] & 0xff;
		int p = pos + 1;
		int n = data[p] & 0xff;
		p += n >= 0x80 ? 1 + (n & 0x7f) : 1;
		byte[] content = StringUtil.subArray(data, p, end - p);
		pos = end;
		return element(t, content);
	}

	private Asn1Stream child(int index) throws TelteTixException {
		int p = 0;
		for (int i = 0; p < data.length; i++) {
			if (data.length - p < 2) break;
			int t = data[p++] & 0xff;
			int len = data[p++] & 0xff;
			if (len >= 0x80) {
				int n = len & 0x7f;
				len = 0;
				for (int k = 0; k < n && p < data.length; k++) len = (len << 8) | (data[p++] & 0xff);
			}
			if (len < 0 || p + len > data.length) break;
			if (i == index) {
				Asn1Stream e = new Asn1Stream(StringUtil.subArray(data, p, len));
				e.tag = t;
				return e;
			}
			p += len;
		}
		throw new TelteTixException(447, "No element " + index + ".");
	}

	/** The content's element at index (error 447 past the last one). */
	public Asn1Stream getChild(int index) throws TelteTixException {
		Asn1Stream c = child(index);
		return element(c.tag, c.data);
	}

	public byte[] getBytes(int index) throws TelteTixException {
		return child(index).data;
	}

	public int getInt(int index) throws TelteTixException {
		byte[] b = child(index).data;
		return b.length == 0 ? 0 : new BigInteger(b).intValue();
	}

	public void writeInteger(int value) {
		writeInt(value, 0x02);
	}

	public void writeEnum(int value) {
		writeInt(value, 0x0a);
	}

	public void writeTaggedInt(int value, int t) {
		writeInt(value, t);
	}

	public void writeBoolean(boolean value) {
		writeBoolean(value, 0x01);
	}

	public void writeBoolean(boolean value, int t) {
		writeContent(new byte[] {(byte) (value ? 0xff : 0)}, t);
	}

	public void writeOctets(byte[] value) {
		writeContent(value, 0x04);
	}

	public void writeTagged(byte[] value, int t) {
		writeContent(value, t);
	}

	/** An element of the tag with no content. */
	public void writeTagOnly(int t) {
		writeContent(ByteConstants.EMPTY, t);
	}

	/** Another stream's elements: wrapped in its tag when one is set, else as they are. */
	public void writeNested(Asn1Stream child) {
		byte[] b = child.toByteArray();
		out.write(b, 0, b.length);
	}

	/** Wraps the elements written as a SEQUENCE, unless a tag is set. */
	public void seal() {
		if (tag <= 0) tag = 0x30;
	}

	/** Wraps the elements written as a SET. */
	public void endSet() {
		tag = 0x31;
	}

	public byte[] toBytes() {
		return toByteArray();
	}
}
