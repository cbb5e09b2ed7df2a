/*
 * Represents one monitored storage array of several model families as a persistent record, holding
 * references to its port address records, a model-specific page-code record and an optional
 * config-control record. The 0xff0 bits of the status flags select the model, and that choice
 * decides which page-code class is created, which report file tag is used and whether log files
 * are fetched. Related records are loaded lazily from addresses kept in fields 12, 13, 14 and
 * FIELD_CONFIG_CONTROL and written back together by onChange. setChar turns the page data into a
 * zip report, and each entry is formatted by buildPacket.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Record type code 0x0101 is passed to the base class and used as DEVICE_CODE when walking
 * DataStore records of this kind.
 */
final class DfDevice extends Device
{
    private static final int LOG_BASE = 0x4268;
    /**
     * Model codes sit in bits 4 to 11 of the status flags, so they are tested with the mask 0xff0;
     * for example, 0x0b << 4 is 0xb0.
     */
    static final int TYPE_DF500 = 0x04 << 4;
    static final int TYPE_DF600 = 0x09 << 4;
    static final int TYPE_DF600H = 0x0a << 4;
    static final int TYPE_DF700 = 0x0b << 4;
    static final int TYPE_DF800 = 0x0c << 4;
    /**
     * 0x040000 marks that port B is configured, and setPortBLabel sets or clears it together with
     * field 13.
     */
    static final int FLAG_PORT_B = 0x040000;
    static final int FLAG_PORT_A = 0x080000;
    static final int FLAG_HTDF7H = 0x100000;
    static final int FIELD_PORT_A_TYPE = 16;
    static final int FIELD_PORT_B_TYPE = 17;
    static final int FIELD_PAGECODE_TYPE = 18;
    static final int FIELD_CONFIG_CONTROL = 19;
    static final int FIELD_SPARE = 20;
    static final int FIELD_INQUIRY = 21;
    static final int ID_REPORT_DATE = -10;
    static final int ID_SESSION_DATE = -11;
    /**
     * Display names are shared by all instances and filled once by initNames, so name-based
     * matching in setType2 and describeType depends on initNames having run.
     */
    private static String df500Name;
    private static String df600Name;
    private static String df600HName;
    private static String df700Name;
    private static String df800Name;
    /**
     * Returned by getSessionId when no valid session id is held; the same static array goes to
     * every caller, so it must not be written to.
     */
    private static byte EMPTY_SESSION_ID[] = {
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
        , 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
        , 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };
    private static char DEVICE_CODE[] = { '\u0101' };
    private HostIpEntry portA;
    private HostIpEntry portB;
    private PageCodeBase pageCode;
    private Date lastPollDate;
    private DfFileFetcher logFiles;
    private int reportIndex;
    private int mode;
    private Date lastSessionDate;
    private byte[] sessionId;
    boolean reportSent;
    boolean lastResult;
    boolean majorPollDone;
    private PageCodeStore configControl;
    /**
     * Holds one ASCII character naming the link, as cast to char in setChar's log: 70 by default,
     * 68 for a DialUp agent and 72 for HTTPS.
     */
    private byte connectionType;

/* Create NEW DF device */
    DfDevice(String name, String description, String location, String deviceType, String portA, String portB)
    {
        // The database record is allocated and written inside the DataStore lock, so field setup
        // and the first write happen as one step.
        super('\u0101');
        // Port A always gets an address record, and a blank value becomes the placeholder text
        // NOT_SET; port B is created only when a non-blank value is given.
        if (portA == null || portA.trim().length() < 1)
            portA = "NOT_SET";
        this.portA = new HostIpEntry(portA, 1);
        if (portB != null && portB.trim().length() > 0)
            this.portB = new HostIpEntry(portB, 1);
        synchronized (DataStore.lock)
        {
            address = DataStore.allocateRecord(type);
            initFields();
            fields[0].setValue(name);
            fields[1].setValue(description);
            fields[3].setValue(location);
            fields[4].setValue("New Entry");
            fields[FIELD_PORT_A_TYPE].setValue("*unknown");
            fields[FIELD_PORT_B_TYPE].setValue("None");
            ((LongField)fields[12]).setValue(this.portA.getAddress());
            ((LongField)fields[14]).setValue(0L);
            ((FieldInt)fields[6]).setValue(4101);
            if (deviceType != null && deviceType.length() > 0)
                setType2(deviceType);
            // 1052656 is 0x100ff0, which covers FLAG_HTDF7H and the whole model field.
            if ((getStatusFlags() & 0xff0) == TYPE_DF700)
                modifyStatus(1052656, 0);
            if (this.portB != null)
            {
                // 262144 is 0x40000 (FLAG_PORT_B), set only when a port B record exists, and its
                // address goes into field 13.
                modifyStatus(0, 262144);
                ((LongField)fields[13]).setValue(this.portB.getAddress());
            }
            DataStore.writeRecord(this);
        }
        // Runs after the type is set, because initLogs chooses by the model bits.
        initLogs();
    }

/* Read existing Device record from Data File */
    DfDevice(RandomAccessFile raf) throws IOException
    {
        super('\u0101');
        // Each field reads itself from the file in array order, so the field slots made by
        // initFields must match the stored layout exactly.
        initFields();
        for (int i = 0; i < fields.length; i++)
            fields[i].read(raf);
        initLogs();
        // Clears status bit 0x1000000 on every record loaded from file.
        modifyStatus(0x1000000, 0);
    }

