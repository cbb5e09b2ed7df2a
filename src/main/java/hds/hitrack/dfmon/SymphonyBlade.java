package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * An individual Server Blade in a Symphony system.
 *
 * It is a Symphony sub-component record (within a Symphony Data Store
 * record).
 */
final class SymphonyBlade extends ReportNode
{
   /**
    * Log codes here are offsets from this base.
    */
   private static final int LOG_BASE_CODE6 = 90000 ;

   // identifiers for all "DataFields" within this object.
   static final int IDX_PARENT        =  0 ;
   static final int IDX_INDEX         =  1 ;
   static final int IDX_SLOT_NR       =  2 ;
   static final int IDX_PRODUCT_NAME  =  3 ;
   static final int IDX_PART_MODEL    =  4 ;
   static final int IDX_VERSION       =  5 ;
   static final int IDX_MANUFACTURER  =  6 ;
   static final int IDX_BOARD_NAME    =  7 ;
   static final int IDX_BOARD_SERIAL  =  8 ;
   static final int IDX_PARTITION_NR  =  9 ;
   static final int IDX_SUPPORTS_HVM  = 10 ;
   static final int IDX_STATUS        = 11 ;
   static final int IDX_TEMPERATURE   = 12 ;
   static final int IDX_RESERVED      = 13 ;

   /**
    * Label table for the HVM field; position 0 has no label.
    */
   static final String[]  HVM_LABELS  = { null, "Basic", "HVM", "Unknown" } ;

   /**
    * IDX_PARENT and IDX_RESERVED are left out of the XML report.
    */
   static final int[] LIST_FIELDS =
   { 
      IDX_INDEX, IDX_SLOT_NR, IDX_PRODUCT_NAME, IDX_PART_MODEL, IDX_VERSION,
      IDX_MANUFACTURER, IDX_BOARD_NAME, IDX_BOARD_SERIAL, IDX_PARTITION_NR,
      IDX_SUPPORTS_HVM, IDX_STATUS, IDX_TEMPERATURE
   } ;

   private static final String  BLADE_LABEL = "Blade" ;
   
   static final FieldPath PRODUCT_SPEC = new FieldPath ( SymphonySys.bladeStatusOid, 1 ) ;
   static final FieldPath SLOT_SPEC = new FieldPath ( PRODUCT_SPEC, 1 ) ;
   static final FieldPath SLOT_CHILD_SPEC = new FieldPath ( SLOT_SPEC, 3 ) ;

   static final FieldPath PART_SPEC = new FieldPath( SymphonySys.mgmtStatusOid, 1 ) ;
   static final FieldPath PART_CHILD_SPEC = new ChildNodeMap ( PART_SPEC, 1 ) ;

   static final FieldPath PART_SPEC_ALT = new FieldPath( SymphonySys.mgmtStatusOid, 2 ) ;
   static final FieldPath PART_CHILD_SPEC_ALT = new ChildNodeMap ( PART_SPEC_ALT, 1 ) ;

   static final FieldPath HVM_SPEC = new FieldPath( SymphonySys.mgmtStatusOid, 3 ) ;
   static final FieldPath HVM_CHILD_SPEC = new ChildNodeMap ( HVM_SPEC, 1 ) ;

   /**
    * Status and temperature come from this subtree; all other blade fields in RANGE_SPECS come
    * from PART_CHILD_SPEC.
    */
   static final FieldPath TEMP_SPEC = new FieldPath ( SymphonySys.switchStatusOid, 1 ) ;
   static final FieldPath TEMP_CHILD_SPEC = new ChildNodeMap ( TEMP_SPEC, 1 ) ;

