/*
 * An octet string that is left out when empty. Encoding writes nothing for a null or zero-length
 * value, and decoding skips an input that reports isNull().
 */
package MiteRex;

/** PKCS#7 class */
public class ContextOctetString extends OctetString {

	/** PKCS#7 method */
	public void encode(Asn1Stream data) throws ControlException {
		if (value2 == null || value2.length == 0) {
			data.constructed = false;
		}
		else {
			super.encode(data);
		}
	}

	/** PKCS#7 method */
	public void decode(Asn1Stream data) throws ControlException {
		if (!data.isNull()) {
			super.decode(data);
		}
	}
}