    /**
     * A blank or null label removes port B (flag, address record and field 13). A non-blank label
     * updates the existing port B, or else creates one and sets FLAG_PORT_B. Only the remove and
     * create paths write the record here.
     */
    void setPortBLabel(String label)
    {
        if (label == null)
            label = "";
        label = label.trim();
        if (label.length() < 1)
        {
            if ((getStatusFlags() & 0x40000) != 0)
            {
                modifyStatus(0x40000, 0);
                if (portB != null)
                    portB.markDeleted();
                portB = null;
                ((LongField)fields[13]).setValue(0L);
                DataStore.writeRecord(this);
            }
        } else
        if ((getStatusFlags() & 0x40000) != 0)
        {
            portB.setIpAddress(label);
        } else
        {
            modifyStatus(0, 0x40000);
            portB = new HostIpEntry(label, 1);
            ((LongField)fields[13]).setValue(portB.getAddress());
            DataStore.writeRecord(this);
        }
    }

    private void initFields()
    {
        // The base class builds 21 generic field slots (indices 0 to 20), and slots 16 to 20 are
        // then replaced with typed fields for this device.
        super.initFields(21);
        fields[FIELD_PORT_B_TYPE] = new TextField("Account ID", 40);
        fields[FIELD_PAGECODE_TYPE] = new DateField("Major Poll", 0L);
        fields[FIELD_CONFIG_CONTROL] = new LongField("DF Config Control");
        fields[FIELD_SPARE] = new TextField("Spare", 24);
        fields[FIELD_PORT_A_TYPE] = new TextField("Inquiry Data", 8);
        initNames();
        // Mode -1 and epoch dates mean no mode is set and no poll or session has happened yet.
        mode = -1;
        lastSessionDate = new Date(0L);
        lastPollDate = new Date(0L);
        currentStatus = new FieldTable();
        connectionType = 70;
    }

    private static void initNames()
    {
        // Names are loaded only on the first call; the null check on df500Name guards all five.
        if (df500Name == null)
        {
            df500Name = ConfigManager.getStringOrDefault("DF500name", "9200");
            df600Name = ConfigManager.getStringOrDefault("DF600name", "9500");
            df600HName = ConfigManager.getStringOrDefault("DF600Hname", "9580");
            df700Name = DfLayout.getDefaultModelLabel();
            df800Name = DfPageLayout.defaultTypeLabel();
        }
    }

    private void initLogs()
    {
        // Only the DF700 and DF800 models fetch log files, so only they get a DfFileFetcher at
        // construction or load.
        switch (getStatusFlags() & 0xff0)
        {
        case TYPE_DF700:
        case TYPE_DF800:
            if (logFiles == null)
                logFiles = new DfFileFetcher(this);
            break;
        }
    }

    @Override
    void markDeleted()
    {
        // Owned records (both ports and the page code) are marked deleted before the device's own
        // record.
        Logger.log(0x43f8, "DF Delete");
        if (portB != null)
            portB.markDeleted();
        if (portA != null)
            portA.markDeleted();
        if (pageCode != null)
            pageCode.markDeleted();
        super.markDeleted();
    }

    /**
     * Index 1 clears port A and index 2 clears port B, zeroing the stored address in field 12 or
     * 13. Any other index changes nothing but still rewrites the record.
     */
    void clearPort(int portIndex)
    {
        if (portIndex == 1)
        {
            portA.markDeleted();
            portA = null;
            ((LongField)fields[12]).setValue(0L);
        } else
        if (portIndex == 2)
        {
            portB.markDeleted();
            portB = null;
            ((LongField)fields[13]).setValue(0L);
        }
        DataStore.writeRecord(this);
    }

    /**
     * Discards the current page-code record and zeroes its address, so the next getPageCode call
     * creates a fresh one for the current model.
     */
    void loadConfig()
    {
        if (pageCode != null)
            pageCode.markDeleted();
        pageCode = null;
        ((LongField)fields[14]).setValue(0L);
        DataStore.writeRecord(this);
    }

