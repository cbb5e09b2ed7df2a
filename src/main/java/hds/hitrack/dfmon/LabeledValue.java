/*
 * Holds a numeric code, its display text and a count, all mutable.
 */
package hds.hitrack.dfmon;

class LabeledValue {
	int code;
	String text;
	int count;

	LabeledValue(int code, String text, int count) {
		this.code = code;
		this.text = text;
		this.count = count;
	}
}
