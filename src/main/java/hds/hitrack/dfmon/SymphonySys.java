/*
 * Models one chassis system polled over SNMP: a fixed array of system-level fields plus eight
 * keyed maps of sub-objects (blades, management modules, switches, IOAs, fans, power supplies, PCI
 * cards, PCI risers), filled by a staged poll and written out as an XML report. setListener starts
 * each poll at the system stage; fetchWith sends the requests for the current pollState, and
 * processResponse stores each reply and advances pollState. After the system fields, each
 * sub-object type gets a discovery stage that reads one value per slot into pendingRequests, up to
 * the count held in the matching Max field. A collection stage then requests full rows for slots
 * whose value is 2. fetchFor serializes the fields and maps, and requestDump keeps at most one
 * DumpFetcher running at a time.
 */
package hds.hitrack.dfmon;

import pelmelor.PelmeLorException;
import pelmelor.SNMPObject;
import pelmelor.Snmpmgr;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

/**
 * Container for the root object of this compound SNMP object.
 * This contains attributes of the SVP Server,
 * and lists of subobjects: Blades, Management Modules, Switches,
 * IOAs, Fans, Power Supplies, PCI Cards, and PCI Risers.
 *
 **/

final class SymphonySys extends SnmpDevice {

  // Logger message tag numbers
  private static final int GenericLogTag = 90000;

  /**
   *****************************************************************************
   * @name               Attribute List
   **/

  static final int
    MaxBladesIndex = 0,
    MaxMgmtIndex = 1,
    MaxSwitchIndex = 2,
    MaxIoaIndex = 3,
    MaxFanIndex = 4,
    MaxPsIndex = 5,
    MaxPciIndex = 6,
    MaxPciRiserIndex = 7,
    MaxPartitionsIndex = 8,
    ModelIndex = 9,
    TypeIndex = 10,
    ChassisIdIndex = 11,
    SerialIndex = 12,
    SvpRedundancyIndex = 13,
    FanRedundancyIndex = 14,
    PsRedundancyIndex = 15,
    IntakeTemperatureIndex = 16,
    NodeLedIndex = 17,
    SwitchLedIndex = 18,
    PsLedIndex = 19,
    FanLedIndex = 20,
    TemperatureLedIndex = 21,
    DeviceLedIndex = 22,
    ExtraIndex = 23;

  /**@}**/

  /**
   *****************************************************************************
   * @name               Enumerated Values
   **/

  // Enumerated Power/Status Values
  static final int
    OffState = 0,
    OnState = 1,
    NormalLevel = 2,
    HigherWarningLevel = 3,
    HigherErrorLevel = 4,
    LowerWarningLevel = 5,
    RedundantState = 6,
    NonRedundantState = 7,
    UnknownState = 8,
    AcPowerType = 1,
    DcPowerType = 2;

  /**@}**/

  /**
   *****************************************************************************
   * @name               Tag Values
   **/

  //XML Tags
  static final String SYSTEM_AREA_TAG = "SystemArea";
  /**
   * XML element names for the eight sub-object lists; listTags orders them to match subObjects
   * indices 0 to 7, which fetchFor walks in that order.
   */
  static final String BLADE_LIST_TAG = "BladeList";
  static final String MGMT_LIST_TAG = "MgmtList";
  static final String SWITCH_LIST_TAG = "SwitchList";
  static final String IOA_LIST_TAG = "IoaList";
  static final String FAN_LIST_TAG = "FanList";
  static final String PS_LIST_TAG = "PsList";
  static final String PCI_LIST_TAG = "PciList";
  static final String PCI_RISER_LIST_TAG = "PciRiserList";

  // Enumerated Value Labels
  static final String[] redundancyLabels = {
    null, "Redundant", "Non-Redundant", "Unknown"
  };
  static final String[] statusLabels = {
    null, "Normal", "Fail", "Unknown",
  };
  static final String[] powerTypeLabels = {
    null, "AC", "DC", "Unknown",
  };
  static final String[] powerStateLabels = {
    null, "Power-Off", "Power-On", "Unknown",
    "Power-On-Executing", "Power-Off-Executing",
  };
  /**
   * Used with temperatureIndices for the Intake Temperature field; like the other label tables,
   * entry 0 is null.
   */
  static final String[] temperatureLabels = {
    null, "Normal", "Higher-Warning", "Higher-Error", "Lower-Warning",
  };
  /**
   * Shared by all six LED fields, each passing ledIndices alongside these labels.
   */
  static final String[] ledLabels = { null, "Off", "On" };

