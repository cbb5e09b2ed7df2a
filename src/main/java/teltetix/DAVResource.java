package teltetix;

import MiteRex.DavResource;

/**
 * A resource that a WebDAV listing returned, wrapping the engine's object without copying it.
 */
public class DAVResource implements Cloneable {
  public DavResource data = null;

  public DAVResource(DavResource data) {
    this.data = data;
  }

  public Object clone() throws CloneNotSupportedException {
    return new DAVResource((DavResource) data.clone());
  }
}
