/*
 * Persists a monitored device record: site text fields, links to one or two HostIpEntry address
 * records, and a lazily created SnmpDevice system-data record, with the child links kept as stored
 * addresses in fields 12, 13 and 14. A record is built either from entered values, which are
 * written at once under DataStore.lock, or from a RandomAccessFile one field at a time. detectType
 * compares the type implied by a reported OID with the type bits (mask 0xff0) of the status flags,
 * then either confirms the type or marks the device not monitored. getSystemData picks the
 * SnmpDevice subclass from those same bits. The report builders, the XML element and the script
 * snippet read the same fields and load child records on demand through getPort.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Child records are held in the fields below and loaded from their stored addresses only on first
 * use, so any of them may be null until a getter or loadConfig runs.
 */
final class FibreDevice extends Device {
    /**
     * Every Logger event code here is this base plus an offset; for example, the type-detection
     * trace logs as 41000 + 106 = 41106.
     */
    private static final int EVENT_CODE_BASE = 41000;
    /**
     * Type codes are multiples of 16 inside the 0xff0 mask, so they never overlap the low nibble
     * that is tested with 0xf; for example, 272 = 0x110 and 832 = 0x340.
     */
    static final int DEVICE_TYPE_16 = 16;
    static final int DEVICE_TYPE_272 = 272;
    static final int DEVICE_TYPE_32 = 32;
    static final int DEVICE_TYPE_48 = 48;
    static final int DEVICE_TYPE_304 = 304;
    static final int DEVICE_TYPE_560 = 560;
    static final int DEVICE_TYPE_64 = 64;
    static final int DEVICE_TYPE_320 = 320;
    static final int DEVICE_TYPE_576 = 576;
    static final int DEVICE_TYPE_832 = 832;
    static final int DEVICE_TYPE_80 = 80;
    static final int DEVICE_TYPE_96 = 96;
    static final int DEVICE_TYPE_112 = 112;
    static final int DEVICE_TYPE_368 = 368;
    static final int DEVICE_TYPE_128 = 128;
    static final int DEVICE_TYPE_144 = 144;
    static final int DEVICE_TYPE_160 = 160;
    static final int DEVICE_TYPE_624 = 624;
    static final int DEVICE_TYPE_176 = 176;
    /**
     * Single bits above the type mask; of these, only FLAG_131072 (0x20000) is read or written in
     * this class.
     */
    static final int FLAG_65536 = 65536;
    static final int FLAG_131072 = 131072;
    static final int FLAG_262144 = 262144;
    static final int FLAG_524288 = 524288;
    /**
     * Fills the first four bytes of every line that buildSnmpReportBytes produces.
     */
    private static final String HEADER_TAG = "HTKA";
    static final int MENU_ITEM_16 = 16;  // Security ID
    static final int MENU_ITEM_17 = 17;  // Telnet ID
    /**
     * Passed to initFields; the slots at 16 and 17 are then replaced with 40-character text
     * fields.
     */
    static final int MENU_ITEM_18 = 18;
    /**
     * Loaded from configuration on the first detectType call and then shared by every instance; a
     * null value means they have not been read yet.
     */
    private static String brocadeInrangeTest = null;
    private static String tuneSnmpControl = null;
    private static boolean ignoreSysDef = false;
    /**
     * Field 12 holds the stored address of the primary entry and field 13 that of the secondary,
     * with 0 meaning no secondary.
     */
    private HostIpEntry primaryAddress;
    private HostIpEntry secondaryAddress;
    /**
     * Field 14 holds its stored address; 0 means no system-data record has been created yet.
     */
    private SnmpDevice systemData;
    /**
     * Counters and first message kept by recordMessage.
     */
    private int errorCount;
    private int warningCount;
    private String firstMessage;
    private boolean mibWalkMode;  // for MIB Walk device
    /**
     * Passed to DataStore.getNext2 so that iteration visits only records of this kind.
     */
    private static char[] cacheKey = {'\u0102'};  // default as a Fibre device

