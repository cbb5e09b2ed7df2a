package teltetix;

import MiteRex.ConnectionBase;
import MiteRex.TransformingMap;

/**
 * Ipdaemon's connections by connection id, as Connection objects over the engine's ConnectionBase
 * objects.
 */
public final class ConnectionMap extends TransformingMap implements Cloneable {

  public ConnectionMap(java.util.Map inner, boolean readOnly) {
    super(inner, readOnly);
  }

  public Object transformOut(Object val) {
    if (val instanceof Connection)
      return val;
    return new Connection((ConnectionBase) val);
  }

  public Object transformIn(Object val) {
    if (val instanceof ConnectionBase)
      return val;
    return ((Connection) val).impl;
  }

  public Connection item(Object key) {
    return (Connection) get(key);
  }

  public Object clone() throws CloneNotSupportedException {
    java.util.Hashtable h = new java.util.Hashtable();
    for (Object key : keySet())
      h.put(key, ((Connection) get(key)).clone());
    return new ConnectionMap(h, readOnly);
  }
}
