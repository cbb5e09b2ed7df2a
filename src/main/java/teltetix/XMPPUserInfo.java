package teltetix;

import MiteRex.UserField;

/**
 * A field of the XMPP user information, wrapping the engine's object without copying it.
 */
public class XMPPUserInfo implements Cloneable {
  public UserField data = null;

  public XMPPUserInfo(UserField data) {
    this.data = data;
  }

  public Object clone() throws CloneNotSupportedException {
    return new XMPPUserInfo((UserField) data.clone());
  }
}
