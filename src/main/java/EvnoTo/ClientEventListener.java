/*
 * Combines connection and SSL callbacks into a single listener type.
 */
package EvnoTo;

public interface ClientEventListener extends DaemonEventListener, SslListener {

}
