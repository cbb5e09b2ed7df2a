/*
 * Models a library device polled over SNMP, holding 22 system fields plus two maps of child drives
 * and partitions, and persists it as a DataStore row. Polling is a state machine: setListener
 * resets it to the system state, fetchWith sends the requests for the current state, and
 * processResponse stores each reply and moves the state on. The state runs from system values to
 * drive discovery, then to partition discovery, and ends with allDone when no further partition is
 * found. Each discovery step sends one GetNext to find the next instance, and that instance's OIDs
 * are then fetched. fetchFor writes the collected values as an XML report.
 */
package hds.hitrack.dfmon;

import pelmelor.PelmeLorException;
import pelmelor.SNMPObject;
import pelmelor.Snmpmgr;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

/**
 * ADIC System
 */

final class AdicSys extends SnmpDevice {

	/**
	 * Log codes here are this base plus an offset, e.g. 90000 + 401 = 90401 for the poll-state
	 * trace.
	 */
	private static final int reportLogBase = 90000;

	/**
	 * Slot numbers into fields; initialize, not these names, decides what each slot holds, e.g.
	 * idxGoodStatus (0) holds SNMP Version and idxInformationalStatus (4) holds Status.
	 */
	static final int idxGoodStatus = 0;
	static final int idxFailedStatus = 1;
	static final int idxDegradedStatus = 2;
	static final int idxWarningStatus = 3;
	static final int idxInformationalStatus = 4;
	static final int idxUnknownStatus = 5;
	static final int idxInvalidStatus = 6;
	static final int idx7 = 7;
	static final int idx8 = 8;
	static final int idx9 = 9;
	static final int idx10 = 10;
	static final int idx11 = 11;
	static final int idx12 = 12;
	static final int idx13 = 13;
	static final int idx14 = 14;
	static final int idx15 = 15;
	static final int idx16 = 16;
	static final int idx17 = 17;
	static final int idx18 = 18;
	static final int idx19 = 19;
	static final int idx20 = 20;
	static final int idx21 = 21;
	static final int idx22 = 22;

	static final int mode0 = 0;
	static final int mode1 = 1;
	static final int mode2 = 2;

	/**
	 * Indexed by the enum value with slot 0 unnamed, so 1 is Good, 2 is Failed and so on up to 7,
	 * Invalid.
	 */
	static final String[] statusNames = {
		null, "Good", "Failed", "Degraded", "Warning", "Informational",
		"Unknown", "Invalid"
	};

	static final String[] yesNoNames = {
		null, "Yes", "No"
	};

	static final String[] onlineStateNames = {
		null, "Online", "Online Pending", "Offline", "Offline Pending",
		"Shutdown Pending"
	};

	private static final String[] mainDoorStateNames = {
		null, "Open", "Closed", "Unknown"
	};

	private static final String[] importExportDoorNames = {
		null, "Open", "Closed Locked", "Closed Unlocked"
	};

	private static final String[] robotStateNames = {
		null, "Ready", "Not Ready"
	};

	/**
	 * One severity per statusNames index, both 8 long; e.g. Failed at index 2 maps to 3.
	 */
	static final int[] STATUS_SEVERITY = {
		0, 1, 3, 3, 2, 1, 4, 2
	};
	/**
	 * Parallel to onlineStateNames, 6 entries each; Offline at index 3 maps to 4.
	 */
	static final int[] driveStateSeverity = {
		0, 1, 4, 4, 4, 4
	};
	/**
	 * Parallel to yesNoNames: Yes maps to 2, No to 1.
	 */
	static final int[] operatorSeverity = {
		0, 2, 1
	};

	/**
	 * Element names that fetchFor wraps around each report section; reportFor reuses systemAreaTag
	 * when describing the XML layout.
	 */
	static final String systemAreaTag = "SystemArea";
	static final String partitionListTag = "PartitionList";
	static final String driveListTag = "DriveList";

