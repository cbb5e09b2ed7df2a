package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Represents a four byte integer value for <code>DataStore</code> fields.
 * <p>
 * Scaling is supported, which captures numerical entries with a scaling
 * factor attached.  These are viewed as double values, though stored
 * as integers once scaled, to avoid round-off issues.
 * </p>
 */
class FieldInt
  extends Field
{
  /**
   * Logged event numbers are this base plus 501 or 502.
   */
  static final private int EVENT_ID_BASE = 90000;

  /** Integer value stored in the field.  Natural form. */
  private int value;

  /** Signed, but only applied prior to any scaling below. */
  private int offset;

  /** Set to false for invalid values (can't parse). */
  private boolean valid;

  /** Set to true to squelch warnings for defined MISSING fields. */
  private boolean quiet;

  /** Display scale; 10 shows one decimal place. */
  private int scale;

  /** Integer value for which to just display text string for. */
  private int defaultValue;

  /** Text to display when defaultValue is found.. usually N/A. */
  private String displayText;

  /**
   * Creates a new <code>FieldInt</code> with the argument name and no
   * initial value, so defaulted to zero.
   * @param name
   */
  FieldInt(final String name) {
    super(name);
    this.value = 0;
    resetDefaults();
  }

  /**
   * Creates a new <code>FieldInt</code> with the argument name
   * and argument value.
   * @param name
   * @param value
   */
  FieldInt(final String name, final int value) {
    super(name);
    this.value = value;
    resetDefaults(); // Set default values...
  }

  /**
   * Creates a new <code>FieldInt</code> with the argument name and
   * argument scale, which enables display of scaled values.  For example,
   * to store double values to the 1/10 position.
   * @param name The name to associate with this value.
   * @param scale A power of say 10 for 1/10, which determines
   * how many decimal places to display when printing the value as a
   * double of sorts.
   */
  FieldInt(final String name, final int scale, final int defaultValue) {
    super(name);
    // Must run before the assignments below, or it would overwrite scale, defaultValue and
    // displayText. Value is left at 0.
    resetDefaults(); // Set the defaults...
    this.scale = scale;
    this.defaultValue = defaultValue;
    this.displayText = "N/A";
  }

  private void resetDefaults() {
    this.offset = 0;
    this.valid = true;
    this.quiet = false;
    this.scale = 1;
    this.defaultValue = Integer.MIN_VALUE;
    this.displayText = "unknown";
  }

  /**
   * Sets the value from a suitable <code>HttpRequest</code>.
   * @param request <code>HttpRequest</code> to obtain the new value from.
   * @return <code>true</code> when the value has changed.
   */
  @Override
  boolean isVisible(final HttpRequest request) {
    // Reads the parameter named by description. Returns true only when a parsable value differs
    // from the current one. An unparsable value marks the field invalid and leaves value
    // unchanged.
    final String valString = request.getParameter(this.description);
    if ( valString == null )
      return false; // Value not on parameters.
    int newValue = this.defaultValue;
    try {
      newValue = Integer.parseInt(valString);
    } catch( final NumberFormatException e ) {
      valid = false;
      if ( ! quiet ) {
        Log.log(EVENT_ID_BASE + 501,"(FieldInt) Failed to parse int: " + valString);
      }
      return false; // Do not change the value...
    }

    if ( newValue == value ) return false;
    value = newValue;
    return true;
  }

  @Override
  String getValueText()
  {
    final StringBuffer buffer = new StringBuffer();
    buffer.append("<tr>");
    buffer.append("<th>");
    buffer.append(description);
    buffer.append(": ");
    buffer.append("</th>");
    buffer.append("<td>");
    buffer.append("<input type=\"text\" name=\"");
    buffer.append(description);
    buffer.append("\" value=\"");
    buffer.append(value);
    buffer.append("\" maxLength=\"8\"></input>");
    buffer.append("</td>");
    buffer.append("</tr>");
    buffer.append('\n');
    return buffer.toString();
  }

  @Override
  FieldType getDataType() {
    return FieldType.typeInt;
  }

  @Override
  int getLength(boolean maxVersion) { return 4; }

  /**
   * Tells this <code>FieldInt</code> to not log warning messages
   * when the field is missing.
   */
  void suppressWarnings() {
    this.quiet = true;
  }
  
  @Override
  void read(final RandomAccessFile file)
    throws IOException
  { value = file.readInt(); }

  @Override
  int writeBytes(byte[] buffer, int bpos) {
    Formatter.copyBytesPadded(Formatter.intToBytes(value), buffer, bpos, 4);
    return 4;
  } // writeBytes

  /**
   * Sets the value from a string token.
   * @param value
   */
  @Override
  void setValue(String value) {
    // On failure, value becomes defaultValue, so toString then shows displayText.
    try {
      this.value = Integer.parseInt(value);
      this.valid = true;
    } catch( final NumberFormatException e ) {
      if ( !quiet ) {
        Log.log(EVENT_ID_BASE + 502,"(FieldInt) " + description + " FAILED TO CONVERT: " + value);
        this.valid = false;
      }
      this.value = defaultValue;
    } // catch Exception during parse of integer
  } // FieldInt.setValue

  void setValue(final int value) {
    this.value = value;
    this.valid = true;
  }

  /** Other names the records use: setIntValue, asInteger, disableWarnings. */
  void setIntValue(final int value) {
    setValue(value);
  }

  Integer asInteger() {
    return getValue();
  }

  void disableWarnings() {
    suppressWarnings();
  }

  void setOffset(int offset) {
    this.offset = offset;
  }

  Integer getValue() { return this.value; }

  @Override
  long getMaxLength() { return this.value + this.offset; }
  
  @Override
  public String toString() {
    // Compared before offset is applied. With the default Integer.MIN_VALUE, that raw value prints
    // as "unknown".
    if ( this.value == this.defaultValue ) {
      return this.displayText;
    }

    final int displayValue = this.value + this.offset;  // This is what folks like to see...

    // Scale 10 shows one decimal place: 123 prints "12.3" and 7 prints "0.7". Any other scale
    // prints the plain integer.
    switch(this.scale) {
      case 10:
      {
        if ( displayValue == 0 ) return "0";
        final StringBuilder builder = new StringBuilder((displayValue < 0 ? "-" : "") + Math.abs((long) displayValue)/10);
        builder.append('.');
        builder.append(String.valueOf(Math.abs((long) displayValue)%10));
        return builder.toString();
      }
    }
    return String.valueOf(displayValue);
  } // FieldInt.toString
 
  @Override
  void write(final RandomAccessFile file)
    throws IOException
  { file.writeInt(value); }
} // class FieldInt
