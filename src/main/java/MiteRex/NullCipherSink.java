package MiteRex;

/** The SHA-1 digest (java.security), the hash the certificate signer and RsaSigner take by this name. */
public class NullCipherSink extends HashAlgorithm {
  public NullCipherSink() {
    super("SHA-1");
  }
}
