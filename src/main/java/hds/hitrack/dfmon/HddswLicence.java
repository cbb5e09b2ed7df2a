/*
 * Turns one licence entry, delivered under an HddsEs1LogFetch, into a stored record and back out
 * as XML. A new entry allocates and writes itself under DataStoreRegistry.lock, while one read
 * from file keeps parent null until resolveParent links it into slot 4. store routes incoming
 * values into fields through ENTRY_SELECTORS and sets dirty, buildReport writes fields in
 * XML_FIELD_ORDER, and getReport describes both layouts.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * One licence entry under an HddsEs1LogFetch, stored with type code 0xb5 and nine fields; field
 * 0 holds the parent's data store address and field 1 the index.
 */
final class HddswLicence extends ReportNode {

   private static final int LOG_BASE_CODE2 = 90000;

   static final int TYPE_SERVER = 0;
   static final int TYPE_LICENCE = 1;

   static final int FIELD_SERVER_ID = 2;
   static final int FIELD_STATUS = 3;
   static final int FIELD_TYPE = 4;
   static final int FIELD_REGISTERED = 5;
   static final int FIELD_EXPIRES = 6;
   static final int FIELD_CAPACITY = 7;
   static final int FIELD_CONCURRENT_USERS = 8;

   static final int FIELD_COUNT = 9;

   static final String[] STATUS_NAMES =
      { "Valid", "Expired", "Exceed Con. User", "Met Capacity Limit" };
   static final String[] TYPE_NAMES = { null, "Regular", "Trial", "Emergency", "Initial" };
   /**
    * Matches STATUS_NAMES entry by entry; the last two statuses both map to 4.
    */
   static final int[] STATUS_FLAGS = { 1, 2, 4, 4 };
   private static final String LICENCE_NAME = "Licence";

   /**
    * The index field comes first, then fields 2 through 8; field 0, the parent address, is left
    * out of the XML.
    */
   private static final int[] XML_FIELD_ORDER = {
      1, FIELD_SERVER_ID, FIELD_STATUS, FIELD_TYPE, FIELD_REGISTERED, FIELD_EXPIRES,
      FIELD_CAPACITY, FIELD_CONCURRENT_USERS };
   static final FieldPath ROOT_SELECTOR = new FieldPath(HddsEs1LogFetch.licenceRequest, 8);
   static final FieldPath ROOT_LIST = new ChildKey(ROOT_SELECTOR, 1);

   /**
    * store uses what FieldPath.findValue returns for these selectors directly as an index into
    * fields, so they must stay in step with createFields.
    */
   static final FieldPath[] ENTRY_SELECTORS = {
      new IndexedField(ROOT_LIST, 1, 1),
      new IndexedField(ROOT_LIST, 2, FIELD_SERVER_ID),
      new IndexedField(ROOT_LIST, 3, FIELD_STATUS),
      new IndexedField(ROOT_LIST, 4, FIELD_TYPE),
      new IndexedField(ROOT_LIST, 5, FIELD_REGISTERED),
      new IndexedField(ROOT_LIST, 6, FIELD_EXPIRES),
      new IndexedField(ROOT_LIST, 7, FIELD_CAPACITY),
      new IndexedField(ROOT_LIST, 8, FIELD_CONCURRENT_USERS) };

   HddswLicence(int version, HddsEs1LogFetch parent) {
      super((char) 0xb5);
      this.parent = parent;
      // Allocation, field setup and the first write share one hold of the lock, so no other holder
      // of DataStoreRegistry.lock can step in between taking the address and writing the record.
      synchronized (DataStoreRegistry.lock) {
         address = DataStoreRegistry.findSpace2(type);
         createFields();
         ((LongField) fields[0]).setValue(parent.getAddress());
         ((FieldInt) fields[1]).setValue(version);
         DataStoreRegistry.writeRecord(this);
      }
      initialize();
   }

