package teltetix;

import MiteRex.BuddyEntry;

/**
 * A buddy of the XMPP roster, wrapping the engine's object without copying it.
 */
public class XMPPBuddy implements Cloneable {
  public BuddyEntry data = null;

  public XMPPBuddy(BuddyEntry data) {
    this.data = data;
  }

  public Object clone() throws CloneNotSupportedException {
    return new XMPPBuddy((BuddyEntry) data.clone());
  }
}
