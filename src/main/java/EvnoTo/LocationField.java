package EvnoTo;

/**
 * One RecipientInfo SEQUENCE of an enveloped message, kept as its encoded content.
 */
public class LocationField extends Asn1Object {

	public LocationField() {
		tag = 0x30;
	}
}
