/*
 * Renders an HTML page with one ten-cell bar graph for each of three poll groups, built from each
 * group's scheduler value history. Each bar colours cells up to the latest value, then up to the
 * oldest value, then the rest, and ends with the oldest value's time.
 */
package hds.hitrack.dfmon;

final class LoadReport extends HtmlPage
{

LoadReport( HtmlService inet )
{
	super(inet);
}

@Override protected String getTitle() { return "Load"; }


/**
 * Cell i (1 to 10) takes mxClass while i <= mx, prClass while i <= pr, and ceenab otherwise; mx=4,
 * pr=7 gives four dtcnormal, three dtcbu and three ceenab cells. When mx >= pr the middle loop
 * draws nothing.
 */
private void writeGroupRow( PollGroup pg, String title )
{
	final ValueHistory load = pg.getScheduler();
	int phase = 0, maxVal = 10;
	int mx = load.getLatestValue();
	int pr = load.getOldestValue();
	String mxClass = "dtcnormal", prClass = "dtcbu";
	write("<tr><th>" + title + "</th> ");
	// Values above 10 are clamped and drawn as dtcblock.
	if( mx > maxVal )
	{
		mxClass = "dtcblock";
		mx = maxVal;
	}
	if( pr > maxVal )
	{
		prClass = "dtcblock";
		// If both values overflow, mx drops to 9 so the last cell still shows the oldest value's
		// overflow; mx=12, pr=15 gives nine dtcblock cells and then one more.
		if( mx == maxVal )
			mx--;
		pr = maxVal;
	}
	int i;
	for( i = phase + 1; i <= mx; i++ )
	{
		write("<td class=" + mxClass + "><br></td>");
	}
	for( ; i <= pr; i++ )
	{
		write("<td class=" + prClass + "><br></td>");
	}
	for( ; i <= maxVal; i++ )
	{
		write("<td class=ceenab><br></td>");
	}
	write("<td>" + Formatter.formatDate( load.getOldestTime(), Formatter.PAREN_DAY_TIME ) + "</td></tr>\r\n");
}

@Override
void writeBody()
{
	request.writeStatusLine( 200 );
	// In HTTP an empty line ends the header section, so this CRLF must come before any markup.
	write("\r\n");
	write("\n<html><head>\n<title>Hi-Track Monitor:");
	write("Load");
	write("</title>\n<LINK REL=STYLESHEET TYPE=\"text/css\" HREF=\"dfStyle.css\">\n</head><body>\n");
	write("<h2>Polling Load</h2>\n");
	write("<hr><table border=\"0\">\n");
	write("<thead><th>Poll Type</th>");
	// Ten header columns, 10% to 100%, one for each cell that writeGroupRow draws.
	for( int i = 10; i <= 100; i += 10 )
		write(" <td width=7%>" + i + "%</td>");
	write("<td>Max Load</td></tr></thead>\r\n");
	writeGroupRow(PollGroup.deviceControl, "Examplecorp Storage");
	writeGroupRow(PollGroup.snmpControl, "Switches, etc.");
	writeGroupRow(PollGroup.swControl, "Examplecorp NAS");
	write("</table>\n");
	write("<p>The table shows both CURRENT load (in green) and the PEAK");
	write(" load (in blue) for each polling group.\n");
	write("<br>Red indicates OVERLOAD - there are not enough resources available for ");
	write("polling.  If the whole bar-graph is red, then the overload is current.  If ");
	write("only the right-most part is red, then the overload occurred at the time ");
	write("indicated by Max Load.");
	write("<br>Each line on the bar-graph shows how many threads are used for polling that ");
	write("poll-group, relative to the maximum number of threads allowed.");
	write("<br>The (date) and time at the end of each bar-graph shows the time ");
	write("of peak load, within the observed time-period (usually 24 hours).</p>\n");
	write("<p>If overload conditions exist, then check the log files.</p>");
	write("<p>The primary mechanism for controlling polling load is the ");
	write("Scan Interval.  Increase the Scan Interval to decrease polling load.</p>\n");
	write("</table><hr></body></html>\n");
}



private void writeCheckbox( String field, String label )
{
	write( "<input type=\"checkbox\" name=\"" + field + "\"></input>" + label + "\n" );
}




}
