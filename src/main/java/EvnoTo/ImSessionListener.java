/*
 * Joins the session event callbacks and the SSL event callbacks in one listener type.
 */
package EvnoTo;

public interface ImSessionListener extends ImSessionEventListener, SslEventListener
{
}
