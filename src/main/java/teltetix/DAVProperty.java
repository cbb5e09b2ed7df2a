package teltetix;

import MiteRex.DavProperty;

/**
 * A WebDAV property of a resource, wrapping the engine's object without copying it.
 */
public class DAVProperty implements Cloneable {
  public DavProperty data = null;

  public DAVProperty(DavProperty data) {
    this.data = data;
  }

  public Object clone() throws CloneNotSupportedException {
    return new DAVProperty((DavProperty) data.clone());
  }
}
