package hds.hitrack.dfmon;

import pelmelor.PelmeLorException;
import pelmelor.SNMPObject;
import pelmelor.Snmpmgr;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * SnmpDevice managed object for Cisco systems.
 */
final class CiscoSys extends SnmpDevice
{
  /**
   * Gets the MIB node at the root for Cisco SNMP extensions.
   */
  static final OidNode rootOid;
  /**
   * Gets the MIB node for the child node table.
   */
  static final OidNode childMap;
  /**
   * Gets the sensor table base node.
   */
  static final OidNode sensorOid;
  /**
   * Gets the port table base node.
   */
  static final OidNode portOid;
  /**
   * Gets the threshold top node.
   */
  static final OidNode thresholdOid;

  /**
   * Entity state identifier.
   */
  static final int ENTITY_STATE_ENTITY = 0;
  /**
   * Sensor state identifier.
   */
  static final int ENTITY_STATE_SENSOR = 1;
  /**
   * Port state identifier.
   */
  static final int ENTITY_STATE_PORT = 2;
  /**
   * FRU state identifier.
   */
  static final int ENTITY_STATE_FRU = 3;
  /**
   * Threshold state identifier.
   */
  static final int ENTITY_STATE_THRESHOLD = 4;

  /**
   * Entity Report Type.
   */
  static final int REPORT_TYPE_ENTITY = 0;
  /**
   * Port Report Type.
   */
  static final int REPORT_TYPE_PORT = 1;
  /**
   * Field (FRU) Report Type.
   */
  static final int REPORT_TYPE_FRU = 2;

  private static boolean initialized = false;
  /**
   * Default of 6,000,000 ms (100 minutes). It is replaced by SNMPFullscanPeriod, which is given in
   * seconds.
   */
  private static long fullScanPeriodMs = 6000000L;
  private static final int DEFAULT_PERIOD_MIN = 9;

  static
  {
    rootOid = new OidNode(OidNode.ef6000, 9);
    childMap = new ChildNodeMap(rootOid, DEFAULT_PERIOD_MIN);
    sensorOid = new OidNode(childMap, 91);

    portOid = new OidNode(childMap, 117);
    thresholdOid = new OidNode(childMap, 289);
  }

  private CiscoPollState pollState;
  private short[] reportIndexes;
  private Vector sensorIds;
  private int sensorCursor;
  private int[] sensorBaseOids;

  /**
   * Constructs an empty in-core object.
   */
  CiscoSys()
  {
    super('P');
    // Fields must exist before the date is set and the record is written below.
    initialize();
    ((DateField)fields[0]).setDate(new Date(0L));

    // Describing the type and writing the record happen under one lock, so no other writer can
    // come between them.
    synchronized (DataStore.lock)
    {
      address = DataStore.describeType(type);
      DataStore.writeRecord(this);
    }
  }

  /**
   * Reads a Cisco Sys record from storage.
   */
  CiscoSys(RandomAccessFile raFile) throws IOException
  {
    super('P');
    initialize();
    DataField.readAll(fields, raFile);
  }

  @Override
  protected void initialize()
  {
    fields = new DataField[4];
    fields[0] = new DateField("Last Full Scan",
      new Date(0L), DfUtils.SLASH_DATE_TIME);
    fields[1] = new FieldInt("Max. Default Inline Power");

    fields[2] = new TextField("Model Type", 20);
    fields[3] = new TextField("Serial Number", 20);

    // Index 0 holds EntityMib objects keyed by entity index. Index 1 holds CiscoPortRecord
    // objects; the port code addresses it by the literal 1.
    subObjects = new HashMap[2];
    // Entity
    subObjects[0] = new HashMap(100, 0.75F);
    // Port
    subObjects[1] = new HashMap(32, 0.75F);

    // New objects start in Full Scan mode until setListener decides otherwise.
    this.includeReadOnly = true;

    // The static flag means only the first instance reads the configuration; later instances reuse
    // the stored period.
    if (!initialized)
    {
      initialized = true;
      // The configured value is in seconds, hence the 1000 factor. The default passed in is 6000
      // s, which keeps the same 100 minutes.
      fullScanPeriodMs =
        1000L * ConfigManager.
          getIntOrDefault("SNMPFullscanPeriod", (int)(fullScanPeriodMs / 1000L));
    }
  }