	/**
	 * Root of the OID tree polled here; each node below builds its path from its parent chain back
	 * to this one.
	 */
	private static final int driveBaseOid = 3764;
	static final OidNode rootOid = new OidNode(OidNode.ef6000, driveBaseOid);
	static final OidNode systemOid = new ChildNodeMap(rootOid, 1);
	static final OidNode systemGroupOid = new ChildNodeMap(systemOid, 1);
	static final OidNode systemStatusOid = new OidNode(systemOid, 10);
	static final OidNode driveStatusGroupOid = new ChildNodeMap(systemStatusOid, 10);
	static final OidNode driveStatusOid = new ChildNodeMap(driveStatusGroupOid, 11);
	static final OidNode driveStateOid = new ChildNodeMap(driveStatusGroupOid, 12);
	static final OidNode driveErrorOid = new OidNode(driveStatusGroupOid, 13);
	static final OidNode driveStatusMaskOid = new ChildNodeMap(driveStatusGroupOid, 14);
	static final OidNode driveDoorOid = new OidNode(driveStatusGroupOid, 15);
	static final OidNode driveOnlineOid = new ChildNodeMap(driveStatusGroupOid, 1);
	static final OidNode driveSpecialOid = new OidNode(driveStatusMaskOid, 30);

	static final OidNode systemStatusEntryOid = new ChildNodeMap(systemGroupOid, 10);
	static final OidNode systemCountOid = new ChildNodeMap(systemGroupOid, 20);
	static final OidNode systemMainOid = new OidNode(systemGroupOid, 30);
	static final OidNode systemLargeOid = new OidNode(systemGroupOid, 100);
	static final OidNode systemHugeOid = new OidNode(systemGroupOid, 200);
	static final OidNode systemHugeChildOid = new ChildNodeMap(systemHugeOid, 200);

	/**
	 * Maps each polled system OID to the field slot that receives its value, e.g. driveStatusOid
	 * sub-id 1 fills slot 6 (Overall Drive State). Slots run 0 to 21 in order, and processResponse
	 * treats slot 21 as the last system value before drive discovery begins.
	 */
	private static final OidNode[] reportLayout = {
		new ScaledIndex(driveOnlineOid, 2, 0, 1),
		new ScaledIndex(driveOnlineOid, 5, 1, 1),
		new ScaledIndex(driveOnlineOid, 6, 2, 1),
		new ScaledIndex(driveOnlineOid, 7, 3, 1),
		new ScaledIndex(driveOnlineOid, 8, 4, 1),
		new ScaledIndex(driveOnlineOid, 11, 5, 1),
		new ScaledIndex(driveStatusOid, 1, 6, 1),
		new ScaledIndex(driveStatusMaskOid, 1, 7, 1),
		new ScaledIndex(driveStatusMaskOid, 2, 8, 1),
		new ScaledIndex(driveStatusMaskOid, 3, 9, 1),
		new ScaledIndex(driveStatusMaskOid, 4, 10, 1),
		new ScaledIndex(driveStatusMaskOid, 5, 11, 1),
		new ScaledIndex(driveStatusMaskOid, 6, 12, 1),
		new ScaledIndex(driveSpecialOid, 2, 13, 1),
		new ScaledIndex(driveStateOid, 1, 14, 1),
		new ScaledIndex(driveStateOid, 2, 15, 1),
		new ScaledIndex(driveStateOid, 3, 16, 1),
		new ScaledIndex(driveStateOid, 4, 17, 1),
		new ScaledIndex(driveStateOid, 5, 18, 1),
		new ScaledIndex(driveStateOid, 6, 19, 1),
		new ScaledIndex(driveStateOid, 7, 20, 1),
		new ScaledIndex(driveStateOid, 8, 21, 1)
	};

	/**
	 * Current polling phase, reset to system by setListener and advanced by processResponse.
	 */
	private DiscoveryLevel state;

	/**
	 * Creates a new system row and writes it to the data store.
	 */

	AdicSys() {
		super('\u0080');
		// The address is allocated and the record written under DataStore.lock, so no other writer
		// can interleave between the two steps.
		synchronized (DataStore.lock) {
			address = DataStore.describeType(this.type);
			initialize();
			DataStore.writeRecord(this);
		}
	}

	/**
	 * Reads a system row from the data store.
	 * 
	 * @throws IOException
	 */

	AdicSys(RandomAccessFile rf) throws IOException {
		super('\u0080');
		// The fields must exist before readAll can fill them from the file.
		initialize();
		DataField.readAll(fields, rf);
	}

	/**
	 * Initialise the fields of the system row and the maps of drives
	 * and partitions.
	 */

