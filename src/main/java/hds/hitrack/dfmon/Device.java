/*
 * Device is the shared base for monitored device records kept in DataStoreRegistry. It holds a
 * DataField array whose entry 6 is a packed status word: the low four bits hold a STATE_ value,
 * bit 24 the trace flag, and bits 28-29 the CER setting. Every status change goes through
 * modifyStatus, which refuses changes to cleared or deleted devices and limits what a
 * not-monitored device accepts. getField serves real fields by index and computed pseudo-fields by
 * negative index, and the report, edit-page and toString output are all built from it. The shared
 * notification and polling settings are static and are reloaded by loadConfig only when the
 * configuration has been written since the last load. Subclasses supply getTypeName and getPort,
 * and must call initFields before any field is used, because the constructor leaves fields null.
 */
package hds.hitrack.dfmon;

import java.io.RandomAccessFile;
import java.util.LinkedList;
import java.util.List;

abstract class Device extends DataStoreEntry {

    protected static final int pollTimeoutMs = 21000;             //  21 Seconds
        
    static final int FIELD_COUNT = 15;
        
    /**
     * State codes fill the low four bits of the status word, and every test of them masks with 0xF
     * first.
     */
    static final int STATE_CLEAR             =  0;
    static final int STATE_MONITORED         =  1;
    static final int STATE_BLOCKED           =  2;
    static final int STATE_NOT_MONITORED     =  3;
    static final int STATE_DIRTY             =  4;
	static final int STATE_RE_ENABLED        =  5;
	static final int STATE_TEST              =  6;
        
	/**  Mask for bits 4 to 11. 	*/
	static final int FLAG_0FF0 = 0x0FF0;

	/**  No flags set.	*/
	static final int FLAG_NONE = 0;

	/**  Mask for bits 12 to 15.	*/
	static final int FLAG_F000 = 0xF000;

    /**
     * These are 0x1000, 0x2000 and 0x3000, which are values within the four-bit FLAG_F000 range
     * and not independent bits.
     */
    static final int FLAG_1000               =  1 << 12;
    static final int FLAG_2000               =  2 << 12;   
    static final int FLAG_3000               =  3 << 12;

    /**
     * 255 << 16 is 0x00FF0000, covering bits 16 to 23.
     */
    static final int FLAG_FF0000  = 255 << 16; 

    /**
     *  Flag bit to enable tracing for a specific device.
     *  @see #CONFIG_MASK
     */
    static final int TRACE_FLAG     = 1 << 24;

	/**
	 * Mask for the CER setting.
	 * @see #TRACE_FLAG
     */
    static final int CONFIG_MASK      = 3 << 28; 

	/** CER setting &quot;Default&quot;. */
    static final int CONFIG_NONE      = 0 << 28; 

	/** CER setting &quot;No&quot;. */
    static final int CONFIG_ONE       = 1 << 28; 

	/** CER setting &quot;Local&quot;. */
    static final int CONFIG_TWO       = 2 << 28; 

	/** CER setting &quot;Yes&quot;. */
    static final int CONFIG_THREE       = 3 << 28; 

        
    //--------------------------------------------------------
        
    static final int NO_LIMIT = Integer.MAX_VALUE;

	/** Pseudo-field: device description. */
    static final int FIELD_DESCRIPTION    = -2;

	/** Pseudo-field: reference number. */
    static final int FIELD_REFERENCE      = -4;

    static final int FIELD_S6         = -6;

	/** Pseudo-field: CER setting as Default/No/Local/Yes. */ 
    static final int FIELD_CER        = -7;

	/** Pseudo-field: NotifyCommError setting. */ 
    static final int FIELD_CONFIG     = -8;

    static final int FIELD_V30        = -30;

    static final int FIELD_W31        = -31;

