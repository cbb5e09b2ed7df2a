package EvnoTo;

import java.util.regex.Matcher;

/**
 * The matches of a RegexPattern in a text, one at a time: found tells whether there is a current
 * match, group(n) gives its groups ("" for a group that took no part), next() moves on.
 */
public class RecordReader {

  private final Matcher matcher;
  public boolean found;
  public boolean matched;

  public RecordReader(Matcher matcher) {
    this.matcher = matcher;
    this.found = this.matched = matcher.find();
  }

  public String group(int n) {
    String g = found ? matcher.group(n) : null;
    return g == null ? "" : g;
  }

  public boolean next() {
    found = matched = matcher.find();
    return found;
  }
}
