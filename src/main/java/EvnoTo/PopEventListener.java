/*
 * Joins the protocol and SSL callback sets into one type, adding nothing.
 */
package EvnoTo;

public interface PopEventListener extends ProtocolEventSink, SslEventListener {
}
