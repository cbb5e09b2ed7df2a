package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Represents An Archivas Replication.
 */
final class ArchivasReplication
  extends FibreSubObject
{
  /**
   * Event numbers logged here are this base plus an offset, e.g. 90612 when storeValue finds no
   * matching selector.
   */
  static final private int EVENT_ID_BASE = 90000;

  static final int ROW_ZERO      = 0;
  static final int ROW_ONE       = 1;
  static final int ROW_TWO       = 2;
  static final int ROW_THREE     = 3;
  static final int ROW_FOUR      = 4;
  static final int ROW_FIVE      = 5;
  static final int ROW_SIX       = 6;
  static final int ROW_SEVEN     = 7;
  static final int ROW_EIGHT     = 8;

  static final int ROW_NINE      = 9;
  static final int ROW_TEN       = 10;
  static final int ROW_ELEVEN    = 11;
  static final int ROW_TWELVE    = 12;
  static final int ROW_THIRTEEN  = 13;
  static final int ROW_FOURTEEN  = 14;
  static final int ROW_FIFTEEN   = 15;

  /**
   * Name tables for the three ChoiceField rows below; slot 0 is null in each.
   */
  static final String ROLE_NAMES[]  = { null, "Source", "Target" };
  static final String SUSPENSION_NAMES[] = { null, "Suspended", "Resumed" };
  static final String MASTER_NAMES[] = { null, "Primary", "Replica" };

  /** Field Indices to include in XML (MUST be in XML order). */
  static final private int[] ROW_IDS = {
      ROW_ONE, ROW_TWO,ROW_THREE, ROW_FOUR, ROW_FIVE, ROW_SIX, ROW_SEVEN,
      ROW_EIGHT, ROW_NINE, ROW_TEN, ROW_ELEVEN, ROW_TWELVE, ROW_THIRTEEN,
      ROW_FOURTEEN
  };

  private static final String TYPE_NAME = "Replication";

  static final FieldPath ROOT_SELECTOR =
      new FieldPath(ArchivasSys.TASK_ITEM, 1);

  static final FieldPath ROOT_BINDING =
      new ChildKey(ROOT_SELECTOR, 1);

  /**
   * Each selector pairs a path position under ROOT_BINDING with the field it fills. Positions 2 to
   * 14 map to ROW_TWO through ROW_FOURTEEN, so the parent address and Index are never set from
   * incoming paths.
   */
  static final FieldPath[] ROW_SELECTORS = {
      new IndexedField(ROOT_BINDING, 2, ROW_TWO),
      new IndexedField(ROOT_BINDING, 3, ROW_THREE),
      new IndexedField(ROOT_BINDING, 4, ROW_FOUR),
      new IndexedField(ROOT_BINDING, 5, ROW_FIVE),
      new IndexedField(ROOT_BINDING, 6, ROW_SIX),
      new IndexedField(ROOT_BINDING, 7, ROW_SEVEN),
      new IndexedField(ROOT_BINDING, 8, ROW_EIGHT),
      new IndexedField(ROOT_BINDING, 9, ROW_NINE),
      new IndexedField(ROOT_BINDING, 10, ROW_TEN),
      new IndexedField(ROOT_BINDING, 11, ROW_ELEVEN),
      new IndexedField(ROOT_BINDING, 12, ROW_TWELVE),
      new IndexedField(ROOT_BINDING, 13, ROW_THIRTEEN),
      new IndexedField(ROOT_BINDING, 14, ROW_FOURTEEN)
  };

  /**
   * Creates a new ArchivasReplication.
   * @param index The index of this ArchivasReplication within the ArchivasCluster.
   * @param parent The parent Cluster object.
   */
  ArchivasReplication(int index, ArchivasSys parent) {
    super('\u00a3');
    this.parent = parent;
    // Type lookup, field creation, the parent address, the index and the DataStore write all run
    // under the registry lock, so the record is written with both of those values set.
    synchronized(DataStoreRegistry.lock) {
      this.address = DataStoreRegistry.describeType(this.type);
      createRows();

      ((LongField)this.fields[ROW_ZERO]).setValue(parent.getAddress());
      ((FieldInt)this.fields[ROW_ONE]).setValue(index);

      DataStoreRegistry.writeRecord(this); // Write to DataStore...
    }
    // Runs after the index is set, because sequence and label are read from it.
    initialize(); // Finish the focal point fixup.
  }

  /**
   * Reconstitutes a <code>ArchivasReplication</code> from a <code>DataStore</code>
   * @param file The <code>DataStore</code> file to advance the pointer in...
   */
  ArchivasReplication(RandomAccessFile file)
    throws IOException
  {
    super('\u00a3');
    // The parent is looked up later in resolveParent, from the address read into ROW_ZERO.
    this.parent = null;  // Delay resolution...

    // The fields must exist in this order before readAll fills them. The construction order in
    // createRows is the stored record layout.
    createRows();

    // Read from file in same order as field construction...
    Field.readAll(this.fields,file);

    // Must follow the read, because sequence comes from the stored index.
    initialize();
  } // ArchivasReplication 1 parm ctor

  private void initialize() {
    this.sequence = getFieldValue(ROW_ONE);
    this.label = toString();
    this.parentSlot = ROW_TWO;  // What parent to store this 'child' in...
  }
  
  private void createRows() {
    // Fifteen slots, ROW_ZERO to ROW_FOURTEEN. Reordering them changes the DataStore layout.
    this.fields = new DataField[15];

    this.fields[ROW_ZERO] = new AddressField("Parent DataStore Address");
    this.fields[ROW_ONE] = new FieldInt("Index");
    this.fields[ROW_TWO] = new TextField("Link Name", 30);
    this.fields[ROW_THREE] = new TextField("Link ID",20);
    this.fields[ROW_FOUR] = new TextField("Remote Name",30);
    this.fields[ROW_FIVE] = new FieldInt("Remote Port");
    this.fields[ROW_SIX] = new TextField("State",30);
    this.fields[ROW_SEVEN] = new ChoiceField("Authoritative", ROLE_NAMES);
    this.fields[ROW_EIGHT] = new ChoiceField("Suspended", SUSPENSION_NAMES);
    this.fields[ROW_NINE] = new ChoiceField("Master", MASTER_NAMES);
    this.fields[ROW_TEN] = new AddressField("Backlog Seconds");
    this.fields[ROW_ELEVEN] = new AddressField("Total Bytes");
    this.fields[ROW_TWELVE] = new AddressField("Byte Transfer Rate");
    this.fields[ROW_THIRTEEN] = new AddressField("Total Operations");
    this.fields[ROW_FOURTEEN] = new AddressField("Operations Rate");
  } // createRows

  @Override
  void resolveParent() {
    // The parent's DataStore address is stored in the first field.
    parent = (ArchivasSys)DataStoreRegistry.getRecordAt(fields[ROW_ZERO].getMaxLength());
    // Uses the slot set by initialize.
    parent.addSubObject(parentSlot, this);
  }

  String toXml() {
    final StringBuffer buffer = new StringBuffer(1000);
    buffer.append("<").append(TYPE_NAME).append(">\r\n");
    // Fields are written in ROW_IDS order, which leaves out the parent address in ROW_ZERO.
    for ( int i = 0; i < ROW_IDS.length; i++ )
      buffer.append(Formatter.fieldToXml(fields[ROW_IDS[i]]));
    buffer.append("</").append(TYPE_NAME).append(">\r\n");
    return buffer.toString();
  }

  @Override
  byte[] toBytes() {
    return null;
  }

  /**
   * Renders HTML with the contents of an ArchivasReplication
   * @param reportType What kind of report to render.
   * @return HTML for display on a web page.
   */
  static String renderHtml(final int reportType) {
    ArchivasReplication replication = null;
    try {
      // Any exception during construction leaves replication null, and the placeholder paragraph
      // is returned.
      replication = new ArchivasReplication(null); // Layout Repository...
    } catch( final Exception e ) {}
    if ( replication == null )
      return "<p>No ArchivasReplication object!</p>\n";

    // Type 0 describes the DataStore layout and type 1 the XML layout. Any other type gets the Bad
    // Type paragraph.
    switch(reportType) {
      case 0:
        return Field.describeDataStoreLayout(replication.fields, replication.getTypeCode(),
                                             "Archivas Replication");
      case 1:
        return Field.describeXmlLayout(replication.fields, ROW_IDS, "Replication", "ReplicationList");
    }
    return  "<p>Bad Type: " + reportType + "</p>\n"; // Should Not Happen...
  } // renderHtml

  boolean storeValue(final int[] senderPath, final String value) {
    // Overwrites the caller's last path element with 0 before matching, so values for every
    // replication match the same selectors.
    senderPath[senderPath.length - 1] = 0;  // Back to Replication '0' for Index
    final int index = FieldPath.findValue(senderPath,ROW_SELECTORS);

    if ( index >= 0 ) {
      dirty = true;  // Column will be written soon.
      fields[index].setValue(value);
      // ROW_FOURTEEN is the last selector, so its arrival completes the row.
      return index == ROW_FOURTEEN; // Time to Write the row.
    } // Genuine Row Index within Replication Tables...

    // A negative index means no selector matched. It is logged only when settings flag 64 is set.
    if ( Settings.isFlagSet(64) )
      Log.log(EVENT_ID_BASE + 612,"ArchivasReplication.store() ILLEGAL INDEX: " + index);
    return false;
  } // ArchivasReplication.store

  @Override
  public String toString() {
    return "Archivas Replication [" + fields[ROW_ONE] + "] " + fields[ROW_TWO];
  } // ArchivasReplication.toString
} // class ArchivasReplication
