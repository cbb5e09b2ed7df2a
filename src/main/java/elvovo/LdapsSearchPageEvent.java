package elvovo;

import java.util.EventObject;

/**
 * Data for searchPage. The numbers stay 0, flags stay false and the other fields stay null until
 * the firing side sets them.
 */
public class LdapsSearchPageEvent extends EventObject {
  public int messageId = 0;
  public String DN = null;
  public int resultCode = 0;
  public String description = null;
  public boolean cancelSearch = false;

  public LdapsSearchPageEvent(Object source) {
    super(source);
  }

}
