package EvnoTo;

/**
 * What an FTPS component listens to: the FTP events and the SSL events.
 */
public interface IpComponent extends FtpListener, SslEventListener {
}
