/*
 * Builds an HTML email body and sends it through Htmlmailer. send() loads the configuration,
 * applies a rate limit, and picks a body writer by requestType: a device page, a transport
 * history, a test message, a custom device page or the primary-monitor status. It then registers
 * an event listener and tries each local interface in turn, running resolveMailServer and then
 * sendMail until one succeeds. The outcome is kept in status for getStatus. throttleList and
 * lastLocalAddress are static, so every instance shares them.
 */
package hds.hitrack.dfmon;

import teltetix.HTMLImage;
import teltetix.HTMLImageList;
import teltetix.Htmlmailer;
import teltetix.TelteTixException;

import java.io.File;
import java.net.InetAddress;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TooManyListenersException;

/** A single, internal class to perform all the mail sending operations. */
final class EmailUser
{
    /**
     * Log codes are offsets from this base; for example, 35000 + 608 = 35608 logs a failed send.
     */
    private static final int LOG_CODE_BASE = 35000;

    // Request types for emails which are not a device report
    static final int REQUEST_TRANSPORT   = 1;
    static final int REQUEST_TEST        = 2;
    static final int REQUEST_DEVICE      = 3;
    static final int REQUEST_STATUS      = 4;

    // These attributes are used to limit the number of Alarm messages that are emailed
    private static List throttleList = new LinkedList();
    /**
     * This value and throttleMinutes are defaults; loadConfig replaces them from configuration on
     * each send, falling back to the current value.
     */
    private static int throttleCount = 20;
    private static int throttleMinutes = 30;
    // This remembers the last interface sending the message
    private static InetAddress lastLocalAddress = null;

    private Device device;
    private String fromAddress;
    private String mailServer;
    /**
     * A value of -1 means no port was parsed, and sendMail then leaves the mailer's port unset.
     */
    private int mailPort;
    private String recipients;
    private String localInterface;
    private String docRoot;
    private String subject;
    private String extraHtml;
    private String status;

    private int requestType;
    private long messageTime;

    // The Htmlmailer object and the buffer into which we write the email body
    private Htmlmailer mailer;
    private StringBuffer body;
    /**
     * Holds the local interface being tried in the current send attempt; resolveMailServer and
     * sendMail both read it.
     */
    private InetAddress sendAddress;

    EmailUser(Device d)      // constructs an object
    {
        device = d;
        // Request type 0 with a non-null device selects the device report in send().
        requestType = 0;
        status = "Not Started";
        sendAddress = null;
    }

    EmailUser(int type)      // constructs an object which doesn't have a Device
    {
        device = null;
        // Use one of the REQUEST_ constants. Any other value, including 0 when no device is set,
        // makes send() stop with an invalid-request status.
        requestType = type;
        status = "Not Started";
        sendAddress = null;
    }

    /** Used to register this object to be notified of events from mailer.send(). */
    private boolean registerListener()
    {
        try
        {
            // A TooManyListenersException here stops send() before any interface is tried.
            mailer.addHtmlmailerEventListener(new EventSink(this));
            return true;
        }
        catch(TooManyListenersException tmlE)
        {
            Logger.log(LOG_CODE_BASE + 613, "TOO MANY LISTENERS !");
            status = "Too Many Listeners - Email Failed";

            return false;
        }
    }

    /** Set the extra HTML contents to be displayed in the email. */
    void setExtraHtml(String s) { extraHtml = s; }