	@Override
	protected void initialize() {
		// 22 slots, one per reportLayout entry; fetchFor writes them to the report in this order.
		fields = new DataField[22];
		fields[idxGoodStatus] = new TextField("SNMP Version", 20);
		fields[idxFailedStatus] = new TextField("Serial Nr", 20);
		fields[idxDegradedStatus] = new TextField("Description", 40);
		fields[idxWarningStatus] = new TextField("Model Name", 40);
		fields[idxInformationalStatus] = new FieldEnum("Status",
				statusNames, STATUS_SEVERITY);
		fields[idxUnknownStatus] = new TextField("Firmware", 20);
		fields[idxInvalidStatus] = new FieldEnum("Overall Drive State",
				onlineStateNames, driveStateSeverity);
		fields[idx7] = new FieldEnum("Library State", onlineStateNames,
				driveStateSeverity);
		fields[idx8] = new FieldEnum("MainDoor State", mainDoorStateNames);
		fields[idx9] = new FieldEnum("Import Export Door State",
				importExportDoorNames);
		fields[idx10] = new ShortAttribute("Storage Slots Count");// short
		fields[idx11] = new ShortAttribute("Import Export Slots Count");// short
		fields[idx12] = new ShortAttribute("Drive Count");// short
		fields[idx13] = new FieldEnum("Robot Status", robotStateNames);
		fields[idx14] = new FieldEnum("Power", statusNames, STATUS_SEVERITY);
		fields[idx15] = new FieldEnum("Cooling", statusNames, STATUS_SEVERITY);
		fields[idx16] = new FieldEnum("Control", statusNames, STATUS_SEVERITY);
		fields[idx17] = new FieldEnum("Connectivity", statusNames,
				STATUS_SEVERITY);
		fields[idx18] = new FieldEnum("Robotics", statusNames, STATUS_SEVERITY);
		fields[idx19] = new FieldEnum("Media", statusNames, STATUS_SEVERITY);
		fields[idx20] = new FieldEnum("Drive", statusNames, STATUS_SEVERITY);
		fields[idx21] = new FieldEnum("Operator Intervention", yesNoNames,
				operatorSeverity);

		// Slot 0 holds drives and slot 1 holds partitions, keyed by instance index. fetchFor,
		// resetPolling and processResponse all rely on these slot numbers.
		subObjects = new HashMap[2];
		subObjects[0] = new HashMap<Integer, AdicDrive>(8, 0.75f);
		subObjects[1] = new HashMap<Integer, AdicPartition>(2, 0.75f);
	}

	/**
	 * Copies the serial number (slot 1) into field 2 of the report body before the base class
	 * collects the rows.
	 */
	@Override
	ReportTrigger collectRows(FibreDevice body) {
		// set serial number
		body.setField(2, fields[1].toString());
		return super.collectRows(body);
	}

	/**
	 * Negative codes return fixed identity strings, with -2 giving the model name from slot 3;
	 * other codes go to the base class.
	 */
	@Override
	String describeField(int type) {
		switch (type) {
			case -4 :
				return "adic";
			case -3 :
				return "Unknown";
			case -2 :
				return fields[3].toString();
			case -1 :
				return "Adic";
			default :
				return super.describeField(type);
		}
	}

	// ----------------------------------------------------------------
	/**
	 * Device type byte identifying an ADIC library.
	 * 
	 * @return magic byte of the ADIC device type
	 */

	@Override
	byte getFieldType() {
		return 65;
	}

	/**
	 * Sends the SNMP request for the current polling state.
	 * 
	 * @see Snmpmgr
	 * @return false if the state is not handled, true otherwise.
	 */
	@Override
	boolean fetchWith(Snmpmgr snmp) throws PelmeLorException {
		// specs stays null in the system state, which uses reportLayout instead.
		OidNode[] specs = null;

		if (ConfigManager.isFlagSet(64))
			Logger.log(reportLogBase + 401, "performPoll state: " + this.state);

		// Drive states poll AdicDrive.drivePaths and partition states poll
		// AdicPartition.RANGE_SPECS.
		switch (state) {
			case driveDiscovery :
			case drive :
				specs = AdicDrive.drivePaths;
				break;
			case partitionDiscovery :
			case partition :
				specs = AdicPartition.RANGE_SPECS;
				break;
			default :
				break;
		}

		switch (state) {
			case driveDiscovery :
			case partitionDiscovery :
				// Discovery sends a single GetNext on the table's first OID after the current
				// instance suffix, and processResponse reads the next instance from the reply's
				// OID. Clearing the list first keeps variables from earlier requests out of this
				// one.
				snmp.getObjects().clear(); // remove any old vars from list
				snmp.getObjects().add(
						new SNMPObject(specs[0].getPathString() +
								getInstanceSuffix()));
				if ((ConfigManager.isFlagSet(1088)))
					Logger.log(reportLogBase + 402, "Discovery: " +
							snmp.getObjects().item(0).getOid());
				snmp.sendGetNextRequest();
				break;

			case drive :
			case partition :
				// Fetches every OID in the table with the current instance suffix appended.
				sendRequests(fieldIndexes, specs, snmp, getInstanceSuffix());
				break;
			case system :
				// System values are scalars, so no instance suffix is appended.
				sendRequests(fieldIndexes, reportLayout, snmp, "");
				break;
			default :
				// An unhandled state returns false to show that nothing was sent.
				return false;
		}
		return true;
	}

