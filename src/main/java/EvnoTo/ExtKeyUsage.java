/*
 * Handles a sequence, tag 0x30, of OIDs. Encoding writes each item into a scratch stream and emits
 * the result as one element. Decoding opens a nested stream and reads OIDs until it ends.
 */
package EvnoTo;

import java.util.Vector;

public class ExtKeyUsage extends Asn1Object {

	public  Vector items = new Vector();

	public ExtKeyUsage() {
		super();
		tag = 0x30;
	}

	public void addItem(Asn1Oid item)
	{
		items.add(item);
	}

	public void encodeTo(Asn1Stream str) throws TelteTixException {
		Asn1Stream res = new Asn1Stream();
		{
			for (int i = 0; i < items.size(); i++) {
			  if (!(items.get(i) instanceof Asn1Oid)) throw new TelteTixException(Asn1Object.ASN_TYPE_ERROR, "Type validation error in ExtKeyUsage.");
			  ((Asn1Oid) items.get(i)).encodeTo(res);
			}
		}
		res.tag = tag;
		str.writeEncoded(res.toByteArray(), res.elementClass, res.length, res.elementForm);
	}

	public void decodeFrom(Asn1Stream str) throws TelteTixException {
		// items is replaced rather than appended to, so a decode discards anything added earlier.
		Asn1Stream res = str.openNested(); 
		checkTag(res);
		items = new Vector();
		while (!res.isAtEnd()) {
		  Asn1Oid item = new Asn1Oid();
		  item.decodeFrom(res);
		  items.add(item);
		}
		res.closeNested();
	}

}
