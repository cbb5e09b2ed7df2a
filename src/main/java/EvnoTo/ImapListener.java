package EvnoTo;

/**
 * Declares no members of its own; it combines the ImapEvents events with the TLS events (SslEventListener).
 */
public interface ImapListener extends ImapEvents, SslEventListener {

}