  // Field List Generation Data
  static final String[] listTags = {
    BLADE_LIST_TAG, MGMT_LIST_TAG, SWITCH_LIST_TAG, IOA_LIST_TAG,
    FAN_LIST_TAG, PS_LIST_TAG, PCI_LIST_TAG, PCI_RISER_LIST_TAG,
  };

  static final int[] redundancyIndices = {
    0, 1, 3, 4,
  };
  /**
   * Passed with temperatureLabels to the Intake Temperature FieldEnum, one entry per label, five
   * in all.
   */
  static final int[] temperatureIndices = {
    0, 1, 2, 3, 2,
  };
  static final int[] ledIndices = {
    0, 1, 3,
  };

  /**@}**/

  /**
   *****************************************************************************
   * @name               Get List Definition Values
   **/

  static final FieldPath systemOid = new ChildNodeMap(FieldPath.mcData, 39);
  /**
   * Sub-object OID bases are children of systemOid; the per-row column paths below hang off these
   * bases.
   */
  static final FieldPath bladeOid = new ChildNodeMap(systemOid, 1);
  static final FieldPath mgmtOid = new ChildNodeMap(systemOid, 2);
  static final FieldPath switchOid = new ChildNodeMap(systemOid, 3);
  static final FieldPath ioaOid = new ChildNodeMap(systemOid, 6);

  /**
   * Column paths for blade rows, numbered 1 to 10 under bladeOid; reportFields also uses
   * bladeSlotOid and bladeTempOid as bases for system-area values.
   */
  static final FieldPath
    bladeSlotOid        = new ChildNodeMap(bladeOid,1),
    bladeStatusOid      = new ChildNodeMap(bladeOid,2),
    bladeTypeOid        = new ChildNodeMap(bladeOid,3),
    bladeSerialOid      = new ChildNodeMap(bladeOid,4),
    bladeNameOid        = new ChildNodeMap(bladeOid,5),
    bladeFirmwareOid    = new ChildNodeMap(bladeOid,6),
    bladeHealthOid      = new ChildNodeMap(bladeOid,7),
    bladeLedOid         = new ChildNodeMap(bladeOid,8),
    bladePowerOid       = new ChildNodeMap(bladeOid,9),
    bladeTempOid        = new ChildNodeMap(bladeOid,10);

  static final FieldPath
    mgmtSlotOid         = new ChildNodeMap(mgmtOid,1),
    mgmtStatusOid       = new ChildNodeMap(mgmtOid,2),
    mgmtTypeOid         = new FieldPath(mgmtOid,3),
    mgmtSerialOid       = new FieldPath(mgmtOid,4),
    mgmtNameOid         = new FieldPath(mgmtOid,5),
    mgmtFirmwareOid     = new FieldPath(mgmtOid,6),
    mgmtHealthOid       = new FieldPath(mgmtOid,7),
    mgmtLedOid          = new FieldPath(mgmtOid,8),
    mgmtPowerOid        = new FieldPath(mgmtOid,9);

  static final FieldPath
    switchSlotOid       = new FieldPath(switchOid, 1),
    switchStatusOid     = new ChildNodeMap(switchOid, 2),
    switchTypeOid       = new FieldPath(switchOid, 3),
    switchSerialOid     = new FieldPath(switchOid, 4),
    switchNameOid       = new FieldPath(switchOid, 5),
    switchFirmwareOid   = new FieldPath(switchOid, 6),
    switchHealthOid     = new FieldPath(switchOid, 7),
    switchLedOid        = new FieldPath(switchOid, 8),
    switchPowerOid      = new FieldPath(switchOid, 9);

  /**
   * fanOid is a child of ioaOid, not of systemOid; reportFields uses it as the base for the
   * redundancy, intake temperature and LED values.
   */
  static final FieldPath
    fanOid      = new ChildNodeMap(ioaOid, 1);

  /**@}**/

