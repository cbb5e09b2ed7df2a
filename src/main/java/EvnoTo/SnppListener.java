/*
 * Joins the SNPP callbacks and the SSL event callbacks in one listener type.
 */
package EvnoTo;

public interface SnppListener extends SnppEventListener, SslEventListener
{
}
