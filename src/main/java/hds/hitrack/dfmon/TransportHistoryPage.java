/*
 * Serves the transport activity page, or prints it into a buffer. writeBody runs any posted
 * command, then writes status, the configured agents, reports awaiting transmission, the logged
 * history and a daily-report request form. The history is built by streaming the transport log
 * file through an event-driven XML parser with this page as listener. startElement picks the
 * column for each element and copies matching attributes into the current values row. characters
 * appends element text to that column, and endElement files the row at the front of rows when an
 * ACTION element closes. Served live, the page refreshes itself every 60 seconds.
 */
package hds.hitrack.dfmon;

import teltetix.TelteTixException;
import teltetix.XMLAttribute;
import teltetix.XMLAttributeList;
import teltetix.Xmlp;
import teltetix.XmlpCharactersEvent;
import teltetix.XmlpCommentEvent;
import teltetix.XmlpEndElementEvent;
import teltetix.XmlpEndPrefixMappingEvent;
import teltetix.XmlpErrorEvent;
import teltetix.XmlpEvalEntityEvent;
import teltetix.XmlpEventListener;
import teltetix.XmlpIgnorableWhitespaceEvent;
import teltetix.XmlpMetaEvent;
import teltetix.XmlpPIEvent;
import teltetix.XmlpSpecialSectionEvent;
import teltetix.XmlpStartElementEvent;
import teltetix.XmlpStartPrefixMappingEvent;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TooManyListenersException;

/**
* CGI handler, displays Historical Log of file transfers.
* SUPPORTS user-requested daily reports & stop-start agent.
*/
final class TransportHistoryPage extends HtmlPage implements XmlpEventListener{

    private final static int timeout = 31000;
    public final static int FIELD_TIME = 1;
    public final static int FIELD_AGENT_TYPE = 2;
    public final static int FIELD_AGENT_DEST = 3;
    public final static int FIELD_ACTION = 4;
    public final static int FIELD_DETAIL = 5;
    public final static int FIELD_TRANSPORT_TYPE = 6;
    public final static int FIELD_REPORT_TIME = 7;
    public final static int REFRESH_SECONDS2 = 60;
    public final static int INDEX_DATE = 0;
    public final static int INDEX_TIME = 1;
    public final static int INDEX_AGENT_TYPE = 2;
    public final static int INDEX_DESTINATION = 3;
    public final static int INDEX_ACTION = 4;
    public final static int INDEX_DETAIL = 5;
    public final static int INDEX_TRANSPORT_TYPE = 6;
    public final static int INDEX_REPORT_TIME = 7;
    public final static int INDEX_DEVICE_NAME = 8;
    public final static int INDEX_DEVICE_LOCATION = 9;

    /** Names of columns. */
    private final static String COLUMN_TITLES[] = {
        "Date", "Time", "Agent Type", "Destination", "Action", "Detail",
        "Transport Type", "Report Time", "Device Name", "Device Location"
    };

    /**
     * Element and attribute names of the log, by column: a name at index j fills values[j]. Rows
     * print in this order under COLUMN_TITLES, which has the same ten entries.
     */
    private final static String XML_ATTRIBUTES[] = { "date", "time",
        "AgentType", "AgentDest", "Code", "Text", "ReportType", "Detail",
        "Name", "Location"
    };

    private String ftpDirectory;
    private boolean configured;

    private String date;
    private String time;
    private String agentType;
    private String agentDest;
    private String code;
    private String text;
    private String reportType;
    /**
     * Newest entry first, since each completed row is added at the head.
     */
    private LinkedList rows;        //each row String[]
    private Xmlp parser;
    /**
     * Column that character data goes to. It equals values.length while inside an element with no
     * matching name, and that element's text is then dropped.
     */
    private int currentIndex;
    /**
     * The row being filled. Each finished row keeps its own array because a fresh one replaces it
     * in endElement.
     */
    private String values[];

    TransportHistoryPage( HtmlService http){ super( http); init(); }

    TransportHistoryPage( StringBuffer buffer){ super( buffer); init(); }

    /**
     * Values start as empty strings, not null, so characters can append with += without a leading
     * "null". configured becomes true once settings are read, and the FTP directory defaults to
     * "ftpDir" when unset.
     */
    private void init(){
        configured = false;
        values = new String[XML_ATTRIBUTES.length];
        for( int i = 0; i < values.length; ++i)
            values[i] = "";
        rows = new LinkedList();
        ftpDirectory = Settings.getStringOrDefault( "FTPdirectory", "ftpDir");
        configured = true;
    }

