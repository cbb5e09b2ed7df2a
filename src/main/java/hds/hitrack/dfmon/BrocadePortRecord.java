package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Port record held under a Brocade system. Nine fields are stored; a tenth, the zero-based port
 * number, is built only when a report or field wrapper needs it.
 */
final class BrocadePortRecord extends FibreSubObject
{
// CLASS CONSTANTS

private static final int LIMIT = 40000;

// CLASS FIELDS
//  ROOT_PATH is the port lead-in below the Brocade system path
//  PORT_NODE is the lead-in for the list of port objects
//  PORT_PATHS gives access to important port attributes following a port selection

static final FieldPath ROOT_PATH = new FieldPath(BrocadeSystem.SYS_PARAM_200_CHILD, 2);
static final FieldPath PORT_NODE = new ChildNodeMap(BrocadePortRecord.ROOT_PATH, 1);

/**
 * storeValue uses the matched result directly as a fields subscript and compares it with
 * TX_TYPE_FIELD, so each entry's field number must equal the constant of the field it fills.
 */
static final FieldPath[] PORT_PATHS = new FieldPath[]
{
   new ScaledIndex(BrocadePortRecord.PORT_NODE, 2, 2),         // get the port type enum
   new ScaledIndex(BrocadePortRecord.PORT_NODE, 3, 3),         // get the physical state enum
   new ScaledIndex(BrocadePortRecord.PORT_NODE, 4, 4),         // get the operation status enum
   new ScaledIndex(BrocadePortRecord.PORT_NODE, 5, 5),         // get the admin status enum
   new ScaledIndex(BrocadePortRecord.PORT_NODE, 6, 6),         // get the link state enum
   new ScaledIndex(BrocadePortRecord.PORT_NODE, 7, 7)          // get the type of transmitter enum
};

// FIELD INDEX CONSTANTS

static final int PARENT_FIELD = 0;
static final int INDEX_FIELD = 1;
static final int PORT_TYPE_FIELD = 2;
static final int PHYSICAL_STATE_FIELD = 3;
static final int OPER_STATUS_FIELD = 4;
static final int ADMIN_STATUS_FIELD = 5;
static final int LINK_STATE_FIELD = 6;
static final int TX_TYPE_FIELD = 7;
static final int CAPACITY_FIELD = 8;
static final int PORT_NUMBER_FIELD = 9;

/**
 * The stored array has EXTRA_FIELD slots (indexes 0 to 8). PORT_NUMBER_FIELD (9) is never stored,
 * so any array that holds it must be sized COUNT_FIELD.
 */
static final int EXTRA_FIELD = PORT_NUMBER_FIELD;                         // stored fields end before port number
static final int COUNT_FIELD = EXTRA_FIELD + 1;                           // stored fields plus port number

// OTHER CONSTANTS

private static final String TYPE_NAME = "Port";

// Enumeration field constants

private static final String[] OPER_STATUS_NAMES = new String[] {"Unknown", "Online", "Offline", "Testing", "Faulty"};
/**
 * Roles run parallel to OPER_STATUS_NAMES, so both arrays must keep the same length (5).
 */
private static final int[] OPER_STATUS_ROLES = new int[] {4, 1, 4, 2, 3};

/**
 * Index 0 carries no name in these enum tables.
 */
private static final String[] ADMIN_STATUS_NAMES = new String[] {null, "Enabled", "Disabled", "Loopback", "Faulty"};
private static final String[] LINK_STATE_NAMES = new String[] {null, "Enabled", "Disabled", "Loopback"};
private static final String[] TX_TYPE_NAMES = new String[] {null, "Unknown", "Long Wave Laser", "Short Wave Laser",
                                                            "Long Wave LED", "Copper"};
private static final String[] PORT_TYPE_NAMES = new String[] {null, "Stitch", "Flannel", "Loom", "Bloom", "Rdbloom",
                                                              "Wormhole", "Other", "Unknown"};
private static final String[] PHYSICAL_STATE_NAMES = new String[] {null, "No Card", "No GBIC", "Laser Fault", "No Light",
                                                          "No Sync", "In Sync", "Port Fault", "Diag Fault", "Lock Ref"};

// Arrays for listing fields from this object in an XML report

private static final int[] REPORT_FIELDS = new int[] { PORT_NUMBER_FIELD, PORT_TYPE_FIELD, PHYSICAL_STATE_FIELD,
   OPER_STATUS_FIELD, ADMIN_STATUS_FIELD, LINK_STATE_FIELD, TX_TYPE_FIELD, CAPACITY_FIELD};

// INSTANCE CONSTRUCTOR - NEW OBJECT

BrocadePortRecord(int index, BrocadeSystem parentSystem)
{
   super('2');

   parent = parentSystem;

   // The address is allocated, the fields are set up and the first write is made under
   // DataStore.lock, so they happen as one step.
   synchronized(DataStore.lock)
   {
      address = DataStore.nextAddress(type);    // initialise address with next from newly assigned block

      createFields();                           // create and initialise fields unique to BrocadePort object

// Set value of parent address field

      LongField longField = (LongField)fields[PARENT_FIELD];
      longField.setValue(parentSystem.getAddress());

      FieldInt land = (FieldInt)fields[INDEX_FIELD];
      land.setValue(index);
 
      DataStore.writeRecord(this);              // write new record to storage
   }
   // This runs after INDEX_FIELD is set, because the label and sequence are both read from it.
   initIdentity();
}

// INSTANCE CONSTRUCTOR - OBJECT FROM STORE

BrocadePortRecord(RandomAccessFile in) throws IOException
{
   super('2');

   // parent stays null until resolveParent links it from the stored parent address.
   parent = null;

   createFields();
   // readAll fills the array created just above, so a stored record must have this same field
   // layout.
   DataField.readAll(fields, in);

   initIdentity();
}

private void initIdentity()
{
   label = toString();
   sequence = getFieldValue(INDEX_FIELD);       // port index value
   parentSlot = 1;
}

void createFields()
{
   fields = new DataField[EXTRA_FIELD];

   fields[PARENT_FIELD] = new LongField("Parent");                                         // parent address
   fields[INDEX_FIELD] = new FieldInt("Index");                                            // position in parent list
   fields[PORT_TYPE_FIELD] = new FieldEnum("Port Type", PORT_TYPE_NAMES);                // port type
   fields[PHYSICAL_STATE_FIELD] = new FieldEnum("Physical State", PHYSICAL_STATE_NAMES); // physical state
   fields[OPER_STATUS_FIELD] = new FieldEnum("Operational Status", OPER_STATUS_NAMES, OPER_STATUS_ROLES);// operational status
   fields[ADMIN_STATUS_FIELD] = new FieldEnum("Admin. Status", ADMIN_STATUS_NAMES); // administration status
   fields[LINK_STATE_FIELD] = new FieldEnum("Link State", LINK_STATE_NAMES);        // link state
   fields[TX_TYPE_FIELD] = new FieldEnum("Tx Type", TX_TYPE_NAMES);                      // transmit type
   fields[CAPACITY_FIELD] = new FieldInt("Capacity");                                      // capacity

   dirty = false;
}

// Override getFieldWrapper to create PORT_NUMBER field on demand - field value = port index - 1.

@Override
FieldDescriptor getFieldWrapper(int index)
{
   // Stored fields go to the base class. The port number wrapper is built fresh on every call and
   // is never kept.
   if (index != PORT_NUMBER_FIELD)
      return super.getFieldWrapper(index);

   FieldInt field = createPortIndex();
   return new FieldDescriptor(field);
}

// Resolve parent field to a live reference

@Override
void resolveParent()
{
   // This looks up the parent by the address kept in PARENT_FIELD. It must run before storeValue,
   // which calls parent.
   BrocadeSystem system = (BrocadeSystem)DataStore.getRecordAt(fields[PARENT_FIELD].getMaxLength());
   parent = system;
   system.addSubObject(parentSlot, this);
}

// Build an XML report fragment representing the contents of this object.
// The stored fields are copied into a larger array whose PORT_NUMBER slot
// holds a field created just for this report (index value less one).

String buildPortReport()
{
   StringBuffer buff = new StringBuffer(1000);

   int fieldIndex = 0;
   // There is one slot more than fields holds. The copy stops at fields.length (9), so slot 9 is
   // filled only by createPortIndex.
   DataField[] reportFields = new DataField[COUNT_FIELD];
   for (int i = 0; i < fields.length; ++i)
      reportFields[i] = fields[i];
   reportFields[PORT_NUMBER_FIELD] = createPortIndex();
   
   buff.append("<Port>\r\n");
   // Output follows REPORT_FIELDS order, with the port number first, not field index order.
   for (int i = 0; i < REPORT_FIELDS.length; ++i)
      buff.append(DfUtils.fieldToXml(reportFields[REPORT_FIELDS[i]]));
   buff.append("</Port>\r\n");
   
   return(buff.toString());
}

// Convert this record to a byte array

@Override
byte[] toBytes()
{
	return(buildPortReport().getBytes());
}

// Produce HTML fragment containing descriptive information. The parameters
// passed in specify which type of report to create.

static String renderHtml(int type)
{
   BrocadePortRecord brocadePort  = null;
   // A throwaway instance is built only to describe the layout. If construction throws, the null
   // check below reports it.
   try { brocadePort = new BrocadePortRecord(null); } catch (Exception e) {}

   if (brocadePort == null)
      return("<p>No BrocadePort object!</p>\n");

   switch (type)
   {
   case 0:
      return(DataField.describeDataStoreLayout(brocadePort.fields, brocadePort.getTypeCode(),
                    "Brocade Port"));

   case 1:
      // The array is widened like the one in buildPortReport, so REPORT_FIELDS can reach
      // PORT_NUMBER_FIELD.
      DataField[] fields = new DataField[PORT_NUMBER_FIELD + 1];
      for (int i = 0; i < brocadePort.fields.length; ++i)
         fields[i] = brocadePort.fields[i];
      fields[PORT_NUMBER_FIELD] = new FieldInt("Port Number");
      fields[PORT_NUMBER_FIELD] = brocadePort.createPortIndex();
      return(DataField.describeXmlLayout(fields, REPORT_FIELDS, "Port", "PortList"));

   default:
      return("<p>Bad Type: " + type + "</p>\n");
   }
}

// Utility method used in report creation to build the port index field (index value less one)

private FieldInt createPortIndex()
{
   FieldInt field = new FieldInt("Index");
   // Port numbers are zero-based: a stored index of 1 gives port number 0.
   field.setValue((int)fields[INDEX_FIELD].getMaxLength() - 1);
   
   return(field);
}

// Called from polling task when a response to an SNMP "Get" or "Get Next" is received.

boolean storeValue(int[] indices, String value)
{
   // The caller's array is changed in place. Zeroing the final element lets the match ignore which
   // instance answered.
   indices[indices.length - 1] = 0;                   // zero last element so we can perform a match against the port paths
   int index = FieldPath.findValue(indices, PORT_PATHS);

   // Every accepted value marks the parent updated. On a miss, the parent's recordUpdate(false)
   // result is returned instead of false.
   if (index >= 0)                                    // set field value if we got an index  
   {
      dirty = true;                                // have changed the state of this object
      parent.recordResult(true);
      fields[index].setValue(value);
   }
   else
   {
      if (ConfigManager.isFlagSet(64))
         Logger.log(40611, "BrocadePort.store() ILLEGAL INDEX: " + index);
      return(parent.recordResult(false));
   }

// Return true once the last port field (transmitter type) has been stored.

   return(index == TX_TYPE_FIELD);
}

@Override
public String toString()
{
   // Shows the zero-based number; for example, index 3 gives "Port 2".
   long number = fields[INDEX_FIELD].getMaxLength();
   return(TYPE_NAME + " " + (number - 1));
}
}
