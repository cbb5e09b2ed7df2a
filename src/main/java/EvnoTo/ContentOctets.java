package EvnoTo;

/**
 * Octet string type used as the decode target for CertBag content.
 */
public class ContentOctets extends OctetStringValue{
}
