/*
 * Encodes and decodes a SEQUENCE of a DigestInfo, an octet string and an optional trailing
 * INTEGER. The integer's definite flag marks presence: decoding sets it when the next tag is
 * exactly 2, and encoding writes the integer only when the flag is set.
 */
package EvnoTo;

/** This class represents a SEQUENCE of a digest info, an OCTET STRING and an optional INTEGER. */
public class SignatureInfo extends Asn1Object {

	public DigestInfo digestInfo = new DigestInfo();
	public OctetStringValue contentData = new OctetStringValue();
	public IntegerValue optionalVersion = new IntegerValue();
	
	public SignatureInfo() {
		tag = 48;
	}

	public void encodeTo(Asn1Stream obuffer) throws TelteTixException {
		Asn1Stream buffer = new Asn1Stream();

		digestInfo.encodeTo(buffer);
		contentData.encodeTo(buffer);

		if (optionalVersion.definite)
			optionalVersion.encodeTo(buffer);

		buffer.tag = tag;
		obuffer.writeElement(buffer.toByteArray(), buffer.elementTag, buffer.elementSize, buffer.elementFlags);
	}

	public void decodeFrom(Asn1Stream sbuffer) throws TelteTixException {
    	Asn1Stream buffer = sbuffer.enterConstructed();
		checkTag(buffer);

		digestInfo.decodeFrom(buffer);
		contentData.decodeFrom(buffer);

		// A trailing element with any other tag is left unread here.
		if (buffer.peekTag() == 2) {
			optionalVersion.definite = true;
			optionalVersion.decodeFrom(buffer);
		}
		else
			optionalVersion.definite = false;

		buffer.exitConstructed();
 	}
	
}
