/*
 * A security record with one text field, the name, created with a length of 40. Nothing is read
 * from or written to the file for it. Form input only reports whether the field was visible in the
 * request, and setField only logs a message. It reports type 3.
 */
package hds.hitrack.dfmon;

import java.io.RandomAccessFile;

final class SecurityNone implements PortRecord
{
  static final int NAME_INDEX = 0;
  static final int FIELD_COUNT = 1;

  private DataField[] fields;

//**************************************
//  Constructors (none private!):
//**************************************
  SecurityNone (String securityName) { initFields();
    fields[NAME_INDEX].setValue (securityName); }

  /**
   * The file is not read, so the name stays at the TextField's initial value.
   */
  SecurityNone (RandomAccessFile r) { initFields(); }

  private void initFields() { fields = new DataField[FIELD_COUNT];
    fields[NAME_INDEX] = new TextField ("Name", 40); }

  static String getHelpText() {
    return "<p>Null Security Control.</p>"; }

  /**
   * Wraps the name field's value text in a bordered table for display.
   */
  public String getName() { StringBuffer s = new StringBuffer();
    s.append ("<p><table border>");
    s.append (fields[NAME_INDEX].getValueText());
    s.append ("</table></p>\n"); return s.toString(); }

  public String getFieldValue (int index) {
    // Any index other than 0 returns an error string rather than throwing.
    if ((index < 0) || (index >= FIELD_COUNT))
      return "Invalid Field Select: " + index;
    return fields[index].toString(); }

  public int[] getFieldIndexes() { return new int[] {NAME_INDEX}; }
  public String[] getFieldNames() { String[] result = new String[FIELD_COUNT];
    for (int i=0; i < result.length; i++) result[i] = fields[i].getDescription(); return result; }

  /**
   * Returns the field's getMaxLength result for index 0, or -1 for any other index.
   */
  public long getFieldLong (int index) {
    if ((index < 0) || (index >= FIELD_COUNT)) {
      String msg = "Invalid Field Select: " + index;
      return -1; }
    return fields[index].getMaxLength(); }

  public DataField getField (int index) {
    // Bounds are checked against the array, which holds FIELD_COUNT entries, so 0 is the only
    // index that returns a field.
    if ((index < 0) || (index >= fields.length)) return null;
    return fields[index]; }

  public boolean applyFormValues (HttpRequest request) {
    boolean isChanged = false;
    for (int i=0; i < FIELD_COUNT; i++)
      if (fields[i] != null)
      {
        // Counts as a change whenever the field is visible in the request; no value is taken from
        // the form.
        if (fields[i].isVisible (request)) isChanged = true;
      }
    return isChanged; }

  //*****************************************************
  //            Storage Methods:
  //*****************************************************
  //     Nothing is written for this record;
  public void writeTo (RandomAccessFile r) { }

  //     Storing fields is not supported;
  public void setField (int index, String value) {
    Logger.log (600, "(SecurityNone) storeField Not Supported"); }

  //*****************************************************
  //            Conversion methods:
  //*****************************************************

  @Override
  public String toString() { return "SecurityNone: " + fields[NAME_INDEX].toString(); }

  //*****************************************************
  //            Internal Value Retrieval methods:
  //*****************************************************
  public int getType() { return 3; }

  /** The SecurityConfig members, under the names this class gives them. */
  public String getFieldText(int index) { return getFieldValue(index); }

  public boolean readFrom(HttpRequest request) { return applyFormValues(request); }

  public void writeEntry(RandomAccessFile r) { writeTo(r); }
}
