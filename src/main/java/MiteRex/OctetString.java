/*
 * ASN.1 OCTET STRING, tag 0x04, holding raw bytes in value2. encode writes the bytes under the
 * tag, and decode reads them before checkTag validates the tag.
 */
package MiteRex;

public class OctetString extends AsnElement {
	public byte[] value2 = new byte[0];
	
	public OctetString() {
		tag = 0x4;
	}

	public OctetString(byte[] value2) {
		tag = 0x4;
		this.value2 = value2;
	}

	public void encode (Asn1Stream stream) throws ControlException {
		stream.writeValue(this.value2, this.tag);
	}         

	public void decode (Asn1Stream stream) throws ControlException {
		this.value2 = stream.readBytes();
		checkTag(stream);
	}                             
}
