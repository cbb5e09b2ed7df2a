package teltetix;

import java.util.EventObject;

/**
 * Data for the Error event of Syslog. Fields keep their defaults until the firing side sets them.
 */
public class SyslogErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public SyslogErrorEvent(Object source) {
    super(source);
  }

}
