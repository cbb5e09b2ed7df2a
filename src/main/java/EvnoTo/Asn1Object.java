/*
 * Base ASN.1 element that holds raw content bytes under a tag, 5 by default. Subclasses override
 * encodeTo and decodeFrom, and encode and decode wrap those with a fresh Asn1Stream. After
 * writing, encode copies the stream's length into length. Decoding reads the element header, then
 * the content, and checks the tag unless checkTagOnDecode is false.
 */
package EvnoTo;

public class Asn1Object {

	public static final int ASN_TYPE_ERROR = 222;

	public int tag = 5;
	public  byte[] content = new byte[0];
	public boolean checkTagOnDecode = true;
	public int length = 0;
	public boolean definite = true;

	public void encodeTo(Asn1Stream stream) throws TelteTixException {
		stream.writeContent(content, tag);
	}

	public void decode(byte[] data) throws TelteTixException {
		decodeFrom(new Asn1Stream(data));
	}

	public void decodeFrom(Asn1Stream stream) throws TelteTixException {
		stream.readElementHeader();
		content = stream.readContent();
		if (checkTagOnDecode) checkTagIgnoringConstructed(stream);
	}

	public byte[] encode() throws TelteTixException {
		Asn1Stream stream = new Asn1Stream();
		encodeTo(stream);
		byte[] res = stream.toByteArray();
		length = stream.length;
		return res;
	}

	// Compares tags with the constructed bit (0x20) masked out.
	public void checkTagIgnoringConstructed(Asn1Stream stream) throws TelteTixException {
		// Example: an expected tag of 0x30 also accepts identifier 0x10, because both reduce to
		// 0x10 once bit 0x20 is cleared.
		if (((stream.identifier & ~0x20)) != (tag & ~0x20)) throw new TelteTixException(Asn1Object.ASN_TYPE_ERROR, "ASN type mismatch. Expected: " + tag + " Found: " + stream.tag);
	}

	public void checkTag(Asn1Stream stream) throws TelteTixException {
		// Unlike the masked check, this requires stream.tag to equal tag exactly.
		if (stream.tag != tag) throw new TelteTixException(Asn1Object.ASN_TYPE_ERROR, "ASN type mismatch. Expected: " + tag + " Found: " + stream.tag);
	}

	public void readTag(Asn1Stream stream) {
		tag = stream.identifier;
	}

}
