package MiteRex;

/**
 * One article of a news overview (XOVER), as teltetix.ArticleInfo reads it: the article number, the
 * subject, the sender, the date, the message id, the references, the size, the line count and the
 * other headers.
 */
public class ArticleInfo implements Cloneable {
  public int number = 0;
  public String subject = "";
  public String from = "";
  public String date = "";
  public String messageId = "";
  public String references = "";
  public int size = 0;
  public int lines = 0;
  public String otherHeaders = "";

  public ArticleInfo() {
  }

  public ArticleInfo(int number, String subject, String from, String date, String messageId, String references,
      int size, int lines, String otherHeaders) {
    this.number = number;
    this.subject = subject;
    this.from = from;
    this.date = date;
    this.messageId = messageId;
    this.references = references;
    this.size = size;
    this.lines = lines;
    this.otherHeaders = otherHeaders;
  }

  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
