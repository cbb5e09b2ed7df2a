package elvovo;

/**
 *  Fired when a connection is disconnected. 
 **/
public class RestsDisconnectedEvent extends java.util.EventObject {

  /**
   * Only the source is set here. statusCode starts at 0 and description starts null.
   */
  public RestsDisconnectedEvent(Object source) {
    super(source);
  }
  

  //Event Fields
  /**
   *  Value indicating the reason for the disconnected event. 
   **/
  public int statusCode = 0;

  /**
   *  Description of the disconnected result. 
   **/
  public String description = null;

}