    /**
     * Creates a new entry from entered values and writes it at once; secondIp must not be null
     * because it is trimmed.
     */
    FibreDevice(String siteName, String siteLocation, String serial, String siteId,
            String primaryIp, String secondIp, String securityId) {
        super('\u0102');  // a fibre device
        FibreDevice.this.initDefaults();
        FibreDevice.this.primaryAddress = new HostIpEntry(primaryIp, 2);
        // A blank second address creates no entry, and field 13 is then stored as 0.
        if (secondIp.trim().length() > 0) {
            FibreDevice.this.secondaryAddress = new HostIpEntry(secondIp, 2);
        }
        else {
            FibreDevice.this.secondaryAddress = null;
        }
        // The field updates and writeRecord run as one block, so any other code that holds the
        // same lock sees either the old record or the whole new one.
        synchronized ( DataStore.lock ) {
            FibreDevice.this.address = DataStore.describeType(FibreDevice.this.type);
            // Field slots used here: 0 is the site name, 1 the location, 2 the serial, 3 the site
            // ID and 4 a status text.
            FibreDevice.this.fields[0].setValue(siteName);
            FibreDevice.this.fields[1].setValue(siteLocation);
            FibreDevice.this.fields[2].setValue(serial);
            FibreDevice.this.fields[3].setValue(siteId);
            FibreDevice.this.fields[MENU_ITEM_16].setValue(securityId);
            // Field 14 is set to 0 just below, so getSystemData will later create the system-data
            // record.
            FibreDevice.this.fields[4].setValue("New Entry");
            ((LongField) FibreDevice.this.fields[12]).setValue(FibreDevice.this.primaryAddress.getAddress());
            ((LongField) FibreDevice.this.fields[14]).setValue(0L);
            ((LongField) FibreDevice.this.fields[13]).setValue(
                    FibreDevice.this.secondaryAddress == null ? 0L : FibreDevice.this.secondaryAddress.getAddress());
            ((FieldInt) FibreDevice.this.fields[6]).setValue(8197);
            // Field 6 gets 8197 (0x2005) just above; its 0xff0 type bits are zero until detectType
            // or setTypeFlags fills them in.
            DataStore.writeRecord(FibreDevice.this);
        }
    }

    /**
     * Rebuilds a record from storage; a null file leaves only the defaults from initDefaults.
     */
    FibreDevice(RandomAccessFile file) throws IOException {
        super('\u0102');
        FibreDevice.this.initDefaults();
        if ( file == null ) return;
        // Fields are read in array order, so this order must match the order in which the record
        // was written.
        for ( int ii = 0; ii < FibreDevice.this.fields.length; ++ii ) {
            FibreDevice.this.fields[ii].read(file);
        }
        // Applied only after every field has been read.
        FibreDevice.this.modifyStatus(16777216, 0);
    }

    /**
     * Shared by both constructors and must run before any field is touched, because it builds the
     * fields array itself.
     */
    private void initDefaults() {
        FibreDevice.this.initFields(MENU_ITEM_18);
        FibreDevice.this.fields[MENU_ITEM_16] = new FieldText("Security ID.", 40);
        FibreDevice.this.fields[MENU_ITEM_17] = new FieldText("Telnet ID.", 40);
        FibreDevice.this.mibWalkMode = false;
        FibreDevice.this.currentStatus = new FieldTable();
    }

    /**
     * A blank or null name removes the secondary entry, a name for an existing entry updates that
     * entry in place, and a new name creates an entry and stores its address in field 13.
     */
    void setSecondaryAddress(String name) {
        if ( name == null ) name = "";
        // Loads a stored but not yet loaded secondary entry first, so that it is deleted or
        // updated rather than a second one being created alongside it.
        if (( FibreDevice.this.secondaryAddress == null ) && ( FibreDevice.this.fields[13].getMaxLength() != 0 )) FibreDevice.this.getPort(2);
        String text = name.trim();
        if ( text.length() < 1 ) {
            if (FibreDevice.this.secondaryAddress != null) FibreDevice.this.secondaryAddress.markDeleted();
            FibreDevice.this.secondaryAddress = null;
            ((LongField) FibreDevice.this.fields[13]).setValue(0L);
            // The record is written only when field 13 changes; the in-place update below leaves
            // this record untouched.
            DataStore.writeRecord(FibreDevice.this);
        }
        else if (FibreDevice.this.secondaryAddress != null) {
            FibreDevice.this.secondaryAddress.setIpAddress(text);
        }
        else {
            // The new entry is created with second argument 1, unlike the constructor, which uses
            // 2.
            FibreDevice.this.secondaryAddress = new HostIpEntry(text, 1);
            ((LongField) FibreDevice.this.fields[13]).setValue(FibreDevice.this.secondaryAddress.getAddress());
            DataStore.writeRecord(FibreDevice.this);
        }
    }

