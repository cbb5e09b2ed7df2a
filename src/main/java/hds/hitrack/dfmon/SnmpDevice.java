/*
 * Base for data-store entries filled over SNMP. Each entry holds a device's scalar fields plus
 * keyed tables of sub-objects, one HashMap per sub-object type. Subclasses supply initialisation,
 * fetching, response handling and polling. This class builds batched GET requests from the current
 * instance index, adapts the fetch count, counts consecutive failures, and cascades deletion and
 * record writes to sub-objects. After a scan, sub-objects whose dirty flag was not set are marked
 * deleted, and isValid checks what share of fields is enabled. Configuration values are read once
 * into static fields that every instance shares.
 */
package hds.hitrack.dfmon;

import pelmelor.PelmeLorException;
import pelmelor.SNMPObject;
import pelmelor.Snmpmgr;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Random;

abstract class SnmpDevice extends DataStoreEntry {
   private static final int        DEFAULT_CAPACITY = 1000;
   /**
    * Negative result codes; getFieldSize returns ERR_NOT_FOUND for an empty slot and
    * ERR_INVALID_FIELD for an index out of range.
    */
   static final int                ERR_NOT_FOUND = -1,
                                   ERR_INVALID_FIELD = -2,
                                   ERR_INVALID_ROW = -3,
                                   ERR_NO_VALUE = -4;
   /**
    * Passed as fieldType to getFieldSize to ask for the number of field slots instead of one
    * field's size.
    */
   static final int                ROW_COUNT_REQUEST = -5;
   static final char               KIND_A = 'A',
                                   KIND_H = 'H',
                                   KIND_B = 'B',
                                   KIND_C = 'C',
                                   KIND_D = 'D',
                                   KIND_E = 'E',
                                   KIND_I = 'I',
                                   KIND_X = 'X',
                                   KIND_M = 'M',
                                   KIND_N = 'N',
                                   KIND_Q = 'Q',
                                   KIND_T = 'T';
   /**
    * -1 until the first constructor reads SNMPmaxCount (default 10); it caps fetchCount and sizes
    * the request array in sendRequests.
    */
   private static int              maxRequestCount = -1;
   protected static String         discardSetting = null;
   /**
    * -1 until the first isValid call reads ValidLimit; 0 turns the check off.
    */
   private static int              validLimit = -1;
   /**
    * Null until the first createSerialNumber call, which then also parses the configured template
    * into serialPattern, serialFormat and serialRange.
    */
   private static Random           serialRandom = null;
   private static DecimalFormat    serialFormat = new DecimalFormat( "CSN00000" );
   private static String           serialPattern = "^\\w{5,10}$";
   /**
    * Exclusive upper bound for the random serial seed, recomputed from the template's trailing
    * zeros.
    */
   private static int              serialRange = 100000;
   /**
    * Number of consecutive failures recordResult absorbs before it starts returning true.
    */
   private static int              maxFailures = 8;

   protected DataField[]           fields;
   protected String                name,
                                   label;
   protected int[]                 fieldIndexes;
   /**
    * Trailing OID index components of the current row, compared and updated by
    * advanceInstanceIndex; null means the entry has no row index.
    */
   protected int[]                 instanceIndex;
   /**
    * Kept between 1 and maxRequestCount: reduceFetchCount halves it and adjustFetchCount
    * recomputes it.
    */
   protected int                   fetchCount;
   protected boolean               includeReadOnly = true;
   /**
    * One map per sub-object type, keyed by each sub-object's sequence Integer.
    */
   protected HashMap[]             subObjects;
   protected FibreDevice           device = null;
   protected boolean               includeDeleted = false;
   protected DevicePoller          poller;
   protected int                   failureCount = 0;

   SnmpDevice(char kind) {
      super( kind );
      if (maxRequestCount < 0)
         maxRequestCount = ConfigManager.getIntOrDefault( "SNMPmaxCount", 10 );

      //reducing count to 1/2 at start...
      fetchCount = maxRequestCount;
      // Starts at half the maximum, so with the default of 10, fetchCount begins at 5; passing 0
      // suppresses the log line.
      reduceFetchCount( 0 );
   }

   void  onDeviceBound(FibreDevice dev) {}
   void  onDeviceUnbound(FibreDevice dev) {}

   void  reduceFetchCount(int report) {
      // Integer halving with a floor of 1: 5 becomes 2, then 1, and stays at 1.
      fetchCount /= 2;
      if (fetchCount < 1) fetchCount = 1;
      if (report != 0) Logger.log( 1111,
                                   "Reduce fetch count to " + fetchCount );
   }