	/** Pseudo-field: always empty. */
    static final int FIELD_EMPTY      = -32;

        
    /**
     * These are positions in fields; initFields fills positions 0 through 15.
     */
    static final int INDEX_0           = 0;
    static final int INDEX_1           = 1;
    static final int INDEX_2           = 2;
    static final int INDEX_3           = 3; 
    static final int INDEX_4           = 4; 
    static final int INDEX_5           = 5; 
    static final int INDEX_6           = 6; 
    static final int INDEX_7           = 7; 
    static final int INDEX_8           = 8;
    static final int INDEX_9           = 9;
    static final int INDEX_10          = 10;
    static final int INDEX_11          = 11;
    static final int INDEX_12          = 12;
	static final int INDEX_13          = 13;
	static final int INDEX_14  = 14;
	static final int INDEX_15 		   = 15;
	static final int INDEX_16 		   = 16;
        
    static final int ITEM_0             =       0; 
    static final int ITEM_1             =       1; 
    static final int ITEM_2             =       2; 
    static final int ITEM_3             =       3; 
    static final int ITEM_4             =       4; 
    static final int ITEM_5             =       5; 
    static final int ITEM_6             =       6; 
    static final int ITEM_7             =       7; 
    static final int ITEM_8             =       8;
    static final int ITEM_9             =       9;
    static final int ITEM_10            =      10;
    static final int ITEM_11            =      11;
    static final int ITEM_12            =      12;   
	static final int ITEM_13            =      13;
	static final int ITEM_14            =      14;
	static final int ITEM_15			=      15;
	static final int ITEM_16			= 	   16;

    /**
     * This set of type characters is handed to DataStoreRegistry.getNext2 by findStatic and self
     * when walking device records.
     */
    private static final char[] TRACE_CHARS = {'\u0101', '\u0102', '\u0103', '\u0131', '\u0132', '\u0133', '\u0134'};

	/** JavaScript property names used on the edit page.	*/
	static final String[] FIELD_NAMES = new String[] {
      ".type", ".name", ".location", ".siteId", ".serial", ".ip1", ".nic1", ".ip2", ".nic2",           // indices 0-8
      ".securityId", ".cerid", ".enabled", ".trace", ".reference", ".previous", ".softSerial", ".telnetid"  // indices 9-16
    };
        
    /**
     * ENUM_LABELS and ENUM_VALUES are parallel, so label i names value i. Every lookup scans down
     * from the top and stops at index 0, so an unmatched value or label falls back to "Default".
     */
    static final String[] ENUM_LABELS = { "Default", "No", "Local", "Yes" };
    static final int[] ENUM_VALUES = { Device.CONFIG_NONE, Device.CONFIG_ONE, Device.CONFIG_TWO, Device.CONFIG_THREE };
        
    /**
     * Starting at the epoch means the first loadConfig check treats the settings as never loaded.
     */
    static java.util.Date lastConfigLoad = new java.util.Date(0L);
    /**
     * These start as defaults and are kept when loadConfig finds no matching setting.
     */
    static String notifyCommError = "no";
    protected static String notMonitoredEmail = "yes";
        
    //--------------------------------------------------------
        
    protected static int pollMajorInterval = 60;   //  Major System poll interval
    /**
     * This is the default kept until loadConfig reads DailyCall.
     */
    protected static int dailyCallTime = 9*60;     //  Daily polling time 
        
    static Object lock = new Object();

	/** List of fields  	*/
    protected DataField[] fields;

    FieldTable currentStatus;

	int reserved;

	protected int flags;

	protected int sortIndex;

	/**
	 * getStateList returns this same list object, so changes made by callers are seen by this
	 * device.
	 */
	protected List stateList;

	/** Trace end time in ms, a negative countdown, or 0 for unlimited. */
	protected long traceEndTime;

	
        
    //=========================================================
    //
    //  CONSTRUCTOR
    //
    //=========================================================
        
    protected Device(char typeCode) {
        super(typeCode);
    }

    //=========================================================
    //
    //  Create the field array.
    //
    //=========================================================
        
