/*
 * Encodes and decodes a SEQUENCE of a version, a ContentInfo and an optional SignatureInfo. The
 * last part's definite flag marks presence: decoding sets it only when the next tag is 48, and
 * encoding writes the part only when the flag is set.
 */
package EvnoTo;

/** This class represents a SEQUENCE of a version, a content info and an optional signature info. */
public class SignedData extends Asn1Object {

	public VersionNumber version = new VersionNumber();
	public ContentInfo contentInfo = new ContentInfo();
	public SignatureInfo optionalPart = new SignatureInfo();
	
	public SignedData() {
		tag = 48;
	}
									   					
	public void encodeTo(Asn1Stream obuffer) throws TelteTixException {
		Asn1Stream buffer = new Asn1Stream();

		version.encodeTo(buffer);
		contentInfo.encodeTo(buffer);

		if (optionalPart.definite)
			optionalPart.encodeTo(buffer);

		buffer.tag = tag;
		obuffer.writeElement(buffer.toByteArray(), buffer.elementTag, buffer.elementSize, buffer.elementFlags);
	}

	public void decodeFrom(Asn1Stream sbuffer) throws TelteTixException {
    	Asn1Stream buffer = sbuffer.enterConstructed();
		checkTag(buffer);

		version.decodeFrom(buffer);
		// A failure in ContentInfo, such as an unrecognized content type, propagates before the
		// optional part is examined.
		contentInfo.decodeFrom(buffer);

		if (buffer.peekTag() == 48) {
			optionalPart.definite = true;
			optionalPart.decodeFrom(buffer);
		}
		else
			optionalPart.definite = false;

		buffer.exitConstructed();
 	}

}