    /** Loads the Email configuration. */
    private boolean loadConfig()
    {
        // This timestamp also serves as the message ID shown in every body and in the sent status,
        // and it sets the age of the throttle window.
        messageTime = new Date().getTime();

        try
        {
            // If any required key is missing, a CodedException jumps straight to the catch, and
            // send() does nothing further.
            fromAddress   = ConfigManager.getStringOrThrow("MAILUSER_SOURCE");
            mailServer    = ConfigManager.getStringOrThrow("MAILUSER_DESTINATION");  // Just name or IP address, optionally followed by a port number
            recipients    = ConfigManager.getStringOrThrow("MAILUSER_USERLIST");
            localInterface= ConfigManager.getStringOrThrow("MAILUSER_LOCALIFACE");
            docRoot       = ConfigManager.getStringOrThrow("HTMLDocRoot");

            subject = ConfigManager.getStringOrDefault("MAILSUBJECT", "");

            throttleCount = ConfigManager.getIntOrDefault("MAILUSER_THROTTLECOUNT", throttleCount);
            throttleMinutes= ConfigManager.getIntOrDefault("MAILUSER_THROTTLEMINS",   throttleMinutes);
        }
        catch(CodedException ce)
        {
            Logger.log(LOG_CODE_BASE + 601, "(EmailUser) FAILED TO CONFIGURE");
            status = "Failed to Configure";

            return false;
        }

        // Blank source or recipient lists also stop the send, even when every key is present.
        if((fromAddress.trim().length() < 1) || (recipients.trim().length() < 1))
        {
            status = "No Server or Mail Receipients defined";
            return false;
        }

        return true;
    }

    /** Write the Primary monitor status to the message */
    private boolean appendPrimaryStatus(StringBuffer sb)
    {
        // Known states get an explanatory heading; any other state is printed as its own heading
        // text.
        switch(PrimaryPoller.instance.getState())
        {
            case TAKENOVER:
                sb.append("<h2>Primary Is Dead</h2>");
                sb.append("<p>This email has been generated because the configured");
                sb.append(" Primary Monitor is not responding.");
                break;

            case RECOVERED:
                sb.append("<h2>Primary Has Recovered</h2>");
                sb.append("<p>This email has been generated because the configured");
                sb.append(" Primary Monitor is now responding again.");
                sb.append("<br>This is now a Backup Monitor.");
                break;

            default:
                sb.append("<h2>" + PrimaryPoller.instance.getState() + "</h2>");
                break;
        }

        sb.append("<br>Generated at: \t<strong>");
        sb.append(DfUtils.formatDate(new Date(messageTime), DfUtils.SLASH_DATE_TIME));
        sb.append(";   id: " + messageTime);
        sb.append("</strong>\n</p>\n");

        // BackupPage writes its body after the header, into the same buffer.
        BackupPage bPage = new BackupPage(sb);
        bPage.writeBody();

        return true;
    }

    /** Write the Transfer History page to the buffer */
    private boolean appendTransportHistory(StringBuffer sb)
    {
        sb.append("<h2>Transport History</h2>\n");
        sb.append("<p>This email has been generated because a data transfer");
        sb.append(" (transport) to the Hi-Track Center has failed.");
        sb.append("<br>Please determine and correct the cause of this failure");
        sb.append(" and restart the transport process, usng the Administrator");
        sb.append(" account and the 'Transport History' menu button.</p>");
        sb.append("<p>If there are any entries in the 'Incident Reports' table");
        sb.append(" then those device errors have not been notified to Hi-Track. ");

        sb.append("<br>Generated at: \t<strong>");
        sb.append(DfUtils.formatDate(new Date(messageTime), DfUtils.SLASH_DATE_TIME));
        sb.append(";   id: " + messageTime);
        sb.append("</strong>\n</p>\n");

        // TransportHistoryPage writes the history table into the same buffer, after the
        // explanation above.
        TransportHistoryPage thPage = new TransportHistoryPage(sb);
        thPage.writeBody();

        return true;
    }

