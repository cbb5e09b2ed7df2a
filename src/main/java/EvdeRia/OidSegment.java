package EvdeRia;

/**
 * One "label(arc)" entry of a MIB value list, such as up(1) in "INTEGER { up(1), down(2) }";
 * the entries of one list are chained through next.
 */
public class OidSegment {
  public String label;
  public int arc;
  public OidSegment next;

  /**
   * The chain from this entry on, in MIB notation: "up(1), down(2)".
   */
  public String toEnumString() {
    StringBuffer sb = new StringBuffer();
    for (OidSegment s = this; s != null; s = s.next) {
      if (sb.length() > 0) {
        sb.append(", ");
      }
      sb.append(s.label).append('(').append(s.arc).append(')');
    }
    return sb.toString();
  }
}
