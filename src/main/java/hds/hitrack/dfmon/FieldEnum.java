package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

///////////////////////////////////////////////////////////////////////////
/** Model a field with variable enumerated defined values.
 *  Derived from DataField.
 */
class FieldEnum extends DataField {

    /** error message code identifying this class */
    private static final int ERROR_CODE_BASE = 90000;

    /** special value indicating a value is not set */
    private static final short UNSET_VALUE = -119; /* value of 0x89 */

    /** Pointer to labels for allowed values of the (static) member variable of this field.*/
    protected String[] labels;

    /** Integer value of the current state of the field */
    protected short value;

    /** Previous value of this field, used to determine when status or new value is set.*/
    protected short previousValue;

    /** Pointer to the Status enum for each of the allowed values of members. */
    protected int[] statusCodes;

    /** Defines if the values are doubled with status code prepended. */
    boolean hasStatusCodes;

    /** Defines if the values are 8-bit (byte) or 16-bit length (Short).
        Note: status codes never cause an increase to 16-bit values in the stored file. */
    boolean byteSized;

    //////////////////////////////////////////////////////////////////////////
    /** Create a field with the supplied name that can take on the allowed values
     * supplied in the string array.
     * @param tag string descriptor of this field
     * @param values pointer to labels for allowed values of this field
     */
    FieldEnum(String tag, String[] values) {
        super( tag );
        labels = values;
        hasStatusCodes = false;
        byteSized = true;
        previousValue = UNSET_VALUE;
    }

    //////////////////////////////////////////////////////////////////////////
    /** Create a field with the supplied name that can take on the allowed values
     * supplied in the string array.
     * @param tag string descriptor of this field
     * @param values pointer to labels for allowed values of this field
     * @param sizeIsByte indicates whether the internal size is single byte or two bytes, passing
     *                   true indicates a byte
     */
    FieldEnum(String tag, String[] values, boolean sizeIsByte) {
        super( tag );
        labels = values;
        hasStatusCodes = false;
        byteSized = sizeIsByte;
        previousValue = UNSET_VALUE;
    }


    //////////////////////////////////////////////////////////////////////////
    /** Create a field with the supplied name that can take on the allowed values
     * supplied in the string array.
     * @param tag string descriptor of this field
     * @param values pointer to labels for allowed values of this field
     * @param report pointer to new STATUS enum values for this field
     */
    FieldEnum(String tag, String[] values, int[] report) {
        super( tag );
        labels = values;
        statusCodes = report;
        hasStatusCodes = true;
        byteSized = true;
        previousValue = UNSET_VALUE;
    }

    //////////////////////////////////////////////////////////////////////////
    /** Create a field with the supplied name that can take on the allowed values
     * supplied in the string array.
     * @param tag string descriptor of this field
     * @param values pointer to labels for allowed values of this field
     * @param report pointer to new STATUS enum values for this field
     * @param sizeIsByte indicates whether the internal size is single byte or two bytes, passing
     *                   true indicates a byte
     */
    FieldEnum(String tag, String[] values, int[] report, boolean sizeIsByte) {
        super( tag );
        labels = values;
        statusCodes = report;
        hasStatusCodes = true;
        byteSized = sizeIsByte;
        previousValue = UNSET_VALUE;
    }

    //////////////////////////////////////////////////////////////////////////
    /** Increase the number of values handled by the statusCodes table */
    private void extendStatusCodes() {
        // reset current and previous values
        value = 0x00;
        previousValue = 0x00;

        if (hasStatusCodes && (statusCodes.length < labels.length)) {
            // status values were supplied, but not enough for extra values, fix
            int[] tmp = new int[ labels.length ];
            Logger.log(ERROR_CODE_BASE + 501, "(FieldEnum) Extending ("
                                              + description + ") Report values from "
                                              + statusCodes.length + " to " + tmp.length);
            // copy initial values
            for (int j=0; j < tmp.length; j++) {
                if (j < statusCodes.length) {
                    tmp[ j ] = statusCodes[ j ];
                } else {
                    tmp[ j ] = 2;
                }
            }
            this.statusCodes = tmp;
        }
    }

    //////////////////////////////////////////////////////////////////////////
    /** Set the value of this field from the matching parameter of the request.
     * @param request the HTTP request associated with this permutation of page on
     * web server
     * @return true if the value was parsed successfully
     */
    @Override
    boolean isVisible(HttpRequest request) {
        boolean retValue = false;

        String newVal = request.getParameter(description);
        try {
            value = byteSized ? (short)(byte)Integer.parseInt(newVal) : (short)Integer.parseInt(newVal);
            retValue = true;
        } catch (NumberFormatException e) {
            Logger.log(ERROR_CODE_BASE + 502,
                       "(FieldEnum) Failed to set Field: " + description
                       + " to new value " + newVal);
        }
        return retValue;
    }

