/*
 * Holds one switch of a Symphony system as a data-store record whose fields are filled from SNMP
 * values and written out as an XML fragment. A record is built either from a slot number and its
 * parent, which reserves an address and writes the record at once, or from a stored record, which
 * leaves parent null until resolveParent looks the parent up by its stored address. store() maps
 * incoming index paths to field positions through fieldSpecs and marks the record dirty.
 * buildReport and render use the same FIELD_ORDER, so the report and its layout description list
 * the same fields.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

final class SymphonySwitch extends ReportNode {

   /**
    * Indicates the field positions in the data store.
    */
   private static final int ERROR_BASE = 90000;
   /**
    * These positions index the fields array, which FIELD_COUNT sizes, so a new field needs a
    * constant below FIELD_COUNT, a slot in createFields and, to be reported, a place in
    * FIELD_ORDER.
    */
   static final int PARENT_ADDRESS = 0;
   static final int INDEX_FIELD = 1;
   static final int SLOT_NR = 2;
   static final int PRODUCT_NAME = 3;
   static final int PRODUCT_PART_MODEL = 4;
   static final int SERIAL = 5;
   static final int MANUFACTURER = 6;
   static final int VERSION = 7;
   static final int BOARD_PRODUCT_NAME = 8;
   static final int BOARD_SERIAL = 9;
   static final int BOARD_MANUFACTURER = 10;
   static final int BOARD_PART_NUMBER = 11;
   static final int HEALTH_STATUS = 12;
   static final int POWER_STATUS = 13;
   static final int FIELD_COUNT = 14;

   /**
    * PARENT_ADDRESS is left out, so the parent's data-store address never appears in the XML
    * report or its layout description.
    */
   private static int[] FIELD_ORDER = new int[]{INDEX_FIELD, SLOT_NR,
          PRODUCT_NAME, PRODUCT_PART_MODEL, SERIAL, MANUFACTURER,  VERSION,
          BOARD_PRODUCT_NAME, BOARD_SERIAL, BOARD_MANUFACTURER,
          BOARD_PART_NUMBER, HEALTH_STATUS, POWER_STATUS};

   private static final String SWITCH_NAME = "Switch";

   /**
    * MIB field OID paths.
    */
   static final FieldPath parentAddressSpec = new FieldPath(SymphonySys.bladeSerialOid, 1);

   static final FieldPath indexSpec = new FieldPath(parentAddressSpec,1);
   static final FieldPath slotSpec = new FieldPath(indexSpec, 3);

   static final FieldPath serialSpec = new FieldPath(SymphonySys.mgmtSerialOid, 1);
   static final FieldPath productSpec = new ChildKey(serialSpec, 1);

   // Switch
   static final FieldPath switchSerialSpec = new FieldPath(SymphonySys.switchSerialOid, 1);
   static final FieldPath switchSerialChild = new ChildKey(switchSerialSpec, 1);


   /**
    * Each entry pairs a column number under productSpec or switchSerialChild with the field
    * position it fills; PARENT_ADDRESS and INDEX_FIELD have no entry, so SNMP data never
    * overwrites them.
    */
   static final FieldPath[] fieldSpecs = new FieldPath[]{
         // field 0 is not used here

         // Product
         new IndexedField(productSpec, 2, SLOT_NR),
         new IndexedField(productSpec, 3, PRODUCT_NAME),
         new IndexedField(productSpec, 4, PRODUCT_PART_MODEL),
         new IndexedField(productSpec, 5, SERIAL),
         new IndexedField(productSpec, 6, MANUFACTURER),
         new IndexedField(productSpec, 7, VERSION),
         new IndexedField(productSpec, 8, BOARD_PRODUCT_NAME),
         new IndexedField(productSpec, 9, BOARD_SERIAL),
         new IndexedField(productSpec,10, BOARD_MANUFACTURER),
         new IndexedField(productSpec,11, BOARD_PART_NUMBER),

         // Status, power
         new IndexedField(switchSerialChild, 3, HEALTH_STATUS),
         new IndexedField(switchSerialChild, 4, POWER_STATUS)
   };

   /**
    * Creates a new object corresponding to a Symphony switch.
    */
   SymphonySwitch(int slotNr, SymphonySys parent) {
      super(':');
      this.parent = parent;
      // Reserving the address, building the fields and writing the record happen under
      // DataStoreRegistry.lock, so they do not interleave with other code that holds the same
      // lock.
      synchronized (DataStoreRegistry.lock) {
         address = DataStoreRegistry.describeType(type);
         // fields is created here, and the two casts below depend on it.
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
   SymphonySwitch(RandomAccessFile is) throws IOException {
      super(':');
      parent = null;
      createFields();
      // createFields runs first so readAll has field objects to fill from the stream.
      Field.readAll(fields, is);
      finishInit();
   }

   /**
    * Complete the initialization of a new/read object.
    */
   private void finishInit() {
      // sequence is the slot number given to the new-record constructor or read back from the
      // store; label is taken from toString once, so it shows the values present at this point.
      sequence = getFieldValue(INDEX_FIELD);
      label = toString();
      // This is the slot that resolveParent passes to the parent's addSubObject.
      parentSlot = 2;
   }

   //----------------------------------------------------------------------------
   // Field creation
   /**
    * Creates all of the fields for this record.
    */
   private void createFields() {
      fields = new DataField[FIELD_COUNT];
      fields[PARENT_ADDRESS] = new AddressField("Parent DataStore Address");
      fields[INDEX_FIELD] = new IntField("Index");
      fields[SLOT_NR] = new IntField("Slot Nr");
      fields[PRODUCT_NAME] = new TextField("Product Name",40);
      fields[PRODUCT_PART_MODEL] = new TextField("Product Part Model",40);
      fields[SERIAL] = new TextField("Serial", 40);
      fields[MANUFACTURER] = new TextField("Manufacturer",40);
      fields[VERSION] = new TextField("Version",40);
      fields[BOARD_PRODUCT_NAME] = new TextField("Board Product Name",40);
      fields[BOARD_SERIAL] = new TextField("Board Serial",40);
      fields[BOARD_MANUFACTURER] = new TextField("Board Manufacturer",40);
      fields[BOARD_PART_NUMBER] = new TextField("Board Part Number",40);
      fields[HEALTH_STATUS] = new ChoiceField("Health Status", SymphonySys.statusLabels, SymphonySys.redundancyIndices);
      fields[POWER_STATUS] = new ChoiceField("Power Status", SymphonySys.powerStateLabels);
   }

   //----------------------------------------------------------------------------
   // Housekeeping
   /**
    * Resolves this object's parent upon program start-up.
    */
   @Override
   void resolveParent() {
      // The parent's address is read through the address field's getMaxLength and cast to
      // SymphonySys before this record is attached under parentSlot.
      parent = (SymphonySys) DataStoreRegistry.getRecordAt(fields[PARENT_ADDRESS].getMaxLength());
      parent.addSubObject(parentSlot, this);
   }

   //----------------------------------------------------------------------------
   // Report generation
   /**
    * Generates the partial XML report for a single switch.
    */
   @Override
   String buildReport() {
      // Gives an open tag, then one fieldToXml fragment for each of the 13 positions in
      // FIELD_ORDER, then a close tag.
      StringBuffer buf = new StringBuffer(1000);
      buf.append("<" + SymphonySwitch.SWITCH_NAME + ">\r\n");
      for (int i = 0; i < FIELD_ORDER.length; i++) {
         buf.append(Formatter.fieldToXml(fields[FIELD_ORDER[i]]));
      }
      buf.append("</" + SymphonySwitch.SWITCH_NAME + ">\r\n");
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
      SymphonySwitch mgr = null;
      try {
         // Passing null selects the RandomAccessFile constructor; if it throws, mgr stays null and
         // the placeholder paragraph is returned.
         mgr = new SymphonySwitch(null);
      } catch (Exception e) {
      }
      if (mgr == null) {
         return "<p>No SymphonySwitch object!</p>\n";
      }

      // Type 0 describes the stored layout, type 1 the XML layout under "SwitchList", and any
      // other value returns a Bad Type paragraph.
      switch (type) {
         case 0:
            return Field.describeDataStoreLayout(mgr.fields, mgr.getTypeCode(),
                        "Symphony Switch");
         case 1:
            return Field.describeXmlLayout(mgr.fields, SymphonySwitch.FIELD_ORDER,
                        SymphonySwitch.SWITCH_NAME, "SwitchList");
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
      // findValue returns the field position that matches the path, or a negative value when no
      // entry matches.
      int fieldIndex = FieldPath.findValue(indices, fieldSpecs);

      if (fieldIndex >= 0) {
         dirty = true;
         fields[fieldIndex].setValue(value);
         // A match under productSpec with column 3 sets PRODUCT_NAME and returns false; a match
         // under switchSerialChild with column 4 sets POWER_STATUS and returns true.
         if (fieldIndex == POWER_STATUS) return true;
      }
      else {
         // A path with no match leaves the record unchanged and is logged only when settings flag
         // 64 is set.
         if (Settings.isFlagSet(64)) {
            Log.log(SymphonySwitch.ERROR_BASE + 612, "SymphonySwitch.store() ILLEGAL INDEX: "
                    + fieldIndex);
         }
      }
      return false;
   }

   /**
    * Returns descriptive information about this switch.
    */
   @Override
   public String toString() {
      // Both fields are added to the string through their own string forms.
      return "SymphonySwitch [" + fields[INDEX_FIELD] + "]-"
              + fields[SLOT_NR];
   }

}
