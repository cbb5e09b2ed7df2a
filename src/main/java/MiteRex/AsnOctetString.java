/*
 * Adds no members and behaves as its OctetString parent does.
 */
package MiteRex;

public class AsnOctetString extends OctetString {
}
