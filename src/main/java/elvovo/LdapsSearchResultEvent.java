package elvovo;

import java.util.EventObject;

/**
 * Data for searchResult. The numbers stay 0, the other fields stay null until the firing side sets
 * them.
 */
public class LdapsSearchResultEvent extends EventObject {
  public int messageId = 0;
  public String DN = null;

  public LdapsSearchResultEvent(Object source) {
    super(source);
  }

}
