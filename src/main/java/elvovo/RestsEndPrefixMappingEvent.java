package elvovo;

/**
 *  Called at the end of a namespace prefix-to-namespace mapping. 
 **/
public class RestsEndPrefixMappingEvent extends java.util.EventObject {

  /**
   * Only the source is set here, so prefix stays null until assigned.
   */
  public RestsEndPrefixMappingEvent(Object source) {
    super(source);
  }
  

  //Event Fields
  /**
   *  The prefix of the mapping. 
   **/
  public String prefix = null;

}
