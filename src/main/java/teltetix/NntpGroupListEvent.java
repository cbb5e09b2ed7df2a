package teltetix;

import java.util.EventObject;

/**
 * Data for the GroupList event of Nntp. Fields keep their defaults until the firing side sets them.
 */
public class NntpGroupListEvent extends EventObject {
  public String group = null;
  public int firstArticle = 0;
  public int lastArticle = 0;
  public boolean canPost = false;

  public NntpGroupListEvent(Object source) {
    super(source);
  }

}