   void  adjustFetchCount(int errIndex, int retryInterval) {
      int    oldCount;

      // Leaves the count unchanged when errIndex equals the maximum, is below 2, or the retry
      // interval exceeds 1800. Otherwise it uses integer division: interval 100 with errIndex 4
      // gives 1850 / 25 = 74, capped at the maximum. retryInterval must be at least errIndex, or
      // the inner quotient is 0 and the division throws ArithmeticException.
      if (errIndex == maxRequestCount) {
         return;
      }
      if (errIndex < 2) return;

      if (retryInterval > 1800) return;

      oldCount = fetchCount;
      fetchCount = 1850 / (retryInterval / errIndex);
      if (fetchCount > maxRequestCount) fetchCount = maxRequestCount;
   }

   protected abstract void  initialize();

   PollResult   getErrorResult() {return PollResult.error;}

   /**
    * Collects problems from this entry's own fields first, then from every sub-object of every
    * type. includeDeleted is passed as the sort switch, so keys are visited in ascending order
    * only when it is true.
    */
   ReportTrigger   collectRows(FibreDevice dev) {
      ReportTrigger      report = new ReportTrigger();
      int           i, k;
      Integer[]     keys;
      FibreSubObject         subObject;

      DataField.reportProblems( report, fields, "" );
      for (i = 0; i < subObjects.length; ++i) {
         keys = getSubObjectKeys( i, includeDeleted );
         for (k = 0; k < keys.length; ++k) {
            subObject = (FibreSubObject)subObjects[i].get( keys[k] );
            if (subObject != null) subObject.writeTo( report );
         }
      }
      return report;
   }

   /**
    * Success clears the counter and returns true. With maxFailures at 8, failures one to eight
    * return false and the ninth and later return true until a success resets the count.
    */
   boolean   recordResult(boolean success) {
      if (success) {
         failureCount = 0;
         return true;
      }
      else if (failureCount >= maxFailures) return true;
      else {
         ++failureCount;
         return false;
      }
   }

   ///*
   //      If the caller has passed in a Serial Number that matches the configured pattern, just
   //    use the provided Serial Number.
   //      Otherwise generate a random one in the configured format (by default 'CSN00000').
   //    If the format is NOT_SET, the device is flagged and an empty string is returned.
   //*/
   protected String   createSerialNumber(String callersValue, FibreDevice dev) {
      String      result;

      if (serialRandom == null) {
         serialRandom = new Random();
         String      templateText = ConfigManager.getStringOrDefault(
                           "createSerialNumber",
                           ".^[\\w-_]{4,}\\Z.NOT_SET000" );
         // The template's first character is a delimiter: the regex lies between it and its next
         // occurrence, and the number format follows. The default yields the pattern ^[\w-_]{4,}\Z
         // and the format "NOT_SET000". Without a second delimiter, the template is logged and the
         // built-in defaults stay.
         int         separator = templateText.indexOf( templateText.charAt( 0 ), 1 );
         if (separator < 1) Logger.log( 1613, "Invalid CreateSerialNumber Template: " + templateText );
         else {
            serialPattern = templateText.substring( 1, separator );
            String            format = templateText.substring( separator + 1 );
            serialFormat = new DecimalFormat( format );

            // Multiplies by 10 for each trailing '0', scanning no further left than index 1 and
            // stopping at 100000000. "CSN00000" gives 100000, and "NOT_SET000" gives 1000.
            serialRange = 1;
            for (int i = format.length() - 1;
                 i > 0 && serialRange < 100000000 && format.charAt( i ) == '0';
                 --i)
               serialRange *= 10;

            Logger.log( 114, "Configured Serial Number Template = '" +
                         serialPattern + "'/'" +
                         format + "'/ *" +
                         serialRange );
         }
      }

      // String.matches needs the whole value to match the pattern, not just part of it.
      if (callersValue != null  &&  callersValue.matches( serialPattern )) {
         Logger.log( 1115, "Using caller's Serial: " + callersValue );
         result = callersValue;
      }
      else if (serialFormat.toPattern().startsWith( "NOT_SET" )) {
         Logger.log( 1518, "NO SERIAL NUMBER !" );
         // Flags the device's status, puts a note in its field 4 and writes it to the store before
         // returning an empty serial.
         dev.modifyStatus( 15, 3 );
         dev.setField( 4, "NO SERIAL NUMBER" );
         DataStore.writeRecord( dev );

         result = "";
      }
      else {
         // Seed 42 with the format "CSN00000" gives "CSN00042".
         int seed = serialRandom.nextInt( serialRange );
         result = serialFormat.format( seed );
         Logger.log( 1116,  "Using Random Serial: " + result );
      }

      return result;
   }