    @Override
    public void markDeleted() {
        // The owned primary and secondary addresses and any loaded system-data record are deleted
        // before this record.
        Logger.log(EVENT_CODE_BASE + 100, "FibreDevice Delete: " + FibreDevice.this.toString());
        if ( FibreDevice.this.primaryAddress != null ) FibreDevice.this.primaryAddress.markDeleted();
        // Loads an unloaded secondary entry from its stored address so that it is deleted too.
        if (( FibreDevice.this.secondaryAddress == null ) && ( FibreDevice.this.fields[13].getMaxLength() != 0 )) FibreDevice.this.getPort(2);
        if ( FibreDevice.this.secondaryAddress != null ) FibreDevice.this.secondaryAddress.markDeleted();
        if ( FibreDevice.this.systemData != null ) FibreDevice.this.systemData.markDeleted();
        super.markDeleted();
    }

    /**
     * Returns true when the type detected from the OID agrees with the defined type, or when the
     * ignore option is set, and only then stores the detected type bits and writes the record.
     */
    boolean detectType(String target) {
        // Both settings are read once per process, so later configuration changes are not seen
        // here.
        if ( brocadeInrangeTest == null ) {
            brocadeInrangeTest = ConfigManager.getStringOrDefault("BrocadeInrangeTest", "no");
            tuneSnmpControl = ConfigManager.getStringOrDefault("TuneSNMPcontrol", "").toLowerCase();
            // Substring match on the lower-cased value, so "IgnoreSysDef" anywhere in the setting
            // turns the option on.
            ignoreSysDef = tuneSnmpControl.toLowerCase().indexOf("ignoresysdef") >= 0;
        }
        // -------------------------------------------
        // determine the device type from the reported OID
        // -------------------------------------------
        int found = 0;
        // The first matching test wins, so the order matters: the exact "…9.12.3.1.3.514" test
        // comes before the broader "…9." prefix, and "…289.2.2.1.2.2" before "…289". An OID that
        // matches none leaves found at 0.
        if (target.startsWith("1.3.6.1.4.1.3764.1.10")) found = DEVICE_TYPE_96;
        else if (target.startsWith("1.3.6.1.4.1.19312")) found = DEVICE_TYPE_112;
        else if (target.startsWith("1.3.6.1.4.1.116.5.46")) found = DEVICE_TYPE_624;
        else if (target.startsWith("1.3.6.1.4.1.8072")) {
            // This prefix alone does not decide the type: the defined type is kept when it is 112,
            // 368 or 624, and otherwise found stays 0, which leads to a mismatch.
            switch ( FibreDevice.this.getStatusFlags() & 0xff0 ) {
                case DEVICE_TYPE_112:
                case DEVICE_TYPE_368:
                case DEVICE_TYPE_624:
                    found = FibreDevice.this.getStatusFlags() & 0xff0;
                    break;
            }
        }
        else if (target.startsWith("1.3.6.1.4.1.1356") || target.startsWith("1.3.6.1.2.1.33")) found = DEVICE_TYPE_160;
        else if (target.startsWith("1.3.6.1.4.1.1588")) {
            // Only a case-insensitive "yes" picks 48; any other value, including the default "no",
            // picks 16.
            if ("yes".equalsIgnoreCase(brocadeInrangeTest)) {
                found = DEVICE_TYPE_48;
            }
            else {
                found = DEVICE_TYPE_16;
            }
        }
        else if (target.equals("1.3.6.1.4.1.9.12.3.1.3.514")) found = DEVICE_TYPE_48;
        else if (target.startsWith("1.3.6.1.4.1.9.")) found = DEVICE_TYPE_32;
        else if (target.startsWith("1.3.6.1.4.824")) found = DEVICE_TYPE_48;
        else if (target.startsWith("1.3.6.1.4.1.289.2.2.1.2.2")) found = DEVICE_TYPE_320;
        else if (target.startsWith("1.3.6.1.4.1.289")) found = DEVICE_TYPE_64;
        else if (target.startsWith("1.3.6.1.4.1.4369")) found = DEVICE_TYPE_576;
        else if (target.startsWith("1.3.6.1.4.1.11096")) found = DEVICE_TYPE_128;
        else if (target.startsWith("1.3.6.1.4.1.789")) found = DEVICE_TYPE_80;
        else if (target.startsWith("1.3.6.1.4.1.1663")) found = DEVICE_TYPE_304;
        else if (target.startsWith("1.3.6.1.4.1.3873")) found = DEVICE_TYPE_560;
        else if (target.startsWith("1.3.6.1.4.1.116.5.39.") || target.startsWith("1.3.6.1.4.1.116.3.39."))
            found = DEVICE_TYPE_176;
        int definedType = FibreDevice.this.getStatusFlags() & 0xff0;
        boolean match = false;
        // Types 64, 320 and 576 also accept a defined type of 832. For example, if the OID gives
        // 320 and the device is defined as 832, it matches, and the type bits are then rewritten
        // to 320.
        switch ( found ) {
            case DEVICE_TYPE_64:
            case DEVICE_TYPE_320:
            case DEVICE_TYPE_576:
                if (( definedType == found ) || ( definedType == DEVICE_TYPE_832 )) match = true;
                break;
            default:
                if ( definedType == found ) match = true;
                break;
        }
        // 0x2000 is OR-ed into each code before the lookup; for example, a defined type of 48
        // (0x30) is looked up as 0x2030.
        Logger.log(
                EVENT_CODE_BASE + 106,
                "Device defined as " + DeviceType.findByCode(0x2000 | definedType).getDescription() +
                        ", detected as " + DeviceType.findByCode(0x2000 | found).getDescription() +
                        ", Matched? " + match + ", Ignore? " + ignoreSysDef);
        // The match is forced and found is set to the defined type, so the later modifyStatus call
        // writes back the same type bits.
        if ( ignoreSysDef ) {
            match = true;
            found = definedType;
        }
        // The not-monitored text is HTML; the advice to change the type is left out when the
        // detected description is "unknown".
        if ( ! match ) {
            String desc = DeviceType.findByCode(0x2000 | found).getDescription();
            Logger.log(EVENT_CODE_BASE + 100, "Failed to Determine Type: " + target);
            StringBuilder buf = new StringBuilder();
            buf.append("<p>This device has been defined as a ").
                    append(DeviceType.findByCode(0x2000 | definedType).getDescription());
            buf.append(", but is responding as a ").
                    append(desc);
            buf.append(".<br>The device cannot be monitored.");
            if ( ! desc.equalsIgnoreCase("unknown") ) {
                buf.append("<br>To correct this, modify the device entry so the type indicates ").
                        append(desc).append(", and set the Enabled checkbox.");
            }
            buf.append("</p>");
            FibreDevice.this.setNotMonitored("Type Not Matched", buf.toString());
            return false;
        }
        // On a match, FLAG_131072 and 0 are passed first, then the 0xff0 mask with the detected
        // type, and the record is written only after both calls.
        FibreDevice.this.modifyStatus(FLAG_131072, 0);
        FibreDevice.this.modifyStatus(0xff0, found);
        DataStore.writeRecord(this);
        return true;
    }

