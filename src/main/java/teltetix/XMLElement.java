package teltetix;

/**
  Represents an element in an XML document.
 */
@SuppressWarnings("all")
public class XMLElement implements Cloneable {
  
  /**
   * Holds the node passed to the constructor, so changes are shared with the engine's document.
   */
  public MiteRex.XmlNode elementData = null;
  
  public XMLElement(MiteRex.XmlNode elementData) {
    this.elementData = elementData;
  }
  
  public XMLElement() {
    elementData = new MiteRex.XmlNode();
  }
  
  /**
    Returns the name of the element.
   **/
  
  public String getName() {
    return elementData.getName();
  }
  
  /**
    Returns the namespace URI for the element.
   **/
  
  public String getNamespace() {
    return elementData.getNamespace();
  }
  
  /**
    Returns the qualifying prefix of the element.
   **/
  
  public String getPrefix() {
    return elementData.getPrefix();
  }
  
  /**
    Returns the text of the element.
   **/
  
  public String getXText() {
    return elementData.getText();
  }
  
  /**
   * The copy wraps a clone of elementData instead of sharing the same node.
   */
  public Object clone() throws CloneNotSupportedException {
    XMLElement el = new XMLElement((MiteRex.XmlNode) this.elementData.clone());
    return el;
  }
}
