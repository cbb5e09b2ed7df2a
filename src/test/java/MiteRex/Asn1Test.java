package MiteRex;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The certificate and PKCS #12 stores behind CertificateInfo (the engines' certificate object), on
 * files made by keytool at test time: BER decoding, the PBE key derivation and the bag ciphers.
 */
public class Asn1Test {

  private static File dir;
  private static X509Certificate jdkCert;

  private static void run(String... cmd) throws Exception {
    Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
    p.getInputStream().readAllBytes();
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    assertEquals(String.join(" ", cmd), 0, p.exitValue());
  }

  private static byte[] read(String name) throws Exception {
    return Files.readAllBytes(new File(dir, name).toPath());
  }

  @BeforeClass
  public static void makeFiles() throws Exception {
    dir = Files.createTempDirectory("miterex-asn1").toFile();
    String keytool = System.getProperty("java.home") + "/bin/keytool";
    // The legacy PKCS #12 algorithms (3DES key bag, RC2-40 certificate bag) are the ones the
    // store decrypts.
    run(keytool, "-J-Dkeystore.pkcs12.legacy", "-genkeypair", "-alias", "t", "-keyalg", "RSA", "-keysize", "2048",
        "-dname", "CN=miterex test,O=Test", "-validity", "30", "-storetype", "PKCS12", "-keystore", "ks.p12",
        "-storepass", "secret", "-keypass", "secret");
    run(keytool, "-exportcert", "-rfc", "-alias", "t", "-keystore", "ks.p12", "-storepass", "secret", "-file", "cert.pem");
    jdkCert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(read("cert.pem")));
  }

  @Test
  public void pemCertificateDecodes() throws Exception {
    CertificateInfo cert = new CertificateInfo(read("cert.pem"));
    byte[] der = jdkCert.getEncoded();
    assertArrayEquals(der, cert.getCertificateBytes());
    assertEquals("O=Test, CN=miterex test", cert.getSubjectName());
    assertEquals(cert.getSubjectName(), cert.getIssuer());
    assertEquals(jdkCert.getSerialNumber(), new BigInteger(cert.getSerial(), 16));
    assertEquals("RSA", cert.getKeyAlgorithm());
    assertEquals(1, cert.getKeyType());
    assertEquals(3, cert.getVersion());
    assertTrue(cert.getSHA1Thumbprint().equalsIgnoreCase(StringUtil.toHex(MessageDigest.getInstance("SHA-1").digest(der))));
    assertEquals(((RSAPublicKey) jdkCert.getPublicKey()).getModulus(), ((RSAPublicKey) cert.getPublicKey()).getModulus());
    assertEquals(0, cert.checkValidity());
  }

  @Test
  public void pkcs12KeyAndCertificateDecrypt() throws Exception {
    CertificateInfo cert = new CertificateInfo(3, read("ks.p12"), "secret", "*");
    assertEquals("O=Test, CN=miterex test", cert.getSubjectName());
    assertArrayEquals(jdkCert.getEncoded(), cert.getCertificateBytes());
    assertEquals(1, cert.getKeyType());
    RSAPrivateCrtKey key = (RSAPrivateCrtKey) cert.getPrivateKey();
    assertEquals(((RSAPublicKey) jdkCert.getPublicKey()).getModulus(), key.getModulus());
  }

  @Test
  public void certFilterMatchesBySha1ThumbprintAlone() throws Exception {
    byte[] pem = read("cert.pem");
    CertFilter filter = new CertFilter();
    filter.sha1Filter = new CertificateInfo(pem).getSHA1Thumbprint();
    boolean[] accept = {false};
    filter.matches(pem, "", "", "", accept);
    assertTrue(accept[0]);
    filter.md5Filter = new CertificateInfo(pem).getMD5Thumbprint();
    filter.sha1Filter = "00";
    accept[0] = false;
    filter.matches(pem, "", "", "", accept);
    assertFalse(accept[0]);
  }

  @Test
  public void rsaSignaturesWithSha2HashesVerifyInTheJdk() throws Exception {
    RsaSigner signer = new RsaSigner();
    RsaKeyParts kp = signer.generateKeyPair(false);
    PublicKey pub = KeyFactory.getInstance("RSA").generatePublic(
        new RSAPublicKeySpec(new BigInteger(1, kp.modulus), new BigInteger(1, kp.publicExponent)));
    for (String hash : new String[] {"SHA256", "SHA384", "SHA512"}) {
      byte[] sig = signer.sign("abc".getBytes(), HashAlgorithm.getInstance(hash));
      Signature jdk = Signature.getInstance(hash + "withRSA");
      jdk.initVerify(pub);
      jdk.update("abc".getBytes());
      assertTrue(hash, jdk.verify(sig));
      assertTrue(hash, signer.verify("abc".getBytes(), HashAlgorithm.getInstance(hash), sig));
    }
  }

  /** The stores' PEM and SSH key matcher. */
  @Test
  public void regexReplaceFirstKeepsTheRestOfTheInput() {
    RegexMatcher m = new RegexMatcher("b+", 0);
    assertTrue(m.matches("aabbcc"));
    assertEquals("aaXcc", m.replaceFirst("X"));
  }

  @Test
  public void regexReplaceWithoutAMatchKeepsTheInput() {
    assertEquals("abc", RegexMatcher.replaceRegex("abc", ",", ";"));
    RegexMatcher m = new RegexMatcher("x", 0);
    assertFalse(m.matches("abc"));
    assertEquals("abc", m.replaceFirst("y"));
  }

  @Test
  public void pkcs12WrongPasswordIsRefused() throws Exception {
    try {
      new CertificateInfo(3, read("ks.p12"), "wrong", "*");
      fail("a wrong password opened the store");
    } catch (ControlException e) {
      assertEquals(271, e.errorCode);
    }
  }
}