    /**
     * Returns an XML Device element made of buildReport(1), the serial, any loaded or non-null
     * address entries, the security ID as SnmpId, and buildReport(2), in that order.
     */
    @Override
    String getTypeName() {
        StringBuilder ret = new StringBuilder(600);
        ret.append("<Device type=\"GenericSwitch\">\r\n");
        ret.append(FibreDevice.this.buildReport(1));
        ret.append(DfUtils.xmlElement("Serial", FibreDevice.this.getField(2)) + "\r\n");
        if (FibreDevice.this.primaryAddress != null) ret.append(FibreDevice.this.primaryAddress.toXml(1));
        if (FibreDevice.this.secondaryAddress != null) ret.append(FibreDevice.this.secondaryAddress.toXml(2));
        ret.append(DfUtils.xmlElement("SnmpId", FibreDevice.this.getField(MENU_ITEM_16)) + "\r\n");
        ret.append(FibreDevice.this.buildReport(2));
        return ret.toString();
    }

    /**
     * Returns the cached record, reads it from field 14's stored address, or creates one from the
     * type bits, then stores its address and writes this record so later loads reuse it. No record
     * is created when FLAG_131072 is set or when the type is 0 or 832.
     */
    SnmpDevice getSystemData() {
        if ( FibreDevice.this.systemData == null ) {
            long addr = FibreDevice.this.fields[14].getMaxLength();
            if ( addr == 0 ) {
                if (( FibreDevice.this.getStatusFlags() & FLAG_131072 ) != 0 ) {
                    return null;
                }
                int type = FibreDevice.this.getStatusFlags() & 0xff0;  // get device type
                switch ( type ) {
                    case 0:
                    case DEVICE_TYPE_832:
                        return null;
                    case DEVICE_TYPE_16:
                        FibreDevice.this.systemData = new BrocadeSystem();
                        break;
                    case DEVICE_TYPE_32:
                        FibreDevice.this.systemData = new CiscoSys();
                        break;
                    case DEVICE_TYPE_272:
                    // Types 272, 48 and 304 share the same system-data class.
                    case DEVICE_TYPE_48:
                    case DEVICE_TYPE_304:
                        FibreDevice.this.systemData = new FcConnUnit();
                        break;
                    case DEVICE_TYPE_64:
                        FibreDevice.this.systemData = new Ef6000Sys();
                        break;
                    case DEVICE_TYPE_80:
                        FibreDevice.this.systemData = new NetAppReport();
                        break;
                    case DEVICE_TYPE_96:
                        FibreDevice.this.systemData = new AdicSys();
                        break;
                    case DEVICE_TYPE_112:
                        FibreDevice.this.systemData = new ArchivasSys();
                        break;
                    case DEVICE_TYPE_368:
                        FibreDevice.this.systemData = new HddsEs1LogFetch();
                        break;
                    case DEVICE_TYPE_128:
                        FibreDevice.this.systemData = new TitanSys();
                        break;
                    case DEVICE_TYPE_160:
                        FibreDevice.this.systemData = new BenningSys();
                        break;
                    case DEVICE_TYPE_320:
                        FibreDevice.this.systemData = new McDataEosSys();
                        break;
                    case DEVICE_TYPE_576:
                        FibreDevice.this.systemData = new McdIpsSysRecord();
                        break;
                    case DEVICE_TYPE_560:
                        FibreDevice.this.systemData = new QlogicIsrSysRecord();
                        break;
                    case DEVICE_TYPE_176:
                        FibreDevice.this.systemData = new SymphonySys();
                        break;
                    case DEVICE_TYPE_624:
                        FibreDevice.this.systemData = new HcpSys();
                        break;
                    default:
                        // For an unlisted type, nothing is stored or written, so the next call
                        // tries again.
                        Logger.log(EVENT_CODE_BASE + 603, "FAILED TO CREATE SYSTEMDATA: 0x"+ DfUtils.toHex(FibreDevice.this.getStatusFlags(), 8));
                        return null;
                }
                ((LongField) FibreDevice.this.fields[14]).setValue(FibreDevice.this.systemData.getAddress());
                DataStore.writeRecord(this);
            }
            else {
                FibreDevice.this.systemData = (SnmpDevice) DataStore.getRecordAt(addr);
            }
        }
        return FibreDevice.this.systemData;
    }

