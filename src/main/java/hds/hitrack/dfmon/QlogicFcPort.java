/*
 * Turns one FC port entry under a QlogicIsrSysRecord into a stored record with type code 0x89 and
 * nine fields, and back out as XML. A new port allocates and writes itself while holding
 * DataStoreRegistry.lock; one read from file keeps parent null until resolveParent adds it to slot
 * 2. store routes values into fields through ENTRY_SELECTORS and sets dirty, buildReport writes
 * fields in FIELD_ORDER, and getReport describes the layouts.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

final class QlogicFcPort extends ReportNode
{

   private static final int LOG_BASE_CODE4 = 90000;

   static final int TYPE_SERVER = 0;
   static final int TYPE_PORT = 1;

   static final int FIELD_OPERATIONAL_ROLE = 2;
   static final int FIELD_NODE_WWN = 3;
   static final int FIELD_PORT_WWN = 4;
   static final int FIELD_FC_ADDRESS_ID = 5;
   static final int FIELD_FC_PORT_TYPE = 6;
   static final int FIELD_STATUS = 7;
   static final int FIELD_RATE = 8;

   static final int FIELD_COUNT = 9;

   /**
    * Field 0, the parent address, is left out of the XML; the index comes first.
    */
   private static final int[] FIELD_ORDER = {
      1, FIELD_OPERATIONAL_ROLE, FIELD_NODE_WWN, FIELD_PORT_WWN, FIELD_FC_ADDRESS_ID, FIELD_FC_PORT_TYPE,
       FIELD_STATUS, FIELD_RATE };
   private static final String PORT_TAG = "FC Port";

   static final FieldPath ROOT_SELECTOR = new FieldPath(QlogicIsrSysRecord.SECTION_NODE, 3);
   static final FieldPath PORT_SELECTOR = new FieldPath(ROOT_SELECTOR, TYPE_PORT);
   static final FieldPath PORT_LIST = new ChildKey(PORT_SELECTOR, TYPE_PORT);

   /**
    * Positions 1 and 2 pair with the role field and the index field respectively; the rest follow
    * field order.
    */
   static final FieldPath[] ENTRY_SELECTORS = {
      new IndexedField(PORT_LIST, 1, FIELD_OPERATIONAL_ROLE),
      new IndexedField(PORT_LIST, 2, 1),
      new IndexedField(PORT_LIST, 3, FIELD_NODE_WWN),
      new IndexedField(PORT_LIST, 4, FIELD_PORT_WWN),
      new IndexedField(PORT_LIST, 5, FIELD_FC_ADDRESS_ID),
      new IndexedField(PORT_LIST, 6, FIELD_FC_PORT_TYPE),
      new IndexedField(PORT_LIST, 7, FIELD_STATUS),
      new IndexedField(PORT_LIST, 8, FIELD_RATE), };

   QlogicFcPort(int version, QlogicIsrSysRecord parent)
   {
      super((char) 0x89);
      this.parent = parent;
      // Allocation, field setup and the first write share one hold of the lock, so no other holder
      // of DataStoreRegistry.lock can step in between.
      synchronized (DataStoreRegistry.lock)
      {
         address = DataStoreRegistry.findSpace2(type);
         createFields();
         ((LongField) fields[0]).setValue(parent.getAddress());
         ((FieldInt) fields[1]).setValue(version);
         DataStoreRegistry.writeRecord(this);
      }
      initialize();
   }

   QlogicFcPort(RandomAccessFile fileHandle) throws IOException
   {
      super((char) 0x89);
      parent = null; // resolved when parent has been loaded.
      createFields();
      // Field.readAll fills the array just built, so createFields has to come first.
      Field.readAll(fields, fileHandle);
      initialize();
   }

   private void initialize()
   {
      // sequence mirrors the index in field 1, and parentSlot 2 is where resolveParent files the
      // port.
      sequence = getFieldValue(1);
      label = toString();
      parentSlot = 2;
   }

   private void createFields()
   {
      fields = new DataField[FIELD_COUNT];
      fields[0] = new AddressField("Parent DataStore Address");
      fields[1] = new IntField("Index");
      // Role, status and rate reuse the QlogicIsrNwPort tables, which set the legal choices here
      // too.
      fields[FIELD_OPERATIONAL_ROLE] = new ChoiceField("Operational Role",
            QlogicIsrNwPort.ROLE_NAMES);
      fields[FIELD_NODE_WWN] = new WwnField("Node WWN", 24);
      fields[FIELD_PORT_WWN] = new WwnField("Port WWN", 24);
      fields[FIELD_FC_ADDRESS_ID] = new WwnField("FC Address Id", 24);
      fields[FIELD_FC_PORT_TYPE] = new IntField("FC Port Type");
      fields[FIELD_STATUS] = new ChoiceField("Status", QlogicIsrNwPort.STATUS_NAMES,
            QlogicIsrNwPort.STATUS_CODES);
      fields[FIELD_RATE] = new ChoiceField("Rate", QlogicIsrNwPort.SPEED_NAMES);
   }

   @Override
   void resolveParent()
   {
      // The parent is found by passing field 0's getMaxLength result to getRecordAt; a null result
      // makes addSubObject throw, so parents must be loaded first.
      parent = (QlogicIsrSysRecord) DataStoreRegistry
            .getRecordAt(fields[0].getMaxLength());
      parent.addSubObject(parentSlot, this);
   }

   // Utility & Helpers

   /*
    * Build the utility contribution from this record.
    */
   @Override
   String buildReport()
   {
      StringBuffer report = new StringBuffer(1000);

      report.append("<").append(PORT_TAG).append(">\r\n");
      for (int i = 0; i < FIELD_ORDER.length; i++)
      {
         report.append(Formatter.fieldToXml(fields[FIELD_ORDER[i]]));
      }
      report.append("</").append(PORT_TAG).append(">\r\n");
      return report.toString();
   }

   @Override
   byte[] toBytes()
   {
      return null;
   }

   static String getReport(int type)
   {
      QlogicFcPort model = null;

      try
      {
         // If building the layout model throws, the exception is dropped and the No
         // QlogicIsrFcPort paragraph is returned.
         model = new QlogicFcPort(null);
      }
      catch (Exception ex)
      {
      }
      if (model == null)
      {
         return "<p>No QlogicIsrFcPort object!</p>\n";
      }
      switch (type)
      {
      case TYPE_SERVER: {
         return Field.describeDataStoreLayout(model.fields, model.getTypeCode(),
               "QlogicISR FC Port");
      }
      case TYPE_PORT: {
         return Field.describeXmlLayout(model.fields, FIELD_ORDER, PORT_TAG, QlogicIsrSysRecord.SECTION_NAMES[TYPE_PORT]);
      }
      default: {
         return "<p>Bad Type: " + type + "</p>\n";
      }
      }
   }

   boolean store(int[] indexes, String value)
   {
      int selector;
      int field;

      // Zeroing the last index lets every port in the list match the same selectors; this writes
      // into the caller's array.
      indexes[indexes.length - 1] = 0;
      selector = FieldPath.findValue(indexes, ENTRY_SELECTORS);
      if (selector >= 0)
      {
         field = selector;
         fields[field].setValue(value);
         dirty=true;
         // True only when the rate field was stored.
         return (field == FIELD_RATE);
      }
      // Misses are logged only when settings flag 64 is set.
      if (Settings.isFlagSet(64))
      {
         Log.log(LOG_BASE_CODE4 + 600, "QlogicIsrFcPort.store() ILLEGAL INDEX: " + selector);
      }
      return false;
   }

   @Override
   public String toString()
   {
      return "Port [" + fields[1] + "]";
   }
}
