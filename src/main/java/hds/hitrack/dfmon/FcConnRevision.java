package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;

/**
 * <p>Class for holding info on a FC-Connectivity revision table row.
 * Note that MIB OIDs (like the Index) start with 1, while
 * the first element of DataStore arrays is 0 (so the Index for row[0] is 1).</p>
 */
final class FcConnRevision extends FibreSubObject
{
// Constants:
  private static final int ERROR_CODE_BASE = 90000;
  // Field Identification constants:
  static final int INDEX_FIELD = 0,
          PARENT_ADDRESS_FIELD = 1,
          UNIT_ID_FIELD = 2,
          REVISION_ID_FIELD = 3,
          DESCRIPTION_FIELD = 4,
          EXTRA_FIELD = 5;
  // Fields to show on the web page:
  private static final short[] PAGE_FIELD_IDS
          = {UNIT_ID_FIELD, REVISION_ID_FIELD,
            DESCRIPTION_FIELD};
  /**
   * Index 5 formats as "R005", and index 1234 as "R1234".
   */
  private static final DecimalFormat INDEX_FORMAT
          = new DecimalFormat("R000");

// Set up the OID number -> SubObject system:
  /** Shortcut for filtering to pick out our objects */
  static final OidNode REVISION_SELECTOR
          = new ChildNodeMap(FcConnUnit.revisionsOid, 1);
  /** Set up an array which matches the columns of the SNMP object return. */
  static final OidNode[] REVISION_FILTERS = {
    // 1. Unit ID:
    new ScaledIndex(REVISION_SELECTOR, 1, UNIT_ID_FIELD),
    // 2. RevisionId:
    new ScaledIndex(REVISION_SELECTOR, 3, REVISION_ID_FIELD),
    // 3. Description:
    new ScaledIndex(REVISION_SELECTOR, 4, DESCRIPTION_FIELD)
  };


// Instance methods:
  /**
   * Creates a revision subobject at the given index in the given unit.
   * NOTE: This writes the record to the registry immediately, rather than
   * waiting for this object to be attached to its parent.
   */
  FcConnRevision(int index, FcConnUnit unit)
  {
    // describeType maps this type character to registryId; sensors use a different character.
    super('\u0011');
    // Type lookup, field creation and the registry write all happen under the registry lock, so
    // the record is written complete in one step.
    synchronized(DataStoreRegistry.lock)
    {
      address = DataStoreRegistry.describeType(type);
      // Must come first, because it replaces the fields array and any value set before it would be
      // lost.
      createFields();
      // set this record's parent.
      ((LongField)(fields[PARENT_ADDRESS_FIELD]))
              .setValue(unit.getAddress());
      // Set this record's index:
      ((FieldInt)(fields[INDEX_FIELD])).setValue(index);
      DataStoreRegistry.writeRecord(this);
    }
    // setup the parent and label:
    this.parent = unit;
    // Runs after the index is set, because the label and sequence are read from the index field.
    setupLabels();
  } // end create constructor.


  /** Special from File constructor. */
  FcConnRevision(RandomAccessFile rafile)
          throws IOException
  {
    super('\u0011');
    // The fields must exist before readAll fills them in createFields order, which is the stored
    // record layout. The parent is linked later by resolveParent.
    createFields();
    DataField.readAll(fields, rafile);
    setupLabels();
  } // end File constructor.


  /** Setup the labels: */
  private void setupLabels()
  {
    label = "Revs [" + fieldToString(INDEX_FIELD) + ']';
    // Index for the sorted set is the record number
    sequence = getFieldValue(INDEX_FIELD);
    // resolveParent passes this slot to attach. Revisions use slot 0, and sensors use slot 1.
    parentSlot = 0;
  } // end setupLabels.


  /** Creates all the fields in the correct order. */
  private void createFields()
  {
    // Five slots, from INDEX_FIELD (0) through DESCRIPTION_FIELD (4).
    fields = new DataField[5];
    fields[INDEX_FIELD] = new FieldInt("Index");
    fields[PARENT_ADDRESS_FIELD]
            = new LongField("FcConnUnit Parent Address");
    fields[UNIT_ID_FIELD] = new WwnField("Unit ID.", 16);
    fields[REVISION_ID_FIELD] = new TextField("Revision ID.", 12);
    fields[DESCRIPTION_FIELD] = new TextField("Description", 40);
  } // end createFields.


  /**
   * Called from loading routines, to link this child to its parent.
   * The parent's index is in maxLength of the parent address field.
   */
  @Override
  void resolveParent()
  {
    // The cast throws ClassCastException if the record at that position is not an FcConnUnit.
    parent = (FcConnUnit)(DataStoreRegistry
            .getRecordAt(fields[PARENT_ADDRESS_FIELD].getMaxLength()));
    // add this to the list in the correct place:
    parent.addSubObject(parentSlot, this);
  } // resolve parent.


  /** Builds the report record for this revision. */
  @Override
  byte[] toBytes()
  {
    // Only the PAGE_FIELD_IDS fields are written. The index appears only in the "R000" prefix.
    byte[] temp = DataField.buildRecord(INDEX_FORMAT
            .format(fields[INDEX_FIELD].getMaxLength()), fields,
            PAGE_FIELD_IDS);
    return temp;
  } // end toBytes.


// Static methods:
  /**
   * Limited unit description for WEB page.
   * @param forReport 0 for the data store layout, 1 for the report layout.
   */
  static String describe(int forReport)
  {
    FcConnRevision temp = null;
    try
    {
      // A scratch instance built with no file supplies the layout. Any exception returns the "No
      // FcConnrevision object" paragraph.
      temp = new FcConnRevision(null);
    }
    catch(Exception e)
    {
    }
    if(temp == null)
      return "<p>No FcConnrevision object!</p>\n";
    switch(forReport)
    {
      case 0:
        return DataField.describeDataStoreLayout(
                temp.fields, temp.getTypeCode(), "CNT / Inrange Revision");
      case 1:
        return DataField.describeReportLayout(
                temp.fields, PAGE_FIELD_IDS,
                INDEX_FORMAT.format(temp.fields[INDEX_FIELD].getMaxLength()),
                "CNT / Inrange Revision");
      default:
        return "<p>Bad Type: " + forReport + "</p>\n";
    }
  } // end describe.


  /**
   * Applies one instance worth of data.
   * @param index The array of OID numbers.
   * @param value The textual value for that OID number.
   * @return always true.
   */
  boolean applyValue(int[] index, String value)
  {
    // The loop below zeroes the caller's index array in place after getDepth() + 1, before
    // matching it against REVISION_FILTERS.
    int count = 0; // not used
    // Overwrite the last part so we can find the suffix value:
    for(int i = REVISION_SELECTOR.getDepth() + 1; i < index.length; i++)
      index[i] = 0;
    // May be between rows (sparse fields):
    int filter = OidNode.findValue(index, REVISION_FILTERS);
    // A negative result means no filter matched. The value is dropped and dirty is left unchanged.
    if(filter >= 0)
    {
      dirty = true;
      fields[filter].setValue(value);
    }
    return true;
  } // end applyValue.


  /**
   * With our data at least.
   */
  @Override
  public String toString()
  {
    return "FC Revision: " + fieldToString(DESCRIPTION_FIELD);
  } // end toString.


} // end class FcConnRevision.
