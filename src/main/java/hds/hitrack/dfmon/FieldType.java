package hds.hitrack.dfmon;

/**
 * The different types of basic data fields.
 */
enum FieldType
{
   /**
    * Constant order fixes ordinal values; add new types only at the end.
    */
   typeBitField,
   typeByte,   
   typeDate,
   typeEnum,
   typeInt,
   typeLong,
   typePassword,
   typeShort,
   typeSnum,
   typeString,
   typeWWN,
   typeEnumIndex,
   typeBitSet
}
