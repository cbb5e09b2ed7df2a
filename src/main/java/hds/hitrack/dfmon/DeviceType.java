/*
 * Keeps a static catalog of supported device types that can be looked up by vendor name, by device
 * code or by type key, with each lookup falling back to a shared default entry on a miss.
 * registerAll fills the catalog and must run before lookups or buildDevTypeList can find real
 * entries, since all tables start empty. Each entry turns its capability bit mask into letters
 * when it is built. buildDevTypeList emits the group, letters, key and description of each keyed
 * entry as script lines that define a selectable device type list, so entries registered without a
 * key are reachable only by name or code.
 */
package hds.hitrack.dfmon;

import java.util.HashMap;
import java.util.LinkedList;

final class DeviceType
{
private static final int CAP_ONE = 0x01;
private static final int CAP_FOUR = 0x04;
private static final int CAP_EIGHT = 0x08;
private static final int CAP_THIRTY_TWO = 0x20;
private static final int CAP_2048 = 0x800;
private static final int CAP_MASK_278528 = 0x44000;	// 256k | 16k
private static final int CAP_262144 = 0x40000;
private static final int CAP_524288 = 0x80000;
private static final int CAP_8388608 = 0x800000;
private static final int CAP_16777216 = 0x1000000;
private static final String GROUP_DL1 = "dl1";
private static final String GROUP_DL2 = "dl2";
private static final String GROUP_DL3 = "dl3";
static final String AMS2K_KEY = "ams2k";
static final String SMS_KEY = "sms";
static final String WMS_KEY = "wms";
static final String DF_KEY = "df";
/**
 * Filled only by register: the name and key tables hold string keys, while byCode holds the code
 * with its low four bits cleared as an Integer key.
 */
private static HashMap byKey = new HashMap();
private static HashMap byName = new HashMap();
private static HashMap byCode = new HashMap();
/**
 * Keyed entries in registration order; this order fixes the element numbers in buildDevTypeList.
 */
private static LinkedList allTypes = new LinkedList();
/**
 * Returned by every find method on a miss; it is never registered, so it is not in the generated
 * list, and caps 0 leaves its letters empty.
 */
private static DeviceType DEFAULT = new DeviceType
		( "", "Default", "default", 0, "CGI-DEFAULT", "default", 0 )		;
private String group;		// device group (dl1, dl2 or dl3)
private String description;	// device description
private String name;	// vendor key/short name
private String key;	// device type key
/**
 * Built once in the constructor from the caps argument; the mask itself is not kept.
 */
private String bitLetters;	// letters corresponding to bits that are On
private String cgiName;		// Hi-Track CGI name string
private int code;				// device type code

//=========================
private DeviceType
	( String group, String descr, String key, int caps, String cgiName, String name, int code )
//=========================
{
this.group = group;
description = descr;
this.key = key;
this.cgiName = cgiName;
this.name = name;
this.code = code;
// Walks caps from its lowest bit, pairing bit n with the letter n places after 'a' and appending
// it when the bit is set; for 0x828 (bits 3, 5 and 11) this gives "dfl", and a zero mask gives an
// empty string.
char aChar = 'a';
StringBuilder sb = new StringBuilder();
while ( caps != 0 )
	{
	if ( (caps & CAP_ONE) == CAP_ONE )
		{
		sb.append( aChar );
		}
	caps >>= 1;
	aChar++;
	}	// end "while (caps != 0) -- loop through capability bit codes
bitLetters = sb.toString();
}	// end DeviceType

//=========================
private static void register( DeviceType entry )
//=========================
{
// A null name or key skips that table, but every entry goes into byCode.
if ( entry.name != null )
	{
	byName.put( entry.name, entry );
	}
// A later entry with the same masked code replaces the earlier one: ams2k and sms both use 0x10C0,
// so findByCode returns the sms entry for it.
byCode.put( entry.code & 0xFFF0, entry );
if ( entry.key != null )
	{
	byKey.put( entry.key, entry );
	allTypes.add( entry );
	}
}	// end register

//=========================
static DeviceType findByName( String name )
//=========================
{
// Null names are never stored, so an unknown or null name yields DEFAULT.
DeviceType entry = (DeviceType) byName.get( name );
return entry != null ? entry : DEFAULT;
}	// end findByName

//=========================
static DeviceType findByCode( int code )
//=========================
{
// First tries the code with its low four bits cleared, so 0x10C3 finds the 0x10C0 entry.
DeviceType entry = (DeviceType) byCode.get( code & 0xFFF0 );
if ( entry != null )
	{
	return entry;
	}
// Falls back to the family code in the top four bits: 0x1230 has no entry and resolves to the df
// entry at 0x1000, an unmatched 0x2xxx code to the Generic Switch at 0x2000, and an unmatched
// 0x3xxx code to DEFAULT because no 0x3000 entry exists.
entry = (DeviceType) byCode.get( code & 0xF000 );
return entry != null ? entry : DEFAULT;
}	// end findByCode

//=========================
static DeviceType findByKey( String key )
//=========================
{
DeviceType type = (DeviceType) byKey.get( key );
return type != null ? type : DEFAULT;
}	// end findByKey

String getCgiName()
{
return cgiName;
}

String getName()
{
return name;
}

String getDescription()
{
return description;
}

String getKey()
{
return key;
}

int getCode()
{
return code;
}

//=========================
static void registerAll()
// Register instances of all the supported device types.
//=========================
{
// Registration order sets the element numbers of the generated list and, for equal masked codes,
// decides which entry byCode keeps.
register( new DeviceType( GROUP_DL1, "AMS2000 Storage", AMS2K_KEY, 0x828, "CGI-DF800DISPLAY", AMS2K_KEY, 0x10C0 ));
register( new DeviceType( GROUP_DL1, "SMS Storage", SMS_KEY, 0x828, "CGI-DF800DISPLAY", SMS_KEY, 0x10C0 ));
register( new DeviceType( GROUP_DL1, "AMS1000/500/200, WMS Storage", WMS_KEY, 0x828, "CGI-DEVDETAIL", WMS_KEY, 0x10B0 ));
register( new DeviceType( GROUP_DL1, "9500V,9200 Storage", DF_KEY, 0x808, "CGI-DEVDETAIL", DF_KEY, 0x1000 ));
register( new DeviceType( GROUP_DL2, "HCAP (Archivas)", "hcap", 0x4080C, "CGI-ARCHIVASDISPLAY", "archivas", 0x2070 ));
register( new DeviceType( GROUP_DL2, "HCP (Hitachi Content Platform)", "hcp", 0x80C, "CGI-HCPDISPLAY", "hcp", 0x2270 ));
register( new DeviceType( GROUP_DL2, "Hitachi Essential NAS", "enas", 0x8, "CGI-C2NASDISPLAY", "hic2nas", 0x3020 ));
register( new DeviceType( GROUP_DL2, "Hitachi NAS (HNAS) Platform", "hpnp", 0x4080C, "CGI-TITANDISPLAY", "titan", 0x2080 ));
register( new DeviceType( GROUP_DL2, "Hitachi Data Discovery Suite / Workspace", "hdds", 0x804, "CGI-HDDSES1DISPLAY", "hdds", 0x2170 ));
register( new DeviceType( GROUP_DL2, "Hitachi Symphony Blade Server", "hsbs", 0x1000804, "CGI-SYMPHONY", "symphony", 0x20B0 ));
register( new DeviceType( GROUP_DL2, "HDI", "hdi", 0x8, "CGI-HDIDISPLAY", "hdi", 0x3030 ));
register( new DeviceType( GROUP_DL3, "ADVA Optical Switch", "adva", 0x80800, "CGI-ADVADISPLAY", "adva", 0x3040 ));
register( new DeviceType( GROUP_DL3, "Adic i500 Tape Library", "a500", 0x804, "CGI-ADICDISPLAY", "adic", 0x2060 ));
register( new DeviceType( GROUP_DL3, "Benning UPS Manager", "ben", 0x804, "CGI-BENNINGDISPLAY", "benning", 0x20A0 ));
register( new DeviceType( GROUP_DL3, "Brocade Switch or Director", "bd", 0x4480C, "CGI-BROCADEDISPLAY", "brocade", 0x2010 ));
register( new DeviceType( GROUP_DL3, "Cisco Switch or Director", "cisco", 0x804, "CGI-CISCODISPLAY", "cisco", 0x2020 ));
register( new DeviceType( GROUP_DL3, "Inrange FC9000 Switch", "fc9k", 0x80C, "CGI-FCDISPLAY", "inrange", 0x2030 ));
// Null key: this entry serves name and code lookups only and is left out of byKey and the
// generated list.
register( new DeviceType( null, "Generic Switch", null, 0, "CGI-FCDISPLAY", "fc", 0x2000 ));
register( new DeviceType( GROUP_DL3, "McData Switch or Director", "mcd", 0x804, "CGI-MCDDISPLAY", "mcd", 0x2340 ));
register( new DeviceType( null, "McData Ef6000", null, 0, "CGI-MCDDISPLAY", "mcdata", 0x2040 ));
register( new DeviceType( null, "McData Nishan", null, 0, "CGI-MCDNISHANDISPLAY", "mcdnishan", 0x2240 ));
register( new DeviceType( null, "McData EOS (i10k)", null, 0, "CGI-MCDEOSDISPLAY", "mcdeos", 0x2140 ));
register( new DeviceType( GROUP_DL3, "NetApp Filer", "na", 0x4080C, "CGI-NADISPLAY", "na", 0x2050 ));
register( new DeviceType( GROUP_DL3, "QLogic Switch", "ql", 0x804, "CGI-FCDISPLAY", "qlogic", 0x2130 ));
register( new DeviceType( GROUP_DL3, "Qlogic ISR Router", "isr", 0x804, "CGI-QISRDISPLAY", "qisr", 0x2230 ));
// Null name and CGI name: reachable by key and code only; its mask 0x805 (bits 0, 2 and 11) yields
// the letters "acl".
register( new DeviceType( "", "MIB Walk SNMP Test", "walk", 0x805, null, null, 0x2090 ));
}	// end registerAll

//=========================
static String buildDevTypeList()
// Builds and returns the script lines that define the list of supported device types
// that can be selected. Element 0 (key "none") is the placeholder entry created here.
//=========================
{
StringBuilder sb = new StringBuilder( 2000 );
// Element 0 is a fixed placeholder, so registered entries are numbered from 1.
sb.append( "top.devType[0]=new top.DevType( \"\", \"x\",\"none\",\"--select device type from following list--\" );\r\n" );
int mapNr = 1;
for ( Object elem : allTypes )
	{
	DeviceType entry = (DeviceType) elem;
	if ( entry.key == null )
		{
		continue;
		}
	sb.append( "top.devType[" );
	sb.append( mapNr++ );
	sb.append( "] = new top.DevType( \"" );
	sb.append( entry.group );
	sb.append( "\", \"" );
	sb.append( entry.bitLetters );
	sb.append( "\", \"" );
	sb.append( entry.key );
	sb.append( "\", \"" );
	sb.append( entry.description );
	sb.append( "\" );\r\n" );
	}
return sb.toString();
}	// end buildDevTypeList

}	// end class DeviceType
