/*
 * Read-only view over one DavResourceInfo, where each getter returns one String field of impl and
 * no setters exist.
 */
package elvovo;

import EvnoTo.DavResourceInfo;

public class DAVResource implements Cloneable {


  public DavResourceInfo impl = null;
  
  public DAVResource() {
    impl = new DavResourceInfo();
  
  }
  
  /**
   * Stores the given DavResourceInfo itself, so it is shared with the caller rather than copied.
   */
  public DAVResource(DavResourceInfo impl) {
    this.impl = impl;  }
  
  public String getContentLanguage() {
     return impl.name;
  }

  public String getContentLength() {
     return impl.namespace;
  }

  public String getContentType() {
     return impl.status;
  }

  public String getDisplayName() {
     return impl.value;
  }

  public String getLastModified() {
     return impl.lang;
  }

  public String getResourceURI() {
     return impl.attributes;
  }

  /**
   * Returns a new wrapper around impl's clone.
   */
  public Object clone() throws CloneNotSupportedException {
    return new DAVResource((DavResourceInfo) impl.clone());
  }
}
