/*
 * Handles a device command request. writeBody writes the status line and page head itself, loads
 * the Device record at the address given in DEVREF, and for CMD setoos or setins (in any case)
 * marks a module out of service or back in service. setDeviceState finds the module as an
 * EntityMib sub-object of the device's CiscoSys system data and updates both it and its
 * CiscoMdsFru. Each failure is logged and reported as a paragraph in the page.
 */
package hds.hitrack.dfmon;

/**
* Page that applies a service state command to a device module.
*/
final class DeviceCommandPage extends HtmlPage
{
	// ############################# INSTANCE VARIABLES ################################
	private Device device;

	// ############################# CONSTRUCTOR ################################

	DeviceCommandPage(HtmlService parent )
	{
		super( parent );
	}

	/** Opportunity to change the page title.
	 */
	@Override
	protected String getTitle()
	{ return "AsyncSnmp"; }

	/** Write the page and return ASAP.
	 */
	@Override
	void writeBody()
	{
		request.writeStatusLine( 200 );
		write( "\r\n" );
		write( "\n<html><head>\n<title>Hi-Track Monitor:" );
		write("Send Command to Device");
		write( "</title>\n<LINK REL=STYLESHEET TYPE=\"text/css\" HREF=\"dfStyle.css\">\n</head><body>\n" );
		String devRef = requireParameter( "DEVREF" );
		// DEVREF carries the record's DataStore address as a decimal number.
		long deviceRef = Long.parseLong( devRef );
		device = (Device) DataStoreRegistry.getRecordAt( deviceRef );
		if( device != null )
		{
			String command = (requireParameter( "CMD" )).toLowerCase();
			if( "setoos".equals( command ) ) setDeviceState( true );
			else if( "setins".equals( command ) ) setDeviceState( false );
			else
			{
       			write( "<p>Device Command Not Determined!</p>" );
       			Logger.log( 90601, "Command " + command + " has no function" );
			}
		}
		else
		{
        	write( "<p>Device Could Not Be Found!</p>" );
        	Logger.log( 90600, "Device Reference %s:" + devRef + ", %l:" + deviceRef + " Not Found!" );
		}
	}

	/** Set the state of the CiscoMdsFru and EntityMib.
	 * @param outOfService TRUE to set OOS
	 */
	private void setDeviceState( boolean outOfService )
	{
		CiscoSys sys;
		int moduleNumber;
		try
		{
			// The casts and the MODULE parsing share one catch, so a device that is not a
			// FibreDevice with CiscoSys data, or a non-numeric module number, ends with the same
			// faulty-parameters message.
			sys = (CiscoSys) ((FibreDevice)device).getSystemData();
			moduleNumber = Integer.parseInt( requireParameter( "MODULE" ) );
		}
		catch( Exception be )
		{
			Logger.log( 90602, "Failed to decode parameters: " + be );
			write( "<p>Command parameters faulty!.</p>\n" );
			return;
		}

		EntityMib entity = (EntityMib) sys.getSubObject( 0, moduleNumber );
		if( entity == null )
		{
			Logger.log( 90602, "Module " + moduleNumber + " was null" );
			write( "<p>Module " + moduleNumber + " Not Found!<p>\n" );
		}
		else
		{
			CiscoMdsFru fru = entity.getComponent( false );
			if( fru == null )
			{
				Logger.log( 90602, "Module " + moduleNumber + " had no FRU" );
				write( "<p>Module " + moduleNumber + " had no FRU.</p>\n" );
			}
			else
			{
				// Out of service writes Absent to entity field 5 and to FRU field 2; back in
				// service writes Other and Off Admin.
				if( outOfService )
				{
					entity.setFieldText( 5, "Absent" );
					fru.setFieldText( 2, "Absent" );
				}
				else
				{
					entity.setFieldText( 5, "Other" );
					fru.setFieldText( 2, "Off Admin" );
				}
				write( "<p>Command Accepted</p>" );
			}
		}
	}
}