    //////////////////////////////////////////////////////////////////////////
    /** Returns true if the current value indicates an error state.
     *  Used to trigger external rollup status reporting on memory resident
     *  copies of data fields.
     */
    @Override
    boolean isAlarming() {
        boolean alarming = false;

        if (! hasStatusCodes) {
            return alarming;
        }

        // only a changed value can raise an alarm
        if (value != previousValue) {
            if ((value < 0) || (value >= statusCodes.length)) {
                alarming = false;
            } else {
                alarming = (statusCodes[value] == 3);
            }
        }
        previousValue = value;

        return alarming;
    }

    //////////////////////////////////////////////////////////////////////////
    /** Return a string containing the HTML for a single row of the form.
     * @return string containing HTML formatted for a single row.
     */
    @Override
    String getValueText() {
        StringBuffer newText = new StringBuffer();
        int i;

        newText.append("<tr>");
        newText.append("<th>");
        newText.append(description);
        newText.append(": ");
        newText.append("</th>");
        newText.append("<td>");
        newText.append("<select name=\"");
        newText.append(description);
        newText.append("\">");
        for (i=0;i<labels.length;i++) {
            if ((labels[i] != null) && (labels[i].length() >= 1)) {
                newText.append("<option value=\"");
                newText.append(i);
                if (i == value) {
                    newText.append("\" selected>");
                } else {
                    newText.append("\">");
                }
                newText.append(labels[i]);
            }
        }
        newText.append("</SELECT>");
        newText.append("</td>");
        newText.append("</tr>");
        newText.append('\n');

        return newText.toString();
    }

    //////////////////////////////////////////////////////////////////////////
    /** Return the overall status value for this field.
     * @return a value indicative of the status of the current data object
     */
    @Override
    int getKind() {
        int status = 4;

        if (statusCodes == null) {  // no values set
            status = 4;
        } else {
            // check that status is in range
            if ((value >= 0) && (value < statusCodes.length)) {
                status = statusCodes[value];
            } else {
                // status not set, leave default value
                status = 4;
            }
        }

        return status;
    }

    //////////////////////////////////////////////////////////////////////////
    /** Return the data type of this field
     * @return an enumeration representing the type of this field.
     */
    @Override
    FieldType getDataType() {
        return FieldType.typeEnum;
    }

    //////////////////////////////////////////////////////////////////////////
    /** Indicates if the stored value is followed by a previous value.
     * @return true if status codes are defined for this field.
     */
    @Override
    boolean isDoubledLength() {
        return hasStatusCodes;
    }

    //////////////////////////////////////////////////////////////////////////
    /** Write the detail table associated with this piece of data,
     *  the value returned is used in CGI detail screens to alter
     *  column appearance.
     */
    @Override
    boolean appendDetail(StringBuffer writer) {
        writer.append("<h3> Field \'" + getDescription() + "\'</h3>\n");
        writer.append("<p><table> <tr> <th>Value</th> <th>Description</th> </tr>\n");
        for (int j=0; j<labels.length; j++) {
            // Don't output unknown (null) elements
            if ((labels[ j ] != null) && ((j != 0) || (labels[ j ].length() >= 2))) {
                // write the value column with status coding
                writer.append("<tr><td>");
                writer.append(j);
                writer.append("</td>");
                switch (statusCodes == null || j >= statusCodes.length
                        ? 4
                        : statusCodes[j]) {
                case 1:
                    writer.append("<td class=statusGood>");
                    break;
                case 2:
                    writer.append("<td class=statusWarn>");
                    break;
                case 3:
                    writer.append("<td class=statusError>");
                    break;
                default:
                    writer.append("<td>");  // status not set, just do ordinary cell
                }
                writer.append(labels[ j ] );
                writer.append("</td></tr>");
            }
        }
        writer.append("</table></p>\n");

        return true;
    }

    //////////////////////////////////////////////////////////////////////////
    /** Write the cells for this data type, return true if indiv Cells written for item.
     *  This routine isn't appropriate for more than 5 labels, and may be suppressed in
     *  derived classes.
     */
    boolean writeValueCells(StringBuffer writer) {
        // don't write more than 5 cells
        if (labels.length > 5) {
            return false;
        }

        // write each cell representing a data element with status color coding
        for (int j=0; j<labels.length; j++) {
            // unknown (null) elements don't get cells
            if ((labels[ j ] != null) && ((j != 0) || (labels[ j ].length() >= 2))) {
                // write the value column with status coding
                switch (statusCodes == null
                        ? 4
                        : statusCodes[j]) {
                case 1:
                    writer.append("<td class=statusGood>");
                    break;
                case 2:
                    writer.append("<td class=statusWarn>");
                    break;
                case 3:
                    writer.append("<td class=statusError>");
                    break;
                default:
                    writer.append("<td>");  // status not set, just do ordinary cell
                }
                writer.append(labels[ j ]);
                writer.append("</td>");
            }
        }
        return true;
    }

