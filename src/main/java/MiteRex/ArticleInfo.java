package MiteRex;

/**
 * One article of a news overview (XOVER), under the field names teltetix.ArticleInfo reads: a the
 * article number, b the subject, c the sender, d the date, e the message id, f the references, g the
 * size, h the line count, i the other headers.
 */
public class ArticleInfo implements Cloneable {
  public int a = 0;
  public String b = "";
  public String c = "";
  public String d = "";
  public String e = "";
  public String f = "";
  public int g = 0;
  public int h = 0;
  public String i = "";

  public ArticleInfo() {
  }

  public ArticleInfo(int a, String b, String c, String d, String e, String f, int g, int h, String i) {
    this.a = a;
    this.b = b;
    this.c = c;
    this.d = d;
    this.e = e;
    this.f = f;
    this.g = g;
    this.h = h;
    this.i = i;
  }

  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
