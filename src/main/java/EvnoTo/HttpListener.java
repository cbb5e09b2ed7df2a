/*
 * Joins the SOAP event callbacks and the SSL event callbacks in one listener type.
 */
package EvnoTo;

public interface HttpListener extends SoapEventListener, SslEventListener
{
}