  // System area OIDs, each mapped to the index of the field it fills
  private static final FieldPath[] reportFields = {

    (new ScaledIndex(bladeSlotOid,      1, MaxBladesIndex, 1)),
    (new ScaledIndex(bladeSlotOid,      2, MaxMgmtIndex, 1)),
    (new ScaledIndex(bladeSlotOid,      3, MaxSwitchIndex, 1)),
    (new ScaledIndex(bladeSlotOid,      4, MaxIoaIndex, 1)),
    (new ScaledIndex(bladeSlotOid,      5, MaxFanIndex, 1)),
    (new ScaledIndex(bladeSlotOid,      6, MaxPsIndex, 1)),
    (new ScaledIndex(bladeSlotOid,      7, MaxPciIndex, 1)),
    (new ScaledIndex(bladeSlotOid,      8, MaxPciRiserIndex, 1)),
    (new ScaledIndex(bladeTempOid,      1, ModelIndex, 1)),
    (new ScaledIndex(bladeTempOid,      2, TypeIndex, 1)),
    (new ScaledIndex(bladeTempOid,      3, ChassisIdIndex, 1)),
    (new ScaledIndex(bladeTempOid,      4, SerialIndex, 1)),

    (new ScaledIndex(fanOid,            1, SvpRedundancyIndex, 1)),
    (new ScaledIndex(fanOid,            2, FanRedundancyIndex, 1)),
    (new ScaledIndex(fanOid,            3, PsRedundancyIndex, 1)),
    (new ScaledIndex(fanOid,            8, IntakeTemperatureIndex, 1)),
    (new ScaledIndex(fanOid,            9, NodeLedIndex, 1)),
    (new ScaledIndex(fanOid,            10, SwitchLedIndex, 1)),
    (new ScaledIndex(fanOid,            11, PsLedIndex, 1)),
    (new ScaledIndex(fanOid,            12, FanLedIndex, 1)),
    (new ScaledIndex(fanOid,            13, TemperatureLedIndex, 1)),
    (new ScaledIndex(fanOid,            14, DeviceLedIndex, 1)),

  };

  /**
   * Current poll stage: setListener resets it to system, processResponse moves a discovery stage
   * to its collection stage, and fetchWith moves on when a stage has no work left.
   */
  private DevicePollStage pollState;
  /**
   * Indexed by slot number 1 to max, with slot 0 unused; discovery stores each slot's reply as an
   * int, and collection changes an entry of 2 to 1 once its row is requested, so each slot is
   * requested at most once per stage.
   */
  private int[] pendingRequests;
  /**
   * The dump in progress, if any; requestDump drops it once finished and refuses new dumps while
   * it runs.
   */
  private DumpFetcher dumpFetcher;

  /**
   * Under the registry lock it takes its address from describeType, builds fields and sub-object
   * maps, and only then registers, so the object is registered with its fields already in place.
   */
  SymphonySys() {
    super('7');
    synchronized(DataStoreRegistry.lock) {
      address = DataStoreRegistry.describeType(type);
      initialize();
      DataStoreRegistry.register(this);
    }
  }

  /**
   * Rebuilds an instance from a stored record: initialize creates the fields, then
   * DataField.readAll fills them; this path does not register the object.
   */
  SymphonySys(RandomAccessFile ras)
  throws IOException {
    super('7');
    initialize();
    DataField.readAll(fields, ras);
  }

  /**
   * Requests a dump for the given device.
   **/
  @Override
  void onDeviceUnbound(FibreDevice device) {
    // Passes fetch as true, so a dump starts unless one is already running, in which case the
    // rejection is logged.
    requestDump(true, device);
  }