    /**
     * Returns two slots, each a space until filled. Bit 0 of one page-code data byte (offset 5, or
     * 0x183 for DF500) picks the slot that gets the page code's own letter. The other slot gets
     * 'B' when that letter is 'A' and port B exists, or else 'A' when port A exists. For example,
     * code 'B' with bit 0 set gives result[1]='B' and, when port A exists, result[0]='A'.
     */
    char[] getPortLetters()
    {
        char result[] = new char[2];
        result[0] = 32;
        result[1] = 32;
        int portIndex = 0;
        int offset = 5;
        switch (getStatusFlags() & 0xff0)
        {
        case TYPE_DF500:
            offset = 0x183;
            break;
        }
        PageCodeBase pc = getPageCode();
        if (pc != null)
        {
            portIndex = pc.getData()[offset] & 1;
            result[portIndex] = pc.code;
            if (result[portIndex] == 'A')
            {
                if (portB != null)
                    result[portIndex ^ 1] = 'B';
            } else
            if (portA != null)
                result[portIndex ^ 1] = 'A';
        }
        return result;
    }

/* Device XML showing A ports and then B ports */
    @Override
    String getTypeName()
    {
        // Builds the storage XML: report section 1, then port A, then port B as index 2, then
        // report section 2, with absent ports left out.
        StringBuilder sb = new StringBuilder(600);
        sb.append("<Device type=\"Storage\">\r\n");
        sb.append(buildReport(1));
        if (portA != null)
            sb.append(portA.toXml(1));
        if (portB != null)
            sb.append(portB.toXml(2));
        sb.append(buildReport(2));
        return sb.toString();
    }

    @Override
    Date getDate2(int index)
    {
        // The two negative ids are kept only in memory; FIELD_PAGECODE_TYPE (the Major Poll field)
        // reads the stored date.
        switch (index)
        {
        case ID_SESSION_DATE:
            return lastSessionDate;

        case ID_REPORT_DATE:
            return lastPollDate;

        case FIELD_PAGECODE_TYPE:
            return ((DateField)fields[index]).getDate();
        }
        return super.getDate2(index);
    }

    @Override
    String getField(int index)
    {
        // Virtual ids: -32 gives field 17's text, -31 the model label and -30 an empty string; all
        // other ids go to the base class.
        switch (index)
        {
        case -32:
            return fields[FIELD_PORT_B_TYPE].toString();

        case -31:
            return getTypeName2();

        case -30:
            return "";
        }
        return super.getField(index);
    }

    static Device findStatic()
    {
        // Starts the DEVICE_CODE walk from null to get the first record of this kind; copy
        // continues the walk from this instance.
        return (DfDevice)DataStore.getNext2(null, DEVICE_CODE);
    }

    int getReportIndex()
    {
        return reportIndex;
    }

    int getMode()
    {
        return mode;
    }

    Device copy()
    {
        return (DfDevice)DataStore.getNext2(this, DEVICE_CODE);
    }

    int getDeviceType()
    {
        // The value from fields[6].getMaxLength() is masked with 0xff0 to give the model code
        // compared with the TYPE_ constants.
        return (int)fields[6].getMaxLength() & 0xff0;
    }

    String getTypeName2()
    {
        // Only loads an existing page-code record and never creates one. DF700 and DF800 labels
        // come from that record when present and otherwise from the layout defaults.
        if (pageCode == null)
            pageCode = (PageCodeBase)DataStore.getRecordAt(fields[14].getMaxLength());
        switch (getDeviceType())
        {
        case TYPE_DF500:
            return df500Name;

        case TYPE_DF600:
            return df600Name;

        case TYPE_DF600H:
            return df600HName;

        case TYPE_DF700:
            return pageCode == null ? DfLayout.getDefaultModelLabel() : ((DfLayout)pageCode).getModelLabel();

        case TYPE_DF800:
            return pageCode == null ? DfPageLayout.defaultTypeLabel() : ((DfPageLayout)pageCode).typeLabel();
        }
        return "unknown";
    }

    @Override
    boolean setFlag(boolean showall)
    {
        // Once reportSent is set, every call returns true without checking the time again, for as
        // long as the flag stays set.
        if (reportSent)
        {
            lastResult = true;
            return lastResult;
        }
        // Only DF800 devices in show-all mode are checked; every other case returns false.
        if (showall && getDeviceType() == TYPE_DF800)
        {
            Date now = new Date();
            long elapsed = now.getTime() - getDate2(FIELD_PAGECODE_TYPE).getTime();
/* 
* Do not send daily report within half a day of last report
*/
            if (elapsed < 43200000L)
            {
                lastResult = false;
                return lastResult;
            }
            // The first four digits of the time are read as HHMM and turned into minutes, plus
            // pollMajorInterval. For example, 14:30 with an interval of 30 gives 600+240+30+0+30 =
            // 900. Values above 1440 wrap back into the day.
            String date = DfUtils.formatDate(now, DfUtils.COMPACT_TIME);
            int minuteValue = pollMajorInterval;
            for (int i = 0; i < 4; i++)
            {
                int nextChar = date.charAt(i) - 48;
                switch (i)
                {
                case 0:
                    minuteValue += nextChar * 10 * 60;
                    break;

                case 1:
                    minuteValue += nextChar * 60;
                    break;

                case 2:
                    minuteValue += nextChar * 10;
                    break;

                default:
                    minuteValue += nextChar;
                    break;
                }
            }
            if (minuteValue > 1440)
                minuteValue -= 1440;
            // The result is true only once the shifted time of day is past dailyCallTime, and a
            // true result latches reportSent.
            lastResult = minuteValue > dailyCallTime;
        } else
        {
            lastResult = false;
        }
        if (lastResult)
            reportSent = true;
        return lastResult;
    }

