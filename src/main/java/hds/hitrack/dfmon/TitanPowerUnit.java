package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/*************************************************************
 * Holds status for a single Titan Power Unit
 *************************************************************/
final class TitanPowerUnit extends ReportNode {
   private static final int messageBase = 90000;

   // Constant status values :

   static final int CODE_OK = 0;
   static final int CODE_FAILED = 1;
   static final int CODE_NOT_FITTED = 2;
   static final int CODE_UNKNOWN = 3;

   /**
    * Negative ids mark pseudo fields that are derived from the packed key and not stored, so they
    * can never clash with the real field positions 0..2.
    */
   static final int INDEX_CLUSTER = -1;
   static final int INDEX_INDEX = -2;

   static final int SHIFT_CLUSTER = 12;
   /**
    * The low 12 bits of the packed key hold the index and the bits above hold the cluster, so each
    * part is limited to 0..4095 when read back.
    */
   static final int MASK_INDEX = (1 << SHIFT_CLUSTER) - 1;

   // Static constant data :

   // The data below describes the Mapping from byte values returned by the MCU to
   // the appropriate text values rendered in the regional DataStore :
   // NOTE : if byte values > 2 appear in the MCU they will be mapped to 'Unknown'

   static final String[] STATUS_NAMES = { null, "Ok", "Failed", "Not Fitted", "Unknown" };
   /**
    * One entry per STATUS_NAMES entry; both arrays are five long and must stay in step.
    */
   private static final int[] STATUS_MAP = { CODE_OK, CODE_FAILED, CODE_UNKNOWN, CODE_UNKNOWN + 1, CODE_UNKNOWN + 1 };

   // This data pertains to the regional DataStore formatting and interpretation :

   private static final int[] PSU_FIELDS = { INDEX_CLUSTER, INDEX_INDEX, 2 };
   private static final String PSU_LABEL = "Psu";

   // Type string for power object :

   static final FieldPath PSU_STATUS_TYPE = new FieldPath(TitanSys.POWER_ENTRY_OID, 0x000D);
   static final FieldPath PSU_INDEX_TYPE = new ChildKey(PSU_STATUS_TYPE, 1);
   static final FieldPath[] PSU_TYPES = { new IndexedField(PSU_INDEX_TYPE, 3, 2) };

/*************************************************************
 * Creates an 'empty' Titan powerUnit record in the given parent
 * with the given 'packed' index key
 *************************************************************
 * @param index The 'packed' COMBINATION of cluster number and power index
 * @param parent Parent record
 *************************************************************/

   TitanPowerUnit(final int index, final TitanSys parent) {
      super('\u00a8');
      this.parent = parent;

      // Fields are filled before register() inside the registry lock, so the record is registered
      // only once its parent address and packed index are set.
      synchronized (DataStoreRegistry.lock) {
         address = DataStoreRegistry.describeType(type);
         createFields();
         ((LongField) fields[0]).setValue(parent.getAddress());
         ((FieldInt) fields[1]).setValue(index);
         DataStoreRegistry.register(this);
      }
      // Must follow field setup: it reads field 1, and toString() reads fields[1].
      initValues();
   }

/*************************************************************
 * Create an instance of this class from a DataStore record
 * NOTE : This route does not register this instance !
 *************************************************************
 * @param raf DataStore record
 * @throws IOException if invalid record
 *************************************************************/

   TitanPowerUnit(final RandomAccessFile raf) throws IOException {
      super('\u00a8');
      // Parent stays null until resolveParent() looks it up from the stored address.
      parent = null;
      createFields();
      // Fields are read in array order, so the layout from createFields() must match the stored
      // record.
      Field.readAll(fields, raf);
      initValues();
   }

/*************************************************************
 * Initialise various field values
 *************************************************************/