    /**
     * Returns the first stored record found with cacheKey; copyDevice continues from this record
     * to the next one.
     */
    static Device findStatic() {
        return (FibreDevice) DataStore.getNext2(null, cacheKey);
    }

    Device copyDevice() {
        return (FibreDevice) DataStore.getNext2(FibreDevice.this, cacheKey);
    }

    /**
     * Any port number other than 1 or 2 is treated as 1; for example, 0 returns the primary entry.
     * Each entry is loaded from its stored address on first use.
     */
    @Override
    HostIpEntry getPort(int number) {
        if (( number != 1 ) && ( number != 2 )) number = 1;
        if ( number == 1 ) {
            if ( FibreDevice.this.primaryAddress == null ) {
                FibreDevice.this.primaryAddress = (HostIpEntry) DataStore.getRecordAt(
                        FibreDevice.this.fields[12].getMaxLength());
            }
            return FibreDevice.this.primaryAddress;
        }
        if ( FibreDevice.this.secondaryAddress == null ) {
            FibreDevice.this.secondaryAddress = (HostIpEntry) DataStore.getRecordAt(
                    FibreDevice.this.fields[13].getMaxLength());
        }
        return FibreDevice.this.secondaryAddress;
    }

    /**
     * When the site name is "mibwalk" in any case, the record is renamed, walk mode is set, and
     * the location is used as the start OID if every dot-separated token is an integer. Otherwise
     * the default start is returned. Because of the rename, later calls return the default.
     */
    String getMibWalkStart() {
        if (FibreDevice.this.fields[0].toString().equalsIgnoreCase("mibwalk")) {
            FibreDevice.this.fields[0].setValue("MIB WALKER");
            FibreDevice.this.mibWalkMode = true;
            StringTokenizer tok = new StringTokenizer(FibreDevice.this.fields[1].toString(), ".");
            while (tok.hasMoreTokens()) {
                // For example, "1.3.6.1.4.1" passes, but "1.3.x" fails at "x" and falls back to
                // the default. An empty location has no tokens and is returned unchanged.
                try {
                    Integer.parseInt(tok.nextToken());
                }
                catch (NumberFormatException nf) {
                    Logger.log(EVENT_CODE_BASE + 105, "Start Location: " + FibreDevice.this.fields[1] + " illegal");
                    return "1.3.6.1.2.1.1.2";
                }
            }
            return FibreDevice.this.fields[1].toString();
        }
        return "1.3.6.1.2.1.1.2";
    }