    /** Write the Device page to the buffer */
    private boolean appendReport(StringBuffer buffer)
    {
        HtmlPage page;

        buffer.append("<h2>Report Generation</h2>\n");
        buffer.append("<p>Report Trigger: \t<strong>");
        buffer.append(DfUtils.escapeXml(device.getField(5)));
        buffer.append("</strong>\n");
        buffer.append("<br>Mail Message ID: \t<strong>");
        buffer.append(messageTime);
        buffer.append("</strong>\n");
        buffer.append("<br>Generated at: \t<strong>");
        buffer.append(DfUtils.formatDate(new Date(messageTime), DfUtils.SLASH_DATE_TIME));
        buffer.append("</strong>\n</p>\n");

        // The 0xf000 bits pick a category and the 0xff0 bits pick the page. For example, flags
        // 0x3035 give category 0x3000 and code 0x030, which selects ControllerPage. With 0x1000,
        // only code 0x0c0 gets DfStatusReport.
        int statusFlags = device.getStatusFlags();
        if((statusFlags & 0xf000) == 0x1000)
        {
            switch(statusFlags & 0xff0)
            {
                case 0x0c0:
                    page = new DfStatusReport(buffer, device);
                    break;
                default:
                    page = new DeviceDetailPage(buffer, device);
                    break;
            }
        }
        else if((statusFlags & 0xf000) == 0x3000)
        {
            switch(statusFlags & 0xff0)
            {
                case 0x020:
                    page = new DeviceReport(buffer, device);
                    break;
                case 0x030:
                    page = new ControllerPage(buffer, device);
                    break;
                case 0x040:
                    page = new EquipmentDevicePage(buffer, device);
                    break;
                default:
                    page = new SoftwareComponentDetailPage(buffer, device);
                    break;
            }
        }
        else
        {
            // Every other category is handled as a fibre device
            switch(statusFlags & 0xff0)
            {
                case 0x010:
                    page = new BrocadeDeviceDisplay(buffer, (FibreDevice) device);
                    break;

                case 0x020:
                    page = new CiscoDevicePage(buffer, (FibreDevice) device);
                    break;

                case 0x030:
                case 0x130:
                    page = new CgiFcDisplay(buffer, (FibreDevice) device);
                    break;

                case 0x040:
                    page = new McDataDeviceDisplay(buffer, (FibreDevice) device);
                    break;

                case 0x050:
                    page = new NetAppDisplay(buffer, (FibreDevice) device);
                    break;

                case 0x060:
                    page = new AdicDisplayPage(buffer, (FibreDevice) device);
                    break;

                case 0x070:
                    page = new HcapDisplayPage(buffer, (FibreDevice) device);
                    break;

                case 0x080:
                    page = new HnasPlatformReport(buffer, (FibreDevice) device);
                    break;

                case 0x0a0:
                    page = new BenningDisplayReport(buffer, (FibreDevice) device);
                    break;

                case 0x0b0:
                    page = new HardwareStatusPage(buffer, (FibreDevice) device);
                    break;

                case 0x110:
                    page = new CgiFcDisplay(buffer, (FibreDevice) device);
                    break;

                case 0x140:
                    page = new McDataDisplayReport(buffer, (FibreDevice) device);
                    break;

                case 0x170:
                    page = new DiscoveryDisplayPage(buffer, (FibreDevice) device);
                    break;

                case 0x230:
                    page = new QlogicDisplay(buffer, (FibreDevice) device);
                    break;

                case 0x240:
                    page = new IpsDisplayPage(buffer, (FibreDevice) device);
                    break;

                case 0x270:
                    page = new HcpDisplay(buffer, (FibreDevice) device);
                    break;

                default:
                    // An unmatched code sets status and returns false, which ends send() before
                    // the listener is registered or any interface is tried.
                    status = "Invalid Device Type: " + DfUtils.toHex(device.getStatusFlags() & 0xff0, 8) +
                             " for Device " + device.getField(-2);
                    Logger.log(LOG_CODE_BASE + 503, status);
                    return false;
            }
        }

        page.writeBody();

        return true;
    }

    /** Write The Custom View, of the offending device, page to the buffer.<br>
      * The extra HTML is placed in the notes of the device page.
    */
    private boolean appendCustomBody(StringBuffer buffer)
    {
        // Build the notes from the extra HTML and the message details
        StringBuilder notes = new StringBuilder(extraHtml);
        notes.append("<p>Mail Message ID: \t<strong>");
        notes.append(messageTime);
        notes.append("</strong>\n");
        notes.append("<br>Generated at: \t<strong>");
        notes.append(DfUtils.formatDate(new Date(messageTime), DfUtils.SLASH_DATE_TIME));
        notes.append("</strong>\n</p>\n");

        DevicePage page = new DevicePage(buffer, device);
        page.setNotes(notes.toString());
        page.writeBody();

        return true;
    }

