package EvnoTo;

/** This class represents an ASN.1 pseudo object that is really a wrapper for mixed context tagged values */
public class ContextTaggedValue extends Asn1Object {
	
	public Asn1Object taggedValue = new Asn1Object();

	/**
	 * The no-argument form uses tag 0; ContentInfo passes 160 for context [0] constructed.
	 */
	public ContextTaggedValue() {
    	tag = 0;
	}

	public ContextTaggedValue(int tag) {
    	this.tag = tag;
	}
	
	public void encodeTo(Asn1Stream obuffer) throws TelteTixException {
		Asn1Stream buffer = new Asn1Stream();  

		// This gives us a chance to specify any value type.
 		taggedValue.encodeTo(buffer);

		buffer.tag = tag;
		obuffer.writeElement(buffer.toByteArray(), buffer.elementTag, buffer.elementSize, buffer.elementFlags);
    }

	public void decodeFrom(Asn1Stream sbuffer) throws TelteTixException {
    	Asn1Stream buffer = sbuffer.enterTagged();
		checkTag(buffer);

		taggedValue.decodeFrom(buffer);
	}
	
	/**
	 * Replaces taggedValue with the given decoder, so the caller picks the content type; this
	 * element's own tag is checked first.
	 */
	public void decodeAs(Asn1Stream sbuffer, Asn1Object decoder) throws TelteTixException {
    	Asn1Stream buffer = sbuffer.enterConstructed();
    	checkTag(buffer);
    	taggedValue = decoder;
    	taggedValue.decodeFrom(buffer);
    	buffer.exitConstructed();
	}
}
