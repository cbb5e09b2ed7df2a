package hds.hitrack.dfmon;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The configuration of the monitor: the built-in parameters (read from the HitDFmon.defaults
 * resource in the jar) overlaid by the lines of the configuration file (Name = Value). Names are
 * matched without regard to case. Settings and Config are other names for this class.
 */
class ConfigManager
{
	private static final int LOG_BASE = 11000;
	/** Flag of the items that are not shown on the configuration page. */
	private static final int FLAG_HIDDEN = 0x0100;
	private static final String DEFAULTS_RESOURCE = "HitDFmon.defaults";

	/** Items by upper-case name, in the order of the defaults. */
	private static final Map<String, Setting> items = new LinkedHashMap<String, Setting>();
	private static String fileName = null;
	private static long lastWrite = 0L;
	private static int debugFlags = 0;
	private static int sysOpFlags = 0;
	private static int currentId = 1;
	private static int previousId = 1;
	/** The lines of the file whose value was refused. */
	private static final Vector<String> rejected = new Vector<String>();
	private static final ThreadLocal<Boolean> debugThread = new ThreadLocal<Boolean>();

	ConfigManager()
	{
	}

	/**
	 * Load the built-in parameters from the resource in the jar. Each line is
	 * "TYPE NAME DEFAULT [MIN MAX]", TYPE S (text) or I (integer), an H after it hides the item
	 * from the configuration page.
	 */
	static synchronized void initDefaults()
	{
		// StartTime and the log use the date formats
		DfUtils.initFormats();
		items.clear();
		rejected.clear();
		final InputStream in = ConfigManager.class.getResourceAsStream(DEFAULTS_RESOURCE);
		if( in == null )
		{
			Logger.log(LOG_BASE + 901, "Built-in parameters " + DEFAULTS_RESOURCE + " not found");
			return;
		}
		try {
			final BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while( (line = br.readLine()) != null )
			{
				line = line.trim();
				if( line.length() == 0 || line.startsWith("#") )
					continue;
				final String[] part = line.split("\\s+", 3);
				final String type = part[0].toUpperCase();
				final String rest = part.length > 2 ? part[2] : "";
				Setting item;
				if( type.startsWith("I") )
				{
					final String[] num = rest.split("\\s+");
					if( num.length >= 3 )
						item = new RangedInteger(part[1], Integer.parseInt(num[0]),
							Integer.parseInt(num[1]), Integer.parseInt(num[2]));
					else
						item = new RangedInteger(part[1], Integer.parseInt(num[0]));
				}
				else
					item = new StringParameter(part[1], rest);
				if( type.indexOf('H') > 0 )
					item.updateFlags(FLAG_HIDDEN, 0);
				items.put(part[1].toUpperCase(), item);
			}
			br.close();
		} catch( IOException e )
		{
			Logger.log(LOG_BASE + 902, "Failed to read built-in parameters - " + e);
		}
		debugFlags = getIntOrDefault("DebugFlags", 0);
		sysOpFlags = getIntOrDefault("SysOpFlags", 0);
	} // initDefaults()

	/**
	 * Read the configuration file over the built-in parameters. A null name reads the file loaded
	 * before again. A file that is missing or holds a line that is not "Name = Value" is fatal.
	 */
	static void load(String name)
	{
		// The agent section (each call-home agent's lines, its host or number last) is read as
		// agents only from a named file, not on the re-reads of the configuration pages.
		final boolean withAgents = name != null;
		if( name == null )
			name = fileName;
		if( name == null )
			return;
		final File file = new File(name);
		if( !file.isFile() )
			HitDFmon.fatalError(LOG_BASE + 903, "CONFIGURATION FILE NOT FOUND: " + name);
		try {
			final BufferedReader br = new BufferedReader(new FileReader(file));
			String line;
			int lineNo = 0;
			synchronized( items ) {
				while( (line = br.readLine()) != null )
				{
					++lineNo;
					line = line.trim();
					if( line.length() == 0 || line.startsWith("#") || line.startsWith(";") )
						continue;
					final int eq = line.indexOf('=');
					if( eq < 1 )
					{
						br.close();
						HitDFmon.fatalError(LOG_BASE + 904, "BAD CONFIGURATION LINE " + lineNo + " IN " + name + ": " + line);
						return;
					}
					final String key = line.substring(0, eq).trim();
					final String value = line.substring(eq + 1).trim();
					Setting item = items.get(key.toUpperCase());
					if( item == null )
					{
						item = new StringParameter(key, "");
						items.put(key.toUpperCase(), item);
					}
					item.setValue(value);
					if( (item.getFlags() & Setting.FLAG_SET) == 0 )
						rejected.add(key + " = " + value);
					item.setNumericValue(value);
					if( withAgents )
						registerAgent(key.toUpperCase(), value);
				}
			}
			br.close();
		} catch( IOException e )
		{
			HitDFmon.fatalError(LOG_BASE + 905, "FAILED TO READ CONFIGURATION FILE " + name + " - " + e);
		}
		fileName = name;
		final Setting start = items.get("STARTTIME");
		if( start != null && start.getStoredValue().length() == 0 )
			start.setNumericValue(DfUtils.formatDate(new Date(), DfUtils.SLASH_DATE_TIME));
		debugFlags = getIntOrDefault("DebugFlags", 0);
		sysOpFlags = getIntOrDefault("SysOpFlags", 0);
		lastWrite = System.currentTimeMillis();
		Logger.log(LOG_BASE + 105, "Configuration loaded from " + name);
	} // load()