   private void initValues() {
      // Field 1 is not a pseudo id, so this is the whole packed key, not getIndex().
      sequence = getFieldValue(1);
      label = toString();
      parentSlot = 0;
   }

/*************************************************************
 * Create fields for this record
 * NOTE : This can be used by both constructors with no side-effects
 *************************************************************/

   private void createFields() {
      // Positions are fixed: 0 parent address, 1 packed key, 2 status. The constructors,
      // PSU_FIELDS, store() and the key getters rely on them.
      fields = new DataField[3];
      fields[0] = new AddressField("Parent DataStore Address");
      fields[1] = new IntField("Index");
      fields[2] = new FieldEnum("Status", STATUS_NAMES, STATUS_MAP);
   }

/*************************************************************
 * Calculate combined 'packed' key field from cluster and index
 * @param parts Array[2] cluster[0], index [1]
 * @return combined value for packed field
 *************************************************************/

   static int combine(final int[] parts) {
      // parts[1] must be 0..4095, or its high bits land in the cluster part. Example: cluster 3,
      // index 5 gives 3 << 12 | 5 = 12293.
      return (parts[0] << SHIFT_CLUSTER) | (parts[1]);
   }

/*************************************************************
 * Extracts the cluster number from the compound key
 * @return cluster number
 *************************************************************/

   int getCluster() {
      // Shifts the packed key right 12 bits and keeps 12 bits. Example: 12293 gives cluster 3.
      return (((int) (fields[1].getMaxLength() >> SHIFT_CLUSTER)) & MASK_INDEX);
   }

/*************************************************************
 * Extracts and returns the individual index from the compound key
 * @return index
 *************************************************************/

   int getIndex() {
      // Keeps the low 12 bits. Example: 12293 gives index 5.
      return ((int) fields[1].getMaxLength() & MASK_INDEX);
   }

/*************************************************************
 * Extension of standard implementation to handle user fields
 * cluster & index for 'pseudo' fields !
 * @param    fid Unique field ID
 * @return   String containing 'printable' version of field value
 *************************************************************/

   @Override
   String fieldToString(final int fid) {
      switch (fid) {
      case INDEX_INDEX:
         return Integer.toString(getIndex());
      case INDEX_CLUSTER:
         return Integer.toString(getCluster());
      default:
         return super.fieldToString(fid);
      }
   }

/*************************************************************
 * Retrieves the value of the given field
 * Intercepts calls for user fields, other wise passes this one
 * to super class for processing
 *************************************************************
 * @param fid Unique field id
 * @return Integer Field Value
 *************************************************************/

   @Override
   int getFieldValue(final int fid) {
      switch (fid) {
      case INDEX_INDEX:
         return getIndex();
      case INDEX_CLUSTER:
         return getCluster();
      default:
         return super.getFieldValue(fid);
      }
   }

/*************************************************************
 * Fetches a NEW wrapped copy of the given field in a FieldDescriptor
 * intercepts user fields otherwise it passes this request to the super class
 *************************************************************
 * @param fid Field Designator
 * @return Field Descriptor object containing requested field
 *************************************************************/

   @Override
   FieldDescriptor getFieldWrapper(final int fid) {
      switch (fid) {
      case INDEX_INDEX:
         // Builds a new field each call, so changing the returned value does not change the packed
         // key.
         return new FieldDescriptor(new IntField("Index", getIndex()));
      case INDEX_CLUSTER:
         return new FieldDescriptor(new IntField("Cluster", getCluster()));
      default:
         return super.getFieldWrapper(fid);
      }
   }

/*************************************************************
 * Re-test this DataStore location to fix associated instance
 *************************************************************/

   @Override
   void resolveParent() {
      parent = (TitanSys) DataStoreRegistry.getRecordAt(fields[0].getMaxLength());
      parent.addSubObject(parentSlot, this);
   }

/*************************************************************
 * Creates XML report string for this power unit
 *************************************************************
 * @return XML string description of this power unit entry
 *************************************************************/

