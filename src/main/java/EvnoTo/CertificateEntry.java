/*
 * Pairs a name with a certificate choice; the name starts empty and the certificate null.
 */
package EvnoTo;

public class CertificateEntry
{
  public String name;
  public ExtendedCertificateOrCertificate certificate;

  public CertificateEntry()
  {
    name = "";
    certificate = null;
  }
}