  /**
   * Common code for reading and writing attributes.
   **/
  @Override
  protected void initialize() {

    // ExtraIndex (23) slots, indices 0 to 22, one per attribute index; a new attribute needs an
    // index before ExtraIndex and a field built here.
    fields = new DataField[ExtraIndex];

    fields[MaxBladesIndex]            = new FieldInt("Max Blades");
    fields[MaxMgmtIndex]              = new FieldInt("Max Mgmt Modules");
    fields[MaxSwitchIndex]            = new FieldInt("Max Switch Modules");
    fields[MaxIoaIndex]               = new FieldInt("Max IOA Modules");
    fields[MaxFanIndex]               = new FieldInt("Max Fans");
    fields[MaxPsIndex]                = new FieldInt("Max PS");
    fields[MaxPciIndex]               = new FieldInt("Max PCIs");
    fields[MaxPciRiserIndex]          = new FieldInt("Max PCI Risers");
    fields[MaxPartitionsIndex]        = new FieldInt("Max Partitions");
    fields[ModelIndex]                = new TextField("Model", 40);
    fields[TypeIndex]                 = new TextField("Type", 40);
    fields[ChassisIdIndex]            = new TextField("Chassis ID", 40);
    fields[SerialIndex]               = new TextField("Serial", 40);

    // Status and Value Fields
    fields[SvpRedundancyIndex]        = new FieldEnum("SVP Redundancy",
                                                      redundancyLabels);
    fields[FanRedundancyIndex]        = new FieldEnum("FAN Redundancy",
                                                      redundancyLabels);
    fields[PsRedundancyIndex]         = new FieldEnum("PS Redundancy",
                                                      redundancyLabels);
    fields[IntakeTemperatureIndex]    = new FieldEnum("Intake Temperature",
                                                      temperatureLabels,
                                                      temperatureIndices);
    fields[NodeLedIndex]              = new FieldEnum("Node LED",
                                                      ledLabels, ledIndices);
    fields[SwitchLedIndex]            = new FieldEnum("Switch LED",
                                                      ledLabels, ledIndices);
    fields[PsLedIndex]                = new FieldEnum("PS LED",
                                                      ledLabels, ledIndices);
    fields[FanLedIndex]               = new FieldEnum("Fan LED",
                                                      ledLabels, ledIndices);
    fields[TemperatureLedIndex]       = new FieldEnum("Temperature LED",
                                                      ledLabels, ledIndices);
    fields[DeviceLedIndex]            = new FieldEnum("Device LED",
                                                      ledLabels, ledIndices);

    // The size fields give no warnings.
    for (int ii = MaxBladesIndex; ii <= MaxPartitionsIndex; ++ii)
      ((FieldInt)fields[ii]).suppressWarnings();

    // One map per sub-object type, indexed 0 to 7 in the same order as listTags and Max indices 0
    // to 7; processResponse and fetchFor rely on this order. The riser map starts at capacity 16,
    // the others at 8.
    subObjects = new HashMap[MaxPciRiserIndex + 1];
    subObjects[0] = new HashMap(8, 0.75F);
    subObjects[1] = new HashMap(8, 0.75F);
    subObjects[2] = new HashMap(8, 0.75F);
    subObjects[3] = new HashMap(8, 0.75F);
    subObjects[4] = new HashMap(8, 0.75F);
    subObjects[5] = new HashMap(8, 0.75F);
    subObjects[6] = new HashMap(8, 0.75F);
    subObjects[7] = new HashMap(16, 0.75F);

  }

  @Override
  PollResult getErrorResult() {
    // An error after polling has reached endPoll is reported as allDone rather than error.
    if (pollState == DevicePollStage.endPoll)
      return PollResult.allDone;
    return PollResult.error;
  }

  @Override
  ReportTrigger collectRows(FibreDevice fd) {
    ReportTrigger rval = super.collectRows(fd);
    // After the base class fills the row, column 2 of the device row is set to this system's
    // serial.
    fd.setField(2, fields[SerialIndex].toString());
    return rval;
  }

  @Override
  String describeField(int which) {
    // Negative codes are answered here; every other code goes to the superclass.
    switch(which) {
      case -4: // device type
        return "symphony";
      case -3: // report serial
        return fields[SerialIndex].toString();
      // Maps the model text to a type label by substring, first match wins: a model containing
      // "2000" gives symphony_2000 even if it also contains "320"; "320" or "SP" gives
      // symphony_320, and anything else returns the model text unchanged.
      case -2: {
        String model = fields[ModelIndex].toString();
        if(model.indexOf("2000") >= 0) return "symphony_2000";
        if(model.indexOf("1000") >= 0) return "symphony_1000";
        if(model.indexOf("320") >= 0) return "symphony_320";
        if(model.indexOf("SP") >= 0) return "symphony_320";
        return model;
      }
      case -1: // vendor ID
        return "Hitachi";
    }
    return super.describeField(which);
  }

  @Override
  byte getFieldType() { return 68; }

  @Override
  int getVersionNumber() { return 2; }

