package elvovo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;

import org.junit.Test;

/**
 * A bean builder describes each component through its BeanInfo: every descriptor names accessors
 * that exist (else the BeanInfo returns null), and the named editors load and map their tags.
 */
public class BeanInfoTest {

  static void describes(Class component, Class beanInfo, String property, String tag) throws Exception {
    assertNotNull(beanInfo.getName(), ((BeanInfo) beanInfo.newInstance()).getPropertyDescriptors());
    BeanInfo info = Introspector.getBeanInfo(component);
    boolean found = false;
    for (PropertyDescriptor d : info.getPropertyDescriptors()) {
      if (!d.getName().equals(property)) continue;
      PropertyEditor editor = (PropertyEditor) d.getPropertyEditorClass().newInstance();
      editor.setAsText(tag);
      assertTrue(tag, java.util.Arrays.asList(editor.getTags()).contains(editor.getAsText()));
      found = true;
    }
    assertTrue(component.getName() + "." + property, found);
  }

  @Test
  public void issue10Components() throws Exception {
    describes(Https.class, HttpsBeanInfo.class, "authScheme", "authDigest");
    describes(Ftps.class, FtpsBeanInfo.class, "transferMode", "tmBinary");
    describes(Certmgr.class, CertmgrBeanInfo.class, "certStoreType", "cstPFXFile");
  }

  @Test
  public void issue11Components() throws Exception {
    describes(Ipports.class, IpportsBeanInfo.class, "SSLStartMode", "sslImplicit");
    describes(Telnets.class, TelnetsBeanInfo.class, "SSLStartMode", "sslExplicit");
    describes(Ipdaemons.class, IpdaemonsBeanInfo.class, "SSLStartMode", "sslNone");
    describes(Snpps.class, SnppsBeanInfo.class, "SSLStartMode", "sslImplicit");
    describes(Soaps.class, SoapsBeanInfo.class, "authScheme", "authDigest");
    describes(Rsss.class, RsssBeanInfo.class, "authScheme", "authDigest");
    describes(Rests.class, RestsBeanInfo.class, "authScheme", "authDigest");
    describes(Webforms.class, WebformsBeanInfo.class, "authScheme", "authDigest");
    describes(Webuploads.class, WebuploadsBeanInfo.class, "authScheme", "authDigest");
    describes(Smpps.class, SmppsBeanInfo.class, "SSLStartMode", "sslImplicit");
    describes(Smtps.class, SmtpsBeanInfo.class, "SSLStartMode", "sslImplicit");
    describes(Filemailers.class, FilemailersBeanInfo.class, "SSLStartMode", "sslImplicit");
    describes(Pops.class, PopsBeanInfo.class, "SSLStartMode", "sslImplicit");
    describes(Nntps.class, NntpsBeanInfo.class, "SSLStartMode", "sslImplicit");
    describes(Imaps.class, ImapsBeanInfo.class, "SSLStartMode", "sslImplicit");
    describes(Webdavs.class, WebdavsBeanInfo.class, "authScheme", "authDigest");
    describes(Ldaps.class, LdapsBeanInfo.class, "SSLStartMode", "sslImplicit");
    describes(Xmpps.class, XmppsBeanInfo.class, "SSLStartMode", "sslImplicit");
    describes(Atoms.class, AtomsBeanInfo.class, "authScheme", "authDigest");
    describes(Htmlmailers.class, HtmlmailersBeanInfo.class, "SSLStartMode", "sslImplicit");
  }
}
