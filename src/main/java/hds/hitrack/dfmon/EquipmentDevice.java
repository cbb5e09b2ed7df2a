package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Equipment device polled over a TL1 telnet session. It keeps live alarm and equipment lists, maps
 * them onto the device status, and writes incident or periodic XML reports.
 */
final class EquipmentDevice extends LocalDirectoryStore
{
    static final int USER_ID_FIELD = 16;
    static final int FIELD_COUNT2 = 17;
    private static final int DEFAULT_TIMEOUT = 90000;

    private static int alarmHours = 168; // one week

    private Tl1Session session;
    private FileStoreDevice poller;
    private LinkedList alarms;
    private LinkedList equipment;
    private boolean alarmsChanged;

    /** Build a new Adva device definition.
     * @param name our site name.
     * @param location our site location.
     * @param id user defined site id.
     * @param host our host name or ip address.
     * @param userId user id for logging into device via telnet.
     */
    EquipmentDevice(String name, String location, String id, String host, String userId)
    {
        // initDevice must run before any field access. It sets the count to FIELD_COUNT2 and
        // creates field 16, which the base count does not cover.
        super('\u0134');
        initDevice();
        // An empty or blank host is stored as "NOT_SET" so that primaryAddress is never built from an
        // empty address.
        String ipAddress = host.trim();
        if (ipAddress == null || ipAddress.length() < 1)
            ipAddress = "NOT_SET";
        primaryAddress = new HostIpEntry(ipAddress, 1);
        
        // Describing the type, filling the fields and writing the record all happen under the
        // registry lock, so the new record is written complete.
        synchronized(DataStoreRegistry.lock)
        {
            address = DataStoreRegistry.describeType(type);
            fields[0].setValue(name);
            fields[1].setValue(location);
            fields[3].setValue(id);
            fields[USER_ID_FIELD].setValue(userId);
            fields[4].setValue("New Entry");
            ((LongField)fields[12]).setValue(primaryAddress.getAddress());
            ((FieldInt)fields[6]).setValue(12357);
            DataStoreRegistry.writeRecord(this);
        }
        loadConfig();
    }
    
    /** Activate our adva device from fields read from device registry
     * @param input a fully positioned device record.
     */
    EquipmentDevice(RandomAccessFile input) throws IOException
    {
        super('\u0134');
        initDevice();
        // Fields are read in array order from the already positioned record, including the UserId
        // field that initDevice added.
        for (int i = 0; i < fields.length; i++)
            fields[i].read(input);
        loadConfig();  // and configure our post read() stuff
    }
    
    /** Initialize our collections
     */
    private void loadConfig()
    {
        alarms = new LinkedList();
        equipment = new LinkedList();
    }

    /** Walks the alarm list; currently has no effect.
     * @param alarm an alarm, accredited to this device
     */
    void reviewAlarm(Alarm alarm)
    {
        ListIterator it = alarms.listIterator(); 
        while (it.hasNext())
        {
            Alarm old = (Alarm)it.next();
        }
    }
    
    /** Initialize our fields.
     */
    private void initDevice()
    {
        super.initFields(FIELD_COUNT2);
        fields[16] = new TextField("UserId", 30);
    }
    
