package EvnoTo;

/**
 * A form field stored as a MIME part. value stays a string until the multipart submit copies it
 * into the part data.
 */
public class FormVar extends MimePart {
	public String value;  // The value or data of the object.

	/**
	 * Initializes default settings.
	 */
	public FormVar() {
		this("", "");
	}

	/**
	 * A simple form field with an associated value.
	 */
	public FormVar(String fieldName, String fieldValue) {
		this.setName(fieldName);
		this.value = fieldValue;
		this.setDisposition("form-data");
	}

	@Override
	public String getHeaderText() {
		// Always empty, whatever header text was set.
		return "";
	}

	/**
	 * Creates a copy of this form variable.
	 */
	public Object clone()
			throws CloneNotSupportedException {
		return super.clone();
	}
}