    protected void initFields(int count) {
        // count must be at least 16, because positions 0 through 15 are assigned below and a
        // smaller array throws. Any positions above 15 are left null for the subclass to fill.
        fields = new DataField[count];
        fields[INDEX_0] = new TextField("Name", 40);
        fields[INDEX_1] = new TextField("Location", 40);
        fields[INDEX_2] = new TextField("Serial Nr", 40);
        fields[INDEX_3] = new TextField("Site ID", 7);
        fields[INDEX_4] = new TextField("Status Detail", 40);
        fields[INDEX_5] = new TextField("Report Trigger", 40);
        fields[INDEX_6] = new FieldInt("Status");
        fields[INDEX_7] = new DateField("Last Communication", 0L);
        fields[INDEX_8] = new DateField("Last Successful", 0L);
        fields[INDEX_9] = new DateField("Create Date");
        fields[INDEX_10] = new DateField("Modify Date", 0L);
        fields[INDEX_0+11] = 
                new DateField("Report Date", 0L);  
        fields[INDEX_0+12] = new LongField("IP1 Address");
        fields[INDEX_0+13] = new LongField("IP2 Address");
        fields[INDEX_0+14] = new LongField("Data Address");
		fields[INDEX_0+15] = new TextField("User Device Type", 20);

        // The state list and trace timer are reset here, and the shared settings are refreshed so
        // that each new device sees the current configuration.
        stateList = new LinkedList();
        traceEndTime = 0L;
        loadConfig();
    }
        
    private void loadConfig() {
        // The timestamp is updated before the reads. Each getter falls back to the value already
        // held, so a missing key keeps the previous setting.
        if (ConfigManager.isBeforeLastWrite(lastConfigLoad)) {
            lastConfigLoad = new java.util.Date();
            notifyCommError = ConfigManager.getStringOrDefault("NotifyCommError", notifyCommError);
            notMonitoredEmail = ConfigManager.getStringOrDefault("NotMonitoredEmail", notMonitoredEmail);
            pollMajorInterval = ConfigManager.getIntOrDefault("PollMajorInterval", pollMajorInterval);
			dailyCallTime = ConfigManager.getIntOrDefault("DailyCall", dailyCallTime);
        }
    }
        
    //=========================================================
    //
    //  Confirm field values are reportable.
    //
    //=========================================================
        
    protected boolean isReportable() {
        // getField uppercases the site ID, and a report needs exactly seven characters. For
        // example, "abc1234" passes and "ABC12" fails.
        String siteId = getField(INDEX_3);
        if (siteId == null || siteId.length() != 7) {
            Logger.log(21511, "Must have 7-character SiteID to report! " + getField(FIELD_DESCRIPTION));
            return false;
        }
        String serial = getField(INDEX_2);
        if (serial == null || serial.length() < 1) {
            Logger.log(21512, "Must have serial-number to report! " + getField(FIELD_DESCRIPTION));
            return false;
        }
        return true;
    }

    //=========================================================
    //
    //  Write this object.
    //
    //=========================================================

	@Override
	void writeEntry(RandomAccessFile raf) throws java.io.IOException {
    	// Fields are written in array order, and that order is the record layout. Every entry must
    	// be non-null, or write throws.
    	for (int ii = 0; ii < fields.length; ++ii)  {
    	    fields[ii].write(raf);
    	}
    }
        
    //==============================================================================
    //
    //  Mark this device as deleted.
    //
    //==============================================================================
        
    @Override
    void markDeleted() {
        // Writing 0 to the low four bits sets STATE_CLEAR, which modifyStatus lets through even
        // for a not-monitored device. This runs before super.markDeleted because modifyStatus does
        // nothing once isDeleted() reports true.
        modifyStatus(0xF, 0);   //  Set to STATE_CLEAR  
        super.markDeleted();
    }
        
    //==============================================================================
    //
    //  Return the type of device.
    //
    //==============================================================================

    abstract String getTypeName();
        
    //==========================================================================================
    //
    //  Create the portion of a report for one device.  
    //
    //==========================================================================================
        
