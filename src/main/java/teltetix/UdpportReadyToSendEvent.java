package teltetix;

import java.util.EventObject;

/**
 * Data for the ReadyToSend event of Udpport. Fields keep their defaults until the firing side sets them.
 */
public class UdpportReadyToSendEvent extends EventObject {

  public UdpportReadyToSendEvent(Object source) {
    super(source);
  }

}
