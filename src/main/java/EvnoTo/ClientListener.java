/*
 * Combines the SMPP and SSL event callbacks into one listener type.
 */
package EvnoTo;

public interface ClientListener extends SmppEventListener, SslEventListener {

}
