/*
 * Holds an SNMP v3 security name, authorisation user and password as three DataFields and exposes
 * them through PortRecord. Every constructor first calls initFields, then fills the fields from
 * its arguments or reads them in index order from a RandomAccessFile. writeTo writes them back in
 * the same index order, so the stored layout reads back unchanged. getFieldText, readFrom and
 * writeEntry delegate to fieldToString, applyFrom and writeTo.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

//-----------------------------------------------------------------------
/** Holds the security settings for SNMP v3 devices.
 */
final class SecuritySnmpV3 implements PortRecord 
{
    /** index field selectors */
    static final int FIELD_SECURITY_NAME = 0;
    /**
     * These indexes set the order used for file reading and writing, and FIELD_COUNT bounds every
     * loop and range check.
     */
    static final int FIELD_AUTH_USER = 1;
    static final int FIELD_AUTH_PASSWORD = 2;
    static final int FIELD_COUNT = 3;

    /**
     * Static, so setDebug switches logging for all instances. When it is on, the file constructor
     * logs the three fields it read.
     */
    private static boolean debug = false;

    private DataField[] fields;

    SecuritySnmpV3(String securityName, String authUser)
    {
        initFields();
        fields[FIELD_SECURITY_NAME].setValue(securityName);
        fields[FIELD_AUTH_USER].setValue(authUser);
    }

    /**
     * The one name becomes both the security name and the authorisation user; the password keeps
     * its initial value.
     */
    SecuritySnmpV3(String defaultUser)
    {
        initFields();
        fields[FIELD_SECURITY_NAME].setValue(defaultUser);
        fields[FIELD_AUTH_USER].setValue(defaultUser);
    }

    SecuritySnmpV3(RandomAccessFile raf)
        throws IOException
    {
        initFields();
        for(int i=0; i<FIELD_COUNT; i++)
            if(fields[i] != null)
                fields[i].read(raf);
        if(debug) Logger.log(172, fields[0] + "=" +fields[1] + '/' + fields[2]);
    }


    private void initFields()
    {
        // Each of the three fields is created with a length of 40.
        this.fields = new DataField[FIELD_COUNT];
        this.fields[FIELD_SECURITY_NAME] = new TextField("Security Name", 40);
        this.fields[FIELD_AUTH_USER] = new TextField("Authorisation User", 40);
        this.fields[FIELD_AUTH_PASSWORD] = new PasswordField("Authorisation Password", 40);
    }


    static String helpText()
    {
        return("<p>"
            + "Authorization for SNMP v3 devices"
            + "<br>Specify an example of this group in the SNMP Access ID field when adding a Fibre-Channel device if the device uses SNMP v3."
            + "<br>If the device uses SNMP v1 or v2, then see the SNMP Community group."
            + "</p>");
    }

    //### PortRecord Methods ###


    /** Returns HTML code describing the fields, as a table */
    public String getName()
    {
        // Returns explanatory HTML followed by a table built from each field's getValueText, in
        // index order.
        StringBuffer buf = new StringBuffer();
        buf.append("<p>The <strong>Security Name</strong> is used to display this object in all");
        buf.append(" selection lists.");
        buf.append("<br>The <strong>Authorisation</strong> parameters will be used during communication");
        buf.append(" with the device.");
        buf.append("<br>By default, Security Name will be equal to Authorisation User.</p>");
        buf.append("<p><table border>");
        buf.append(fields[0].getValueText());
        buf.append(fields[1].getValueText());
        buf.append(fields[2].getValueText());
        buf.append("</table></p>" + '\n');
        return(buf.toString());
    }


    public String fieldToString(int field)
    {
        // An out-of-range index returns a message string instead of throwing.
        if(field>=0 && field < FIELD_COUNT)
            return(fields[field].toString());
        return("Invalid Field Select: " + field);
    }


    /** Returns one string per field.  Index correlates with getFieldLong() */
    public String[] getFieldValues()
    {
        String[] buf = new String[FIELD_COUNT];
        for(int i=0; i<buf.length; i++)
            buf[i] = this.fields[i].getDescription();
        return(buf);
    }


    public long getFieldLong(int offset)
    {
        // Returns the selected field's getMaxLength, or -1 for an out-of-range offset.
        if(offset >= 0 && offset < FIELD_COUNT)
            return(fields[offset].getMaxLength());
        String msg = "Invalid Field Select: " + offset;
        return(-1L);
    }


    public boolean applyFrom(HttpRequest request)
    {
        boolean changed = false;
        // The loop does not stop early; changed becomes true if any field reports isVisible for
        // the request.
        for(int i=0; i<FIELD_COUNT; i++)
            if(fields[i] != null && fields[i].isVisible(request)) changed = true;
        return(changed);
    }


    public void setField(int field, String s)
    {
        // Out-of-range indexes are ignored silently.
        if(field<0 || field >= FIELD_COUNT) {
            return;
        }
        if(fields[field] == null) return;
        fields[field].setValue(s);
    }

    //### Data Methods ###

    static void setDebug(boolean state)
    {
        debug = state;
    }


    public void writeTo(RandomAccessFile raf)
        throws IOException
    {
        // Writes in the same index order the file constructor reads.
        for(int i=0; i<FIELD_COUNT; i++) {
            if(fields[i] != null)
                fields[i].write(raf);
        }
    }


    /** Not supported for this record; only logs the attempt */
    public void storeField(int offset, String newValue)
    {
        // Nothing is stored; the call only logs with code 600.
        Logger.log(600, "(SecuritySnmpV3) storeField Not Supported");
    }


    @Override
    public String toString()
    {
        return("SecuritySNMPv3: " + fields[FIELD_SECURITY_NAME].toString());
    }


    public int getType()
    {
        // Fixed type code 4 for this record type.
        return(4);
    }

    /** The SecurityConfig members, under the names this class gives them. */
    public String getFieldText(int field)
    {
        return fieldToString(field);
    }

    public boolean readFrom(HttpRequest request)
    {
        return applyFrom(request);
    }

    public void writeEntry(RandomAccessFile raf) throws IOException
    {
        writeTo(raf);
    }
}
