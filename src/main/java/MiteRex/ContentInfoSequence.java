/*
 * Models a SEQUENCE (tag 0x30) of Pkcs7ContentInfo entries. Encoding writes them in list order
 * into a nested stream, and decoding reads entries until that stream reports its end.
 */
package MiteRex;

import java.util.Vector;

/** PKCS#7 class */
public class ContentInfoSequence extends AsnElement {

	/** PKCS#7 member */
	public Vector infos = new Vector();

	public ContentInfoSequence() {
		tag = 0x30;
	}

	/** PKCS#7 method */
	public void addInfo(Pkcs7ContentInfo info) {
		infos.add(info);
	}

	/** PKCS#7 method */
	public void encode(Asn1Stream data) throws ControlException {
		Asn1Stream buffer = new Asn1Stream();
		for (int i = 0; i < infos.size(); i++) {
			// The raw Vector is checked entry by entry; a stray object stops encoding with error
			// 222 before anything reaches data.
			if (!(infos.get(i) instanceof Pkcs7ContentInfo)) {
				throw new ControlException(222, "Type validation error in ContentInfos.");
			}
			((Pkcs7ContentInfo) infos.get(i)).encode(buffer);
		}
		buffer.tag = tag;
		data.write(buffer.toBytes(), buffer.constructed, buffer.tagClass, buffer.indefinite);
	}

	/** PKCS#7 method */
	public void decode(Asn1Stream data) throws ControlException {
		Asn1Stream buffer = data.enterConstructed();
		checkTag(buffer);
		Pkcs7ContentInfo cinfo = null;
		// A fresh Vector means decode replaces any infos added earlier rather than appending to
		// them.
		infos = new Vector();
		while (!buffer.atEnd()) {
			cinfo = new Pkcs7ContentInfo();
			cinfo.decode(buffer);
			infos.add(cinfo);
		}
		buffer.close();
	}
}
