package teltetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;

import org.junit.Test;

/**
 * java.beans.Introspector describes the other protocol components through their BeanInfos: each
 * BeanInfo's properties are the ones the bean builder sees, with the licence editor on RuntimeLicense.
 */
public class LibraryBeanInfoTest {

  static void describes(Class... beans) throws Exception {
    for (Class bean : beans) {
      BeanInfo info = Introspector.getBeanInfo(bean);
      PropertyDescriptor[] own = ((BeanInfo) Class.forName(bean.getName() + "BeanInfo").getDeclaredConstructor().newInstance()).getPropertyDescriptors();
      assertNotNull(bean.getName(), own);
      assertEquals(bean.getName(), own.length, info.getPropertyDescriptors().length);
      boolean licence = false;
      for (PropertyDescriptor p : info.getPropertyDescriptors()) {
        if (p.getName().equals("RuntimeLicense")) {
          licence = p.getPropertyEditorClass() == Class.forName(bean.getName() + "RuntimeLicensePropertyEditor");
        }
      }
      assertTrue(bean.getName(), licence);
    }
  }

  @Test
  public void introspectorDescribesTheOtherComponents() throws Exception {
    describes(Ipinfo.class, Ipport.class, Ipdaemon.class, Mcast.class, Netclock.class, Whois.class, Syslog.class,
        Tftp.class, Rexec.class, Rshell.class, Rcp.class, Snpp.class, Mime.class, Netcode.class, Webform.class,
        Webupload.class, Udpport.class, Dns.class, Mx.class, Pop.class, Imap.class, Filemailer.class, Nntp.class, Smpp.class,
        Atom.class, Rss.class, Rest.class, Webdav.class, Ldap.class, Soap.class, Xmpp.class);
  }
}