    /** Test the code to send an email. This writes a test message to the buffer */
    private boolean appendTestMessage(StringBuffer buffer)
    {
        buffer.append("<h2>Hi-Track Monitor Test Mail</h2>\n");
        buffer.append("<p>This email has been generated as a test for Hi-Track Monitor's");
        buffer.append(" email facility.</p>");

        buffer.append("<p>Generated at: \t<strong>");
        buffer.append(DfUtils.formatDate(new Date(messageTime), DfUtils.SLASH_DATE_TIME));
        buffer.append(";   id: " + messageTime);
        buffer.append("</strong>\n</p>\n");

        return true;
    }

    /** Get the most recent status string */
    String getStatus()
    {
        return status;
    }

    /** Build and send the email */
    void send()
    {
        int i;

        // Load the config data
        if(!loadConfig()) return;

        boolean good = false;

        Long mark = new Date().getTime();
        // With the default of 30 minutes, oldest is mark - 1,800,000 ms.
        Long oldest = mark - (throttleMinutes * 60L * 1000L);
        // Config flag 32 turns on diagnostic logging here and in the interface and image steps.
        if(ConfigManager.isFlagSet(32))
        {
            if(throttleList.size() < 1)
                Logger.log(LOG_CODE_BASE + 415, "No Entries in Throttle List");
            else
            {
                Date d = new Date(((Long)throttleList.get(0)).longValue());
                Logger.log(LOG_CODE_BASE + 416, "Oldest Throttle Entry at " +
                    DfUtils.formatDate(d, DfUtils.PAREN_DAY_TIME) +
                    " of " + throttleList.size() + " entries");
                Logger.log(LOG_CODE_BASE + 417, "Delete Entries Before " +
                    DfUtils.formatDate(new Date(oldest), DfUtils.PAREN_DAY_TIME));
            }
        }

        // Entries are appended in time order, so removing from the front drops every entry older
        // than the window.
        while((throttleList.size() > 0) && ((Long)throttleList.get(0)).longValue() < oldest)
            throttleList.remove(0);

        // A throttleCount of 0 or less turns throttling off. With the default of 20, a 21st
        // message within 30 minutes is logged and dropped without being recorded.
        if((throttleCount > 0) && (throttleList.size() >= throttleCount))
        {
            Logger.log(LOG_CODE_BASE + 514, "Mail msgId " + messageTime + " has been throttled");
            return;
        }

        // The time is recorded before the body is built, so a message that later fails still
        // counts against the limit.
        throttleList.add(mark);

        // Create and initialize the mail object
        mailer = new Htmlmailer();
        mailer.setRuntimeLicense(ConfigManager.buildKey(0));

        // Create the body of the message
        body = new StringBuffer();
        if((requestType == 0) && (device != null))
        {
            if(!appendReport(body))
                return;
        }
        else
        {
            switch(requestType)
            {
                case REQUEST_TRANSPORT:
                    appendTransportHistory(body);
                    break;

                case REQUEST_TEST:
                    appendTestMessage(body);
                    break;

                case REQUEST_DEVICE:
                    appendCustomBody(body);
                    // This fixed subject replaces any configured MAILSUBJECT for this request.
                    subject = "Device Not Monitored";
                    break;

                case REQUEST_STATUS:
                    appendPrimaryStatus(body);
                    break;

                default:
                    status = "Invalid request code: " + requestType;
                    return;
            }
        }

        // Register a listener to respond to events from the mail connection
        if(!registerListener())
            return;

        // Try sending via each potential local interface
        InetAddress [] addr = HostIpEntry.selectAddresses(localInterface, lastLocalAddress);
        String baseFrom = fromAddress;
        String baseServer = mailServer;
        // The loop ends at the first interface that sends, or after all of them have failed.
        for(i = 0; !good && (i < addr.length); i++)
        {
            sendAddress = addr[i];
            // Both values are reset from the configured originals on each attempt, so the domain
            // suffix and port stripping done by resolveMailServer never build up across
            // interfaces.
            fromAddress = baseFrom;
            mailServer = baseServer;

            // Complete the FROM address and split off any mail server port
            resolveMailServer();

            good = sendMail();    // send the message

            if(good)
                lastLocalAddress = sendAddress;

            if(!good && ConfigManager.isFlagSet(32))
                Logger.log(LOG_CODE_BASE + 412, "Send Via Interface " + sendAddress.getHostAddress() + " Failed: " + status);
        }
        // The log holds the last failure status. If no address was selected, it holds the status
        // left from earlier steps.
        if(!good)
            Logger.log(LOG_CODE_BASE + 608, status);
    }

