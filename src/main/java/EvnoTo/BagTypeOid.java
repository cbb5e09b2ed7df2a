/*
 * Adds nothing to Asn1Oid; SafeBag uses it for the bag type identifier.
 */
package EvnoTo;

public class BagTypeOid extends Asn1Oid {
}
