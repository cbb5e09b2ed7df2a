/*
 * Joins the feed-listener and SSL event callbacks into one interface.
 */
package EvnoTo;

public interface ProtocolListener extends RssFeedListener, SslEventListener
{
}
