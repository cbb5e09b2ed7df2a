package EvnoTo;

/** One news group of a group list (LIST, NEWGROUPS): its name, first and last article, posting allowed. */
public class GroupInfoData extends RecordBase {

  public String group = "";
  public int firstArticle = 0;
  public int lastArticle = 0;
  public boolean canPost = false;

  public GroupInfoData() {
  }

  public GroupInfoData(String group, int firstArticle, int lastArticle, boolean canPost) {
    this.group = group;
    this.firstArticle = firstArticle;
    this.lastArticle = lastArticle;
    this.canPost = canPost;
  }
}
