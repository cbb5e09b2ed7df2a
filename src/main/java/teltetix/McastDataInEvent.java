package teltetix;

import java.util.EventObject;

/**
 * Data for the DataIn event of Mcast. Fields keep their defaults until the firing side sets them.
 */
public class McastDataInEvent extends EventObject {
  public byte[] datagram = null;
  public String sourceAddress = null;
  public int sourcePort = 0;

  public McastDataInEvent(Object source) {
    super(source);
  }

}
