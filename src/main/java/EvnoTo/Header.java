package EvnoTo;

/**
 * One header field: its name and value. Folded continuation lines are added to the value.
 */
public class Header extends RecordBase {

  public String name = "";
  public String value = "";

  public Header() {
  }

  public Header(String name, String value) {
    this.name = name == null ? "" : name;
    this.value = value == null ? "" : value;
  }

  public void appendValue(String more) {
    value = value + "\r\n " + more;
  }

  /** Header names compare without regard to case. */
  public boolean matchesName(String other) {
    return name.equalsIgnoreCase(other);
  }

  public boolean hasName(String other) {
    return matchesName(other);
  }
}
