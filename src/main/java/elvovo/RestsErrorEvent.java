package elvovo;

/**
 *  Information about errors during data delivery. 
 **/
public class RestsErrorEvent extends java.util.EventObject {

  /**
   * Only the source is set here. errorCode starts at 0 and description null.
   */
  public RestsErrorEvent(Object source) {
    super(source);
  }
  

  //Event Fields
  /**
   *  The code associated with the error. 
   **/
  public int errorCode = 0;

  /**
   *  A description of the error. 
   **/
  public String description = null;

}
