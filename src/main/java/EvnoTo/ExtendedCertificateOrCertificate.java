/*
 * Models a two-way ASN.1 choice between a certificate and an extended certificate: encodeTo writes
 * whichever field is set, and decodeFrom picks the field by peeking at the next tag without
 * consuming it.
 */
package EvnoTo;

/**
 * Represents an choice for the ExtendedCertificateOrCertificate structure
 *
 */
public class ExtendedCertificateOrCertificate extends AsnChoiceBase
{
  /**
   * The Certificate
   */
  public TbsCertificate certificate;
  /**
   * The Extended certificate.
   */
  public CertificateInfo extendedCertificate;

  public static final int ERROR_NO_CHOICE = 226;

  public ExtendedCertificateOrCertificate()
  {
    certificate = null;
    extendedCertificate = null;
  }

  /**
   * @inheritDoc
   */
  public void encodeTo(Asn1Stream s)
    throws TelteTixException
  {
    if (certificate == null && extendedCertificate == null)
    {
      throw new TelteTixException(ERROR_NO_CHOICE, "None of the choices were specified in ExtendedCertificateOrCertificate.");
    }
    // If both fields are set, only certificate is written.
    if (certificate != null)
    {
      certificate.encodeTo(s);
    }
    else if (extendedCertificate != null)
    {
      extendedCertificate.encodeTo(s);
    }
  }

  /**
   * @inheritDoc
   */
  public void decodeFrom(Asn1Stream s)
    throws TelteTixException
  {
    // Both fields are cleared first, so a reused instance holds only the newly decoded
    // alternative.
    certificate = null;
    extendedCertificate = null;
    // Tag 0xA0, context-specific constructed [0], selects extendedCertificate; 0x30, SEQUENCE,
    // selects certificate; any other tag is error 222.
    if (s.peekTag() == 0xA0)
    {
      extendedCertificate = new CertificateInfo();
      extendedCertificate.decodeFrom(s);
    }
    else if (s.peekTag() == 0x30)
    {
      certificate = new TbsCertificate();
      certificate.decodeFrom(s);
    }
    else
    {
      throw new TelteTixException(222, "Unrecognized ASN type found in ExtendedCertificateOrCertificate.");
    }
  }
}
