package teltetix;

import java.util.EventObject;

/**
 * Data for the ReadyToSend event of Mcast. Fields keep their defaults until the firing side sets them.
 */
public class McastReadyToSendEvent extends EventObject {

  public McastReadyToSendEvent(Object source) {
    super(source);
  }

}
