/*
 * Holds one security configuration of six fields: name, telnet user and password, FTP user and
 * password, and a Predefined/Custom type. Instances are read from and written to a
 * RandomAccessFile field by field in slot order, which keeps readers and writers in step. getIds
 * takes credentials from the fields for a custom instance, and otherwise returns fixed static
 * pairs chosen by privilegeSource. The SecurityConfig methods at the end only forward to the
 * class's own methods.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

final class SymphonySecurity implements SecurityConfig
{

static final int SELECT_TELNET = 0;
static final int SELECT_FTP = 1;

/**
 * Slots 0 and 1 (name, telnet user) have no named constants.
 */
static final int FIELD_TELNET_PASSWORD = 2;
static final int FIELD_FTP_USER = 3;
static final int FIELD_FTP_PASSWORD = 4;
static final int FIELD_TYPE = 5;
static final int FIELD_COUNT = FIELD_TYPE+1;

static final int TYPE_PREDEFINED = 0;
static final int TYPE_CUSTOM = 1;
static final int ROLE_CONSOLE = 0;
static final int ROLE_TRACE = 1;

static final String[] TYPE_NAMES = {"Predefined", "Custom" };
static final String[] CE_IDS = { "<ce-user>", "<ce-password>" };
static final String[] CE_IDS_ALT = { "<ce-user>", "<ce-password>" };
static final String[] OEM_IDS = { "<oem-user>", "<oem-password>" };
static final String[] TRACE_IDS = { "<trace-user>", "<trace-password>" };
static final String[] EMPTY_IDS = { "", "" };

private DataField[] fields;

	/**
	 * The id becomes both the telnet user and the FTP user; passwords and type keep whatever
	 * createFields gave them.
	 */
	SymphonySecurity( String name, String id )
	{
		createFields();
		fields[0].setValue(name);
		fields[1].setValue(id);
		fields[FIELD_FTP_USER].setValue(id);
	}

	SymphonySecurity( String name )
	{
		createFields();
		fields[0].setValue(name);
		// Sets the type by its text name, which marks the instance Custom.
		fields[FIELD_TYPE].setValue(TYPE_NAMES[TYPE_CUSTOM]);
	}

	SymphonySecurity( RandomAccessFile rs ) throws IOException
	{
		createFields();
		// Reads in the same slot order that writeTo writes.
		for( int i = 0; i < FIELD_COUNT; i++ )
		{
			// Field entry may be null.
			if( fields[i] != null )
				fields[i].read(rs);
		}
	}

private void createFields()
{
	fields = new DataField[FIELD_COUNT];
	fields[0] = new TextField( "Security Name", 40 );
	fields[1] = new TextField( "Telnet UserID", 40 );
	fields[2] = new PasswordField( "Telnet Password", 40 );
	fields[3] = new TextField( "FTP UserID", 40 );
	fields[4] = new PasswordField( "FTP Password", 40 );
	fields[5] = new ChoiceField( "Type", TYPE_NAMES );
}

static String getHelp()
{
	return "<p>Authorization for Dump file access to Examplecorp Symphony Blade " +
			"Server.<br>Normal access will use Examplecorp-reserved accounts which " +
			"are defined by a special instance of this type.<br>The user may " +
			"generate custom examples of this Security type which may then be " +
			"attached to a Symphony Blade Server device definition.</p>";
}

/** Returns the HTML help text for this instance.
 */
public String getName()
{
	// A type value of 0 (TYPE_PREDEFINED) gets a fixed notice instead of the field table.
	if( fields[FIELD_TYPE].getMaxLength() == 0 )
	{
		return "<p>This instance cannot be modified.<br>Create a new instance of this type if any changes are required.</p>";
	}
	final StringBuffer buff = new StringBuffer();
	buff.append( "<p>The <strong>Security Name</strong> is used to display this object " +
			"in all selection lists and must be unique amongst all Security names.");
	buff.append( "<br>Two user-Id / password combinations must be defined - even if the " +
			"two combinations are identical.</p>");
	buff.append( "<p><table border>" );
	buff.append( fields[0].getValueText() );
	buff.append( fields[1].getValueText() );
	buff.append( fields[2].getValueText() );
	buff.append( fields[3].getValueText() );
	buff.append( fields[4].getValueText() );
	buff.append( "</table></p>\n" );
	return buff.toString();
}

