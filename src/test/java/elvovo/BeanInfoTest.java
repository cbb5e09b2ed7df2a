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
  }
}
