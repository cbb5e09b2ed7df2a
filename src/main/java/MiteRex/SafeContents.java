/*
 * Models PKCS#12 safe contents as a SEQUENCE (tag 0x30) of SafeBag entries. Encoding writes them
 * in list order into a nested stream, and decoding reads bags until that stream ends.
 */
package MiteRex;

import java.util.Vector;

/** PKCS#12 class */
public class SafeContents extends AsnElement {

	/** PKCS#12 member */
	public Vector bags = new Vector();

	public SafeContents() {
		tag = 0x30;
	}

	/** PKCS#12 method */
	public void addBag(SafeBag bag) {
		bags.add(bag);
	}

	/** PKCS#12 method */
	public void encode(Asn1Stream data) throws ControlException {
		Asn1Stream buffer = new Asn1Stream();
		for (int i = 0; i < bags.size(); i++) {
			// Every entry must be a SafeBag because the raw Vector is not typed; otherwise
			// encoding stops with error 222.
			if (!(bags.get(i) instanceof SafeBag)) {
				throw new ControlException(222, "Type validation error in SafeContents.");
			}
			((SafeBag) bags.get(i)).encode(buffer);
		}
		buffer.tag = tag;
		data.write(buffer.toBytes(), buffer.constructed, buffer.tagClass, buffer.indefinite);
	}

	/** PKCS#12 method */
	public void decode(Asn1Stream data) throws ControlException {
		Asn1Stream buffer = data.enterConstructed();
		checkTag(buffer);
		SafeBag bag = null;
		// Decode discards any bags that were added earlier.
		bags = new Vector();
		while (!buffer.atEnd()) {
			bag = new SafeBag();
			bag.checkTag = false;
			bag.decode(buffer);
			bags.add(bag);
		}
		buffer.close();
	}
}