// Field Access.

public String getFieldString( int index )
{
	// Out-of-range slots yield an error string rather than an exception.
	if( index < 0 || index >= FIELD_COUNT )
	{
		return "Invalid Field Select: " + index;
	}
	return fields[index].toString();
}

public String[] getAllValues()
{
	String[] values = new String[FIELD_COUNT];
	for( int i = 0; i < values.length; i++ )
	{
		// Collects each field's description, not its value.
		values[i] = fields[i].getDescription();
	}
	return values;
}



public long getFieldValue( int index )
{
	// Out-of-range slots return -1.
	if( index < 0 || index >= FIELD_COUNT )
	{
		String s = "Invalid Field Select: " + index;
		return -1;
	}
	else
	{
		return fields[index].getMaxLength();
	}
}

/** Returns the user-id / password pair for the given role.
 */
String[] getIds( int selector, int privilegeSource )
{
	// A type value of 1 (TYPE_CUSTOM) takes the pairs from the fields: console uses slots 1 and 2,
	// trace uses slots 3 and 4. Any other selector returns EMPTY_IDS without logging.
	if( fields[FIELD_TYPE].getMaxLength() == 1 )
	{
		String[] entry = new String[2];
		switch( selector )
		{
		case ROLE_CONSOLE:
			entry[0] = fields[FIELD_TELNET_PASSWORD-1].toString();
			entry[1] = fields[FIELD_TELNET_PASSWORD].toString();
			return entry;
		case ROLE_TRACE:
			entry[0] = fields[FIELD_FTP_USER].toString();
			entry[1] = fields[FIELD_FTP_PASSWORD].toString();
			return entry;
		default:
			return EMPTY_IDS;
		}
	}
	else switch( privilegeSource )
	{
	// Predefined instances choose a fixed pair by privilegeSource: 2000 selects the CE pairs, and
	// any other value selects the OEM and trace pairs. The returned arrays are the shared static
	// ones, so callers must not write into them.
	case 2000:
		switch( selector )
		{
		case ROLE_CONSOLE:
			return CE_IDS;
		case ROLE_TRACE:
			return CE_IDS_ALT;
		}
		break;
	default:
		switch( selector )
		{
		case ROLE_CONSOLE:
			return OEM_IDS;
		case ROLE_TRACE:
			return TRACE_IDS;
		}
		break;
	}
	// Reached only for a predefined instance with a selector other than ROLE_CONSOLE or
	// ROLE_TRACE.
	Log.log( 90600, "Illegal getId(" 
			+ selector + ',' + privilegeSource + ")" );
	return EMPTY_IDS;
}

public boolean matchesFilter( HttpRequest request )
{
	boolean filter = false;
	// True if at least one non-null field reports itself visible for the request.
	for( int i = 0; i < FIELD_COUNT; i++ )
	{
		if( fields[i] != null )
		{
			if( fields[i].isVisible(request) )
				filter = true;
		}
	}
	return filter;
}

public void setField( int index, String text )
{
	if( index < 0 || index >= FIELD_COUNT )
	{
		return;
	}
	else if( fields[index] == null )
		return;
	else
	{
		fields[index].setValue(text);
	}
}

void setType( int type )
{
	// Out-of-range types fall back to 1 (Custom); setType(5) stores 1.
	if( type < 0 || type > 1 )
		type = 1;
	((FieldEnum) fields[FIELD_TYPE]).setValue(type);
}

public	void writeTo( RandomAccessFile rs ) throws IOException
{
	for( int i = 0; i < FIELD_COUNT; i++ )
	{
		if( fields[i] != null )
			fields[i].write(rs);
	}
}


public void storeField( int index, String text )
{
	Log.log( 600, "(SecuritySymphony) storeField Not Supported");
}

@Override
public String toString()
{
	return "SecuritySymphony: " + fields[0].toString();
}

public int getCode()
{
	return 9;
}

/** The SecurityConfig members, under the names this class gives them. */
public String getFieldText( int index )
{
	return getFieldString( index );
}

public long getFieldLong( int index )
{
	return getFieldValue( index );
}

public boolean readFrom( HttpRequest request )
{
	return matchesFilter( request );
}

public void writeEntry( RandomAccessFile rs ) throws IOException
{
	writeTo( rs );
}

public int getType()
{
	return getCode();
}
}