    /** Assures that the device's status field correctly reflects the
     * first reported error, as well as a count of errors.
     * Also logs an incident report when errors are present.
     * @return true if an incident report will be required.
     */
    boolean reportErrors()
    {
        // errstr gathers the status-error text and errstr2 the incident text. The two counts
        // decide how each summary is shortened.
        boolean result = false;
        int statusErrors = 0;
        int errors = 0;
        StringBuilder errstr = new StringBuilder();
        StringBuilder errstr2 = new StringBuilder();
        
        // we are counting all changed states as warnings
        // and building the incident report at the same time
        Iterator it = equipment.iterator();
        while (it.hasNext())
        {
            Equipment equip = (Equipment)it.next();
            if (equip.isFaultedAndDirty())
            {
                ++errors;
                if (errstr2.length() > 0)
                    errstr2.append(", ");
                errstr2.append(equip.toString());
            }
            // status errors include only faulted equipment
            if (equip.hasFaultText())
            {
                ++statusErrors;
                if (errstr.length() > 0)
                    errstr.append(", ");
                errstr.append(equip.toString());
            }
        }
        it = alarms.iterator();
        while (it.hasNext())
        {
            Alarm alarm = (Alarm)it.next();
            if (alarm.isActive())
            {
                ++errors;
                if (errstr2.length() > 0)
                    errstr2.append(", ");
                errstr2.append(alarm.toString());
            }
            // describe it as a status error
            if (alarm.isRemovable())
            {
                ++statusErrors;
                if (errstr.length() > 0)
                    errstr.append(", ");
                errstr.append(alarm.toString());
            }
        }
        
        // Summaries are shortened by count. One status error shows its text, more show "N Errors".
        // Up to two errors list their text, so 2 gives "A, B" while 3 gives "3 Errors".
        if (errors > 0
        && poller.reportIncident(4
                , (statusErrors == 1 ? errstr.toString() : 
                    statusErrors + " Errors")
                , (errors < 3 ? errstr2.toString()
                        : errors + " Errors")))
        {
            // assume we will be trying an incident report
            result = true;
            // reportIncident has written the incident report (setChar('I')); every alarm is then
            // flagged, including inactive ones.
            Logger.log(90103, "Incident Report for " + this.toString());
            // mark all current alarms as reported
            it = alarms.iterator();
            while (it.hasNext())
            {
                Alarm alarm = (Alarm)it.next();
                alarm.setFlag();
            }
        }
        else if (statusErrors > 0)
        {
            // Status-only errors set status 4 without writing an incident report, but still return
            // true.
            result = true;
            modifyStatus(15, 4);
            setField(4
                    , (statusErrors == 1 ? errstr.toString() : 
                        statusErrors + " Errors"));
        }
        return result;
    }

    /** Perform Alarm audit and synchronization with FSP3000 device.
     * @return always true.
     */
    private boolean loadAlarms()
    {
        AlarmList command = new AlarmList();
        alarmsChanged = false;
        
        // get a sorted list of currently active alarms
        if (session.sendCommand(command))
        {
            // Deadline is now minus alarmHours. The long factors matter: 168 h is 604,800,000 ms,
            // and int math would overflow once alarmHours passed about 596.
            Date deadline = new Date((new Date()).getTime() - (alarmHours*60L*60L*1000L)); 
            if (command.getAlarmCount() > 0)
            {
                // The list is kept newest first. An alarm whose timestamp and details match an
                // entry is dropped as a duplicate.
                for (Alarm alarm : (List<Alarm>) command.getAlarms())
                {
                    // skip alarms older than the deadline when flag 4096 is set
                    Date alarmTime = alarm.getTimestamp();
                    // Old alarms are refused here only while flag 4096 is set. The removal pass
                    // below still drops them either way.
                    if (alarmTime.before(deadline) && ConfigManager.isFlagSet(4096))
                    {
                        Logger.log(90400, "Received Alarm too old to add!");
                    }
                    else
                    {
                        // find the correct postion for this alarm.  Newest first.
                        boolean added = false;
                        ListIterator it = alarms.listIterator();
                        while (it.hasNext() && !added)
                        {
                            Alarm list = (Alarm)it.next();
                            if (alarmTime.before(list.getTimestamp()))
                            {
                                // the received alarm is older than the list item
                                continue; // to next
                            }
                            else if (alarmTime.after(list.getTimestamp()))
                            {
                                // the received alarm is newer than the list item, insert it
                                alarms.add(it.previousIndex(), alarm);
                                alarm.setOwner(this);
                                added = true;
                                alarmsChanged = true;
                            }
                            else
                            {
                                // the timestamps match.  See if they have different details
                                if (!list.sameAs(alarm))
                                {
                                    alarms.add(it.previousIndex(), alarm);
                                    alarm.setOwner(this);
                                }
                                added = true;
                            }
                        }
                        // An alarm older than every entry, or arriving when the list is empty,
                        // goes at the tail.
                        if (!added)
                        {
                            alarms.add(alarm);
                            alarm.setOwner(this);
                            alarmsChanged = true;
                        }
                    }
                }
            }
            // remove old alarms
            ListIterator li = alarms.listIterator(alarms.size()); 
            while (li.hasPrevious())
            {
                Alarm alarm = (Alarm)li.previous();
                if (alarm.getTimestamp().before(deadline))
                {
                    li.remove();
                    Logger.log(90400, "Remove Old Alarm");
                }
            }
        }
        // Always true, even when the command fails, so accepts continues to loadEquipment.
        return true;
    }

    
    /** Allow the reporter to translate the alarm into a report.
     * @return our live list of alarms.
     */
    LinkedList getAlarms()
    {
        return alarms;
    }

