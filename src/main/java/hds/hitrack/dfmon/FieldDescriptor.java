package hds.hitrack.dfmon;

/**
 * A class used for carrying descriptive information about a Field.
 */
class FieldDescriptor {

   /**
    * Name, units, size.
    */
   String name;
   String units;
   int size;

   /**
    * A null entry for comparison purposes.
    */
   static final FieldDescriptor NULL_ENTRY = new FieldDescriptor("NULL");

   /**
    * Special entry description for comparison purposes.
    */
   static final FieldDescriptor NO_FIELD = new FieldDescriptor("NO FIELD");

   /** The names the records use for the two entries above. */
   static final FieldDescriptor NULL_DESCRIPTOR = NULL_ENTRY;
   static final FieldDescriptor INVALID_DESCRIPTOR = NO_FIELD;

   /**
    * Constructor
    * @param field Field from which the data entries are taken.
    */
   FieldDescriptor(DataField field) {
      this.name = field.getDescription();
      // units takes the field's text form and size its kind, as Field returns them.
      this.units = field.toText();
      this.size = field.getKind();
   }

   /**
    * Constructor for a null entry.
    * @param value Value indicating the field context.
    */
   FieldDescriptor(String value) {
      // Used for NULL_ENTRY and NO_FIELD, which differ only by name. units is empty and size is 0.
      this.name = value;
      this.units = "";
      this.size = 0;
   }

}