   @Override
   void   writeEntry(RandomAccessFile file) throws IOException {
      DataField.writeAll( fields, file );
   }

   @Override
   void  markDeleted() {
      int     i, k;
      Integer[]     keys;
      FibreSubObject   subObject;

      for (i = 0; i < subObjects.length; ++i) {
         keys = getSubObjectKeys( i, false );
         for (k = 0; k < keys.length; ++k) {
            subObject = (FibreSubObject)subObjects[i].get( keys[k] );
            if (subObject != null) subObject.markDeleted();
         }
      }
      super.markDeleted();
   }

   void  discardUnscanned() {
      // Read once per process; any value other than "yes" (in any case) turns discarding off for
      // every device.
      if (discardSetting == null) discardSetting = ConfigManager.getStringOrDefault( "SnmpDiscard", "yes" );
      if ( ! "yes".equalsIgnoreCase( discardSetting )) return;

      int         i, k;
      Integer[]   keys;
      FibreSubObject   subObject;
      boolean     changed = false;

      for (i = 0; i < subObjects.length; ++i) {
         keys = getSubObjectKeys( i, false );
         for (k = 0; k < keys.length; ++k) {
            subObject = (FibreSubObject)subObjects[i].get( keys[k] );
            // A sub-object whose consumeDirty returns false is treated as not seen in this scan;
            // the record is rewritten once at the end only if something changed.
            if (subObject != null  &&  ! subObject.consumeDirty()) {
               Logger.log( 1103,
                           "Delete " + subObject.toString() + ": Not Scanned" );
               subObject.markDeleted();
               changed = true;
            }
         }
      }

      //RECORD MODIFIED
      if (changed) DataStoreRegistry.writeRecord( this );
   }

   String   describeField(int fieldType) {
      if (fieldType >= 0  &&  fieldType < fields.length) {
         if (fields[ fieldType ] == null)
            return "NULL: " + fieldType;
         else return fields[ fieldType ].toString();
      }
      else return "NO FIELD: " + fieldType;
   }

   int getFieldSize(int fieldType) {
      // ROW_COUNT_REQUEST returns the number of slots, including empty ones; for example, a null
      // slot at index 3 returns ERR_NOT_FOUND.
      if (fieldType == ROW_COUNT_REQUEST) return fields.length;
      else if (fieldType >= 0 && fieldType < fields.length) {
         if (fields[ fieldType ] == null) return ERR_NOT_FOUND;
         else return (int)fields[ fieldType ].getMaxLength();
      }
      else return ERR_INVALID_FIELD;
   }

   /**
    * Walks the chain from FibreDevice.findStatic through copyDevice until a device whose system
    * data is this exact object, and caches it. If none matches, it logs and device stays null, so
    * the next call searches again.
    */
   protected void   findDevice() {
      if (device != null) return;

      FibreDevice   temp = (FibreDevice)FibreDevice.findStatic();
      while (temp != null) {
         if (temp.getSystemData() == this) {
            device = temp;
            return;
         }
         temp = (FibreDevice)temp.copyDevice();
      }

      Logger.log( 1617,
       "UNABLE TO FIND DEVICE FOR " + this );
   }

   FieldDescriptor   getField(int fieldType) {
      // Returns a new FieldDescriptor built from the field, or null for an index out of range or
      // an empty slot.
      if (fieldType < 0  ||  fieldType >= fields.length) return null;
      else if (fields[ fieldType] == null) return null;
      else return new FieldDescriptor( fields[ fieldType ] );
   }

   protected String   getInstanceSuffix() {
      // For example, {3, 12} gives ".3.12"; without an index, the suffix is empty.
      if (instanceIndex == null) return "";

      StringBuilder     sb = new StringBuilder();
      for (int i = 0; i < instanceIndex.length; ++i) {
         sb.append( '.' );
         sb.append( instanceIndex[i] );
      }
      return sb.toString();
   }

   abstract byte     getFieldType();

   Integer[]   getSubObjectKeys(int subType, boolean sorted) {
      Collection     keyCollect = subObjects[ subType ].keySet();
      if (keyCollect == null) return SnmpOid.EMPTY_INTEGERS;

      // toArray copies the keys, so callers iterate over a snapshot of the map; sorting is
      // ascending by Integer value.
      Integer[]   keys = new Integer[ keyCollect.size() ];
      keys = (Integer[])keyCollect.toArray( keys );
      if (sorted) Arrays.sort( keys );

      return keys;
   }

