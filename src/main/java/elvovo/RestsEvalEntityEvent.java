package elvovo;

/**
 *  Called when the parser encounters an entity for which it does not have a definition. 
 **/
public class RestsEvalEntityEvent extends java.util.EventObject {

  /**
   * Only the source is set here. entity and value start null and are public and writable.
   */
  public RestsEvalEntityEvent(Object source) {
    super(source);
  }
  

  //Event Fields
  /**
   *  The undefined entity. 
   **/
  public String entity = null;

  /**
   *  The value of the entity. 
   **/
  public String value = null;

}