	/**
	 * Writes the XML report of the system area, the partitions and the
	 * drives.
	 * 
	 * @param body device the report is written for
	 * @param reportType type of the report
	 * @return true if the report was created successfully, false
	 *         otherwise
	 */
	@Override
	boolean fetchFor(FibreDevice body, char reportType) {
		int a;
		boolean scored = true;
		ReportFile reportFile = new ReportFile(body, reportType);
		try {
			reportFile.writeText(body.buildXmlReport(reportType));
			reportFile.setOffset(body.getSortIndex());

			// write start and fields

			reportFile.writeText("<" + systemAreaTag + ">\r\n");
			// Null slots are skipped, but initialize fills all 22, so each field is written in
			// slot order.
			for (a = 0; a < fields.length; a++)
				if (fields[a] != null)
					reportFile.writeText(DfUtils.fieldToXml(fields[a]));
			reportFile.writeText("</" + systemAreaTag + ">\r\n");

			// partition list

			reportFile.writeText("<" + partitionListTag +
					" count=\"" + subObjects[1].size() + "\">\r\n");
			AdicPartition adicPartition;
			// The count attribute is the map size, while elements are written for the returned
			// keys, skipping any with no entry.
			Integer[] idxPartition = getSubObjectKeys(1, true);
			for (a = 0; a < idxPartition.length; a++) {
				adicPartition = (AdicPartition) subObjects[1].get(idxPartition[a]);
				if (adicPartition != null) {
					reportFile.writeText(adicPartition.toXml());
				}
			}
			reportFile.writeText("</" + partitionListTag + ">\r\n");

			// drive list

			reportFile.writeText("<" + driveListTag +
					" count=\"" + subObjects[0].size() + "\">\r\n");
			AdicDrive adicDrive;
			Integer[] idxDrives = getSubObjectKeys(0, true);
			for (a = 0; a < idxDrives.length; a++) {
				adicDrive = (AdicDrive) subObjects[0].get(idxDrives[a]);
				if (adicDrive != null) {
					reportFile.writeText(adicDrive.toXml());
				}
			}
			reportFile.writeText("</" + driveListTag + ">\r\n");

			reportFile.writeText("</Report>\r\n");
		} catch (Exception ex) {
			// Any failure while writing is logged as 90603 and makes the result false.
			Logger.log(reportLogBase + 603, "FAILED TO CREATE REPORT [" +
					reportFile + "]: " + ex);
			scored = false;
		}
		// Runs on both paths and is told whether the report completed.
		reportFile.closeReport(scored);
		return scored;
	}

	// ----------------------------------------------------------------
	/**
	 * Describes the layout of the system fields.
	 * 
	 * @param reportType 0 for the data store layout, 1 for the XML
	 *            report layout
	 * @return String of the HTML description of the Adic fields for
	 *         display purposes.
	 */

	static String reportFor(int reportType) {
		AdicSys rec = null;

		try {
			// A null file yields a throwaway instance used only for its field definitions. If
			// construction throws, the empty catch leaves rec null and the placeholder is
			// returned.
			rec = new AdicSys(null);
		} catch (Exception ex) {
		}
		if (rec == null) {
			return "<p>No AdicSys object!</p>\n";
		}
		switch (reportType) {
			case 0 :
				return DataField.describeDataStoreLayout(rec.fields,
						rec.getTypeCode(), "Adic Sys");
			case 1 :
				return DataField.describeXmlLayout(rec.fields, null,
						systemAreaTag, "Report");
			default :
				return "<p>Bad Type: " + reportType + "</p>\n";
		}
	}

