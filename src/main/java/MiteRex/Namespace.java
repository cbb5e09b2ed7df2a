package MiteRex;

/**
 * One XML namespace declaration: its URI and the prefix bound to it ("" for the default namespace).
 */
public class Namespace implements Cloneable {
  public String uri = "";
  public String prefix = "";

  public Namespace() {
  }

  public Namespace(String uri, String prefix) {
    this.uri = uri == null ? "" : uri;
    this.prefix = prefix == null ? "" : prefix;
  }

  /** The declaration as written on a tag: xmlns="uri" or xmlns:prefix="uri". */
  public String toString() {
    return "xmlns" + (prefix.length() > 0 ? ":" + prefix : "") + "=\"" + uri + "\"";
  }

  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }
}