    /**
     * With fewer than one agent, a message replaces the table, and the note about call order and
     * the configuration link are not written.
     */
    private void writeTransportAgents(){
        int count = Transport.agentCount();
        Enumeration agents = Transport.getAgents();
        final String headers[] = { "Type", "Destination", "Enabled?"};
        write( "<h3>Current Transport Agents</h3>" + '\n');
        if( count < 1){
            write( "<p><bold>No Agents defined !</bold></p>" +'\n');
            return;
        }       //end if no Agents defined
        write( "<p>Agents will be called in the order shown until file transfer is successful.</p>\n");
        write("<p><table border>");
        writeHeaderRow( headers);
        // Rows follow the enumeration order, which the page text presents as the order agents are
        // tried.
        while( agents.hasMoreElements()){
            Transport agent = (Transport)agents.nextElement();
            write( "<tr><td>" + agent.getAgentType() + "</td>"
            +"<td>" + agent.getDestination() + "</td>"
            +"<td>" + agent.getEnabledText() + "</td>"
            +"</tr>");
        }
        write("</table></p>\n");
        write( "<p>Different Agents, or a different order may be specified from the <A href=\"configDta.jlml\"> Transport Agent Configuration Page</A>.</p>\n");
    }       //writeTransportAgents

    private void writeStatus(){
        write( "<h3>Current Transport Status</h3>\n");
        write( "<p>" + Transport.getStatusSummary());
        String now = DfUtils.formatDate( new Date(), DfUtils.SLASH_DATE_TIME);
        write( "\n<br>Time now: " + now + ".\n<br>This page will be refreshed after "
            + REFRESH_SECONDS2 + " seconds.</p>\n");
    }       //writeStatus

    /**
    * Shows status of files awaiting transfer, one table for each report type.
    */
    private void writeAwaitingFiles(){
        // headers and INDEX are parallel: column k shows field INDEX[k] of each report.
        final String headers[] = { "Date", "Time", "Site Id.", "Serial Nr.",
            "Name", "Location", "Report Type"};
        final int INDEX[] = { 1, 2, 3, 4, 5, 6, 7};
        final String captions[] = { "Periodic Files (Daily Reports)",
            "Incident Reports"};
        final char reportTypes[] = { 'P', 'I'};
        ReportFile rfa[] = ReportFile.getPendingReports();
        boolean shown = false; //haven't written any table yet
        write( "<h3>Awaiting Transmission to Hi-Track</h3>\n");
        // Makes one pass over all pending reports per type, periodic ('P') then incident ('I'). A
        // table is opened only at the first match, so a type with no reports gets no empty table.
        // Reports with any other type code appear in neither table.
        for( int t = 0; t < reportTypes.length; ++t){
            shown = false;
            for( int r = 0; r < rfa.length; ++r){
                if( rfa[r].getReportType() != reportTypes[t])
                    continue;
                if( !shown){
                    writeCaptionedTable( captions[t], headers);
                    shown = true;
                }
                write( "<tr>");
                for( int f = 0; f < INDEX.length; ++f)
                write( "<td>" + rfa[r].getField( INDEX[f]) + "</td>");
                write( "</tr>\n");
            }
            // Closes only a table that this type actually opened.
            if( shown)
                write( "</table></p>\n");
        }       //end for each type

        // Depends only on the whole pending list being empty, not on which types matched.
        if( rfa.length < 1)
            write( "<p>There are no files awaiting transmission to Hi-Track.</p>\n");

        // Users without 4096 access see no start/stop control. The button offered depends on
        // whether transport is running, and its cmd value is matched by prefix in handleCommand.
        if( !isAllowed( 4096, false))
            return;
        write( "<form method=\"post\" action=\"CGI-CALLHOMEHISTORY\">\n");
        if( Transport.isRunning()){
            write( "<input type=\"submit\" name=\"cmd\" value=\"Stop Transport Activity\">\n");
            write( "<p>Stop all current transport activity.\n<br>Activity is restarted when another report is produced, or is manually restarted.</p>\n");
        } else {
            write( "<input type=\"submit\" name=\"cmd\" value=\"Start Transport Activity\">\n");
            write( "<p>Manually restart transport activity.</p>");
        }
        write( "</form>\n");
    }   //writeAwaitingFiles

    @Override
    protected String getTitle(){ return "Transport History"; }

    /**
     * Column numbers 1 to 7 map to the matching fields; zero, negative or larger numbers give "No
     * Info".
     */
    String getField( int index){
        switch( index){
            case 1: return date;
            case 2: return time;
            case 3: return agentType;
            case 4: return agentDest;
            case 5: return code;
            case 6: return text;
            case 7: return reportType;
            default: return "No Info";
        }
    }       //getField