  // returns true if fetch is meaningful, false otherwise
  boolean requestDump(boolean fetch, FibreDevice fd) {
    // A finished fetcher is dropped first, so a new request can start once the previous dump has
    // completed.
    if(dumpFetcher != null && dumpFetcher.isFinished()) dumpFetcher = null;
    if(dumpFetcher == null) {
      // With fetch false this is only a status check: true means no dump is running.
      if(!fetch) return true;
      // Dump kind comes from the model, defaulting to 1000; the 320 check needs a leading space,
      // so "Model 320" gives 320 while "M320" stays 1000.
      int which = 1000;
      String model = fields[ModelIndex].toString();
      if(model.indexOf("2000") >= 0) which = 2000;
      else if(model.indexOf("1000") >= 0) which = 1000;
      else if(model.indexOf(" 320") >= 0) which = 320;
      // A new fetcher is created for each accepted request and kept until it reports finished.
      dumpFetcher = new DumpFetcher(which, fd);
    } else {
    // While an earlier fetcher is still running, every request is refused and false is returned. A
    // message is logged only when a fetch was requested.
      if(fetch) Logger.log(90500, "Currently Fetching Dump - This Request Rejected");
      return false;
    }
    if(fetch) dumpFetcher.isStopped();
    return fetch;
  }

  ///////////////////////////////////////////////////////////////////////////////
  // new SNMP stuff
  @Override
  boolean fetchWith(Snmpmgr mgr)
  throws PelmeLorException {
    // The first switch only picks what to ask for: a slot-column name and count for discovery
    // stages, or a row request table for collection stages, plus the stage to move to when this
    // one is done.
    OidNode[] request = null;
    String name = null;
    DevicePollStage nextState = DevicePollStage.endPoll;
    int max = 0;
    // When config flag 64 is set, each call logs the current stage.
    if (ConfigManager.isFlagSet(64))
      Logger.log(90401, "performPoll state: "+pollState);
    switch(pollState) {
      case bladeDiscovery: {
        name = SymphonyBlade.SLOT_CHILD_SPEC.getPathString();
        // The count comes from the size field filled in the system stage, so discovery asks for
        // slots 1 to that count.
        max = (int) fields[MaxBladesIndex].getMaxLength();
        nextState = DevicePollStage.mgmtDiscovery;
        break;
      }
      // Each collection stage moves on to the same stage as its discovery stage, the next type's
      // discovery, so skipping a discovery also skips its collection.
      case blade:
        request = SymphonyBlade.RANGE_SPECS;
        nextState = DevicePollStage.mgmtDiscovery;
        break;
      case mgmtDiscovery: {
        name = ManagementModule.SLOT_FIELD.getPathString();
        max = (int) fields[MaxMgmtIndex].getMaxLength();
        nextState = DevicePollStage.swDiscovery;
        break;
      }
      case mgmt:
        request = ManagementModule.ROW_FIELDS;
        nextState = DevicePollStage.swDiscovery;
        break;
      case swDiscovery: {
        name = SymphonySwitch.slotSpec.getPathString();
        max = (int) fields[MaxSwitchIndex].getMaxLength();
        nextState = DevicePollStage.ioaDiscovery;
        break;
      }
      case sw:
        request = SymphonySwitch.fieldSpecs;
        nextState = DevicePollStage.ioaDiscovery;
        break;
      case ioaDiscovery: {
        name = SymphonyIoa.IOA_LIST_TYPE.getPathString();
        max = (int) fields[MaxIoaIndex].getMaxLength();
        nextState = DevicePollStage.fanDiscovery;
        break;
      }
      case ioa:
        request = SymphonyIoa.INDEX_TYPES;
        nextState = DevicePollStage.fanDiscovery;
        break;
      case fanDiscovery: {
        name = SymphonyFan.bladeSlotPath.getPathString();
        max = (int) fields[MaxFanIndex].getMaxLength();
        nextState = DevicePollStage.psDiscovery;
        break;
      }
      case fan:
        request = SymphonyFan.storeIndexes;
        nextState = DevicePollStage.psDiscovery;
        break;
      case psDiscovery:
        name = SymphonyPs.slotSpec.getPathString();
        max = (int) fields[MaxPsIndex].getMaxLength();
        nextState = DevicePollStage.pciDiscovery;
        break;
      case ps:
        request = SymphonyPs.fieldSpecs;
        nextState = DevicePollStage.pciDiscovery;
        break;
      case pciDiscovery:
        name = SymphonyPci.STORE_BLOCK_KEY.getPathString();
        max = (int) fields[MaxPciIndex].getMaxLength();
        nextState = DevicePollStage.riserDiscovery;
        break;
      case pci:
        request = SymphonyPci.KEYS;
        nextState = DevicePollStage.riserDiscovery;
        break;
      case riserDiscovery:
        name = PciRiser.slotType.getPathString();
        max = (int) fields[MaxPciRiserIndex].getMaxLength();
        // Risers are the last type; both riser stages finish at endPoll.
        nextState = DevicePollStage.endPoll;
        break;
      case riser:
        request = PciRiser.ruleTable;
        nextState = DevicePollStage.endPoll;
        break;
      // system and endPoll pick nothing here; the second switch handles them.
      default:
        break;
    }
    switch(pollState) {
      case bladeDiscovery:
      case mgmtDiscovery:
      case swDiscovery:
      case ioaDiscovery:
      case fanDiscovery:
      case psDiscovery:
      case pciDiscovery:
      case riserDiscovery:
        // A count below 1 means no slots, so the stage is skipped by recursing straight into the
        // next one; e.g., with Max Mgmt Modules 0, mgmtDiscovery goes on to swDiscovery in the
        // same call.
        if(max < 1) {
          pollState = nextState;
          return fetchWith(mgr);
        }
        // Sized max+1 so slot numbers index it directly; e.g., max 4 gives length 5 and one GET
        // for name.1 through name.4.
        pendingRequests = new int[max + 1]; // 1-based
        // The manager's object list is cleared first so only this stage's OIDs are sent.
        mgr.getObjects().clear();
        for(int ii = 1; ii <= max; ++ii)
          mgr.getObjects().add(new SNMPObject(name + '.' + ii));
        mgr.sendGetRequest();
      break;
      case blade:
      case mgmt:
      case sw:
      case ioa:
      case fan:
      case ps:
      case pci:
      case riser:
        // Finds the lowest slot whose discovered value is 2, sends its row requests with the slot
        // number as OID suffix, marks it 1 and returns, so one slot is fetched per call.
        for(int ii = 1; ii < pendingRequests.length; ++ii)
          if(pendingRequests[ii] == 2) {
          sendRequests(null, request, mgr, "." + ii);
          pendingRequests[ii] = 1;
          return true;
        }
        // No slot left with value 2: advance and recurse, which may pass through several empty
        // stages to endPoll, where the default case returns false.
        pollState = nextState;
        return fetchWith(mgr);
      case system:
        // The system stage asks for every reportFields entry at once with no suffix;
        // processResponse advances when the DeviceLedIndex value arrives.
        sendRequests(fieldIndexes, reportFields, mgr, "");
        return true;
      default:
        return false;
    }
    // Reached only after a discovery GET has been sent.
    return true;
  }

