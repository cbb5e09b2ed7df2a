package MiteRex;

/**
 * Receives an engine's TLS log lines and decides on the peer's certificate (accept[0]).
 */
public interface CertSink {
   void dispatchLog(String message);

   void onCertificateCheck(byte[] certEncoded, String certEffectiveDate, String certExpirationDate,
      String certPublicKeyAlgorithm, boolean[] accept);
}
