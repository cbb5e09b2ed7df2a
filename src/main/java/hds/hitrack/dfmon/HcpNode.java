package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Record for one node in an HcpSys node table, keyed by its table entry number.
 */
final class HcpNode extends FibreSubObject {

   /**
    * Indicates the field positions in the data store.
    */
   private static final int ERROR_BASE = 90000;
   static final int PARENT_ADDRESS = 0;
   static final int NUMBER_FIELD = 1;
   static final int IP_FIELD = 2;
   static final int USED_FIELD = 3;
   static final int AVAILABLE_FIELD =4;
   static final int TOTAL_FIELD = 5;
   static final int BOOT_TIME_FIELD =6;
   static final int STATUS_FIELD = 7;
   static final int TYPE_FIELD = 8;
   /**
    * Length of the fields array, one above TYPE_FIELD; indices 0 to 8 are valid.
    */
   static final int LAST_FIELD = 9;

   /**
    * Entries 1 to 3 are null, so only raw values 0 and 4 have names.
    */
   static final String[] STATUS_NAMES = new String[]{"Unavailable", null, null,
         null, "Available"};
   /**
    * Entry 0 is null, so only values 1 and 2 are named.
    */
   static final String[] TYPE_NAMES = new String[]{null, "Storage", "Search"};

   // Codes mapped to the status names
   private static final int[] STATUS_CODES = new int[]{
         3, 0, 0, 0, 1
   };

   /**
    * Fields to print in the report.
    */
   private static final int[] REPORT_FIELDS = new int[]{
         NUMBER_FIELD,IP_FIELD,USED_FIELD,AVAILABLE_FIELD,TOTAL_FIELD,BOOT_TIME_FIELD,STATUS_FIELD,TYPE_FIELD
   };

   /**
    * Tag name of report entries.
    */
   private static final String SERVER_NAME = "Server";

   /**
    * MIB field OID paths.
    */
   static final FieldPath parentSpec = new FieldPath(HcpSys.OID_NODE, 1);

   static final FieldPath nodeChild = new ChildKey(parentSpec, 1);

   /**
    * Columns 8 and 9 are not mapped; the number field comes only from the constructor.
    */
   static final FieldPath[] nodeSpecs = new FieldPath[]{
         new IndexedField(nodeChild, 2, IP_FIELD),
         new IndexedField(nodeChild, 3, USED_FIELD),
         new IndexedField(nodeChild, 4, AVAILABLE_FIELD),
         new IndexedField(nodeChild, 5, TOTAL_FIELD),
         new IndexedField(nodeChild, 6, BOOT_TIME_FIELD),
         new IndexedField(nodeChild, 7, STATUS_FIELD),
         new IndexedField(nodeChild, 10, TYPE_FIELD)
   };


   /**
    * Creates a new object corresponding to the specified node.
    * @param index Table entry index.
    * @param parent Parent system.
    */
   HcpNode(int index , HcpSys parent) {
      super('\u00c1');
      this.parent = parent;
      // Registry id, fields and the first write happen under the lock, so the stored record
      // already carries its parent address and number.
      synchronized (DataStoreRegistry.lock) {
         address = DataStoreRegistry.describeType(type);
         createFields();
         ((LongField) fields[PARENT_ADDRESS]).setValue(parent.getAddress());
         ((FieldInt) fields[NUMBER_FIELD]).setValue(index);
         DataStoreRegistry.writeRecord(this);
      }
      finishInit();
   }

   /**
    * Constructor that initializes the object from the data store.
    */
   HcpNode(RandomAccessFile is) throws IOException {
      super('\u00c1');
      parent = null;
      createFields();
      Field.readAll(fields, is);
      finishInit();
   }

   /**
    * Complete the initialization of a new/read object.
    */
   private void finishInit() {
      // Both constructors must call this after the fields are populated; label reads the number
      // and IP fields.
      sequence = getFieldValue(NUMBER_FIELD);
      label = toString();
      parentSlot = 0;
   }

