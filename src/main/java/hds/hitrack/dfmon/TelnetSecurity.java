package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A Security Object to hold Telnet User-ID and password
 */
final class TelnetSecurity implements PortRecord {

    /**
     * These indexes also fix the order in which fields are read from and written to file.
     * Reordering them breaks stored records.
     */
    static final int nameIndex = 0;
    static final int userIndex = 1;
    static final int passwordIndex = 2;
    static final int fieldCount = 3;

    private DataField[] fields;


    /*********************************************************************************************************
     * Constructor with security name and user ID
     *
     */
    TelnetSecurity(String name, String userID) {

        // This must run before any setValue, because fields is unset until it does.
        createFields();

        fields[nameIndex].setValue(name);
        fields[userIndex].setValue(userID);

    }

    /*********************************************************************************************************
     * Constructor
     *
     */
    TelnetSecurity(String name) {

        createFields();

        fields[nameIndex].setValue(name);
        // With only a name given, the user ID defaults to that name.
        fields[userIndex].setValue(name);   // set user id to same name
    }

    /*********************************************************************************************************
     * Constructor - data is read from database
     *
     */
    TelnetSecurity(RandomAccessFile reader) throws IOException {
        createFields();

        // Fields are read in index order, the same order writeTo uses.
        for (int i = 0; i < fieldCount; i++) {
            if (fields[i] != null) {
                fields[i].read(reader);
            }
        }
    }


    /*********************************************************************************************************
     * Creates the Fields for Web Page display
     *
     */
    private void createFields() {
        fields = new DataField[fieldCount];

        fields[nameIndex] = new TextField("Security Name", 40);
        fields[userIndex] = new TextField("Telnet UserID", 40);
        fields[passwordIndex] = new PasswordField("Telnet Password", 40);
    }

    /*********************************************************************************************************
     * Gets the Description
     *
     *@return     HTML description
     */
    static String getDescription() {
        return "<p>Defines a Telnet User-ID and password combination which may be used to access any Tlenet accessed device (such as ADVA).</p>";
    }


    /*********************************************************************************************************
     * Gets the Name - for top of page
     *
     *@return     HTML Name
     */
    public String getName() {
        StringBuffer buff = new StringBuffer();
        buff.append("<p>The <strong>Security Name</strong> is used to display this object in all selection lists and must be unique amongst all Security names.");
        buff.append("<br>Both the User-ID and password should be defined.</p>");

        buff.append("<p><table border>");
        buff.append(fields[nameIndex].getValueText());
        buff.append(fields[userIndex].getValueText());
        buff.append(fields[passwordIndex].getValueText());
        buff.append("</table></p>\n");

        return buff.toString();
    }

    /**
     * Gets data for an entry
     *
     * @param index  index of field
     * @return       the value as a string
     */
    public String getFieldValue(int index) {
        // An out-of-range index returns a message string instead of throwing.
        if (index < 0 || index >= fieldCount) {
            return "Invalid Field Select: " + index;
        }
        return fields[index].toString();
    }

    /**
     * gets array of field names
     * @return array of field names
     */
    public String[] getFieldNames() {
        String[] nameArray = new String[fieldCount];
        // This relies on every slot being filled, which createFields does for all three.
        for (int i = 0; i < nameArray.length; i++) {
            nameArray[i] = fields[i].getDescription();
        }
        return nameArray;
    }

    public long getFieldAsLong(int index) {
        if (index < 0 || index >= fieldCount) {
            String s = "Invalid Field Select: " + index;
            // An out-of-range index returns -1.
            return -1;
        }
        return fields[index].getMaxLength();
    }

    /*********************************************************************************************************
     * Extracts values from a web request and updates fields
     *
     *@param  context                 the web request
     *@return TRUE if standard data was changed
     */
    public boolean readFromRequest(HttpRequest context) {
        boolean changedFlag = false;

        // The loop does not stop at the first change, so every submitted field gets checked and
        // stored.
        for (int i = 0; i < fieldCount; i++) {
            if (fields[i] != null && fields[i].isVisible(context)) {
                changedFlag = true;
            }
        }
        return changedFlag;
    }


    /*********************************************************************************************************
     * Sets a field value by index
     *
     */
    public void setField(int index, String value) {
        // An out-of-range index or an empty slot is ignored without logging.
        if (index < 0 || index >= fieldCount) {
            return;
        }

        if (fields[index] == null) {
            return;
        }

        fields[index].setValue(value);
    }

    /*********************************************************************************************************
     * Writes the values to file
     *
     */
    public void writeTo(RandomAccessFile writer) throws IOException {
        for (int i = 0; i < fieldCount; i++) {
            if (fields[i] != null) {
                fields[i].write(writer);
            }
        }
    }

    /*********************************************************************************************************
     * Storing a field is not supported, only logged
     *
     */
    public void storeField(int index, String value) {
        // The value is discarded. Nothing is changed.
        Logger.log(600,
                "(SecurityTelnet) storeField Not Supported");

    }

    /**
     * Convert to a single line String
     *
     * @return the security name line
     */
    @Override
    public String toString() {
        return "SecurityTelnet: " + fields[nameIndex].toString();
    }

    public int getSize() {
        return 10;
    }

    /** The SecurityConfig members, under the names this class gives them (type 10). */
    public String getFieldText(int index) {
        return getFieldValue(index);
    }

    public long getFieldLong(int index) {
        return getFieldAsLong(index);
    }

    public boolean readFrom(HttpRequest request) {
        return readFromRequest(request);
    }

    public void writeEntry(RandomAccessFile writer) throws IOException {
        writeTo(writer);
    }

    public int getType() {
        return getSize();
    }
}
