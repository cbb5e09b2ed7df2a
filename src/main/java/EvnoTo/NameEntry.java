package EvnoTo;

/** A namespace declaration: its URI and its prefix ("xmlns" or "" for the default namespace). */
public class NameEntry extends RecordBase {

  public String uri;
  public String prefix;

  public NameEntry() {
    this("", "");
  }

  public NameEntry(String uri, String prefix) {
    this.uri = uri == null ? "" : uri;
    this.prefix = prefix == null ? "" : prefix;
  }

  /** The declaration as written on a tag: xmlns="uri" or xmlns:prefix="uri". */
  public String toString() {
    boolean plain = prefix.length() == 0 || prefix.equals("xmlns");
    return "xmlns" + (plain ? "" : ":" + prefix) + "=\"" + uri + "\"";
  }
}
