/*
 * Event object holding an IQ's text, id and type in public fields, with ignore starting false.
 */
package teltetix;

import java.util.EventObject;

 public class XmppIQEvent extends EventObject {

  public String iq = null;
  public String id = null;
  public String iqType = null;
  public boolean ignore = false;

  public XmppIQEvent(Object source) {
    super(source);
  };

}
