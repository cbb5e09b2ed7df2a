/*
 * An AsnBigInteger subtype that adds no members or behavior of its own.
 */
package MiteRex;

public class SimpleComponent extends AsnBigInteger {

}
