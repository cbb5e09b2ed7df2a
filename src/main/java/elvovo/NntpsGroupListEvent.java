package elvovo;

import java.util.EventObject;

/**
 * Data for groupList. The numbers stay 0, flags stay false and the other fields stay null until
 * the firing side sets them.
 */
public class NntpsGroupListEvent extends EventObject {
  public String group = null;
  public int firstArticle = 0;
  public int lastArticle = 0;
  public boolean canPost = false;

  public NntpsGroupListEvent(Object source) {
    super(source);
  }

}
