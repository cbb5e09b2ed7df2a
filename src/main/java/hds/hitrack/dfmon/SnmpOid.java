package hds.hitrack.dfmon;

import java.util.StringTokenizer;

/**
 *  SNMP static constants and OID helper methods.
 *
 *
 */
final class SnmpOid {

  private final static int LOG_ID_BASE = 90000;

  static final int TEST_CODE = 0; //TEST CODE
  static final int DF_MONITOR_RATE = 1; //DfMonitor rate
  static final int MIB_LIST_LENGTH = 1; //mibList.length
  static final int PASSWORD_LENGTH = 3; //passwd leng
  static final int PASSWORD_CONFIRM = 2; //passwd conf
  static final int MAX_INSTANCES = 6; //max instancex
  static final int CONFIG_RATE = 3; //rate from conf
  static final int CAN_PING_HOSTS = 1; //canPingHosts
  static final int ADP_HEARTBEAT = 4; //ADP Heart Beat
  static final int METRIC_WEIGHT = 1; //Metric Weight
  static final int CHART_FFOV = 2; //Chart FFOV
  static final int SPLIT_BY_INSTANCES = 3; //Split by Instances
  static final int SEQUENCE = 4; //Seq
  static final int CONFIG_DOMAIN_PREFIXES = 6; //Conf Domain Prefixes
  static final int BAD_DOMAIN = 5; //Bad Domain
  static final int BLOCK_TABLE_READ = 5; //Block table read 
  static final int XML_CONFIG_ONLY = 1; //read from XML conf only
  static final int CLIENT_REQUEST_CHECK = 5; //client req chk
  static final int INDEX_REQUEST = 42; //index request
  static final int GET_NEXT = 94; //get next
  static final int GET_REQUEST = 5; //get req
  static final int PROXY_REQUEST = 1; 
  static final int PROXY_ERROR = 6; //proxy error
  static final int USER_INDEX = 9; // user index
  static final int MAJOR_REPORTS = 9937; // major reports
  static final int GET_LABELS = 289; // Get Labels
  static final int LOG_DATE_QUERY = 789; // Log Date Query
  
  /**
   *  Value translation table for v2.scalar.bool == TruthValue
   {@code BOOL_LABELS[1]  ==  "True"
          BOOL_LABELS[2]  == "False" }
   */
  static final String[] BOOL_LABELS = {null, "True", "False"};
  /**
   *  (reference) OID prefix: .iso.org.dod.internet = {1.3.6.1};
   */
  static final short[] ROOT_OID = { 1, 3, 6, 1 };
  /**
   *  Constant EMPTY_INTEGERS
   */
  static final Integer[] EMPTY_INTEGERS = {};

  /**
   *  Not instantiable
   */
  private SnmpOid() {
  }

  /**
   *  Parses an OID index string.
   *  Valid: "Index format: Number[.Number[.Number]]" invalid all other
   *
   * @param  oidString  Index string to be parsed; format {@code Integer . Integer . Integer ...}.
   * @return            The mib2.table entry indexes.
   */
  static int[] parseOid(String oidString) {
    int count = 0;
    boolean invalidFormat = false;
    String errorMsg = "";
    StringTokenizer tokens = new StringTokenizer(oidString, ".");
    int[] index = new int[tokens.countTokens()];
    while (tokens.hasMoreTokens() && !invalidFormat) {
      try {
        index[count] = Integer.parseInt(tokens.nextToken());
        ++count;
      }
      catch (NumberFormatException e) {
        errorMsg = e.toString();
        index[count] = 0;
        invalidFormat = true;
      }
      catch (ArrayIndexOutOfBoundsException e) {
        errorMsg = e.toString();
        invalidFormat = true;
      }
    }
    // log format errors
    if (invalidFormat)
      Logger.log((LOG_ID_BASE + 603), "SNMP Index Format Failure: " + oidString + "  (" + errorMsg + ')');
    return index;
  }

  /**
   *  Format the int array to return an OID formatted String.
   *
   * @param  oid  Int array representation of OID
   * @return      OID string
   */
  static String toOidString(int[] oid) {
    StringBuffer oidString = new StringBuffer();
    for (int index = 0; index < oid.length; index++) {
      if (index > 0)
        oidString.append('.');
      oidString.append(oid[index]);
    }
    return (oidString.toString());
  }

  /**
   *  Format the short array to return an OID formatted String.
   *
   * @param  oid  Short array representation of OID
   * @return      OID string
   */
  static String toOidString(short[] oid) {
    StringBuffer oidString = new StringBuffer();
    for (int index = 0; index < oid.length; index++) {
      if (index > 0)
        oidString.append('.');
      oidString.append(oid[index]);
    }
    return (oidString.toString());
  }

  /**
   *  Checks whether oid begins with the components of oid2check, logging mismatches.
   *
   * @param  oid2check  Validated against this short[]
   * @param  oid        User supplied oid
   * @return            indicates that oid2check [1..length of oid2check] are equal to oid values.
   */
  static boolean matches(short[] oid2check, int[] oid) {
    return (matches(oid2check, oid, true));
  }

  /**
   *  Checks whether oid begins with the components of oid2check.
   *
   * @param  oid2check  Validated against this short[]
   * @param  oid        User supplied oid
   * @param  log        Log mismatches when debug flag 64 is set
   * @return            indicates that oid2check [1..length of oid2check] are equal to oid values.
   */
  static boolean matches(short[] oid2check, int[] oid, boolean log) {
    // verify enough elements
    if (oid.length < oid2check.length) {
      if (log && ConfigManager.isFlagSet(64))
        Logger.log((LOG_ID_BASE + 601), "(SnmpMon) INVALID PATH LENGTH: check: " + toOidString(oid2check) + " <-- " + toOidString(oid));
      return (false);
    }
    // check each requested ID against supplied oid
    for (int i = 0; i < oid2check.length; i++) {
      if (oid2check[i] != oid[i]) {
        if (log && ConfigManager.isFlagSet(64))
          Logger.log((LOG_ID_BASE + 602), "(SnmpMon) INVALID PATH ENTRY [" + i + "]: check: " + toOidString(oid2check) + " <-- " + toOidString(oid));
        return (false);
      }
    }

    return (true);
  }
}
