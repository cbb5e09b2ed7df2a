/*
 * Encodes and decodes a SEQUENCE (tag 48) of an OID and an optional parameters element. The
 * parameters' definite flag marks presence: decoding sets it when bytes follow the OID, and
 * encoding writes parameters only while it is set.
 */
package EvnoTo;

/** This class represents an ASN.1 subtype for the ALGORITHM IDENTIFIER. */
public class AlgorithmIdentifier extends Asn1Object {

	public Asn1Oid algorithmOid = new Asn1Oid();
	public Asn1Object parameters = new Asn1Object();

	public AlgorithmIdentifier() {
		tag = 48;

		// Parameters may arrive under any tag, so their tag is not checked on decode.
		parameters.checkTagOnDecode = false;
		parameters.definite = true;
	}

	public void encodeTo(Asn1Stream obuffer) throws TelteTixException {
		Asn1Stream buffer = new Asn1Stream();

		algorithmOid.encodeTo(buffer);

		if (parameters.definite)
			parameters.encodeTo(buffer);

		buffer.tag = tag;
		obuffer.writeElement(buffer.toByteArray(), buffer.elementTag, buffer.elementSize, buffer.elementFlags);
	}

	public void decodeFrom(Asn1Stream sbuffer) throws TelteTixException {
    	Asn1Stream buffer = sbuffer.enterConstructed();
		checkTag(buffer);

		algorithmOid.decodeFrom(buffer);

		parameters.definite = !buffer.atEnd();

		if (!parameters.definite) {
			buffer.exitConstructed();
			return;
		}

		parameters.decodeFrom(buffer);
		parameters.readTag(buffer);

		buffer.exitConstructed();
 	}

}
