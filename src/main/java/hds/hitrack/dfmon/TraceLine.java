/*
 * Tracks one trace-download entry: which trace it is, its DownloadState and its timing, and
 * renders it as an HTML table cell with a start checkbox. tryStart moves an idle or finished entry
 * to requested and restarts its clock.
 */
package hds.hitrack.dfmon;

import java.util.Date;

class TraceLine
{

static final String START_PREFIX = "start_";

String tag;
String key;
String label;
String detail;
String summary;
String startCommand;
TraceType traceType;
TraceLevel mode;
DownloadState state;
Date startTime;
Date lastTime;
char severity;
int count;
long sequence;
int flags;

TraceLine( TraceLevel mode, String base, int ix )
{
	flags = ix;
	label = "NAS Log";
	key = base;
	detail = "";
	this.mode = mode;
	state = DownloadState.idle;
	// Both times start at the epoch and share one Date object until replaced.
	startTime = lastTime = new Date( 0L );
	severity = 'S';
	// Count the trailing zero bits of ix.
	int ct, tt = ix;
	// ix=0 leaves ct at 0; ix=4 (binary 100) gives ct=2, so NNC modes pick controller1 and command
	// suffix 2, while a ct of 0 or 1 picks controller0.
	for( ct = 0; tt != 0; tt >>= 1 )
	{
		if( (tt & 0x01) == 0 )
			ct++;
		else
			tt = 0;
	}
	// Any mode other than these three keeps the NAS Log label and leaves startCommand and
	// traceType null.
	switch( mode )
	{
	case simpleTrace:
		label = "Simple Trace";
		startCommand = "strc_start";
		traceType = TraceType.any;
		break;
	case normalNNC:
		label = "NNC " + ct;
		traceType = ct > 1 ? TraceType.controller1 : TraceType.controller0;
		startCommand = "nas_start_normal_nnc" + ct;
		break;
	case detailNNC:
		label = "NNC " + ct;
		traceType = ct > 1 ? TraceType.controller1 : TraceType.controller0;
		startCommand = "nas_start_detail_nnc" + ct;
		break;
	}
}

String toTableCell( int colspan )
{
	StringBuilder buff = new StringBuilder( 200 );
	buff.append("<td>");
	// The start checkbox is offered in exactly the states from which tryStart accepts a start.
	switch( state )
	{
	case idle:
	case complete:
	case error:
		buff.append("<input type=\"checkbox\" name=\"" + START_PREFIX + key + "\">");
		break;
	default:
		buff.append("<br>");
	}
	buff.append("</td> <td colspan=" + colspan + ' ');
	switch( state )
	{
	case idle:
		buff.append(">" + label);
		break;
	case complete:
		buff.append("class=statusGood>" + label + ' ' + state + " ["
				+ Formatter.formatDate(lastTime, Formatter.PAREN_DAY_TIME) + ']');
		break;
	case downloading:
	case requested:
	case waiting:
		// Elapsed seconds since startTime are shown as minutes and two-digit seconds; 125 s shows
		// as 2:05.
		long dt = (new Date().getTime() - startTime.getTime()) / 1000;
		int min = (int) (dt/60);
		int sec = (int) (dt % 60);
		String comma = sec < 10 ? ":0" : ":";
		buff.append("class=statusWarn>" + label + ' ' + state
				+ " [" + min + comma + sec + ']');
		break;
	default:
		buff.append("class=statusError>" + label + ' ' + state + " '" + detail 
				+ "' [" + Formatter.formatDate(lastTime, Formatter.PAREN_DAY_TIME) + ']');
	}
	buff.append("</td>");
	return buff.toString();
}

boolean tryStart()
{
	switch( state )
	{
	case idle:
	case complete:
	case error:
		state = DownloadState.requested;
		// Restarting the clock makes the in-progress cell count from zero.
		startTime = new Date();
		return true;
	default:
		Log.log( 500, "Unable To Start " + label + " - Invalid State: " + state );
		return false;
	}
}

}
