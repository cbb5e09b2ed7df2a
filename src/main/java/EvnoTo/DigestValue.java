package EvnoTo;

/** This class represents an ASN.1 subtype for the DIGEST OF DATA. */
public class DigestValue extends OctetStringValue {
	
}
