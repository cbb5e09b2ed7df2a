package teltetix;

import MiteRex.ControlException;
import MiteRex.NameEntry;

/**
 * A namespace in scope: a prefix and the URI it stands for.
 */
public class XMLNamespace implements Cloneable {
  public NameEntry data = null;

  public XMLNamespace() {
    data = new NameEntry();
  }

  public XMLNamespace(String prefix, String uri) {
    data = new NameEntry(prefix, uri);
  }

  public XMLNamespace(NameEntry data) {
    this.data = data;
  }

  public String getPrefix() {
    return data.prefix;
  }

  public void setPrefix(String prefix) throws TelteTixException {
    try {
      data.prefix = prefix;
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getURI() {
    return data.uri;
  }

  public void setURI(String uri) throws TelteTixException {
    try {
      data.uri = uri;
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public Object clone() throws CloneNotSupportedException {
    return new XMLNamespace((NameEntry) data.clone());
  }
}
