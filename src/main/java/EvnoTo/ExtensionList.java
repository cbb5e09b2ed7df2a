/*
 * Encodes and decodes a SEQUENCE OF Extension held in a raw Vector. Encoding writes entries in
 * order into a scratch stream and throws code 222 at the first non-Extension entry, before
 * anything reaches the output. Decoding discards earlier entries and reads Extensions until the
 * SEQUENCE ends.
 */
package EvnoTo;

import java.util.Vector;

/** This class represents an ASN.1 SEQUENCE of ASN.1 Extension. 
 */
public class ExtensionList extends Asn1Object {

	public Vector extensions = new Vector();
	
	public ExtensionList() {
		tag = 48;
	}

	public void addExtension(Extension extension) {
		extensions.add(extension);
	}

	public void encodeTo(Asn1Stream obuffer) throws TelteTixException {
		Asn1Stream buffer = new Asn1Stream();

		for (int i = 0; i < extensions.size(); i++) {
			if (!(extensions.get(i) instanceof Extension))
				throw new TelteTixException(222, "Type validation error in Extensions.");

			((Extension)extensions.get(i)).encodeTo(buffer);
		}

		buffer.tag = tag;
		obuffer.writeElement(buffer.toByteArray(), buffer.elementTag, buffer.elementSize, buffer.elementFlags);
	}

	public void decodeFrom(Asn1Stream sbuffer) throws TelteTixException {
    	Asn1Stream buffer = sbuffer.enterConstructed();
		checkTag(buffer);

		// An empty SEQUENCE yields an empty list.
		extensions = new Vector();

		while (!buffer.atEnd()) {
			Extension extension = new Extension();
			extension.decodeFrom(buffer);
			extensions.add(extension);
		}
		buffer.exitConstructed();
 	}
}
