package hds.hitrack.dfmon;

/**
 * FieldEntry is another name for FieldDescriptor, the description of one field of a record.
 */
final class FieldEntry extends FieldDescriptor {

   FieldEntry(DataField field) {
      super(field);
   }

   FieldEntry(String value) {
      super(value);
   }
}
