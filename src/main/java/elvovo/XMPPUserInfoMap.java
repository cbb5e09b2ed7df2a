package elvovo;

import EvnoTo.RegistrationField;
import EvnoTo.TransformingMap;

public final class XMPPUserInfoMap extends TransformingMap implements Cloneable {

	public XMPPUserInfoMap(java.util.Map original, boolean encode) {
		super(original, encode);
	}

	// Converts an internal field entry to its public wrapper.
	public Object decodeElement(Object input) {
		// Input that is already wrapped passes through. Any other type fails the cast.
		if (input instanceof XMPPUserInfo)
			return input;

		return new XMPPUserInfo((RegistrationField) input);
	}

	// Converts a public wrapper back to the internal field entry.
	public Object encodeElement(Object input) {
		if (input instanceof RegistrationField)
			return input;

		return ((XMPPUserInfo) input).data;
	}


	public XMPPUserInfo item(Object key) {
		return (XMPPUserInfo) get(key);
	}

	/**
	 * Hashtable refuses null keys and values, so a map holding a null key cannot be cloned. The
	 * encode flag carries over.
	 */
	public Object clone() throws CloneNotSupportedException {
		java.util.Hashtable h = new java.util.Hashtable();

		for (Object key : keySet())
			h.put(key, ((XMPPUserInfo) get(key)).clone());

		return new XMPPUserInfoMap(h, encode);
	}
}
