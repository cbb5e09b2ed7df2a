/*
 * Joins the transfer and SSL listener interfaces into one client event type.
 */
package EvnoTo;

public interface ClientEventSink extends TransferEventListener, SslEventListener {
}
