/*
 * Holds the proxy settings as nine DataFields addressed by the index constants. An instance is
 * either built from a name, host and optional port, or read from a file field by field. The same
 * array feeds the HTML form, is updated from a web request and is written back in the same index
 * order, so reading and writing stay in step. toProxy copies the values into a Proxy object, and
 * the methods at the end present the same operations under the PortRecord names with type 8.
 */
package hds.hitrack.dfmon;

import elvovo.ElvoVoException;
import elvovo.Proxy;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Caching Proxy Server
 *
 */
final class ProxySecurity implements PortRecord {

    /**
     * The read constructor and writeTo walk the fields in ascending index order, so these numbers
     * fix the record layout on disk; SSL at 4 is stored before port at 5.
     */
    static final int nameIndex = 0;
    static final int userIndex = 1;
    static final int passwordIndex = 2;
    static final int hostIndex = 3;
    static final int sslIndex = 4;
    static final int portIndex = 5;
    static final int authIndex = 6;
    static final int pad1Index = 7;
    static final int pad2Index = 8;
    /**
     * Sizes the fields array and bounds every loop and the range checks in getFieldValue and
     * getFieldAsLong.
     */
    static final int fieldCount = 9;

    /**
     * Shared by the authorization field and the PAD-1 field.
     */
    static final String[] authSchemes =
            {"Basic", "Digest", "Proprietary", "None", "NTLM"};


    /**
     * createFields fills all nine slots, so each index from 0 to 8 holds a field.
     */
    private DataField[] fields;


    /*********************************************************************************************************
     * Constructor with security name and proxy host
     *
     */
    ProxySecurity(String name, String host) {

        // Fields must exist before any setValue call, so each constructor starts with
        // createFields.
        createFields();

        fields[nameIndex].setValue(name);
        fields[hostIndex].setValue(host);
    }

    /*********************************************************************************************************
     * Constructor with security name, proxy host and port
     *
     */
    ProxySecurity(String name, String host, int port) {

        createFields();

        // The port is set through FieldInt's int setter, which needs the cast.
        fields[nameIndex].setValue(name);
        fields[hostIndex].setValue(host);
        ((FieldInt) fields[portIndex]).setValue(port);
    }

    /*********************************************************************************************************
     * Constructor
     *
     */
    ProxySecurity(String name) {

        createFields();

        fields[nameIndex].setValue(name);
        // Without a host, the placeholder text is stored and toProxy would pass it on as the
        // server.
        fields[hostIndex].setValue("NOT_SET");
    }

    /*********************************************************************************************************
     * Constructor - data is read from database
     *
     */
    ProxySecurity(RandomAccessFile reader) throws IOException {
        createFields();

        // Reads from the file's current position in index order, matching writeTo; an IOException
        // leaves later fields at their defaults and propagates to the caller.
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
        // Choice list for the SSL field.
        String[] sslModes = {"Automatic", "Always", "Never", "Tunnel"};

        fields = new DataField[fieldCount];

        fields[nameIndex] = new TextField("Security Name", 40);
        fields[userIndex] = new TextField("User Name", 40);
        fields[passwordIndex] = new PasswordField("Password", 40);
        fields[hostIndex] = new TextField("Proxy Host", 40);
        fields[portIndex] = new FieldInt("Proxy Port", -1);
        fields[sslIndex] = new FieldEnum("SSL Enabled", sslModes);
        fields[authIndex] = new FieldEnum("Authorization Scheme", authSchemes);
        // The two PAD fields take part in reading and writing, so they hold their place in the
        // record, but getName leaves them out of the form.
        fields[pad1Index] = new FieldEnum("PAD-1", authSchemes);
        fields[pad2Index] = new TextField("PAD-2", 39);
    }

    /*********************************************************************************************************
     * Gets the Description
     *
     *@return     HTML description
     */
    static String getDescription() {
        return "<p>Caching Proxy control." +
                "<br>This control should be handled only from the 'Configuration->Transport Agents' page." +
                "</p>";
    }


