package hds.hitrack.dfmon;

/**
 * FieldRef is another name for FieldDescriptor, the description of one field of a record.
 */
final class FieldRef extends FieldDescriptor {

   /** Stands for an index outside the record. */
   static final FieldRef INVALID = new FieldRef("NO FIELD");

   FieldRef(DataField field) {
      super(field);
   }

   FieldRef(String value) {
      super(value);
   }
}
