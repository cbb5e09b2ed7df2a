package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Record for one temperature sensor. Its index field holds a packed cluster and index key; see
 * packKey.
 */
final class TitanTemp extends ReportNode {

   /**
    * Indicates the field positions in the data store.
    */
   private static final int ERROR_BASE = 90000;
   static final int PARENT_ADDRESS = 0;
   static final int INDEX_FIELD = 1;
   static final int STATUS = 2;
   static final int VALUE = 3;
   static final int RESERVED_FIELD = 4;

   /**
    * Negative pseudo-field codes that can never clash with array positions. The overrides below
    * answer them from the packed index before deferring to Record.
    */
   static final int CLUSTER_CODE = -1;
   static final int INDEX_CODE = -2;
   /**
    * The cluster sits above bit 12 and the index in the low 12 bits, so each part ranges from 0 to
    * 4095.
    */
   static final int CLUSTER_SHIFT = 12;
   static final int INDEX_MASK = 0x000000FFF;

   static final String[] STATUS_NAMES = new String[]{null, "Ok", "Warning",
         "Severe", "Sensor Failed", "Sensor Warning", "Unknown"};

   /**
    * Codes mapped to the status names.
    */
   private static final int[] STATUS_VALUES = {0, 1, 3, 3, 2, 2, 4};

   /**
    * MIB array fields to print in the report.
    */
   private static final int[] REPORT_FIELDS = {CLUSTER_CODE, INDEX_CODE,
                     STATUS, VALUE};    // displays cluster.index

   private static final String SENSOR_NAME = "Sensor";

   /**
    * MIB field OID paths.
    */
   static final FieldPath parentSpec =
         new FieldPath(TitanSys.POWER_ENTRY_OID, 9);

   static final FieldPath valueSpec =
         new ChildKey(parentSpec, 1);


   static final FieldPath[] sensorSpecs = new FieldPath[]{
         new IndexedField(valueSpec, 3, STATUS),
         new IndexedField(valueSpec, 4, VALUE)
   };

   /**
    * Creates a new object corresponding to the specified temperature sensor.
    * @param temper Temperature sensor index.
    * @param parent Parent record.
    */
   TitanTemp(int temper,TitanSys parent) {
      super('\u00a7');
      this.parent = parent;
      synchronized (DataStoreRegistry.lock) {
         address = DataStoreRegistry.describeType(type);
         createFields();
         ((LongField) fields[PARENT_ADDRESS]).setValue(parent.getAddress());
         ((FieldInt) fields[INDEX_FIELD]).setValue(temper);
         // temper has just been stored as given; cluster() and index() read it in packKey form.
         DataStoreRegistry.writeRecord(this);
      }
      finishInit();
   }

   /**
    * Constructor that initializes the object from the data store.
    */
   TitanTemp(RandomAccessFile is) throws IOException {
      super('\u00a7');
      parent = null;
      createFields();
      Field.readAll(fields, is);
      finishInit();
   }

   /**
    * Complete the initialization of a new/read object.
    */
   private void finishInit() {
      sequence = getFieldValue(INDEX_FIELD);
      label = toString();
      parentSlot = 1;
   }

   //----------------------------------------------------------------------------
   // Field creation
   /**
    * Creates all of the fields for this record.
    */
   private void createFields() {
      // Holds positions 0 to 3 only; every index used by sensorSpecs and REPORT_FIELDS must stay
      // below 4.
      fields = new DataField[4];
      fields[PARENT_ADDRESS] = new AddressField("Parent DataStore Address");
      fields[INDEX_FIELD] = new IntField("Index");
      // STATUS_VALUES pairs with STATUS_NAMES by position. Both hold seven entries, and Warning
      // and Severe share code 3.
      fields[STATUS] = new ChoiceField("Status", STATUS_NAMES, STATUS_VALUES);
      fields[VALUE] = new IntField("Value");
   }

   //----------------------------------------------------------------------------
   // Housekeeping
   /**
    * Creates a key from the two field indices that make up the key.
    */
   static int packKey(int[] indices) {
      // Needs at least two indices, and indices[1] must be under 4096 or it spills into the
      // cluster bits. Example: cluster 2 and index 5 give (2 << 12) | 5 = 8197.
      return (indices[0] << CLUSTER_SHIFT) | indices[1];
   }

   /**
    * Returns the cluster number.
    */
   int cluster() {
      // Reverses packKey: 8197 >> 12 = 2. Clusters above 4095 are cut off by the mask.
      return (int) (fields[INDEX_FIELD].getMaxLength() >> CLUSTER_SHIFT) &
                                                     INDEX_MASK;
   }

   /**
    * Returns the index number.
    */
   int index() {
      // Keeps the low 12 bits only: 8197 & 0xFFF = 5.
      return (int) (fields[INDEX_FIELD].getMaxLength()) & INDEX_MASK;
   }