   ///*
   //      Returns the version of this SnmpDevice class...
   //*/
   int   getVersionNumber() {return 1;}

   FibreSubObject   getSubObject(int subType, Integer key) {
      if ( ! isValidSubType( subType )) return null;
      else return (FibreSubObject)subObjects[ subType ].get( key );
   }

   ///*
   //      Return true if a Get Request was sent...
   //*/
   boolean  sendRequests(int[] currentIndex,
                         OidNode[] subPaths,
                         Snmpmgr snmp,
                         String instSuffix) throws PelmeLorException {
      // Request slots are sized by maxRequestCount, so at most that many OIDs go into one GET.
      int    count = 0;
      String[]    requests = new String[ maxRequestCount ];
      IndexedField    sp;
      // With no matching node, every subpath is eligible from the start. Otherwise subpaths up to
      // and including the matching node are skipped, because pastIndex is set only after that node
      // has been tested.
      OidNode      idx = OidNode.find( currentIndex, instanceIndex );
      boolean         pastIndex = (idx == null),
                      isReadOnly;

      for (OidNode element : subPaths) {
         sp = (IndexedField)element;
         // Flag bit 2 marks a read-only subpath, which is requested only when includeReadOnly is
         // true.
         isReadOnly = (sp.getFlags() & 2) != 0;
         if (pastIndex  &&  ( ! isReadOnly  ||  includeReadOnly)) {
            requests[ count++ ] = element.getPathString() + instSuffix;
            if (ConfigManager.isFlagSet( 1088 ))
               Logger.log( 1404, "Request: [" + count + "] " + requests[ count-1 ] );
         }
         if (count >= requests.length) break;
         //-- SKIP SUBPATHS UP TO THE CURRENT INDEX...
         if ( ! pastIndex  &&  element == idx) pastIndex = true;
      }

      if (count == 0) return false;
      else {
         // Replaces the manager's whole object list with this batch before sending a single GET
         // request.
         snmp.getObjects().clear();
         for (int i = 0;  i < count;  ++i)
            snmp.getObjects().add( new SNMPObject( requests[ i ] ));

         snmp.sendGetRequest();
         return true;
      }
   }
   abstract boolean  fetchWith(Snmpmgr snmp) throws PelmeLorException;
   abstract boolean  fetchFor(FibreDevice dev, char kind);

   void  addSubObject(int subType, FibreSubObject subObject) {
      if ( ! isValidSubType( subType )) return;

      // HashMap.put replaces any sub-object already stored under the same sequence. A null
      // sequence is still stored, as the map's single null key, and then logged.
      subObjects[ subType ].put( subObject.getSequence(), subObject );
      if (subObject.getSequence() == null)
         Logger.log( 1505, "*** NULL KEY, SubObject["
                         + subType + "] = " + subObject );
   }

   ///*
   //      Checks the items in the list to see if any were found this time around.   Marks those 
   //    items that were not scanned as "deleted".  The method 
   //    returns TRUE if any items were deleted, FALSE if none were deleted.
   //*/
   public boolean  deleteUnscanned() {
      // Unlike discardUnscanned, ignores the SnmpDiscard setting and leaves writing the record to
      // the caller.
      int         i, k;
      Integer[]     keys;
      FibreSubObject         subObject;
      boolean       anyDeleted = false;

      for (i = 0; i < subObjects.length; ++i) {
         keys = getSubObjectKeys( i, false );
         for (k = 0; k < keys.length; ++k) {
            subObject = (FibreSubObject)subObjects[i].get( keys[k] );
            if ((subObject != null) && ( ! subObject.consumeDirty())) {
               Logger.log( 1106,
                           "Deleting " + subObject );
               subObject.markDeleted();
               anyDeleted = true;
            }
         }
      }

      return anyDeleted;
   }

   void  removeSubObject(int subType, FibreSubObject subObject) {
      if ( ! isValidSubType( subType )) return;

      // Removes by the sub-object's sequence; if nothing is stored under that key, only a log
      // entry results.
      if (subObjects[ subType ].remove( subObject.getSequence() ) == null) {
         //-- log not found error...
         Logger.log( 1607,
                     "Failed to Remove SubType: " + subType +
                     ", Index: " + subObject.getSequence() );
      }
   }

   @Override
   long     loadAddress() {
      return DataStoreRegistry.writeRecord( this );
   }