    String buildReport(int buildType) {
    	// Type 1 emits the identity elements (name, location, site ID). Any other type emits the
    	// Enabled, Trace and CommsReporting elements and closes the Device element, which is not
    	// opened here.
    	StringBuilder sb = new StringBuilder(600);
        switch (buildType) {
			case 1:
				sb.append( DfUtils.xmlElement("Name",     getField(INDEX_0)) + "\r\n" );
				sb.append( DfUtils.xmlElement("Location", getField(INDEX_1)) + "\r\n" );
				sb.append( DfUtils.xmlElement("SiteId",   getField(INDEX_3)) + "\r\n" );
				break;

        	default:
		        // Enabled is "No" only when the state is STATE_NOT_MONITORED; every other state
		        // reports "Yes".
		        String value = (getStatusFlags() & 0xF) == STATE_NOT_MONITORED ? "No" : "Yes";
				sb.append( DfUtils.xmlElement("Enabled", value) + "\r\n" );
		        value = (getStatusFlags() & TRACE_FLAG) != 0 ? "Yes" : "No";
				sb.append( DfUtils.xmlElement("Trace", value) + "\r\n" );
				// FIELD_CER is the pseudo-field that turns the two CER bits into one of the four
				// labels.
				sb.append( DfUtils.xmlElement("CommsReporting", getField(FIELD_CER)) + "\r\n" );
			    sb.append( "</Device>\r\n" );
        }

        return sb.toString();
    }
        
    //=========================================================
    //
    //  Get a generic field-value based on a name.  
    //  Spaces in field descriptions match underscores.
    //
    //=========================================================
        
    String getFieldValue(String fieldName) {
        // A field description matches with its spaces read as underscores and without regard to
        // case. For example, "last_communication" finds "Last Communication".
        for (int ii = 0; ii < fields.length; ++ii)  {
            if (fields[ii].getDescription().replace(' ','_').equalsIgnoreCase(fieldName)) {
                return fields[ii].toString();
            }
        }
        // Handle some special cases.
        if (fieldName.equalsIgnoreCase("ip1")) {
            // A missing port gives an empty string and not null.
            HostIpEntry entry = getPort(1);
            return entry != null ? entry.getIpAddress() : "";
        } else if (fieldName.equalsIgnoreCase("ip2")) {
            HostIpEntry entry = getPort(2);
            return entry != null ? entry.getIpAddress() : "";
        } else if (fieldName.equalsIgnoreCase("enabled")) {
            if ((getStatusFlags() & 0xF) == STATE_NOT_MONITORED) {
                return "NotEnabled";
            } else {
                return "enabled";
            }
        } else if (fieldName.equalsIgnoreCase("reference")) {
            return Long.toString(getAddress());
        } else if (fieldName.equalsIgnoreCase("port1")) {
            HostIpEntry entry = getPort(1);
            return entry != null ? Integer.toString(entry.getIndex()) : "";
        } else if (fieldName.equalsIgnoreCase("port2")) {
            HostIpEntry entry = getPort(2);
            return entry != null ? Integer.toString(entry.getIndex()) : "";
        }

        // An unknown name is logged and its error text is returned as the value, so callers never
        // receive null.
        String message = "(" + fieldName + ") NO GOOD";
        Logger.log(21601, message);
        return message;
    }
        
    //=========================================================
    //
    //  Get a date field.
    //
    //=========================================================
        
    java.util.Date getDate2(int fieldIndex) {
        // A field that is not a DateField is logged and yields the epoch. An index outside the
        // array still throws, since only ClassCastException is caught.
        try  {
            return ((DateField) fields[fieldIndex]).getDate();
        }  catch (ClassCastException cce)  {
            Logger.log(21706, "LOGIC ERROR: getDate(" + fieldIndex + ')');
            return new java.util.Date(0L);
        }
    }

	/**
	 * Find a specific device.
	 */
	static Device find(long deviceAddress) {
		// The cast throws if the record at that address is not a Device.
		return (Device) DataStoreRegistry.getRecordAt(deviceAddress);
	}

