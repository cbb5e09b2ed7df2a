package elvovo;

import EvnoTo.TelteTixException;

/**
		Holds a name/value pair (both must be strings).
*/
public class FormVar implements Cloneable {

	/**
	 * Every accessor goes through this delegate.
	 */
	public EvnoTo.FormVar delegate = null;

	public FormVar() {
		delegate = new EvnoTo.FormVar();
	}
	/** Constructor with initial values specified. */
	public FormVar(String n, String v) {
		delegate = new EvnoTo.FormVar(n, v);
	}

	/**
	 * Wraps the given object without copying, so a change made through either object shows in
	 * both.
	 */
	public FormVar(EvnoTo.FormVar delegate) {
		this.delegate = delegate;
	}

	/**
		A variable's name.
	*/
	public String getName() {
		return delegate.name;
	}
	/**
		A variable's name.
	*/
	public void setName(String name) throws ElvoVoException {
		// Delegate rejections are rethrown as ElvoVoException.
		try {
			 delegate.setName(name);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
		A variable's value.
	*/
	public String getValue() {
		return delegate.value;
	}
	/**
		A variable's value.
	*/
	public void setValue(String value) throws ElvoVoException {
		try {
			delegate.value = value;
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
	 * Clones the delegate instead of sharing it, so the copy does not follow later changes to this
	 * object.
	 */
	public Object clone() throws CloneNotSupportedException {
		return new FormVar((EvnoTo.FormVar) delegate.clone());
	}
}
