package hds.hitrack.dfmon;

import pelmelor.PelmeLorException;
import pelmelor.SNMPObject;
import pelmelor.Snmpmgr;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

/**
 * SNMP device record for a Qlogic ISR system. It holds six system fields and three sub-object maps
 * keyed by instance index.
 */
final class QlogicIsrSysRecord extends SnmpDevice
{
// CONSTANTS

private static final int BASE_LIMIT = 27000;

static final int STATE_0 = 0;
static final int STATE_1 = 1;
static final int STATE_2 = 2;
static final int STATE_3 = 3;

static final int SERIAL_FIELD = 0;
static final int HW_VERSION_FIELD = 1;
static final int SW_VERSION_FIELD = 2;
static final int NUM_FC_PORTS_FIELD = 3;
static final int NUM_GB_EPORTS_FIELD = 4;
static final int AGENT_VERSION_FIELD = 5;
static final int FIELD_COUNT = 6;

static final String SYSTEM_AREA_TAG = "SystemArea";

// Lists of ReportNode section names in the order of the sub-object collections

static final String[] SECTION_NAMES = new String[] {"SensorList", "NetworkPortList", "FCPortList"};

// CLASS FIELDS
//    SYSTEM_PATH is the path leading up to the object number for all system areas

private static final int SYSTEM_INDEX = 3873;
static final FieldPath SYSTEM_PATH = new FieldPath(FieldPath.ef6000, SYSTEM_INDEX);

static final FieldPath SECTION_PATH = new FieldPath(QlogicIsrSysRecord.SYSTEM_PATH, 3);                      // gives system.3...

static final FieldPath SECTION_NODE = new ChildNodeMap(QlogicIsrSysRecord.SECTION_PATH, 2);         // system.3.2...

static final FieldPath SECTION_ITEM_PATH = new FieldPath(QlogicIsrSysRecord.SECTION_NODE, 1);              // gives system.3.2.1...
static final FieldPath SECTION_ITEM_NODE = new ChildNodeMap(QlogicIsrSysRecord.SECTION_NODE, 2);      // system.3.2.2...
static final FieldPath ROOT_ITEM_PATH = new FieldPath(QlogicIsrSysRecord.SECTION_ITEM_PATH, 0);                 // gives system.3.2.1.0...
static final FieldPath ROOT_ITEM_NODE = new ChildNodeMap(QlogicIsrSysRecord.SECTION_ITEM_NODE, 1);  // system.3.2.2.1...

/**
 * processResponse uses the matched field number as a fields subscript and treats
 * AGENT_VERSION_FIELD as the last system value. Entries must stay in step with the field
 * constants.
 */
private static final FieldPath[] SYSTEM_FIELD_PATHS = new FieldPath[]    // list of paths gets us system node fields
{
   new ScaledIndex(QlogicIsrSysRecord.ROOT_ITEM_NODE, 1, SERIAL_FIELD, 1),
   new ScaledIndex(QlogicIsrSysRecord.ROOT_ITEM_NODE, 2, HW_VERSION_FIELD, 1),
   new ScaledIndex(QlogicIsrSysRecord.ROOT_ITEM_NODE, 3, SW_VERSION_FIELD, 1),
   new ScaledIndex(QlogicIsrSysRecord.ROOT_ITEM_NODE, 4, NUM_FC_PORTS_FIELD, 1),
   new ScaledIndex(QlogicIsrSysRecord.ROOT_ITEM_NODE, 5, NUM_GB_EPORTS_FIELD, 1),
   new ScaledIndex(QlogicIsrSysRecord.ROOT_ITEM_NODE, 6, AGENT_VERSION_FIELD, 1)
};

// INSTANCE FIELDS
// subObjects[0] = sensors, subObjects[1] = network ports, subObjects[2] = fibre channel ports.

private ResourceType state;    // poll state

// INSTANCE CONSTRUCTOR - NEW OBJECT

QlogicIsrSysRecord()
{
   super('\u0086');

   initialize();

   synchronized(DataStore.lock)
   {
      address = DataStore.nextAddress(type);    // initialise address with next from newly assigned block
        
      DataStore.writeRecord(this);              // write new record to storage
   }   
}

// INSTANCE CONSTRUCTOR - OBJECT FROM STORE

QlogicIsrSysRecord(RandomAccessFile in) throws IOException
{
   super('\u0086');

   initialize();
   DataField.readAll(fields, in);
}

@Override
protected void initialize()
{
   fields = new DataField[FIELD_COUNT];

   fields[SERIAL_FIELD] = new TextField("Serial", 40);                      // serial number
   fields[HW_VERSION_FIELD] = new TextField("Hardware Version", 40);        // hardware version
   fields[SW_VERSION_FIELD] = new TextField("Software Version", 40);        // software version
   fields[NUM_FC_PORTS_FIELD] = new FieldInt("Number FC Ports");            // num fibre channel ports
   fields[NUM_GB_EPORTS_FIELD] = new FieldInt("Number GB EPorts");          // num gigabit ethernet ports
   fields[AGENT_VERSION_FIELD] = new TextField("Agent Version", 40);        // SNMP agent version

// Create collection objects

   subObjects = new HashMap[3];

   subObjects[0] = new HashMap<Integer, FibreSubObject>(8, 0.75f);      // sensors
   subObjects[1] = new HashMap<Integer, FibreSubObject>(8, 0.75f);      // network ports
   subObjects[2] = new HashMap<Integer, FibreSubObject>(8, 0.75f);      // fibre channel ports
}

// Always false for this device

public boolean hasChildren()
{
   return(false);
}

// Set the device label from the serial number, then collect rows as usual

@Override
ReportTrigger collectRows(FibreDevice device)
{
   // The display label is taken from the serial number before the base class collects rows.
   device.setField(2, fields[SERIAL_FIELD].toString());   // set display label from this device
   return(super.collectRows(device));
}

// Return descriptive strings for the negative selector codes; other indices
// are handled by the base class.

@Override
String describeField(int index)
{
 	switch(index)
 	{
 	case -3:
 		return(fields[SERIAL_FIELD].toString());
 	
 	case -1:
 		return("Qlogic");

 	case -2:
 		return("ISR");

 	case -4:
 		return("qlogic");
 	
 	default:
 		return(super.describeField(index));
 	}
}

@Override
byte getFieldType()
{
   return(81);
}

// Return version number

@Override
int getVersionNumber()
{
   return(2);
}

// Perform snmp polling next operation (for periodic polling). The Qlogic device polls
// iterate across sub-objects.

@Override
boolean fetchWith(Snmpmgr agent) throws PelmeLorException
{
   // paths stays null in the system state, which uses SYSTEM_FIELD_PATHS directly.
   OidNode[] paths = null;
   if (ConfigManager.isFlagSet(64))
      Logger.log(27401, "performPoll state: " + state);

// Select list of paths to be used in building OIDs for periodic polling

   switch(state)
   {
   case fcPortDiscovery:
   case fcPort:
      paths = QlogicFcPort.ENTRY_SELECTORS;
      break;

   case nwPortDiscovery:
   case nwPort:
      paths = QlogicIsrNwPort.PORT_SPECS;
      break;

   case sensorDiscovery:
   case sensor:
      paths = QlogicIsrSensor.storeIndexes;
      break;
   }

// Act on poll state to do either discovery or data polling

   switch (state)
   {
// In a "discovery" state, we do a get-next on the first entry selector to discover items.
// The appropriate sub-object is created when its index is found to be previously
// unknown. Otherwise we just poll objects that we already know about.

   case fcPortDiscovery:
   // Discovery sends a get-next from the first selector plus the current instance suffix, so the
   // agent answers with the next instance after the last one found.
   case nwPortDiscovery:
   case sensorDiscovery:
      // The list is cleared so that only this one OID goes out in the get-next.
      agent.getObjects().clear();                               // clear the SNMP objects list
      agent.getObjects().add(new SNMPObject(paths[0].getPathString() + getInstanceSuffix()));                // reset first object
      if (ConfigManager.isFlagSet(1088))
         Logger.log(27402, "Discovery: " + agent.getObjects().item(0).getOid());
      agent.sendGetNextRequest();
      break;

// We construct requests with instance suffices on all paths:

   case fcPort:
   case nwPort:
   case sensor:
      sendRequests(fieldIndexes, paths, agent, getInstanceSuffix());
      break;

// Poll appropriate system paths for system object values:

   case system:
      sendRequests(fieldIndexes, SYSTEM_FIELD_PATHS, agent, "");
      break;

   default:
      // Any other state sends nothing and returns false.
      return(false);
   }
   return(true);
}

// Write a whole-device XML report

@Override
boolean fetchFor(FibreDevice device, char sequence)
{
   ReportFile report = null;
   boolean success = false;

   // The report is created outside the try, so closeReport always runs; success stays false if any
   // write threw.
   report = new ReportFile(device, sequence);

   try
   {

// Write the report lead-in for this device

      report.writeText(device.buildXmlReport(sequence));
      report.setOffset(device.getSortIndex());

// Write the general System Area data

      report.writeText("<" + SYSTEM_AREA_TAG + ">\r\n");
      for (int i = 0; i < fields.length; ++i)
      {
         // Null fields are skipped rather than written as empty elements.
         if (fields[i] != null)
            report.writeText(DfUtils.fieldToXml(fields[i]));
      }
      report.writeText("</" + SYSTEM_AREA_TAG + ">\r\n");

// Iterate across object sections (sensors, network ports then fibre channel ports)

      for (int listIndex = 0; listIndex < subObjects.length; ++listIndex)
      {
         report.writeText("<" + SECTION_NAMES[listIndex] + ">\r\n");
         // Items are written in ascending key order. Keys whose lookup returns null are skipped.
         Integer[] keys = getSubObjectKeys(listIndex, true);               // sort keys into ascending order
         for (int i = 0; i < keys.length; ++i)
         {
            ReportNode record = (ReportNode)subObjects[listIndex].get(keys[i]);
            if (record != null)
               report.writeText(record.buildReport());
         }
         report.writeText("</" + SECTION_NAMES[listIndex] + ">\r\n");
      }

      report.writeText("</Report>\r\n");
      success = true;
   }

// Catch any exceptions

   catch (Exception e)
   {
      Logger.log(27603, "FAILED TO CREATE REPORT [" + report + "]: " + e);
   }
   report.closeReport(success);

   return(success);
}

// Produce HTML fragment containing descriptive information. The parameters
// passed in specify which type of report to create.

static String renderHtml(int type)
{
   QlogicIsrSysRecord record = null;
   try { record = new QlogicIsrSysRecord(null); } catch (Exception e) {}

   if (record == null)
      return("<p>No Qlogic ISR Sys object!</p>\n");

   switch (type)
   {
   case 0:
      return(DataField.describeDataStoreLayout(record.fields, record.getTypeCode(), "Qlogic ISR Sys"));

   case 1:
      return(DataField.describeXmlLayout(record.fields, (int[])null, QlogicIsrSysRecord.SYSTEM_AREA_TAG, "Report"));

   default:
      return("<p>Bad Type: " + type + "</p>\n");
   }
}

// Log a summary of this device and each of its sub-objects.

@Override
void resetPolling()
{
   Logger.log(27201, "  " + describe() + " Qlogic ISR Sys");
   // The bound 3 matches the three subObjects maps.
   for (int i = 0; i < 3; ++i)
   {
      Integer[] keys = getSubObjectKeys(i, true);
      for (Integer key: keys)
      {
         FibreSubObject record = getSubObject(i, key);
         Logger.log(27202, "   " + record.describe() + " " + record);
      }
   }
}

// Attach the device poller and restart polling with the system state.

@Override
void setListener(DevicePoller listener)
{
   poller = listener;
   // Each new listener restarts at the system state, so system fields are polled before any
   // discovery.
   state = ResourceType.system;
   fieldIndexes = null;
}

// Process response data from polling. This is called with the byte array
// received as a SNMP response.

@Override
PollResult processResponse(String resourceId, byte[] value)
{
   PollResult result = PollResult.carryOn;

   // The response text and its parsed OID are both kept, and fetchWith reuses fieldIndexes for the
   // next request.
   name = new String(value);
   fieldIndexes = SnmpOid.parseOid(resourceId);

   int portIndex = -1;
   switch (state)
   {
// Discovery states: when no further object is found, move on to the next
// discovery pass; otherwise store the discovered object's value.

   case fcPortDiscovery:
      // Discovery runs fibre channel ports, then network ports, then sensors. When get-next finds
      // no further item, the next pass starts from instance 1.
      if (!advanceInstanceIndex(fieldIndexes))
      {
         resetInstanceIndex(1);                   // move on to network port discovery
         state = ResourceType.nwPortDiscovery;
         break;
      }
      // This falls through on purpose, so the value returned by the get-next is stored in this
      // same call.
      state = ResourceType.fcPort;

   case fcPort:
      // The first instance index is the map key. An unknown key creates a new sub-object and
      // registers it.
      portIndex = instanceIndex[0];
      QlogicFcPort port = (QlogicFcPort)subObjects[2].get(portIndex);     // lookup an existent instance
      if (port == null)                                       // if none exists, create one
      {
         port = new QlogicFcPort(portIndex, this);
         addSubObject(2, port);
      }

      // Once the port has every field, the state goes back to discovery to get-next the following
      // port.
      if (port.store(fieldIndexes, name))                  // returns true when the port is complete
         state = ResourceType.fcPortDiscovery;
      break;

   case nwPortDiscovery:
      if (!advanceInstanceIndex(fieldIndexes))
      {
         resetInstanceIndex(1);                   // move on to sensor discovery
         state = ResourceType.sensorDiscovery;
         break;
      }
      // This falls through on purpose so the discovered value is stored now.
      state = ResourceType.nwPort;

   case nwPort:
      portIndex = instanceIndex[0];
      QlogicIsrNwPort nwPort = (QlogicIsrNwPort)subObjects[1].get(portIndex);
      if (nwPort == null)
      {
         nwPort = new QlogicIsrNwPort(portIndex, this);
         addSubObject(1, nwPort);
      }

      if (nwPort.storeValue(fieldIndexes, name))
         state = ResourceType.nwPortDiscovery;
      break;

   case sensorDiscovery:
      if (!advanceInstanceIndex(fieldIndexes))
         return(PollResult.allDone);
      // This falls through on purpose so the discovered value is stored now.
      state = ResourceType.sensor;

   case sensor:
      portIndex = instanceIndex[0];
      QlogicIsrSensor sensor = (QlogicIsrSensor)subObjects[0].get(portIndex);
      if (sensor == null)
      {
         sensor = new QlogicIsrSensor(portIndex, this);
         addSubObject(0, sensor);
      }

      if (sensor.storeValue(fieldIndexes, name))
         state = ResourceType.sensorDiscovery;
      break;

// System fields; once the agent version arrives, start fibre channel port discovery.

   case system:
      // A response that matches no system path is ignored, and the state stays system.
      int index = FieldPath.findValue(fieldIndexes, SYSTEM_FIELD_PATHS);
      if (index >= 0)
      {
         fields[index].setValue(name);

         if (index == AGENT_VERSION_FIELD)
         {
            state = ResourceType.fcPortDiscovery;                                                // get on with fetching sub-object data
            resetInstanceIndex(1);
         }
      }
      break;

   default:
      // A state with no case here reports an error for this response.
      result = PollResult.error;
   }
   return(result);
}
}