   /**
    * Returns the string representation of a field value.
    */
   @Override
   String fieldToString(int index) {
      switch (index) {
         case CLUSTER_CODE:
            return Integer.toString(cluster());
         case INDEX_CODE:
            return Integer.toString(index());
         default:
            return super.fieldToString(index);
      }
   }

   /**
    * Returns a field value in numeric form.
    */
   @Override
   int getFieldValue(int index) {
      switch (index) {
         case CLUSTER_CODE:
            return cluster();
         case INDEX_CODE:
            return index();
         default:
            return super.getFieldValue(index);
      }
   }

   /**
    * Returns a generic item from the index of one of those.
    */
   @Override
   FieldDescriptor getFieldWrapper(int index) {
      switch (index) {
         case CLUSTER_CODE:
            return new FieldEntry(new IntField("Cluster", cluster()));
         case INDEX_CODE:
            return new FieldEntry(new IntField("Index", index()));
         default:
            return super.getFieldWrapper(index);
      }
   }

   /**
    * Resolves this object's parent upon program start-up.
    */
   @Override
   void resolveParent() {
      parent = (TitanSys) DataStoreRegistry.getRecordAt(
                   fields[PARENT_ADDRESS].getMaxLength());
      parent.addSubObject(parentSlot, this);
   }

   //----------------------------------------------------------------------------
   // Report generation
   /**
    * Generates the partial XML report for this sensor.
    */
   @Override
   String buildReport() {
      StringBuffer buf = new StringBuffer(1000);
      DataField field;

      buf.append("<" + TitanTemp.SENSOR_NAME + ">\r\n");
      // REPORT_FIELDS mixes pseudo codes with real indices. Every negative code listed there needs
      // a case here and in render.
      for (int i = 0; i < REPORT_FIELDS.length; i++) {
         // Pseudo codes get temporary IntFields; real indices use the stored field.
         switch (REPORT_FIELDS[i]) {
            case CLUSTER_CODE:
               field = new IntField("Cluster", cluster());
               break;
            case INDEX_CODE:
               field = new IntField("Index", index());
               break;
            default:
               field = fields[REPORT_FIELDS[i]];
               break;
         }
         buf.append(Formatter.fieldToXml(field));
      }
      buf.append("</" + TitanTemp.SENSOR_NAME + ">\r\n");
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
      TitanTemp mgr = null;
      try {
         mgr = new TitanTemp(null);
      } catch (Exception e) { /* returns null */ }
      if (mgr == null) {
         return "<p>No TitanTemp object!</p>\n";
      }

      switch (type) {
         case 0:
            return Field.describeDataStoreLayout(mgr.fields, mgr.getTypeCode(),
                        "Titan Temp");
         case 1:
            // The fields are built already in report order, so no order array is passed below.
            DataField[] fields = new DataField[TitanTemp.REPORT_FIELDS.length];
            int ix;
            for (int f = 0; f < TitanTemp.REPORT_FIELDS.length; f++) {
               switch (TitanTemp.REPORT_FIELDS[f]) {
                  case CLUSTER_CODE:
                     ix = mgr.cluster();
                     fields[f] = new IntField("Cluster", ix);
                     break;
                  case INDEX_CODE:
                     ix = mgr.index();
                     fields[f] = new IntField("Index", ix);
                     break;
                  default:
                     fields[f] = mgr.fields[REPORT_FIELDS[f]];
                     break;
               }
            }
            return Field.describeXmlLayout(fields, (int[]) null, TitanTemp.SENSOR_NAME, "Temperature");
         default:
            return "<p>Bad Type: " + type + "</p>\n";
      }
   }

   //----------------------------------------------------------------------------
   // SNMP data update
   /**
    * Stores SNMP data in this record valued according to the index.
    * @param indices Indices for the table be be written.
    * @param value Value of the field.
    * @return True if the value field was stored.
    */
   boolean store(int[] indices, String value, int[] invalid) {
      // Unlike the Symphony records, this method leaves the indices array unchanged.
      int fieldIndex = FieldPath.findValue(indices, sensorSpecs, invalid);
      if (fieldIndex >= 0) {
         dirty = true;
         fields[fieldIndex].setValue(value);

         // Only a stored VALUE returns true.
         if (fieldIndex == VALUE) return true;

      } else {
         if (Settings.isFlagSet(64)) {
            Log.log(TitanTemp.ERROR_BASE + 612, "TitanFan.store() ILLEGAL INDEX: "
                    + fieldIndex);
         }
      }
      return false;
   }

   /**
    * Returns descriptive information about this sensor.
    */
   @Override
   public String toString() {
      return "TitanTemp ["
              + fields[INDEX_FIELD] + "] ";
   }
}