    PageCodeBase getPageCode()
    {
        if (pageCode != null)
            return pageCode;
        // The value of fields[14].getMaxLength() serves as the page-code record address, and zero
        // means none has been created.
        long addr = fields[14].getMaxLength();
        if (addr == 0L)
        {
            switch (getDeviceType())
            {
            case TYPE_DF500:
                pageCode = new SdramConfig();
                break;

            case TYPE_DF600:
                pageCode = new DeviceConfigPage();
                break;

            case TYPE_DF600H:
                pageCode = new PortTable();
                break;

            case TYPE_DF700:
                // The FLAG_HTDF7H bit (0x100000) is passed on, so the layout can tell the two
                // DF700 variants apart.
                pageCode = new DfLayout(getStatusFlags() & 0x100000);
                break;

            case TYPE_DF800:
                pageCode = new DfPageLayout();
                break;

            default:
                // An unknown model logs an error and returns null without storing anything, so
                // callers must handle null.
                Logger.log(0x44c1, "LOGIC ERROR! getPageCode33(): 0x" + DfUtils.toHex(getStatusFlags(), 8));
                return null;
            }
            ((LongField)fields[14]).setValue(pageCode.getAddress());
        } else
        {
            pageCode = (PageCodeBase)DataStore.getRecordAt(addr);
        }
        return pageCode;
    }


/* Gets or creates the config control record */
    PageCodeStore getConfigControl()
    {
        // Same lazy pattern as getPageCode: the cached object, then the stored address, then a new
        // PageCodeStore whose address goes into the config-control field.
        if (configControl != null)
            return configControl;
        long addr = fields[FIELD_CONFIG_CONTROL].getMaxLength();
        if (addr == 0L)
        {
            configControl = new PageCodeStore(this);
            ((LongField)fields[FIELD_CONFIG_CONTROL]).setValue(configControl.getAddress());
        } else
        {
            configControl = (PageCodeStore)DataStore.getRecordAt(addr);
        }
        return configControl;
    }

    byte[] getPageData(int pageNum)
    {
        PageCodeBase page33 = getPageCode();
        if (page33 == null)
            return null;
        // Page 51 is served from the page-code record's own data; other pages come from fetchPage,
        // and a missing record gives null.
        if (pageNum == 51)
            return page33.getData();
        ByteArrayRecord record = page33.fetchPage(pageNum);
        if (record == null)
            return null;
        return record.getData();
    }

    @Override
    HostIpEntry getPort(int index)
    {
        // Index -1 picks port 1 when FLAG_PORT_A is set, else port 2. Any other index besides 1
        // and 2 picks the opposite: port 2 when the flag is set, else port 1.
        if (index == -1)
            if ((getStatusFlags() & 0x80000) != 0)
                index = 1;
            else
                index = 2;
        if (index != 1 && index != 2)
            if ((getStatusFlags() & 0x80000) != 0)
                index = 2;
            else
                index = 1;
        if (index == 1)
        {
            // Ports are resolved from the addresses in fields 12 and 13 on first use and cached.
            if (portA == null)
                portA = (HostIpEntry)DataStore.getRecordAt(fields[12].getMaxLength());
            return portA;
        }
        if (portB == null)
            portB = (HostIpEntry)DataStore.getRecordAt(fields[13].getMaxLength());
        return portB;
    }

    byte[] getSessionId()
    {
        // A session id is used only when exactly 32 bytes are held.
        if (sessionId != null && sessionId.length == 32)
            return sessionId;
        else
            return EMPTY_SESSION_ID;
    }

    int getPortCount()
    {
        // Reports 2 ports when FLAG_PORT_A is set and 1 otherwise.
        return (getStatusFlags() & 0x80000) == 0 ? 1 : 2;
    }

