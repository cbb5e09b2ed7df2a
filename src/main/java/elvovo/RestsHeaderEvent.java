package elvovo;

public class RestsHeaderEvent extends java.util.EventObject {

  /**
   * Only the source is set here. field and value stay null until assigned.
   */
  public RestsHeaderEvent(Object source) {
    super(source);
  }
  

  //Event Fields
  /**
   * The Header Field. 
   **/
  public String field = null;

  /**
   * The value of the Field. 
   **/
  public String value = null;

}
