package teltetix;

import static org.junit.Assert.assertEquals;

import java.beans.PropertyEditor;

import org.junit.Test;

/**
 * java.beans.Introspector describes the components the monitor uses through their BeanInfos.
 */
public class BeanInfoTest {

  @Test
  public void introspectorDescribesComponentsThroughTheirBeanInfos() throws Exception {
    LibraryBeanInfoTest.describes(Xmlp.class, Telnet.class, Ftp.class, Smtp.class, Htmlmailer.class, Http.class);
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
