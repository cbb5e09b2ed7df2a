package pelmelor;

import java.util.EventObject;

/**
 * Plain public fields that stay zero, null or false until the firing code fills them in.
 */
public class SnmpmgrDiscoveryRequestEvent extends EventObject {
  public byte[] engineId = null;
  public int engineBoots = 0;
  public int engineTime = 0;
  public String user = null;
  public int securityLevel = 0;
  public String sourceAddress = null;
  public int sourcePort = 0;
  public boolean respond = false;

  public SnmpmgrDiscoveryRequestEvent(Object source) {
    super(source);
  }
}
