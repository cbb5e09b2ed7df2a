/*
 * Holds one license key record under a TitanSys as nine typed fields: field 0 the parent's data
 * store address, field 1 the index, and fields 2 to 8 the key text, its validity, four protocol
 * enable states and the RAID type. New objects get a registry address and are written to the store
 * under DataStoreRegistry.lock; restored ones are read from a file and join their parent at slot 6
 * through resolveParent once all records exist. store matches an OID and instance set against
 * items to pick a field, buildReport wraps fields 1 to 8 in License tags, and getReport describes
 * the layout.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/*
 * Titan configuration object
 */
final class  TitanLicense extends ReportNode {
    private final static int logBase = 90000;

    final static int fieldIndex0 = 0;
    final static int fieldIndex1 = 1;
    final static int fieldIndex2 = 2;
    final static int fieldIndex3 = 3;
    final static int fieldIndex4 = 4;
    final static int fieldIndex5 = 5;
    final static int fieldIndex6 = 6;
    final static int fieldIndex7 = 7;
    final static int fieldIndex8 = 8;
    final static int fieldIndex9 = 9;

    /**
     * Position 0 is null, so the names fill positions 1 to 3 as marked below.
     */
    final static String[] enableStateNames = {null, "Enabled", "Disabled", "Unknown"};
                                           /* 0,    1,         2,          3         */
    final static String[] validStateNames = {null, "Valid", "Invalid", "Unknown"};
    final static String[] raidTypeNames = {null, "Single", "Multiple", "Unknown"};

    // number fields in order as the viewer likes
    private final static int displayOrder[] = { 1, 2, 3, 4, 5, 6,
        7, 8};
    private final static String typeName = "License";

    final static OidNode licenseRoot = new ChildNodeMap(TitanSys.CLUSTER_OID, 2);
    final static OidNode licenseItem = new OidNode( licenseRoot, 2 );//fixed node
    final static OidNode keyItem = new ChildNodeMap( licenseItem, 1 );//fixed node
    /**
     * OID columns 1 to 7 map to fields 1 to 7 and column 9 maps to field 8; column 8 has no entry,
     * and field 0 is never set from the agent.
     */
    final static OidNode[] items = {
        new ScaledIndex( keyItem, 1, fieldIndex1 ),                        //slot
        new ScaledIndex( keyItem, 2, fieldIndex2 ),                        //licenseKey
        new ScaledIndex( keyItem, 3, fieldIndex3 ),                        //valid
        new ScaledIndex( keyItem, 4, fieldIndex4 ),                        //doCIFS
        new ScaledIndex( keyItem, 5, fieldIndex5 ),                        //doNFS
        new ScaledIndex( keyItem, 6, fieldIndex6 ),                        //doFTP
        new ScaledIndex( keyItem, 7, fieldIndex7 ),                        //doHTTP
        new ScaledIndex( keyItem, 9, fieldIndex8 )                         //raidType
    };

    /*
     * constructor for newly found objects
     */
    TitanLicense( int index, TitanSys parent ) {
        super( '\u00ac' );
        this.parent = parent;
        // Address, parent address and index are all set before writeRecord, inside the registry
        // lock.
        synchronized ( DataStoreRegistry.lock ) {
            address = DataStoreRegistry.describeType( type );
            createFields();
            ( (LongField)fields[fieldIndex0] ).setValue( parent.getAddress() );
            ( (FieldInt)fields[fieldIndex1] ).setValue( index );
            DataStoreRegistry.writeRecord( this );
        }
        // Must follow the field setup, since it reads the index and builds the label.
        initialize();
    }

    /*
     * constructor for restored objects
     */
    TitanLicense( RandomAccessFile file ) throws IOException {
        super( '\u00ac' );
        parent = null;
        // The field objects must exist before readAll fills them.
        createFields();
        DataField.readAll( fields, file );
        initialize();
    }

