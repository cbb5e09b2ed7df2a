package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/** Provides the facilities for keeping and describing a 16 bit integer attribute. */
final class ShortAttribute extends DataField
{
    private static final int POLL_INTERVAL_MS = 90 * 1000;
    private short value = 0;
    private short previousValue = 0;

    boolean hasPrevious = false;
    boolean tracksChanges = false;

    private boolean valid = true;

    /** Basic constructor. */
    ShortAttribute(String title)
    {
        super(title);
    }

    /** Constructor that allows us to define whether or not to track changes. */
    ShortAttribute(String title, boolean track_it)
    {
        super(title);
        this.tracksChanges = track_it;
    }

    /** Flags the local record if the value rose in the last hit. */
    @Override
    boolean isAlarming()
    {
        // Don't complain about non-tracking values.
        if (!tracksChanges)
            return false;

        // Otherwise check for a change.
        boolean alarm = (hasPrevious) ? (value > previousValue) : false;

        // Each call shifts the current value into previous, so a second call without a new value
        // returns false. The first call never alarms, and only a rise alarms, never a fall.
        previousValue = value;
        hasPrevious = true;
        return alarm;
    }

    /** Paints the input box, and labels it with the property name. */
    @Override
    String getValueText()
    {
        StringBuffer sb = new StringBuffer();

        sb.append("<tr>");
        sb.append("<th>");
        sb.append(description);
        sb.append(": ");
        sb.append("</th>");
        sb.append("<td>");
        sb.append("<input type=\"text\" name=\"");
        sb.append(description);
        sb.append("\" value=\"");
        sb.append(value);
        sb.append("\" maxLength=\"8\"></input>");
        sb.append("</td>");
        sb.append("</tr>");
        sb.append('\n');

        return sb.toString();
    }

    /** Returns the raw short. */
    short getValue()
    {
        return value;
    }

    /** Returns the previous short. */
    short getPreviousValue()
    {
        return previousValue;
    }

    /** Returns the enumeration code for the short. */
    @Override
    FieldType getDataType()
    {
        return FieldType.typeShort;
    }

    /** Returns the size of this attribute. We only store the previous value on demand. */
    @Override
    int getLength(boolean forDelta)
    {
        // Four bytes hold the value and the previous value, matching read and write. A delta
        // record carries only the 2-byte value.
        return (tracksChanges && !forDelta) ? 4 : 2;
    }

    /** Fills our values from the current data file position. */
    @Override
    void read(RandomAccessFile raf) throws IOException
    {
        // The read order must match write: the value first, then the previous value only when
        // tracking.
        value = raf.readShort();
        if (tracksChanges)
            previousValue = raf.readShort();
    }

    /** Returns the number of bytes written. */
    @Override
    int writeBytes(byte[] buffer, int offset)
    {
        // Always writes just the 2-byte value, even when changes are tracked.
        DfUtils.copyBytesPadded(DfUtils.shortToBytes(value), buffer, offset, 2);
        return 2;
    }

    /** Sets the short value from the input string. */
    @Override
    void setValue(String text)
    {
        try
        {
            // The text is parsed as an int and narrowed, so out-of-range input wraps: "40000"
            // becomes -25536. Unparseable or null text stores 0 and marks the value invalid.
            value = (short) Integer.parseInt(text);
            valid = true;
        }
        catch (NumberFormatException nfEx)
        {
            value = 0;
            valid = false;
        }
    }

    /** Sets the short value from the input. */
    void setValue(short data)
    {
        value = data;
        valid = true;
    }

    /** Updates the short value. */
    void setValueFlagged(short data)
    {
        value = data;
        valid = true;
    }

    /** Sets the previous value. */
    void setPreviousValue(short data)
    {
        previousValue = data;
    }

    /** Returns the value as a long. */
    @Override
    long getMaxLength()
    {
        // The value is sign-extended, so a negative short stays negative.
        return (long)value;
    }

    /** Returns the value as an unformatted string. */
    @Override
    public String toString()
    {
        return String.valueOf(value);
    }

    /** Writes our values at the current data file position. */
    @Override
    void write(RandomAccessFile raf) throws IOException
    {
        raf.writeShort(value);
        if (tracksChanges)
            raf.writeShort(previousValue);
    }

}
