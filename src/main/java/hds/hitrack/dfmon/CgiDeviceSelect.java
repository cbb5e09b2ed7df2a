/*
 * Shows the edit page of the device whose record number arrives in the "ref" parameter, or an
 * error page when no record matches.
 */
package hds.hitrack.dfmon;

final class CgiDeviceSelect extends HtmlPage
{
private static final int ERROR_BASE= 90000;

private Device device;


CgiDeviceSelect( HtmlService request )
{
super( request );
// A non-numeric ref throws NumberFormatException here.
device= (Device) DataStoreRegistry.getRecordAt( Long.parseLong( getParam( "ref" ) ) );
}


@Override
void writeBody()
{
if( device == null ) {
	writeHeader( "Device Select Error" );
	write( "<p> <strong>LOGIC ERROR!</strong>\n");
	write( "<br>Supplied reference was invalid.</p>\n" );
	return;
	}

request.writeStatusLine( 200 );
write("\r\n");
write( device.buildEditPage( null ) );
}


}