    private void initialize() {
        sequence = getFieldValue( fieldIndex1 );
        label = toString();
        // Slot 6 is where resolveParent registers this object in the parent.
        parentSlot = 6; // slot in parent's array
    }

    private void createFields() {
        fields = new DataField[9];
        fields[fieldIndex0] = new LongField( "Parent DataStore Address" );
        fields[fieldIndex1] = new IntField( "Index" );
        fields[fieldIndex2] = new TextField( "License Key String", 120 );
        fields[fieldIndex3] = new FieldEnum( "Key Valid", validStateNames );
        fields[fieldIndex4] = new FieldEnum( "CIFS", enableStateNames );
        fields[fieldIndex5] = new FieldEnum( "NFS", enableStateNames );
        fields[fieldIndex6] = new FieldEnum( "FTP", enableStateNames );
        fields[fieldIndex7] = new FieldEnum( "HTTP", enableStateNames );
        fields[fieldIndex8] = new FieldEnum( "RAID", raidTypeNames );

    }

    /*
     * call on init after all objects have been created
     */
    @Override
    void resolveParent() {
        // Needs every record loaded first; the cast throws ClassCastException if the record found
        // is not a TitanSys.
        parent = (TitanSys)DataStoreRegistry.getRecordAt( fields[fieldIndex0].getMaxLength() );
        parent.addSubObject( parentSlot, this );
    }

    /*
     * format as XML for the viewer
     */
    @Override
    String buildReport() {
        StringBuffer buf = new StringBuffer( 1000 );

        buf.append( "<" + typeName  + ">\r\n" );
        // Fields 1 to 8 in displayOrder, so the parent address is never emitted.
        for(int i = 0; i < displayOrder.length; i++ )
            buf.append( DfUtils.fieldToXml( fields[displayOrder[i]] ));
        buf.append( "</" + typeName + ">\r\n" );
        return buf.toString();
    }

    /*
     * get binary data for display on the configuration page
     */
    @Override
    byte[] toBytes() {
        return null;
    }

    /*
     * get human readable report for the Debug menu
     */
    static String getReport( int type ) {
        TitanLicense test = null;
        try {
            // A throwaway instance with no file, used only for its field layout; any exception
            // leaves test null.
            test = new TitanLicense( (RandomAccessFile)null );
        } catch ( Exception qq ) {
            ;
        }
        if ( test == null )
            return "<p>No TitanLicense object!</p>\n";
        switch ( type ) {
        case 0:
            // Type 0 describes the stored layout under "Titan License" and type 1 the XML layout
            // with the list element "Licenses"; any other value gives an error text.
            return DataField.describeDataStoreLayout( test.fields, test.getTypeCode(),
                "Titan " + typeName );
        case 1:
            return DataField.describeXmlLayout( test.fields, displayOrder,
                typeName, typeName + "s" );
        default:
            return "<p>Bad Type: " + type + "</p>\n";
        }
    }

    /*
     * store data from agent; return true if must log
     */
    boolean store( int[] oids, String value, int[] instanceSet ) {
        // The OID array is left unchanged here; findValue also gets the instance set, and a
        // negative slot means no match.
        final int slot = OidNode.findValue( oids, items, instanceSet );
        if ( slot >= 0 ) {
            dirty = true;
            fields[slot].setValue( value );
            // True only when the RAID field, the last entry in items, is stored.
            return (slot == fieldIndex8);  //RAID type
        }
        // Debug flag 64 gates the log; slot is always negative at this point.
        if ( ConfigManager.isFlagSet( 64 ) )
            Logger.log( logBase + 612, "TitanLicense.store() ILLEGAL INDEX: " + slot );
        return false;
    }

    /*
     * human readable string for debugging
     */
    @Override
    public String toString () {
        // Gives License [index] followed by a space, built from field 1's string form.
        return ( new StringBuffer( "License [" ).append( fields[fieldIndex1]
            ).append( "] " ).toString() );
    }
}
