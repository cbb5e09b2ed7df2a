/*
 * Adds no members; its only constructor passes owner and context to dn.
 */
package EvnoTo;

public class dm extends dn {

    public dm(Object owner, Object context) {
        super(owner, context);
    }
}
