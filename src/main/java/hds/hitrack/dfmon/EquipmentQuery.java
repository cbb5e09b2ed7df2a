/*
 * Sends a retrieve-equipment command for this id and parses the reply into Equipment records, one
 * for each quoted response line. When the reply is rejected, resultCode is set instead: 5 by
 * default, or 3 or 4 for particular DENY status words.
 */
package hds.hitrack.dfmon;

import java.text.ParseException;
import java.util.HashMap;
import java.util.LinkedList;

final class EquipmentQuery extends AlarmCommand
{
private static final int ERROR_BASE= 90000;
static final int PARSE_NONE= 0;
static final int PARSE_NAME= 1;
static final int PARSE_VALUE= 2;
static final int PARSE_PARAM= 3;
static final int PARSE_END= 4;
static final int PARSE_DONE= 5;

private LinkedList records= new LinkedList();
private int resultCode;


void parseRecords()
{
// That exact text means an empty result, so the list stays empty.
if( expectText("   /* No matching equipment found. */") ) {
	return;
	}
HashMap labels= new HashMap();
String values[]= new String[5];
StringBuilder buf= new StringBuilder();
String labelBuf= "";
byte ch= 0;

try {
	// Records continue until the next byte is the terminating semicolon.
	while( session.peekByte() != ';' ) {
		// fixme: maybe walk supplied filter & assign fields..
		labels.clear();
		for( int i= 0; i < values.length; i++ )
			values[i]= "";
		
		expectBytes( TRIPLE_SPACE );
		expectBytes( new byte[] { '"' } );
		// The first two colon-ended tokens fill values[0] and values[1].
		values[0]= readToken( (byte) ':' );
		values[1]= readToken( (byte) ':' );
		boolean quoted= false;
		boolean done= false;
		// Reads label=value pairs separated by commas, up to an unquoted colon. Quoted text is
		// kept whole, quote marks included. A backslash is dropped, and the byte after it is
		// handled as usual.
		while( !done  &&  session.hasRemaining() ) {
			ch= session.readByte();
			if( ch == '\\' ) {
				ch= session.readByte();
				}
			if( ch == '"' )
				quoted= !quoted;
			if( quoted )
				buf.append( (char) ch );
			else switch( ch ) {
				case '=':
					labelBuf= buf.toString();
					buf.setLength( 0 );
					break;
				case ',':
				case ':':
					labels.put( labelBuf, buf.toString() );
					buf.setLength( 0 );
					done= ch == ':';
					break;
				default:  buf.append( (char) ch );
				}
			}
		// Splits the rest of the line into values[2..4]. For ABC-1,XYZ" the dash stores ABC in
		// values[2], the comma stores 1 in values[3], and the closing quote stores XYZ in
		// values[4].
		int parseState= PARSE_VALUE;
		buf.setLength( 0 );
		while( ch != '"'  &&  session.hasRemaining() ) {
			ch= session.readByte();
			boolean fieldEnd= true;
			switch( ch ) {
				case '-': values[2]= buf.toString();
					parseState= PARSE_PARAM;
					break;
				case ',': values[parseState]= buf.toString();
					parseState= PARSE_END;
					break;
				case '"': values[parseState]= buf.toString();
					break;
				default:  buf.append( (char) ch );
					fieldEnd= false;
				}
			if( fieldEnd )
				buf.setLength( 0 );
			}
		expectBytes( CRLF_BYTES );
		records.add( new Equipment( values, labels ) );
		}  // end while more records
	}
catch( ParseException e ) {
	// Records parsed before the error stay in the list.
	Logger.log( ERROR_BASE + 500, "ParseException pst/sst! " + e );
	}
}  // end sub-routine parseRecords()


LinkedList getRecords()
{
return records;
}


@Override
byte[] buildRequest()
{
StringBuilder cmd= new StringBuilder();
cmd.append( "RTRV-EQPT:" );
cmd.append( getId() );
cmd.append( ':' );
cmd.append( "ALL" );
cmd.append( ':' );
cmd.append( nextSequence() );
cmd.append( ';' );
return( cmd.toString().getBytes() );
}


@Override
void handleResponse()
{
if( checkResponse() ) {
	parseRecords();
	}
else {
	resultCode= 5;
	if( code.equals( "DENY" ) ) {
		if( statusWord.startsWith( "I" ) )
			resultCode= 3;
		else if( statusWord.equals( "SLEM" ) )
			resultCode= 4;
		}  // end else if denied
	}
}

}
