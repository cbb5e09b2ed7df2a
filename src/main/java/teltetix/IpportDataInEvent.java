package teltetix;

import java.util.EventObject;

/**
 * Data for the DataIn event of Ipport. Fields keep their defaults until the firing side sets them.
 */
public class IpportDataInEvent extends EventObject {
  public byte[] text = null;
  public boolean EOL = false;

  public IpportDataInEvent(Object source) {
    super(source);
  }

}
