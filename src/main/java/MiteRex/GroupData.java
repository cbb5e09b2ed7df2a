package MiteRex;

/**
 * One newsgroup of a LIST or NEWGROUPS reply.
 */
public class GroupData implements Cloneable {
  public String group = "";
  public int firstArticle = 0;
  public int lastArticle = 0;
  public boolean canPost = false;

  public GroupData() {
  }

  public GroupData(String group, int firstArticle, int lastArticle, boolean canPost) {
    this.group = group;
    this.firstArticle = firstArticle;
    this.lastArticle = lastArticle;
    this.canPost = canPost;
  }

  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
