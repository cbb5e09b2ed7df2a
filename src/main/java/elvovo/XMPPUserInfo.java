/*
 * Public wrapper over a RegistrationField record pairing a field name with its value. The wrapper
 * can be built empty, from a name and value, or around an existing record. The setters write into
 * the shared record, and clone wraps the record's own clone.
 */
package elvovo;

import EvnoTo.TelteTixException;
import EvnoTo.RegistrationField;

public class XMPPUserInfo implements Cloneable {
	public RegistrationField data = null;

	public XMPPUserInfo() {
		data = new RegistrationField();
	}

	public XMPPUserInfo(String field, String value) {
		data = new RegistrationField(field, value);
	}

	public XMPPUserInfo(RegistrationField data) {
		this.data = data;
	}

	public String getField() {
		return data.name;
	}

	/**
	 * Any TelteTixException from the record is rethrown as ElvoVoException, so callers deal
	 * with one exception type.
	 */
	public void setField(String field) throws ElvoVoException {
		try {
			data.name = field;
		}
		catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	public String getValue() {
		return data.value;
	}

	/**
	 * Uses the same exception conversion as setField: a TelteTixException is rethrown as
	 * ElvoVoException.
	 */
	public void setValue(String value) throws ElvoVoException {
		try {
			data.value = value;
		}
		catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}


	public Object clone() throws CloneNotSupportedException {
		return new XMPPUserInfo((RegistrationField) data.clone());
	}

}