    /*********************************************************************************************************
     * Gets the Name - for top of page
     *
     *@return     HTML Name
     */
    public String getName() {
        // Builds the form body from seven fields, skipping the two PAD fields.
        StringBuffer buff = new StringBuffer();
        buff.append("<p>The <strong>Security Name</strong> is used to display this object in all");
        buff.append(" selection lists.");
        buff.append("<br>The remaining parameters control communication through the proxy.</p>");

        buff.append("<p><table border>");
        buff.append(fields[nameIndex].getValueText());
        buff.append(fields[userIndex].getValueText());
        buff.append(fields[passwordIndex].getValueText());
        buff.append(fields[hostIndex].getValueText());
        buff.append(fields[portIndex].getValueText());
        buff.append(fields[sslIndex].getValueText());
        buff.append(fields[authIndex].getValueText());
        buff.append("</table></p>\n");

        return buff.toString();
    }

    /*********************************************************************************************************
     * Gets data for an entry
     *
     *@param index index of field
     *@return      the value as a string
     */
    public String getFieldValue(int index) {
        // An out-of-range index yields an error text instead of an exception, so callers receive
        // it as if it were a value.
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
        for (int i = 0; i < nameArray.length; i++) {
            // The list includes the PAD field names.
            nameArray[i] = fields[i].getDescription();
        }
        return nameArray;
    }

    public long getFieldAsLong(int index) {
        // An out-of-range index returns -1.
        if (index < 0 || index >= fieldCount) {
            String s = "Invalid Field Select: " + index;
            return -1;
        }
        // The number comes through getMaxLength, which for a LongField is its stored value.
        return fields[index].getMaxLength();
    }

    /*********************************************************************************************************
     * Converts security data object to a HTTP Proxy object
     *
     */
    public Proxy toProxy() {
        // toProxy returns null if any setter throws ElvoVoException, so callers must check the
        // result before using it.
        Proxy proxy = new Proxy();

        try {
            // get server
            proxy.setServer(getFieldValue(hostIndex));

            // get password
            proxy.setPassword(getFieldValue(passwordIndex));

            // get port
            proxy.setPort((int) getFieldAsLong(portIndex));

            // get user name
            proxy.setUser(getFieldValue(userIndex));

            // get SSL state
            proxy.setSSL((int) getFieldAsLong(sslIndex));

            // get authentication scheme
            proxy.setAuthScheme((int) getFieldAsLong(authIndex));

        } catch (ElvoVoException ex) {
            Logger.log(600,
                    "(SecurityProxy) Could not set Proxy: - " + ex);
            return null;
        }
        return proxy;
    }

    /*********************************************************************************************************
     * Extracts values from a web request and updates fields
     *
     *@param  context                 the web request
     *@return TRUE if standard data was changed
     */
    public boolean readFromRequest(HttpRequest context) {
        boolean changedFlag = false;

        // isVisible can store the posted value as a side effect, as LongField's does, so the loop
        // checks every field and never stops at the first change.
        for (int i = 0; i < fieldCount; i++) {
            if (fields[i] != null && fields[i].isVisible(context)) {
                changedFlag = true;
            }
        }
        return changedFlag;
    }

    /*********************************************************************************************************
     * Writes the values to file
     *
     */
    public void writeTo(RandomAccessFile writer) throws IOException {
        // Same order as the read constructor, so a written record can be read back.
        for (int i = 0; i < fieldCount; i++) {
            if (fields[i] != null) {
                fields[i].write(writer);
            }
        }
    }

    /*********************************************************************************************************
     * Sets a field value
     *
     */
    public void storeField(int index, String value) {

        // There is no bounds check here; an index such as 9 throws ArrayIndexOutOfBoundsException,
        // which the catch logs as "Unable to set 9 to ...".
        try {
            fields[index].setValue(value);

        } catch (Exception ex) {
            Logger.log(600,
                    "(SecurityProxy) Unable to set " + index + " to " + value);

        }
    }

    /**
     * Convert to a single line String
     *
     * @return the security name line
     */
    @Override
    public String toString() {
        return "SecurityProxy: " + fields[nameIndex].toString();
    }

    /**
     * The value 8 is also returned by getType.
     */
    public int getSize() {
        return 8;
    }

    /** The SecurityConfig members, under the names this class gives them (type 8). */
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

    public void setField(int index, String value) {
        // Goes through storeField, so a bad index is logged rather than ignored.
        storeField(index, value);
    }

    public int getType() {
        return getSize();
    }
}