    //////////////////////////////////////////////////////////////////////////
    /** Calculate the length of this object when bytesUsed are to be written.
     * @param minimizeSize flag for optimization indicating that sub objects
     * should be written in smaller size when possible
     * @return the number of bytesUsed which represent this object.
     */
    @Override
    int getLength(boolean minimizeSize) {
        int length = 1;

        /* determine how many bytes of data this field consists of */
        if (hasStatusCodes && !minimizeSize) {
            length *= 2;
        }
        if (!byteSized) {
            length *= 2;
        }

        return length;
    }

    //////////////////////////////////////////////////////////////////////////
    /** Return a string describing the previous value.
     * @return a text string describing the previous value of this field.
     */
    String describeValue() {
        String output = "Not Set";

        // check for initialization only case, no labels are loaded yet
        if (labels == null) {
            return output;
        }

        // previous values are only kept when status codes are defined
        if (! hasStatusCodes) {
            return "No Previous Value Defined!";
        }

        // verify that previous value is in the expected range
        if ((previousValue < 0) || (previousValue >= this.labels.length)) {
            return ("Unknown Value-" + previousValue);
        }

        if (this.labels[ previousValue ] == null) {
            output = "Unknown Value-" + previousValue;
        } else {
            output = labels[ previousValue ] ;
        }

        return output;
    }

    //////////////////////////////////////////////////////////////////////////
    /** Restore a single field from supplied random access file object,
     *  derived methods use file pointer to supply size information.
     * @exception IOException if an error occurrs
     */
    @Override
    void read(RandomAccessFile inputFile)
        throws java.io.IOException {

        /* read in the value always */
        this.value = byteSized ? (short)inputFile.readByte() : inputFile.readShort();

        // if status codes set, read previous value that was written to file
        if (hasStatusCodes) {
            previousValue = byteSized ? (short)inputFile.readByte() : inputFile.readShort();
        }
    }

    //////////////////////////////////////////////////////////////////////////
    /** Write the elements of this data field to target byte array.
     *  Return the number of bytesUsed used by object when it is represented in
     *  the network byte ordering format.
     */
    @Override
    int writeBytes( byte[] output, int destOffset ) {
        if (byteSized) {
            output[ destOffset ] = (byte)value;
            return 1;
        } else {
            DfUtils.copyBytesPadded(DfUtils.shortToBytes(value),
                         output, destOffset, 2);
            return 2;
        }
    }

    //////////////////////////////////////////////////////////////////////////
    /** Sets the object to the supplied value.
     * @param newValue string with "new" value for this member to take on
     */
    @Override
    void setValue(String newValue) {
        // check if value is set as an integer
        try {
            value = (short)Integer.parseInt(newValue);
        } catch (NumberFormatException e) {
            // check if value is set as text label, falling back to the first label
            int j = labels.length - 1;
            while ((j > 0) && !newValue.equalsIgnoreCase(this.labels[ j ])) {
                j--;
            }

            value = (short)j;
        }
    }

    //////////////////////////////////////////////////////////////////////////
    /** Sets the object to the supplied value.
     * @param newValue string with "new" value for this member to take on
     */
    void setValue(int newValue) {
        value = (short)newValue;
    }

    //////////////////////////////////////////////////////////////////////////
    /** Reset the Labels for the tags attached to values of this enum.
     * @param newLabels Pointer to new array of string with label names
     */
    void setLabels( String[] newLabels ) {
        this.labels = newLabels;
    }

    //////////////////////////////////////////////////////////////////////////
    /** Return the current value.
     * @return integer representation of value
     */
    @Override
    long getMaxLength() {
        return value;
    }

    //////////////////////////////////////////////////////////////////////////
    /* Return a string representing current value of this field.
     * @return current value of this field represented as a String.
     */
    @Override
    public String toString() {
        String retStr = "Not Set";

        if (labels == null) {
            return retStr;
        }

        if (isEnabled()) {
            retStr = labels[value];
        } else {
            retStr = "Unknown Value-"+value;
        }
        return retStr;
    }

    //////////////////////////////////////////////////////////////////////////
    /** Indicates is a value has been entered for this field.
     * @return true if the value has been set to a valid enumerated value.
     */
    @Override
    boolean isEnabled() {
        if ((value < 0) || (value >= this.labels.length)) {
            return false;
        }
        if (this.labels[value] == null) {
            return false;
        }
        return true;
    }

    //////////////////////////////////////////////////////////////////////////
    /** Write out all the contents of this class to the requested output stream.
     * @param outputFile file pointer to data output file to write to
     * @exception IOException if an error occurrs writing to file
     */
    @Override
    void write(RandomAccessFile outputFile) throws java.io.IOException {

        if (byteSized) {
            outputFile.writeByte((byte)value);
        } else {
            outputFile.writeShort(value);
        }
        if (hasStatusCodes) {
            if (byteSized) {
                outputFile.writeByte((byte)previousValue);
            } else {
                outputFile.writeShort(previousValue);
            }
        }
    }

}  /* end of class FieldEnum */