	// ----------------------------------------------------------------
	/**
	 * Logs the system and its drives and partitions.
	 * 
	 * @see Logger
	 */

	@Override
	void resetPolling() {
		// Logs the system as 90201 and then each drive and partition as 90202.
		Logger.log(reportLogBase + 201, "  " + describe() + " ADIC Sys");
		FibreSubObject qq;
		// b visits slot 0 (drives) and then slot 1 (partitions).
		for (int b = 0; b < 2; b++) {
			Integer ints[] = getSubObjectKeys(b, true);
			for (Integer idx : ints) {
				qq = getSubObject(b, idx);
				Logger.log(reportLogBase + 202, "   " + qq.label + " " +
						qq);
			}
		}
	}

	// ----------------------------------------------------------------
	/**
	 * Sets the poller and restarts polling with the system state.
	 */

	@Override
	void setListener(DevicePoller poller) {
		this.poller = poller;
		// Starting again at system means the next cycle re-reads the system values before
		// rediscovering drives and partitions. Clearing fieldIndexes drops the last parsed OID.
		state = DiscoveryLevel.system;
		fieldIndexes = null;
	}

	// ----------------------------------------------------------------
	/**
	 * Handles one SNMP response according to the current polling
	 * state.
	 * 
	 * @param oidString oid of location data being retrieved.
	 * @param value bytes of data value being retrieved
	 */

	@Override
	PollResult processResponse(String oidString, byte[] value) {
		int a,
				b = -1;

		// Each reply is kept as text in name, decoded with the platform default charset. Its OID
		// is parsed into components that the state handlers match against their tables.
		name = new String(value);
		fieldIndexes = SnmpOid.parseOid(oidString);

		switch (state) {
			case driveDiscovery :
				// When the GetNext reply gives no further drive instance, the index is reset and
				// the next poll starts partition discovery.
				if (!advanceInstanceIndex(fieldIndexes)) {
					resetInstanceIndex(1);
					state = DiscoveryLevel.partitionDiscovery;
					break;
				}
				// A drive was found, so the state switches to fetching its values and this same
				// reply is stored as the first of them.
				state = DiscoveryLevel.drive;
				// fall through
			case drive :
				b = instanceIndex[0];
				AdicDrive adicDrive;
				// A drive is created the first time its index is seen. When store returns true,
				// the state goes back to discovery, and the next GetNext starts from the current
				// instance suffix.
				adicDrive = (AdicDrive) subObjects[0].get(b);
				if (adicDrive == null) { // doesn't exist
					adicDrive = new AdicDrive(b, this);
					addSubObject(0, adicDrive);
				}

				if (adicDrive.store(fieldIndexes, this.name)) {
					state = DiscoveryLevel.driveDiscovery;
				}
				break;

			case partitionDiscovery :
				if (!advanceInstanceIndex(fieldIndexes)) {
					// No further partition, so the whole walk through system, drives and
					// partitions is finished.
					return PollResult.allDone;
				}
				state = DiscoveryLevel.partition;
				// fall through
			case partition :
				b = instanceIndex[0];
				AdicPartition ap;
				ap = (AdicPartition) subObjects[1].get(b);
				if (ap == null) { // doesn't exist
					ap = new AdicPartition(b, this);
					addSubObject(1, ap);
				}

				// Same pattern as for drives: true sends polling back to look for the next
				// partition.
				if (ap.storeValue(fieldIndexes,
						this.name)) {
					state = DiscoveryLevel.partitionDiscovery;
				}
				break;
			case system :
				// findValue gives the slot of the matching reportLayout entry; a negative result
				// means an unknown OID, which is ignored.
				a = OidNode.findValue(fieldIndexes, reportLayout);
				if (a >= 0) {
					fields[a].setValue(name);
					// Slot 21 (Operator Intervention) is the last layout entry. Its arrival ends
					// the system phase and starts drive discovery from a reset instance index.
					if (a == 21) {
						state = DiscoveryLevel.driveDiscovery;
						resetInstanceIndex(1);
					}
				}
				break;
			default :
				// A state with no handler stops polling with an error.
				return PollResult.error;
		}
		return PollResult.carryOn;
	}
}
