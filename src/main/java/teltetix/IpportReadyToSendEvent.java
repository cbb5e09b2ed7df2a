package teltetix;

import java.util.EventObject;

/**
 * Data for the ReadyToSend event of Ipport. Fields keep their defaults until the firing side sets them.
 */
public class IpportReadyToSendEvent extends EventObject {

  public IpportReadyToSendEvent(Object source) {
    super(source);
  }

}