  /**
   * Constructs the TableDef for this class.
   */
  private DataField[] buildReportTable()
  {
    DataField[] reportFields = new DataField[4];
    reportFields[0] = fields[0];
    reportFields[1] = new TextField("pad", 1);
    reportFields[2] = fields[1];
    reportFields[3] = new TextField("pad", 40);

    // reportIndexes is rebuilt on each call as the identity 0..3. Callers read it only after this
    // method returns.
    reportIndexes = new short[reportFields.length];
    for (int ix = 0; ix < reportFields.length; ++ix)
    {
      reportIndexes[ix] = (short)ix;
    }
    return reportFields;
  }

  /**
   * Fills in the model type and serial number from the chassis entity,
   * during a Full Scan or while either is still missing.
   */
  @Override
  ReportTrigger collectRows(FibreDevice fd)
  {
    ReportTrigger result = super.collectRows(fd);

    // Runs on every Full Scan, or whenever model or serial number is still empty.
    if (this.includeReadOnly ||
      fields[2].toString().length() < 1 || fields[3].toString().length() < 1)
    {
      Integer[] ids = getSubObjectKeys(ENTITY_STATE_ENTITY, true);
      for (int ix = 0; ix < ids.length; ++ix)
      {
        EntityMib em = (EntityMib)getSubObject(ENTITY_STATE_ENTITY, ids[ix]);
        // Only the first entity whose class field reads "Chassis" is used.
        if (em.fieldToString(3).equals("Chassis"))
        {
          fields[2].setValue(em.fieldToString(14));
          fields[3].setValue(em.fieldToString(12));
          // The serial number is also copied into the FibreDevice's field 2.
          fd.setField(2, fields[3].toString());
          break;
        }
      }
      // end get all entities
    }
    // end need model & serial number
    return result;
  }

  /**
   * Simple delegation of how we clear out stale data that hasn't been found
   * for some time, if anything's set to be deleted that is.
   */
  @Override
  void discardUnscanned()
  {
    super.discardUnscanned();
    // Any setting other than "yes" (in any case), including null, keeps stale data.
    if (!"yes".equalsIgnoreCase(discardSetting))
    {
      return;
    }
    // Only worry about Entities if we're a Full Scan
    if (!this.includeReadOnly)
    {
      return;
    }
    Integer[] ids = getSubObjectKeys(ENTITY_STATE_ENTITY, false);
    for (int ix = 0; ix < ids.length; ++ix)
    {
      EntityMib em = (EntityMib)getSubObject(ENTITY_STATE_ENTITY, ids[ix]);
      em.deleteUnscanned();
    }
  }

  @Override
  String describeField(int which)
  {
    switch (which)
    {
      // Negative selectors are handled here. Anything else goes to the superclass.
      case -1:
        return "Cisco";
      case -2:
        return fields[2].toString();
      case -3:
        return fields[3].toString();
      case -4:
        return "cisco";
      default:
        return super.describeField(which);
    }
  }

  /**
   * At this level, always warn of an apparently unknown sub-type.
   */
  private EntityMib isValidSubType(int id)
  {
    EntityMib em = (EntityMib)subObjects[ENTITY_STATE_ENTITY].get(id);
    if (em == null)
    {
      if (ConfigManager.isFlagSet(64))
      {
        Logger.log(27407, "Invalid EntityMib reference: " + id);
      }
      // end SNMP issues
    }
    // end found object
    return em;
  }

  /**
   * Exposes a hook for the polling thread to determine whether this device
   * is in line for a Full Scan.
   */
  Date getLastFullScan()
  {
    return ((DateField)this.fields[0]).getDate();
  }

  @Override
  byte getFieldType()
  {
    return 67;
  }

