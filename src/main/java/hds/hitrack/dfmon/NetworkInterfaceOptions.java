/*
 * Builds the HTML option elements for choosing a local network interface. buildInterfaceOptions
 * loads two settings, then walks the platform's interfaces and their addresses to fill a name
 * list, which it renders as options in the order found. The settings are kept in static fields
 * behind the initialized flag, so changes made to them after the first call are not seen.
 */
package hds.hitrack.dfmon;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Builds HTML for network interface selection option list.
 */
class NetworkInterfaceOptions
{
	private static String defaultIFace = null;
	private static boolean initialized = false;
	private static boolean includeLoopback = false;

	/** private constructor */
	private NetworkInterfaceOptions()
	{

	}

	/**
	Build network interface list
	@param selected the interface to select, can be null to select no interface
	@return HTML for option list
	*/
	static String buildInterfaceOptions(String selected)
	{
		final StringBuffer buff;
		final Vector<String> nameList;
		final Enumeration etr1;
		Enumeration etr2;
		NetworkInterface networkInterface;
		InetAddress address;
		String interfaceName;
		String option;
		boolean hasInterface;
		int i;

		buff = new StringBuffer();
		loadSettings();
		nameList = new Vector<String>(20);
		// This is always the first entry, so the list has at least one option even when no
		// interface qualifies.
		nameList.add("-any-");

		try
		{
			etr1 = NetworkInterface.getNetworkInterfaces();
			for(;etr1.hasMoreElements();)
			{
				networkInterface = (NetworkInterface)etr1.nextElement();
				interfaceName = networkInterface.getName();
				hasInterface = false;
				etr2 = networkInterface.getInetAddresses();
				for(;etr2.hasMoreElements();)
				{
					address = (InetAddress)etr2.nextElement();
					// Loopback addresses are skipped unless IncludeLoopback is "yes", so an
					// interface holding only loopback addresses adds no entry at all.
					if(!includeLoopback && address.isLoopbackAddress())
					{
						continue;
					}
					if(!hasInterface)
					{
						hasInterface = true;
						nameList.add(interfaceName);
					}
					nameList.add(interfaceName+':'
						+address.getHostAddress());
				}
			}
		}
		catch(SocketException ex)
		{
			// On this error the text replaces the whole option list, including "-any-".
			return "Error In creating list";
		}

		for(i=0;i < nameList.size();i++)
		{
			option = nameList.elementAt(i);
			buff.append("<option value=\"");
			buff.append(option);
			// A null selected never matches, so no option is marked.
			if(option.equals(selected))
			{
				buff.append("\" selected>");
			}
			else
			{
				buff.append("\">");
			}
			buff.append(option);
			buff.append("</option>\n");
		}
		return buff.toString();
	}

	/** Load settings from configuration */
	private static void loadSettings()
	{
		if(initialized)
		{
			return;
		}

		// Any value other than "yes", ignoring case, leaves loopback addresses excluded; this
		// includes the default "no".
		includeLoopback = (Settings.getStringOrDefault(
			"IncludeLoopback",
			"no").equalsIgnoreCase("yes"));
		defaultIFace = Settings.getStringOrDefault(
			"DefaultIFace","");
		
		initialized = true;
	}
}
