/*
 * Encodes and decodes an RSA private key SEQUENCE: a version, eight integers in fixed order, then
 * an optional other-prime-infos SEQUENCE. The optional part's definite flag marks presence.
 * Decoding sets it by peeking for tag 48 after the coefficient, and encoding writes the part only
 * when the flag is set.
 */
package EvnoTo;

/** This class represents an RSA private key structure. */
public class RsaPrivateKeyStructure extends Asn1Object {

	public VersionNumber version = new VersionNumber();
	public BigIntegerValue modulus = new BigIntegerValue();
	public BigIntegerValue publicExponent = new BigIntegerValue();
	public BigIntegerValue privateExponent = new BigIntegerValue();
	public BigIntegerValue prime1 = new BigIntegerValue();
	public BigIntegerValue prime2 = new BigIntegerValue();
	public BigIntegerValue exponent1 = new BigIntegerValue();
	public BigIntegerValue exponent2 = new BigIntegerValue();
	public BigIntegerValue coefficient = new BigIntegerValue();
	public OtherPrimeInfos otherPrimeInfos = new OtherPrimeInfos();

	public RsaPrivateKeyStructure() {
		tag = 48;
	}
									   					
	public void encodeTo(Asn1Stream obuffer) throws TelteTixException {
		Asn1Stream buffer = new Asn1Stream();

		version.encodeTo(buffer);
		modulus.encodeTo(buffer);
		publicExponent.encodeTo(buffer);
		privateExponent.encodeTo(buffer);
		prime1.encodeTo(buffer);
	    prime2.encodeTo(buffer);
		exponent1.encodeTo(buffer);
		exponent2.encodeTo(buffer);
		coefficient.encodeTo(buffer);

		if (otherPrimeInfos.definite) {
			// The tag is reset to 48 before writing, so the optional part goes out as a SEQUENCE
			// even if its tag was changed.
			otherPrimeInfos.tag = 48;
			otherPrimeInfos.encodeTo(buffer);
		}

		buffer.tag = tag;
		obuffer.writeElement(buffer.toByteArray(), buffer.elementTag, buffer.elementSize, buffer.elementFlags);
	}

	public void decodeFrom(Asn1Stream sbuffer) throws TelteTixException {
    	Asn1Stream buffer = sbuffer.enterConstructed();
		checkTag(buffer);

		version.decodeFrom(buffer);
		modulus.decodeFrom(buffer);
		publicExponent.decodeFrom(buffer);
		privateExponent.decodeFrom(buffer);
		prime1.decodeFrom(buffer);
	    prime2.decodeFrom(buffer);
		exponent1.decodeFrom(buffer);
		exponent2.decodeFrom(buffer);
		coefficient.decodeFrom(buffer);
		
		// Any element other than a SEQUENCE after the coefficient leaves the part absent, and that
		// element is not consumed here.
		if (buffer.peekTag() == 48) {
			otherPrimeInfos.definite = true;
			otherPrimeInfos.decodeFrom(buffer);
		}
		else
			otherPrimeInfos.definite = false;

		buffer.exitConstructed();
 	}

}