    /**
     * Codes -30 and -31 do not load the system data; they return placeholder text when it has not
     * been loaded yet.
     */
    @Override
    String getField(int fieldNum) {
        switch ( fieldNum ) {
            case -32:
                return FibreDevice.this.fields[MENU_ITEM_16].toString();
            case -31:
                if ( FibreDevice.this.systemData == null ) return "unknown-Model";
                return FibreDevice.this.systemData.describeField(-2);
            case -30:
                if ( FibreDevice.this.systemData == null ) return "unknown-Type";
                return FibreDevice.this.systemData.describeField(-1);
            default:
                return super.getField(fieldNum);
        }
    }

    /**
     * Unlike getSystemData, this only loads an existing system-data record and never creates one;
     * without one, it logs and returns before the isReportable check.
     */
    @Override
    void setChar(char reportType) {
        if ( FibreDevice.this.systemData == null ) {
            long addr = FibreDevice.this.fields[14].getMaxLength();
            if ( addr != 0 ) FibreDevice.this.systemData = (SnmpDevice) DataStore.getRecordAt(addr);
        }
        if ( FibreDevice.this.systemData == null ) {
            Logger.log(EVENT_CODE_BASE + 104, "No System Data available for report");
            return;
        }
        if ( ! FibreDevice.this.isReportable() ) return;
        FibreDevice.this.systemData.fetchFor(this, reportType);
    }

    /**
     * Loads both references from their stored addresses without checking for a zero address.
     */
    void loadConfig() {
        if ( FibreDevice.this.primaryAddress == null ) {
            FibreDevice.this.primaryAddress = (HostIpEntry) DataStore.getRecordAt(
                    FibreDevice.this.fields[12].getMaxLength());
        }
        if ( FibreDevice.this.systemData == null ) {
            FibreDevice.this.systemData = (SnmpDevice) DataStore.getRecordAt(
                    FibreDevice.this.fields[14].getMaxLength());
        }
    }

    /**
     * Builds a fixed 221-byte line ending in CR LF. The fields are written in order with widths 4,
     * 12, 7, 40, 40, 40, then two one-byte markers, 14 and 20. The type byte and the 15-byte model
     * follow only when system data is loaded. The report type and comms letter come last. That
     * totals 197 bytes with system data and 181 without, within the blanks before the CR LF.
     */
    byte[] buildSnmpReportBytes(char reportType) {
        int tail;
        Date now;
        // Read on every call, so a configuration change takes effect on the next report.
        boolean hide = "yes".equalsIgnoreCase(ConfigManager.getStringOrDefault("HideIPaddresses", "no"));
        byte[] buf = new byte[221];
        // The pre-filled blanks act as padding for every field and for any unused bytes at the
        // end.
        Arrays.fill(buf, (byte) ' ');  // pre-fill with blanks
        DfUtils.copyStringPadded(HEADER_TAG, buf, 0, 4);
        now = new Date();
        tail = DfUtils.copyStringPadded(DfUtils.formatDate(now, DfUtils.SHORT_DATE_TIME), buf, 4, 12);
        tail = copyField(3, buf, tail, 7);
        tail = copyField(0, buf, tail, 40);
        tail = copyField(1, buf, tail, 40);
        if ( hide ) {
            tail = DfUtils.copyStringPadded(
                    ConfigManager.getStringOrDefault("HiddenIPtext", "(hidden)"), buf, tail, 40);
        }
        else {
            tail = DfUtils.copyStringPadded(FibreDevice.this.getPort(1).getIpAddress(), buf, tail, 40);
        }
        // Stores the offset of the 'F' marker byte.
        sortIndex = tail;
        buf[tail++] = 'F';
        // A low nibble of 2 in the status flags marks a communication error with 'E'; any other
        // value gives a blank.
        buf[tail++] = ((FibreDevice.this.getStatusFlags() & 0xf) == 2) ?
                (byte) 'E' : (byte) ' ';
        now = FibreDevice.this.getDate2(8);
        tail = DfUtils.copyStringPadded(DfUtils.formatDate(now, DfUtils.COMPACT_DATE_TIME), buf, tail, 14);
        tail = copyField(2, buf, tail, 20);
        if ( FibreDevice.this.systemData != null ) {
            buf[tail++] = FibreDevice.this.systemData.getFieldType();
            tail = DfUtils.copyStringPadded(FibreDevice.this.systemData.describeField(-2), buf, tail, 15);
        }
        buf[tail++] = (byte) reportType;
        byte comm = 'D';
        // Bits 0x30000000 select a lowercase letter (d, l, e). When they are zero, global field -8
        // decides: "yes" gives 'E', "local" gives 'L', and anything else leaves 'D'.
        switch ( FibreDevice.this.getStatusFlags() & 0x30000000 ) {
            case 0x10000000:
                comm = 'd';
                break;
            case 0x20000000:
                comm = 'l';
                break;
            case 0x30000000:
                comm = 'e';
                break;
            default: {
                String gg = FibreDevice.this.getField(-8);
                if ( gg.equalsIgnoreCase("yes")) comm = 'E';
                else if ( gg.equalsIgnoreCase("local")) comm = 'L';
            }
        }
        buf[tail++] = comm;
        buf[219] = '\r';
        buf[220] = '\n';
        return buf;
    }

