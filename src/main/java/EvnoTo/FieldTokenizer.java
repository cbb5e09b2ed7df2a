package EvnoTo;

/** Splits a reply or list line at a delimiter: reset() gives the next field ("" past the end). */
public class FieldTokenizer {

  private final String text;
  private final String delimiter;
  private int position = 0;

  public FieldTokenizer(String text, String delimiter) {
    this.text = text == null ? "" : text;
    this.delimiter = delimiter;
  }

  public String reset() {
    if (position > text.length()) return "";
    int end = text.indexOf(delimiter, position);
    if (end < 0) end = text.length();
    String field = text.substring(position, end);
    position = end + delimiter.length();
    return field;
  }

  /** The text after the fields read so far. */
  public String remainder() {
    return position >= text.length() ? "" : text.substring(position);
  }
}
