package EvnoTo;

/**
 This class holds information about a Dav property.
 */
public class DavProperty extends RecordBase
{
  /**
    The namespace of the element.
   */
  public String namespacePrefix;
  /**
    The localname of the element; this excludes the namespace prefix.
   */
  public String localName;
  /**
    The position of this element.
   */
  public int position;
  /**
    The status of the operation.
   */
  public String statusMessage;
  /**
    The inner XML from the Prop element.
   */
  public String innerXml;
  /**
    Any attribute name/value pairs.
   */
  public String attributeText;

  /**
   Creates a new default instance of DavProperty.
   */
  public DavProperty()
  {
    // Defaults to the "DAV:" namespace with empty strings and position 0. PropFindParser stores a
    // resolved namespace URI in namespacePrefix, not the short prefix.
    this("DAV:", "", 0,  "", "", "");
  }

  /**
   Creates a new instance of DavProperty.
   */
  public DavProperty(String p_localName)
  {
    this("DAV:", p_localName, 0,  "", "", "");
  }

  /**
   Creates a new instance of DavProperty.
   */
  public DavProperty(String p_namespacePrefix, String p_localName)
  {
    this(p_namespacePrefix, p_localName, 0,  "", "", "");
  }

  /**
   Creates a new instance of DavProperty.
   */
  public DavProperty(String p_namespacePrefix, String p_localName, int p_position,
                     String p_statusMessage, String p_innerXml, String p_attributeText)
  {
    this.namespacePrefix = p_namespacePrefix;
    this.localName = p_localName;
    this.position = p_position;
    this.statusMessage = p_statusMessage;
    this.innerXml = p_innerXml;
    this.attributeText = p_attributeText;
  }

  /**
    Returns a copy of this DavProperty object.
   */
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }

}
