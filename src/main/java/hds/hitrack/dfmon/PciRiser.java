/*
 * Represents one PCI riser as a report node with seven typed fields, created either fresh for a
 * system or by reading its fields from a file. The fresh path registers the record under the
 * registry lock. The file path leaves the parent null until resolveParent looks it up and attaches
 * this node. Both paths end in initialize, and storeField routes incoming values through ruleTable
 * to a field slot.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

final class PciRiser extends ReportNode {
	
    private static final int TIMEOUT_BASE = 90000;
    
    static final int PARENT_FIELD		= 0;
	static final int INDEX_FIELD		= 1;
	static final int SLOT_FIELD			= 2;
	static final int NAME_FIELD		    = 3;
	static final int MODEL_FIELD		= 4;
	static final int MANUFACTURER_FIELD	= 5;
	static final int POWER_FIELD		= 6;
	static final int FIELD_COUNT		= 7;
	
	/**
	 * Only these fields, in this order, go into the XML report; the parent address and power
	 * status are left out.
	 */
	private static final int[] DISPLAY_FIELDS = { INDEX_FIELD, SLOT_FIELD,
			NAME_FIELD, MODEL_FIELD, MANUFACTURER_FIELD
	};
	
	//---------- Associativity --------------------------------------------------
	
	private static final String RISER_NAME = "PciRiser";
	
	static final FieldPath rootType			= new FieldPath(SymphonySys.bladePowerOid, 	             1 );
	
    static final FieldPath busType			= new FieldPath(rootType, 	                             1 );
    static final FieldPath slotType			= new FieldPath(busType, 	                             3 );
	
	static final FieldPath riserType		= new FieldPath(SymphonySys.mgmtPowerOid, 	             1 );
	static final FieldPath riserArrayType	= new ChildNodeMap(riserType, 	                         1 );
	static final FieldPath powerType		= new FieldPath(SymphonySys.switchPowerOid, 	         1 );
	static final FieldPath powerArrayType	= new FieldPath( powerType, 	                         1 );
	
	/**
	 * Each rule pairs a node path and a sub-index with the field slot that receives its value.
	 * Sub-indexes 2, 3, 4 and 6 under the riser array fill slot, name, model and manufacturer, and
	 * sub-index 3 under the power array fills the power status.
	 */
	static final FieldPath[] ruleTable = {

	    					new IndexedField(riserArrayType,     2,   SLOT_FIELD),
	    					new IndexedField(riserArrayType,     3,   NAME_FIELD),
	    					new IndexedField(riserArrayType,     4,   MODEL_FIELD),
        					new IndexedField(riserArrayType,     6,   MANUFACTURER_FIELD),
	    /* power */			new IndexedField(powerArrayType,     3,   POWER_FIELD),
    };
	
	//---------------------------------------------------------------------------
	
	PciRiser( final int riserIndex, final SymphonySys sys ){
		super( '?' );
		this.parent	= sys;
		
		// Address assignment, field setup and the record write all happen under one lock, so no
		// other code holding that lock can run between the address being assigned and the record
		// being written.
		synchronized( DataStoreRegistry.lock ){
			address = DataStoreRegistry.describeType(type);
			createFields();
			
			((LongField) fields[PARENT_FIELD]).setValue(sys.getAddress());
			((FieldInt)  fields[INDEX_FIELD]).setValue(riserIndex);
			DataStoreRegistry.writeRecord(this);
		}	
		initialize();
	}
	
	PciRiser( final RandomAccessFile file ) throws IOException {
		super( '?' );
		this.parent = null;
		createFields();
		DataField.readAll(fields, file);
		initialize();
	}
	
    private void initialize(){
        // Runs only after the fields hold values, because sequence and label are read from the
        // index and slot fields; parentSlot becomes FIELD_COUNT, 7, the slot resolveParent
        // attaches this node under.
        sequence = getFieldValue(INDEX_FIELD);
        label = toString();
        parentSlot = FIELD_COUNT;
    }
	
    private void createFields(){
        fields = new DataField[FIELD_COUNT];
        fields[PARENT_FIELD]		= new LongField(	"Parent DataStore Address" );
        fields[INDEX_FIELD]			= new IntField(	    "Index");
        fields[SLOT_FIELD]		    = new IntField(	    "Slot Nr" );
        fields[NAME_FIELD] 		    = new TextField(	"Name", 40 );
        fields[MODEL_FIELD]			= new TextField(    "Model", 40 );
        fields[MANUFACTURER_FIELD]	= new TextField(	"Manufacturer", 40 );
        fields[POWER_FIELD]	        = new FieldEnum(	"Power Status", SymphonySys.powerStateLabels );
    }

	@Override
    void resolveParent(){
		parent = (SymphonySys) DataStoreRegistry.getRecordAt( this.fields[PARENT_FIELD].getMaxLength());
		parent.addSubObject( parentSlot, this );
	}
	
	/* (non-Javadoc)
	 * @see hds.hitrack.dfmon.Record#buildReport()
	 */
	@Override
    String buildReport(){
		final StringBuffer b = new StringBuffer( 1000 );
		b.append("<PciRiser>\r\n");
		for( int i=0; i< DISPLAY_FIELDS.length; i++ )
			b.append( DfUtils.fieldToXml( fields[ DISPLAY_FIELDS[i] ]));
		b.append("</PciRiser>\r\n");
		return b.toString();
	}
    
    /* (non-Javadoc)
	 * @see hds.hitrack.dfmon.Record#toBytes()
	 */
    @Override
    byte[] toBytes(){
    	return null;
    }
    
    /*************************************************************************************************************
     * DataType Definition and Documentation APIs
     ************************************************************************************************************/
    
    static String renderHtml( final int type ){
        PciRiser probe = null;
        
        try{
        	// A riser read from a null file serves only as a layout probe; if that constructor
        	// throws, the exception is dropped and the fallback message is returned.
        	probe = new PciRiser( (RandomAccessFile) null );
        }catch( Exception e ){
        }
        
        if( probe == null ) return "<p>No SymphonyRiser object!</p>\n";
        
        // Type 0 describes the stored record layout, type 1 the XML layout of the display fields,
        // and any other value yields an error paragraph.
        switch( type ){
        case 0:
        	return DataField.describeDataStoreLayout( probe.fields, probe.getTypeCode(), "Symphony Riser" );
        case 1:
        	return DataField.describeXmlLayout(probe.fields, DISPLAY_FIELDS, RISER_NAME, "PciRiserList");
        default:
        	return "<p>Bad Type: " + type + "</p>\n";
        }
    }
    
	boolean storeField( final int[] hierarchy, final String value ){
		// Zeroing the last element changes the caller's array and makes the lookup ignore whatever
		// index was in that position.
		hierarchy[hierarchy.length -1 ] = 0;	
		final int idx = FieldPath.findValue(hierarchy, ruleTable);
		
		// A negative index means no rule matched; the value is dropped, and it is logged only when
		// configuration flag 64 is set.
		if ( idx < 0 ) {
            if( ConfigManager.isFlagSet(64) )
                Logger.log( 90612,  "SymphonyRiser.store() ILLEGAL INDEX: " + idx );
			return false;
		}
		else {
			dirty = true;
			fields[idx].setValue(value);
			// Returns true only for the power status field; any other stored field returns false
			// after marking the node dirty.
			return (idx == POWER_FIELD);
		}
	}
    
    @Override
    public String toString(){
    	return "SymphonyRiser [" + fields[INDEX_FIELD] + "]-" + fields[SLOT_FIELD];
    }
}