    /** Perform Equipment audit and synchronization with FSP3000 device.
     * @return command result.
     */
    private boolean loadEquipment()
    {
        EquipmentQuery command = new EquipmentQuery();
        
        // query the current equipment
        if (session.sendCommand(command))
        {
            // Mark all equipment as missing
            Iterator it = equipment.iterator();
            // Clearing the dirty flag on every known item happens before the new records are
            // merged in.
            while (it.hasNext())
            {
                Equipment existing = (Equipment)it.next();
                existing.setDirty(false);
            }
            // now add or copy all discovered equipment
            it = command.getRecords().iterator();
            while (it.hasNext())
            {
                Equipment peer = (Equipment)it.next();
                boolean found = false;
                // check if we already have an equipment definition
                ListIterator li = equipment.listIterator(); 
                // There is no break, so every existing entry with the same key is updated from the
                // peer.
                while (li.hasNext())
                {
                    Equipment existing = (Equipment)li.next();
                    if (existing.sameKey(peer))
                    {
                        // update all details of the existing definition
                        found = true;
                        existing.copyFrom(peer);
                    }
                }
                if (!found)
                {
                    // The iterator is at the tail here, so a new item is appended, and only new
                    // items take this device as owner.
                    li.add(peer);
                    peer.attachTo(this);
                }
            }
        }
        else
        {
            return false;
        }
        return true;
    }

    /** Get the equipment list.
     * @return the live equipment list.
     */
    LinkedList getEquipment()
    {
        return equipment;
    }

    String getTypeName()
    {
        return getField(-10);
    }

    /** An optical switch keeps no files: its directory is the file store itself. */
    String getDirectoryName()
    {
        return FileStoreDevice.fileStoreDir;
    }

    private boolean isDisabled()
    {
        return false;
    }
    
    /** Description of a field by number.
     * @param index field ID.
     * @return name as appropriate for the device.
     */
    @Override
    String getField(int index)
    {
        // Negative indexes are device-wide labels. Any other index falls back to the base class.
        switch (index)
        {
        case -10: return "Adva Optical Switch";
        case -11: return "FSP3000";
        case -31: return "ADVA";

        case -30: return "";
        }
        return super.getField(index);
    }
    
    /**
     * Get the identifier for the a specified port on this device. The same
     * host entry is returned for every port.
     * 
     * @param port Logical port number.
     * @return the port identifier record.
     */
    @Override
    HostIpEntry getPort(int port)
    {
        if (primaryAddress == null)
            primaryAddress = (HostIpEntry) DataStoreRegistry.getRecordAt(fields[12]
                    .getMaxLength());

        return primaryAddress;
    }

    /**
     * Attempt to perform an orderly shutdown on this TL1 telnet session.
     */
    private void logoff()
    {
        TelnetCredentials command = new TelnetCredentials();
        int debugSave = ConfigManager.getDebugFlags();
        ConfigManager.isFlagSet(debugSave | 0x1000);
        if (session.sendCommand(command))
            return;
        Logger.log(90600, "TL1 Logoff Failed");
        ConfigManager.isFlagSet(debugSave);
    }

    /**
     * Logon to the equipment associated with this device. Logon fails if the
     * telnet id is not valid.
     * 
     * @return success flag. true if device logged on succesfully.
     */
    private boolean logon()
    {
        String userId = fields[USER_ID_FIELD].toString();
        SecurityConfig credentials = SecretStore.getItem(userId);
        // Only a stored credential with code 10 is accepted. Anything else stops polling until the
        // Telnet ID is fixed.
        if (credentials == null || credentials.getType() != 10)
        {
            setNotMonitored("Invalid Telnet ID", "A valid Telnet ID must be defined.");
            return false;
        }
        TelnetCredentials command = new TelnetCredentials(userId);
        // see if we can logon after a few seconds for each retry
        for (int retry=0; retry<5; ++retry)
        {
            if (session.sendCommand(command))
                return true;
            
            Logger.log(90400, "retry? " + command.state);
            if (command.state == 2)
                Formatter.sleepMillis(2000);
            else
                break; // stop retrying
        }
        // States 2 and 0 set status 2 with a short text. Any other state is reported as a rejected
        // account.
        if (command.state == 2)
        {
            // looks like it's busy
            modifyStatus(15, 2);
            fields[4].setValue("User Busy");
        }
        else if (command.state == 0)
        {
            // invalid logon
            modifyStatus(15, 2);
            fields[4].setValue("Logon Failed");
        }
        else
        {
            setNotMonitored("Bad Account", "The User Account defined by '" + getField(USER_ID_FIELD)
                    + "' has been rejected.  Fix the User Account problem, "
                    + "and then enable this device.");
        }
        return false;
    }

