package teltetix;

import MiteRex.DavEntry;

/**
 * A WebDAV property of a resource, wrapping the engine's object without copying it.
 */
public class DAVProperty implements Cloneable {
  public DavEntry data = null;

  public DAVProperty(DavEntry data) {
    this.data = data;
  }

  public Object clone() throws CloneNotSupportedException {
    return new DAVProperty((DavEntry) data.clone());
  }
}