	/**
	 * Get a text field.
	 * @param fieldIndex the field index.
	 */
	String getField(int fieldIndex) {
		String value;
		// Negative indices, indices past the end and null entries are all handled as
		// pseudo-fields. Any index without a case below falls to the default branch.
		if (fieldIndex < 0 || fieldIndex >= fields.length || fields[fieldIndex] == null) {
			switch (fieldIndex) {
			  case FIELD_CER:
				// Worked example: if bits 28-29 are 10, config equals CONFIG_TWO, the scan stops
				// at index 2, and the label is "Local". Because the mask covers exactly two bits,
				// one of the four values always matches.
				int config = getStatusFlags() & CONFIG_MASK;
				for (fieldIndex = ENUM_VALUES.length - 1; fieldIndex > 0; --fieldIndex) {
					if (ENUM_VALUES[fieldIndex] == config) {
						break;
					}
				}
				value = ENUM_LABELS[fieldIndex];
				break;

			  case FIELD_CONFIG:
				// The settings are reloaded first, so the NotifyCommError value returned is
				// current.
				loadConfig();
				value = notifyCommError;
				break;
                        
			  case FIELD_EMPTY:
				value = "";
				break;

			  case FIELD_DESCRIPTION:
				// This builds "name/location/ip/0xADDR", with the address in six hex digits.
				// getPort(1) must return an entry here, because its result is used without a null
				// test.
				StringBuffer sb = new StringBuffer();
				sb.append(fields[INDEX_0].toString());
				sb.append('/');
				sb.append(fields[INDEX_1].toString());
				sb.append('/');
				HostIpEntry port1 = getPort(1);
				sb.append(port1.getIpAddress());
				sb.append("/0x" + DfUtils.toHex(getAddress(), 6));
				value = sb.toString();
				break;

			  case FIELD_REFERENCE:
				value = String.valueOf(getAddress());
				break;

			  default:                // Not found: Log and continue.
				Logger.log(21602, "BAD FIELD INDEX: " + fieldIndex);
				value = "Bad Field Index";
			}
		} else {
			if (fieldIndex == INDEX_3) {
				// The site ID is uppercased on read as well as on write.
				value = fields[INDEX_3].toString().toUpperCase();  // SiteID
			} else {
				value = fields[fieldIndex].toString();
			}
		}
		return value;
	}

    //============================================================
    //
    //  Get a field value, escaped for JavaScript.
    //
    //============================================================
        
    protected String getEncodedField(int fieldIndex) {
        // The value is escaped so it can sit inside the quoted JavaScript literals written by
        // buildEditPage.
        String fieldValue = getField(fieldIndex);
        return DfUtils.escapeJs(fieldValue);
    }

	/**
	 * Find the first device.
	 */
	static Device findStatic() {
		// A null starting record gives the first device, and self continues the same walk from
		// this device.
		return (Device) DataStoreRegistry.getNext2(null, TRACE_CHARS);
	}

	/**
	 * Find the next device.
	 */
	Device self() {
		return (Device) DataStoreRegistry.getNext2(this, TRACE_CHARS);
	}

	abstract HostIpEntry getPort(int portNumber);

	/**
	 * Get a unique reference number.
	 */
	long getReference() {
		return getAddress();
	}

	/**
	 * Get the device-status fields.
	 */
	int getStatusFlags() {
      // The status word is read through getMaxLength, the same accessor modifyStatus uses before
      // writing it back.
      return (int) fields[INDEX_6].getMaxLength();
	}

	/**
	 * Get the detail field.
	 */
	String getDetail() {
      return fields[INDEX_4].toString();
	}

	List getStateList() {
		return stateList;   //  Return entire list
	}

	int getSortIndex() {
		return sortIndex;
	}

	/**
	 * The base class has no flag to set, so this always reports no change.
	 */
	boolean setFlag(boolean ignored) {
		return false;
	}

	void setChar(char typeChar) {
	}

	void onChange() {
	}

    //============================================================
    //
    //  Set a date field as &quot;now&quot;.
    //
    //============================================================
        
    void setDate2(int fieldIndex) {
        // The field is stamped with the current time. A field of the wrong type is logged and left
        // unchanged.
        try  {
        ((DateField) fields[fieldIndex]).setDate(new java.util.Date());
        }  catch (ClassCastException cce)  {
            Logger.log(21706, "LOGIC ERROR: setDate(" + fieldIndex + ')');
        }
    }
        
    //============================================================
    //
    //  Set a generic field-value.
    //
    //============================================================
        
    void setField(int fieldIndex, String value) {
        // Null is stored as empty text, so later toString calls on the field never see null.
        if (value == null)  {
            value = "";  //  Store null as empty text
        }
        // An index out of range is logged and ignored instead of throwing.
        if (fieldIndex >= 0 && fieldIndex < fields.length) {
            // Uppercase SiteID
            if (fieldIndex == INDEX_3) {
                // For example, "abc1234" is stored as "ABC1234".
                fields[INDEX_3].setValue(value.toUpperCase());
            } else {
                fields[fieldIndex].setValue(value);
            }
        } else {
            Logger.log(21604, "BAD INDEX: " + fieldIndex);
        }
    }
        