    /** Connect to the device, refresh its alarms and equipment and
     * update its status.
     * @return false if the status was left alone, otherwise true.
     */
    @Override
    protected synchronized boolean accepts(FileStoreDevice request)
    {
        poller = request;
        if (primaryAddress == null)
            primaryAddress = (HostIpEntry) DataStoreRegistry.getRecordAt(fields[12].getMaxLength());
        
        session = new Tl1Session();
        session.setDebugEnabled(ConfigManager.isFlagSet(4096));
        // Connect failure marks the host entry, sets status 2 and still writes the record and its
        // children below.
        if (session.connect(primaryAddress))
        {
            // Connect went OK.  Logon attempt may have succeded or failed.
            // Either way, get the equipment record 
            if (logon() && loadAlarms() && loadEquipment())
                // we are logged on and up to date
                logoff();
            session.disconnect();
            // Runs even after a failed logon, using whatever equipment is already in the list.
            updateSiteName();
            synchronized(this)
            {
                // Status None (0) or report pending (3) leaves the status alone and returns false,
                // skipping the record writes below.
                if ((getStatusFlags()&15) != 0 && (getStatusFlags()&15) != 3)
                {
                    // if the status is not None or report pending ...
                    // communications was a success.
                    primaryAddress.setFlags(240, 32);
                    // see if it's okay
                    if (!reportErrors())
                    {
                        modifyStatus(15, 1);
                        setField(4, "Okay");
                    }
                    setDate2(8);
                }
                else
                    // leave the status alone
                    return false;
            }
        }
        else
        {
            primaryAddress.setFlags(240, 16);
            modifyStatus(15, 2);
            fields[4].setValue("Connect Failed");
            Logger.log(90500, "Connect Failed");
        }
        setDate2(7);
        DataStoreRegistry.writeRecord(this);
        
        // all child items must be updated separately
        Iterator it = alarms.iterator();
        while (it.hasNext())
            DataStoreRegistry.writeRecord((Alarm)it.next());
        
        it = equipment.iterator();
        while (it.hasNext())
            DataStoreRegistry.writeRecord((Equipment)it.next());
        
        return true;
    }

    /** Send the specified report to the group file.  The report time is
     * set to the current time.
     */
    @Override
    void setChar(char fileChar)
    {
        boolean closeReport = false;
        // Nothing is written, and the state is not changed, for a device that is not reportable.
        if (!isReportable())
            return;
        setDate2(11);
        ReportFile log = null;
        try
        {
            log = new ReportFile(this, "ADVA", fileChar);
            log.writeText(buildReport(fileChar));
            log.setOffset(sortIndex);
            // The report is committed only if writing and setting the offset both succeed. A
            // created file is closed in either case.
            closeReport = true;
        }
        catch (IOException e)
        {
            Logger.log(90606, "FAILED TO CREATE REPORT: " + e);
        }
        if (log != null)
            log.closeReport(closeReport);
    }

    /** Insert an alarm into the notification queue, before the first
     * alarm whose timestamp is later.
     * @param alarm an alarm that was reported on this device.
     */
    void insertAlarm(Alarm alarm)
    {
        // find the correct postion for this alarm.
        ListIterator it = alarms.listIterator();
        // The alarm goes before the first later timestamp, so alarms with equal timestamps keep
        // their arrival order.
        while (it.hasNext())
        {
            Alarm list = (Alarm)it.next();
            if (alarm.getTimestamp().before(list.getTimestamp()))
            {
                alarms.add(it.previousIndex(), alarm);
                return;
            }
        }
        alarms.add(alarm);
    }
    
    /** Add a piece of equipment.
     * @param item an equipment record.
     */
    void addEquipment(Equipment item)
    {
        equipment.add(item);
    }
    
