package EvnoTo;

/** One line of a news group overview (XOVER): an article's number, headers, size and lines. */
public class ArticleOverview extends RecordBase {

  public int number = 0;
  public String subject = "";
  public String from = "";
  public String date = "";
  public String messageId = "";
  public String references = "";
  public int size = 0;
  public int lines = 0;
  public String otherHeaders = "";

  public ArticleOverview() {
  }

  public ArticleOverview(int number, String subject, String from, String date, String messageId, String references,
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
}
