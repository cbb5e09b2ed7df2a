/*
 * Wraps a GroupData record and exposes its posting flag, name and first and last article numbers
 * through getters; clone copies the record into a new wrapper.
 */
package teltetix;

import MiteRex.GroupData;

public class GroupInfo
  implements Cloneable {
  public GroupData group = null;

  public GroupInfo() {
    group = new GroupData();

  }

  public GroupInfo(GroupData group) {
    this.group = group;

  }



  public boolean getCanPost() {
    return group.canPost;
  }

  public int getFirstArticle() {
    return group.firstArticle;
  }

  public String getGroup() {
    return group.group;
  }

  public int getLastArticle() {
    return group.lastArticle;
  }

  public Object clone() throws CloneNotSupportedException {
    return new GroupInfo( (GroupData) group.clone());
  }

}
