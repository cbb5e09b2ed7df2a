package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * One threshold row of a CiscoMdsSensor, stored under type 'T' with eight fields. The owning
 * sensor is kept by address in field 7 and relinked by resolveParent after a reload.
 */
final class CiscoSensorThreshold extends FibreSubObject {

	private static final int DEFAULT_PRIORITY = 27000;

	/** Threshold Field for Relation operator. */
	static final int TYPE_RELATION = 1;

	/** Threshold Field for Evaluation Status. */
	static final int TYPE_EVAL = 2;

	/** Threshold Field for Notification-Status. */
	static final int TYPE_NOTIFY = 3;

	/** Threshold Field for EntityMIB Index. */
	static final int TYPE_ENTITY = 4;

	/** Threshold Field for Evaluation Value. */
	static final int TYPE_VALUE = 5;

	/** Threshold Field for Flags. */
	static final int TYPE_FLAGS = 6;

	/** Lowest severity. */
	static final int SEVERITY_MIN = 1;

	/** Minor Error Condition. */
	static final int SEVERITY_MINOR = 10;

	/** Major Error Condition. */
	static final int SEVERITY_MAJOR = 20;

	/** Critical Error Condition. */
	static final int SEVERITY_CRITICAL = 30;

	/** Relational Operator LT (&lt;). */
	static final int OP_LT = 1;

	/**  No operation.	*/
	static final int OP_NONE = 0;

	static final int OP_ONE = 1;

	/** Relational Operator LE (&lt;=). */
	static final int OP_LE = 2;

	/** Relational Operator GT (&gt;). */
	static final int OP_GT = 3;

	/** Relational Operator GE (&gt;=). */
	static final int OP_GE = 4;

	/** Relational Operator EQ (=). */
	static final int OP_EQ = 5;

	/** Relational Operator NE (!=).	*/
	static final int OP_NE = 6;

	static final int OP_SEVEN = 7;

	static final int OP_EIGHT = 8;

    //======================================================
    //
    //  Data Layout by XML Tag.
    //
    //======================================================

	/**
	 * Order of fields in Report.
	 */
	private static final short[] FIELD_ORDER = new short[] {
		 4, 5, 0, 1, 2, 3
	};

	/** Relation strings. */
	private static final String[] RELATION_NAMES = {
		"-",
		"< ",
		"<=",
		"> ",
		">=",
		"= ",
		"!="
	};

	/**  Base OID node under the sensor entity.	*/
	static final OidNode severityEval = new OidNode(CiscoMdsSensor.ENTITY_SIBLING,1);

	/**  Child node map under severityEval.	*/
	static final OidNode relationEval = new ChildNodeMap(severityEval,1);

	/**
	 * Children fields.
	 * @see #FIELD_ORDER
	 */
	static final OidNode[] evalConditions = {
		//           PARENT,        SUBID, FIELD
		new ScaledIndex(relationEval,  2,  0,             2),
		new ScaledIndex(relationEval,  3,  TYPE_RELATION, 2),
		new ScaledIndex(relationEval,  4,  TYPE_VALUE,    2),
		new ScaledIndex(relationEval,  5,  TYPE_EVAL,     2),
		new ScaledIndex(relationEval,  6,  TYPE_NOTIFY,   2),
	};

	/** True if configuration is loaded.  */
   private static boolean thresholdLoaded = false;

	/** Ignore Threshold-Values lower than this value.  */
	private static int ciscoMinThreshold = 1;

	/** Sensor that we belong to.  */
	private CiscoMdsSensor sensor;

	//==============================================================
	//
	//  Constructor.
	//
	//==============================================================

	/**
	 * Create a new threshold.
	 * @param entityIndex index of the item corresponding to the threshold.
	 * @param sensor just-discovered sensor we belong to.
	 */
	CiscoSensorThreshold (int entityIndex, CiscoMdsSensor sensor) {
		super('T');
		createFields();

		// Field 4 (TYPE_ENTITY) takes the entity index and field 7 (TYPE_FLAGS + 1) takes the
		// sensor's address; sensor must not be null here.
		this.sensor = sensor;
		((FieldInt) this.fields[TYPE_ENTITY]).setValue(entityIndex);
	    ((LongField) this.fields[TYPE_FLAGS+1]).setValue(this.sensor.getAddress());

		// Allocation and the first write happen under one registry lock, so no other holder of the
		// lock runs between them.
		synchronized (DataStoreRegistry.lock) {
			address = DataStoreRegistry.allocateAddress(type);
			DataStoreRegistry.writeRecord(this);
		}
	}

	/**
	 * Fill fields from a file.
	 * This constructor is used when reading from disk.
	 * @param raf file to read the fields from.
	 * @throws IOException
	 */
	CiscoSensorThreshold (RandomAccessFile raf) throws IOException {
		super('T');
		createFields();
		// Reads fields 0 to 7 in array order; createFields must run first to give each slot its
		// type.
		DataField.readAll(fields, raf);
	}

	/**
	 * Create fields for this object.
	 */
	private void createFields() {
		// Slot numbers match the TYPE_ constants: 0 severity, 1 relation, 2 eval, 3 notify, 4
		// entity, 5 value, 6 flags, and 7 the sensor address.
		fields = new DataField[8];
      	fields[0] = new ByteField ("Severity");
      	// Relation codes index RELATION_NAMES, so OP_NONE through OP_NE (0 to 6) have names.
      	fields[1] = new FieldEnum ("Relation", RELATION_NAMES);
      	fields[2] = new FieldEnum ("Eval", SnmpOid.BOOL_LABELS);
      	fields[3] = new FieldEnum ("Notify", SnmpOid.BOOL_LABELS);
      	fields[4] = new FieldInt  ("EntityMIB Index");
      	fields[5] = new FieldInt  ("Value");
		fields[6] = new FieldInt  ("Flags");
		fields[7] = new LongField ("Sensor Address");
	}

