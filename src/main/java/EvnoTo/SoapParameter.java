/*
 * Holds one SOAP parameter's name, value and attribute text; the shorter constructors fill the
 * missing parts with empty strings, and clone returns the superclass copy.
 */
package EvnoTo;

public class SoapParameter  extends RecordBase  {

	public String name;

	public String value;

	public String attributes;

	public SoapParameter() {
		this("", "", "");  }

	public SoapParameter(String pName, String pValue) {
		this(pName, pValue, "");  }

	public SoapParameter(String pName, String pValue, String pAttributes) {
		super();
		this.name = pName;
		this.value = pValue;
		this.attributes = pAttributes;  }

	public Object clone()
		throws CloneNotSupportedException {

		SoapParameter copy = (SoapParameter) super.clone();

		return copy;
	}

}
