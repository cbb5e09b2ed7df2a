/*
 * Serves a page that sends a test email and shows its status. The recipient comes from the numeric
 * ref parameter: a value above 20 is a DataStore address of a device, and 1 to 19 is an email user
 * number.
 */
package hds.hitrack.dfmon;

//###############################################################################
//#                                                                             #
//# EmailTest class ...                                                         #
//#                                                                             #
//# This class will handle the testing of an Email recipient.                   #
//#                                                                             #
//#*****************************************************************************#

final class EmailTest extends HtmlPage
{
	private static final int EMAIL_LOG_BASE = 90000;

	/**
	 *  Page variables ...
	 */
	private long deviceRef = Long.parseLong( getParam( "ref" ) );
	private Device device  = null;


	/**
	 *  Primary Constructor ...
	 */
	EmailTest( final HtmlService service )
	{
		// Field initializers run after this call, so ref is parsed only after the service is set;
		// a missing or non-numeric ref makes Long.parseLong throw.
		super( service );
		if ( deviceRef > 20 )
		{
			device = (Device) DataStore.getRecordAt( deviceRef );
		}
	}


	/**
	 *  Page "Title" function.
	 */
	@Override
	protected String getTitle() { return "Email Test"; }


	/**
	 * Used by HttpService ...
	 */
	@Override
	void writeBody()
	{
		request.writeStatusLine( 200 );
		write( "\r\n" );
		write( "\n<html><head>\n<title>Hi-Track Monitor:" );
		write( "Test Email" );
		write("</title>\n<LINK REL=STYLESHEET TYPE=\"text/css\" "+
				"HREF=\"dfStyle.css\">\n</head><body>\n" );

		write( "<h2>Testing EMail Interface</h2>\n" );
		if ( device == null )
		{
			// A ref of 20, zero or a negative number fits neither range and is logged as invalid,
			// as is a ref above 20 whose lookup left device null.
			if ( deviceRef > 0 && deviceRef < 20 )
			{
				EmailUser user = new EmailUser( (int) deviceRef );
				user.send();
				write( "<p>"+ user.getStatus() +"</p>\n" );
				return;
			}
			else
			{
				Logger.log( EMAIL_LOG_BASE+601, "Cgi_TestEmail: "+
				"Device Reference ("+ deviceRef +") not valid!" );
			}
			write( "<p>Device reference was not valid!</p>\n" );
			return;
		}

		// Field 5 holds "User Request" only while the email is sent, then gets its prior value
		// back.
		final String xPriStatus = device.getField( 5 );
		device.setField( 5, "User Request" );
		final EmailUser user = new EmailUser( device );

		user.send();
		device.setField( 5, xPriStatus );
		write( "<p>"+ user.getStatus() +"</p>\n" );
	}
}
/* EOF */
