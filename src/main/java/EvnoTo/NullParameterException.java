package EvnoTo;

public class NullParameterException extends IllegalArgumentException {

	public NullParameterException(String name) {
		super(new StringBuffer("Parameter ").append(name).append(" cannot be null.").toString());
	}

}
