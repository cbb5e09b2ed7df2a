/*
 * Minimal cursor: call advance until it returns false, and read current after each true.
 */
package EvnoTo;

public interface Enumerator {
    boolean advance();
    Object current();
}
