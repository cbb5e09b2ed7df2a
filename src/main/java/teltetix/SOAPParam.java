/*
 * Wraps a ReportPage so its name, value and attributes strings can be read and set through
 * bean-style accessors, with each setter rethrowing ControlException as TelteTixException. No
 * state lives here beyond the delegate. clone copies the ReportPage and wraps the copy, so the
 * fields of the clone change independently.
 */
package teltetix;

import MiteRex.ControlException;
import MiteRex.ReportPage;

public class SOAPParam implements Cloneable {

  public ReportPage delegate = null;

	public SOAPParam() {
		this.delegate = new ReportPage();
	}

	public SOAPParam(String name, String value) {
		this.delegate = new ReportPage(name, value);
	}

	/**
	 * Shares the given page without copying it, so any other holder of the page sees changes made
	 * here.
	 */
	public SOAPParam(ReportPage delegate) {
		this.delegate = delegate;
	}

	public String getAttrs() {
		return this.delegate.attributes;
	}

	/**
	 * A ControlException is rethrown as TelteTixException, so callers handle a single exception type.
	 */
	public void setAttrs(String attrs) throws TelteTixException {
		try {
			this.delegate.attributes = attrs;
		} catch (ControlException e) {
			throw new TelteTixException(e);
		}
	}

	public String getName() {
		return this.delegate.name;
	}

	public void setName(String name) throws TelteTixException {
		try {
			delegate.name = name;
		} catch (ControlException e) {
			throw new TelteTixException(e);
		}
	}

	public String getValue() {
		return this.delegate.value;
	}

	public void setValue(String value) throws TelteTixException {
		try {
			delegate.value = value;
		} catch (ControlException e) {
			throw new TelteTixException(e);
		}
	}

	public Object clone() throws CloneNotSupportedException {
		return new SOAPParam((ReportPage)this.delegate.clone());
	}

}
