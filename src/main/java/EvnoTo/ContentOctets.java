package EvnoTo;

/**
 * Octet string type used as the decode target for ContentInfo2 content.
 */
public class ContentOctets extends OctetStringValue{
}
