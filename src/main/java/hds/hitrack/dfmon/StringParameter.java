/*
 * Holds a labelled string setting with its initial value, shown upper-cased when flag 0x2000 is
 * set.
 */
package hds.hitrack.dfmon;

/**
 * String Parameter
 */
final class StringParameter extends Setting {

	String value7;
	String initialValue;


	StringParameter(String label, String value) {
		super(label, 8);
		value7 = value;
		initialValue = value7;
	}


	String getDisplayValue() {

		if ((flags & 0x2000) != 0)
			return value7.toUpperCase();
		else
			return value7;
	}


	void setValue2(String newValue) {
		value7 = newValue;
		// Clears bit 0, and every bit above 15, of the inherited flags, then sets bit 1.
		flags &= 0xfffe;
		flags |= 2;
	}

}
