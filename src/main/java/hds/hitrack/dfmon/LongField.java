package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Data field used for 'long' fields
 */
class LongField extends DataField {
    private static final int eventCodeBase = 90000;
    /**
     * The value starts at 0. A failed parse in setValue(String) also resets it to 0 and clears
     * parsed.
     */
    protected long value = 0;

    private boolean parsed = true;

    /******************************************************************************************************
     * Constructor
     *
     *@param  description      name of the field
     */
    LongField(String description) {
        super(description);
    }

    /******************************************************************************************************
     * Determines whether a field is found in the web request and the value has changed
     *
     *@param  request  the web request
     *@return          TRUE if the value was present in the request and changed
     */
    @Override
    boolean isVisible(HttpRequest request) {
        // Returns true only when the parameter is present, parses, and differs from the stored
        // value. As a side effect it stores the new value. For example, with 5 stored, "5" returns
        // false and "7" stores 7 and returns true.
        long newValue;

        // Check if field in request 
        String vs = request.getParameter(description);

        if (vs == null) {
            return false;
        }

        try {
            newValue = Long.parseLong(vs);

        } catch (NumberFormatException ne) {
            // A malformed number is logged and leaves the stored value unchanged.
            Logger.log(90501,
                    "(FieldLong) Failed to parse long: " + vs);
            return false;
        }

        // check if value has changed
        if (newValue == value) {
            return false;
        }

        // Save the value
        value = newValue;

        return true;
    }

    /******************************************************************************************************
     * Gets the entire table row data (for a web page) as a string
     *
     *@return    The valueText value
     */
    @Override
    String getValueText() {
        StringBuffer buff = new StringBuffer();

        buff.append("<tr>");
        buff.append("<th>");
        buff.append(description);
        buff.append(": ");
        buff.append("</th>");
        buff.append("<td>");

        buff.append("<input type=\"text\" name=\"");
        buff.append(description);
        buff.append("\" value=\"");
        buff.append(value);
        // The browser limits entry in this box to 12 characters.
        buff.append("\" maxLength=\"12\"></input>");

        buff.append("</td>");
        buff.append("</tr>");
        buff.append('\n');

        return buff.toString();
    }

    /******************************************************************************************************
     * Returns type of variable - e.g. FieldType.typeLong
     *
     *@return    The dataType value
     */
    @Override
    FieldType getDataType() {
        return FieldType.typeLong;
    }

    /******************************************************************************************************
     * Gets the length attribute of the DataField object
     *
     *@param  ignored the 'text' flag is ignored, the length is fixed for a Java long
     *@return         The length value
     */
    @Override
    int getLength(boolean ignored) {
        // This is always 8 bytes, the size of a Java long. It matches readLong, writeLong and
        // writeBytes.
        return 8;
    }

    /******************************************************************************************************
     * Reads the value from a file
     *
     *@param  reader            file to read from
     *@exception  IOException           if the read fails
     */
    @Override
    void read(RandomAccessFile reader) throws IOException {
        // Reads the same 8-byte big-endian form that write produces. The file position moves on by
        // 8.
        value = reader.readLong();
    }


    /**
     * write value as array of bytes
     * @param buff byte array to write to
     * @param offset  where to start
     * @return the number of bytes written
     */
    @Override
    int writeBytes(byte[] buff, int offset) {
        byte[] bv = DfUtils.longToBytes(value);

        // The caller must leave room for 8 bytes starting at offset.
        DfUtils.copyBytesPadded(bv, buff, offset, 8);

        return 8;
    }

    /******************************************************************************************************
     * assigns a value to the attribute
     *
     * @param vs  the value, parsed to a long
     */
    @Override
    void setValue(String vs) {
        try {
            // A null or non-numeric string throws NumberFormatException here and ends in the catch
            // below.
            value = Long.parseLong(vs);
            parsed = true;
        } catch (NumberFormatException ne) {
            value = 0;
            parsed = false;
        }
    }

    /******************************************************************************************************
     * assigns a value to the attribute
     *
     * @param v  value to assign
     */
    void setValue(long v) {
        value = v;
        parsed = true;
    }

    /** Other name for setValue(long). */
    void setLongValue(long v) {
        setValue(v);
    }

    /******************************************************************************************************
     * Gets the value as a long
     *
     *@return    the value
     */
    @Override
    long getMaxLength() {
        // This returns the stored value itself, not a length. getFieldAsLong relies on this to
        // read numeric fields.
        return value;
    }

    /******************************************************************************************************
     * Gets the value as a string
     *
     *@return    the value as text
     */
    @Override
    public String toString() {
        return String.valueOf(value);
    }

    /******************************************************************************************************
     * Saves data field as byte array to disk file
     *
     *@param  raf               file to write to
     *@exception  IOException           if the write fails
     */
    @Override
    void write(RandomAccessFile raf) throws IOException {
        raf.writeLong(value);
    }
}
