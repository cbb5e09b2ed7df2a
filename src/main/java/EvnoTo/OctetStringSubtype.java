package EvnoTo;

/** This class represents an ASN.1 OCTET STRING subtype derived from OctetStringValue.
 */
public class OctetStringSubtype extends OctetStringValue {
	
}
