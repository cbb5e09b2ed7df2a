/*
 * Adds no members; its only constructor passes owner and context to k.
 */
package EvnoTo;

public class dj extends k {

    public dj(Object owner, Object context) {
        super(owner, context);
    }
}
