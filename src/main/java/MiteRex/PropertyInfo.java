package MiteRex;

/** How RssFeed treats one channel or item element: its value type (TYPE_TEXT, TYPE_URL, TYPE_INT) and whether it is required (1). */
public class PropertyInfo {
  public int type;
  public int required;

  public PropertyInfo(int type, int required) {
    this.type = type;
    this.required = required;
  }
}
