package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Record for one power supply under a SymphonySys, keyed by slot number. It shares its status and
 * power labels with SymphonySwitch.
 */
final class SymphonyPs extends ReportNode {

   /**
    * Indicates the field positions in the data store.
    */
   private static final int ERROR_BASE = 90000;
   static final int PARENT_ADDRESS = 0;
   static final int INDEX_FIELD = 1;
   static final int SLOT_NR = 2;

   static final int BOARD_SERIAL = 4;
   static final int NAME_FIELD = 5;
   static final int MODEL_FIELD = 6;
   static final int MANUFACTURER = 7;
   static final int STATUS_FIELD = 8;
   static final int POWER_STATUS = 9;

   /**
    * Length of the fields array; indices 0 to 9.
    */
   static final int LAST_FIELD = 10;

   /**
    * Report and XML layout order; the parent address is left out.
    */
   private static final int[] PS_FIELD_ORDER = new int[]{INDEX_FIELD, SLOT_NR,
          BOARD_SERIAL, NAME_FIELD, MODEL_FIELD,
          MANUFACTURER, STATUS_FIELD, POWER_STATUS};

   private static final String PS_NAME = "PS";

   /**
    * MIB field OID paths.
    */
   static final FieldPath parentAddressSpec = new FieldPath(SymphonySys.bladeHealthOid, 1);
   static final FieldPath indexSpec = new FieldPath(parentAddressSpec, 1);
   static final FieldPath slotSpec = new FieldPath(indexSpec, 3);

   // Blade health
   static final FieldPath healthSpec = new FieldPath(SymphonySys.mgmtHealthOid, 1);
   static final FieldPath healthChild = new ChildKey(healthSpec, 1);

   // Switch
   static final FieldPath switchHealthSpec = new FieldPath(SymphonySys.switchHealthOid, 1);
   static final FieldPath switchHealthChild = new ChildKey(switchHealthSpec, 1);


   /**
    * Product fields come from healthChild and status fields from switchHealthChild. Column 6 is
    * not mapped, and the index field is set only by the constructor.
    */
   static final FieldPath[] fieldSpecs = new FieldPath[]{
         new IndexedField(healthChild, 2, SLOT_NR),

         // Product
         new IndexedField(healthChild, 3, BOARD_SERIAL),
         new IndexedField(healthChild, 4, NAME_FIELD),
         new IndexedField(healthChild, 5, MODEL_FIELD),
         new IndexedField(healthChild, 7, MANUFACTURER),


         // Status, power
         new IndexedField(switchHealthChild, 3, STATUS_FIELD),
         new IndexedField(switchHealthChild, 4, POWER_STATUS)
   };

   /**
    * Creates a new object corresponding to a Symphony power supply.
    */
   SymphonyPs(int slotNr, SymphonySys parent) {
      super('=');
      this.parent = parent;
      // Registry id, fields and the first write happen under the lock, so the record is written
      // with its parent address and slot already set.
      synchronized (DataStoreRegistry.lock) {
         address = DataStoreRegistry.describeType(type);
         createFields();
         ((LongField) fields[PARENT_ADDRESS]).setValue(parent.getAddress());
         ((FieldInt) fields[INDEX_FIELD]).setValue(slotNr);
         DataStoreRegistry.writeRecord(this);
      }
      finishInit();
   }

   /**
    * Constructor that initializes the object from the data store.
    */
   SymphonyPs(RandomAccessFile is) throws IOException {
      super('=');
      // Parent stays null until resolveParent runs at start-up.
      parent = null;
      createFields();
      Field.readAll(fields, is);
      finishInit();
   }

   /**
    * Complete the initialization of a new/read object.
    */
   private void finishInit() {
      // Both constructors must call this after the fields are populated; label reads the index and
      // slot fields.
      sequence = getFieldValue(INDEX_FIELD);
      label = toString();
      parentSlot = 5;
   }

   //----------------------------------------------------------------------------
   // Field creation
   /**
    * Creates all of the fields for this record.
    */
   private void createFields() {
      fields = new DataField[LAST_FIELD];
      fields[PARENT_ADDRESS] = new AddressField("Parent DataStore Address");

      fields[INDEX_FIELD] = new IntField("Index");

      fields[SLOT_NR] = new IntField("Slot Nr");

      fields[BOARD_SERIAL] = new TextField("Board Serial",40);
      fields[NAME_FIELD] = new TextField("Name",40);
      fields[MODEL_FIELD] = new TextField("Model",40);
      fields[MANUFACTURER] = new TextField("Manufacturer",40);

      fields[STATUS_FIELD] = new ChoiceField("Status", SymphonySys.statusLabels,
                                          SymphonySys.redundancyIndices);
      fields[POWER_STATUS] = new ChoiceField("Power Status", SymphonySys.powerStateLabels);
   }

   //----------------------------------------------------------------------------
   // Housekeeping
   /**
    * Resolves this object's parent upon program start-up.
    */
   @Override
   void resolveParent() {
      // The stored address must point to a SymphonySys record, or the cast throws
      // ClassCastException.
      parent = (SymphonySys) DataStoreRegistry.getRecordAt(
                    fields[PARENT_ADDRESS].getMaxLength());
      parent.addSubObject(parentSlot, this);
   }

   //----------------------------------------------------------------------------
   // Report generation
   /**
    * Generates the partial XML report for a single power supply.
    */
   @Override
   String buildReport() {
      StringBuffer buf = new StringBuffer(1000);
      buf.append("<" + SymphonyPs.PS_NAME + ">\r\n");
      for (int i = 0; i < SymphonyPs.PS_FIELD_ORDER.length; i++) {
         buf.append(Formatter.fieldToXml(fields[PS_FIELD_ORDER[i]]));
      }
      buf.append("</" + SymphonyPs.PS_NAME + ">\r\n");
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
      SymphonyPs mgr = null;
      try {
         // Built from a null stream only to read the field layout; any exception leaves mgr null.
         mgr = new SymphonyPs(null);
      } catch (Exception e) { /* returns null */
      }
      if (mgr == null) {
         return "<p>No SymphonyPs object!</p>\n";
      }

      switch (type) {
         case 0:
            return Field.describeDataStoreLayout(mgr.fields, mgr.getTypeCode(),
                  "Symphony Ps");
         case 1:
            return Field.describeXmlLayout(mgr.fields, SymphonyPs.PS_FIELD_ORDER, SymphonyPs.PS_NAME, "PsList");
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
    * @return True if the power status field was stored.
    */
   boolean store(int[] indices, String value) {
      // Reset the last index which varies to an illegal entry
      indices[indices.length - 1] = 0;
      // The caller's indices array was just changed in place; its last element is now 0 after
      // return.
      int fieldIndex = FieldPath.findValue(indices, fieldSpecs);

      if (fieldIndex >= 0) {
         dirty = true;
         fields[fieldIndex].setValue(value);
         // POWER_STATUS is the last entry in fieldSpecs and the only field that returns true.
         if (fieldIndex == POWER_STATUS) return true;
      } else {
         if (Settings.isFlagSet(64)) {
            Log.log(SymphonyPs.ERROR_BASE + 612, "SymphonyPs.store() ILLEGAL INDEX: "
                  + fieldIndex);
         }
      }
      return false;
   }

   /**
    * Returns descriptive information about this object.
    */
   @Override
   public String toString() {
      // finishInit also uses this as the record label, so changing the format changes the label.
      return "SymphonyPs [" + fields[INDEX_FIELD] + "]-"
            + fields[SLOT_NR];
   }

}
