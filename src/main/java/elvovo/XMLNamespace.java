/*
 * Public wrapper over a NameEntry record pairing a namespace prefix with its URI. The wrapper can
 * be built empty, from a prefix and URI, or around an existing record. The setters write straight
 * into the shared record, so any list holding the same record sees the change. clone wraps the
 * record's own clone.
 */
package elvovo;

import EvnoTo.TelteTixException;
import EvnoTo.NameEntry;

public class XMLNamespace implements Cloneable {
	public NameEntry data = null;

	public XMLNamespace() {
		data = new NameEntry();
	}

	public XMLNamespace(String prefix, String uri) {
		data = new NameEntry(prefix, uri);
	}

	public XMLNamespace(NameEntry data) {
		this.data = data;
	}

	public String getPrefix() {
		return data.prefix;
	}

	/**
	 * Any TelteTixException from the record is rethrown as ElvoVoException, so callers deal
	 * with one exception type.
	 */
	public void setPrefix(String prefix) throws ElvoVoException {
		try {
			data.prefix = prefix;
		}
		catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	public String getURI() {
		return data.uri;
	}

	/**
	 * Uses the same exception conversion as setPrefix: a TelteTixException is rethrown as
	 * ElvoVoException.
	 */
	public void setURI(String uri) throws ElvoVoException {
		try {
			data.uri = uri;
		}
		catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}


	public Object clone() throws CloneNotSupportedException {
		return new XMLNamespace((NameEntry) data.clone());
	}
}
