package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Auxiliary record under a BenningSys, attached in parent slot 3. It is reported through
 * buildReport and gives no byte image.
 */
final class BenningAuxRecord extends ReportNode
{
// CONSTANTS

private static final int LIMIT = 90000;

// FIELD INDEX CONSTANTS

static final int PARENT_FIELD = 0;
static final int INDEX_FIELD = 1;
static final int DESCRIPTION_FIELD = 2;
static final int STATUS_FIELD = 3;
static final int VALUE_FIELD = 4;
static final int UNIT_FIELD = 5;
static final int FIELD_COUNT = 6;

private static final String TYPE_NAME = "Aux";

// Enumeration field constants

private static final String[] STATUS_NAMES = new String[] {null, "Ok", "fault"};
/**
 * Roles run parallel to STATUS_NAMES, so both arrays must keep the same length (3).
 */
private static final int[] STATUS_ROLES = new int[] {0, 1, 3};

// Arrays for listing fields from this object in an XML report or an HTML document

private static final int[] REPORT_FIELDS = new int[] { INDEX_FIELD, DESCRIPTION_FIELD,
              STATUS_FIELD, VALUE_FIELD, UNIT_FIELD};

// CLASS FIELDS

// Field paths used in building SNMP object names

static final FieldPath ROOT_PATH = new FieldPath(BenningSys.auxNode, 1);
static final FieldPath AUX_PATH = new FieldPath(BenningSys.auxNode, 2);
static final FieldPath AUX_NODE = new ChildNodeMap(BenningAuxRecord.AUX_PATH, 1);

// List of paths for scanning for aux selection attributes and values:

static final FieldPath[] AUX_PATHS = new FieldPath[]
{
   new ScaledIndex(BenningAuxRecord.AUX_NODE, DESCRIPTION_FIELD, DESCRIPTION_FIELD),      // get an aux description
   new ScaledIndex(BenningAuxRecord.AUX_NODE, STATUS_FIELD, STATUS_FIELD),                // get an aux status
   new ScaledIndex(BenningAuxRecord.AUX_NODE, VALUE_FIELD, VALUE_FIELD),                  // get an aux value
   new ScaledIndex(BenningAuxRecord.AUX_NODE, UNIT_FIELD, UNIT_FIELD),                    // get an aux unit value
};

// INSTANCE CONSTRUCTOR - NEW OBJECT

BenningAuxRecord(int index, BenningSys parentSystem)
{
   super('\u00bb');

   parent = parentSystem;

   // The address is allocated, the fields are set up and the first write is made under
   // DataStore.lock, so they happen as one step.
   synchronized(DataStore.lock)
   {
      address = DataStore.nextAddress(type);    // initialise address with next from newly assigned block

      createFields();                           // create and initialise fields unique to BenningAux object

// Set value of parent address field

      LongField longField = (LongField)fields[PARENT_FIELD];
      longField.setValue(parentSystem.getAddress());

      FieldInt land = (FieldInt)fields[INDEX_FIELD];
      land.setValue(index);

      DataStore.writeRecord(this);              // write new record to storage
   }

   // This runs after INDEX_FIELD is set, since sequence and label read it.
   initIdentity();
}

// INSTANCE CONSTRUCTOR - OBJECT FROM STORE

BenningAuxRecord(RandomAccessFile in) throws IOException
{
   super('\u00bb');

   // parent stays null until resolveParent links it.
   parent = null;

   createFields();
   DataField.readAll(fields, in);

   initIdentity();
}

private void initIdentity()
{
   sequence = getFieldValue(INDEX_FIELD);       // aux index value
   label = toString();
   parentSlot = 3;
}

private void createFields()
{
   fields = new DataField[FIELD_COUNT];

   fields[PARENT_FIELD] = new LongField("Parent DataStore Address");                                // parent address
   fields[INDEX_FIELD] = new FieldInt("Index");                                   // position in parent list
   fields[DESCRIPTION_FIELD] = new TextField("Description", 32);                  // description
   fields[STATUS_FIELD] = new FieldEnum("Status", STATUS_NAMES, STATUS_ROLES);    // status
   fields[VALUE_FIELD] = new TextField("Value", 30);                              // value
   fields[UNIT_FIELD] = new TextField("Unit", 20);                                // unit
}

// Resolve parent field to a live reference

@Override
void resolveParent()
{
   // This looks up the parent by the address kept in PARENT_FIELD and attaches this record in slot
   // 3.
   BenningSys system = (BenningSys)DataStore.getRecordAt(fields[PARENT_FIELD].getMaxLength());
   parent = system;
   system.addSubObject(parentSlot, this);
}

// Build an XML report fragment representing the contents of this system's aux fields

@Override
String buildReport()
{
   StringBuffer buff = new StringBuffer(1000);

   buff.append("<Aux>\r\n");
   for (int i = 0; i < REPORT_FIELDS.length; ++i)
      buff.append(DfUtils.fieldToXml(fields[REPORT_FIELDS[i]]));
   buff.append("</Aux>\r\n");

   return(buff.toString());
}

// No byte image is produced for this record

@Override
byte[] toBytes()
{
   return(null);
}

// Produce HTML fragment containing descriptive information. The parameters
// passed in specify which type of report to create.

static String renderHtml(int type)
{
   BenningAuxRecord aux = null;
   try { aux = new BenningAuxRecord(null); } catch (Exception e) {}

   if (aux == null)
      return("<p>No BenningAux object!</p>\n");

   switch (type)
   {
   case 0:
      return(DataField.describeDataStoreLayout(aux.fields, aux.getTypeCode(),
                    "Benning Auxiliary"));

   case 1:
      // The section name is taken from BenningSys.sectionNames[3], matching parentSlot 3.
      return(DataField.describeXmlLayout(aux.fields, REPORT_FIELDS, "Aux", BenningSys.sectionNames[3]));

   default:
      return("<p>Bad Type: " + type + "</p>\n");
   }
}

// Called from polling task when a response to an SNMP "Get" or "Get Next" is received.

boolean storeValue(int[] indices, String value)
{
   // The caller's array is changed in place. AUX_PATHS entries use the field constants, so the
   // match is used directly as a fields subscript.
   indices[indices.length - 1] = 0;                   // zero last element so we can perform a match against the aux paths
   int index = FieldPath.findValue(indices, AUX_PATHS);

   if (index >= 0)                                    // set field value if we got an index
   {
      // Unlike the port records, the parent is not told of the update here.
      dirty = true;                                   // report that the object state has been changed
      fields[index].setValue(value);
   }
   else
   {
      if (ConfigManager.isFlagSet(64))
         Logger.log(90600, "BenningAux.store() ILLEGAL INDEX: " + index);
   }

   // Returns true only once the unit is stored, so the unit must be the last value polled for each
   // aux.
   return(index == UNIT_FIELD);               // return true when we've got all fields
}

@Override
public String toString()
{
   StringBuffer buff = new StringBuffer();
   buff.append("Auxiliary [");
   buff.append(fields[INDEX_FIELD]);
   buff.append(']');

   return(buff.toString());
}
}
