package hds.hitrack.dfmon;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Streams page text one character at a time, swallowing jl tags and handing the text they cover to
 * child filters; other text and unknown tags pass through.
 */
class BaseJlFilter
{
//-----------------------------------------------------------------------------------------
// Constants
//-----------------------------------------------------------------------------------------
private static final int ERROR_BASE= 90000;


/**
 * Set by matchTag and dispatched by handleTag; values 6 and 7 have no case there.
 */
static final int TYPE_NONE=   0;
static final int TYPE_SELECT= 1;
static final int TYPE_IF=     2;
static final int TYPE_ELSE=   3;
static final int TYPE_END=    4;
static final int TYPE_TIMEZONE= 5;
static final int TYPE_RESERVED_6=  6;
static final int TYPE_RESERVED_7=  7;

/**
 * processChar also uses state 6, written as a literal, for the rest of an unrecognised tag.
 */
static final int STATE_TEXT=         0;
static final int STATE_COMMENT=     1;  // <!--
static final int STATE_COMMENT_DASH= 2;  // <!-- -
static final int STATE_COMMENT_END=  3;  // <!-- --
static final int STATE_TAG_NAME= 4;
static final int STATE_TAG_BODY= 5;

//-----------------------------------------------------------------------------------------
//  Data Members
//-----------------------------------------------------------------------------------------
private static boolean configLoaded = false;
/**
 * Read once per process by loadConfig; later config changes are not picked up.
 */
private static boolean includeLoopback = false;

private static final DecimalFormat TWO_DIGIT_FORMAT =
	new DecimalFormat("00");

protected int parseState= STATE_TEXT;
protected int tagType= TYPE_NONE;
boolean inIfBlock= false;
protected boolean outputEnabled;
private boolean tagJustEnded;

/** Prevents nested tags */
boolean suppressTags= false;

String endTag;

BaseJlFilter parent;
BaseJlFilter activeChild;
Device device;

String params[];

Hashtable fields;
protected Transport currentAgent;
protected int agentIndex;

private LinkedList pending;

private StringBuffer tagBuffer;
private StringBuffer bodyBuffer;


//-----------------------------------------------------------------------------------------
//   Constructor(s)
//-----------------------------------------------------------------------------------------
BaseJlFilter()
{
outputEnabled= true;
parent= null;
activeChild= null;
device= null;
endTag= null;
tagBuffer= new StringBuffer( 20 );
bodyBuffer= new StringBuffer( 100 );
if( ConfigManager.isFlagSet( 256 ) )
	Logger.log( ERROR_BASE + 401, "baseJLfilter created" );
}

//-------------------------------------------------------------------------------------------------
// Method Name: loadConfig
//
// Description: Load configuration values for IncludeLoopback.
//
//-------------------------------------------------------------------------------------------------
private static void loadConfig() {
  if (!configLoaded) {
    includeLoopback =
      ConfigManager.getStringOrDefault("IncludeLoopback", "no").equalsIgnoreCase("yes");

    configLoaded = true;
  }
}

//-------------------------------------------------------------------------------------------------
// Method Name: getInterfaceTable
//
// Description: Return the ethernet interface table appropriate for the local host.  Include the
//              flag which indicates whether to include the loopback interface information.
//              Also, indicate what the current selected default interface is.
//
//              If there is an error, then we print a simple error message.
//
//-------------------------------------------------------------------------------------------------
String getInterfaceTable() {
  StringBuffer ret = new StringBuffer();
  NetworkInterface netIface;
  InetAddress ipAddr;
  String id; // The id for the interface.
  String baseName; // The name of the interface without the IP address portion.
  String defaultIpAddr = ConfigManager.getStringOrDefault("defaultIFace", "");
  Enumeration ifaces;
  Enumeration addrs;
  Vector ipAddrs;
  String tdAttr;
  int idx;

  // Load in the configuration values.
  loadConfig();

  try {
    // Set up the ethernet interface table.
    ifaces = NetworkInterface.getNetworkInterfaces();

    ret.append("<p><table border> <tr> <th>Interface Name</th> <th>Display Name</th> ");
    ret.append("<th>IP Address</th> <th>Default</th> </tr>");

    ret.append("<tr> <td>-any-</td> <td>Use Any Interface</td> <td>(any)</td> <td>");
    ret.append("<input type=\"radio\" name=\"cfg_defaultiface\" value=\"-any-");
    if ("-any-".equals(defaultIpAddr)) {
      ret.append("\" checked>");
    } else {
      ret.append("\">");
    }
    ret.append("</td></tr>\n");

    while (ifaces.hasMoreElements()) {
      // Collect the name of the interface.
      netIface = (NetworkInterface) ifaces.nextElement();
      baseName = netIface.getName();

      // Collect the IP addresses.
      ipAddrs = new Vector(5);
      addrs = netIface.getInetAddresses();
      while (addrs.hasMoreElements()) {
        ipAddr = (InetAddress)addrs.nextElement();

        // If we should include loopback interfaces, then add them.
        // Otherwise, skip over loopback addresses.
        if ((includeLoopback) ||
            (!ipAddr.isLoopbackAddress())) {
          ipAddrs.add(ipAddr.getHostAddress());
        }
      }

      // Check to see if we have any IP addresses to list.  If not, then include a blank
      // one.
      if (ipAddrs.size() < 1) {
        ipAddrs.add("(none defined)");
      }

      // Cell attribute for the name columns, spanning all rows of this interface.
      tdAttr = ((ipAddrs.size() < 1) ? "<td>" : "<td rowspan=" + (ipAddrs.size()+1) + '>');
      idx = -1;
      id = baseName;
      // idx -1 writes the interface row; 0 to size-1 write the address rows.
      while (idx < ipAddrs.size()) {
        // Set up the entry so that it has an id of "ifname:ifaddress".
        // Since this is an array list of IP addresses, the first iteration will have the
        // name and display name of the interface, while all subsequent values will not.
        ret.append("<tr> ");
        if (idx < 0) {
          ret.append(tdAttr);
          ret.append(baseName);
          ret.append("</td> ");

          ret.append(tdAttr);
          ret.append(netIface.getDisplayName());
          ret.append("</td> ");
        }
        ret.append("<td>");
        if (idx < 0) {
          ret.append("(any)");
        } else {
          ret.append((String)ipAddrs.elementAt(idx));
          id = baseName + ':' + (String)ipAddrs.elementAt(idx);
        }

        ret.append("</td><td>");
        ret.append("<input type=\"radio\" name=\"cfg_defaultiface\" value=\"");
        ret.append(id);
        // The radio whose value matches defaultIFace is pre-checked.
        if (id.equals(defaultIpAddr)) {
          ret.append("\" checked>");
        } else {
          ret.append("\">");
        }
        ret.append("</td></tr>\n");

        // Update the next IP address index.
        idx++;
      }
    }
  } catch (SocketException e) {
    // Rows written before the error stay, and the table is still closed below.
    ret.append("Error In creating table!");
  }

  // Close the table.
  ret.append("</table></p>\n");
  return ret.toString();
}

//-------------------------------------------------------------------------------------------------
// Method Name: getInterfaceName
//
// Description: Retrieve the name of the interface, or the value from the configuration, based on
//              the key passed in.
//
//              Key values:
//                   1 :- Return the name of the selected interface for the 1st device.
//                   2 :- Return the name of the selected interface for the 2nd device.
//                   0 :- Return the name of the selected interface for the server.
//                  -1 :- Return the name of the selected interface for outgoing emails.
//
//-------------------------------------------------------------------------------------------------
String getInterfaceName(int key) {
  HostIpEntry portEntry;
  String retName;

  // Set up a default return value.
  retName = ConfigManager.getStringOrDefault("DefaultIFace", "");


  // Load in our configuration.
  loadConfig();

  // Any other key, including 0, keeps the default name, as does a device key with no device or no
  // matching port.
  if (key > 0) {
    // Make sure we have a device.
    if (device != null) {
      portEntry = device.getPort(key);
      if (portEntry != null) {
        retName = portEntry.getInterfaceName();
      }
    }
  } else if (key == -1) {
    // NOT_SET, in any case, means no mail interface is configured and falls back to the default.
    retName = ConfigManager.getStringOrDefault("MailUser_LocalIface", "NOT_SET");
    if (retName.equalsIgnoreCase("NOT_SET")) {
      retName = ConfigManager.getStringOrDefault("DefaultIFace", "");
    }
  }

  return NetworkInterfaceOptions.buildInterfaceOptions(retName);
}

//-------------------------------------------------------------------------------------------------
// Method Name: buildSecurityOptions
//
// Description: Build the options for the various security options.  This is used in the creation
//              of the drop down lists.
//
//-------------------------------------------------------------------------------------------------
private String buildSecurityOptions(int type)
{
  // Only type 1 is handled; any other type logs and returns an empty string.
  StringBuffer ret = new StringBuffer();
  String entryName;
  String[] storedNames = null;

  // Set up a default return value.
  ret = new StringBuffer();
  entryName = null;

  switch (type) {
    case 1:
      // Get the list of entries.
      storedNames = SecretStore.getNamesByTypes(SecretStore.ADMIN_TYPES);

      // Get the value of the stored entry name for this device.
      if (device != null) {
        // Device field 16 is compared with each stored name to pick the selected option.
        entryName = device.getField(16);
      }

      // Set up the option values.
      ret.append("<option value=\"none\">-select-</option>\n");
      for (int idx=0; idx<storedNames.length; idx++) {
        ret.append("<option value=\"");
        ret.append(storedNames[idx]);
        if (storedNames[idx].equals(entryName)) {
          ret.append("\" selected >");
        } else {
          ret.append("\">");
        }
        ret.append(storedNames[idx] + "</option>\n");
      }
      break;
    default:
      // We had an invalid type, so we cannot return the list of entries.
      Logger.log(90607, "baseJLfilter: FAILED TO GET SECURITY LIST #" + type );
      break;
  }

  return ret.toString();
}


String getFieldValue( String field )
{
// The name is lower-cased once, so every prefix below matches in any case.
String fname= field.toLowerCase();
if( ConfigManager.isFlagSet( 256 ) )
	Logger.log( ERROR_BASE + 402, "Fetch Field " + fname );
if( fname.startsWith( "param." ) ) {
	if( params == null )
		return( new String( "No Parameters defined!") );
	// Parameters are 1-based: index 0 and indexes past the end are rejected. A non-numeric suffix
	// throws NumberFormatException to the caller.
	int pIndex= Integer.parseInt( fname.substring( 6 ) );
	if( pIndex < 1 || pIndex >= params.length )
		return( new String( "Parameter Index "
					+ pIndex + " is Invalid") );
	if( params[pIndex] == null )
		return( new String( "Requested parameter is Null" ) );

	return( HtmlService.escapeHtml( params[pIndex] ) );
	}

// Handle the configuration field processing.
if (fname.startsWith("cfg")) {
  String value;
  int    idx;
  String type;
  String name;
  int    intVal;
  int    hours;
  int    minutes;

  // The part before the first '.' picks the accessor and the rest is the setting name; an
  // unrecognised prefix yields an empty value.
  idx = fname.indexOf('.');
  type = fname.substring(0, idx).toLowerCase();
  name = fname.substring(idx+1);

  // CheckValue returns ConfigManager.getCurrentId() instead of a setting.
  if (name.equalsIgnoreCase("CheckValue")) {
    return ConfigManager.getCurrentId();
  }

  value = "";
  Setting config;
  try {
    config = ConfigManager.getItem(name);
  } catch (Exception e) {
    // A lookup failure is shown as page text instead of being thrown.
    return name + " bad - " + e;
  }

  if (type.equals("cfg")) {
    value = config.getStoredValue();
  } else if (type.equals("cfgnow")) {
    value = config.getNumericText();
  } else if (type.equals("cfgdef")) {
    value = config.getValueText();
  } else if (type.equals("cfgdefbool")) {
    value = config.getCheckedText();
  } else if (type.equals("cfgmin")) {
    value = config.getUpperLimitText();
  } else if (type.equals("cfgmax")) {
    value = config.getLowerLimitText();
  }

  // Check for the special case of the DailyCall value, as this is a numeric, but
  // stored as minutes into the day, and not that directly as a time.  Therefore,
  // we will convert minutes into a time.
  if (name.equalsIgnoreCase("DailyCall")) {
    try {

      // Example: 545 minutes gives hours 9 and minutes 5, shown as "09:05". A non-numeric value
      // shows as empty.
      intVal = Integer.parseInt(value);

      hours = intVal / 60;
      minutes = intVal % 60;

      Logger.flush();

      // Build up the value to report.
      value = new String(TWO_DIGIT_FORMAT.format(hours) + ':' +
                         TWO_DIGIT_FORMAT.format(minutes));
    } catch (NumberFormatException e) {
      value = "";
    }
  }

  // Escape this field and return it.
  return HtmlService.escapeHtml(value);
}

if( fname.startsWith( "cha." ) ) {
	if( currentAgent == null )
		return( new String( "(No Current Agent)") );
	String fType= fname.substring( fname.indexOf( '.' ) + 1 ).toLowerCase();         
	if( fType.equals( "select" ) ) {
      try {
        // With no params only agent 1 is pre-checked; otherwise the agent whose index matches
        // params[1].
        String chked= " ";
        if( params == null ) {
          if( agentIndex == 1 )
            chked= " checked ";
          }
        else {
          if( Transport.getDetailIndex( params[1] ) == agentIndex )
            chked= " checked ";
          }        
        return( agentIndex 
            + "<input type=\"radio\" name=\"chaindex\" value=\""
            + agentIndex + '"' + chked + ">" );
    }
    catch( Exception e ) {
      return( "Exception " + e );
      }
		}  // end if name = "select"
	if( fType.equals( "index" ) )
		return( String.valueOf( agentIndex ) );
	if( fType.equals( "enabled" ) )
		return( currentAgent.getEnabledText() );
	if( fType.equals( "type" ) )
		return( currentAgent.getAgentType() );
	if( fType.equals( "dest" ) )
		return( currentAgent.getDestination() );
	return( "Name " + fType + " not known" );
	}

// Unknown nic.* and security.* names fall through to the device lookup below.
if( fname.startsWith( "nic." ) ) {
	if( fname.equals( "nic.list" ) )
		return getInterfaceTable();
	else if( fname.equals( "nic.email") )
		return getInterfaceName(-1);
	else if( fname.equals( "nic.def") )
		return getInterfaceName(0);
	else if( fname.equals( "nic.dev1") )
		return getInterfaceName(1);
	else if( fname.equals( "nic.dev2") )
		return getInterfaceName(2);
	}

// Secrets drop down box options.
if( fname.startsWith( "security." ) ) {
	if( fname.equals( "security.snmp" ) )
		return buildSecurityOptions(1);
	}

// Anything not matched above is read as a device field.
if( device == null )
	return( new String( "(No Current Device)" ) );
return( device.getFieldValue( fname ) );
}


void handleTag( String filter )
{
if( ConfigManager.isFlagSet( 256 ) )
	Logger.log( ERROR_BASE + 403, "Decode TagType "+ tagType );
// SELECT, IF and TIMEZONE start a child filter that receives the following text; END hands control
// back to the parent; TYPE_NONE does nothing.
switch( tagType ) {
	case TYPE_SELECT:
		activeChild= new ReportRenderer( this, filter );
		break;
	case TYPE_IF:
		activeChild= new IfBlock( this, device, filter );
		break;
	case TYPE_ELSE:
		handleElse();
		break;
	case TYPE_END:
		resetToParent();
		break;
	case TYPE_TIMEZONE:
		activeChild= new TimeZoneConfigPage( this, device, filter );
		break;
		}
}


/** @param src Tag, including angle brackets */
private boolean matchTag( String src )
{
// Comparison is on the lower-cased name including '<', so jl tags match in any case.
String tag= src.toLowerCase();
boolean matched= false;
// suppressTags blocks only opening tags; jlelse and the end tag are still recognised.
if( !suppressTags ) {
	matched= true;
	if( tag.equals( "<jlselect" ) )  tagType= TYPE_SELECT;
	else if( tag.equals( "<jlif" ) )  tagType= TYPE_IF;
	else if( tag.equals( "<jltimezone" ) )  tagType= TYPE_TIMEZONE;
	else matched= false;
	}

if( !matched ) {
	// jlelse counts only inside an if block, and the end tag only when endTag is set.
	if( inIfBlock  &&  tag.equals( "<jlelse" ) )
		tagType= TYPE_ELSE;
	else if( endTag != null  &&  tag.equals( endTag) )
		tagType= TYPE_END;
	else {
		if( ConfigManager.isFlagSet( 256 ) )
			Logger.log( ERROR_BASE + 404, "Tag " + tag + "; EndTag = " + endTag );
		return( false );
		}
	}

if( ConfigManager.isFlagSet( 256 ) )
	Logger.log( ERROR_BASE + 405, "Found Tag: " + tag + "(" + tagType + ")" );
return( true );
}


protected void resetChild()
{
activeChild= null;
}


void handleElse() {
}


BaseJlFilter getRoot()
{
if( parent != null  )
	return( parent.getRoot() );
return( this );
}


void writeChar( char ch )
{
// Output goes to the active child first, otherwise up the parent chain; at the root the base
// forwardChar drops it.
if( activeChild != null )
	activeChild.feedChar( ch );
else if( parent != null )
	parent.forwardChar( ch );
else
	forwardChar( ch );
}


void writeString( String data )
{
for( int i= 0; i < data.length(); i++ )
	writeChar( data.charAt( i ) );
}


void writeBuffer( StringBuffer data )
{
for( int i= 0; i < data.length(); i++ )
	writeChar( data.charAt( i ) );
}


void processChar( char ch )
{
switch( parseState ) {
	case STATE_TEXT:
		// The '<' is buffered, not written, until the tag name shows whether it is a jl tag.
		if( ch == '<' ) {
			parseState= STATE_TAG_NAME;
			outputEnabled= false;
			tagType= TYPE_NONE;
			tagBuffer.setLength( 0 );
			bodyBuffer.setLength( 0 );
			tagBuffer.append( ch );
			}
		break;
	case STATE_COMMENT:
		if( ch == '-' )
			parseState= STATE_COMMENT_DASH;
		break;
	case STATE_COMMENT_DASH:
		if( ch == '-')
			parseState= STATE_COMMENT_END;
		else
			parseState= STATE_COMMENT;
		break;
	case STATE_COMMENT_END:
		if( ch == '>' )
			parseState= STATE_TEXT;
		else
			parseState= STATE_COMMENT;
		break;
	case STATE_TAG_NAME:
		if( Character.isWhitespace( ch )  ||  ch == '>' ) {
			// A comment opener is written out and its body passed through until "-->", with no jl
			// tag recognition inside. The opener must be followed by whitespace or '>'.
			if( tagBuffer.toString().equals( "<!--" ) ) {
				parseState= STATE_COMMENT;
				outputEnabled= true;
				writeBuffer( tagBuffer );
				}
			else if( matchTag( tagBuffer.toString() ) )
				parseState= STATE_TAG_BODY;
			else {  // didn't match tag or comment
				// Unknown tag: replay the buffered name, then pass the rest through in state 6.
				parseState= 6;
				writeBuffer( tagBuffer );
				outputEnabled= true;
				}

			// A tag ending right after its name is handled with an empty filter; for an unknown
			// tag tagType is TYPE_NONE, so handleTag does nothing.
			if( ch == '>' ) {
				handleTag( "" );
				parseState= STATE_TEXT;
				tagJustEnded= true;
				}
			}  // end if end of tag name
		else
			tagBuffer.append( ch );
		break;
	case STATE_TAG_BODY:
		if( ch == '>' ) {
			// Text between the tag name and '>' becomes the filter handed to the child.
			handleTag( bodyBuffer.toString() );
			parseState= STATE_TEXT;
			tagJustEnded= true;
			}
		else
			bodyBuffer.append( ch );
		break;
	case 6:  // passing through the rest of an unknown tag
		if( ch == '>' ) {
			parseState= STATE_TEXT;
			}
		break;
	default:
		break;
	}  // end switch

// For a jl tag, output stays off through the closing '>', so the whole tag is swallowed;
// tagJustEnded turns output back on from the next character.
if( outputEnabled == true ) {
	writeChar( ch );
	}

if( tagJustEnded ) {
	outputEnabled= true;
	tagJustEnded= false;
	}
}  //-- end of processChar()


void feedChar( char ch )
{
processChar( ch );
}


void forwardChar( char ch )
{
if( parent != null )
	parent.forwardChar( ch );
}


/**
 * Requires a parent; TYPE_END is only reached when endTag is set.
 */
void resetToParent()
{
parent.resetChild();
}

}