    /**
     * Returns addr + len whatever the string's length, so each field takes exactly its fixed
     * width.
     */
    private int copyField(int offset, byte[] buf, int addr, int len) {
        String xx = FibreDevice.this.fields[offset].toString();
        DfUtils.copyStringPadded(xx, buf, addr, len);
        return addr + len;
    }

    /**
     * Builds XML from the same values as the byte report. The type and vendor fall back to
     * "Unknown" without system data, and the IP is hidden under the same setting.
     */
    String buildXmlReport(char reportType) {
        StringBuffer buf = new StringBuffer();
        String tn = FibreDevice.this.systemData == null ? "Unknown" : FibreDevice.this.systemData.describeField(-1);
        String mod = FibreDevice.this.systemData == null ? "Unknown" : FibreDevice.this.systemData.describeField(-2);
        boolean hide = "yes".equalsIgnoreCase(ConfigManager.getStringOrDefault("HideIPaddresses", "no"));
        String ip = hide ?
                ConfigManager.getStringOrDefault("HiddenIPtext", "(hidden)") :
                FibreDevice.this.getPort(1).getIpAddress();
        buf.append("<?xml version=\"1.0\"?>\r\n");
        buf.append("<Report><Config><Unit>\r\n");
        buf.append(DfUtils.xmlElement("Type", mod));
        buf.append(DfUtils.xmlElement("Serial", FibreDevice.this.fields[2].toString()));
        buf.append(DfUtils.xmlElement("SiteID", FibreDevice.this.fields[3].toString()));
        buf.append(DfUtils.xmlElement("SiteName", FibreDevice.this.fields[0].toString()));
        buf.append(DfUtils.xmlElement("SiteLocation", FibreDevice.this.fields[1].toString()));
        buf.append(DfUtils.xmlElement("SiteIPAddress", ip));
        Date dd = new Date();
        buf.append(DfUtils.xmlElement("ReportTime", DfUtils.formatDate(dd, DfUtils.COMPACT_DATE_TIME)));
        dd = FibreDevice.this.getDate2(8);
        buf.append(DfUtils.xmlElement("LastCommunication", DfUtils.formatDate(dd, DfUtils.COMPACT_DATE_TIME)));
        // Here the offset is the buffer length just before the XferType element.
        sortIndex = buf.length();
        buf.append("<XferType>FTP   </XferType>");
        boolean err = (( FibreDevice.this.getStatusFlags() & 0xf ) == 2 );
        buf.append(DfUtils.xmlElement("CommError", err ? "True" : "False"));
        // Only 'I' gives "Incident"; any other character gives "Periodic".
        buf.append(DfUtils.xmlElement("ReportType", reportType == 'I' ? "Incident" : "Periodic"));
        String cd;
        switch ( FibreDevice.this.getStatusFlags() & 0x30000000 ) {
            case 0x10000000:
                cd = "LocalNo";
                break;
            case 0x20000000:
                cd = "LocalLocal";
                break;
            case 0x30000000:
                cd = "LocalYes";
                break;
            default:
                // For example, a field -8 value of "yes" gives "Globalyes"; the local cases map
                // 0x10000000, 0x20000000 and 0x30000000 to LocalNo, LocalLocal and LocalYes.
                cd = "Global" + FibreDevice.this.getField(-8);
        }
        buf.append(DfUtils.xmlElement("CommsErrorReporting", cd));
        buf.append(DfUtils.xmlElement("Vendor", tn));
        buf.append("</Unit></Config>\r\n");
        return buf.toString();
    }

    /**
     * Writes the loaded child entries before this record, then returns this record's address.
     */
    @Override
    public long loadAddress() {
        if (FibreDevice.this.primaryAddress != null) DataStore.writeRecord(FibreDevice.this.primaryAddress);
        if (FibreDevice.this.secondaryAddress != null) DataStore.writeRecord(FibreDevice.this.secondaryAddress);
        DataStore.writeRecord(this);
        return FibreDevice.this.address;
    }

