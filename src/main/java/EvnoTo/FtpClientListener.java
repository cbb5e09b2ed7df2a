package EvnoTo;

/**
 * Joins the FTP and SSL callback sets so one object can receive both.
 */
public interface FtpClientListener extends HtmlMailEvents, SslEventListener {
}
