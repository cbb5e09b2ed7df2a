/*
 * Adds nothing to OctetStringValue; all its encoding and decoding come from there.
 */
package EvnoTo;

public class EncapsulatedData extends OctetStringValue {
}
