package hds.hitrack.dfmon;

import elvovo.Firewall;
import elvovo.ElvoVoException;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * <p>Class for managing firewall and proxy security info. This includes
 * proxy type and configuration as well as usernames and passwords.</p>
 */
final class SecuritySocks implements PortRecord
{
  // Constants:
  // These control the order of field IDs.
  static final int SECURITY_NAME_INDEX = 0,
    USER_NAME_INDEX = 1,
    PASSWORD_INDEX = 2,
    PROXY_HOST_INDEX = 3,
    PROXY_TYPE_INDEX = 4,
    PROXY_PORT_INDEX = 5,
    // this is our field count:
    FIELD_COUNT = 6;
  // Fields:
  private DataField[] fields;

// Instance methods:
  /**
   * Create a new record with the given security name and proxy host.
   * proxyType 1 = Tunnel, 2 = SOCKS4, 3 = SOCKS5.
   */
  SecuritySocks(String securityName, String proxyHost)
  {
    // Proxy type and port keep the values set by createFields.
    createFields();
    fields[SECURITY_NAME_INDEX].setValue(securityName);
    fields[PROXY_HOST_INDEX].setValue(proxyHost);
  } // end proxy only constructor.


  /** Specify proxy host and port, using the Tunnel proxy type. */
  SecuritySocks(String securityName, String proxyHost, int proxyPort)
  {
    // Type 1 is "Tunnel" in the proxyTypes list.
    this(securityName, proxyHost);
    ((FieldInt)fields[PROXY_PORT_INDEX]).setValue(proxyPort);
    ((FieldEnum)fields[PROXY_TYPE_INDEX]).setValue(1);
  } // end proxy host and port constructor.


  /** Constructor for special "non" proxy (blank for adding FTP/SFTP) */
  SecuritySocks(String securityName)
  {
    createFields();
    fields[SECURITY_NAME_INDEX].setValue(securityName);
    // The host is set to the literal text "NOT_SET" rather than left empty.
    fields[PROXY_HOST_INDEX].setValue("NOT_SET");
  } // end no proxy constructor.


  /** Special alternate constructor for use while reading from a file. */
  SecuritySocks(RandomAccessFile filePointer)
          throws IOException
  {
    // Fields are read in index order, skipping null slots. writeTo writes in the same order, so
    // the two must stay in step.
    createFields();
    // Read in all the fields, in order:
    for(int i = 0; i < FIELD_COUNT; i++)
      if(fields[i] != null)
        fields[i].read(filePointer);
  } // end File constructor.


  /** Create fields for this port. */
  private void createFields()
  {
    fields = new DataField[FIELD_COUNT];
    // Slot 0 is null, so the names sit at positions 1 to 3, matching the proxy type numbers in the
    // constructor notes.
    String[] proxyTypes = {null, "Tunnel", "SOCKS4", "SOCKS5"};
    fields[SECURITY_NAME_INDEX] = new TextField("Security Name", 40);
    fields[USER_NAME_INDEX] = new TextField("User Name", 40);
    fields[PASSWORD_INDEX] = new PasswordField("Password", 40);
    fields[PROXY_HOST_INDEX] = new TextField("Proxy Host", 40);
    fields[PROXY_TYPE_INDEX] = new FieldEnum("Proxy Type", proxyTypes);
    // toFirewall sends a port only when this value is positive.
    fields[PROXY_PORT_INDEX]
            = new FieldInt("Proxy Port", -1);
  } // end createFields.


  /** Returns a help string explaining the use of this authority type. */
  static String getHelpText()
  {
    return "<p>Proxy control.<br>"
            + "Specify an example of this group in the Security ID. field when"
            + " adding an FTP or HTTPs Data Transport Agent, if a proxy is required.<br>"
            + "If FTPs transfer is required, then see SSL.</p>";
  } // end getHelpText.


//---------------------------------------------------------------------
  // Standard get and set methods:
  /**
   * Returns the HTML description of this object and its field values.
   */
  public String getName()
  {
    StringBuffer buffer = new StringBuffer();
    // Expand our prompt:
    buffer.append("<p>The <strong>Security Name</strong> is used to display"
            + " this object in all");
    buffer.append(" selection lists.");
    buffer.append("<br>The remaining parameters control"
            + " communication through the proxy.</p>");
    buffer.append("<p><table border>");
    buffer.append(fields[SECURITY_NAME_INDEX].getValueText());
    buffer.append(fields[USER_NAME_INDEX].getValueText());
    buffer.append(fields[PASSWORD_INDEX].getValueText());
    buffer.append(fields[PROXY_HOST_INDEX].getValueText());
    buffer.append(fields[PROXY_TYPE_INDEX].getValueText());
    buffer.append(fields[PROXY_PORT_INDEX].getValueText());
    buffer.append("</table></p>\n");
    return buffer.toString();
  } // end getName.


