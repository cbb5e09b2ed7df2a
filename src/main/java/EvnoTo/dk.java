package EvnoTo;

/**
 * Declares no members of its own; it combines the dl events with the TLS events (SslEventListener).
 */
public interface dk extends dl, SslEventListener {

}