  ///////////////////////////////////////////////////////////////////////////////
  // new SNMP stuff
  @Override
  boolean fetchFor(FibreDevice fd, char distro) {
    // Writes the device header from fd, a SystemArea holding every non-null field, then one list
    // element per sub-object type, closed by </Report>.
    ReportFile rpt = null;
    boolean rval = false;
    // Sections are written in index order 0 to 7, matching listTags and subObjects.
    int[] sections = {0, 1, 2, 3, 4, 5, 6, 7};
    rpt = new ReportFile(fd, distro);
    try {
      rpt.writeText(fd.buildXmlReport(distro));
      // create uniquename attribute
      rpt.setOffset(fd.getSortIndex());
      int fidx, sidx, didx;
      // create major XML sections
      rpt.writeText("<" + SYSTEM_AREA_TAG + ">\r\n");
      // dump system area
      for(fidx = 0; fidx < fields.length; ++fidx)
        if(fields[fidx] != null)
          rpt.writeText(DfUtils.fieldToXml(fields[fidx]));
      rpt.writeText("</" + SYSTEM_AREA_TAG + ">\r\n");
      // dump major objects
      for(sidx = 0; sidx < sections.length; ++sidx) {
        didx = sections[sidx];
        // The count attribute is the map size; e.g., three blades give <BladeList count="3">.
        rpt.writeText("<" + listTags[didx] + " count=\""+ subObjects[didx].size()+"\">\r\n");
        // sort them so that the report is consistent
        Integer[] keys = getSubObjectKeys(didx, true);
        ReportNode node;
        for(fidx = 0; fidx < keys.length; ++fidx) {
          node = (ReportNode) subObjects[didx].get(keys[fidx]);
          if(node != null) rpt.writeText(node.buildReport());
        }
        rpt.writeText("</"+listTags[didx]+">\r\n");
      }
      rpt.writeText("</Report>\r\n");
      rval = true;
    } catch (Exception ex) {
      // Any failure while writing is logged and leaves rval false.
      Logger.log(90603, "FAILED TO CREATE REPORT [" + rpt + "]: " + ex);
    }
    // closeReport runs after both success and a caught failure, with true only when the whole
    // report was written.
    rpt.closeReport(rval);
    return rval;
  }