    //============================================================
    //
    //  Set a long generic-field value.
    //
    //============================================================
        
    void setLongField(int fieldIndex, long value) {
        // Both a bad index and a field that is not a LongField are logged and ignored.
        try {
            ((LongField) fields[fieldIndex]).setValue(value);
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            Logger.log(21604, "BAD INDEX: " + fieldIndex);
        } catch (ClassCastException cce) {
            Logger.log(21604, "WRONG FIELD TYPE, INDEX: " + fieldIndex);
        }
   }
        
    //============================================================
    //
    //  Set CER field based on the name.
    //
    //============================================================
        
    boolean setEnumByLabel(String label) {
        int ii, config;

        // Labels are compared without regard to case, so "local" gives index 2. An unknown label
        // ends the scan at index 0 and selects "Default".
        for (ii = ENUM_LABELS.length - 1; ii > 0; --ii)  {
            if (ENUM_LABELS[ii].equalsIgnoreCase(label))  {
                break;
            }
        }

		Logger.log(21110, "CER=" + label + "; = " + ii);
        config = getStatusFlags() & CONFIG_MASK;
        // If the CER bits already hold the requested value, nothing is written and false is
        // returned.
        if (config == ENUM_VALUES[ii]) {
            return false;
        }
        // The true result only means the requested value differed. It does not check whether
        // modifyStatus accepted the change.
        modifyStatus(CONFIG_MASK, ENUM_VALUES[ii]);
        return true;
    }
        

	/**
	 * Set (or clear) the monitored flag.
	 * @param requestedState the requested state of the flag.
	 * @return true if the flag was changed, false if it was not.
	 * @see #setNotMonitored(String, String)
	 */
	boolean setMonitored(boolean requestedState) {
		// Re-enabling works only from STATE_NOT_MONITORED and moves the device to
		// STATE_RE_ENABLED. modifyStatus accepts that value even while the device is not
		// monitored.
		if (requestedState) {
			if ((getStatusFlags() & 0xF) != STATE_NOT_MONITORED) {
				return false;
			}
			modifyStatus(0xF, STATE_RE_ENABLED);
			setField(INDEX_4, "Re-Enabled");
		} else {
			// Disabling is allowed from any other state. If the state is STATE_CLEAR, modifyStatus
			// ignores the change, but this still returns true.
			if ((getStatusFlags() & 0xF) == STATE_NOT_MONITORED) {
				return false;
			}
			synchronized (this) {
				modifyStatus(0xF, STATE_NOT_MONITORED);
			}
		}
		return true;
	}

	/**
	 * Disable this device.
	 * Sets the &quot;not-monitored&quot; status flag.
	 * @param shortReason short reason for the state-change.
	 * @param longReason long reason for the state-change.
	 * @see #setMonitored(boolean)
	 * @see #modifyStatus(int, int)
	 */
	void setNotMonitored(String shortReason, String longReason) {
		// The short reason goes into the Status Detail field, and the record is written at once so
		// the change is stored.
		setField(INDEX_4, shortReason);    //  Save reason in DeviceStatus field
		modifyStatus(0xF, STATE_NOT_MONITORED);
		DataStoreRegistry.writeRecord(this);
		// The settings are refreshed so the NotMonitoredEmail check below uses the current value.
		loadConfig();
		Logger.log(21513, "Set NOT-MONITORED! - " + shortReason + '/' + longReason);

		// Only "no", in any case, suppresses the email; every other setting sends it with the long
		// reason as extra HTML.
		if ("no".equalsIgnoreCase(notMonitoredEmail)) {
			return;
		}
		EmailUser eu = new EmailUser(3);
		eu.setDevice(this);
		eu.setExtraHtml(longReason);
		eu.send();
	}

    //============================================================
    //
    //  Modify the &quot;Status Flags&quot;.
    //  Adjusts the bit-mask to add the flags named in
    //  &quot;setFlags&quot;, and remove the flags named in
    //  &quot;clearFlags&quot;.
    //
    //============================================================
        
