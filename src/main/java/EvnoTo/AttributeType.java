/*
 * Adds nothing to Asn1Oid and is coded exactly as an Asn1Oid.
 */
package EvnoTo;

public class AttributeType extends Asn1Oid {

}
