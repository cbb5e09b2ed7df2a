/*
 * Encodes and decodes a SEQUENCE OF IntegerTriple entries kept in a raw Vector. Encoding writes
 * entries in order and throws code 222 at the first entry that is not an IntegerTriple. Decoding
 * replaces the Vector and reads triples until the SEQUENCE ends.
 */
package EvnoTo;

import java.util.Vector;

/** This class represents an ASN.1 SEQUENCE of ASN.1 OtherPrimeInfo.
 */
public class OtherPrimeInfos extends Asn1Object {

	public Vector primeInfos = new Vector();
	
	public OtherPrimeInfos() {
		tag = 48;
	}

	public void addPrimeInfo(IntegerTriple primeInfo) {
		primeInfos.add(primeInfo);
	}

	public void encodeTo(Asn1Stream obuffer) throws TelteTixException {
		Asn1Stream buffer = new Asn1Stream();

		for (int i = 0; i < primeInfos.size(); i++) {
			if (!(primeInfos.get(i) instanceof IntegerTriple))
				throw new TelteTixException(222, "Type validation error in OtherPrimeInfos.");

			((IntegerTriple)primeInfos.get(i)).encodeTo(buffer);
		}

		buffer.tag = tag;
		obuffer.writeElement(buffer.toByteArray(), buffer.elementTag, buffer.elementSize, buffer.elementFlags);
	}

	public void decodeFrom(Asn1Stream sbuffer) throws TelteTixException {
    	Asn1Stream buffer = sbuffer.enterConstructed();
		checkTag(buffer);

		primeInfos = new Vector();

		while (!buffer.atEnd()) {
			IntegerTriple primeInfo = new IntegerTriple();
			// Entry tags are not checked, so each element is read as three integers whatever its
			// tag.
			primeInfo.checkTagOnDecode = false;
			primeInfo.decodeFrom(buffer);

			primeInfos.add(primeInfo);
		}
		buffer.exitConstructed();
 	}

}