   /* This array contains a list of all MIB objects which relate to individual blades
    * PLUS a linkage from the last element in each "FieldPath" onto a DataField index
    */
   static final FieldPath RANGE_SPECS [] = 
   {
      new IndexedField ( PART_CHILD_SPEC,  2, IDX_SLOT_NR ),
      new IndexedField ( PART_CHILD_SPEC,  3, IDX_PRODUCT_NAME ),
      new IndexedField ( PART_CHILD_SPEC,  4, IDX_PART_MODEL ),
      new IndexedField ( PART_CHILD_SPEC,  5, IDX_VERSION ),
      new IndexedField ( PART_CHILD_SPEC,  6, IDX_MANUFACTURER ),
      new IndexedField ( PART_CHILD_SPEC,  7, IDX_BOARD_NAME ),
      new IndexedField ( PART_CHILD_SPEC,  8, IDX_BOARD_SERIAL ),
      new IndexedField ( PART_CHILD_SPEC, 11, IDX_PARTITION_NR ),
      new IndexedField ( PART_CHILD_SPEC, 12, IDX_SUPPORTS_HVM ),

      new IndexedField ( TEMP_CHILD_SPEC,  3, IDX_STATUS ),
      new IndexedField ( TEMP_CHILD_SPEC, 10, IDX_TEMPERATURE )
   } ;

   
   /**
    * Constructor to make a new object - from parsed data
    * code here must match that in SymphonyBlade( RandomAccessFile ) constructor
    */
   SymphonyBlade ( int index, SymphonySys parent )
   {
      super ( '8' ) ;

      this.parent = parent ;

      // Address allocation, field setup and the first write happen under the registry lock, so no
      // other record is allocated or written between them.
      synchronized ( DataStoreRegistry.lock )
      {
         this.address = DataStoreRegistry.allocateAddress ( type ) ;
         createFields ( ) ;
         ((LongField)fields[IDX_PARENT]).setValue ( parent.getAddress() ) ;
         ((FieldInt)fields[IDX_INDEX]).setValue ( index ) ;
         DataStoreRegistry.writeRecord ( this ) ;
      }

      // Must follow setting the index field, which initAfterLoad reads.
      initAfterLoad ( ) ;
   }
  
   /**
    * Constructor to read an existing object from the record store.
    * code here must match that in SymphonyBlade( ) constructor
    */
   SymphonyBlade ( RandomAccessFile db ) throws IOException
   {
      super ( '8' ) ;
      this.parent = null ;       //  will be set after parent is read from store

      // Fields must exist before readAll fills them in array order; the field order here is the
      // stored record layout.
      createFields ( ) ;
      DataField.readAll ( fields, db ) ;
      initAfterLoad ( ) ;
   }


   /**
    *   Finish construction when an existing, or new, object is loaded
    */
   private void initAfterLoad ( )
   {
      this.sequence = getFieldValue ( IDX_INDEX ) ;

      // The label is fixed here; later slot number values do not change it.
      this.label     = this.toString ( ) ;
      // Slot in the parent that resolveParent attaches this blade to.
      this.parentSlot = 0 ;
   }


   /**
    * Create and populate all fields when a new object is created.
    */
   private void createFields ( )
   {
      // The array ends at IDX_TEMPERATURE, so IDX_RESERVED has no slot in it.
      fields = new DataField [ IDX_TEMPERATURE +1 ] ;
      
      fields [ IDX_PARENT ]        = new LongField ( "Parent DataStore Address" ) ;
      fields [ IDX_INDEX ]         = new FieldInt ( "Index" ) ;
      fields [ IDX_SLOT_NR ]       = new FieldInt ( "Slot Nr" ) ;
      fields [ IDX_PRODUCT_NAME ]  = new TextField ( "Product Name" , 40) ;
      fields [ IDX_PART_MODEL ]    = new TextField ( "Product Part Model"  , 40) ;
      fields [ IDX_VERSION ]       = new TextField ( "Version", 40 ) ;
      fields [ IDX_MANUFACTURER ]  = new TextField ( "Manufacturer" , 40) ;
      fields [ IDX_BOARD_NAME ]    = new TextField ( "Board Product Name", 40 ) ;
      fields [ IDX_BOARD_SERIAL ]  = new TextField ( "Board Serial" , 40) ;
      fields [ IDX_PARTITION_NR ]  = new FieldInt ( "Partition Nr" ) ;
      fields [ IDX_SUPPORTS_HVM ]  = new FieldEnum ( "Supports HVM", HVM_LABELS ) ;
      fields [ IDX_STATUS ]        = new FieldEnum ( "Status", SymphonySys.statusLabels, SymphonySys.redundancyIndices ) ;
      fields [ IDX_TEMPERATURE ]   = new FieldEnum ( "Intake Temperature", SymphonySys.temperatureLabels, SymphonySys.temperatureIndices )  ;
   }


