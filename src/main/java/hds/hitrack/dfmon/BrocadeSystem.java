package hds.hitrack.dfmon;

import pelmelor.PelmeLorException;
import pelmelor.SNMPObject;
import pelmelor.Snmpmgr;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

/**
 * This object stores a Brocade system and holds sub objects that
 * include the system's ports, sensors and FRUs.
 */
final class BrocadeSystem
  extends SnmpDevice {

  /**
   * Log ids here are LOG_BASE plus an offset, for example 40000+402 gives 40402.
   */
  private final static int LOG_BASE = 40000;

  /**
   * These index the fields array built in initFields; FIELD_COUNT (16) is that array's length.
   */
  static final int CURRENT_DATE = 0;
  static final int BOOT_DATE = 1;
  static final int LAST_UPDATED = 2;
  static final int FLASH_UPDATED = 3;
  static final int BOOTPROM_UPDATED = 4;
  static final int FIRMWARE_VERSION = 5;
  static final int MODEL = 6;
  static final int OPER_STATUS = 7;
  static final int ADMIN_STATUS = 8;
  static final int TELNET_STATUS = 9;
  static final int SERIAL_NUMBER = 10;
  static final int BEACON_STATUS = 11;
  static final int BEACON_ADMIN_STATUS = 12;
  static final int DIAG_RESULT = 13;
  static final int SENSOR_COUNT = 14;
  static final int PORT_COUNT = 15;
  static final int FIELD_COUNT = 16;

  /**
   * These index subObjects; MODE_COUNT (3) is that array's length.
   */
  static final int MODE_SENSORS = 0;
  static final int MODE_PORTS = 1;
  static final int MODE_FRUS = 2;
  static final int MODE_COUNT = 3;

  private final static String[] OPER_STATUS_NAMES = { null, "Online",
                                                      "Offline",
                                                      "Testing",
                                                      "Faulty" };

  private final static String[] ADMIN_STATUS_NAMES = { null, "Online",
                                                       "Offline",
                                                       "Testing",
                                                       "Faulty",
                                                       "Reboot",
                                                       "Fastboot",
                                                       "Switch Reboot" };

  private final static String[] TELNET_STATUS_NAMES = { "Unknown", "Terminated" };

  private final static String[] ON_OFF_NAMES = { null, "On", "Off" };

  private final static String[] DIAG_RESULT_NAMES = { null, "Ok", "Central Memory Fault", "Embedded Port Fault" };

  private final static String[] REDUNDANCY_NAMES = { "Redundant", "Non-redundant" };


  /**
   * Must have one entry per OPER_STATUS_NAMES entry (5 each).
   */
  private final static int[] OPER_STATUS_SEVERITY = { 0, //null
                                                      1, //Online
                                                      2, //Offline
                                                      2, //Testing
                                                      3 //Faulty
  };

  /**
   * One entry per DIAG_RESULT_NAMES entry (4 each).
   */
  private final static int[] DIAG_SEVERITY = { 0,
                                               1,
                                               3,
                                               3
  };

  private static long defaultInterval = 30 * 60 * 1000;


  // XML tags used in the report
  final static String SYSTEM_AREA_TAG = "SystemArea";
  final static String SENSOR_LIST_TAG = "SensorList";
  final static String PORT_LIST_TAG = "PortList";
  final static String FRU_LIST_TAG = "FruList";

  /**
   * A value of -1 means it has not been read yet; initFields reads it from configuration once.
   */
  private static long fosRefreshInterval = -1;


  // Parsed from an XML file to describe each Brocade Switch Model
  private static XmlNode[] brocadeModels = null;
  /**
   * Set only after a successful parse, so a missing or unparsable file is tried again on the next
   * lookup.
   */
  private static boolean modelFileLoaded = false;


  private final static int ROOT_ID = 1588;

  final static FieldPath BROCADE_ROOT = new FieldPath( FieldPath.BASE_PATH, ROOT_ID );

  final static FieldPath SYSTEM_NODE = new FieldPath( BROCADE_ROOT, 2 );

  final static FieldPath SYS_PARAMS = new ChildNodeMap( SYSTEM_NODE, 1 );
  final static FieldPath SYS_PARAM_10 = new FieldPath( SYS_PARAMS, 1 );
  final static FieldPath SYS_PARAM_20 = new FieldPath( SYS_PARAMS, 2 );
  final static FieldPath SYS_PARAM_20_ITEMS = new ChildNodeMap( SYS_PARAM_20, 1 );
  final static FieldPath SYS_PARAM_100 = new ChildNodeMap( SYS_PARAM_10, 1);
  final static FieldPath SYS_PARAM_200 = new ChildNodeMap( SYS_PARAM_100, 1);
  /**
   * Port Count sits under a different node from the other system fields.
   */
  final static FieldPath SYS_PARAM_200_CHILD = new ChildNodeMap( SYS_PARAM_100, 6);


  // NOTE: This doesn't include the model - see setModel()
  private final static FieldPath[] FIELD_PATHS = {
    new ScaledIndex( SYS_PARAM_200, 1, CURRENT_DATE, 1 ), // Current Date
    new ScaledIndex( SYS_PARAM_200, 2, BOOT_DATE, 1 ), // Boot Date
    new ScaledIndex( SYS_PARAM_200, 3, LAST_UPDATED, 1 ), // Last Updated
    new ScaledIndex( SYS_PARAM_200, 4, FLASH_UPDATED, 1 ), // Flash Updated
    new ScaledIndex( SYS_PARAM_200, 5, BOOTPROM_UPDATED, 1 ), // BootProm Updated
    new ScaledIndex( SYS_PARAM_200, 6, FIRMWARE_VERSION, 1 ), // Firmware Version
    new ScaledIndex( SYS_PARAM_200, 7, OPER_STATUS, 1 ), // Operating Status
    new ScaledIndex( SYS_PARAM_200, 8, ADMIN_STATUS, 1 ), // Admin Status
    new ScaledIndex( SYS_PARAM_200, 9, TELNET_STATUS, 1 ), // Telnet Status
    new ScaledIndex( SYS_PARAM_200, 10, SERIAL_NUMBER, 1 ), // Serial Number
    new ScaledIndex( SYS_PARAM_200, 18, BEACON_STATUS, 1 ), // Beacon Status
    new ScaledIndex( SYS_PARAM_200, 19, BEACON_ADMIN_STATUS, 1 ), // Beacon Admin Status
    new ScaledIndex( SYS_PARAM_200, 20, DIAG_RESULT, 1 ), // Diagnostic Result
    new ScaledIndex( SYS_PARAM_200, 21, SENSOR_COUNT, 1 ), // Sensor Count
    new ScaledIndex( SYS_PARAM_200_CHILD, 1, PORT_COUNT, 1 ) // Port Count
  };

  // Current poll step
  private DiscoveryStep step;

  private long lastPollTime;


  // Read a stored system from disk
  BrocadeSystem( RandomAccessFile raf )
    throws IOException {

    super( '0' );
    // The fields must exist before readAll can fill them from the file.
    initialize(); // Initialise our fields
    DatabaseField.readAll( fields, raf );
  }


  // Create a new system and store it
  BrocadeSystem(){
    super( '0' );

    // Holding the lock keeps the new record id and the written record together.
    synchronized( DataStore.lock ){
      address = DataStore.describeType( type );
      initialize();
      DataStore.writeRecord( this );
    }
  }


  // Called when storing a new system, or read from disk
  @Override
  protected void initialize(){
    // Slot order must match the field index constants above.
    fields = new DataField[16];
    fields[0] = new TextField( "Current Date", 64 );
    fields[1] = new TextField( "Boot Date", 64 );
    fields[2] = new TextField( "Last Updated", 64 );
    fields[3] = new TextField( "Flash Updated", 64 );
    fields[4] = new TextField( "BootProm Updated", 64 );
    fields[5] = new TextField( "Firmware Version", 24 );
    fields[6] = new TextField( "Model", 20 );
    fields[7] = new FieldEnum( "Operating Status", OPER_STATUS_NAMES, OPER_STATUS_SEVERITY );
    fields[8] = new FieldEnum( "Admin Status", ADMIN_STATUS_NAMES );
    fields[9] = new FieldEnum( "Telnet Status", TELNET_STATUS_NAMES );
    fields[10] = new TextField( "Serial Number", 128 );
    fields[11] = new FieldEnum( "Beacon Status", ON_OFF_NAMES );
    fields[12] = new FieldEnum( "Beacon Admin Status", ON_OFF_NAMES );
    fields[13] = new FieldEnum( "Diagnostic Result", DIAG_RESULT_NAMES, DIAG_SEVERITY );
    fields[14] = new FieldInt( "Sensor Count" );
    fields[15] = new FieldInt( "Port Count" );


    subObjects = new HashMap[3];
    subObjects[0] = new HashMap( 20, (float)0.75 ); // Sensors
    subObjects[1] = new HashMap( 16, (float)0.75 ); // Ports
    subObjects[2] = new HashMap( 8, (float)0.75 ); // FRUs

    ((FieldInt)fields[14]).disableWarnings();

    lastPollTime = 0;

    // The default is 600,000,000, compared against the number parseFosVersion builds. For example,
    // FOS 6.0.0 gives 600000000, which reaches the threshold.
    if( fosRefreshInterval <= 0 ){
      fosRefreshInterval = ConfigManager.getIntOrDefault( "BrocadeFOSv2", 600 * 1000 * 1000 );
    }
  }


  // Overridden to record any new sensors or ports
  @Override
  ReportTrigger collectRows( FibreDevice context ){
    ReportTrigger ret = super.collectRows( context );

    // There might have been a resize!
    Integer[] keys = getSubObjectKeys( MODE_SENSORS, false );
    // Keeps Sensor Count and Port Count in step with the number of sub objects held.
    if( keys.length != fields[14].getMaxLength() ){
      ((FieldInt)fields[14]).setValue( keys.length );
    }
    keys = getSubObjectKeys( MODE_PORTS, false );
    if( keys.length != fields[15].getMaxLength() ){
      ((FieldInt)fields[15]).setValue( keys.length );
    }

    // Fill in a missing serial number
    if( context.getField( 2 ).length() < 1 ){
      String sn = createSerialNumber( describeField(SERIAL_NUMBER), context );
      // The context is changed only when a serial number could be created; an empty result leaves
      // it as it was.
      if( sn.length() > 0 ){
        context.setField( 2, sn );
        context.modifyStatus( 0, 524288 );
      }
    }

    return ret;
  }


  // Fixed descriptions for a Brocade system
  @Override
  String describeField( int field ){
    // Negative ids have fixed descriptions; all others go to the superclass.
    switch( field ){
      case -1: return "Brocade";
      case -2: return fields[BrocadeSystem.MODEL].toString();
      case -3: return "Unknown";
      case -4: return "brocade";
    }

    return super.describeField( field );
  }


  // Record type code of a Brocade system
  @Override
  byte getFieldType(){
    return 66;
  }


  // Returns 2 if we should be collecting Brocade FOS v2 data
  @Override
  int getVersionNumber(){
    // For example, 7.1.0c parses to 700100000, which is at least 600000000, so version 2. 5.3.0
    // parses to 500300000, so version 1.
    return( lastPollTime >= fosRefreshInterval ? 2 : 1 );
  }


  // Fetch the system of this switch, and then its subObjects
  @Override
  boolean fetchWith( Snmpmgr sm )
    throws PelmeLorException {
    OidNode[] pathPatterns = null;
    boolean isOk = true;

    if( ConfigManager.isFlagSet( 64 ) ){
      Logger.log( 40401, "performPoll state: "+step );
    }

    // Patterns are set only for sensor, port and FRU steps. The other steps never read
    // pathPatterns.
    switch( step ){
    case sensorDiscovery: case sensor:
      pathPatterns = BrocadeSensor.SENSOR_ITEMS;
      break;
    case portDiscovery: case port:
      pathPatterns = BrocadePortRecord.PORT_PATHS;
      break;
    case fruDiscovery: case fru:
      pathPatterns = BrocadeFru.selectors;
      break;
    default:
      break;
    }

    switch( step ){
      case sensorDiscovery:
      case portDiscovery:
      case fruDiscovery:
        sm.getObjects().clear();
        // A GetNext from the first column plus the index suffix returns the next instance.
        // processResponse then checks whether that instance is still in the table.
        sm.getObjects().add( new SNMPObject( pathPatterns[0].getPathString()+getInstanceSuffix()));
        if( ConfigManager.isFlagSet( 1088 ) ){
          Logger.log( LOG_BASE+402, "Discovery: "+sm.getObjects().item( 0 ).getOid());
        }
        sm.sendGetNextRequest();
        break;
      case sensor:
      case port:
      case fru:
        sendRequests( fieldIndexes, pathPatterns, sm, getInstanceSuffix());
        break;
      case findFCMib:
        sm.getObjects().clear();
        // The OID returned for this GetNext becomes currentIndexes, which deviceTypeDiscovery
        // rebuilds.
        sm.getObjects().add( new SNMPObject( "1.3.6.1.3.94.1.7" ));
        sm.sendGetNextRequest();
        break;
      case deviceTypeDiscovery:
        // Build two OIDs from the found one, with columns 3 and 4
        sm.getObjects().clear();
        StringBuilder sb1[] = new StringBuilder[2];
        sb1[0] = new StringBuilder( 120);
        sb1[1] = new StringBuilder( 120);
        // Index 9 is the column number, counted after the nine arcs 1.3.6.1.3.94.1.7.1. For
        // example, a found OID with column 2 becomes one OID with column 3 and one with column 4,
        // all other arcs kept.
        int end = fieldIndexes.length;
        for( int i=0; i < end; ++i ){
          switch( i ){
          case 9:
            sb1[0].append( 3 );
            sb1[1].append( 4 );
            break;
          default:
            sb1[0].append( fieldIndexes[i] );
            sb1[1].append( fieldIndexes[i] );
            break;
          }
          if( i+1 < end ){
            sb1[0].append( '.' );
            sb1[1].append( '.' );
          }
        }

        // Request each OID, and the same OID ending in .2
        sm.getObjects().add( new SNMPObject( sb1[0].toString()));

        // Drops the last two characters, a dot and a one-digit final arc, so "....1" becomes
        // "....2". Four OIDs go out: column 3 .1 and .2, then column 4 .1 and .2.
        sb1[0].setLength( sb1[0].length() -2 );
        sm.getObjects().add( new SNMPObject( sb1[0].toString()+".2" ));

        sm.getObjects().add( new SNMPObject( sb1[1].toString()));
        sb1[1].setLength( sb1[1].length() -2 );
        sm.getObjects().add( new SNMPObject( sb1[1].toString()+".2" ));

        sm.sendGetRequest();
        break;
      case system:
        // Request the system fields
        int v = getVersionNumber();

        // SNMPv3 sessions keep their version; other sessions follow the FOS level found during
        // discovery.
        if( sm.getSNMPVersion() != (byte)3 &&
          sm.getSNMPVersion() != v ){
          sm.setSNMPVersion( v );
        }
        // System fields take no index suffix.
        sendRequests( fieldIndexes, FIELD_PATHS, sm, "" );
        break;
      default:
        isOk = false;
    }

    return isOk;
  }


  // Write the system fields, sensors, FRUs and ports as an XML report
  @Override
  boolean fetchFor( FibreDevice context, char tag ){
    boolean succeeded = true;
    ReportFile rf = null;

    // Created outside the try, so closeReport below always runs once the file exists.
    rf = new ReportFile( context, tag );

    try {
      rf.writeText( context.buildXmlReport( tag ));
      rf.setOffset(context.getSortIndex());

      // Write out system fields
      rf.writeText( '<'+SYSTEM_AREA_TAG+">\r\n" );
      for( int i=0; i < fields.length; ++i ){
        if( fields[i] != null ){
          rf.writeText( DfUtils.fieldToXml( fields[i] ));
        }
      }

      rf.writeText( "</"+SYSTEM_AREA_TAG+">\r\n" );

      // Write out all sensors
      rf.writeText( '<'+SENSOR_LIST_TAG+" count=\""+subObjects[0].size()+"\">\r\n" );
      Integer[] keys = getSubObjectKeys( 0, true );
      for( int i=0; i < keys.length; ++i ){
        BrocadeSensor bs = (BrocadeSensor) subObjects[0].get( keys[i] );
        if( bs != null ){
          rf.writeText( bs.toXml());
        }
      }
      rf.writeText( "</"+SENSOR_LIST_TAG+">\r\n" );

      // Write out all FRUs
      rf.writeText( '<'+FRU_LIST_TAG+" count=\""+subObjects[2].size()+"\">\r\n" );
      keys = getSubObjectKeys( 2, true );
      for( int i=0; i < keys.length; ++i ){
        BrocadeFru bf = (BrocadeFru) subObjects[2].get( keys[i] );
        if( bf != null ){
          rf.writeText( bf.toXml());
        }
      }
      rf.writeText( "</"+FRU_LIST_TAG+">\r\n" );

      // Write out all ports
      rf.writeText( '<'+PORT_LIST_TAG+" count=\""+subObjects[1].size()+"\">\r\n" );
      keys = getSubObjectKeys( 1, true );
      for( int i=0; i < keys.length; ++i ){
        BrocadePortRecord bpr = (BrocadePortRecord) subObjects[1].get( keys[i] );
        if( bpr != null ){
          rf.writeText( bpr.buildPortReport());
        }
      }
      rf.writeText( "</"+PORT_LIST_TAG+">\r\n" );

      rf.writeText( "</Report>\r\n" );
    } catch( Exception ioe ){
      Logger.log( LOG_BASE+603, "FAILED TO CREATE REPORT ["+rf+"]: "+ioe );
      succeeded = false;
    }

    rf.closeReport( succeeded );
    return succeeded;
  }


  // Map a model code onto a switch model name, or null if unknown
  private static String modelFromVersion( String v ){
    // Order matters because the first matching prefix wins. Longer or more specific codes must
    // come before shorter ones: "55.2" gives 7600 but "55.1" gives FA4-18, and "17" must precede
    // "1".
    if( v.startsWith("83") ){ return "7800"; }
    if( v.startsWith("77") ){ return "DCX-4S"; }
    if( v.startsWith("76") ){ return "8000"; }
    if( v.startsWith("71") ){ return "300"; }
    if( v.startsWith("66") ){ return "5100"; }
    if( v.startsWith("64") ){ return "5300"; }
    if( v.startsWith("62") ){ return "DCX"; }

    if( v.startsWith("58") ){ return "5000"; }
    if( v.startsWith("55.2") ){ return "7600"; }
    if( v.startsWith("55") ){ return "FA4-18"; }
    if( v.startsWith("51") ){ return "4018"; }
    if( v.startsWith("47") ){ return "FC4-16IP"; }
    
    if( v.startsWith("46") ){ return "7500"; }
    if( v.startsWith("44") ){ return "4900"; }
    if( v.startsWith("43") ){ return "4024"; }
    if( v.startsWith("42") ){ return "48000"; }

    if( v.startsWith("38") ){ return "7420"; }
    if( v.startsWith("37") ){ return "4020"; }
    if( v.startsWith("36") ){ return "FR4-18i"; }
    if( v.startsWith("34") ){ return "200e"; }
    if( v.startsWith("33") ){ return "3014"; }
    if( v.startsWith("32") ){ return "4100"; }
    if( v.startsWith("29") ){ return "4012"; }
    if( v.startsWith("27") ){ return "3250"; }

    if( v.startsWith("26") ){ return "3850"; }
    if( v.startsWith("22") ){ return "3016"; }
    if( v.startsWith("21") ){ return "24000"; }
    if( v.startsWith("18") ){ return "3000"; }
    if( v.startsWith("17") ){ return "Value Line 3800"; }
    if( v.startsWith("16") ){ return "3200"; }
    if( v.startsWith("12") ){ return "3900"; }
    if( v.startsWith("10") ){ return "12000"; }
    if( v.startsWith("9") ){ return "3800"; }
    if( v.startsWith("7") ){ return "2000"; }

    if( v.startsWith("6") ){ return "2800e"; }
    if( v.startsWith("5") ){ return "22x0"; }
    if( v.startsWith("4") ){ return "20x0"; }
    if( v.startsWith("3") ){ return "2400,2100"; }
    if( v.startsWith("2") ){ return "2800"; }
    if( v.startsWith("1") ){ return "1000"; }

    return null;
  }


  // Given the numeric model code returned in a query, return a
  // human readable model name.  Returns null if unknown.
  private static String brocadeModelFromFile( String code ){
    XmlNode model;
    String name = null;

    try {
      // The file is read once. A missing or unparsable file returns null without marking it
      // loaded.
      if( !modelFileLoaded ){
        // Read in models from XML file
        String fileName = ConfigManager.getStringOrDefault( "BrocadeModelFile", "BrocadeModels.xml" );
        File file = new File( fileName );
        if( !file.exists() || !file.isFile() ){
          return null;
        }
        XmlParser xmlParser = new XmlParser( fileName );
        if( !xmlParser.isLoaded() ){
          return null;
        }
        brocadeModels = xmlParser.getRoot().getChildrenNamed( "Model" );
        Logger.log( LOG_BASE+107, "Read "+brocadeModels.length+" Brocade Models" );
        modelFileLoaded = true;
      }

      for( Object o1 : brocadeModels ){
        model = (XmlNode) o1;
        // A model with match="all" needs an exact code; any other model matches by prefix. The
        // first match in file order wins.
        if( "all".equalsIgnoreCase( model.getAttribute( "match" ))){
          if( code.equals( model.getAttribute( "code" ))){
            return model.text;
          }
        } else if( code.startsWith( model.getAttribute( "code" ))){
          return model.text;
        }
      }
    } catch( java.lang.NullPointerException npe ){
      Logger.log( LOG_BASE+508, "Could Not Read Brocade Model File!" );
    }

    // Only reached with name still null.
    return name;
  }


  // Called to store the brocade model, based on our model code
  private void setModel( String modelCode ){
    // The file comes first, then the built-in prefix table, then "unknown".
    String model = null;

    // Attempt to load from a file
    if(( model = brocadeModelFromFile( modelCode )) == null ){
      // Look up a default local value
      if(( model = modelFromVersion( modelCode )) == null ){
        model = "unknown";
      }
    }

    if( ConfigManager.isFlagSet( 64 ) ){
      Logger.log( LOG_BASE+404, "Model Code "+modelCode+" --> "+model );
    }

    fields[MODEL].setValue( model );
  }


  // Extract the firmware releases FOS version into a number for
  // comparison with a threshold
  private void parseFosVersion( String version ){
    long ul = 0;
    int fieldValue = 0, fields = 0;

    // If we fail below, don't resend!
    lastPollTime = 0;

    // Split the string into numbers
    // i.e. 7.1.0c -> 700 100 000
    for( int i=0; i < version.length() && fields < 3; ++i ){
      boolean doSection = false;
      char c = version.charAt( i );
      if( c >= '0' && c <= '9' ){
        ul = ul*10 + (c-'0' );
        ++fieldValue;
      } else {
        doSection = true;
      }

      // The last character also closes a group, so a version ending in a digit still counts its
      // final number.
      if( i+1 == version.length() ){
        doSection = true;
      }

      // If we've seen a full number, add it to the end
      if( doSection && fieldValue > 0 ){
        // 7 -> 700, 10 -> 100
        switch( fieldValue ){
        case 1: ul *= 10;
        case 2: ul *= 10;
        }

        // Only the first three numeric groups are used, each taking three decimal places.
        lastPollTime = (lastPollTime*1000) + ul;
        ul = 0;
        fieldValue = 0;
        ++fields;
      }
    }
  }


  // Describes the layout of a system record
  static String buildReport( int reportType ){
    String report = null;
    BrocadeSystem sys = null;

    // Any exception from the reading constructor leaves sys null and returns the "No BrocadeSys
    // object" page.
    try {
      sys = new BrocadeSystem( null );
    } catch( Exception ioe ){
    }

    if( sys == null ){
      return "<p>No BrocadeSys object!</p>\n";
    }

    switch( reportType ){
    case 0:
      // Describe our fields!
      report = DataField.describeDataStoreLayout( sys.fields, sys.getTypeCode(), "Brocade Sys" );
      break;
    case 1:
      // The two extra entries describe the count attributes of the sensor and port lists.
      DataField[] fields = new DataField[sys.fields.length + 2];
      int i;

      // Describe ourselves, driving off our entries
      for( i=0; i < sys.fields.length; ++i ){
        fields[i] = sys.fields[i];
      }

      fields[i++] = new FieldInt( SENSOR_LIST_TAG );
      fields[i++] = new FieldInt( PORT_LIST_TAG );
      report = DataField.describeXmlLayout( fields, (int[]) null, SYSTEM_AREA_TAG, "Report" );

      break;
    default:
      report = "<p>Bad Type: "+reportType+"</p>\n";
      break;
    }

    return report;
  }


  // Log this system and all of its sub objects
  @Override
  void resetPolling(){
    Integer[] keys;
    Integer key;
    FibreSubObject port;

    Logger.log( 40201, "  "+describe()+" Brocade Sys" );

    for( int i=0; i < 3; ++i ){
      keys = getSubObjectKeys( i, true );
      for( int j=0; j < keys.length; ++j ){
        key = keys[j];
        port = getSubObject( i, key );
        Logger.log( 40202, "   "+port.label+" "+port );
      }
    }
  }


  // Initialise our poll state machine
  @Override
  void setListener( DevicePoller hp ){
    poller = hp;
    // Every poll cycle starts again at findFCMib. It then runs through device type, system fields,
    // sensors, FRUs and ports.
    step = DiscoveryStep.findFCMib;
  }


  // Handle one value returned by the switch
  @Override
  PollResult processResponse( String oid, byte[] value ){
    int field, portNumber = -1;

    name = new String( value );
    fieldIndexes = SnmpOid.parseOid( oid );

    switch( step ){
      case sensorDiscovery:
        // Once the walk leaves the sensor table, the index is reset and FRUs are discovered next.
        if( !advanceInstanceIndex( fieldIndexes )){
          // No more sensors - discover FRUs instead
          resetInstanceIndex( 1 );
          step = DiscoveryStep.fruDiscovery;
          break;
        }
        // Deliberate fall-through, so the value that found a new instance is stored at once.
        step = DiscoveryStep.sensor;
      case sensor:
        // Is this sensor a new index?  If so it needs to be added
        portNumber = instanceIndex[0];
        BrocadeSensor bs = (BrocadeSensor) subObjects[0].get( portNumber );
        if( bs == null ){
          bs = new BrocadeSensor( portNumber, this );
          addSubObject( MODE_SENSORS, bs );
        }

        // A true result means this instance is complete, so the next instance is looked for.
        if( bs.storeValue( fieldIndexes, name )){
          step = DiscoveryStep.sensorDiscovery;
        }
        break;
      case portDiscovery:
        if( !advanceInstanceIndex( fieldIndexes ))
          return PollResult.allDone;
        
        step = DiscoveryStep.port;
      case port:
        // Is this port a new index?  If so it needs to be added
        portNumber = instanceIndex[0];
        BrocadePortRecord bpr = (BrocadePortRecord) subObjects[1].get( portNumber );
        if( bpr == null ){
          bpr = new BrocadePortRecord( portNumber, this );
          addSubObject( MODE_PORTS, bpr );
        }

        if( bpr.storeValue( fieldIndexes, name )){
          step = DiscoveryStep.portDiscovery;
        }
        break;
      case fruDiscovery:
        if( !advanceInstanceIndex( fieldIndexes )){
          // No more FRUs - discover ports instead
          resetInstanceIndex( 1 );
          step = DiscoveryStep.portDiscovery;
          break;
        }
        step = DiscoveryStep.fru;
      case fru:
        // Is this FRU a new index?  If so it needs to be added
        portNumber = instanceIndex[0];
        BrocadeFru bf = (BrocadeFru) subObjects[2].get( portNumber );
        if( bf == null ){
          bf = new BrocadeFru( portNumber, this );
          addSubObject( MODE_FRUS, bf );
        }

        if( bf.store( fieldIndexes, name )){
          step = DiscoveryStep.fruDiscovery;
        }
        break;
      case findFCMib:
        step = DiscoveryStep.deviceTypeDiscovery;
        break;
      case deviceTypeDiscovery:
        // Ensure our oid starts as we expect
        if( !oid.startsWith( "1.3.6.1.3.94.1.7.1" )){
          Logger.log( LOG_BASE+506, "Unexpected field: "+oid );
          return PollResult.error;
        }

        // Find out which field we were passed
        switch( fieldIndexes[9] ){
          case 3: // Model code (.1) and firmware version (.2)
            if( oid.endsWith( ".1" )){
              setModel( name );
            }
            else if( oid.endsWith( ".2" )){
              parseFosVersion( name );
            }
          break;
          case 4:
            if( oid.endsWith( ".1" ) && !name.equalsIgnoreCase( "hardware version" )){
              Logger.log( LOG_BASE+505, "Expected Hardware Version: "+name );
            } else {
              // clear our buffer so that the system step can continue
              fieldIndexes = null;
              step = DiscoveryStep.system;
            }
            break;
          default:
            Logger.log( LOG_BASE+506, "Unexpected field: "+oid );
            break;
        }
        break;
      case system:
        // Store this value into the relevant field
        field = FieldPath.findValue( fieldIndexes, FIELD_PATHS );
        if( field >= 0 ){
          fields[field].setValue( name );

          // Port Count arrives last, so it moves the poll on to sensor discovery.
          if( field == 15 ){ // Port Count
            // Prompt the sensors to be refreshed
            step = DiscoveryStep.sensorDiscovery;
            resetInstanceIndex( 1 );
          }
        }
        break;
      default:
        return PollResult.error;
    }

    return PollResult.carryOn;
  }

}
