package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
* A record representing a Titan cluster virtual node.
*/
final class ClusterVNode extends ReportNode
{
   // ############################# STATIC VARIABLES ################################

   private static final int CODE_BASE = 90 * 1000;

   static final int INDEX_PARENT = 0;
   static final int INDEX_NODE = 1;
   static final int INDEX_NAME = 2;
   static final int INDEX_IP_ADDR = 3;
   static final int INDEX_STATUS = 4;
   static final int INDEX_ADMIN = 5;
   static final int INDEX_HOSTED_BY = 6;
	static final int INDEX_COUNT = 7;

   /** Status condition codes and their corresponding values. **/
   static final String[] STATUS_NAMES = { null, "Unknown", "Online", "Offline" };
   static final String[] BOOL_NAMES = { "False", "True", "Unknown" };

   private static final int[] STATUS_CODES = { 0, 4, 1, 2 };
   private static final int[] DISPLAY_INDEXES = {INDEX_NAME, INDEX_IP_ADDR, INDEX_STATUS, INDEX_ADMIN, INDEX_HOSTED_BY };

   private static final String XML_TAG = "Vnode";

   /** OID node of the parent table. **/
   static final OidNode ROOT_FIELD_TYPE = new OidNode( TitanSys.POWER_ENTRY_TABLE_OID, 11 );

   /** OID node for accessing the record subIndex. **/
   static final OidNode NODE_FIELD_TYPE = new ChildNodeMap( ROOT_FIELD_TYPE, 1 );

   static final OidNode[] FIELD_TYPES = {	new ScaledIndex( NODE_FIELD_TYPE, INDEX_NODE, 1 ),
   	                                  new ScaledIndex( NODE_FIELD_TYPE, INDEX_NAME, 2 ),
                                        new ScaledIndex( NODE_FIELD_TYPE, INDEX_IP_ADDR, 3 ),
                                        new ScaledIndex( NODE_FIELD_TYPE, INDEX_STATUS, 4 ),
                                        new ScaledIndex( NODE_FIELD_TYPE, INDEX_ADMIN, 5 ),
                                        new ScaledIndex( NODE_FIELD_TYPE, INDEX_HOSTED_BY, 6 )
                                        };


   // ############################# CONSTRUCTORS ################################

   /** Construct the fields and populate them with the parent address and node number.
   * @param node	node number.
   * @param parent enclosing object.
   */
   ClusterVNode( int node, TitanSys parent )
   {
   	super('\u00aa');
      this.parent = parent;
      synchronized( DataStoreRegistry.lock )
      {
   		address = DataStoreRegistry.describeType( type );
   	   createFields();
   		((LongField)fields[0]).setValue( parent.getAddress() );
   		((FieldInt)fields[1]).setValue( node );
   		DataStoreRegistry.writeRecord( this );
		}
		initialize();
   }

   /** Read a ClusterVNode from the DataStore from the current location.
   * @param dfile	the datafile to read from.
   */
   ClusterVNode( RandomAccessFile dfile ) throws IOException
   {
   	super('\u00aa');
      parent = null;
      createFields();
      DataField.readAll( fields, dfile );
      initialize();
	}
	
	/**  Complete construction, to by called by all constructors.
	*/
	private void initialize()
	{
	   sequence = getFieldValue( 1 );
	   label = toString();
	   parentSlot = 4;
	}

   /** Populate / configure the fields with the correct types.
	*/
   private void createFields()
   {
		fields = new DataField[ INDEX_COUNT ];

		fields[INDEX_PARENT] = new LongField( "Parent DataStore Address" );
		fields[INDEX_NODE] = new FieldInt( "Node" );  // Node

		fields[INDEX_NAME] = new TextField( "Name", 30 );
		fields[INDEX_IP_ADDR] = new TextField( "IP Addr", 30 );
		fields[INDEX_STATUS] = new FieldEnum( "Status", STATUS_NAMES, STATUS_CODES );
		fields[INDEX_ADMIN] = new FieldEnum( "Admin", BOOL_NAMES );
		fields[INDEX_HOSTED_BY] = new ShortAttribute( "Hosted By" );
   }


   // ############################# public INTERFACE  ################################


   /** Look up the parent record from the stored address and attach this record to it.
   */
	@Override
	void resolveParent()
	{
      parent = (TitanSys) DataStoreRegistry.getRecordAt( fields[0].getMaxLength() );
   	parent.addSubObject( parentSlot, this );
	}


   /** Concatenate the attribute HTML strings.
   */
   @Override
   String buildReport()
   {
      StringBuffer buf = new StringBuffer( 1000 );
      buf.append( "<"+ XML_TAG +">\r\n" );
		for( int i = 0; i < DISPLAY_INDEXES.length; i++ )
			buf.append( DfUtils.fieldToXml( fields[DISPLAY_INDEXES[i]] ) );
		buf.append( "</"+ XML_TAG +">\r\n");
      return buf.toString();
   }
   

    /** For sequential encoding.
    * Does nothing.
    */
   @Override
   byte[] toBytes()
   {
      return null;
   }



   /** Returns a descriptor string for this type of object in TWO forms:
   * One for the sequential DataStore and one used for generating XML.
   * @param type	0 = DataStore, 1 = XML.
   */
   static String describeType( int type )
	{
      ClusterVNode node = null;
      try{ node = new ClusterVNode( null ); }
      catch( Exception e ) { /*node == null from above*/ }
      if( node == null) return "<p>No TitanClusterVNode object!</p>\n";
		switch( type )
		{
			case 0:
				return DataField.describeDataStoreLayout( node.fields, node.getTypeCode(), "Titan VNode" );
			case 1:
				return DataField.describeXmlLayout( node.fields, DISPLAY_INDEXES, XML_TAG, "ClusterVNode" );
			default : return "<p>Bad Type: " + type + "</p>\n";
		}
	}



   /** Store a value in the field identified by the OID.
   * Used for inserting or updating data fields.
   * @param path OID to use to identify the datafield to update.
   * @param value new value for the field.
   * Dirty is set TRUE the object can be saved.
   * @return TRUE if the Hosted By field was updated.
   */
   boolean store( int[] path, String value, int[] offsets )
   {
   	boolean reconfigConnection = false;
      int iter = OidNode.findValue( path, FIELD_TYPES, offsets );
		if( iter >= 0 )
		{
	   	dirty = true;
	   	fields[iter].setValue( value );
	   	reconfigConnection = (iter == INDEX_HOSTED_BY);
		}
		else if( ConfigManager.isFlagSet( 64 ) )
		{
			Logger.log( 90612, "TitanClusterVNode.store() ILLEGAL INDEX: " + iter );
		}
		return reconfigConnection;
   }      


   /** Basic description of this type of object.
   */
	@Override
	public String toString()
	{
		return "ClusterVNode [" + fields[1] + "] ";
	}

}
