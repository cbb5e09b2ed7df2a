/*
 * Models one tape partition record of an Adic library system as a fixed array of 16 data fields. A
 * record is either created new, with its address allocated, parent and index set and the record
 * written under the registry lock, or read back from the record store; both paths finish in
 * initAfterLoad. After a record is loaded, resolveParent reattaches it to its parent system.
 * storeValue maps each incoming value path onto a field through RANGE_SPECS. toXml and renderHtml
 * report a subset of the fields or the record layout.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 *  A Tape Cartridge Partition within an Adic Library System 
 */
final class AdicPartition extends FibreSubObject
{
   /**
    * Base for this class's log codes; an unmatched path in storeValue logs as code 90612.
    */
   private static final int LOG_BASE_CODE5 = 90000 ;

   // identifiers for all "DataFields" within this object.
   static final int IDX_PARENT       =  0 ;
   static final int IDX_INDEX        =  1 ;
   static final int IDX_NAME         =  2 ;
   static final int IDX_SERIAL       =  3 ;
   static final int IDX_MODEL        =  4 ;
   static final int IDX_LUN          =  5 ;
   static final int IDX_MEDIA_DOMAIN =  6 ;
   static final int IDX_MEDIA        =  7 ;
   static final int IDX_STATUS       =  8 ;
   static final int IDX_SLOT_COUNT   =  9 ;
   static final int IDX_IE_COUNT     = 10 ;
   static final int IDX_DRIVE_COUNT  = 11 ;
   static final int IDX_NEXT_STORAGE = 12 ;
   static final int IDX_NEXT_IE      = 13 ;
   static final int IDX_NEXT_DRIVE   = 14 ;
   static final int IDX_NEXT_CHANGER = 15 ;

   /**
    * Sizes the fields array in createFields (16 slots), so a new field index needs this kept as
    * the last index plus one.
    */
   static final int IDX_COUNT = IDX_NEXT_CHANGER +1 ;

   //  the XML output is built from a sub-set of the fields.
   private static final int[] LIST_FIELDS = { 
      IDX_INDEX, IDX_NAME, IDX_SERIAL, IDX_MODEL,
      IDX_LUN, IDX_MEDIA_DOMAIN, IDX_MEDIA, IDX_STATUS,
      IDX_SLOT_COUNT, IDX_IE_COUNT, IDX_DRIVE_COUNT,
      IDX_NEXT_STORAGE, IDX_NEXT_IE, IDX_NEXT_DRIVE, IDX_NEXT_CHANGER 
   } ;

   
   private static final String PARTITION_LABEL = "Partition" ;

   /**
    * Partition entries sit under branch 2 of the system OID; CHILD_INDEX_SPEC below maps child
    * nodes under it.
    */
   static final FieldPath ROOT_INDEX_SPEC  = new FieldPath ( AdicSys.systemOid, 2 ) ;
   static final FieldPath CHILD_INDEX_SPEC = new ChildNodeMap ( ROOT_INDEX_SPEC, 1 ) ;

