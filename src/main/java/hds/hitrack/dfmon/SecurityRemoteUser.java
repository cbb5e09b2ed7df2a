/*
 * An account record of type 6 with four fields: security name, account name, password and a flags
 * integer. It can be built from names, read from a file in field order, or updated from a form
 * request. Only bit 0 of the flags is used, as the Default mark, and applyDefaultFlag keeps at
 * most one type-6 entry in SecretStore marked when the flag is changed through a form.
 * sortAccounts orders account names for selection lists, putting the default first.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.Vector;

final class SecurityRemoteUser implements PortRecord
{
  static final int SECURITY_NAME_INDEX = 0;
  static final int ACCOUNT_NAME_INDEX = 1;
  static final int PASSWORD_INDEX = 2;
  static final int FLAGS_INDEX = 3;
  static final int FIELD_COUNT = 4;
  /**
   * Shares slot 1 with ACCOUNT_NAME_INDEX.
   */
  static final int ACCOUNT_ID_INDEX = 1;

  private DataField[] fields;

  SecurityRemoteUser (String securityName, String value) { initFields();
                                                           fields[SECURITY_NAME_INDEX].setValue (securityName);
                                                           fields[ACCOUNT_NAME_INDEX].setValue (value);
                                                           fields[PASSWORD_INDEX].setValue (""); }

  SecurityRemoteUser (String accountName) { initFields();
                                             fields[SECURITY_NAME_INDEX].setValue (accountName);
                                             fields[ACCOUNT_NAME_INDEX].setValue (accountName);
                                             fields[PASSWORD_INDEX].setValue (""); }

  /**
   * Fields are read in index order, the same order writeTo writes them, so the file layout depends
   * on that order.
   */
  SecurityRemoteUser (RandomAccessFile r) throws IOException { initFields();
    for (int i=0; i < FIELD_COUNT; i++)
      if (fields[i] != null) fields[i].read (r); }

  private void initFields() { fields = new DataField [FIELD_COUNT];
    fields[SECURITY_NAME_INDEX] = new TextField ("Security Name", 40);
    fields[ACCOUNT_NAME_INDEX] = new TextField ("Account Name", 256);
    fields[PASSWORD_INDEX] = new PasswordField ("Password", 256);
    fields[FLAGS_INDEX] = new FieldInt ("Flags"); }

  private boolean applyDefaultFlag(HttpRequest request) {
    boolean isDefault = false;
    // An unchecked checkbox sends no FLAGS parameter, so it counts as a request to clear the flag.
    String val = request.getParameter ("FLAGS");
    if (val != null) isDefault = val.equalsIgnoreCase ("DEFAULT");
    // When the stored flag already matches the request, it returns false and nothing else is
    // touched.
    if (isDefault())
    {//   Current value is true;
      if (isDefault) return false; else setDefault (false);
    }
    else
    {//   Current value is false;
      if (isDefault) setDefault (true); else return false;
    }
    //   At this point the default flag has been changed;
    //   Reset the flags on any other Account ID's;
    String nonAdminMapKey = fields[SECURITY_NAME_INDEX].toString();
    String[] list = SecretStore.getNamesByType (6);
    for (String name: list)
      if (!(name.equals (nonAdminMapKey)))
      {//   Look for the other Account ID's;
        SecurityConfig accountId = SecretStore.getItem (name);
        if (accountId.getType() == 6) ((SecurityRemoteUser)accountId).setDefault (false);
      }
    return true;
  }

  public boolean applyFormValues (HttpRequest request) {
    boolean isChanged = false;
    for (int i=0; i < FIELD_COUNT; i++)
      if (fields[i] != null)
      {
        // The flags field is not handled through isVisible; only a change to the Default bit
        // counts.
        if (i == FLAGS_INDEX)
        {//   Special case handling for the Default flag;
          if (applyDefaultFlag (request)) isChanged = true;
        }
        else
          if (fields[i].isVisible (request)) isChanged = true;
      }
    return isChanged;
  }

  static String getHelpText() {
    return "<p>AMS / SMS / WMS  Account ID.<br>Specify an example of this group when defining an AMS/SMS/WMS device" +
           " so the monitor can access Hi-Track related data on that device.</p>" +
           "<p>Use the Security Name \"None\" to specify a NULL account.</p>";
  }

  public String getName() { StringBuffer s = new StringBuffer();
    s.append ("<p>The <strong>Security Name</strong> is used to display this object in all");
    s.append (" selection lists.");
    s.append ("<br>Only one Account ID. may be defined as the Default. Setting an entry as the default will reset the Default flag on an other Account ID.");
    s.append ("<br>The remaining parameters allow access to the AMS/SMS/WMS device.</p>");
    s.append ("<p><table border>");
    s.append (fields[SECURITY_NAME_INDEX].getValueText());
    s.append (fields[ACCOUNT_NAME_INDEX].getValueText());
    s.append (fields[PASSWORD_INDEX].getValueText());
    // Draws the Default row as a checkbox named FLAGS with the value DEFAULT, which is what
    // applyDefaultFlag reads back.
    s.append ("<tr>"); s.append ("<th>"); s.append ("Default: "); s.append ("</th>");
    s.append ("<td>"); s.append ("<input type=\"checkbox\" name=\"FLAGS\" value=\"DEFAULT\"");
    if (isDefault()) s.append (" CHECKED ");
    s.append ("></input>"); s.append ("</td>"); s.append ("</tr>"); s.append ("</table></p>\n");
    return s.toString();
  }

  public String getFieldValue (int i) { if ((i < 0) || (i >= FIELD_COUNT)) return "*Invalid*";
    return fields[i].toString(); }

  /**
   * Returns 0 for any index out of range.
   */
  public long getFieldLong (int i) { if ((i < 0) || (i >= FIELD_COUNT)) return 0;
    return fields[i].getMaxLength(); }

  /**
   * Reads the flags through getMaxLength and tests bit 0.
   */
  boolean isDefault() { return (fields[FLAGS_INDEX].getMaxLength() & 0x0001l) != 0; }

  /**
   * Stores exactly 1 or 0, so any other flag bits are overwritten.
   */
  void setDefault (boolean status) { int flags = (status) ? 0x0001 : 0;
    ((FieldInt)fields[FLAGS_INDEX]).setValue (flags); }

  //**********************
  //  Static Methods:
  //**********************
  static String[] sortAccounts (String[] source)
  {
    // Fewer than two names need no reordering and are returned as they are.
    if ((source == null) || (source.length < 2)) return source;
    Vector v = new Vector (source.length - 1);
    String defaultAccount = null;
    String adminAccount = null;
    // For type-6 names, the default one is held aside (the last one wins if several are marked)
    // and the others are listed. Of the other names, only the first is kept, and the rest are left
    // out of the result.
    for (String value: source)
    {//   find the Default/Admin accounts first;
      SecurityConfig accountId = SecretStore.getItem (value);
      if (accountId.getType() == 6)
      {//   Found a Standard Security Account;
        if (((SecurityRemoteUser)accountId).isDefault()) defaultAccount = value; else v.add (value);
      }
      else
      {//   Found other Security Account;
        if (adminAccount == null) adminAccount = value;
      }
    }
    // With both a default and a first other account present, the other account is sorted in with
    // the rest, and only the default is moved to the front.
    if ((defaultAccount != null) && (adminAccount != null)) { v.add (adminAccount); adminAccount = null; }
    Collections.sort (v);
    // Example: b, a, d (default) and X (other) give the list b, a, X, which sorts to X, a, b.
    // Inserting d then gives d, X, a, b. Without a default, X would go first and be followed by a,
    // b.
    if (adminAccount != null) v.insertElementAt (adminAccount, 0);
    if (defaultAccount != null) v.insertElementAt (defaultAccount, 0);
    String[] newArray = new String [v.size()];
    return (String[]) v.toArray (newArray);
  }

  public void writeTo (RandomAccessFile r) throws IOException {
    for (int i=0; i < FIELD_COUNT; i++)
      if (fields[i] != null) fields[i].write (r); }

  public void setField (int index, String value) {
    // Only the password can be set this way; any other index is logged and ignored.
    if (index == PASSWORD_INDEX) fields[index].setValue (value);
    else
      Logger.log (600, "(SecurityRemoteUser) storeField[" + index + "] Not Supported"); }

  public int getType() { return 6; }

  /** The SecurityConfig members, under the names this class gives them. */
  public String getFieldText(int i) { return getFieldValue(i); }

  public boolean readFrom(HttpRequest request) { return applyFormValues(request); }

  public void writeEntry(RandomAccessFile r) throws IOException { writeTo(r); }
}
