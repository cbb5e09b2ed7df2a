/*
 * Read-only view over an ArticleOverview kept in the public field info: each getter returns one of
 * its fields, and clone wraps a clone of that overview.
 */
package elvovo;

import EvnoTo.ArticleOverview;

public class ArticleInfo implements Cloneable {

  public ArticleOverview info = null;

  public ArticleInfo() {
    this.info = new ArticleOverview();
  }
  /**
   * Keeps the given overview by reference, so later changes to it show through the getters; null
   * makes every getter throw NullPointerException.
   */
  public ArticleInfo(ArticleOverview info) {
    this.info = info;

  }
  public int getArticleLines() {
    return info.lines;

  }
  public int getArticleNumber() {
    return info.number;

  }
  public int getArticleSize() {
    return info.size;

  }
  public String getDate() {
    return info.date;

  }
  public String getFrom() {
    return info.from;

  }
  public String getMessageId() {
    return info.messageId;

  }
  public String getOtherHeaders() {
    return info.otherHeaders;
  
  }
  public String getReferences() {
    return info.references;
  
  }
  public String getSubject() {
    return info.subject;
  
  }
  // implement the clone() method
  public Object clone() throws CloneNotSupportedException {
    return new ArticleInfo((ArticleOverview) this.info.clone());
  
  }
  
}
