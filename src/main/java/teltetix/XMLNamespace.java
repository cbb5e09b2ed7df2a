package teltetix;

import MiteRex.ControlException;
import MiteRex.Namespace;

/**
 * A namespace in scope: a prefix and the URI it stands for.
 */
public class XMLNamespace implements Cloneable {
  public Namespace data = null;

  public XMLNamespace() {
    data = new Namespace();
  }

  public XMLNamespace(String prefix, String uri) {
    data = new Namespace(uri, prefix);
  }

  public XMLNamespace(Namespace data) {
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
    return new XMLNamespace((Namespace) data.clone());
  }
}
