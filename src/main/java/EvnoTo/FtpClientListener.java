package EvnoTo;

/**
 * Joins the HTML mail client (HtmlMailEvents) and SSL callback sets so one object can receive both.
 */
public interface FtpClientListener extends HtmlMailEvents, SslEventListener {
}
