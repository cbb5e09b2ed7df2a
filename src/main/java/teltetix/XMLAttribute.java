package teltetix;

/**
  Represents an attribute for an XMLElement. 
 */
@SuppressWarnings("all")
public class XMLAttribute implements Cloneable {
  
  /**
   * The constructor keeps the reference it is given, so changes made through this wrapper and
   * through the engine attribute are seen by both.
   */
  public MiteRex.XmlAttribute attributeData = null;
  
  public XMLAttribute(MiteRex.XmlAttribute attributeData) {
    this.attributeData = attributeData;
  }
  
  public XMLAttribute() {
    attributeData = new MiteRex.XmlAttribute();
  }
  
  /**
    Returns the name of the attribute.
   **/
  
  public String getName() {
    return attributeData.name;
  }
  
  /**
    Returns the namespace URI for the attribute.
   **/
  
  public String getNamespace() {
    return attributeData.namespace;
  }
  
  /**
    Returns the qualifying prefix of the attribute.
   **/
  
  public String getPrefix() {
    return attributeData.prefix;
  }
  
  /**
    Returns the value of the attribute.
   **/
  
  public String getValue() {
    return attributeData.value;
  }
  
  /**
   * The copy wraps a clone of attributeData, not the same object.
   */
  public Object clone() throws CloneNotSupportedException {
    XMLAttribute attribute = new XMLAttribute((MiteRex.XmlAttribute) this.attributeData.clone());
    return attribute;
  }
  
}