  static String buildReportPage(int type) {
    SymphonySys ss = null;
    try {
      // A throwaway instance from the file-reading constructor with no file, used only for field
      // layouts; any exception leaves ss null and the page says so.
      ss = new SymphonySys(null); //for layouts
    } catch (Exception ex) {}
    if(ss == null) return "<p>No SymphonySys object!</p>\n";
    switch(type) {
      // Type 0 describes the stored record layout and type 1 the XML SystemArea layout; any other
      // type gives an error paragraph.
      case 0: return DataField.describeDataStoreLayout(ss.fields, ss.getTypeCode(), "Symphony Sys");
      case 1: return DataField.describeXmlLayout(ss.fields, (int[]) null,
                                                        SYSTEM_AREA_TAG, "Report");
      default: return "<p>Bad Type: " + type + "</p>\n";
    }
  }

  @Override
  void resetPolling() {
    // Logs the device, then each sub-object of all eight types in sorted key order; pollState is
    // not touched here.
    Logger.log(90201, "  " + describe() + " Symphony Sys");
    for(int ii = 0; ii < 8; ++ii) { // sub-object types
      Integer[] keys = getSubObjectKeys(ii, true);
      for(Integer key : keys) {
        FibreSubObject sub = getSubObject(ii, key);
        Logger.log(90202, "   " + sub.label + " " + sub);
      }
    }
  }

  @Override
  void setListener(DevicePoller l) {
    // Each poll starts at the system stage because discovery takes its slot counts from system
    // fields; pollState must be set here before fetchWith runs.
    poller = l;
    pollState = DevicePollStage.system;
  }

