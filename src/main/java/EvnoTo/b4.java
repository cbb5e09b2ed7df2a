package EvnoTo;

/**
 * One of the two callback types that di combines. Nothing calls a member of it.
 */
public interface b4 {
}
