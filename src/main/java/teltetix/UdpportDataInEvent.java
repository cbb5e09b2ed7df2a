package teltetix;

import java.util.EventObject;

/**
 * Data for the DataIn event of Udpport. Fields keep their defaults until the firing side sets them.
 */
public class UdpportDataInEvent extends EventObject {
  public byte[] datagram = null;
  public String sourceAddress = null;
  public int sourcePort = 0;

  public UdpportDataInEvent(Object source) {
    super(source);
  }

}