  /**
   *
   * @return false to indicate the polling failed
   */
  @Override
  boolean fetchWith(Snmpmgr sm) throws PelmeLorException
  {
    OidNode[] fbnSet = null;
    if (ConfigManager.isFlagSet(64))
    {
      Logger.log(27408, "performPoll state: " + pollState);
    }
    switch (pollState)
    {
      case entityMibDiscovery:
      case entityMib:
        fbnSet = EntityMib.entityColumns;
        break;
      case sensor:
        fbnSet = CiscoMdsSensor.SENSOR_FIELDS;
        break;
      case sensorThresholdDiscovery:
      case sensorThreshold:
        fbnSet = CiscoSensorThreshold.evalConditions;
        break;
      case portDiscovery:
      case port:
        fbnSet = CiscoPortRecord.portBaseOids;
        break;
      default:
        break;
    }
    switch (pollState)
    {
      case entityMibDiscovery:
      case portDiscovery:
        // Discovery sends a single GetNext on the first column, so the next reply reveals the next
        // instance or leaves the table.
        sm.getObjects().clear();
        sm.getObjects().add(
          new SNMPObject(fbnSet[0].getPathString() + getInstanceSuffix()));
        if (ConfigManager.isFlagSet(1088))
        {
          Logger.log(27409, "Discovery: " +
            sm.getObjects().item(0).getOid());
        }
        // end SNMP issues
        sm.sendGetNextRequest();
        break;
      case entityMib:
      case sensor:
      case sensorThreshold:
      case port:
        // Known instances fetch all columns in one request.
        sendRequests(fieldIndexes, fbnSet, sm, getInstanceSuffix());
        break;
      case sensorThresholdDiscovery:
        sm.getObjects().clear();
        sm.getObjects().add(
          new SNMPObject(fbnSet[0].getPathString() + getInstanceSuffix()));
        if (ConfigManager.isFlagSet(1088))
        {
          Logger.log(27409, "Restricted Discovery: " +
            sm.getObjects().item(0).getOid());
        }
        // end SNMP issues
        sm.sendGetNextRequest();
        break;
      case fruStart:
        sm.getObjects().clear();
        sm.getObjects().add(
          new SNMPObject(CiscoMdsFru.ROOT_PATH.getPathString()));
        sm.sendGetNextRequest();
        break;
      case fru:
        sm.getObjects().clear();
        // Continues the GetNext walk from the OID last answered, which processResponse stores in
        // label.
        sm.getObjects().add(new SNMPObject(this.label));
        sm.sendGetNextRequest();
        break;
      default:
        // Returning false tells the caller this poll failed.
        Logger.log(27610, "(performPoll) Unhandled State: " +
          this.pollState);
        return false;
    } // end poll states
    return true;
  }

