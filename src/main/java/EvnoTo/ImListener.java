/*
 * Joins the instant-messaging callbacks and the SSL event callbacks in one listener type.
 */
package EvnoTo;

public interface ImListener extends ImEventListener, SslEventListener
{
}
