package elvovo;

/**
 * Carries character data as raw bytes; no character set is applied here.
 */
public class RestsCharactersEvent extends java.util.EventObject {

  /**
   * EventObject rejects a null source with IllegalArgumentException. text stays null until
   * assigned.
   */
  public RestsCharactersEvent(Object source) {
    super(source);
  }
  

  //Event Fields
  /**
   * The character data. 
   **/
  public byte[] text = null;

}
