package elvovo;

/**
 *  Fired to report each of the comments in the document. 
 **/
public class RestsCommentEvent extends java.util.EventObject {

  /**
   * The constructor sets only the source, so text stays null until assigned.
   */
  public RestsCommentEvent(Object source) {
    super(source);
  }
  

  //Event Fields
  /**
   *  Text of the comment. 
   **/
  public String text = null;

}