   //----------------------------------------------------------------------------
   // Field creation
   /**
    * Creates all of the fields for this record.
    */
   private void createFields() {
      fields = new DataField[LAST_FIELD];
      fields[PARENT_ADDRESS] = new AddressField("Parent DataStore Address");
      fields[NUMBER_FIELD] = new IntField("Number");
      fields[IP_FIELD] = new TextField("Node IP Address",18);
      fields[USED_FIELD] = new LongField("Used Capacity");
      fields[AVAILABLE_FIELD] = new LongField("Available Capacity");
      fields[TOTAL_FIELD] = new LongField("Total Capacity");
      fields[BOOT_TIME_FIELD] = new TextField("Node Boot Time",25);
      // STATUS_CODES pairs with STATUS_NAMES by position: Unavailable maps to 3, Available to 1,
      // and the null gaps to 0.
      fields[STATUS_FIELD] = new ChoiceField("Status", STATUS_NAMES, STATUS_CODES);
      fields[TYPE_FIELD] = new ChoiceField("Type", TYPE_NAMES);
   }

   //----------------------------------------------------------------------------
   // Housekeeping
   /**
    * Resolves this object's parent upon program start-up.
    */
   @Override
   void resolveParent() {
      parent = (HcpSys) DataStoreRegistry.getRecordAt(
            fields[PARENT_ADDRESS].getMaxLength());   // extract address and find the record
      parent.addSubObject(parentSlot, this);
   }

   //----------------------------------------------------------------------------
   // Report generation
   /**
    * Generates the partial XML report for a single node.
    */
   String toXml() {
      // Does not override buildReport. Output follows REPORT_FIELDS, which leaves out the parent
      // address.
      StringBuffer buf = new StringBuffer(1000);
      buf.append("<" + HcpNode.SERVER_NAME + ">\r\n");
      for (int i = 0; i < REPORT_FIELDS.length; i++) {
         buf.append(Formatter.fieldToXml(fields[REPORT_FIELDS[i]]));
      }
      buf.append("</" + HcpNode.SERVER_NAME + ">\r\n");
      return buf.toString();
   }

   @Override
   byte[] toBytes() {
      return null;
   }

   /**
    * Renders information about this class.
    */
   static String render(int type) {
      // Create an instance for introspection
      HcpNode hn = null;
      try {
         // Built from a null stream only to read the field layout; any exception leaves hn null.
         hn = new HcpNode(null);
      } catch (Exception e) {
      }
      if (hn == null) {
         return "<p>No HcpNode object!</p>\n";
      }
      switch (type) {
         case 0:
            return Field.describeDataStoreLayout(hn.fields, hn.getTypeCode(),
                  "HCP Node");
         case 1:
            return Field.describeXmlLayout(hn.fields, HcpNode.REPORT_FIELDS,
                  HcpNode.SERVER_NAME, "NodeList");
         default:
            return "<p>Bad Type: " + type + "</p>\n";
      }
   }

   //----------------------------------------------------------------------------
   // SNMP data update
   /**
    * Stores SNMP data in this record.
    * @param indices Indices for the table be be written.
    * @param value Value of the field.
    * @return True if the type field was stored.
    */
   boolean store(int[] indices, String value) {
      // Overwrites the caller's last index with 0 before the lookup, and the change stays after
      // return.
      indices[indices.length - 1] = 0;
      int fieldIndex = FieldPath.findValue(indices, nodeSpecs);
      if (fieldIndex >= 0) {
         dirty = true;
         fields[fieldIndex].setValue(value);
         // TYPE_FIELD is the last entry in nodeSpecs and the only field that returns true.
         if (fieldIndex == TYPE_FIELD) return true;
      } else {
         if (Settings.isFlagSet(64)) {
            Log.log(HcpNode.ERROR_BASE + 612, "HcpNode.store() ILLEGAL INDEX: "
                  + fieldIndex);
         }
      }
      return false;
   }

   /**
    * Renders information about this object.
    */
   @Override
   public String toString() {
      return "HCP Node [" + fields[NUMBER_FIELD] + "] "
            + fields[IP_FIELD];
   }

}
