package MiteRex;

/** Receives the events of an XmlParser while it parses, in document order. */
public interface XmlParserListener {
  public void fireCharacters(byte[] data);

  public void fireComment(String text);

  public void fireEndElement(String namespace, String localName, String name, boolean isEmpty);

  public void fireEndPrefixMapping(String prefix);

  public void fireEvalEntity(String entityName, String[] value);

  public void fireIgnorableWhitespace(String text);

  public void fireMeta(String text);

  public void firePI(String text);

  public void fireSpecialSection(String kind, String text);

  public void fireStartElement(String namespace, String localName, String name, boolean isEmpty);

  public void fireStartPrefixMapping(String prefix, String namespace);

  public void fireError(int errorCode, String description);
}
