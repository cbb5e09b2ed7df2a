/*
 * Adds nothing to AsnBigInteger; TbsCertificate uses it for the serial number.
 */
package MiteRex;

public class SerialNumber extends AsnBigInteger {
}
