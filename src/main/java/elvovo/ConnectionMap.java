/*
 * Map of connections that keeps raw SslConnection values in storage and hands out Connection
 * wrappers. decodeElement and encodeElement convert between the two forms and pass through values
 * already in the target form.
 */
package elvovo;

import EvnoTo.SslConnection;

public final class ConnectionMap extends EvnoTo.TransformingMap implements Cloneable {

  public ConnectionMap(java.util.Map impl, boolean encode) {
    super(impl, encode);
  }

  /**
   * A raw value gets a new wrapper each time it is decoded, so two reads of one key can give
   * different Connection objects around the same impl.
   */
  public Object decodeElement(Object value) {
    if (value instanceof Connection) return value;
    Connection wrapper = new Connection((SslConnection)value);
    return wrapper;
  }

  public Object encodeElement(Object wrapper) {
    if (wrapper instanceof SslConnection) return wrapper;
    return ((Connection)wrapper).impl;
  }

  public Connection item(Object key) {
    return (Connection)super.get(key);
  }

  /**
   * Makes a deep copy by cloning each Connection into a Hashtable, which rejects null keys and
   * values; the new map keeps the same encode flag.
   */
  public Object clone() throws CloneNotSupportedException {
    java.util.Hashtable clone = new java.util.Hashtable();
    for (Object key : keySet()) {
      clone.put(key, ((Connection)get(key)).clone());
    }
    return new ConnectionMap(clone, super.encode);
  }
}