    @Override
    void setChar(char pollType)
    {
        // Every path after beginHold ends with endHold: the unknown-model return, the normal end
        // and the IOException path.
        if (!isReportable())
            return;
        Transport.beginHold();
        boolean written = false;
        // The first enabled agent decides connectionType. If no agent is enabled, the value from
        // the previous report stays.
        Enumeration enumeration = Transport.getAgents();
        do
        {
            if (!enumeration.hasMoreElements())
                break;
            Transport agent = (Transport)enumeration.nextElement();
            if (agent.enabled)
            {
                if (agent.getAgentType().equals("DialUp"))
                    connectionType = 68;
                else
                if (agent.getAgentType().equals("HTTPS"))
                    connectionType = 72;
                else
                    connectionType = 70;
                break;
            }
        } while (true);
        StringBuilder log = new StringBuilder("Report x");
        log.append(DfUtils.toHex(getAddress(), 8));
        log.append(" '");
        log.append((char)connectionType);
        log.append("' PCs: ");
        String reportName = "unknown";
        ReportFile rf = null;
        ZipOutputStream zos = null;
        try
        {
            String tag;
            int typeCode = getStatusFlags() & 0xff0;
            switch (typeCode)
            {
            case TYPE_DF500:
                tag = "htdf5";
                break;

            case TYPE_DF600:
                tag = "htdf6";
                break;

            case TYPE_DF600H:
                tag = "htdf6h";
                break;

            case TYPE_DF700:
                if ((getStatusFlags() & 0x100000) == 0)
                    tag = "htdf7";
                else
                    tag = "htdf7h";
                break;

            case TYPE_DF800:
                tag = ((DfPageLayout)getPageCode()).getModelName();
                break;

            default:
                Logger.log(0x445e, "Invalid Device Type: 0x" + DfUtils.toHex(typeCode, 8));
                Transport.endHold();
                return;
            }
            // The report file name must start with zipName plus one separator character and end
            // with a 4-character extension. The suffix keeps what lies between them behind a dot:
            // for example, htdf5zip_0042.zip gives .0042, which is added to every entry name.
            String zipName = tag + "zip";
            rf = new ReportFile(this, zipName, pollType);
            zos = new ZipOutputStream(rf.getOutputStream());
            reportName = rf.toString();
            String suffix = rf.getField(8);
            suffix = "." + suffix.substring(zipName.length() + 1, suffix.length() - 4);
            int pageList[] = getPageCode().pageCodeList();
            for (int idx = 0; idx < pageList.length; idx++)
            {
                int pageCode = pageList[idx];
                String fileName = tag + 'p';
                switch (pageCode)
                {
                // Page 15957 is skipped when its first six bytes exist and are all zero. Otherwise
                // the case falls through on purpose and gets the 3E prefix like the grouped pages.
                case 15957:
                    byte data[] = getPageData(pageCode);
                    int b = 0;
                    for (; data != null && b < data.length && b < 6; b++)
                        if (data[b] != 0)
                            break;

                    if (b >= 6)
                    {
                        log.append(" Not 3E55!");
                        break;
                    }

                case 15896: 
                case 15925: 
                case 16016: 
                case 16020: 
                case 16059: 
                    // Falls through on purpose into default, which adds the hex page code and
                    // writes the entry.
                    fileName = fileName + "3E";

                default:
                    fileName = fileName + DfUtils.toHex(pageCode, 2);
                    log.append(' ');
                    log.append(DfUtils.toHex(pageCode, pageCode >= 256 ? 4 : 2));
                    // Reset before buildPacket, which sets sortIndex to the offset of the
                    // connection-type byte.
                    sortIndex = -1;
                    byte pageData[] = getPageData(pageCode);
                    if (pageData == null)
                    {
                        log.append(" NoData");
                        break;
                    }
                    zos.putNextEntry(new ZipEntry(fileName + suffix));
                    zos.write(buildPacket(pageData, pollType));
                    // Tracks whether any page entry was written; closeReport gets this so an empty
                    // report can be told apart.
                    written = true;
                    break;
                }
            }

// Add config control files to zip
            if (typeCode == TYPE_DF800 && configControl == null && fields[FIELD_CONFIG_CONTROL].getMaxLength() != 0L)
                getConfigControl();
            if (typeCode == TYPE_DF800 && configControl != null)
            {

                String newName;
                // Scans up to 500 slots. Null names are skipped, names already logged followed by
                // a space count as duplicates and are skipped, and *end* stops the scan; the
                // duplicate check runs before the *end* check.
                for (int idx = 0; idx < 500; idx++)
                {
                    newName = configControl.pageName(idx);
                    if (newName == null)
                        continue;
                    String modName = newName + ' ';
                    if (log.indexOf(modName) > 0)
                    {
                        log.append("Dup:" + modName);
                        continue;
                    }
                    if ("*end*".equals(newName))
                        break;
                    zos.putNextEntry(new ZipEntry(tag + newName + suffix));
                    configControl.copyPageToZip(zos, idx);
                    log.append(' ');
                    log.append(newName);
                }
            }
            zos.close();
            rf.closeReport(written);
        }
        catch (IOException ee)
        {
            // On a write failure the stream is closed with any second error ignored, and the
            // report is closed as not written.
            Logger.log(0x44c3, "FAILED TO WRITE REPORT [" + reportName + "]: " + ee);
            written = false;
            if (zos != null)
            {
                try
                {
                    zos.close();
                }
                catch (IOException ce)
                {
                }
            }
            if (rf != null)
                rf.closeReport(false);
        }
        Logger.log(0x42d4, log.toString());
        Transport.endHold();
    }

/* Load port and page code references */
    void loadReferences()
    {
        // Resolves all three linked records from their stored addresses without creating any.
        if (portA == null)
            portA = (HostIpEntry)DataStore.getRecordAt(fields[12].getMaxLength());
        if (portB == null)
            portB = (HostIpEntry)DataStore.getRecordAt(fields[13].getMaxLength());
        if (pageCode == null)
            pageCode = (PageCodeBase)DataStore.getRecordAt(fields[14].getMaxLength());
    }

