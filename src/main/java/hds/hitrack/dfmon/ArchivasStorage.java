package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Represents An Archivas Storage Device.
 *
 */
final class ArchivasStorage
  extends FibreSubObject
{
  /**
   * Event numbers logged here are this base plus an offset, e.g. 90612 for an unmatched path.
   */
  static final private int EVENT_ID_BASE = 90000;

  static final int ROW_ZERO   = 0;
  static final int ROW_ONE    = 1;
  static final int ROW_TWO    = 2;
  static final int ROW_THREE  = 3;
  static final int ROW_FOUR   = 4;
  static final int ROW_FIVE   = 5;
  static final int ROW_SIX    = 6;
  static final int ROW_SEVEN  = 7;
  static final int ROW_EIGHT  = 8;

  static final String BUS_TYPE_NAMES[] = { null, "IDE-ATA", "SCSI", "Loop" };
  static final String STATUS_NAMES[] = { "Unavailable", "Broken", "Suspended", "Initialized", "Available" };
  /**
   * Parallel to STATUS_NAMES, with one rank per name. Suspended and Initialized share rank 2.
   */
  static final private int STATUS_RANK[] = {
      4, 3, 2, 2, 1
  };

  /** Field Indices to include in XML (MUST be in XML order). */
  static final private int[] ROW_IDS = {
      ROW_ONE, ROW_TWO,ROW_THREE, ROW_FOUR, ROW_FIVE, ROW_SIX, ROW_SEVEN,
  };

  private static final String TYPE_NAME = "Storage";

  static final FieldPath ROOT_SELECTOR =
      new FieldPath(ArchivasSys.ROOT_ITEM, 7);

  static final FieldPath ROOT_BINDING =
      new ChildKey(ROOT_SELECTOR, 1);

  /**
   * Path positions 2 and 7 to 11 fill ROW_TWO to ROW_SEVEN. Positions 3 to 6 match nothing.
   */
  static final FieldPath[] ROW_SELECTORS = {
      new IndexedField(ROOT_BINDING, 2, ROW_TWO),
      new IndexedField(ROOT_BINDING, 7, ROW_THREE),
      new IndexedField(ROOT_BINDING, 8, ROW_FOUR),
      new IndexedField(ROOT_BINDING, 9, ROW_FIVE),
      new IndexedField(ROOT_BINDING, 10, ROW_SIX),
      new IndexedField(ROOT_BINDING, 11, ROW_SEVEN),
  };

  /**
   * Creates a new ArchivasStorage.
   * @param index The index of this ArchivasStorage within the ArchivasCluster.
   * @param parent The parent Class Cluster object.
   */
  ArchivasStorage(int index, ArchivasSys parent) {
    super('\u00a2');
    this.parent = parent;
    // The parent address, the index and the DataStore write all happen under the registry lock, so
    // the record is written complete.
    synchronized(DataStoreRegistry.lock) {
      this.address = DataStoreRegistry.describeType(this.type);
      createRows();

      ((LongField)this.fields[ROW_ZERO]).setValue(parent.getAddress());
      ((FieldInt)this.fields[ROW_ONE]).setValue(index);

      DataStoreRegistry.writeRecord(this); // Write to DataStore...
    }
    // Runs after the index is set, because sequence and label come from it.
    initialize(); // Finish the focal point fixup.
  }

  /**
   * Reconstitutes a <code>ArchivasStorage</code> from a <code>DataStore</code>
   * @param file The <code>DataStore</code> file to advance the pointer in...
   */
  ArchivasStorage(RandomAccessFile file)
    throws IOException
  {
    super('\u00a2');
    this.parent = null;  // Delay resolution...

    // The construction order in createRows is the order readAll consumes from the file.
    createRows();

    // Read from file in same order as field construction...
    Field.readAll(this.fields,file);

    // Must follow the read, because sequence comes from the stored index.
    initialize();
  } // ArchivasStorage 1 parm ctor

  private void initialize() {
    this.sequence = getFieldValue(ROW_ONE);
    this.label = toString();
    this.parentSlot = ROW_ONE;  // What parent to store this 'child' in...
  }
  
  private void createRows() {
    // Eight slots, ROW_ZERO to ROW_SEVEN.
    this.fields = new DataField[8];

    this.fields[ROW_ZERO] = new AddressField("Parent DataStore Address");
    this.fields[ROW_ONE] = new FieldInt("Index");
    this.fields[ROW_TWO] = new FieldInt("Node Number");
    this.fields[ROW_THREE] = new AddressField("Usage");
    this.fields[ROW_FOUR] = new AddressField("Availability");
    this.fields[ROW_FIVE] = new AddressField("Capacity");
    this.fields[ROW_SIX] = new TextField("Channel Unit",30);
    this.fields[ROW_SEVEN] = new ChoiceField("Status", STATUS_NAMES, STATUS_RANK);
  } // createRows

  @Override
  void resolveParent() {
    // The parent's DataStore address is stored in the first field.
    parent = (ArchivasSys)DataStoreRegistry.getRecordAt(fields[ROW_ZERO].getMaxLength());
    parent.addSubObject(parentSlot, this);
  }

  String toXml() {
    final StringBuffer buffer = new StringBuffer(1000);
    buffer.append("<").append(TYPE_NAME).append(">\r\n");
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
   * Renders HTML with the contents of an ArchivasStorage
   * @param reportType What kind of report to render.
   * @return HTML for display on a web page.
   */
  static String renderHtml(final int reportType) {
    ArchivasStorage storage = null;
    try {
      // Any exception during construction leaves storage null, and the placeholder paragraph is
      // returned.
      storage = new ArchivasStorage(null); // Layout Repository...
    } catch( final Exception e ) {}
    if ( storage == null )
      return "<p>No ArchivasStorage object!</p>\n";

    switch(reportType) {
      case 0:
        return Field.describeDataStoreLayout(storage.fields, storage.getTypeCode(),
                                             "Archivas Storage");
      case 1:
        return Field.describeXmlLayout(storage.fields, ROW_IDS, "Storage", "StorageList");
    }
    return  "<p>Bad Type: " + reportType + "</p>\n"; // Should Not Happen...
  } // renderHtml

  boolean storeValue(final int[] senderPath, final String value) {
    // Mutates the caller's array. The last element becomes 0 so that all storage entries share one
    // selector set.
    senderPath[senderPath.length - 1] = 0;  // Back to Storage '0' for Index
    final int index = FieldPath.findValue(senderPath,ROW_SELECTORS);

    if ( index >= 0 ) {
      dirty = true;  // Column will be written soon.
      fields[index].setValue(value);
      // ROW_SEVEN is the last selector, so its arrival completes the row.
      return index == ROW_SEVEN; // Time to Write the row.
    } // Genuine Row Index within Storage Tables...

    // A negative index means no selector matched. It is logged only when flag 64 is set.
    if ( Settings.isFlagSet(64) )
      Log.log(EVENT_ID_BASE + 612,"ArchivasStorage.store() ILLEGAL INDEX: " + index);
    return false;
  } // ArchivasStorage.store

  @Override
  public String toString() {
    return "Archivas Storage [" + fields[ROW_ONE] + "] " + fields[ROW_TWO];
  } // ArchivasStorage.toString
} // class ArchivasStorage
