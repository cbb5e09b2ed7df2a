package elvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.KeyStore;

import org.junit.Test;

import EvnoTo.CertManager;
import EvnoTo.TelteTixException;

/**
 * Certmgr on a PKCS#12 store that keytool made for this run. The component is set up through its
 * own setters and its engine does the work, behind the licence check.
 */
public class CertmgrTest {

  static CertManager engine(Certmgr mgr) throws Exception {
    Field f = Certmgr.class.getDeclaredField("engine");
    f.setAccessible(true);
    return (CertManager) f.get(mgr);
  }

  @Test
  public void listsStoreAndExportsAndImportsPkcs12() throws Exception {
    final StringBuilder listed = new StringBuilder();
    Certmgr mgr = new Certmgr();
    mgr.addCertmgrEventListener(new DefaultCertmgrEventListener() {
      public void certList(CertmgrCertListEvent e) {
        listed.append(e.certSubject).append(e.hasPrivateKey ? " key\n" : "\n");
      }
    });
    String store = LoopbackPeers.keyStore().getPath();
    mgr.setCertStoreType(Certmgr.cstPFXFile);
    mgr.setCertStore(store);
    mgr.setCertStorePassword(LoopbackPeers.PASSWORD);
    // One line per entry: subject, serial number, signature algorithm, whether it holds a key.
    String list = engine(mgr).getCertList();
    assertTrue(list, list.startsWith("CN=127.0.0.1\t") && list.trim().endsWith("\ttrue"));
    assertEquals("CN=127.0.0.1 key\n", listed.toString());

    mgr.setCert(new Certificate(Certificate.cstPFXFile, store, LoopbackPeers.PASSWORD, "*"));
    File out = new File(Files.createTempDirectory("certmgr").toFile(), "out.p12");
    engine(mgr).exportPkcs12(out.getPath(), "new-pass");
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (FileInputStream in = new FileInputStream(out)) {
      ks.load(in, "new-pass".toCharArray());
    }
    String alias = ks.aliases().nextElement();
    assertTrue(ks.isKeyEntry(alias));

    Certificate back = new Certificate(Certificate.cstPFXFile, out.getPath(), "new-pass", "*");
    assertEquals(mgr.getCert().getThumbprintSHA1(), back.getThumbprintSHA1());
  }

  @Test
  public void certExtensionsAreEmptyWithoutCertificate() throws Exception {
    assertEquals(0, new Certmgr().getCertExtensions().size());
  }

  @Test
  public void wrongStorePasswordIsAnError() throws Exception {
    Certmgr mgr = new Certmgr();
    mgr.setCertStoreType(Certmgr.cstPFXFile);
    mgr.setCertStore(LoopbackPeers.keyStore().getPath());
    mgr.setCertStorePassword("wrong");
    try {
      engine(mgr).getCertList();
      fail("a wrong password opened the store");
    } catch (TelteTixException e) {
      assertTrue(e.getMessage(), e.errorCode != 0);
    }
  }

  @Test
  public void componentRefusesWithoutLicence() throws Exception {
    Certmgr mgr = new Certmgr();
    mgr.setRuntimeLicense("any key");
    try {
      mgr.listStoreCertificates();
      fail("the licence check let a call through");
    } catch (ElvoVoException e) {
      assertEquals(EvnoTo.Dispatcher.LICENSE_ERROR, e.getCode());
    }
  }
}
