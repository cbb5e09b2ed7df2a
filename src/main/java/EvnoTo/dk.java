package EvnoTo;

/**
 * Declares no members of its own; it combines the dl events with h.
 */
public interface dk extends dl, h {

}
