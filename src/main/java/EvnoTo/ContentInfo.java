/*
 * Encodes and decodes a SEQUENCE of a content-type OID and an optional [0]-tagged content. On
 * decode the OID's dotted string picks which structure parses the content. The content's definite
 * flag records whether any content followed the OID, and encoding writes the content only when
 * that flag is set.
 */
package EvnoTo;

/** This class represents an ASN.1 ContentInfo: a content type OID and optional content.
 */
public class ContentInfo extends Asn1Object {

  	public static final int UNRECOGNIZED_CONTENT_TYPE = 224;	

   	public ContentTypeOid contentType = new ContentTypeOid();
   	
	// The content is context tagged [0]
	public ContextTaggedValue content = new ContextTaggedValue(160);
   	
	public boolean explicitLength = false;

	public ContentInfo()     {
    	tag = 48;
    }

	public ContentInfo(boolean explicitLength)     {
    	tag = 48;
	    this.explicitLength = explicitLength;
    }

    public void encodeTo(Asn1Stream obuffer) throws TelteTixException {
    	Asn1Stream buffer = new Asn1Stream();
    	
		contentType.encodeTo(buffer);

		if (content.definite)
			content.encodeTo(buffer);

		buffer.tag = tag;
		obuffer.writeElement(buffer.toByteArray(), buffer.elementTag, buffer.elementSize, buffer.elementFlags);
	}

    public void decodeFrom(Asn1Stream sbuffer) throws TelteTixException {
    	Asn1Stream buffer = sbuffer.enterConstructed();
    	checkTag(buffer);
    	contentType.decodeFrom(buffer);
    	
    	// An empty remainder means no content, so the content is marked absent and the SEQUENCE is
    	// closed before returning.
    	content.definite = !buffer.atEnd();
    	
    	if (!content.definite) {
    		buffer.exitConstructed();
    		return;
    	}
    	
    	// An unknown OID is not thrown at once; it is held so that exitConstructed still runs on
    	// the SEQUENCE, and it is then raised with code 224.
    	TelteTixException error = null;
    	
    	// The decoder for the content is chosen by the content type OID
    	if (contentType.value.equals("1.2.840.113549.1.7.3"))
    		content.decodeAs(buffer, new SubjectInfo());
		else if (contentType.value.equals("1.2.840.113549.1.7.2")) 
			content.decodeAs(buffer, new Pkcs7SignedData());
		else if (contentType.value.equals("1.2.840.113549.1.7.1"))	
			content.decodeAs(buffer, new EncapsulatedData());
		else if (contentType.value.equals("1.2.840.113549.1.9.16.1.9"))	
			content.decodeAs(buffer, new CompressedData());
		else if (contentType.value.equals("1.2.840.113549.1.7.6"))	
			content.decodeAs(buffer, new SignerInfoWrapper());
		else
			error = new TelteTixException(UNRECOGNIZED_CONTENT_TYPE, "Unrecognized Content-Type object identifier " + contentType.value);
		
    	buffer.exitConstructed();
    	
    	if (error != null)
    		throw error;
	}
}
