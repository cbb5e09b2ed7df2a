/*
 * Polls an SNMP agent for one switch system, keeps its system-area values and sub objects, and
 * writes them as an XML report. Polling is a GetNext walk driven by a state machine: setListener
 * primes the starting OID, fetchWith sends a GetNext for the OID held in label, and
 * processResponse stores each answer and picks the next OID and state. The walk reads the model
 * first, then the system area, then the voltage, fan, power supply, card and port tables, creating
 * a sub object the first time each row index appears. fetchFor and buildReport then turn the
 * stored fields and sub objects into report text.
 */
package hds.hitrack.dfmon;

import pelmelor.PelmeLorException;
import pelmelor.SNMPObject;
import pelmelor.Snmpmgr;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

final class McdIpsSysRecord
	extends SnmpDevice
{
	private static final int LOG_BASE = 52000;
	// field indices
	static final int FIELD_TEMPERATURE = 0, FIELD_TEMP_LIMIT = 1, FIELD_CHASSIS_TYPE = 2,
		FIELD_SERIAL = 3, FIELD_HW_REVISION = 4, FIELD_PART_NUMBER = 5, FIELD_SLOTS_COUNT = 6,
		FIELD_PORT_COUNT = 7, FIELD_FC_PORT_COUNT = 8, FIELD_PS_COUNT = 9, FIELD_FANS_COUNT = 10,
		FIELD_MODEL_TYPE = 11, FIELD_COUNT = 12;
	// sub object kinds
	static final int KIND_VOLTAGE = 0, KIND_FAN = 1, KIND_PS = 2, KIND_CARD = 3, KIND_PORT = 4,
		KIND_COUNT = 5;
	// model indices into MODEL_NAMES
	static final int MODEL_ECLIPSE_1620 = 0, MODEL_ECLIPSE_2640 = 1, MODEL_IBM_1620 = 2,
		MODEL_IPS_3100 = 3, MODEL_IPS_3300 = 4, MODEL_IPS_3320 = 5, MODEL_ECLIPSE_2600 = 6;
	// chassis type labels
	private static final String[] CHASSIS_TYPES = {null, "P2", "Other",};
	/**
	 * Indexed by the MODEL_ constants, so the order of the names must match those values.
	 */
	private static final String[] MODEL_NAMES = {"Eclipse-1620", "Eclipse-2640", "IBM-1620",
		"IPS-3100", "IPS-3300", "IPS-3320", "Eclipse-2600",};
	// xml report tags
	static final String SYSTEM_AREA_TAG = "SystemArea",
		VOLTAGE_LIST_TAG = "VoltageList", FAN_LIST_TAG = "FanList", PS_LIST_TAG = "PSList",
		CARD_LIST_TAG = "CardList", PORT_LIST_TAG = "PortList";
	// OID nodes
	static final int ROOT_ID = 4369;
	/**
	 * Each NODE_ and LEAF_ name spells its numeric path below ROOT_NODE; for example NODE_1_5_2 is
	 * ROOT_NODE.1.5.2.
	 */
	static final FieldPath ROOT_NODE = new ChildNodeMap(FieldPath.BASE_NODE, ROOT_ID);
	static final FieldPath NODE_1 = new ChildNodeMap(ROOT_NODE, 1);
	static final FieldPath NODE_3 = new ChildNodeMap(ROOT_NODE, 3);
	static final FieldPath NODE_1_5 = new ChildNodeMap(NODE_1, 5);
	static final FieldPath NODE_1_9 = new ChildNodeMap(NODE_1, 9);
	static final FieldPath LEAF_1_5_1 = new FieldPath(NODE_1_5, 1);
	static final FieldPath NODE_1_5_2 = new ChildNodeMap(NODE_1_5, 2);
	static final FieldPath LEAF_1_5_3 = new FieldPath(NODE_1_5, 3);
	static final FieldPath LEAF_1_9_10 = new FieldPath(NODE_1_9, 10);
	static final FieldPath LEAF_1_9_11 = new FieldPath(NODE_1_9, 11);
	static final FieldPath LEAF_1_9_12 = new FieldPath(NODE_1_9, 12);
	static final FieldPath LEAF_1_9_13 = new FieldPath(NODE_1_9, 13);
	// system area fields by OID
	private static final FieldPath[] FIELD_SPECS = new FieldPath[]
	{
		new ScaledIndex(NODE_1_5_2, 2, FIELD_TEMPERATURE, 1), 
		new ScaledIndex(NODE_1_5_2, 3, FIELD_TEMP_LIMIT, 1), 
		new ScaledIndex(NODE_1_9, 1, FIELD_CHASSIS_TYPE, 1), 
		new ScaledIndex(NODE_1_9, 2, FIELD_SERIAL, 1), 
		new ScaledIndex(NODE_1_9, 3, FIELD_HW_REVISION, 1), 
		new ScaledIndex(NODE_1_9, 4, FIELD_PART_NUMBER, 1), 
		new ScaledIndex(NODE_1_9, 5, FIELD_SLOTS_COUNT, 1), 
		new ScaledIndex(NODE_1_9, 6, FIELD_PORT_COUNT, 1), 
		new ScaledIndex(NODE_1_9, 7, FIELD_FC_PORT_COUNT, 1), 
		new ScaledIndex(NODE_1_9, 8, FIELD_PS_COUNT, 1), 
		new ScaledIndex(NODE_1_9, 9, FIELD_FANS_COUNT, 1),
	};
	/**
	 * Parents of the model OIDs that CHASSIS_SPECS matches against the value returned in the
	 * pollModel state.
	 */
	private static final FieldPath NODE_3_2 = new ChildNodeMap(NODE_3, 2);
	private static final FieldPath NODE_3_2_1 = new ChildNodeMap(NODE_3_2, 1);
	private static final FieldPath NODE_3_2_3 = new ChildNodeMap(NODE_3_2, 3);
	// model OIDs mapped to MODEL_NAMES indices
	private static final FieldPath[] CHASSIS_SPECS = new FieldPath[]
	{
		new ScaledIndex(NODE_3_2_1, 1, MODEL_IPS_3100), 
		new ScaledIndex(NODE_3_2_1, 2, MODEL_IPS_3300), 
		new ScaledIndex(NODE_3_2_1, 3, MODEL_IPS_3320),
		new ScaledIndex(NODE_3_2_1, 4, MODEL_ECLIPSE_1620), 
		new ScaledIndex(NODE_3_2_1, 5, MODEL_IBM_1620), 
		new ScaledIndex(NODE_3_2_3, 1, MODEL_ECLIPSE_2600),
		new ScaledIndex(NODE_3_2_3, 2, MODEL_ECLIPSE_2640),
	};
	// class data
	private PollType pollState;
	/**
	 * String form of the current table's root OID; the walk leaves a table once a returned OID no
	 * longer starts with it.
	 */
	private String pollPrefix;
	/**
	 * Stops the over-temperature error from being added on every collection; it is cleared only in
	 * initialize.
	 */
	private boolean limitWarned;

	// constructs a new device to be stored in the data store
	McdIpsSysRecord()
	{
		super('\u0090');
		// Assigning the record address and writing the record happen under the shared data store
		// lock, so both belong to the same new record.
		synchronized (DataStore.lock)
		{
			address = DataStore.describeType(type);
			initialize();
			DataStore.writeRecord(this);
		}
	}

	// constructs a device from data store for collection, display or report
	McdIpsSysRecord(RandomAccessFile inFile)
		throws IOException
	{
		super('\u0090');
		// Fields must exist before readAll fills them, in the same order they were written.
		initialize();
		DataField.readAll(fields, inFile);
	}

	@Override
	protected void initialize()
	{
		int ixField = 0;
		// The array length equals FIELD_COUNT, and each ixField++ slot must line up with its
		// FIELD_ constant: readAll, FIELD_SPECS and the getters all index by those constants.
		fields = new DataField[12];
		fields[ixField++] = new ShortAttribute("Temperature");
		fields[ixField++] = new ShortAttribute("Temperature Limit");
		limitWarned = false;
		fields[ixField++] = new FieldEnum("Chassis Type", CHASSIS_TYPES);
		fields[ixField++] = new TextField("Serial", 24);
		fields[ixField++] = new TextField("HW Revision", 24);
		fields[ixField++] = new TextField("Part Number", 8);
		fields[ixField++] = new ShortAttribute("Slots Count");
		fields[ixField++] = new ShortAttribute("Port Count");
		fields[ixField++] = new ShortAttribute("FC Port Count");
		fields[ixField++] = new ShortAttribute("PS Count");
		fields[ixField++] = new ShortAttribute("Fans Count");
		fields[ixField++] = new TextField("Model Type", 24);
		// transient 
		pollState = PollType.pollSystem;
		// Holds the row index that advanceInstanceIndex takes from each table OID;
		// instanceIndex[0] is the key of the sub object in its map.
		instanceIndex = new int[1];
		// One map per KIND_ constant, KIND_COUNT in all; the port map starts larger than the
		// others.
		subObjects = new HashMap[5];
		subObjects[KIND_VOLTAGE] = new HashMap<Integer, FibreSubObject>(6, 0.75f);
		subObjects[KIND_FAN] = new HashMap<Integer, FibreSubObject>(6, 0.75f);
		subObjects[KIND_PS] = new HashMap<Integer, FibreSubObject>(6, 0.75f);
		subObjects[KIND_CARD] = new HashMap<Integer, FibreSubObject>(6, 0.75f);
		subObjects[KIND_PORT] = new HashMap<Integer, FibreSubObject>(32, 0.75f);
	}

	// overloads collectRows to check system area warnings
	@Override
	ReportTrigger collectRows(FibreDevice device)
	{
		// The serial is copied into field 2 of the given device before the base collection runs.
		device.setField(2, fields[FIELD_SERIAL].toString());
		ReportTrigger trigger = super.collectRows(device);
		// The error is added at most once per instance, when the temperature field's
		// getMaxLength() exceeds the limit field's, and it carries the limit's text.
		if (!limitWarned && fields[FIELD_TEMPERATURE].getMaxLength() > fields[FIELD_TEMP_LIMIT].getMaxLength())
		{
			limitWarned = true;
			trigger.addError(fields[FIELD_TEMP_LIMIT].toString());
		}
		return trigger;
	}

	// overload returns a unique name for display
	@Override
	public String describeField(int ixField)
	{
		switch (ixField)
		{
			// Negative indices select identity strings: -1 and -4 are fixed labels, -3 is the
			// serial and -2 the model type.
			case -4:
				return "mcdnishan";
			case -1:
				return "McData";
			case -3:
				return fields[FIELD_SERIAL].toString();
			case -2:
				return fields[FIELD_MODEL_TYPE].toString();
			default:
				return super.describeField(ixField);
		}
	}

	// returns the code of this device type
	@Override
	byte getFieldType()
	{
		return 77;
	}

	// requests the next object with the snmp manager
	@Override
	boolean fetchWith(Snmpmgr manager)
		throws PelmeLorException
	{
		// The request carries one object, the OID held in label, so GetNext returns the object
		// after it; processResponse then moves label to the returned OID to advance the walk.
		manager.getObjects().clear();
		manager.getObjects().add(
			new SNMPObject(label));
		manager.sendGetNextRequest();
		return true;
	}

	// overload to write xml report
	@Override
	boolean fetchFor(FibreDevice device, char type)
	{
		boolean fSuccess = true;
		// The header comes from device.buildXmlReport, then the sections follow in a fixed order:
		// system area, voltages, fans, power supplies, cards, ports.
		ReportFile ofile = new ReportFile(device, type);
		try
		{
			ofile.writeText(device.buildXmlReport(type));
			ofile.setOffset(device.getSortIndex());
			Integer[] keys;
			// system area
			ofile.writeText("<" + SYSTEM_AREA_TAG + ">\r\n");
			// Null field slots are skipped rather than written as empty elements.
			for (int ixField = 0; ixField < fields.length; ixField++)
				if (fields[ixField] != null)
					ofile.writeText(DfUtils.fieldToXml(fields[ixField]));
			ofile.writeText("</" + SYSTEM_AREA_TAG + ">\r\n");
			// voltages
			ofile.writeText("<" + VOLTAGE_LIST_TAG + ">\r\n");
			keys = getSubObjectKeys(KIND_VOLTAGE, true);
			for (int ixKey = 0; ixKey < keys.length; ixKey++)
			{
				VoltageSensor part = (VoltageSensor)subObjects[KIND_VOLTAGE].get(keys[ixKey]);
				if (part != null)
					ofile.writeText(part.toXml());
			}
			ofile.writeText("</" + VOLTAGE_LIST_TAG + ">\r\n");
			// fans
			ofile.writeText("<" + FAN_LIST_TAG + ">\r\n");
			keys = getSubObjectKeys(KIND_FAN, true);
			for (int ixKey = 0; ixKey < keys.length; ixKey++)
			{
				McdNishanFan part = (McdNishanFan)subObjects[KIND_FAN].get(keys[ixKey]);
				if (part != null)
					ofile.writeText(part.toXml());
			}
			ofile.writeText("</" + FAN_LIST_TAG + ">\r\n");
			// power supplies
			ofile.writeText("<" + PS_LIST_TAG + ">\r\n");
			keys = getSubObjectKeys(KIND_PS, true);
			for (int ixKey = 0; ixKey < keys.length; ixKey++)
			{
				PowerSupplyFru part = (PowerSupplyFru)subObjects[KIND_PS].get(keys[ixKey]);
				if (part != null)
					ofile.writeText(part.toXml());
			}
			ofile.writeText("</" + PS_LIST_TAG + ">\r\n");
			// cards
			ofile.writeText("<" + CARD_LIST_TAG + ">\r\n");
			keys = getSubObjectKeys(KIND_CARD, true);
			for (int ixKey = 0; ixKey < keys.length; ixKey++)
			{
				McDataCard part = (McDataCard)subObjects[KIND_CARD].get(keys[ixKey]);
				if (part != null)
					ofile.writeText(part.toXml());
			}
			ofile.writeText("</" + CARD_LIST_TAG + ">\r\n");
			// ports
			ofile.writeText("<" + PORT_LIST_TAG + ">\r\n");
			keys = getSubObjectKeys(KIND_PORT, true);
			for (int ixKey = 0; ixKey < keys.length; ixKey++)
			{
				McDataPort part = (McDataPort)subObjects[KIND_PORT].get(keys[ixKey]);
				// Ports are written with describePort rather than toXml.
				if (part != null)
					ofile.writeText(part.describePort());
			}
			ofile.writeText("</" + PORT_LIST_TAG + ">\r\n");
			ofile.writeText("</Report>\r\n");
		} catch (Exception ex)
		{
			// Any failure while writing is logged and turned into a false result; closeReport runs
			// either way and gets the success flag.
			Logger.log(LOG_BASE + 663, "FAILED TO CREATE REPORT [" + ofile + "]: " + ex);
			fSuccess = false;
		}
		ofile.closeReport(fSuccess);
		return fSuccess;
	}

	// logs the system and all its sub objects
	@Override
	void resetPolling()
	{
		Logger.log(LOG_BASE + 201, "  " + describe() + " McData (Nishan) Sys");
		// Logs the system and then each sub object, kind by kind, in key order from
		// getSubObjectKeys.
		for (int ixSet = 0; ixSet < KIND_COUNT; ixSet++)
		{
			Integer[] keys = getSubObjectKeys(ixSet, true);
			for (Integer key : keys)
			{
				FibreSubObject part = getSubObject(ixSet, key);
				Logger.log(LOG_BASE + 202, "   " + part.label + " " + part);
			}
		}
	}

	/*
	 * REPORTING
	 */
	// describes the data store or xml report layout	
	static String buildReport(int rptType)
	{
		McdIpsSysRecord d = null;
		try
		{
			// A template instance is built only to describe layouts; if construction throws, the
			// exception is dropped and the null check returns a placeholder paragraph.
			d = new McdIpsSysRecord(null);
		} catch (Exception e)
		{
		}
		if (d == null)
			return "<p>No McdNishanSys object!</p>\n";
		switch (rptType)
		{
			case 0:
				return DataField.describeDataStoreLayout(d.fields, d.getTypeCode(),
					"McData Nishan Sys");
			case 1:
				// A null field order is passed for the XML layout, unlike the board report, which
				// passes its own field list.
				return DataField.describeXmlLayout(d.fields, (int[])null, SYSTEM_AREA_TAG,
					"Report");
			default:
				return "<p>Bad Type: " + rptType + "</p>\n";
		}
	}

	/*
	 * POLLING
	 */
	// sets the poller and starts the walk with the model OID
	@Override
	void setListener(DevicePoller groom)
	{
		poller = groom;
		// Starts the walk just below the standard MIB-II sysObjectID, so the first response
		// carries the agent's model OID as its value.
		pollState = PollType.pollModel;
		label = "1.3.6.1.2.1.1.2"; 
	}

	// returns whether the poller must send another request, is done or failed
	@Override
	PollResult processResponse(String oid, byte[] data)
	{
		int ixField = 0;
		int ixObject = 0;
		// label always takes the returned OID, so when a state does not change it, the next
		// GetNext continues from that point.
		label = oid;
		name = new String(data);
		fieldIndexes = SnmpOid.parseOid(label);
		switch (pollState)
		{
			case pollModel:
				// In this state the value, not the OID, is parsed: a value of NODE_3_2_1 plus .2
				// matches the MODEL_IPS_3300 entry, and index 4 gives "IPS-3300".
				fieldIndexes = SnmpOid.parseOid(name);
				int ixModel = FieldPath.findValue(fieldIndexes, CHASSIS_SPECS);
				if (ixModel >= 0 && ixModel < MODEL_NAMES.length)
					fields[FIELD_MODEL_TYPE].setValue(MODEL_NAMES[ixModel]);
				else
					fields[FIELD_MODEL_TYPE].setValue("Unknown");
				// After the model, the walk jumps to the temperature table, whatever model was
				// found.
				label = NODE_1_5_2.getPathString();
				pollState = PollType.pollSystem;
				break;
			case pollSystem:
				// OIDs matching no entry in FIELD_SPECS are passed over, and the walk continues
				// from them.
				ixField = FieldPath.findValue(fieldIndexes, FIELD_SPECS);
				if (ixField >= 0)
				{
					fields[ixField].setValue(name);
					switch (ixField)
					{
						case FIELD_TEMP_LIMIT:
							// continue the walk with the system table
							label = NODE_1_9.getPathString();
							break;
						case FIELD_FANS_COUNT:
							// The fan count is the last system column read; the walk then moves to
							// the voltage table.
							label = VoltageSensor.parentTable.getPathString();
							pollPrefix = label;
							pollState = PollType.pollVoltage;
							break;
					}
				}
				break;
			case pollVoltage:
				// A row is stored only while its OID is under the table root; the first OID
				// outside it is dropped, and the walk restarts at the next table's root.
				if (label.startsWith(pollPrefix))
				{
					// The row index taken from the OID keys the sub object, which is created and
					// added on first sight so later columns of the same row update it.
					advanceInstanceIndex(fieldIndexes);
					ixObject = instanceIndex[0];
					VoltageSensor device = (VoltageSensor)subObjects[KIND_VOLTAGE].get(ixObject);
					if (device == null)
					{
						device = new VoltageSensor(ixObject, getAddress());
						addSubObject(KIND_VOLTAGE, device);
					}
					device.applyUpdate(fieldIndexes, name, instanceIndex);
				} else
				{
					label = McdNishanFan.PARENT_ENTRY.getPathString();
					pollPrefix = label;
					pollState = PollType.pollFans;
				}
				break;
			case pollFans:
				if (label.startsWith(pollPrefix))
				{
					advanceInstanceIndex(fieldIndexes);
					ixObject = instanceIndex[0];
					McdNishanFan device = (McdNishanFan)subObjects[KIND_FAN].get(ixObject);
					if (device == null)
					{
						device = new McdNishanFan(ixObject, getAddress());
						addSubObject(KIND_FAN, device);
					}
					device.store(fieldIndexes, name, instanceIndex);
				} else
				{
					// Fans are followed by the power supply table, then cards, then ports.
					label = PowerSupplyFru.rootSelector.getPathString();
					pollPrefix = label;
					pollState = PollType.pollPs;
				}
				break;
			case pollPs:
				if (label.startsWith(pollPrefix))
				{
					advanceInstanceIndex(fieldIndexes);
					ixObject = instanceIndex[0];
					PowerSupplyFru device = (PowerSupplyFru)subObjects[KIND_PS].get(ixObject);
					if (device == null)
					{
						device = new PowerSupplyFru(ixObject, getAddress());
						addSubObject(KIND_PS, device);
					}
					device.store(fieldIndexes, name, instanceIndex);
				} else
				{
					label = McDataCard.rootRecord.getPathString();
					pollPrefix = label;
					pollState = PollType.pollCard;
				}
				break;
			case pollCard:
				if (label.startsWith(pollPrefix))
				{
					advanceInstanceIndex(fieldIndexes);
					ixObject = instanceIndex[0];
					McDataCard device = (McDataCard)subObjects[KIND_CARD].get(ixObject);
					if (device == null)
					{
						device = new McDataCard(ixObject, getAddress());
						addSubObject(KIND_CARD, device);
					}
					device.applyUpdate(fieldIndexes, name, instanceIndex);
				} else
				{
					label = McDataPort.rootIndex.getPathString();
					pollPrefix = label;
					pollState = PollType.pollPort;
				}
				break;
			case pollPort:
				if (label.startsWith(pollPrefix))
				{
					advanceInstanceIndex(fieldIndexes);
					ixObject = instanceIndex[0];
					McDataPort device = (McDataPort)subObjects[KIND_PORT].get(ixObject);
					if (device == null)
					{
						device = new McDataPort(ixObject, getAddress());
						addSubObject(KIND_PORT, device);
					}
					device.storeByIndex(fieldIndexes, name, instanceIndex);
				} else
					return PollResult.allDone;
				break;
			default:
				// An unknown state aborts the poll with an error.
				return PollResult.error;
		}
		return PollResult.carryOn;
	}	
}
