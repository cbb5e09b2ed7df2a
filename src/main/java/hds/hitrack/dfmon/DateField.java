/*
 * Date/time field for the data store: the value is kept as a Date, read and written to the file as
 * an 8-byte millisecond count, and shown through an optional SimpleDateFormat, with
 * Date.toString() used when no format is set. The format also lets isVisible parse an edited value
 * from an HTTP request, and a zero time is shown as *never*.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * DataStore field to store a date/time value, provides multi-format read/write control
 */
final class DateField extends Field
{
  static private final int logBase = 90000;
  private java.util.Date date;
  private SimpleDateFormat dateFormat;

  DateField(String name)
  {
    super(name);
    this.date = new Date();
    this.dateFormat = null;
  }

  DateField(String name, long time)
  {
    super(name);
    this.date = new Date(time);
    this.dateFormat = null;
  }

  DateField(String name, Date time, SimpleDateFormat format)
  {
    super(name);
    this.date = time;
    this.dateFormat = format;
  }

// Override to set the date from the request parameter
  @Override
  boolean isVisible(HttpRequest req)
  {
    // Takes the request parameter named after the field description and returns true only when it
    // is present, differs from the current text, a format is set and it parses; the parsed date
    // then replaces the stored one as a side effect.
    String value = req.getParameter(description);

    if (value == null) {
      return false;
    }

    if (value.equals(this.toString())) {
      return false;
    }

    if (dateFormat == null) {
      return false;
    }

    Date newDate = null;

    try {
      newDate = dateFormat.parse(value);
    }
    catch (ParseException px) {
      Log.log(logBase + 601, "FAILED TO PARSE NEW DATE " + value + " (" + this.toString() + ')');
      return false;
    }
    date = newDate;

    return true;
  }

  @Override
  String getValueText()
  {
    StringBuffer text = new StringBuffer();

    text.append("<tr>");
    text.append("<th>");
    text.append(description);
    text.append(": ");
    text.append("</th>");
    text.append("<td>");
    text.append(this.toString());
    text.append("</td>");
    text.append("</tr>");
    text.append('\n');
    return text.toString();
  }

  @Override
  FieldType getDataType()
  {
    return FieldType.typeDate;
  }

  @Override
  int getLength(boolean edit)
  {
    // Edit length is the width of the displayed text; stored length is 8 to match writeLong in
    // write.
    if (edit) { return this.toString().length(); }
    else { return 8; } // i.e. size of a long
  }

  @Override
  void read(RandomAccessFile inStream) throws IOException
  {
    date = new Date(inStream.readLong());
  }

  @Override
  int writeBytes(byte[] buffer, int offset)
  {
    String temp = this.toString();
    DfUtils.copyStringPadded(temp,buffer,offset,temp.length());
    return temp.length();
  }

  @Override
  void setValue(String time)
  {
    long ms = 0;

    try {
      // Any text that is not a plain millisecond count, null included, gives 0, which toString
      // shows as *never* when a format is set.
      ms = Long.parseLong(time);
    }
    catch (NumberFormatException nx) {
      ms = 0;
    }
    this.date = new Date(ms);
  }

  void setTime(long time)
  {
    date = new Date(time);
  }

  void setDate(Date when)
  {
    date = when;
  }

  void setDateFormat(SimpleDateFormat format)
  {
    dateFormat = format;
  }

  @Override
  long getMaxLength()
  {
    return date.getTime();
  }

  Date getDate()
  {
    return date;
  }

  @Override
  public String toString()
  {
    if (dateFormat != null) {
      if (date.getTime() == 0) {
        // Keeps the column width of a real date: if the pattern formats to 19 characters, this
        // returns *never* followed by 12 spaces.
        return ("*never*                              ").substring(0, dateFormat.format(date).length());
      }
      else {
        return dateFormat.format(date);
      }
    } else {
      return date.toString();
    }
  }

  @Override
  public void write(RandomAccessFile stream) throws IOException
  {
    stream.writeLong(date.getTime());
  }
}
