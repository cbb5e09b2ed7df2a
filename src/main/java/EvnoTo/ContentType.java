package EvnoTo;

/**
 * Content type OID. Its dotted value is compared as a string in CertBag.
 */
public class ContentType extends Asn1Oid{
}