    /**
     * Build an XML report.
     * Also records the offset of the transfer type element.
     * @return an XML document.
     */
    private String buildReport(char type)
    {
        boolean hideIp = "yes".equalsIgnoreCase(ConfigManager.getStringOrDefault
                ("HideIPaddresses",  "no"));
        StringBuffer buf = new StringBuffer(5000);

        buf.append("<?xml version=\"1.0\"?>\r\n");
        buf.append("<Report><Unit>\r\n");
        buf.append(Formatter.xmlElement("Serial", fields[2].toString()));
        buf.append(Formatter.xmlElement("SiteID", fields[3].toString()));
        buf.append(Formatter.xmlElement("SiteName", fields[0].toString()));
        buf.append(Formatter.xmlElement("SiteLocation", fields[1].toString()));
        buf.append(Formatter.xmlElement("SiteIPAddress1", hideIp
                ? ConfigManager.getStringOrDefault("HiddenIPtext", "(hidden)")
                : getPort(1).getIpAddress()
        		));
        buf.append(Formatter.xmlElement("ReportTime"
                , Formatter.formatDate(new Date(), Formatter.COMPACT_DATE_TIME)));
        buf.append(Formatter.xmlElement("LastCommunication"
                , Formatter.formatDate(getDate2(8), Formatter.COMPACT_DATE_TIME)));
        // The offset of the XferType element is taken before it is appended, so it points at
        // "<XferType>". setChar passes it to the report file.
        sortIndex = buf.length();  // this is the magic offset
        buf.append("<XferType>FTP   </XferType>");
        buf.append(Formatter.xmlElement("CommError"
                , ((getStatusFlags()&15) == 2 ? "True" : "False")));
        buf.append(Formatter.xmlElement("ReportType"
                , type == 'I' ? "Incident" : "Periodic"));
        String reportValue = "";
        // The two bits 0x30000000 choose local comms-error reporting. With both clear, the global
        // setting is reported.
        switch (getStatusFlags()&0x30000000)
        {
        case 0x10000000:
            reportValue = "LocalNo";
            break;
        case 0x20000000:
            reportValue = "LocalLocal";
            break;
        case 0x30000000:
            reportValue = "LocalYes";
            break;
        default:
            reportValue = "Global" + getField(-8);
        }
        buf.append(Formatter.xmlElement("CommsErrorReporting", reportValue));
        buf.append(Formatter.xmlElement("InstanceId", HitDFmon.INSTANCE.getInstanceId()));
        buf.append("</Unit>\r\n");
        buf.append("<EquipmentList>\r\n");
        Iterator it = equipment.iterator();
        while (it.hasNext())
        {
            Equipment equip = (Equipment)it.next();
            buf.append(equip.toXml());
        }
        buf.append("</EquipmentList>\r\n");
        buf.append("<AlarmList>\r\n");
        it = alarms.iterator();
        while (it.hasNext())
        {
            Alarm alarm = (Alarm)it.next();
            if (alarm.isActive())
                buf.append(alarm.toXml());
        }
        buf.append("</AlarmList>\r\n");
        buf.append("</Report>\r\n");
        return buf.toString();
    }
    
    /** Define extra properties we might display on the web page.
     * @param pageBase the javascript reference to the
     * servlet control object.
     * @return blocks of formatted JavaScript.
     */
    @Override
    protected String extraScript(String pageBase)
    {
        StringBuilder js = new StringBuilder(1000);
        HostIpEntry entry = getPort(1);
        js.append(pageBase + FIELD_NAMES[5] + "=\""
                  + Formatter.escapeJs(entry.getIpAddress()) + "\";\r\n");
        js.append(pageBase + FIELD_NAMES[6] + "=\""
                + Formatter.escapeJs(entry.getInterfaceName()) + "\";\r\n");
        return js.toString();
    }
    
    /** Copy field 10 of the first shelf equipment into the serial field.
     */
    private void updateSiteName()
    {
        Iterator it = equipment.iterator();
        while (it.hasNext())
        {
            Equipment equip = (Equipment)it.next();
            String type = equip.getFieldValue(1).toLowerCase(); 
            // Only equipment whose lowercased type starts with "shelf" counts. The first such item
            // wins.
            if (type.length() < 5 || type.indexOf("shelf") != 0)
                continue;
            String part = equip.getFieldValue(10);
            if (part.length() > 3)
                fields[2].setValue(part);
            break;
        }
    }
}
