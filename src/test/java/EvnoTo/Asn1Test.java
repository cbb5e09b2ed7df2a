package EvnoTo;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * BER reading and writing of the certificate, PKCS #12 and PKCS #7 structures, on files made by
 * keytool and openssl at test time.
 */
public class Asn1Test {

  private static File dir;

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
    dir = Files.createTempDirectory("evnoto-asn1").toFile();
    String keytool = System.getProperty("java.home") + "/bin/keytool";
    run(keytool, "-genkeypair", "-alias", "t", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=evnoto test,O=Test",
        "-validity", "30", "-storetype", "PKCS12", "-keystore", "ks.p12", "-storepass", "secret", "-keypass", "secret");
    run(keytool, "-exportcert", "-alias", "t", "-keystore", "ks.p12", "-storepass", "secret", "-file", "cert.der");
    run("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", "k.pem", "-out", "c.pem",
        "-subj", "/CN=signer", "-days", "2");
    Files.write(new File(dir, "msg.txt").toPath(), "hello\n".getBytes("US-ASCII"));
    run("openssl", "smime", "-sign", "-in", "msg.txt", "-signer", "c.pem", "-inkey", "k.pem", "-outform", "DER",
        "-binary", "-nodetach", "-out", "msg.p7");
  }

  @Test
  public void certificateDecodesAndEncodesBack() throws Exception {
    byte[] der = read("cert.der");
    X509Certificate jdk = (X509Certificate) CertificateFactory.getInstance("X.509")
        .generateCertificate(new ByteArrayInputStream(der));
    TbsCertificate cert = new TbsCertificate();
    cert.decode(der);
    assertEquals(jdk.getSerialNumber(), new BigInteger(cert.tbs.serialNumber.encoded));
    assertEquals("1.2.840.113549.1.1.1", cert.tbs.subjectPublicKeyInfo.algorithm.algorithmOid.value);
    assertEquals(jdk.getSigAlgOID(), cert.signatureAlgorithm.algorithmOid.value);
    assertTrue(cert.tbs.version.definite);
    assertEquals(2, ((IntegerValue) cert.tbs.version.taggedValue).value);
    assertArrayEquals(der, cert.encode());
  }

  @Test
  public void pkcs12DecodesAndEncodesBack() throws Exception {
    byte[] der = read("ks.p12");
    SignedData pfx = new SignedData();
    pfx.decode(der);
    assertEquals(3, pfx.version.value);
    assertEquals("1.2.840.113549.1.7.1", pfx.contentInfo.contentType.value);
    assertTrue(pfx.optionalPart.definite);
    assertTrue(pfx.optionalPart.optionalVersion.value > 0);
    ContentInfoList safes = new ContentInfoList();
    safes.decode(((EncapsulatedData) pfx.contentInfo.content.taggedValue).bytes);
    boolean keyBag = false;
    for (int i = 0; i < safes.contentInfos.size(); i++) {
      ContentInfo safe = (ContentInfo) safes.contentInfos.get(i);
      if (!safe.contentType.value.equals("1.2.840.113549.1.7.1")) continue;
      SafeContentsList bags = new SafeContentsList();
      bags.decode(((EncapsulatedData) safe.content.taggedValue).bytes);
      SafeBag bag = (SafeBag) bags.safeBags.get(0);
      keyBag |= bag.bagId.value.equals("1.2.840.113549.1.12.10.1.2");
      assertTrue(bag.bagAttributes.definite);
    }
    assertTrue(keyBag);
    assertArrayEquals(der, pfx.encode());
  }

  @Test
  public void pkcs7SignedMessageDecodesAndEncodesBack() throws Exception {
    byte[] der = read("msg.p7");
    ContentInfo info = new ContentInfo();
    info.decode(der);
    assertEquals("1.2.840.113549.1.7.2", info.contentType.value);
    Pkcs7SignedData signed = (Pkcs7SignedData) info.content.taggedValue;
    assertEquals("1.2.840.113549.1.7.1", signed.encapsulatedContent.contentType.value);
    assertEquals("hello\n", new String(((EncapsulatedData) signed.encapsulatedContent.content.taggedValue).bytes, "US-ASCII"));
    assertTrue(signed.certificates.definite);
    assertEquals(1, signed.certificates.size());
    assertEquals(1, signed.signerInfos.elements.size());
    assertArrayEquals(der, info.encode());
  }

  @Test
  public void defaultAsymmetricAlgorithmIsRsa() throws Exception {
    assertTrue(AsymmetricAlgorithm.getInstance() instanceof RsaAlgorithm);
  }

  @Test
  public void rsaSignaturesWithSha2HashesVerifyInTheJdk() throws Exception {
    RsaAlgorithm signer = new RsaAlgorithm();
    RsaKeyParts kp = signer.exportKey(false);
    java.security.PublicKey pub = java.security.KeyFactory.getInstance("RSA").generatePublic(
        new java.security.spec.RSAPublicKeySpec(new BigInteger(1, kp.modulus), new BigInteger(1, kp.exponent)));
    for (String hash : new String[] {"SHA256", "SHA384", "SHA512"}) {
      byte[] sig = signer.sign("abc".getBytes(), HashAlgorithm.getInstance(hash));
      java.security.Signature jdk = java.security.Signature.getInstance(hash + "withRSA");
      jdk.initVerify(pub);
      jdk.update("abc".getBytes());
      assertTrue(hash, jdk.verify(sig));
      assertTrue(hash, signer.verify("abc".getBytes(), HashAlgorithm.getInstance(hash), sig));
    }
  }

  @Test
  public void passwordProtectedPemKeyLoads() throws Exception {
    run("openssl", "genrsa", "-des3", "-passout", "pass:x", "-traditional", "-out", "enc.pem", "1024");
    KeyFileStore store = new KeyFileStore();
    store.loadStore(6, new File(dir, "enc.pem").getPath().getBytes(), "x");
    assertNotNull(store.keyEntry.privateKey);
  }

  @Test(expected = TelteTixException.class)
  public void wrongTagIsRefused() throws Exception {
    new SignedData().decode(new byte[] {0x31, 0x00});
  }
  @Test
  public void storedCertificateReadsPkcs12AndPem() throws Exception {
    X509Certificate jdk = (X509Certificate) CertificateFactory.getInstance("X.509")
        .generateCertificate(new ByteArrayInputStream(read("cert.der")));
    StoredCertificate pfx = new StoredCertificate(2, new File(dir, "ks.p12").getPath(), "secret", "*");
    assertEquals(jdk.getSerialNumber(), new java.math.BigInteger(pfx.getSerialNumber(), 16));
    assertTrue(pfx.hasPrivateKey());
    assertNotNull(pfx.getPrivateKey());
    assertEquals("RSA", pfx.getKeyAlgorithm());
    assertEquals(3, pfx.getVersion());
    X509Certificate signer = (X509Certificate) CertificateFactory.getInstance("X.509")
        .generateCertificate(new ByteArrayInputStream(read("c.pem")));
    StoredCertificate pem = new StoredCertificate(new File(dir, "c.pem").getPath());
    assertEquals(signer.getSerialNumber(), new java.math.BigInteger(pem.getSerialNumber(), 16));
    assertTrue(pem.getAlias(), pem.getAlias().contains("CN=signer"));
    try {
      new StoredCertificate(2, new File(dir, "ks.p12").getPath(), "wrong", "*").getSerialNumber();
      fail("wrong store password accepted");
    } catch (TelteTixException e) {
      assertEquals(271, e.errorCode);
    }
  }
  @Test
  public void selfSignedRsaCertificateHasPositiveModulus() throws Exception {
    byte[] pfx = CertificateUtil.buildPkcs12("CN=evnoto self", 7, "secret", 1, null, null, new java.util.Vector(), 1024);
    java.security.KeyStore store = java.security.KeyStore.getInstance("PKCS12");
    store.load(new ByteArrayInputStream(pfx), "secret".toCharArray());
    X509Certificate cert = (X509Certificate) store.getCertificate(store.aliases().nextElement());
    cert.verify(cert.getPublicKey());
    // The modulus (top bit set) is a positive DER INTEGER: 129 content bytes, the first one 0.
    byte[] modulus = ((java.security.interfaces.RSAPublicKey) cert.getPublicKey()).getModulus().toByteArray();
    java.util.HexFormat hex = java.util.HexFormat.of();
    assertTrue(hex.formatHex(cert.getEncoded()).contains("028181" + hex.formatHex(modulus)));
  }
}