    void modifyStatus(int clearFlags, int setFlags) {
        // A device in STATE_CLEAR, or one that is deleted, never changes through this method.
        int status = (int) fields[INDEX_6].getMaxLength();
        if ((status & 0xF) == STATE_CLEAR) {
            return;
        }
        if (isDeleted())  {
            return;
        }
        // While the device is not monitored, setFlags must equal exactly 5, 0 or 3. A combined
        // value such as TRACE_FLAG is refused and logged, and clearFlags is not considered in this
        // test.
        if ((status & 0xF) == STATE_NOT_MONITORED
                && setFlags != STATE_RE_ENABLED
                && setFlags != STATE_CLEAR
                && setFlags != STATE_NOT_MONITORED
        ) {
            Logger.log(21503, "Attempt to Modify Not-Monitored Device: " + toString() + ";  (0x" + DfUtils.toHex(clearFlags, 8) + ", 0x" + DfUtils.toHex(setFlags, 8) + ')');
            return;
        }
        // Worked example: status 0x10000001 with clear 0xF and set 3 gives (0x10000001 & ~0xF) | 3
        // = 0x10000003, which keeps the CER bits and changes only the state.
        status = (status & ~clearFlags) | setFlags;
        ((FieldInt) fields[6]).setValue(status);
    }

    //============================================================
    //
    //  Set trace-mode based on the specified flag.
    //  If the status is changed, write a log record.
    //
    //  Return TRUE if the trace status was changed, FALSE if not.
    //
    //============================================================
        
    boolean setTrace(boolean newState) {
        if (newState)  {
            if ((getStatusFlags() & TRACE_FLAG) != 0)  {
                return false;
            }
            // modifyStatus may refuse the change, for example on a cleared, deleted or
            // not-monitored device. Re-reading the flag afterwards catches that case and returns
            // false.
            modifyStatus(FLAG_NONE, TRACE_FLAG);
            if ((getStatusFlags() & TRACE_FLAG) == 0)  {
                return false;
            }
			// DeviceTraceLimit is in minutes, and -3 is the default. A positive value becomes an
			// absolute end time, so 30 gives now plus 1,800,000 ms. Zero means unlimited, and a
			// negative value is a count of checks.
			traceEndTime = ConfigManager.getIntOrDefault("DeviceTraceLimit", -3);
			if (traceEndTime > 0) {
            	traceEndTime = new java.util.Date().getTime() + traceEndTime * 60L * 1000L;
			}
            Logger.log(21107, "Trace Enabled for " + toString() + ": " + (traceEndTime > 0 ? DfUtils.formatDate(new java.util.Date(traceEndTime), DfUtils.PAREN_DAY_TIME) : Long.valueOf(-traceEndTime)));
			// The extra decrement makes the count exact. For -3, traceEndTime becomes -4, and
			// checkTrace then returns true three times (-3, -2, -1) and ends the trace on the
			// fourth check, when it reaches 0.
			if (traceEndTime < 0) {
				--traceEndTime;
			}
            return true;
        }
        if ((getStatusFlags() & TRACE_FLAG) == 0) {
            return false;
        }
        // The log entry is written before the flag is cleared. traceEndTime goes back to 0 so a
        // later enable starts a fresh limit.
        Logger.log(21108, "Trace Disabled for " + toString());
        modifyStatus(TRACE_FLAG, FLAG_NONE);
		traceEndTime = 0L;
		return true;
	}

	/**
	 * Get JavaScript-code for including additional fields.
	 */
	protected String extraScript(String prefix) {
        // Subclasses can override this to return JavaScript assignments on the prefix object. The
        // result is inserted just before display() is called.
        return "";
    }
        
    //============================================================
    //
    //  Create the JavaScript page for viewing and editing this device.
    //
    //============================================================
        
    protected String buildEditPage(String extraData) {
        int config, ii;
        boolean monitored, traced;
        // The generated page defines showDevice, which fills top.currentDevice and calls its
        // display method, and the page's onLoad runs showDevice.
        String prefix = "top.currentDevice";
    	StringBuilder sb = new StringBuilder(1000);
        sb.append("<HTML><HEAD>\r\n");
        sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">\r\n");
        sb.append("<LINK REL=STYLESHEET TYPE=\"text/css\" HREF=\"dfStyle.css\">\r\n");
        sb.append("<TITLE>Hi-Track Monitor: Modify Device</TITLE>\r\n");
        sb.append("<script language=\"JavaScript\">\r\n");
        sb.append("<!--\r\n");
        sb.append("function showDevice()  {\r\n");
        
