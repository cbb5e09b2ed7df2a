package EvnoTo;

/**
 * Declares no members of its own; it only combines b4 and h.
 */
public interface di extends b4, h {

}
