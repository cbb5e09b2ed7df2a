/*
 * Encodes and decodes an ASN.1 SEQUENCE, tag 0x30, of object identifiers. encode writes each item
 * into a scratch stream, then wraps that stream under this tag, and throws error 222 if an item is
 * not an ObjectIdentifier. decode replaces items with identifiers read until the inner sequence
 * ends.
 */
package MiteRex;

import java.util.Vector;

public class ExtKeyUsage extends AsnElement { 
	public Vector items = new Vector();

	public ExtKeyUsage()
	{
		tag = 0x30;
	}

	public void addItem (ObjectIdentifier value) 
	{
		items.add(value);
	}

	public void encode (Asn1Stream stream) throws ControlException {
		Asn1Stream data = new Asn1Stream();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i) instanceof ObjectIdentifier) {
				((ObjectIdentifier)items.get(i)).encode(data);
			}
			else {
				throw new ControlException(222, "Type validation error in ExtKeyUsage.");
			}
		}
		data.tag = this.tag;              
		stream.writeTagged(data.getBuffer(), data.offset, data.length, data.tagByte);
	}                             

	public void decode (Asn1Stream stream) throws ControlException {
		Asn1Stream data = stream.readSequence();
		checkType(data);
		items = new Vector();
		while (!data.isAtEnd()) {
			ObjectIdentifier item = new ObjectIdentifier();
			item.decode(data);
			items.add(item);
		}

		data.close();
	}                             
}