	/**
	 * Return TRUE if &quot;val&quot; satisfies this threshold condition.
	 * i.e.: &quot;val&quot; OP &quot;value&quot; is true for this object.
	 * Return FALSE if not, or if this object is not valid.
	 * @param val value to check against this threshold.
	 */
	boolean matches(int val) {
		int value = (int) fields[TYPE_VALUE].getMaxLength();
		// A threshold that fails isValid never matches.
		if (!isValid()) {
			return false;
		}
		// Example: OP_GE with value 50 matches 50 and above. Codes 0, 7, 8 and any others match
		// nothing.
		switch ((int) fields[TYPE_RELATION].getMaxLength()) {
			case OP_LT:     return (val < value);
			case OP_LE:     return (val <= value);
			case OP_GT:     return (val > value);
			case OP_GE:     return (val >= value);
			case OP_EQ:     return (val == value);
			case OP_NE:     return (val != value);
		}
		return false;
	}

	/**
	 * Mark &quot;this&quot; as deleted.
	 * @see #detach()
	 */
	@Override
	void markDeleted() {
		// sensor stays null if no parent was found after loading; then only detach runs.
		detach();
		if (sensor != null) {
			sensor.removeSensor(this);
		}
	}

	/**
	 * Create a severity name based on the index.
	 */
	@Override
	String fieldToString(int field) {
		if (field == 0) {
			int severity = (int) fields[0].getMaxLength();
			// Bands: 30 and up is Critical, 20-29 Major, 10-19 Minor, and anything lower Other; 25
			// gives "Major".
			if (severity >= SEVERITY_CRITICAL) {
				return "Critical";
			} if (severity >= SEVERITY_MAJOR) {
				return "Major";
			} if (severity >= SEVERITY_MINOR) {
				return "Minor";
			}
        	return "Other";
		}
		return super.fieldToString(field);
	}

	/**
	 * Look up &quot;parent&quot; after all are loaded.
	 * Link &quot;this&quot; into parent.
	 */
	@Override
	void resolveParent() {
		// Field 7 holds the parent address. With no record there, the threshold stays unlinked.
		sensor = (CiscoMdsSensor) DataStoreRegistry.getRecordAt(fields[7].getMaxLength());
		if (sensor != null) {
			sensor.addSensor(this);
		}
	}

	/**
	 * Return TRUE if this object is a valid threshold.
	 * Return FALSE if its value is below the minimum for a GT or GE relation.
	 */
	boolean isValid() {
		int value, relation;

		// Read once per process; later configuration changes are not picked up.
		if (!thresholdLoaded) {
			thresholdLoaded = true;
			ciscoMinThreshold = ConfigManager.getIntOrDefault("CiscoMinThreshold", ciscoMinThreshold);
		}

		value = (int) fields[TYPE_VALUE].getMaxLength();
		relation = (int) fields[TYPE_RELATION].getMaxLength();
		// Example: with ciscoMinThreshold 1, "> 0" is invalid but "< 0" stays valid.
		if (value < ciscoMinThreshold && (relation == OP_GT || relation == OP_GE)) {
			return false;
		}

		return true;
	}

	/**
	 * Get this object in binary form, ready to write to disk.
	 */
	@Override
	byte[] toBytes() {
		// Report form: tag "CSTA" with fields in FIELD_ORDER (4, 5, 0, 1, 2, 3), leaving out flags
		// and sensor address.
		return DataField.buildRecord ("CSTA", fields, FIELD_ORDER);
	}

    //=============================================================================================
    //
    //  Describe the data-store layout (0) or the report layout (1).
    //
    //=============================================================================================

    static String describe (int reportType) {
        CiscoSensorThreshold sensorThreshold = null;
        try  {
            // A throwaway instance supplies the field list. Any exception leaves it null and
            // yields the fallback text.
            sensorThreshold = new CiscoSensorThreshold(null);
        }  catch (Exception ignored)  {}

        if (sensorThreshold == null)  {
            return "<p>No CiscoSensorThreshold object!</p>\n";
        }
        switch (reportType)  {
          case 0:
                return DataField.describeDataStoreLayout (
		        sensorThreshold.fields,
		        sensorThreshold.getTypeCode(),
		        "Cisco Sensor Threshold"
		      );
          case 1:
                return DataField.describeReportLayout (
		        sensorThreshold.fields, 
				FIELD_ORDER,
				"CSTA", 
				"Cisco Sensor Threshold"
			  );
          default:
        }
        return "<p>Bad Type: " + reportType + "</p>\n";
     }

	//===============================================================================================================
	//
	//  Find the field matching "oid" and set it to "ptValue".
	//  Return FALSE if not found, or if the field set is the one of the last condition.
	//
	//===============================================================================================================
		
	boolean setCondition(int[] oid, String ptValue, int[] trapParms) {
		int field = OidNode.findValue(oid, evalConditions, trapParms);
		if (field < 0) {
			// Configuration flag 64 turns on logging of unmatched OIDs.
			if (ConfigManager.isFlagSet(64))  {
				Logger.log(27434, "Invalid Object: " + SnmpOid.toOidString(oid));
			}
			return false;
		} 

		this.fields[field].setValue(ptValue);
		this.dirty = true;
		// The last entry names TYPE_NOTIFY (3), so setting the notify field returns false even
		// though the value was stored.
		return field != evalConditions[evalConditions.length - 1].getValue();
	}

	/**
	 * Convert the threshold values to text.
	 */
	@Override
	public String toString() {
		return "Threshold [" + fields[TYPE_ENTITY] + "] " + fieldToString(0);
	}
}