    @Override
    void onChange()
    {
        // Writes linked records together with the device. Port A is written unconditionally; the
        // other records only when present.
        if (pageCode != null)
            DataStore.writeRecord(pageCode);
        DataStore.writeRecord(portA);
        if (portB != null)
            DataStore.writeRecord(portB);
        DataStore.writeRecord(this);
        if (configControl != null)
            DataStore.writeRecord(configControl);
    }

/* Build host report record */
    byte[] buildPacket(byte page33[], char pollType)
    {
        // For DF500, a first data byte of 58 or 48 uses the normal layout, 51 selects the short
        // layout, and any other first byte selects it only when the data is 464 bytes long.
        boolean offset = false;
        if ((getStatusFlags() & 0xff0) == TYPE_DF500)
            switch (page33[0])
            {
            case 58:
            case 48:
                break;

            case 51:
                offset = true;
                break;

            default:
                if (page33.length == 464)
                    offset = true;
                break;
            }
        // The short layout shifts the page data by one byte and leaves out 97 bytes of tail. For
        // example, normal layout needs 22 + data length + 157 bytes and short layout 23 + data
        // length + 60, and the writes below fill these exactly.
        int baseLen = 22;
        if (offset)
            baseLen++;
        int buflen = baseLen + page33.length;
        buflen += 60;
        boolean blockIp = "yes".equalsIgnoreCase(ConfigManager.getStringOrDefault("HideIPaddresses", "no"));
        if (!offset)
            buflen += 97;
        byte buf[] = new byte[buflen];
        // The buffer is space-filled first, so skipped or short values end up as space padding.
        Arrays.fill(buf, (byte)32);
        String date = DfUtils.formatDate(new Date(), DfUtils.SHORT_DATE_TIME);
        DfUtils.copyStringPadded(date, buf, 0, 12);
        writeString(3, buf, 12, 7);
        // The byte just before the page data is 'A' (65), or 'B' (66) when FLAG_PORT_A is set.
        buf[baseLen - 1] = 65;
        if ((getStatusFlags() & 0x80000) != 0)
            buf[baseLen - 1] = 66;
        for (int i = 0; i < page33.length; i++)
            buf[baseLen + i] = page33[i];
        int len = page33.length;
        int i = writeString(2, buf, baseLen + len, offset ? 5 : 8);
        buf[i++] = (byte)pollType;
        // Default byte 68 is replaced by 100, 108 or 101 for the three values of status bits
        // 0x30000000. When those bits are zero, it becomes 69 or 76 if virtual field -8 reads yes
        // or local.
        buf[i++] = 68;
        switch (getStatusFlags() & 0x30000000)
        {
        case 268435456: 
            buf[i - 1] = 100;
            break;

        case 536870912: 
            buf[i - 1] = 108;
            break;

        case 805306368: 
            buf[i - 1] = 101;
            break;

        default:
            String conn = getField(-8);
            if (conn.equalsIgnoreCase("yes"))
                buf[i - 1] = 69;
            else
            if (conn.equalsIgnoreCase("local"))
                buf[i - 1] = 76;
        }
        // Nine bytes after the connection byte are left as spaces.
        i += 9;
        i = writeString(0, buf, i, 16);
        i = writeString(1, buf, i, 16);
        // In the normal layout, two 40-byte address slots follow: both hold the HiddenIPtext value
        // when HideIPaddresses is yes, otherwise the port 1 and port 2 addresses.
        if (!offset)
            if (blockIp)
            {
                String replace = ConfigManager.getStringOrDefault("HiddenIPtext", "(hidden)");
                i = DfUtils.copyStringPadded(replace, buf, i, 40);
                i = DfUtils.copyStringPadded(replace, buf, i, 40);
            } else
            {
                i = writeKeyword(1, buf, i);
                i = writeKeyword(2, buf, i);
            }
        i = writeString(16, buf, i, 8);
        // Offset of the connection-type byte. The next byte copies the port letter only when the
        // low status nibble is 2, and otherwise stays a space.
        sortIndex = i;
        buf[i++] = connectionType;
        if ((getStatusFlags() & 0xf) == 2)
            buf[i] = buf[baseLen - 1];
        i++;
        // Only the normal layout carries a 14-character date from field 8 before the closing CR
        // LF.
        if (!offset)
        {
            String date3 = DfUtils.formatDate(getDate2(8), DfUtils.COMPACT_DATE_TIME);
            i = DfUtils.copyStringPadded(date3, buf, i, 14);
        }
        buf[i++] = 13;
        buf[i] = 10;
        return buf;
    }

