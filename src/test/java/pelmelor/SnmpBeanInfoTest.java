package pelmelor;

import static org.junit.Assert.assertTrue;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import org.junit.Test;

/**
 * java.beans.Introspector describes the components through their BeanInfo classes and editors.
 */
public class SnmpBeanInfoTest {

  @Test
  public void introspectorUsesBeanInfosAndEditors() throws Exception {
    Class[] beans = {Snmpmgr.class, Snmptrapmgr.class, Snmpagent.class, Mibbrowser.class};
    for (int i = 0; i < beans.length; i++) {
      BeanInfo info = Introspector.getBeanInfo(beans[i]);
      boolean versionEditor = false;
      for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
        if (pd.getPropertyEditorClass() != null) {
          versionEditor = true;
          assertTrue(pd.getPropertyEditorClass().getName(),
              java.beans.PropertyEditor.class.isAssignableFrom(pd.getPropertyEditorClass()));
        }
      }
      assertTrue(beans[i].getName() + " has no property editors", versionEditor);
      assertTrue(info.getEventSetDescriptors().length > 0);
    }
  }
}
