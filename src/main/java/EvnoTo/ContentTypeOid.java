package EvnoTo;

/** This class represents an ASN.1 OID specifying the content type of a ContentInfo structure. */
public class ContentTypeOid extends Asn1Oid {

}
