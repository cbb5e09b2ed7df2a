/*
 * Holds one network port of a system record, with its fields filled from SNMP replies and reported
 * as XML. A port is created during polling with its parent's address and an index, or read back
 * from a file; in the second case resolveParent must run afterwards to link it to its parent in
 * sub-object slot 1. storeValue maps each reply onto a field through PORT_SPECS and tells the
 * caller when the port is complete. buildReport writes the fields listed in REPORT_FIELDS.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

final class QlogicIsrNwPort extends ReportNode
{
    /**
     * Base for log message ids; LOG_BASE+600 logs as 90600.
     */
    private static final int LOG_BASE	= 90000;

    static final int FIELD_PARENT_ADDRESS	= 0;
    static final int FIELD_INDEX		= 1;
    static final int FIELD_PHYSICAL_PORT	= 2;
    static final int FIELD_OPER_ROLE		= 3;
    static final int FIELD_MAC			= 4;
    static final int FIELD_ADMIN_STATUS		= 5;
    static final int FIELD_STATUS		= 6;
    static final int FIELD_RATE			= 7;
    static final int FIELD_ADDRESS		= 8;
    static final int FIELD_EXTRA		= 9;

    /**
     * Each name array is indexed by the enum value, with slot 0 null.
     */
    static final String[]	ROLE_NAMES	= { null, "Unknown",
						     "Mgmt", "Toe", "iSCSI",
						     "FC", "FCP" };

    static final String[]	ADMIN_STATUS_NAMES	= { null, "Unknown",
							    "Enabled", "Disabled" };
    static final String[]	STATUS_NAMES		= { null, "Unknown",
							    "Up", "Down" };
    static final String[]	SPEED_NAMES	= { null, "Unknown",
						     "Ten Mbps", "Hundred Mbps",
						     "One Gbps",
						     "Two Gbps", "Four Gbps",
						     "Ten Gbps" };

    /**
     * Each code pairs with the STATUS_NAMES entry at the same position, so the two arrays must
     * stay the same length (four each): Up is good (1), Down a warning (2).
     */
    static final int[]	STATUS_CODES	= { 0, 4, 1, 2 };

    /**
     * Every field except the parent address (0) goes into the XML report.
     */
    static final int[]	REPORT_FIELDS	= { 1, 2, 3, 4, 5, 6, 7, 8 };

    private static final String		PORT_LABEL	= "NW Port";

    static final FieldPath	ROOT_SPEC	= new FieldPath(QlogicIsrSysRecord.SECTION_NODE, 16);
    static final FieldPath	PORT_ROOT	= new FieldPath(ROOT_SPEC, 1);
    static final FieldPath	PORT_CHILDREN	= new ChildNodeMap(PORT_ROOT, 1);

    /**
     * Each field number equals its leaf number (1 to 8), and FIELD_ADDRESS (8) comes last.
     */
    static final FieldPath[]	PORT_SPECS	= new FieldPath[]
	 {
	    new ScaledIndex(PORT_CHILDREN, FIELD_INDEX, 1)
	    ,new ScaledIndex(PORT_CHILDREN, FIELD_PHYSICAL_PORT, 2)
	    ,new ScaledIndex(PORT_CHILDREN, FIELD_OPER_ROLE, 3)
	    ,new ScaledIndex(PORT_CHILDREN, FIELD_MAC, 4)
	    ,new ScaledIndex(PORT_CHILDREN, FIELD_ADMIN_STATUS, 5)
	    ,new ScaledIndex(PORT_CHILDREN, FIELD_STATUS, 6)
	    ,new ScaledIndex(PORT_CHILDREN, FIELD_RATE, 7)
	    ,new ScaledIndex(PORT_CHILDREN, FIELD_ADDRESS, 8)
	 };

    QlogicIsrNwPort(int index, QlogicIsrSysRecord parent)
    {
	super('\u0088');

	this.parent	= parent;

	// The parent's address is stored in field 0 under the registry lock, so resolveParent can find
	// the parent again after a reload.
	synchronized(DataStoreRegistry.lock)
	{
	    address	= DataStoreRegistry.describeType(type);

	    createFields();
	    ((LongField) fields[FIELD_PARENT_ADDRESS]).setValue(parent.getAddress());
	    ((FieldInt) fields[FIELD_INDEX]).setValue(index);

	    DataStoreRegistry.writeRecord(this);
	}

	initState();
    }

    QlogicIsrNwPort(RandomAccessFile file)
	    throws IOException
    {
	super('\u0088');

	// parent stays null until resolveParent runs.
	parent	= null;

	createFields();
	DataField.readAll(fields,file);

	initState();
    }

    private void initState()
    {
	// sequence comes from the port index, and label takes the form "Port [3]" for index 3.
	sequence	= getFieldValue(FIELD_INDEX);
	label		= toString();
	parentSlot	= 1;
    }

    private void createFields()
    {
	fields		= new DataField[9];

	fields[FIELD_PARENT_ADDRESS]	= new LongField("Parent DataStore Address");
	fields[FIELD_INDEX]		= new IntField("Index");
	fields[FIELD_PHYSICAL_PORT]	= new IntField("Physical Port Number");
	fields[FIELD_OPER_ROLE]		= new FieldEnum("Operational Role", ROLE_NAMES);
	fields[FIELD_MAC]		= new TextField("MAC Address", 40);
	fields[FIELD_ADMIN_STATUS]	= new FieldEnum("Admin Status", ADMIN_STATUS_NAMES);
	fields[FIELD_STATUS]		= new FieldEnum("Status", STATUS_NAMES, STATUS_CODES);
	fields[FIELD_RATE]		= new FieldEnum("Rate", SPEED_NAMES);
	fields[FIELD_ADDRESS]		= new TextField("Address", 20);
    }

    @Override
    void resolveParent()
    {
	// Looks up the parent record by the value read from field 0 and adds this port to the parent's
	// slot 1.
	parent	= (QlogicIsrSysRecord) DataStoreRegistry.getRecordAt(fields[0].getMaxLength());
	parent.addSubObject(parentSlot,this);
    }

    @Override
    String buildReport()
    {
	StringBuffer buffer	= new StringBuffer(1000);

	buffer.append("<"+PORT_LABEL+">\r\n");
	for (int i=0; i<REPORT_FIELDS.length; ++i)
	    buffer.append(DfUtils.fieldToXml(fields[REPORT_FIELDS[i]]));
	buffer.append("</"+PORT_LABEL+">\r\n");

	return buffer.toString();
    }

    @Override
    byte[] toBytes()
    {
	return null;
    }

    static String reportFor(int type)
    {
	QlogicIsrNwPort	view	= null;

	try {
	    view	= new QlogicIsrNwPort(null);
	} catch (Exception e) {}
	if (view == null)
	    return "<p>No QlogicIsrNwPort object!</p>\n";

	switch (type)
	{
	case 0:
	    return DataField.describeDataStoreLayout(view.fields, view.getTypeCode(),
						     "QlogicISR NW Port");

	case 1:
	    return DataField.describeXmlLayout(view.fields, REPORT_FIELDS, PORT_LABEL,
					       QlogicIsrSysRecord.SECTION_NAMES[1]);

	default:
	    return "<p>Bad Type: "+type+"</p>\n";
	}
    }

    boolean storeValue(int[] indices, String value)
    {
	// The caller's array is changed in place: the last component (the row) is set to 0, so for
	// example ...7.3 becomes ...7.0 and matches the spec for leaf 7 whatever the row.
	indices[indices.length-1]	= 0;
	int	index	= FieldPath.findValue(indices, PORT_SPECS);
	if (index < 0)
	{
	    if (ConfigManager.isFlagSet(64))
		Logger.log(LOG_BASE+600,"QlogicIsrNwPort.store() ILLEGAL INDEX: "+index);
	    return false;
	}

	fields[index].setValue(value);
	dirty	= true;
	// Returns true only when the Address field is stored, which the caller takes to mean the port
	// is complete.
	return index == FIELD_ADDRESS;
    }

    @Override
    public String toString()
    {
	return "Port ["+fields[FIELD_INDEX]+"]";
    }

}