    private void writeHistory(){
        String line = null;
        write( "<h3>Transport History</h3>\n");
        write("<p><table border>");
        writeHeaderRow( COLUMN_TITLES);

        // A new parser is created for each page, keyed with Settings.buildKey(0), and reports its
        // events to this page. If registration fails, the method returns before reading the log.
        try {
            parser = new Xmlp();
            parser.setRuntimeLicense( Settings.buildKey( 0));
            parser.addXmlpEventListener(this);
        } catch( TooManyListenersException e){
            Logger.log( 603, "TOO MANY LISTENERS");
            return;
        }

        FileReader fr = null;
        try {
            fr = new FileReader( Transport.logFile);
            BufferedReader br = new BufferedReader( fr);

            // Each line is passed to the parser as soon as it is read, and flush follows the last
            // line to end parsing of the input.
            while( ( line = br.readLine()) != null)
                parser.input( line);

            parser.flush();
            fr.close();
        } catch( InterruptedIOException e) {
            throw new ThreadTerminationException(true);
        } catch( FileNotFoundException e) {
            Logger.log( 604, "FILE [" + Transport.logFile + "] NOT FOUND");
        } catch( TelteTixException e) {
            // line holds the last line read, or null once the file is exhausted, and gives context
            // in the log message.
            Logger.log( 605, "TelteTix Exception: " + e + " [" + line + ']');
        } catch( IOException e) {
            Logger.log( 606, "IO Exception: " + e + " [" + line + ']');
        } finally {
            // Runs on every exit path, so the reader is closed even when parsing throws. A failure
            // to close is ignored.
            if( fr != null) {
                try {
                    fr.close();
                } catch( IOException ignored) {
                }
            }
        }

        // Rows are printed as collected, newest first, with each cell passed through formatValue.
        // A log that could not be read still yields a closed table with only its header row.
        for(Iterator i = rows.iterator(); i.hasNext(); ) {
            String s[] = (String[])i.next();

            write( "<tr>");
            for( int j = 0; j < s.length; j++){
                write( "<td>" + formatValue( s[j]) + "</td>");
            }   //end for each field in row
            write( "</tr>");
        }

        write( "</table></p>\n");
        return;
    }       //writeHistory

