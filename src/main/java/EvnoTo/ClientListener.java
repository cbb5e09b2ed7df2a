package EvnoTo;

/**
 * Combines client events and SSL events so that one object receives both.
 */
public interface ClientListener extends ClientEventListener2, SslEventListener {

}
