/*
 * Encodes and decodes a SEQUENCE OF ContentInfo kept in a raw Vector. Encoding writes entries in
 * Vector order into a scratch stream and throws code 222 at the first entry that is not a
 * ContentInfo. Decoding replaces the Vector and reads ContentInfo entries until the SEQUENCE is
 * exhausted.
 */
package EvnoTo;

import java.util.Vector;

/** This class represents an ASN.1 SEQUENCE of ASN.1 ContentInfo. 
 */
public class ContentInfoList extends Asn1Object {

	public Vector contentInfos = new Vector();
	
	public ContentInfoList() {
		tag = 48;
	}

	public void addContentInfo(ContentInfo contentInfo) {
		contentInfos.add(contentInfo);
	}

	public void encodeTo(Asn1Stream obuffer) throws TelteTixException {
		Asn1Stream buffer = new Asn1Stream();

		for (int i = 0; i < contentInfos.size(); i++) {
			if (!(contentInfos.get(i) instanceof ContentInfo))
				throw new TelteTixException(222, "Type validation error in ContentInfos.");

			((ContentInfo)contentInfos.get(i)).encodeTo(buffer);
		}

		buffer.tag = tag;
		obuffer.writeElement(buffer.toByteArray(), buffer.elementTag, buffer.elementSize, buffer.elementFlags);
	}

	public void decodeFrom(Asn1Stream sbuffer) throws TelteTixException {
    	Asn1Stream buffer = sbuffer.enterConstructed();
		checkTag(buffer);

		// A fresh Vector drops entries added before decoding; an empty SEQUENCE leaves it empty.
		contentInfos = new Vector();

		while (!buffer.atEnd()) {
			ContentInfo contentInfo = new ContentInfo();
			contentInfo.decodeFrom(buffer);
			contentInfos.add(contentInfo);
		}
		buffer.exitConstructed();
 	}

}
