package elvovo;

/**
 *  Reports the connection status. 
 **/
public class RestsConnectionStatusEvent extends java.util.EventObject {

  /**
   * Only the source is set here. connectionEvent and description start null and statusCode starts
   * at 0.
   */
  public RestsConnectionStatusEvent(Object source) {
    super(source);
  }
  

  //Event Fields
  /**
   *  The type of connection this event pertains to. 
   **/
  public String connectionEvent = null;

  /**
   *  Status code that was returned by the server. 
   **/
  public int statusCode = 0;

  /**
   *  A description of the status code. 
   **/
  public String description = null;

}