    /**
     * Writes a field's text padded into a fixed width and returns the offset just past it, so
     * calls can be chained.
     */
    private int writeString(int index, byte buf[], int offs, int len)
    {
        String s = fields[index].toString();
        DfUtils.copyStringPadded(s, buf, offs, len);
        offs += len;
        return offs;
    }

    /**
     * Always moves 40 bytes ahead, leaving the slot as spaces when the port is missing.
     */
    private int writeKeyword(int index, byte buf[], int offs)
    {
        HostIpEntry entry = getPort(index);
        if (entry != null)
        {
            String src = entry.getIpAddress();
            DfUtils.copyStringPadded(src, buf, offs, 40);
        }
        offs += 40;
        return offs;
    }

    @Override
    protected String extraScript(String indent)
    {
        // Emits assignment lines for a JavaScript description. Port 1 must exist, since its result
        // is used without a null check, while port 2 lines appear only when that port is present.
        StringBuilder sb = new StringBuilder(1000);
        sb.append(indent + ".setType(\"" + DfUtils.escapeJs(getField(15)) + "\");\r\n");
        HostIpEntry port = getPort(1);
        sb.append(indent + FIELD_NAMES[5] + "=\"" + DfUtils.escapeJs(port.getIpAddress()) + "\";\r\n");
        sb.append(indent + FIELD_NAMES[6] + "=\"" + DfUtils.escapeJs(port.getInterfaceName()) + "\";\r\n");
        port = getPort(2);
        if (port != null)
        {
            sb.append(indent + FIELD_NAMES[7] + "=\"" + DfUtils.escapeJs(port.getIpAddress()) + "\";\r\n");
            sb.append(indent + FIELD_NAMES[8] + "=\"" + DfUtils.escapeJs(port.getInterfaceName()) + "\";\r\n");
        }
        sb.append(indent + FIELD_NAMES[9] + "=\"" + DfUtils.escapeJs(getField(17)) + "\";\r\n");
        return sb.toString();
    }

    @Override
    void setDate2(int index)
    {
        switch (index)
        {
        case ID_SESSION_DATE:
            lastSessionDate = new Date();
            break;

        case ID_REPORT_DATE:
            lastPollDate = new Date();
            break;

        case FIELD_PAGECODE_TYPE:
            ((DateField)fields[index]).setDate(new Date());
            break;

        default:
            super.setDate2(index);
            break;
        }
    }

    /**
     * Sets either in-memory date to a given value; other indexes are ignored.
     */
    void setDate3(int index, Date d)
    {
        if (index == ID_REPORT_DATE)
            lastPollDate = d;
        else
        if (index == ID_SESSION_DATE)
            lastSessionDate = d;
    }

    void setReportIndex(int reportIndex)
    {
        this.reportIndex = reportIndex;
    }

    void setMode(int mode)
    {
        this.mode = mode;
    }

    void setPageCode(PageCodeBase page)
    {
        // Null and the current page are ignored. Otherwise the old record is marked deleted and
        // field 14 points to the new one.
        if (page == null)
            return;
        if (page == pageCode)
            return;
        if (pageCode != null)
            pageCode.markDeleted();
        pageCode = page;
        ((LongField)fields[14]).setValue(pageCode.getAddress());
    }

    void setSessionId(byte data[], int offs)
    {
        // Needs 32 bytes from offs; with fewer, it logs and keeps the previous id and session
        // date.
        if (offs + 32 > data.length)
        {
            Logger.log(0x44c6, "Not Enough Data for Session ID !");
            return;
        }
        sessionId = new byte[32];
        for (int i = 0; i < sessionId.length; i++)
            sessionId[i] = data[offs + i];

        // -11 is ID_SESSION_DATE, so storing an id also stamps the session time.
        setDate2(-11);
    }

