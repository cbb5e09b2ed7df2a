/*
 * Unchecked exception that reports a named parameter was passed as null.
 */
package EvnoTo;

public class NullParameterException extends IllegalArgumentException {

	public NullParameterException(String name) {
		// String concatenation turns a null name into the literal text "null".
		super("Parameter " + name + " cannot be null.");
	}

}