  /** Gets the string value of the given field. for init and compare */
  public String getFieldString(int fieldSelect)
  {
    // An out-of-range selector returns an error text instead of throwing.
    if(fieldSelect >= 0 && fieldSelect < FIELD_COUNT)
    {
      return fields[fieldSelect].toString();
    }
    else
      return "Invalid Field Select: " + fieldSelect;
  } // end getFieldString.


  /** Method required by PortRecord interface, usually for HTML-Ready. */
  public String[] getFieldValues()
  {
    // Each entry comes from the field's getDescription, in index order.
    String[] data = new String[FIELD_COUNT];
    for(int i = 0; i < data.length; i++)
      data[i] = fields[i].getDescription();
    return data;
  } // end getFieldValues.


  /** Returns the value in the given field. for enum compare. */
  public long getFieldLong(int fieldSelect)
  {
    // Out-of-range selectors return -1. In range, getMaxLength supplies the numeric value used for
    // the proxy type and port.
    if(fieldSelect >= 0 && fieldSelect < FIELD_COUNT)
    {
      return fields[fieldSelect].getMaxLength();
    }
    String message = "Invalid Field Select: " + fieldSelect;
    return -1L;
  } // end getFieldLong.


  /**
   * Translates this object into a Firewall object, which can be attached to
   * the TelteTix stream socket to control the firewall handling.
   */
  public Firewall toFirewall()
  {
    Firewall fw = new Firewall();
    // Any ElvoVoException discards the partly filled object and returns SecretStore.firewall
    // instead.
    try
    {
      // The stored proxy type number is passed directly as the Firewall type.
      fw.setFirewallType((int)getFieldLong(PROXY_TYPE_INDEX));
      fw.setHost(getFieldString(PROXY_HOST_INDEX));
      fw.setPassword(getFieldString(PASSWORD_INDEX));
      if(getFieldLong(PROXY_PORT_INDEX) > 0)
        fw.setPort((int)getFieldLong(PROXY_PORT_INDEX));
      fw.setUser(getFieldString(USER_NAME_INDEX));
    }
    catch(ElvoVoException e)
    {
      // un-treatable error.
      Logger.log(600, "(SecuritySocks) Unable to build firewall for "
              + fields[SECURITY_NAME_INDEX].toString() + ": " + e.getMessage());
      return SecretStore.firewall; // return the shared fallback instead.
    }
    return fw;
  } // end toFirewall.


  /**
   * Applies this port to a Html Service.
   * @return true if any of the fields are visible for update.
   *
   */
  public boolean applyTo(HttpRequest service)
  {
    boolean editable = false;
    // isVisible is called on every non-null field, even after one has returned true.
    for(int i = 0; i < FIELD_COUNT; i++)
    {
      if(fields[i] != null)
        if(fields[i].isVisible(service))
          editable = true;
    }
    return editable;
  } // end applyTo.


  /** Method required by PortRecord interface. */
  public void writeTo(RandomAccessFile newFile)
          throws IOException
  {
    // The write order must match the read order of the file constructor.
    for(int i = 0; i < FIELD_COUNT; i++)
      if(fields[i] != null)
        fields[i].write(newFile);
  } // end writeTo.


  /**
   * Sets one of the fields. mainly used for updates and creates.
   * @param fieldNumber One of the *_INDEX constants.
   * @param fieldValue The value to show in that field
   */
  public void setField(int fieldNumber, String fieldValue)
  {
    try
    {
      // Any exception is caught and logged, including one from an out-of-range fieldNumber. A
      // password value is masked in the message.
      fields[fieldNumber].setValue(fieldValue);
    }
    catch(Exception e)
    {
      Logger.log(600,
              "(SecuritySocks) Unable to set " + fieldNumber
              + " to " + (fieldNumber == PASSWORD_INDEX ? "********" : fieldValue));
    }
  } // end setField.


  /** Short text description of this record. */
  @Override
  public String toString()
  {
    return "SecuritySocks: " + fields[SECURITY_NAME_INDEX].toString();
  } // end toString.


  /** Returns the constant MAX value for the set fields. */
  public int getMaxFieldIndex()
  {
    // This is MAX value, not count. Zero is valid.
    return (FIELD_COUNT - 1);
  } // end getMaxFieldCount.

  /** The SecurityConfig members, under the names this class gives them (type 5). */
  public String getFieldText(int fieldSelect)
  {
    return getFieldString(fieldSelect);
  }

  public boolean readFrom(HttpRequest request)
  {
    return applyTo(request);
  }

  public void writeEntry(RandomAccessFile newFile) throws IOException
  {
    writeTo(newFile);
  }

  public int getType()
  {
    return 5;
  }
} // end class SecuritySocks.