    @Override
    void onChange() {
        // Polling is reset before the writes, but only when system data is loaded.
        if ( FibreDevice.this.systemData != null ) FibreDevice.this.systemData.resetPolling();
        DataStore.writeRecord(FibreDevice.this.primaryAddress);
        if (FibreDevice.this.secondaryAddress != null) DataStore.writeRecord(FibreDevice.this.secondaryAddress);
        DataStore.writeRecord(this);
    }

    /**
     * Emits one JavaScript assignment per line on the object named by name, with every value
     * escaped by escapeJs.
     */
    @Override
    protected String extraScript(String name) {
        StringBuilder ret = new StringBuilder(1000);
        ret.append(name + ".setType(\"").append(
                DfUtils.escapeJs(DeviceType.findByCode(FibreDevice.this.getStatusFlags()).getKey())).append("\");\r\n");
        // Device Serial Number
        ret.append(name + FIELD_NAMES[4]).append(
                "=\"" + DfUtils.escapeJs(FibreDevice.this.getField(2)) + "\";\r\n");
        // Only type 16 gets this flag, which is true when the serial is empty; for example, an
        // empty serial gives "=true;".
        if (( FibreDevice.this.getStatusFlags() & 0xff0 ) == DEVICE_TYPE_16 ) {
            ret.append(name + FIELD_NAMES[15]).append(
                  "=" + (FibreDevice.this.getField(2).length() < 1) + ";\r\n");
        }
        // Security ID
        ret.append(name + FIELD_NAMES[9]).append(
                "=\"" + DfUtils.escapeJs(FibreDevice.this.getField(FibreDevice.MENU_ITEM_16)) + "\";\r\n");
        // Telnet ID
        ret.append(name + FIELD_NAMES[16]).append(
                "=\"" + DfUtils.escapeJs(FibreDevice.this.getField(FibreDevice.MENU_ITEM_17)) + "\";\r\n");
        // Primary and secondary address entries
        HostIpEntry entry = FibreDevice.this.getPort(1);
        ret.append(name + FIELD_NAMES[5]).append(
                "=\"" + DfUtils.escapeJs(entry.getIpAddress()) + "\";\r\n");
        ret.append(name + FIELD_NAMES[6]).append(
                "=\"" + DfUtils.escapeJs(entry.getInterfaceName()) + "\";\r\n");
        entry = FibreDevice.this.getPort(2);
        if ( entry != null ) {
            ret.append(name + FIELD_NAMES[7]).append(
                    "=\"" + DfUtils.escapeJs(entry.getIpAddress()) + "\";\r\n");
            ret.append(name + FIELD_NAMES[8]).append(
                    "=\"" + DfUtils.escapeJs(entry.getInterfaceName()) + "\";\r\n");
        }
        return ret.toString();
    }

    /**
     * The first error replaces any warning message, and a warning sets the message only while no
     * error has been counted. For example, warning, warning, error keeps "Error: …" for that
     * error, while error then warning keeps the error.
     */
    void recordMessage(boolean err, String msg) {
        if ( err ) errorCount++;
        else warningCount++;
        if (( err ) && ( errorCount == 1 )) firstMessage = "Error: " + msg;
        if ( ! err && ( errorCount == 0 ) && ( warningCount == 1 )) firstMessage = "Warning: " + msg;
    }

    /**
     * Replace the device type bits of the status field with the
     * type bits of the flags passed in, and set the 0x20000 flag.
     */
    void setTypeFlags(int flags) {
        // For example, a field 6 value of 0x2005 with flags 0x110 gives 0x2005, then 0x2115, then
        // 0x22115.
        int xx = (int) FibreDevice.this.fields[6].getMaxLength() & ~0xff0;
        xx |= flags & 0xff0;
        xx |= FLAG_131072;
        ((FieldInt) FibreDevice.this.fields[6]).setValue(xx);
    }

    /**
     * Calls getSystemData, which may create and write a new system-data record when none is stored
     * yet.
     */
    @Override
    void showStorage2() {
        Logger.log(EVENT_CODE_BASE + 210, "");
        Logger.log(EVENT_CODE_BASE + 211, describe() + " Device Fibre: " + FibreDevice.this.toString());
        FibreDevice.this.getPort(1);
        FibreDevice.this.getSystemData();
        if (FibreDevice.this.primaryAddress != null) FibreDevice.this.primaryAddress.log("Port A");
        if ( FibreDevice.this.systemData != null ) Logger.log(EVENT_CODE_BASE + 212, "   " + FibreDevice.this.systemData.describe() + " " + FibreDevice.this.systemData);
    }
}