  @Override
  PollResult processResponse(String oid, byte[] value) {
    // Starts at endPoll so that, in the fall-through below, only the first case entered sets it:
    // entering at swDiscovery skips the blade and mgmt lines and sets sw.
    DevicePollStage nextState = DevicePollStage.endPoll;
    int which = -1;
    try {
      // name and fieldIndexes are inherited fields, also read by the catch block for logging; the
      // bytes are decoded with the platform default charset.
      name = new String(value);
      fieldIndexes = SnmpOid.parseOid(oid);
      switch(pollState) {
        // discovery stages fall through, picking the matching collection stage
        case bladeDiscovery:
          if(nextState == DevicePollStage.endPoll) nextState = DevicePollStage.blade;
        case mgmtDiscovery:
          if(nextState == DevicePollStage.endPoll) nextState = DevicePollStage.mgmt;
        case swDiscovery:
          if(nextState == DevicePollStage.endPoll) nextState = DevicePollStage.sw;
        case ioaDiscovery:
          if(nextState == DevicePollStage.endPoll) nextState = DevicePollStage.ioa;
        case fanDiscovery:
          if(nextState == DevicePollStage.endPoll) nextState = DevicePollStage.fan;
        case psDiscovery:
          if(nextState == DevicePollStage.endPoll) nextState = DevicePollStage.ps;
        case pciDiscovery:
          if(nextState == DevicePollStage.endPoll) nextState = DevicePollStage.pci;
        case riserDiscovery:
          if(nextState == DevicePollStage.endPoll) nextState = DevicePollStage.riser;
          // The last OID component is the slot number, and the reply is parsed as an int. The
          // reply for the highest slot switches to the collection stage; e.g., with max 4, the
          // slot 4 reply does.
          which = fieldIndexes[fieldIndexes.length - 1];
          pendingRequests[which] = Integer.parseInt(name);
          if(which >= pendingRequests.length - 1) pollState = nextState;
          break;

        // Collection stages share one pattern: the last OID component selects the sub-object in
        // that type's map, the sub-object is created and added on its first value, and the value
        // is handed to it with the full OID.
        case blade: {
          which = fieldIndexes[fieldIndexes.length - 1];
          SymphonyBlade blade = (SymphonyBlade)subObjects[0].get(which);
          if(blade == null) {
            blade = new SymphonyBlade(which, this);
            addSubObject(0, blade);
          }
          blade.storeValue(fieldIndexes, name);
          break;
        }

        case mgmt: {
          which = fieldIndexes[fieldIndexes.length - 1];
          ManagementModule module =
            (ManagementModule)subObjects[1].get(which);
          if(module == null) {
            module = new ManagementModule(which, this);
            addSubObject(1, module);
          }
          module.store(fieldIndexes, name);
          break;
        }
        case sw: {
          which = fieldIndexes[fieldIndexes.length - 1];
          SymphonySwitch s = (SymphonySwitch)
              subObjects[2].get(which);
          if(s == null) {
            s = new SymphonySwitch(which, this);
            addSubObject(2, s);
          }
          s.store(fieldIndexes, name);
          break;
        }
        case ioa: {
          which = fieldIndexes[fieldIndexes.length - 1];
          SymphonyIoa ioa = (SymphonyIoa)subObjects[3].get(which);
          if(ioa == null) {
            ioa = new SymphonyIoa(which, this);
            addSubObject(3, ioa);
          }
          ioa.storeField(fieldIndexes, name);
          break;
        }
        case fan: {
          which = fieldIndexes[fieldIndexes.length - 1];
          SymphonyFan f = (SymphonyFan)subObjects[4].get(which);
          if(f == null) {
            f = new SymphonyFan(which, this);
            addSubObject(4, f);
          }
          f.storeValue(fieldIndexes, name);
          break;
        }
        case ps: {
          which = fieldIndexes[fieldIndexes.length - 1];
          SymphonyPs ps = (SymphonyPs)subObjects[5].get(which);
          if(ps == null) {
            ps = new SymphonyPs(which, this);
            addSubObject(5, ps);
          }
          ps.store(fieldIndexes, name);
          break;
        }
        case pci: {
          which = fieldIndexes[fieldIndexes.length - 1];
          SymphonyPci p = (SymphonyPci)subObjects[6].get(which);
          if(p == null) {
            p = new SymphonyPci(which, this);
            addSubObject(6, p);
          }
          p.storeValue(fieldIndexes, name);
          break;
        }
        case riser: {
          which = fieldIndexes[fieldIndexes.length - 1];
          PciRiser r = (PciRiser)subObjects[7].get(which);
          if(r == null) {
            r = new PciRiser(which, this);
            addSubObject(7, r);
          }
          r.storeField(fieldIndexes, name);
          break;
        }
        case system: {
          // findValue maps the OID to a field index through reportFields; OIDs matching no entry
          // are ignored.
          int field = FieldPath.findValue(fieldIndexes, reportFields);
          if(field >= 0) {
            // Serial text has its spaces stripped before it is stored.
            if(field == SerialIndex) name = DfUtils.stripSpaces(name);
            fields[field].setValue(name);
            if(field == DeviceLedIndex) {// final element
              // DeviceLedIndex is the last reportFields entry, so its value ends the system stage:
              // polling moves to blade discovery and resetInstanceIndex(1) is called.
              pollState = DevicePollStage.bladeDiscovery;
              resetInstanceIndex(1);
            }
          }
          break;
        }
        case endPoll:
          // Replies arriving after the poll finished are answered with allDone.
          return PollResult.allDone;
        default:
          return PollResult.error;
      }
      return PollResult.carryOn;
    } catch (Exception ex) {
      // Any exception, such as a slot index outside pendingRequests or a non-numeric discovery
      // value, is logged with the OID, value, stage and slot, and the reply counts as an error.
      Logger.log(90499, "SymphonySys.store(" +oid+ ',' +name+ ") "
                        + pollState + " x:" + which + " - " + ex);
    }
    return PollResult.error;
  }
}
