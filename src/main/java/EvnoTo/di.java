package EvnoTo;

/**
 * Declares no members of its own; it only combines b4 with the TLS events (SslEventListener).
 */
public interface di extends b4, SslEventListener {

}