  /**
   * Handles incoming table data.
   */
  @Override
  PollResult processResponse(String rawOid, byte[] value)
  {
    int outIndex = 0;
    boolean good = false;
    int pollIndex = 0;
    ReportTrigger result = null;

    // label keeps the raw OID so the fru state's GetNext continues the walk from this answer.
    label = rawOid;
    fieldIndexes = SnmpOid.parseOid(rawOid);
    Integer cidInte;
    // Decoded with the platform default charset.
    name = new String(value);
    CiscoPollState bench;

    switch (pollState)
    {
      // Falls through into entityMib once advanceInstanceIndex accepts the row, so the discovered
      // row is applied in the same response. Only the else branch breaks, after choosing the next
      // pass.
      case entityMibDiscovery:
        if (advanceInstanceIndex(fieldIndexes))
        {
          pollState = CiscoPollState.entityMib;
        }
        else
        {
          resetInstanceIndex(1);
          // Collect the entities of class Sensor for the sensor pass
          Integer[] cids = getSubObjectKeys(ENTITY_STATE_ENTITY, true);
          sensorIds = new Vector(16);
          sensorCursor = 0;
          EntityMib em;
          for (int ix = 0; ix < cids.length; ++ix)
          {
            em = (EntityMib)subObjects[ENTITY_STATE_ENTITY].get(cids[ix]);
            if ("Sensor".equals(em.fieldToString(3)))
            {
              if (ConfigManager.isFlagSet(1088))
              {
                Logger.log(27403, "Add EntityMib[" +
                  cids[ix] + "] to list");
              }
              sensorIds.add(cids[ix]);
            }
          }
          if (sensorIds.size() > 0)
          {
            bench = this.pollState;
            this.pollState = CiscoPollState.sensor;
            instanceIndex[0] = ((Integer)sensorIds.get(0)).intValue();
            // Snapshot of the OIDs at the end of entity discovery. Each sensor restarts its column
            // walk from these, because applySensorUpdate advances fieldIndexes in place.
            sensorBaseOids = new int[fieldIndexes.length];
            for (int ix = 0; ix < fieldIndexes.length; ++ix)
            {
              sensorBaseOids[ix] = fieldIndexes[ix];
            }
            break;
          }
          this.pollState = CiscoPollState.fruStart;
          break;
        }
      case entityMib:
        cidInte = new Integer(instanceIndex[0]);
        EntityMib em = (EntityMib)subObjects[ENTITY_STATE_ENTITY].get(cidInte);
        if (em == null)
        {
          em = new EntityMib(cidInte.intValue(), this);
          addSubObject(ENTITY_STATE_ENTITY, em);
        }
        if (!em.applyUpdate(
          fieldIndexes, name, instanceIndex))
        {
          pollState = CiscoPollState.entityMibDiscovery;
        }
        break;
      case sensor:
        EntityMib em2;

        if ((em2 = isValidSubType(instanceIndex[0])) != null)
        {
          good = em2.applySensorUpdate(
            fieldIndexes, name, instanceIndex);
        } // end found object
        // A false result ends this sensor's columns, and so does a missing entity. Either way the
        // walk moves on to the next collected id. After the last one, a Full Scan reads thresholds
        // before FRUs; a partial poll goes straight to FRUs.
        if (!good)
        {
          // restore the base OIDs for the next sensor
          fieldIndexes = new int[sensorBaseOids.length];
          for (int ix = 0; ix < sensorBaseOids.length; ++ix)
          {
            fieldIndexes[ix] = sensorBaseOids[ix];
          }
          ++sensorCursor;
          if (sensorCursor >= sensorIds.size())
          {
            if (this.includeReadOnly)
            {
              // Read threshold info before moving on to FRUs
              resetInstanceIndex(2);
              this.pollState = CiscoPollState.sensorThresholdDiscovery;
            }
            // end include read only info: sensor thresholds
            else
            {
              resetInstanceIndex(1);
              this.pollState = CiscoPollState.fruStart;
            }
          }
          else
          {
            instanceIndex[0] = ((Integer)
              sensorIds.get(sensorCursor)).intValue();
          }
        }
        break;
      // Falls through into sensorThreshold when a row is found. When the walk ends, the threshold
      // pass is over and the FRU walk starts.
      case sensorThresholdDiscovery:
        if (advanceInstanceIndex(fieldIndexes))
        {
          pollState = CiscoPollState.sensorThreshold;
        }
        else
        {
          resetInstanceIndex(1);
          pollState = CiscoPollState.fruStart;
          break;
        }
      case sensorThreshold:
        if ((em = isValidSubType(instanceIndex[0])) != null)
        {
          good = em.applySensorData(
            fieldIndexes, name, instanceIndex);
        } // end found object
        if (!good)
        {
          pollState = CiscoPollState.sensorThresholdDiscovery;
        }
        break;
      // Falls through into port when a row is found. This is the only place that returns allDone,
      // so the port pass must stay last in the sequence.
      case portDiscovery:
        if (advanceInstanceIndex(fieldIndexes))
        {
          pollState = CiscoPollState.port;
        }
        else
        {
          return PollResult.allDone;
        }
      case port:
        cidInte = new Integer(instanceIndex[0]);
        CiscoPortRecord cpr = (CiscoPortRecord)
          subObjects[1].get(cidInte);
        if (cpr == null)
        {
          cpr = new CiscoPortRecord(cidInte.intValue(), this);
          addSubObject(1, cpr);
        }
        if (!cpr.applyUpdate(
          fieldIndexes, name, instanceIndex))
        {
          pollState = CiscoPollState.portDiscovery;
        }
        break;
      // Falls through so the first FRU response is handled like every later one.
      case fruStart:
        pollState = CiscoPollState.fru;
      case fru:
        // A GetNext result outside the FRU subtree means the walk has finished, so ports come
        // next.
        if (!CiscoMdsFru.ROOT_PATH.isAncestor(fieldIndexes))
        {
          resetInstanceIndex(1);
          pollState = CiscoPollState.portDiscovery;
          break;
        }
        advanceInstanceIndex(fieldIndexes);
        int cid = instanceIndex[0];
        EntityMib em3;
        if (cid == 0)
        {
          // Instance 0 carries this device's own fields
          pollIndex = OidNode.findValue(
            this.fieldIndexes, CiscoMdsFru.FIELD_PATHS, instanceIndex);
          if (pollIndex >= 0)
          {
            fields[pollIndex].setValue(name);
          }
          good = true;
        }
        else
        {
          em3 = isValidSubType(instanceIndex[0]);
          if (em3 != null)
          {
            good = em3.applyComponentUpdate(
              fieldIndexes, name, instanceIndex);
          } // end found object
        }
        // A rejected component row also ends the FRU walk and moves on to ports.
        if (!good)
        {
          resetInstanceIndex(1);
          pollState = CiscoPollState.portDiscovery;
        }
        break;
      default:
        Logger.log(27601, "Invalid PollState: " + this.pollState);
    } // end state switch
    return PollResult.carryOn;
  }
  // end process response