    void setType2(String desc)
    {
        // DF600H is tested before DF600 because the longer name also starts with the shorter one.
        // Aliases and the configured display names are then compared whole, ignoring case, and a
        // description that matches nothing leaves type 0.
        String upDesc = desc.toUpperCase();
        int type = 0;
        if (upDesc.startsWith("DF800"))
            type = 0xc0;
        else
        if (upDesc.startsWith("DF700"))
            type = 0xb0;
        else
        if (upDesc.startsWith("DF600H"))
            type = 0xa0;
        else
        if (upDesc.startsWith("DF600"))
            type = 0x90;
        else
        if (upDesc.startsWith("DF500"))
            type = 0x40;
        else
        if (desc.equalsIgnoreCase("df"))
            type = 0;
        else
        if (desc.equalsIgnoreCase("ams2k"))
            type = 0xc0;
        else
        if (desc.equalsIgnoreCase("sms"))
            type = 0xc0;
        else
        if (desc.equalsIgnoreCase("wms"))
            type = 0xb0;
        else
        if (desc.equalsIgnoreCase(df800Name))
            type = 0xc0;
        else
        if (desc.equalsIgnoreCase(df700Name))
            type = 0xb0;
        else
        if (desc.equalsIgnoreCase(df600HName))
            type = 0xa0;
        else
        if (desc.equalsIgnoreCase(df600Name))
            type = 0x90;
        else
        if (desc.equalsIgnoreCase(df500Name))
            type = 0x40;
        if (ConfigManager.isFlagSet(8))
            Logger.log(0x42d0, "New Type " + desc + ", 0x" + DfUtils.toHex(type, 8) + ", replaces 0x" + DfUtils.toHex(getDeviceType(), 8));
        // The page-code record is replaced only when the model changes and one is already loaded;
        // DF700 and DF800 also get a log fetcher.
        switch (type)
        {
        case TYPE_DF500:
            if (getDeviceType() != TYPE_DF500 && pageCode != null)
            {
                setPageCode(new SdramConfig());
                DataStore.writeRecord(this);
            }
            break;

        case TYPE_DF600:
            if (getDeviceType() != TYPE_DF600 && pageCode != null)
            {
                setPageCode(new DeviceConfigPage());
                DataStore.writeRecord(this);
            }
            break;

        case TYPE_DF600H:
            if (getDeviceType() != TYPE_DF600H && pageCode != null)
            {
                setPageCode(new PortTable());
                DataStore.writeRecord(this);
            }
            break;

        case TYPE_DF700:
            if (getDeviceType() != TYPE_DF700 && pageCode != null)
            {
                setPageCode(new DfLayout());
                DataStore.writeRecord(this);
            }
            if (logFiles == null)
                logFiles = new DfFileFetcher(this);
            break;

        case TYPE_DF800:
            if (getDeviceType() != TYPE_DF800 && pageCode != null)
            {
                setPageCode(new DfPageLayout());
                DataStore.writeRecord(this);
            }
            if (logFiles == null)
                logFiles = new DfFileFetcher(this);
            break;

        default:
            if (!desc.equalsIgnoreCase("df") && !desc.equalsIgnoreCase("ams"))
                Logger.log(0x44c4, "TYPE UNKNOWN: " + desc);
            break;
        }
        // 4080 is 0xff0, so the model field is replaced by the new code, and an unrecognised name
        // clears it to 0.
        modifyStatus(4080, type);
    }

    String getLogHtml()
    {
        if (logFiles == null)
            return "<p>No Log Files Available.</p>";
        else
            return logFiles.buildHtmlForm();
    }

    @Override
    void showStorage2()
    {
        Logger.log(0x433a, "");
        Logger.log(0x433b, describe() + " Device DF: " + toString());
        // Resolves the ports and page code first so the dump shows them; getConfigControl can
        // create a config-control record if none is stored.
        getPort(1);
        getPort(2);
        getPageCode();
        if (portA != null)
            portA.log("Port A");
        if (portB != null)
            portB.log("Port B");
        if (pageCode != null)
            pageCode.dumpPages("PageCode 33");
        else
            Logger.log(0x433c, "  No PageCode 33");
        if (getConfigControl() != null)
            configControl.logDebug("Config Control");
    }

    void appendLog(String file)
    {
        // Creates a fetcher on demand, so any model can start a fetch this way.
        if (logFiles == null)
            logFiles = new DfFileFetcher(this);
        logFiles.startFetch(file);
    }

    void updatePorts()
    {
        if ((getStatusFlags() & 0xff0) == TYPE_DF700)
        {
            if (logFiles == null)
                logFiles = new DfFileFetcher(this);
            logFiles.refreshEntries();
        }
        // Clears FLAG_PORT_A when it is set; otherwise sets it only when a port 2 record resolves.
        if ((getStatusFlags() & 0x80000) != 0)
            modifyStatus(0x80000, 0);
        else
        if (getPort(2) != null)
            modifyStatus(0, 0x80000);
    }

    /**
     * Maps a file name prefix to a package description. htdf6h is tested before htdf6 so the
     * longer prefix wins, and the dfn and dfd names need at least 13 characters for the substring
     * of characters 9 to 12.
     */
    static String describeType(String fileName)
    {
        initNames();
        String end = " Package";
        if (fileName.startsWith("htdf8"))
            return df800Name + end;
        if (fileName.startsWith("htdf7"))
            return df700Name + end;
        if (fileName.startsWith("htdf7h"))
            return df700Name + end;
        if (fileName.startsWith("htdf6h"))
            return df600HName + end;
        if (fileName.startsWith("htdf6"))
            return df600Name + end;
        if (fileName.startsWith("htdf5"))
            return df500Name + end;
        if (fileName.startsWith("dfst"))
            return "Simple Trace";
        if (fileName.startsWith("dfn"))
            return "DF NAS Log Normal " + fileName.substring(9, 13);
        if (fileName.startsWith("dfd"))
            return "DF NAS Log Detail " + fileName.substring(9, 13);
        else
            return "Unknown";
    }
}