	/** The line that ends an agent's section creates the agent from the lines above it. */
	private static void registerAgent(String key, String value)
	{
		if( key.equals("FTPHOST") )
			Transport.register(new FtpConnection(value));
		else if( key.equals("HTTPSHOST") )
			Transport.register(new HttpsTransport(value));
		else if( key.equals("DIALUPNUMBER") )
			Transport.register(new DialUpAgent(value));
	}

	/**
	 * A value given in the file that could not be taken (out of its limits, not a number) is
	 * fatal.
	 */
	static void validateConfig()
	{
		if( !rejected.isEmpty() )
			HitDFmon.fatalError(LOG_BASE + 906, "INVALID CONFIGURATION VALUE " + rejected.get(0));
		Logger.log(LOG_BASE + 106, "Configuration validated");
	} // validateConfig()

	/**
	 * Write the items whose text came from the file or was set since back to the file.
	 */
	static void rewriteFile()
	{
		if( fileName == null )
			return;
		// The agents' lines go last; their names (and the lines that make an agent) are not
		// written as items.
		final Vector<String> agentLines = new Vector<String>();
		Transport.collectAll(agentLines);
		final Vector<String> agentKeys = new Vector<String>(Arrays.asList("FTPHOST", "HTTPSHOST", "DIALUPNUMBER"));
		for( String line : agentLines )
			agentKeys.add(line.substring(0, line.indexOf('=')).trim().toUpperCase());
		try {
			final PrintWriter pw = new PrintWriter(new FileWriter(fileName));
			pw.println("# " + DfUtils.formatDate(new Date(), DfUtils.SLASH_DATE_TIME));
			synchronized( items ) {
				for( Setting item : items.values() )
				{
					if( (item.getFlags() & FLAG_HIDDEN) != 0 || (item.getFlags() & Setting.FLAG_SET) == 0
						|| agentKeys.contains(item.getName().toUpperCase()) )
						continue;
					pw.println(item.getName() + " = " + item.getStoredValue());
				}
			}
			for( String line : agentLines )
				pw.println(line);
			pw.close();
			lastWrite = System.currentTimeMillis();
			Logger.log(LOG_BASE + 107, "Configuration file rewritten: " + fileName);
		} catch( IOException e )
		{
			Logger.log(LOG_BASE + 608, "FAILED TO REWRITE CONFIGURATION FILE " + fileName + " - " + e);
		}
	} // rewriteFile()

	/** True when the configuration was loaded or written after the given time. */
	static boolean isBeforeLastWrite(Date when)
	{
		return when == null || when.getTime() < lastWrite;
	}

	static Setting getItem(String name) throws ConfigException
	{
		final Setting item;
		synchronized( items ) {
			item = items.get(name.toUpperCase());
		}
		if( item == null )
			throw new ConfigException(LOG_BASE + 609, "No configuration item " + name);
		return item;
	}

	static Enumeration getItemEnumeration()
	{
		synchronized( items ) {
			return new Vector<Setting>(items.values()).elements();
		}
	}

	static boolean hasMoreItems(Enumeration e)
	{
		return e.hasMoreElements();
	}

	static Setting nextItem(Enumeration e)
	{
		return (Setting)e.nextElement();
	}

	static String getStringOrThrow(String name) throws ConfigException
	{
		return getItem(name).getNumericText();
	}

	/** The value as it was written, not upper-cased. */
	static String getTextOrThrow(String name) throws ConfigException
	{
		return textOf(getItem(name));
	}

	static int getIntOrThrow(String name) throws ConfigException
	{
		final Setting item = getItem(name);
		if( item instanceof RangedInteger )
			return ((RangedInteger)item).getValue();
		try {
			return Integer.parseInt(textOf(item).trim());
		} catch( NumberFormatException e )
		{
			throw new ConfigException(LOG_BASE + 610, "Configuration item " + name + " is not a number: " + textOf(item));
		}
	}

	static String getStringOrDefault(String name, String defValue)
	{
		try {
			return getStringOrThrow(name);
		} catch( ConfigException e )
		{
			return defValue;
		}
	}

	static int getIntOrDefault(String name, int defValue)
	{
		try {
			return getIntOrThrow(name);
		} catch( ConfigException e )
		{
			return defValue;
		}
	}

	private static String textOf(Setting item)
	{
		if( item instanceof StringParameter )
			return ((StringParameter)item).value7;
		return item.getNumericText();
	}

	/** True when any of the debug/trace bits is set, or this thread traces everything. */
	static boolean isFlagSet(int mask)
	{
		if( mask != 0 && Boolean.TRUE.equals(debugThread.get()) )
			return true;
		return (debugFlags & mask) != 0;
	}

	static boolean isSysOpFlagSet(int mask)
	{
		return (sysOpFlags & mask) != 0;
	}

	static int getDebugFlags()
	{
		return debugFlags;
	}

	static void setDebugFlags(int flags)
	{
		debugFlags = flags;
	}

	/** Turn full tracing on or off for the calling thread. */
	static void setDebugThread(boolean on)
	{
		debugThread.set(Boolean.valueOf(on));
	}

	/**
	 * The id that the configuration form carries, so that a form that was already sent is not
	 * applied twice.
	 */
	static synchronized String getCurrentId()
	{
		return Integer.toString(currentId);
	}

	/** True when the id is the current one; the form then gets the next id. */
	static synchronized boolean checkId(String id)
	{
		if( id == null || !id.equals(Integer.toString(currentId)) )
			return false;
		previousId = currentId;
		++currentId;
		return true;
	}

	/** Go back to the id before the last checkId, when the form changed nothing. */
	static synchronized void restoreCurrentId()
	{
		currentId = previousId;
	}

	/**
	 * The run-time licence key for a component of the protocol libraries. No key is built: the
	 * components' licence check stays in force and refuses.
	 */
	static String buildKey(int which)
	{
		return "";
	}
} // class ConfigManager