  /**
   * Turns the current state of the object into a binary report record.
   */
  byte[] buildReport()
  {
    // Java evaluates arguments left to right, so buildReportTable fills reportIndexes before it is
    // passed.
    return DataField.buildRecord("CSYA", buildReportTable(), reportIndexes);
  }

  /**
   * Creates a report that may consist of many different record types.
   */
  @Override
  boolean fetchFor(FibreDevice fd, char trigger)
  {
    int startOfsCsv = 0;
    int endOfsCsv = 0;
    boolean lastPassed;
    // Created outside the try, so a failure here propagates instead of being logged.
    ReportFile rf = new ReportFile(fd, trigger);
    try
    {
      // Record order: SNMP text header, then the CSYA record, then each entity followed by its
      // FRU, sensor and thresholds, then all ports.
      rf.writeBytes(fd.buildSnmpReportBytes(trigger));
      rf.setOffset(fd.getSortIndex());
      rf.writeBytes(this.buildReport());
      EntityMib em;
      CiscoMdsFru cmf;
      CiscoMdsSensor cms;
      Integer[] ids = getSubObjectKeys(ENTITY_STATE_ENTITY, true);
      for (int ix = 0; ix < ids.length; ++ix)
      {
        em = (EntityMib)subObjects[ENTITY_STATE_ENTITY].get(ids[ix]);
        if (em != null)
        {
          rf.writeBytes(em.toBytes());
          cmf = em.getComponent(false);
          cms = em.getSensor(false);
          if (cmf != null)
          {
            rf.writeBytes(cmf.toBytes());
          }
          // end FRU
          if (cms != null)
          {
            rf.writeBytes(cms.toBytes());
            Collection col = cms.getSensors();
            if (col != null)
            {
              Iterator it2 = col.iterator();
              while (it2.hasNext())
              {
                CiscoSensorThreshold cst = (CiscoSensorThreshold)it2.next();
                rf.writeBytes(cst.toBytes());
              }
            }
          }
          // end sensor + thresholds
        }
        // end found object
      } // end for each entity

      CiscoPortRecord cpr;
      ids = getSubObjectKeys(1, true);
      for (int ix = 0; ix < ids.length; ++ix)
      {
        cpr = (CiscoPortRecord)subObjects[1].get(ids[ix]);
        if (cpr != null)
        {
          rf.writeBytes(cpr.toBytes());
        }
      } // end for each port
      lastPassed = true;
    } // end try
    catch (Exception e)
    {
      Logger.log(27602, "FAILED TO WRITE REPORT [" +
        rf + "]: " + e);
      lastPassed = false;
    }
    // Always closed, with the outcome, so a failed report is not left half open.
    rf.closeReport(lastPassed);
    return lastPassed;
  }

