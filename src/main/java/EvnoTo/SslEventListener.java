/*
 * Receives SSL status text and server certificate details for acceptance.
 */
package EvnoTo;

public interface SslEventListener
{
  public void fireSSLStatus(String snMessage);

  public void fireSSLServerAuthentication(byte[] rgbCertEncoded, String snCertSubject, String snCertIssuer, String snStatus, boolean[] bAccept);
}
