package teltetix;

import java.util.EventObject;

/**
 * Data for the Progress event of Netcode. Fields keep their defaults until the firing side sets them.
 */
public class NetcodeProgressEvent extends EventObject {
  public int percentDone = 0;

  public NetcodeProgressEvent(Object source) {
    super(source);
  }

}
