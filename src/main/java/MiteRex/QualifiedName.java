package MiteRex;

/**
 * A qualified XML name as written (prefix:localName), split into its prefix and local name, with
 * the namespace URI it belongs to.
 */
public class QualifiedName {
  public String name = "";
  public String prefix = "";
  public String localName = "";
  public String namespace = "";

  public QualifiedName(String name, String prefix, String localName, String namespace) {
    this.name = name;
    this.prefix = prefix;
    this.localName = localName;
    this.namespace = namespace;
  }
}