  @Override
  public void scheduleAll()
  {
    DataStore.writeRecord(this);
    for (int ix = 0; ix < subObjects.length; ++ix)
    {
      Integer[] ids = getSubObjectKeys(ix, false);
      for (int jx = 0; jx < ids.length; ++jx)
      {
        // Entities write themselves through flushChildren. Other sub-objects are written directly,
        // skipping missing entries.
        switch (ix)
        {
          case ENTITY_STATE_ENTITY:
            EntityMib em = (EntityMib)subObjects[ix].get(ids[jx]);
            em.flushChildren();
            break;
          default:
            FibreSubObject fso =
              (FibreSubObject)subObjects[ix].get(ids[jx]);
            if (fso != null)
            {
              DataStore.writeRecord(fso);
            }
            break;
        } // end schedule by class
      } // end for ids
    }
    // end for sub objects

    loadAddress();
  }

  /**
   * Static access to the textual description of the Report Layout for
   * either the DataStore or ReportFile.
   */
  static String getReportText(int type)
  {
    CiscoSys cptp = null;
    try
    {
      // Any failure to build the template object is reported as "No CiscoSys object".
      cptp = new CiscoSys(null);
    }
    catch (Exception e)
    {
      // reported below as a missing object
    }
    if (cptp == null)
    {
      return "<p>No CiscoSys object!</p>\n";
    }
    switch (type)
    {
      case 0:
        return DataField.describeDataStoreLayout(
          cptp.fields, cptp.getTypeCode(), "Cisco Sys");
      case 1:
        // Same ordering as in buildReport: the table must be built before reportIndexes is read.
        return DataField.describeReportLayout(
          cptp.buildReportTable(), cptp.reportIndexes, "CSYA", "Cisco Sys");
      default:
        return "<p>Bad Type: " + type + "</p>\n";
    }
  }

  /**
   * Logs every sub-object in the polling list.
   */
  @Override
  void resetPolling()
  {
    Integer[] ids;
    FibreSubObject cfs;

    Logger.log(27201, "  " + describe() + " Cisco Sys");
    for (int ix = 0; ix < 2; ++ix)
    {
      ids = getSubObjectKeys(ix, true);
      for (Integer id : ids)
      {
        cfs = getSubObject(ix, id);
        Logger.log(27202, "   " + cfs.describe() + " " + cfs);
        if (ix == ENTITY_STATE_ENTITY)
        {
          ((EntityMib)cfs).logChildren();
        }
      } // end for list
    } // for query types
  }

  // Unused placeholder; does nothing.
  private void reset8()
  {
  }

  /**
   * Stores the poller and decides whether this poll is a Full Scan, based
   * on the time since the last Full Scan.
   */
  @Override
  void setListener(DevicePoller dp)
  {
    this.poller = dp;

    // If the last full scan was longer ago than the Full Scan time period,
    // we need to do a Full Scan this time.
    int mtp = 0;
    Date trigger = new Date();
    long du = trigger.getTime() - this.fields[0].getMaxLength();
    // mtp is the number of whole minutes left until a Full Scan is due. With the default 6,000,000
    // ms period and du = 4,000,000 ms, it is 2,000,000 / 60000 = 33, giving a partial poll logged
    // as "Partial:33".
    mtp = (int)(fullScanPeriodMs - du) / 60000;

    // 86400000 ms is 24 hours. Past that, a Full Scan is forced whatever the period says.
    if (du > 86400000L)
    {
      // More than a day since the last Full Scan
      mtp = -1;
    }
    // Zero or fewer minutes left selects a Full Scan. The scan time is stamped when the scan
    // starts, not when it finishes.
    this.includeReadOnly = (mtp <= 0);

    if (this.includeReadOnly)
    {
      ((DateField)this.fields[0]).setDate(trigger);
      this.poller.appendLog("Full");
    }
    else
    {
      this.poller.appendLog("Partial:" + mtp);
      // A partial poll marks every known entity dirty before polling starts.
      Integer[] cids = getSubObjectKeys(ENTITY_STATE_ENTITY, false);
      for (int ix = 0; ix < cids.length; ++ix)
      {
        ((EntityMib)this.subObjects[ENTITY_STATE_ENTITY].
          get(cids[ix])).markDirty();
      }
    } // end not a full scan

    // Always start with Entity MIB discovery
    resetInstanceIndex(1);
    this.pollState = CiscoPollState.entityMibDiscovery;
  }
}
// end CiscoSys
