package elvovo;

/**
 *  Fired immediately after a connection completes (or fails). 
 **/
public class RestsConnectedEvent extends java.util.EventObject {

  /**
   * The constructor sets only the source. statusCode stays 0 and description null until assigned.
   */
  public RestsConnectedEvent(Object source) {
    super(source);
  }
  

  //Event Fields
  /**
   *  Value indicating the result of the connect attempt. 
   **/
  public int statusCode = 0;

  /**
   *  Description of the connection result. 
   **/
  public String description = null;

}