    /** Send the Message */
    private boolean sendMail()
    {
        int i;
        try
        {
            // Fill in all the fields...
            mailer.setLocalHost(sendAddress.getHostAddress());
            mailer.setMailServer(mailServer);
            // The port is set only when resolveMailServer parsed a positive value; otherwise the
            // mailer keeps its own default.
            if(mailPort > 0)
                mailer.setMailPort(mailPort);
            mailer.setMessageDate(DfUtils.formatDate(new Date(), DfUtils.RFC_DATE));

            if(ConfigManager.isFlagSet(32))
                Logger.log(LOG_CODE_BASE + 418, "Mail Timestamp: " + mailer.getMessageDate());

            mailer.setMessageHTML(body.toString());

            // Set the image file paths relative to the HTML document root
            HTMLImageList hil = mailer.getImages();
            // Image file names found in the HTML are made absolute by prefixing the document root
            // path.
            String fullPath = (new File(docRoot)).getAbsolutePath() + File.separator;

            for(i = 0; i < hil.size(); i++)
            {
                HTMLImage hi = hil.item(i);

                String s = fullPath + hi.getFile();

                if(ConfigManager.isFlagSet(32))
                    Logger.log(LOG_CODE_BASE + 406, "Include [" + i + "]: " + s);

                hi.setFile(s);
            }

            mailer.setFrom(fromAddress);
            // Semicolon-separated recipient lists are converted to the comma separator passed to
            // setSendTo.
            mailer.setSendTo(recipients.replace(';', ','));

            // An empty or null subject falls back to a generic line, or to one naming the device.
            if((subject != null) && (subject.length() >= 1))
                mailer.setSubject(subject);
            else
            {        // Use default subject lines unless we have a replacement
                if(device == null)
                    mailer.setSubject("Hi-Track Monitor Error");
                else
                    mailer.setSubject("Hi-Track reported error at '" +
                        device.getFieldValue("name") + '\'');
            }
        }
        catch(TelteTixException ipwe)
        {
            status = "FAILED TO SEND HTML EMAIL: " + ipwe.getMessage();
            return false;
        }

        try
        {
            // Send the email
            mailer.send();
            // The status records the message ID, the local host, the server and the recipients,
            // and the same text is logged.
            status = "Sent Email ID." + messageTime + " via " +
                mailer.getLocalHost() + '/' + mailServer + " to " + recipients;
            Logger.log(LOG_CODE_BASE + 107, status);
        }
        catch(TelteTixException ipwe)
        {
            status = "FAILED TO SEND HTML EMAIL: " + ipwe.getMessage();
            return false;
        }

        return true;
    }

    /** Append the local domain to a simple FROM address and split the optional
      * port number off the end of the mailServer string.
    */
    private void resolveMailServer()
    {
        // The canonical name of the interface supplies the domain for a bare FROM name.
        String dom = sendAddress.getCanonicalHostName();

        // Append the local domain to the FROM address if the domain is simple and the localHost is known
        if((fromAddress.indexOf('@') < 0) && (dom != null))
            fromAddress += '@' + dom;

        // If there is a mail port specifier on the end, then handle it
        mailPort = -1;
        int i = mailServer.indexOf(':');
        String portString = "";
        // For example, "relay:2525" sets mailPort to 2525 and mailServer to "relay". A colon at
        // position 0 leaves the string unchanged.
        if(i > 0)
        {
            try
            {
                portString = mailServer.substring(i + 1);
                mailPort = Integer.parseInt(portString);
                Logger.log(LOG_CODE_BASE + 110, "Set Mail Server Port: " + mailPort);
            }
            catch(NumberFormatException nfE)
            {
                // A non-numeric port is logged and discarded, but the text after the colon is
                // still cut off below.
                status = "FAILED TO DECODE MAIL SERVER PORT: " + portString;
                Logger.log(LOG_CODE_BASE + 611, status);
                mailPort = -1;
            }

            mailServer = mailServer.substring(0, i);
        }
    }

    /** Set the device value */
    void setDevice(Device d) { device = d; }
}
