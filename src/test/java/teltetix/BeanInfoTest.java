package teltetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;

import org.junit.Test;

/**
 * java.beans.Introspector describes the components the monitor uses through their BeanInfos.
 */
public class BeanInfoTest {

  @Test
  public void introspectorDescribesComponentsThroughTheirBeanInfos() throws Exception {
    Class[] beans = {Xmlp.class, Telnet.class, Ftp.class, Smtp.class, Htmlmailer.class, Http.class};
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
  public void tagEditorsMapNamesToConstants() throws Exception {
    PropertyEditor editor = new SmtpPriorityPropertyEditor();
    editor.setAsText("epUrgent");
    assertEquals(Smtp.epUrgent, ((Integer) editor.getValue()).intValue());
    editor = new HttpFollowRedirectsPropertyEditor();
    editor.setValue(Http.frSameScheme);
    assertEquals("frSameScheme", editor.getAsText());
  }
}
