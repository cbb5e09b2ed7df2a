/*
 * Encodes and decodes a SEQUENCE OF SafeBag kept in a raw Vector. Encoding writes entries in order
 * and throws code 222 at the first non-SafeBag entry. Decoding replaces the Vector and reads
 * SafeBags until the SEQUENCE ends, with each bag's own tag left unchecked.
 */
package EvnoTo;

import java.util.Vector;

public class SafeContentsList extends Asn1Object {

	public Vector safeBags = new Vector();
	
	public SafeContentsList() {
		tag = 48;
	}

	public void addSafeBag(SafeBag safeBag) {
		safeBags.add(safeBag);
	}

	public void encodeTo(Asn1Stream obuffer) throws TelteTixException {
		Asn1Stream buffer = new Asn1Stream();

		for (int i = 0; i < safeBags.size(); i++) {
			if (!(safeBags.get(i) instanceof SafeBag))
				throw new TelteTixException(222, "Type validation error in SafeContents.");

			((SafeBag)safeBags.get(i)).encodeTo(buffer);
		}

		buffer.tag = tag;
		obuffer.writeElement(buffer.toByteArray(), buffer.elementTag, buffer.elementSize, buffer.elementFlags);
	}

	public void decodeFrom(Asn1Stream sbuffer) throws TelteTixException {
    	Asn1Stream buffer = sbuffer.enterConstructed();
		checkTag(buffer);

		// Entries added before decoding are discarded.
		safeBags = new Vector();

		while (!buffer.atEnd()) {
			SafeBag safeBag = new SafeBag();
			safeBag.checkTagOnDecode = false;
			safeBag.decodeFrom(buffer);

			safeBags.add(safeBag);
		}
		buffer.exitConstructed();
 	}

}