   /**
    * Column numbers 2 to 15 map one-to-one onto field indexes 2 to 15. IDX_PARENT and IDX_INDEX
    * have no entry, so only the constructor sets them.
    */
   static final FieldPath RANGE_SPECS [] = 
   {
      new IndexedField ( CHILD_INDEX_SPEC,  2, IDX_NAME ), 
      new IndexedField ( CHILD_INDEX_SPEC,  3, IDX_SERIAL ), 
      new IndexedField ( CHILD_INDEX_SPEC,  4, IDX_MODEL ), 
      new IndexedField ( CHILD_INDEX_SPEC,  5, IDX_LUN ),
      new IndexedField ( CHILD_INDEX_SPEC,  6, IDX_MEDIA_DOMAIN ), 
      new IndexedField ( CHILD_INDEX_SPEC,  7, IDX_MEDIA ),
      new IndexedField ( CHILD_INDEX_SPEC,  8, IDX_STATUS ),
      new IndexedField ( CHILD_INDEX_SPEC,  9, IDX_SLOT_COUNT ),
      new IndexedField ( CHILD_INDEX_SPEC, 10, IDX_IE_COUNT ),
      new IndexedField ( CHILD_INDEX_SPEC, 11, IDX_DRIVE_COUNT ),
      new IndexedField ( CHILD_INDEX_SPEC, 12, IDX_NEXT_STORAGE ),
      new IndexedField ( CHILD_INDEX_SPEC, 13, IDX_NEXT_IE ),
      new IndexedField ( CHILD_INDEX_SPEC, 14, IDX_NEXT_DRIVE ),
      new IndexedField ( CHILD_INDEX_SPEC, 15, IDX_NEXT_CHANGER )
   } ;

   
   /**
    *   Constructor to make a new object.
    *
    *  @param index is used to build the object's unique ID.
    */
   AdicPartition ( int index,  AdicSys parent )
   {
      // Both constructors pass the same type code, so new and reloaded records share one type.
      super ( '\u0082' ) ;

      this.parent = parent ;
      // Address allocation, field setup and the record write happen under one lock, so the record
      // is written at the address just allocated for it.
      synchronized ( DataStoreRegistry.lock )
      {
         this.address = DataStoreRegistry.allocateAddress ( type ) ;
         createFields ( ) ;
         ((LongField)fields[IDX_PARENT]).setValue ( parent.getAddress() ) ;
         ((FieldInt)fields[IDX_INDEX]).setValue ( index ) ;
         DataStoreRegistry.writeRecord ( this ) ;
      }

      initAfterLoad ( ) ;
   }

   /**
    * Constructor to read an existing object from the record store.
    */
   AdicPartition ( RandomAccessFile db ) throws IOException
   {
      super ( '\u0082' ) ;
      // Stays null until resolveParent looks the parent up from the stored address.
      this.parent = null ;       //  will be set after parent is read from store

      createFields ( ) ;
      // Fields are read in array order, so createFields must build them in the same order as they
      // were written.
      DataField.readAll ( fields, db ) ;
      initAfterLoad ( ) ;
   }


   /**
    *   Finish construction when an existing, or new, object is loaded
    */
   private void initAfterLoad ( )
   {
      // The stored index becomes the sequence number for both new and reloaded records.
      this.sequence = getFieldValue ( IDX_INDEX ) ;

      // Uses toString, so the fields must already exist and hold their values.
      this.label     = this.toString ( ) ;
      // resolveParent attaches this record to slot 1 of its parent.
      this.parentSlot = 1 ;
   }


   /**
    * Create and populate all fields when a new object is created.
    */
   private void createFields ( )
   {
      fields = new DataField [ IDX_COUNT ] ;
      
      fields [ IDX_PARENT ]       = new LongField ( "Parent DataStore Address" ) ;
      fields [ IDX_INDEX ]        = new FieldInt ( "Index" ) ;
      fields [ IDX_NAME ]         = new TextField ( "Name", 20 ) ;
      fields [ IDX_SERIAL ]       = new TextField ( "Serial Nr", 20 ) ;
      fields [ IDX_MODEL ]        = new TextField ( "Model", 20 ) ;
      fields [ IDX_LUN ]          = new ShortAttribute ( "Assigned LUN" ) ;
      fields [ IDX_MEDIA_DOMAIN ] = new TextField ( "Media Domain", 20 ) ;
      fields [ IDX_MEDIA ]        = new TextField ( "Supported Media", 40 ) ;
      fields [ IDX_STATUS ]       = new FieldEnum ( "Status", AdicSys.onlineStateNames, AdicSys.driveStateSeverity ) ;
      fields [ IDX_SLOT_COUNT ]   = new ShortAttribute ( "Slot Count" ) ;
      fields [ IDX_IE_COUNT ]     = new ShortAttribute ( "Import Export Count " ) ;
      fields [ IDX_DRIVE_COUNT ]  = new ShortAttribute ( "Drive Count" ) ;
      fields [ IDX_NEXT_STORAGE ] = new ShortAttribute ( "Next Storage" ) ;
      fields [ IDX_NEXT_IE ]      = new ShortAttribute ( "Next ImportExort" ) ;
      fields [ IDX_NEXT_DRIVE ]   = new ShortAttribute ( "Next Drive" ) ;
      fields [ IDX_NEXT_CHANGER ] = new ShortAttribute ( "Next Changer" ) ;
   }

   
   @Override
   void resolveParent ( )
   {
      parent = (AdicSys)  DataStoreRegistry.getRecordAt ( fields[IDX_PARENT].getMaxLength() ) ;
      // Relies on parentSlot already being set by initAfterLoad.
      parent.addSubObject( parentSlot, this ) ;
   }