   /**
    * Writes this entry first and then each sub-object, so that all of them are queued in the
    * registry.
    */
   void     scheduleAll() {
      int        i, k;
      Integer[]  keys;
      FibreSubObject  subObject;

      DataStoreRegistry.writeRecord( this );
      for (i = 0; i < subObjects.length; ++i) {
         keys = getSubObjectKeys( i, false );
         for (k = 0; k < keys.length; ++k) {
            subObject = (FibreSubObject)subObjects[i].get( keys[k] );
            if (subObject != null) DataStoreRegistry.writeRecord( subObject );
         }
      }
   }

   void  setField2(int row, String value) {
      // Out-of-range rows and empty slots are logged and the value is dropped.
      if (row < 0  ||  row >= fields.length)
         Logger.log( 1608,
                     "setField()  invalid row[" + row + "] = " + value );
      else if (fields[ row ] == null)
         Logger.log( 1609,
                     "setField()  null row[" + row + "] = " + value );
      else fields[ row ].setValue( value );
   }

   void  resetInstanceIndex(int size) {
      int   i;

      // Reuses the array when the size matches, and always zeroes every component.
      if (instanceIndex == null  ||  instanceIndex.length != size)
         instanceIndex = new int[ size ];
      for (i = 0; i < size; ++i) instanceIndex[ i ] = 0;
   }

   ///*
   //      Copies the trailing part of currentIndex into the Instance Index.  Returns TRUE if
   //    the new index is greater than the previous one, FALSE otherwise.
   //*/
   boolean  advanceInstanceIndex(int[] currentIndex) {
      if (instanceIndex == null) return false;

      int   i, upper, lower;
      int   k;
      int   result = 0;

      upper = instanceIndex.length;
      // Compares the trailing components of currentIndex with the stored index, from left to
      // right, and the first difference decides. An identical index gives -1, which returns false.
      // The stored copy is overwritten either way. For example, stored {1,5} with current
      // {9,9,1,6} compares 1 with 1, then 6 with 5, and returns true with {1,6} stored.
      // currentIndex must be at least as long as the stored index.
      lower = currentIndex.length - upper;

      for (i = 0, k = lower;  k < currentIndex.length;  ++k) {
         if (result == 0) {
            if (currentIndex[k] > instanceIndex[i]) result = 1;
            else if (currentIndex[k] < instanceIndex[i]) result = -1;
            else if (i == instanceIndex.length - 1  &&
                     currentIndex[k] == instanceIndex[i])
               result = -1;
         }
         instanceIndex[ i++ ] = currentIndex[ k ];
      }

      return result >= 0;
   }

   abstract void           resetPolling();
   abstract void           setListener(DevicePoller dp);
   abstract PollResult     processResponse(String address, byte[] response);

   ///*
   //      Computes the percentage of enabled Fields.  If the ValidLimit setting is 0 or that 
   //    percentage is at least the ValidLimit setting, return TRUE, else returns FALSE.
   //*/
   boolean   isValid(FibreDevice dev) {
      int            i, k;
      Integer[]      keys;
      FibreSubObject    subObject;
      int            count = 0, amount = 0, percent;

      if (validLimit < 0) validLimit = ConfigManager.getIntOrDefault( "ValidLimit", 0 );
      if (validLimit == 0) return true;

      // Counts non-null fields and how many are enabled, then lets each sub-object add its own
      // counts to the same totals. For example, 7 enabled out of 10 gives 70 percent, which fails
      // a limit of 80 and is logged.
      for (i = 0; i < fields.length; ++i) {
         if (fields[ i ] != null) {
            if (fields[ i ].isEnabled()) ++amount;
            ++count;
         }
      }
      for (i = 0; i < subObjects.length; ++i) {
         keys = getSubObjectKeys( i, false );
         for (k = 0; k < keys.length; ++k) {
            subObject = (FibreSubObject)subObjects[i].get( keys[k] );
            if (subObject != null) {
               int[] counts = subObject.countFields( amount, count );
               amount = counts[0];  count = counts[1];
            }
         }
      }
      if (count < 1) return true;

      percent = (amount * 100) / count;

      boolean     result = (percent >= validLimit);
      if ( ! result )
         Logger.log( 1212,
                     "Received Data not valid (" +
                     percent + "<" + validLimit + ")" );
      return result;
   }

   ///*
   //      Check the SubObject Type value to determine if it is valid.  If it is not, log an error 
   //    and return FALSE.  Otherwise, return TRUE.
   //*/
   private boolean   isValidSubType(int subType) {
      if (subType < 0  ||  subType >= subObjects.length) {
         Logger.log( 1610,
                     "Invalid SubObject Type: " + subType );
         return false;
      }
      else return true;
   }
}
