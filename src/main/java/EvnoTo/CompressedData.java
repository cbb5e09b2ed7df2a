package EvnoTo;

/**
 * The CompressedData SEQUENCE of a content info, kept as its encoded content.
 */
public class CompressedData extends Asn1Object {

	public CompressedData() {
		tag = 0x30;
	}
}
