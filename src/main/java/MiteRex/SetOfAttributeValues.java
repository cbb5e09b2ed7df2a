/*
 * ASN.1 SET, tag 0x31, of Attribute values. encode writes each Attribute into a scratch stream,
 * then wraps that stream under the set tag, and throws error 222 on any element that is not an
 * Attribute. decode replaces the list with Attributes read until the set ends.
 */
package MiteRex;

import java.util.Vector;

public class SetOfAttributeValues extends AsnElement
{ 
	public Vector values = new Vector();

	public SetOfAttributeValues()
	{
		tag = 0x31;
	}

	public void addValue (Attribute value) 
	{
		values.add(value);
	}

	public void encode (Asn1Stream stream) throws ControlException {
		Asn1Stream data = new Asn1Stream();
		for (int i = 0; i < values.size(); i++) {
			if (values.get(i) instanceof Attribute) {
				((Attribute)values.get(i)).encode(data);
			}
			else {
				throw new ControlException(222, "Type validation error in SetOfAttributeValues.");
			}
		}
		data.tag = this.tag;              
		stream.writeTagged(data.getBuffer(), data.offset, data.length, data.tagByte);
	}                             

	public void decode (Asn1Stream stream) throws ControlException {
		Asn1Stream data = stream.readSequence();
		checkType(data);
		values = new Vector();
		while (!data.isAtEnd()) {
			Attribute value = new Attribute();
			// Tag checking is switched off on each Attribute before it is decoded from the set's
			// contents.
			value.checkTag = false;
			value.decode(data);
			values.add(value);
		}

		data.close();
	}                             
}
