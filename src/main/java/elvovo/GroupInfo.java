/*
 * Read-only view over a GroupInfoData record: each getter reads a field straight from the record,
 * and clone wraps a clone of the record.
 */
package elvovo;

import EvnoTo.GroupInfoData;

public class GroupInfo implements Cloneable {
  public GroupInfoData groupData = null;

  public GroupInfo() {
        groupData = new GroupInfoData();
  }

  /**
   * Keeps the given record by reference, so later changes to it show through the getters; a null
   * record makes every getter throw NullPointerException.
   */
  public GroupInfo(GroupInfoData g) {
    groupData = g;
  }

  public boolean getCanPost() {
    return groupData.canPost;
  }

  public int getFirstArticle() {
    return groupData.firstArticle;
  }

  public String getGroup() {
    return groupData.group;
  }

  public int getLastArticle() {
    return groupData.lastArticle;
  }

  public Object clone() throws CloneNotSupportedException
  {
    return new GroupInfo((GroupInfoData)groupData.clone());
  }
}