        // First Line:
		sb.append(prefix + "= new top.Device(  '" + DeviceType.findByCode((int) fields[INDEX_6].getMaxLength()).getKey() + "','" + getEncodedField(INDEX_0) + "','" + getEncodedField(INDEX_1) + "','" + getEncodedField(INDEX_3) + "' );\r\n");
        // Extra data is stored escaped in the .previous property, and only when it is given.
        if (extraData != null) {
            sb.append(prefix + FIELD_NAMES[14] + "=\"" + DfUtils.escapeJs(extraData) + "\";\r\n");
		}
        
        //  Other Lines:
        sb.append(prefix + FIELD_NAMES[13] + '=' + getAddress() + ";\r\n");
        // This uses the same downward scan as the FIELD_CER case of getField, so unmatched bits
        // show as "Default".
        config = getStatusFlags() & Device.CONFIG_MASK;
        for (ii = ENUM_VALUES.length - 1; ii > 0; --ii)  {
            if (config == ENUM_VALUES[ii])  {
                break;
            }
        }
        sb.append(prefix + FIELD_NAMES[10] + "='" + ENUM_LABELS[ii] + "';\r\n");
        // The two flags are emitted as bare JavaScript true or false literals.
        monitored = (getStatusFlags() & 0xF) != Device.STATE_NOT_MONITORED;
        sb.append(prefix + FIELD_NAMES[11] + '=' + monitored + ";\r\n");
        traced = (getStatusFlags() & Device.TRACE_FLAG) != 0;
        sb.append(prefix + FIELD_NAMES[12] + '=' + traced + ";\r\n");
        sb.append(extraScript(prefix));
        sb.append(prefix + ".display();\r\n");
        sb.append("}\r\n");
        
        // Finish:
        sb.append("//-->\r\n");
        sb.append("</SCRIPT></HEAD><BODY onLoad='showDevice()'>\r\n");
        sb.append("</BODY></HTML>\r\n");
        
        return sb.toString();
    }
        
    //============================================================
    //
    //  Storage view for this device.
    //  This version only logs that none is available.
    //
    //============================================================
        
    void showStorage2() {
        Logger.log(21203, "No showStorage() for: " + toString());
    }

    //============================================================
    //
    //  Check if this device is being traced,
    //  and if time-limited, it has not expired.
    //
    //  If the end-time has been reached, reset the time to zero.
    //
    //  Return TRUE if tracing is still active.
    //  Return FALSE if no trace, or the end-time has been reached.
    //
    //============================================================
        
    boolean checkTrace() {
        // There are three modes: 0 runs without limit, a negative value counts up one per check,
        // and a positive value is an end time in milliseconds.
        if ((getStatusFlags() & Device.TRACE_FLAG) == 0) {
            return false;
        }

		// If traceEndTime is zero, tracing is enabled for as long as we're up.
		if (traceEndTime == 0L) {
			return true;
		} else if (traceEndTime < 0) {
			// If it is negative, count up toward zero on each check.
			++traceEndTime;
		} else if ((new java.util.Date()).after(new java.util.Date(traceEndTime))) {
			// If we are beyond the stop-time, reset it to zero.
            traceEndTime = 0L;
        }

		// If it is now zero, we reached the end time.
        if (traceEndTime == 0L) {
            // Reaching zero by either route clears the trace flag and reports tracing as ended.
            modifyStatus(TRACE_FLAG, FLAG_NONE);
            Logger.log(21109, "Trace Ended for " + toString());
            return false;
        }

        return true;
    }
        
    //============================================================
    //
    //  Return a description of the device, such as "NAME/LOCN/IPADDR/0xADDR".
    //
    //============================================================
	@Override
    public String toString() {
        // The description pseudo-field is used here, so toString and every log message that calls
        // it depend on getPort(1) returning an entry.
        return getField(FIELD_DESCRIPTION);
    }
}
