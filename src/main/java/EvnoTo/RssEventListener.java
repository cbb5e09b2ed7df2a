/*
 * Joins the Atom and SSL event callbacks into one listener type and declares no members of its
 * own.
 */
package EvnoTo;

public interface RssEventListener extends AtomEventListener, SslEventListener {
}
