package EvnoTo;

/** A qualified XML name split into prefix and local name, with its namespace URI. */
public class ParsedName {

  public String name;
  public String prefix;
  public String localName;
  public String namespaceUri;

  public ParsedName(String name, String prefix, String localName, String namespaceUri) {
    this.name = name;
    this.prefix = prefix;
    this.localName = localName;
    this.namespaceUri = namespaceUri;
  }
}
