package elvovo;

/**
 *  Fired at the end of an element. 
 **/
public class RestsEndElementEvent extends java.util.EventObject {

  /**
   * Only the source is set here. The three names start null and isEmpty starts false until
   * assigned.
   */
  public RestsEndElementEvent(Object source) {
    super(source);
  }
  

  //Event Fields
  /**
   *  The namespace of the element. 
   **/
  public String namespace = null;

  /**
   *  The name of the element. 
   **/
  public String element = null;

  /**
   *  The qualified element name.
   **/
  public String QName = null;

  /**
   *  Whether the element is empty. 
   **/
  public boolean isEmpty = false;

}
