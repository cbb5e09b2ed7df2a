package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Wrapper for a single row in the ENTITY (Physical) MIB,
 *  with its optional FRU (component) and sensor records.
 */
final class EntityMib extends FibreSubObject
    {
    private static final int codeBase = 90000;
    //
    //  What is stored (where position is fixed).
    //
    static final int slotParentDataStore   = 0;
    /**
     * Log codes are codeBase plus an offset, for example 90103 for a pruned child.
     */
    static final int slotParentNumber  = 1;
    static final int slotIndex		  = 2;
    static final int slotClass	          = 3;
    static final int slotIsFru		= 4;
    static final int slotStatus	        = 5;
    static final int slotRelativePosition = 6;
    static final int slotDescription	= 7;
    static final int slotName		 = 8;
    static final int slotHardwareRevision = 9;
    static final int slotFirmwareRevision = 10;
    static final int slotSoftwareRevision = 11;
    static final int slotSerialNumber	  = 12;
    static final int slotManufacturer     = 13;
    static final int slotModelName	       = 14;
    static final int slotAssetId		 = 15;
    static final int slotSensorRef		= 16;
    /**
     * slotSensorRef and slotSensorRefAlt are both 16. Only slotsWithPad fills slot 16, so the
     * fields array itself has slotCount - 1 = 16 entries.
     */
    static final int slotSensorRefAlt		= 16;
    static final int slotCount            = 17;
    //
    //  Special strings used as report tags...
    //
    private static final String mibTag = "CEMA";
    static final String chassisLabel = "Chassis";
    static final String powerSupplyLabel = "Power Supply";
    static final String fanLabel = "Fan";
    static final String absentLabel = "Absent";
    static final String otherLabel = "Other";
    static final String sensorLabel = "Sensor";
    //
    private static final short [] classCodes = {
        2, 1, 6, 3, 4, 5, 16, 7, 8, 9, 10, 11, 12, 13, 14, 15
    };
    //
    private static final String[] classNames = {
        null, otherLabel,
        "Unknown",
        chassisLabel,
        "Backplane",
        "Container",
        powerSupplyLabel,
        fanLabel,
        sensorLabel,
        "Module",
        "Port",
        "Stack"
    };
    private static final String[] yesNoNames ={
        null,       "no", "yes"
    };
    //
    private static final String[] statusNames = {
        null,
        otherLabel,
        "Supported",
        "Unsupported",
        "Incompatible",
        absentLabel
    };
    //
    static final int[] statusFlags = {
        2,
        2,
        1,
        3,
        3,
        4
    };
    //
    //  SNMP Meta-Information used to extract
    //   from the Device (source) databases.
    //
    static final FieldPath entityRoot
        = new FieldPath(FieldPath.mibRoot, 47);
    //
    static final FieldPath entityChassisRecord =
        new ChildKey(entityRoot, 1);
    static final FieldPath entityPartRecord =
        new ChildKey(entityChassisRecord, 1);
    static final FieldPath entityPortRecord =
        new FieldPath(entityPartRecord, 1);
    static final FieldPath entityRecord =
        new ChildKey(entityPortRecord, 1);
    /**
     * The fourth column of each entry is the slot that findValue returns. The last entry, status,
     * comes from the FRU table and ends a row in applyUpdate, so it must stay last.
     */
    static final FieldPath[] entityColumns = {
        new IndexedField (entityRecord, 2, slotDescription,2),
        new IndexedField (entityRecord, 4, slotParentNumber, 2),
        new IndexedField (entityRecord, 5, slotClass, 2),
        new IndexedField (entityRecord, 6, slotRelativePosition, 2),
        new IndexedField (entityRecord, 7, slotName, 2),
        new IndexedField (entityRecord, 8, slotHardwareRevision, 2),
        new IndexedField (entityRecord, 9, slotFirmwareRevision, 2),
        new IndexedField (entityRecord, 10, slotSoftwareRevision, 2),
        new IndexedField (entityRecord, 11, slotSerialNumber, 2),
        new IndexedField (entityRecord, 12, slotManufacturer, 2),
        new IndexedField (entityRecord, 13, slotModelName, 2),
        new IndexedField (entityRecord, 15, slotAssetId, 2),
        new IndexedField (entityRecord, 16, slotIsFru, 2),
        new IndexedField (CiscoMdsFru.RECORD_STATUS_CHILD, 1,
                                               slotStatus)
    };
    //
    //  Actual Fields...
    //
    private CiscoMdsSensor sensor;
    private CiscoMdsFru component;

//  Constructor for a new row...

    EntityMib(int ref, CiscoSys ciscoSys)
        {
        //
        //  Build the default wrapper.
        //
        super('R');
        //
        //  Save the parent pointer.
        //
        parent = ciscoSys;
        //
        //  Create the DataStore record.
        //
        synchronized (DataStoreRegistry.lock)
            {
            // parent was set above, because its record address is stored in this new record under
            // the lock.
            address = DataStoreRegistry.allocateRecord(type);
            createSlots();
            LongField p
                = (LongField) fields[slotParentDataStore];
            p.setValue(parent.getAddress());
            FieldInt x
                = (FieldInt) fields[slotIndex];
            x.setValue(ref);
            DataStoreRegistry.writeRecord(this);
            }
        //
        //  Set pointer and label constants.
        //
        initState();
        }

//  standard loader for records on disk...

    EntityMib(RandomAccessFile input)
      throws IOException
        {
        //
        //  Build the default wrapper.
        //
        super('R');
        //
        //  Allocate space for the record definitions,
        //  and read the data into the fields.
        //
        createSlots();
        // createSlots must precede readAll, which fills the existing array in slot order. The
        // parent is linked later by resolveParent.
        Field.readAll(fields, input);
        //
        //  Reset the bound objects,
        //   and set the label for logging in DF.
        //
        initState();
        }

//  Operators...

    private void initState()
        {
        //
        //  No sensor or component bound yet...
        //
        sensor = null;
        component = null;
        //
        //  Set the label and sequence constants...
        //
        label = "Entity [" + fieldToString(slotIndex) + ']';
        // Parses the index text. A non-numeric index throws NumberFormatException.
        sequence = new Integer(fieldToString(slotIndex));
        parentSlot = slotParentDataStore;
        }

    private void createSlots()
        {
        // Holds 16 fields, 0 to 15. Slot 16 must not be used on this array.
        fields = new DataField[slotCount - 1];
        fields[slotParentDataStore] = new AddressField(
            "Parent DataStore Address");
        fields[slotParentNumber] = new IntField(
            "Parent Number");
        fields[slotIndex] = new IntField(
            "Index");
        fields[slotClass] = new ChoiceField(
            "Class", classNames);
        fields[slotIsFru] = new ChoiceField(
            "Is FRU", yesNoNames);
        fields[slotStatus] = new ChoiceField("Status",
            statusNames, statusFlags);
        fields[slotRelativePosition]
            = new IntField("Relative Position");
        fields[slotDescription]  = new TextField(
            "Description", 40);
        fields[slotName]         = new TextField(
            "Name", 40);
        fields[slotHardwareRevision]
            = new TextField("Hardware Revision", 40);
        fields[slotFirmwareRevision]
            = new TextField("Firmware Revision", 40);
        fields[slotSoftwareRevision]
            = new TextField("Software Revision", 40);
        fields[slotSerialNumber]
            = new TextField("Serial Number", 40);
        fields[slotManufacturer] 
            = new TextField("Manufacturer", 40);
        fields[slotModelName] = new TextField("Model Name", 40);
        fields[slotAssetId]   = new TextField("Asset Id.", 40);
        }

    /**
     * Returns a new 17-entry copy, with a fresh 61-character pad field in slot 16, for the report
     * record.
     */
    private DataField[] slotsWithPad()
        {
        final DataField []dummy = new DataField[slotCount];
        for(int i = 0; i < (slotCount - 1) ; ++i)
            dummy[i] = fields[i];
        //
        //  Pad the final record...
        //
        dummy[slotSensorRef] = new TextField("pad", 61);
        return(dummy);
        }

    /**
     * Writes this record first, then the component, then the sensor.
     */
    @Override
    void writeTo(ReportTrigger out)
        {
        super.writeTo(out);
        //
        //   Then write out the component and sensor...
        //
        if(component != null)
            component.writeTo(out);
        if(sensor != null)
            sensor.writeTo(out);
        }

    /**
     * Children are marked deleted before this record.
     */
    @Override
    void markDeleted()
        {
        //
        //  Mark component and sensor deleted, then me...
        //
        if(component != null)
            component.markDeleted();
        if(sensor != null)
            sensor.markDeleted();
        super.markDeleted();
        }

    /**
     * Drops only the reference. The component is not marked deleted.
     */
    void clearComponent()
        {
        component = null;
        }

    void clearSensor()
        {
        sensor = null;
        }

    /**
     * A child whose consumeDirty returns false is marked deleted but stays referenced. A kept
     * sensor prunes its own parts. This record is rewritten only if something was pruned.
     */
    void deleteUnscanned()
        {
        boolean modified = false;
        if(component != null && !component.consumeDirty())
            {
            Log.log(codeBase + 103, "Delete "
                + component + ": Not Scanned");
            component.markDeleted();
            modified = true;
            }
        if(sensor != null)
            {
            if(!sensor.consumeDirty())
                {
                Log.log(codeBase + 103, "Delete "
                    + sensor + ": Not Scanned");
                sensor.markDeleted();
                modified = true;
                }
            else sensor.removeUnscanned();
            }
        //
        //  If we pruned, we must rewrite...
        //
        if(modified)
            DataStoreRegistry.writeRecord(this);
        }

    /**
     * Without create, this may return null. With create, an existing component is reused, so at
     * most one is made.
     */
    CiscoMdsFru getComponent(boolean create)
        {
        //
        //  Short-cut for straight pulls...
        //
        if(!create)
            return(component);
        //
        //  Create component record if asked and
        //   one does not exist.
        //
        if(component != null)
            return(component);
        component = new CiscoMdsFru(
            getFieldValue(slotIndex), this);
        return(component);
        }

    /**
     * Without create, this may return null. With create, an existing sensor is reused, so at most
     * one is made.
     */
    CiscoMdsSensor getSensor(boolean create)
        {
        //
        //  Short-cut for straight pulls...
        //
        if(!create)
            return(sensor);
        //
        //  Create sensor record if asked and
        //   one does not exist.
        //
        if(sensor != null)
            return(sensor);
        sensor = new CiscoMdsSensor(
            getFieldValue(slotIndex), this);
        return(sensor);
        }

    @Override
    void resolveParent()
        {
        //
        //  Save the (const) pointers to the parent...
        //
        parent = (CiscoSys)
            DataStoreRegistry.getRecordAt(
                fields[slotParentDataStore].getMaxLength());
        //
        //  Add me to his record...
        //
        parent.addSubObject(parentSlot, this);
        }

    @Override
    byte[] toBytes()
        {
        return Field.buildRecord(mibTag, slotsWithPad(), classCodes);
        }

    /**
     * Writes this record before refreshing the sensor and writing the component.
     */
    void flushChildren()
        {
        //
        //  Write this record first, then refresh the sensor
        //   and write the component...
        //
        DataStoreRegistry.writeRecord(this);
        if(sensor != null)
            sensor.refresh();
        if(component != null)
            DataStoreRegistry.writeRecord(component);
        }

    void setComponent(CiscoMdsFru ch)
        {
        component = ch;
        }

    void setSensor(CiscoMdsSensor ps)
        {
        sensor = ps;
        }

    void markDirty()
        {
        dirty = true;
        }

    /**
     * Builds a layout description from a loader-built entity with no input. Any exception leaves
     * entity null and returns the message. opt 0 gives the data store layout, opt 1 gives the
     * report layout, and anything else gives a bad-type message.
     */
    static String renderType (int opt)
        {
        EntityMib entity = null;
        try {
            entity = new EntityMib(null);
        } catch (Exception e) {}
        if(entity == null)
            return "<p>No EntityMib object!</p>\n";
        switch(opt)
            {
          default:
            return "<p>Bad Type: " + opt + "</p>\n";
          case 0:
            return Field.describeDataStoreLayout(
                entity.fields, entity.getTypeCode(),
                "Entity MIB");
          case 1:
            return Field.describeReportLayout(entity.fields,
                classCodes, mibTag, "Entity MIB");
            }
        }

    void logChildren()
        {
        if(component != null)
            Log.log (202, "      "
                + component.label + " " + component);
        if(sensor != null)
            sensor.dump();
        }

    /**
     * Returns false for an unmatched id, which is logged only when settings flag 64 is on, and
     * after the status column. Otherwise it returns true.
     */
    boolean applyUpdate(int[] id, String val,
                        int[] columnRef)
        {
        //
        //  Use common code to find which value is updated,
        //  and save or log the new fields.
        //
        int col = FieldPath.findValue(
            id, entityColumns, columnRef);
        if(col < 0)
            {
            //
            //  Not found - if logging extremes... say something.
            //
            if(Settings.isFlagSet(64))
                Log.log(codeBase + 401,
                    "Invalid Object: " + SnmpOid.toOidString(id));
            return false;
            }
        //
        //  A status already set to "Absent" is kept.
        //
        if(col != 0x0005 || !absentLabel.equals(
            fieldToString(col)))
            fields[col].setValue(val);
        //
        //  Write on commit...
        //
        dirty = true;
        //
        //  Returns false once the last column has been stored.
        //
        return col != entityColumns[entityColumns.length - 1].getValue();
        }

    /**
     * Creates the FRU on first use, then passes the update to it and returns its result.
     */
    boolean applyComponentUpdate(int[] id, String val,
                        int[] columnRef)
        {
        //
        //  Create the FRU, as needed...
        //
        if(component == null)
            {
            component = new CiscoMdsFru(
                (int) fields[slotIndex].getMaxLength(), this);
            }
        //
        //  Filter to the FRU code, and finish...
        //
        return(component.storeValue(id, val, columnRef));
        }

    boolean applySensorUpdate(int[] id, String val,
                        int[] columnRef)
        {
        //
        //  Create the Sensor, as needed...
        //
        if(sensor == null)
            {
            sensor = new CiscoMdsSensor(
                (int) fields[slotIndex].getMaxLength(), this);
            }
        //
        //  Pass to the sensor code, and finish...
        //
        return(sensor.updateField(id, val, columnRef));
        }

    /**
     * With no sensor, the update is logged under 90602 and true is returned.
     */
    boolean applySensorData(int[] id, String val,
                        int[] columnRef)
        {
        //
        //  If sensor exists, go to it, else fail.
        //
        if(sensor != null)
            return(sensor.updateSensor(id, val, columnRef));
        Log.log(codeBase + 602, "NO SENSOR OBJECT: "
            + SnmpOid.toOidString(id));
        return(true);
        }

    @Override
    public String toString()
        {
        return ("EntityMib["
            + fields[slotIndex] + "] = " + fields[slotDescription]);
        }
    }