   String toXml ( )
   {
      StringBuffer xmlBuff = new StringBuffer ( 1000 ) ;

      xmlBuff.append ( "<" + PARTITION_LABEL + ">\r\n" ) ;
      
      // Output follows LIST_FIELDS order and leaves out the parent address.
      for ( int i = 0;  i < LIST_FIELDS.length; i++ )
         xmlBuff.append ( DfUtils.fieldToXml ( fields [ LIST_FIELDS[i] ] ) ) ;

      xmlBuff.append ( "</" + PARTITION_LABEL + ">\r\n" ) ;

      return xmlBuff.toString ( ) ;
   }

   /**
    * No byte form is kept for this object.
    */
   @Override
   byte[] toBytes ( )
   {
      return null ;
   }

   
   /**
    * Render as an HTML page with info about this object.
    */
   static String renderHtml ( int type )
   {
      AdicPartition partition = null ;

      try
      {
         // Builds a template record only to describe its fields; any exception leaves partition
         // null and yields the message below.
         partition = new AdicPartition ( (RandomAccessFile) null ) ;
      }
      catch ( Exception e )
      {
      }

      if ( partition == null )
         return "<p>No AdicPartition object!</p>\n" ;

      switch ( type )
      {
      case 0:   //   list data from DB file
         return DataField.describeDataStoreLayout ( partition.fields,
                                                    partition.getTypeCode(), "Adic Partition" ) ;

      case 1:   //  Represent content using XML
         return DataField.describeXmlLayout ( partition.fields, LIST_FIELDS,
                                              PARTITION_LABEL, "PartitionList" ) ;

      default:
         return "<p>Bad Type: " + type  + "</p>\n" ;
      }
   }

   
   /**
    * Store detailed data field values from classifier.
    */
   boolean storeValue ( int[] path, String value )
   {
      boolean sufficient = false ;
      // Overwrites the caller's last path element with 0 before matching, so the caller's array is
      // changed.
      path[ path.length -1]= 0 ;   //  string array has index & trailer code
      // A negative result means no entry in RANGE_SPECS matched the path.
      int fieldIdx   = FieldPath.findValue (  path, RANGE_SPECS ) ;

      if ( fieldIdx >= 0 ) 
      {
         // Marks the record as changed after any matched value is stored.
         dirty = true ;
         fields[ fieldIdx ].setValue ( value ) ;

         // IDX_NEXT_CHANGER is the last entry in RANGE_SPECS, so true is returned only when that
         // value arrives.
         if ( fieldIdx == IDX_NEXT_CHANGER )
            sufficient = true ;
      }
      else if ( ( ConfigManager.isFlagSet ( 64 ) )
                )
         Logger.log ( LOG_BASE_CODE5 +612,
                      "AdicPartition.store() ILLEGAL INDEX: " + fieldIdx ) ;

      return  sufficient ;
   }

   @Override
   public String toString ( )
   {
      // Combines the string forms of the index and name fields.
      return "Adic Partition [" + fields [ IDX_INDEX ]  + "] " + fields [ IDX_NAME ]  ;
   }
}