   /**
    * Look up the parent record from the stored address and attach to it.
    */
   @Override
   void resolveParent ( )
   {
      // The record at the stored address must be a SymphonySys, or this cast throws.
      parent = (SymphonySys)  DataStoreRegistry.getRecordAt ( fields[IDX_PARENT].getMaxLength() ) ;
      parent.addSubObject( parentSlot, this ) ;
   }


   /**
    *   report content of fields in one big XML string
    */
   @Override
   String buildReport ( )
   {
      // Writes only the LIST_FIELDS entries, in that order, with CR LF line ends.
      StringBuffer xmlBuff = new StringBuffer ( 1000 ) ;

      xmlBuff.append ( "<" + BLADE_LABEL + ">\r\n" ) ;
      
      for ( int i = 0;  i < LIST_FIELDS.length; i++ )
      {
         xmlBuff.append ( DfUtils.fieldToXml ( fields [ LIST_FIELDS[i] ] ) ) ;
      }
      
      xmlBuff.append ( "</" + BLADE_LABEL + ">\r\n" ) ;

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
    * Render self as an HTML page with info about this object.
    *
    * Type  - 0 = list in data-store-format
    *         1 = list using xml view  (categories combined in one long list)
    */
   static String renderHtml ( int type )
   {
      SymphonyBlade blade = null ;

      try
      {
         // A sample object read from no file, used only to describe the layout; if construction
         // throws, the message below is returned.
         blade = new SymphonyBlade( (RandomAccessFile) null ) ;
      }
      catch ( Exception e )
      {
      }

      if ( blade == null )
         return "<p>No SymphonyBlade object!</p>\n" ;

      switch ( type )
      {
      case 0:   //   list data from DB file

         return DataField.describeDataStoreLayout (  blade.fields,
                                                     blade.getTypeCode(), "Symphony Blade" ) ;

      case 1:
         return DataField.describeXmlLayout ( blade.fields, LIST_FIELDS, BLADE_LABEL, "BladeList" ) ;

      default:
         return "<p>Bad Type: " + type + "</p>\n" ;
      }

   }

   /**
    * Store detailed data field value from classifier.
    */
   boolean storeValue ( int[] path, String value )
   {
      boolean sufficient = false ;
      // The caller's array is changed in place before the lookup.
      path[ path.length -1]= 0 ;   //  string array has index & trailer code
      int fieldIdx   = FieldPath.findValue (  path, RANGE_SPECS ) ;

      if ( fieldIdx >= 0 ) 
      {
         dirty = true ;
         fields[ fieldIdx ].setValue ( value ) ;

         // Only the temperature value, the last entry in RANGE_SPECS, makes this return true.
         if ( fieldIdx == IDX_TEMPERATURE )
            sufficient = true ;
      }
      else if ( ConfigManager.isFlagSet ( 64 ) )
         Logger.log ( LOG_BASE_CODE6 +612, "SymphonyBlade.store() ILLEGAL INDEX: " + fieldIdx ) ;
      
      return  sufficient ;
   }


   @Override
   public String toString ( )
   {
      // Index and slot number are printed through the fields' own toString.
      return "SymphonyBlade [" + fields[ IDX_INDEX ] + "]-" + fields[ IDX_SLOT_NR ] ; 
   }

}