    @Override
    public void writeBody(){
        // Only a live request gets the status line, meta refresh, title and linked style sheet.
        // Buffered output gets the style sheet written inline instead.
        if( request != null){
            request.writeStatusLine( 200);
            write( "\r\n");
        }
        write( "\n<html><head>\n");
        write( "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">\n");
        if( request != null)
        write( "<meta http-equiv=\"Refresh\" content=" + REFRESH_SECONDS2 + "; URL="
        + "CGI-CALLHOMEHISTORY" + ">\n<title>");
        if( buffer != null)
        writeStyleSheet();
        if( request != null){
        write( "Transport Activity");
        write( "</title>\n<LINK REL=STYLESHEET TYPE=\"text/css\" HREF=\"dfStyle.css\">\n</head><body>\n");
        write( "<h2>Transport Activity Display</h2>");
        }
        if( !configured) {
            write( "<p><bold>Could Not Configure CGI.</bold></p>\n");
        } else {
            // handleCommand runs first, so the status and lists that follow show the effect of the
            // command.
            handleCommand();
            writeStatus();
            writeTransportAgents();
            writeAwaitingFiles();
            writeHistory();
            writeRequestForm();
        }
        write( "<hr></body></html>");
    }       //writeBody

    private void handleCommand(){
        if( buffer != null)
         return;    //only from remote requests
        String cmd = getParam( "cmd");
        if( cmd == null){
            return;
        }
        // Commands need 8192 access, while the forms that send them are shown at 4096.
        if( !isAllowed( 8192))
         return;

        // Matched by prefix: values starting with "Stop", "Start" and "Request" select the three
        // actions. Any other value returns without acting or pausing.
        if( cmd.startsWith( "Stop"))
            Transport.stop();
        else if( cmd.startsWith( "Start"))
            Transport.startAgent( );
        else if( cmd.startsWith( "Request"))
            HitDFmon.dailyReport.requestReport();
        else
            return;
        // After an action, the thread pauses one second before the status is written. An interrupt
        // ends the thread through ThreadTerminationException.
        try {
            Thread.sleep( 1000);
        } catch( InterruptedException ie) {
            throw new ThreadTerminationException(true);
        }
    }       //handleCommand

    private void writeRequestForm(){
        if( !isAllowed( 4096, false))
         return;    //user is visitor
        write( "<H3>Request Daily Report</H3>");
        write( "<FORM METHOD=\"POST\" ACTION=\"/CGI-CALLHOMEHISTORY\" >");
        write( "<P>Press the 'Request Report' Button to generate a Daily Report."
        +"<br>The requested report will not alter the generation of reports at the configured time.</P>\n");
        // The submitted value begins with "Request", the prefix handleCommand checks for a daily
        // report.
        write( "<P><INPUT TYPE=\"SUBMIT\" NAME=\"Cmd\" VALUE=\"Request Report\"></INPUT></P>");

        write( "<P>Note that the 'Daily Report' is sent to a "
        + "Hi-Track Center machine and is not visible to users of this system.</P>\n");
        write( "</P></FORM>\n");
    }       //writeRequestForm

    /**
    * required implementation for XmlpEventListener.
    * @see teltetix.XmlpEventListener#characters(teltetix.XmlpCharactersEvent)
    */
    public void characters(XmlpCharactersEvent event) {
        // Text is appended, so repeated character events for one element join up. The index check
        // drops text of elements that match no column.
        if( currentIndex < values.length)
            values[currentIndex] += new String( event.text);
    }

    /**
    * required implementation for XmlpEventListener.
    * @see teltetix.XmlpEventListener#comment(teltetix.XmlpCommentEvent)
    */
    public void comment(XmlpCommentEvent event) {
    }

    /**
    * required implementation for XmlpEventListener.
    * @see teltetix.XmlpEventListener#endPrefixMapping(teltetix.XmlpEndPrefixMappingEvent)
    */
    public void endPrefixMapping(XmlpEndPrefixMappingEvent event) {
    }

    /**
    * required implementation for XmlpEventListener.
    * @see teltetix.XmlpEventListener#error(teltetix.XmlpErrorEvent)
    */
    public void error(XmlpErrorEvent event) {
    }

    /**
    * required implementation for XmlpEventListener.
    * @see teltetix.XmlpEventListener#evalEntity(teltetix.XmlpEvalEntityEvent)
    */
    public void evalEntity(XmlpEvalEntityEvent event) {
    }

    /**
    * required implementation for XmlpEventListener.
    * @see teltetix.XmlpEventListener#ignorableWhitespace(teltetix.XmlpIgnorableWhitespaceEvent)
    */
    public void ignorableWhitespace(XmlpIgnorableWhitespaceEvent event) {
    }

    /**
    * required implementation for XmlpEventListener.
    * @see teltetix.XmlpEventListener#meta(teltetix.XmlpMetaEvent)
    */
    public void meta(XmlpMetaEvent event) {
    }

    /**
    * required implementation for XmlpEventListener.
    * @see teltetix.XmlpEventListener#PI(teltetix.XmlpPIEvent)
    */
    public void PI(XmlpPIEvent event) {
    }

    /**
    * required implementation for XmlpEventListener.
    * @see teltetix.XmlpEventListener#specialSection(teltetix.XmlpSpecialSectionEvent)
    */
    public void specialSection(XmlpSpecialSectionEvent event) {
    }

    /**
    * required implementation for XmlpEventListener.
    * @see teltetix.XmlpEventListener#startPrefixMapping(teltetix.XmlpStartPrefixMappingEvent)
    */
    public void startPrefixMapping(XmlpStartPrefixMappingEvent event) {
    }

    /**
    * required implementation for XmlpEventListener.
    * @see teltetix.XmlpEventListener#endElement(teltetix.XmlpEndElementEvent)
    */
    public void endElement(XmlpEndElementEvent event) {
        // A finished ACTION row is put at the head of rows, and a new empty array replaces it, so
        // later events cannot overwrite the stored row.
        if( "ACTION".equals( event.element)){
            rows.addFirst( values);
            values = new String[XML_ATTRIBUTES.length];
            for( int i = 0; i < values.length; ++i)
                values[i] = "";
        }
    }

    /**
    * required implementation for XmlpEventListener.
    * @see teltetix.XmlpEventListener#startElement(teltetix.XmlpStartElementEvent)
    */
    public void startElement(XmlpStartElementEvent event) {
        // An ACTION start clears the row again, dropping text gathered between actions.
        if( event.element.equals( "ACTION")){
            for( int i = 0; i < values.length; ++i)
                values[i] = "";
        }

        // Linear search for the element's column; with no match, currentIndex ends at
        // values.length. For example, a Text element gives 5, so its text goes to the Detail
        // column.
        currentIndex = 0;
        while( currentIndex < XML_ATTRIBUTES.length){
            if( event.element.equals( XML_ATTRIBUTES[currentIndex]))
                break;      //index of the element's column
            ++currentIndex;
        }
        // Attributes whose names match a column replace that column's value. For example, an
        // ACTION element with date and time attributes fills columns 0 and 1. Unmatched attributes
        // are ignored.
        XMLAttributeList attributes = parser.getXAttributes();
        for( int i = 0; i < attributes.size(); ++i){
            XMLAttribute attribute = attributes.item(i);
            for( int j = 0; j < XML_ATTRIBUTES.length; ++j){
                if( attribute.getName().equals( XML_ATTRIBUTES[j])){
                    values[j] = attribute.getValue();
                    break;
                }
            }
        }
    }
}