   @Override
   String buildReport() {
      final StringBuffer buff = new StringBuffer(1000);

      DataField wrapper = null;

      buff.append("<" + PSU_LABEL + ">\r\n");
      for (int n = 0; n < PSU_FIELDS.length; n++) {
         switch (PSU_FIELDS[n]) {
         case INDEX_INDEX:
            wrapper = new IntField("Index", getIndex());
            break;
         case INDEX_CLUSTER:
            wrapper = new IntField("Cluster", getCluster());
            break;
         default:
            wrapper = fields[PSU_FIELDS[n]];
            break;
         }
         buff.append(Formatter.fieldToXml(wrapper));
      }
      buff.append("</" + PSU_LABEL + ">\r\n");
      return (buff.toString());
   }

/*************************************************************
 * Converts this Titan Power Unit to a byte array - NOT SUPPORTED
 * @return null !
 *************************************************************/

   @Override
   byte[] toBytes() {
      return (null);
   }

/*************************************************************
 * Creates the regional DataStore Table definition from the Fields
 * passed in as 'fields' ......
 * NOTE : This routine is static, because it takes no account of
 * any particular instance of the controller in question
 *************************************************************
 * @param type 0 for the DataStore layout, 1 for the XML layout
 * @return table definition (as a string) or error description
 *************************************************************/

   static String report(final int type) {
      TitanPowerUnit recd = null;

      try {
         // A single null argument selects the RandomAccessFile constructor. Any exception leaves
         // recd null, and the error paragraph is returned.
         recd = new TitanPowerUnit(null);
      } catch (final Exception exc) {
      }
      if (recd == null)
         return ("<p>No TitanPower object!</p>\n");
      switch (type) {
      case 0:
         return (Field.describeDataStoreLayout(recd.fields, recd.getTypeCode(), "Titan Power"));
      case 1:
         // Build power unit structure and field list :

         final DataField[] fields = new DataField[PSU_FIELDS.length];

         for (int k = 0; k < PSU_FIELDS.length; k++) {
            switch (PSU_FIELDS[k]) {
            case INDEX_INDEX:
               fields[k] = new IntField("Index", recd.getIndex());
               break;
            case INDEX_CLUSTER:
               fields[k] = new IntField("Cluster", recd.getCluster());
               break;
            default:
               fields[k] = recd.fields[PSU_FIELDS[k]];
               break;
            }
         }
         return (Field.describeXmlLayout(fields, null, PSU_LABEL, "Power"));
      default:
         return ("<p>Bad Type: " + type + "</p>\n");
      }
   }

/*************************************************************
 * Fetches the location of (+ TITAN MCU) data element given 'path'
 * and stores the fetched 'value' appropriately in the regional DataStore
 * Only the MCU 'powerUnit' status is supported in this context.
 *************************************************************
 * @param path SNMP tree path of element
 * @param value Sampled value of element
 * @param data Data location description
 *************************************************************/

   boolean store(final int[] path, final String value, final int[] data) {
      // Gives the field position matched against PSU_TYPES, or a negative value when the path does
      // not match.
      final int index = FieldPath.findValue(path, PSU_TYPES, data);

      if (index >= 0) {
         dirty = true;
         fields[index].setValue(value);
         // True only when the status field was written. A write to field 0 or 1 still marks the
         // record dirty but returns false.
         return (index == 2);
      }
      // Logs a rejected path only when settings flag 64 is set.
      if (Settings.isFlagSet(64)) {
         Log.log(90612, "TitanPower.store() ILLEGAL INDEX: " + index);
      }
      return (false);
   }

/*************************************************************
 * Render this powerUnit record as a String (showing just the index field)
 *************************************************************
 * @return text string for this powerUnit module
 *************************************************************/

   @Override
   public String toString() {
      // Shows only the packed key in field 1, so the label does not split cluster and index.
      return ("Power [" + fields[1] + "] ");
   }
}