   HddswLicence(RandomAccessFile fileHandle) throws IOException {
      super((char) 0xb5);
      parent = null; // resolved when parent has been loaded.
      createFields();
      Field.readAll(fields, fileHandle);
      initialize();
   }

   private void initialize() {
      // sequence mirrors the index in field 1, and parentSlot 4 is the slot resolveParent files
      // this entry under.
      sequence = getFieldValue(1);
      label = toString();
      parentSlot = 4;
   }

   private void createFields() {
      fields = new DataField[FIELD_COUNT];
      fields[0] = new AddressField("Parent DataStore Address");
      fields[1] = new IntField("Index");
      fields[FIELD_SERVER_ID] = new TextField("Server ID", 40);
      fields[FIELD_STATUS] = new ChoiceField("Status", STATUS_NAMES, STATUS_FLAGS);
      fields[FIELD_TYPE] = new ChoiceField("Type", TYPE_NAMES);
      fields[FIELD_REGISTERED] = new TextField("Registered", 30);
      fields[FIELD_EXPIRES] = new TextField("Expires", 30);
      fields[FIELD_CAPACITY] = new AddressField("CapacityTb");
      fields[FIELD_CONCURRENT_USERS] = new IntField("Concurrent Users");
   }

   @Override
   void resolveParent() {
      // The parent is found by passing what field 0's getMaxLength returns to getRecordAt; a null
      // result makes addSubObject throw, so parents must be loaded first.
      parent = (HddsEs1LogFetch) DataStoreRegistry.getRecordAt(fields[0].getMaxLength());
      parent.addSubObject(parentSlot, this);
   }

   @Override
   String buildReport() {
      StringBuffer report = new StringBuffer(1000);

      report.append("<").append(LICENCE_NAME).append(">\r\n");
      for (int i = 0; i < XML_FIELD_ORDER.length; i++) {
         report.append(Formatter.fieldToXml(fields[XML_FIELD_ORDER[i]]));
      }
      report.append("</").append(LICENCE_NAME).append(">\r\n");
      return report.toString();
   }

   @Override
   byte[] toBytes() {
      return null;
   }

   static String getReport(int type) {
      HddswLicence model = null;

      try {
         // If building this layout model throws, the exception is dropped and the No HddswLicence
         // paragraph is returned.
         model = new HddswLicence(null);
      }
      catch (Exception ex) {
      }
      if (model == null) {
         return "<p>No HddswLicence object!</p>\n";
      }
      // TYPE_SERVER describes the stored record layout and TYPE_LICENCE the XML layout; any other
      // value gives a Bad Type paragraph.
      switch (type) {
      case TYPE_SERVER: {
         return Field.describeDataStoreLayout(model.fields, model.getTypeCode(),
               "HDDS (ES1) Server");
      }
      case TYPE_LICENCE: {
         return Field.describeXmlLayout(model.fields, XML_FIELD_ORDER, LICENCE_NAME,
               HddsEs1LogFetch.listTagNames[TYPE_SERVER]);
      }
      default: {
         return "<p>Bad Type: " + type + "</p>\n";
      }
      }
   }

   boolean store(int[] indexes, String value) {
      int selector;
      int field;

      // Zeroing the last index lets every entry in the list match the same selectors; this writes
      // into the caller's array.
      indexes[indexes.length - 1] = 0;
      selector = FieldPath.findValue(indexes, ENTRY_SELECTORS);
      if (selector >= 0) {
         dirty = true;
         field = selector;
         fields[field].setValue(value);
         // True only when the concurrent users field, the last selector listed, was stored.
         return (field == FIELD_CONCURRENT_USERS);
      }
      if (Settings.isFlagSet(64)) {
         Log.log(LOG_BASE_CODE2 + 612, "HddswLicence.store() ILLEGAL INDEX: " + selector);
      }
      return false;
   }

   @Override
   public String toString() {
      return "Status [" + fields[1] + "]";
   }
}
