package teltetix;

import MiteRex.TransformingMap;
import MiteRex.UserField;

/**
 * The XMPP user information fields by name, as XMPPUserInfo objects over the engine's fields.
 */
public final class XMPPUserInfoMap extends TransformingMap implements Cloneable {
  public XMPPUserInfoMap(java.util.Map inner, boolean readOnly) {
    super(inner, readOnly);
  }

  public Object transformOut(Object val) {
    if (val instanceof XMPPUserInfo)
      return val;
    return new XMPPUserInfo((UserField) val);
  }

  public Object transformIn(Object val) {
    if (val instanceof UserField)
      return val;
    return ((XMPPUserInfo) val).data;
  }

  public XMPPUserInfo item(Object key) {
    return (XMPPUserInfo) get(key);
  }

  public Object clone() throws CloneNotSupportedException {
    java.util.Hashtable h = new java.util.Hashtable();
    for (Object key : keySet())
      h.put(key, ((XMPPUserInfo) get(key)).clone());
    return new XMPPUserInfoMap(h, readOnly);
  }
}
