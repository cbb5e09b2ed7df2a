package EvnoTo;

import java.util.regex.Pattern;

/**
 * A regular expression of java.util.regex. Flag 2 makes ^ and $ match at line ends.
 */
public class RegexPattern {

  private final Pattern pattern;

  public RegexPattern(String regex, int flags) {
    pattern = Pattern.compile(regex, (flags & 2) != 0 ? Pattern.MULTILINE : 0);
  }

  /** The matches in the text, positioned on the first. */
  public RecordReader match(String text) {
    return new RecordReader(pattern.matcher(text == null ? "" : text));
  }

  /** The text with every occurrence of what replaced by with. */
  public static String replace(String text, String what, String with) {
    return StringUtil.nullToEmpty(text).replace(what, with);
  }

  /** The text with every match of the regular expression replaced by with. */
  public static String replaceAll(String text, String regex, String with) {
    return StringUtil.nullToEmpty(text).replaceAll(regex, with);
  }
}
