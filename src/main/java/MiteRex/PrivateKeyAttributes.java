/*
 * Adds nothing and behaves exactly as its OctetString parent does.
 */
package MiteRex;

public class PrivateKeyAttributes extends OctetString {
}
