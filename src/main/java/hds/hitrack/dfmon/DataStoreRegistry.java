/*
 * Keeps a store of typed records in one random-access file, each written as a two-byte type code,
 * a body the record class writes itself, and a three-byte end marker, after a fixed 32-byte
 * header. open must run first: it reads the header, loads every non-deleted record in file order
 * into a singly linked list of QueueEntry nodes, and builds a sorted address index for binary
 * search. findSpace2 and findBrSpace pick the address for a new record, either by reusing a marked
 * node of the same type or by appending at end of file, and writeRecord then writes it there and
 * links it into the list in address order. All of this state sits in static fields, and every file
 * access is serialized on lock.
 */
package hds.hitrack.dfmon;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Date;

/**
 * All state is static, so there is one store per process and instances carry nothing.
 */
class DataStoreRegistry
{
  DataStoreRegistry()
  {
  }
  /**
   * Links a just-written entry into the list, which is kept in ascending address order. For a list
   * holding addresses 100 and 300, inserting 200 stops with prev at the 100 node and qe at the 300
   * node, so the new node goes between them. The index is rebuilt after every change, so
   * getRecordAt finds the new address at once. This method takes no lock itself and is reached
   * from writeRecord while lock is held.
   */
  private static void insertSorted(DataStoreEntry dse)
  {
    // With the cache off, nothing is linked and the entry gets no owner node, so records written
    // in that time are missing from the list and the index until open reloads them.
    if(!cacheEnabled) {
      return;
    }
    long addr=dse.getAddress();
    QueueEntry entry=null;

    QueueEntry qe=head;
    QueueEntry prev=null;
    while(qe!=null) {
      long current=qe.getOwner().getAddress();
      // An address already in the list keeps its node and the node is pointed at the new entry, so
      // there is never more than one node for an address.
      if(current==addr) {
        qe.reset(dse);
        dse.setOwner(qe);
        rebuildAddressIndex();
        return;
      }
      // The list is ascending, so the first larger address marks the insertion point.
      if(current>addr) {
        break;
      }
      prev=qe;
      qe=qe.getNext();
    }
    entry=new QueueEntry(dse);
    // prev stays null when the list is empty or the new address is the smallest, and then the new
    // node becomes the head.
    if(prev==null) {
      head=entry;
    } else {
      prev.setNext(entry);
    }
    entry.setNext(qe);
    rebuildAddressIndex();
  }
  /**
   * Returns the previous setting so a caller can restore it later. Turning the cache on rebuilds
   * the index only from nodes already in the list.
   */
  static boolean setCacheEnabled(boolean enable)
  {
    boolean previous=cacheEnabled;
    cacheEnabled=enable;
    if(cacheEnabled) {
      rebuildAddressIndex();
    }
    return previous;
  }
  /**
   * Unlinks every node, calling clear on each one, and drops the head, the tail and both index
   * arrays. Callers that need lookups afterwards must rebuild the index, which reset and open do.
   */
  private static void clearCache()
  {
    if(ConfigManager.isFlagSet(16)) {
      Logger.log(16421,"Clearing Cache");
    }

    QueueEntry qe=head;
    QueueEntry next=null;
    while(qe!=null) {
      // The successor is read before clear is called, so the walk does not depend on the node's
      // state after clear.
      next=qe.getNext();
      qe.clear();
      qe=next;
    }
    lastEntry=null;
    head=null;
    addresses=null;
    entries=null;
  }
  /**
   * Clears the cache and closes the file under lock, and swallows any IOException. The file field
   * keeps its reference, so a second call closes it again.
   */
  static void close()
  {
    if(file==null) {
      return;
    }
    synchronized(lock) {
      try {
        clearCache();
        file.close();
      } catch(java.io.IOException e) {
      }
    }
  }
  /**
   * Unlike close, leaves the list and index as they are, takes no lock, and sets file to null so
   * that later calls return at once.
   */
  static void closeQuietly()
  {
    if(file==null) {
      return;
    }
    try {
      file.close();
      file=null;
    } catch(Exception e) {
    }
  }
  /**
   * Makes two passes over the list: the first counts the unmarked nodes so both arrays can be
   * sized exactly, and the second fills them. The arrays follow list order, so addresses stays
   * ascending as binarySearch in getRecordAt requires. For nodes at 32, 90 and 150 with 90 marked,
   * the result is addresses [32,150] with entries holding the matching nodes at the same
   * positions.
   */
  private static void rebuildAddressIndex()
  {
    int idx=0;
    int count=0;

    if(!cacheEnabled) {
      return;
    }

    synchronized(lock) {

      QueueEntry qe=head;
      while(qe!=null) {
        if(!qe.isMarked()) {
          count++;
        }
        qe=qe.getNext();
      }

      if(ConfigManager.isFlagSet(16)) {
        Logger.log(16422,"Create Address List: "+count);
      }

      addresses=new long[count];
      entries=new QueueEntry[count];

      idx=0;
      qe=head;
      while(qe!=null) {
        if(!qe.isMarked()) {
          DataStoreEntry dse=qe.getOwner();
          entries[idx]=qe;
          addresses[idx]=dse.getAddress();
          ++idx;
        } else if(ConfigManager.isFlagSet(16)) {
          Logger.log(16426,"DSE at "+qe.getOwner().getAddress()+" is deleted");
        }
        qe=qe.getNext();
      }
    }
  }
  /**
   * Builds a log label from a stored type code: bit 0x4000 adds a "(deleted) " prefix and the low
   * 14 bits choose the name. For example, 0x4030 gives "(deleted) Brocade-System", and codes that
   * no case covers get "unknown". It is used only in log messages.
   */
  private static String typeName(int val)
  {
    String s;
    if((val&DELETED_FLAG)==0) {
      s="";
    } else {
      s="(deleted) ";
    }
    switch(val&TYPE_MASK) {
    case OLD_DEVICE:
      s+="Old Device";
      break;
    case PAGE_CODE_300:
      s+="PageCode-300";
      break;
    case PAGE_CODE_500:
      s+="PageCode-500";
      break;
    case BYTE_RECORD:
      s+="Byte-Record";
      break;
    case PAGE_CODE_600:
      s+="PageCode-600";
      break;
    case PAGE_CODE_600H:
      s+="PageCode-600H";
      break;
    case PAGE_CODE_700:
      s+="PageCode-700";
      break;
    case PAGE_CODE_800:
      s+="PageCode-800";
      break;
    case FC_CONN_UNIT:
      s+="FC-ConnUnit";
      break;
    case FC_CONN_REVISION:
      s+="FC-ConnRevision";
      break;
    case FC_CONN_SENSOR:
      s+="FC-ConnSensor";
      break;
    case DF_CONFIG_CTL:
      s+="DFConfigCtl";
      break;
    case DEVICE_DF:
      s+="Device DF";
      break;
    case DEVICE_FIBRE:
      s+="Device Fibre";
      break;
    case DEVICE_PORT:
      s+="DevicePort";
      break;
    case DEVICE_SOFTWARE:
      s+="Device Software";
      break;
    case HI_COMMAND_RSA:
      s+="Hi-Command RSA";
      break;
    case HIC2NAS:
      s+="HiC2NAS";
      break;
    case HDI:
      s+="HDI";
      break;

    case BROCADE_SYSTEM:
      s+="Brocade-System";
      break;
    case BROCADE_PORT:
      s+="Brocade-Port";
      break;
    case BROCADE_SENSOR:
      s+="Brocade-Sensor";
      break;
    case BROCADE_FRU:
      s+="Brocade-FRU";
      break;

    case CISCO_SYSTEM:
      s+="Cisco-System";
      break;
    case CISCO_FRU:
      s+="Cisco-FRU";
      break;
    case ENTITY_MIB:
      s+="Entity-MIB";
      break;
    case CISCO_SENSOR:
      s+="Cisco-Sensor";
      break;
    case CISCO_THRESHOLD:
      s+="Cisco-Threshold";
      break;
    case CISCO_PORT:
      s+="Cisco-Port";
      break;
    case CISCO_CALLHOME:
      s+="Cisco-CallHome";
      break;
    case CISCO_CH_PROFILE:
      s+="Cisco-CH-Profile";
      break;

    case MCD_EF6000_SYS:
      s+="MCD-EF6000-SYS";
      break;
    case MCD_EF6000_FRU:
      s+="MCD-EF6000-FRU";
      break;
    case MCD_EF6000_PORT:
      s+="MCD-EF6000-PORT";
      break;
    case MCD_ES1000_PORT:
      s+="MCD-ES1000-PORT";
      break;
    case MCD_EOSN_SYS:
      s+="MCD E/OSn Sys";
      break;
    case MCD_EOSN_FRU:
      s+="MCD E/OSn FRU";
      break;
    case MCD_EOSN_BOARD:
      s+="MCD E/OSn Board";
      break;
    case MCD_EOSN_BOARD_TEMP:
      s+="MCD E/OSn Board Temp";
      break;
    case MCD_EOSN_PORT:
      s+="MCD E/OSn Port";
      break;

    case ADIC_SYSTEM:
      s+="ADIC-System";
      break;
    case ADIC_DRIVE:
      s+="ADIC-Drive";
      break;
    case ADIC_PARTITION:
      s+="ADIC_Partition";
      break;

    case QLOGIC_ISR_SYS:
      s+="Qlogic iSR Sys";
      break;
    case QLOGIC_ISR_SENSOR:
      s+="Qlogic iSR Sensor";
      break;
    case QLOGIC_ISR_NW_PORT:
      s+="Qlogic iSR NW Port";
      break;
    case QLOGIC_ISR_FC_PORT:
      s+="Qlogic iSR FC Port";
      break;

    case MCD_IPS_SYS:
      s+="MCD IPS Sys";
      break;
    case MCD_IPS_CARD:
      s+="MCD IPS Card";
      break;
    case MCD_IPS_FAN:
      s+="MCD IPS Fan";
      break;
    case MCD_IPS_PS:
      s+="MCD IPS PS";
      break;
    case MCD_IPS_PORT:
      s+="MCD IPS Port";
      break;
    case MCD_IPS_VOLTAGE:
      s+="MCD IPS Voltage";
      break;

    case ARCHIVAS_SYSTEM:
      s+="Archivas-System";
      break;
    case ARCHIVAS_NODE:
      s+="Archivas-Node";
      break;
    case ARCHIVAS_STORAGE:
      s+="Archivas-Storage";
      break;
    case ARCHIVAS_REPLICATION:
      s+="Archivas-Replication";
      break;

    case TITAN_SYS:
      s+="Titan Sys";
      break;
    case TITAN_FAN:
      s+="Titan Fan";
      break;
    case TITAN_TEMPERATURE:
      s+="Titan Temperature";
      break;
    case TITAN_POWER:
      s+="Titan Power";
      break;
    case TITAN_CLUSTER_PNODE:
      s+="Titan Cluster PNode";
      break;
    case TITAN_CLUSTER_VNODE:
      s+="Titan Cluster VNode";
      break;
    case TITAN_SYSTEM_DRIVE:
      s+="Titan System Drive";
      break;
    case TITAN_LICENSE:
      s+="Titan License";
      break;
    case TITAN_LICENSE3:
      s+="Titan License3";
      break;

    case HDDS_SYS:
      s+="HDDS (ES1) Sys";
      break;
    case HDDS_STATUS:
      s+="HDDS (ES1) Status";
      break;
    case HDDS_SERVER:
      s+="HDDS (ES1) Server";
      break;
    case HDDS_STORAGE:
      s+="HDDS (ES1) Storage";
      break;
    case HDDS_MESSAGE:
      s+="HDDS (ES1) Message";
      break;
    case HDDS_LICENCE:
      s+="HDD[S|W] Licence";
      break;

    case BENNING_SYSTEM:
      s+="Benning-System";
      break;
    case BENNING_ALARM:
      s+="Benning-Alarm";
      break;
    case BENNING_AUX:
      s+="Benning-Aux";
      break;
    case BENNING_BYPASS:
      s+="Benning-Bypass";
      break;
    case BENNING_INVERTER:
      s+="Benning-Inverter";
      break;

    case HCP_SYSTEM:
      s+="HCP-System";
      break;
    case HCP_NODE:
      s+="HCP-Node";
      break;
    case HCP_STORAGE:
      s+="HCP-Storage";
      break;
    case HCP_REPLICATION:
      s+="HCP-Replication";
      break;
    case HCP_TENANT:
      s+="HCP-Tenant";
      break;

    case ADVA_SYSTEM:
      s+="ADVA-System";
      break;
    case ADVA_ALARM:
      s+="ADVA-Alarm";
      break;
    case ADVA_EQUIPMENT:
      s+="ADVA-Equipment";
      break;

    case SYMPHONY_SYS:
      s+="Symphony Sys";
      break;
    case SYMPHONY_BLADE:
      s+="Symphony Blade";
      break;
    case SYMPHONY_FAN:
      s+="Symphony Fan";
      break;
    case SYMPHONY_PS:
      s+="Symphony PS";
      break;
    case SYMPHONY_PCI:
      s+="Symphony PCI";
      break;
    case SYMPHONY_PCI_RISER:
      s+="Symphony PCI Riser";
      break;
    case SYMPHONY_MM:
      s+="Symphony MM";
      break;
    case SYMPHONY_SWITCH:
      s+="Symphony Switch";
      break;
    case SYMPHONY_IOA:
      s+="Symphony IOA";
      break;

    case NETAPP_MAIN:
      s+="NetApp-Main";
      break;
    default:
      s+="unknown";
      break;
    }
    return s;
  }
  static void releaseRecord(DataStoreEntry dse)
  {
  }
  /**
   * Throws away the whole store: it empties the list, deletes the file, and recreates it with a
   * fresh 32-byte header, so endAddress becomes 32. It dereferences file directly, so open must
   * have run first. The index is rebuilt even when an IOException was reported, and because the
   * list was just cleared it comes out empty.
   */
  static void reset()
  {
    synchronized(lock) {
      try {
        clearCache();
        file.close();
        boolean ok=(new File(fileName)).delete();
        if(!ok) {
          Logger.log(16601,"Cannot Delete DataStore!");
        }
        file=new RandomAccessFile(fileName,"rw");
        createTime=new Date();
        cleanUpTime=createTime;
        // Date(0) serves as the rewrite timestamp of a store that has never been rewritten, and
        // open does the same for a new file.
        rewriteTime=new Date(0);
        writeHeader();
        endAddress=file.length();
      } catch(java.io.IOException e) {
        HitDFmon.reportError(901,"CANNOT CLEAR DATASTORE - "+e.getMessage());
      }
      rebuildAddressIndex();
    }
  }
  /**
   * Returns 0 when the length cannot be read, and callers then use 0 as an append address.
   * InterruptedIOException extends IOException, so its catch has to come first, where it ends the
   * thread instead of reporting an error.
   */
  private static long getFileLength()
  {
    long length;

    synchronized(lock) {
      length=0;
      try {
        length=file.length();
      } catch(java.io.InterruptedIOException e) {
        throw new ThreadTerminationException(true);
      } catch(java.io.IOException e) {
        HitDFmon.reportError(16902,"CANNOT DETERMINE DATASTORE LENGTH: "+
            e.getMessage());
      }
    }
    return length;
  }
  /**
   * Returns the address for a new record of type id. The first marked node of that type in list
   * order, which is the lowest such address, is released and its address reused. If there is none,
   * the current file length is returned, so the record is appended. The nested getFileLength call
   * takes lock again, which Java monitors allow for the same thread.
   */
  static long findSpace2(char id)
  {
    synchronized(lock) {
      QueueEntry qe=head;
      long offset=0;

      while(qe!=null) {
        if(qe.isMarked()&&qe.getId()==id) {
          qe.release();
          offset=qe.getOwner().getAddress();
          if(ConfigManager.isFlagSet(16)) {
            Logger.log(16427,"findSpace() reuses "+offset);
          }
          return offset;
        }
        qe=qe.getNext();
      }
      offset=getFileLength();
      if(ConfigManager.isFlagSet(16)) {
        Logger.log(16427,"findSpace() uses EOF "+offset);
      }
      return offset;
    }
  }
  /**
   * Like findSpace2, but limited to byte records and reusing a marked slot only when its payload
   * int equals min exactly. For example, with min 64 a marked slot whose payload is 64 is reused,
   * while one whose payload is 128 is skipped and the record goes to end of file.
   */
  static long findBrSpace(int min)
  {
    synchronized(lock) {
      QueueEntry qe=head;
      long offset=0;

      while(qe!=null) {
        if(qe.isMarked()&&qe.getId()==BYTE_RECORD) {
          if(qe.getPayloadInt()==min) {
            qe.release();
            offset=qe.getOwner().getAddress();
            if(ConfigManager.isFlagSet(16)) {
              Logger.log(16427,"findSpace(BR) reuses "+offset);
            }
            return offset;
          }
        }
        qe=qe.getNext();
      }
      offset=getFileLength();
      if(ConfigManager.isFlagSet(16)) {
        Logger.log(16427,"findSpace(BR) uses EOF "+offset);
      }
      return offset;
    }
  }
  static QueueEntry getHead()
  {
    return head;
  }
  static Date getCleanUpTime()
  {
    return cleanUpTime;
  }
  static Date getCreateTime()
  {
    return createTime;
  }
  static Date getRewriteTime()
  {
    return rewriteTime;
  }
  /**
   * Works as a cursor over the list. A null current starts at the head, and otherwise the scan
   * starts after current's node, so current must be an entry that owns a node. It returns the next
   * unmarked entry whose id matches any code in types. Feeding each result back in, such as types
   * {DEVICE_DF, DEVICE_FIBRE}, walks every such record in address order until null comes back.
   */
  static DataStoreEntry getNext2(DataStoreEntry current,char[] types)
  {
    synchronized(lock) {
      QueueEntry qe=head;

      if(current!=null) {
        qe=current.getOwner().getNext();
      }
      while(qe!=null) {
        if(!qe.isMarked()) {
          for(int ix=0;ix<types.length;ix++) {
            if(qe.getId()==types[ix]) {
              if(ConfigManager.isFlagSet(16)) {
                Logger.log(16423,"Next DSE Type 0x"+DfUtils.toHex(qe.getId(),4)+
                    " at "+qe.getOwner().getAddress());
              }
              return qe.getOwner();
            }
          }
        }
        qe=qe.getNext();
      }
    }
    if((ConfigManager.isFlagSet(16))&&
        (current!=null)) {
      Logger.log(16424,"getNext("+current.getAddress()+") returns null");
    }
    return null;
  }
  /**
   * Offset 0 is the header and never a record, so it yields null. A hit in the address index
   * returns the cached entry object itself. A miss reads the record fresh from disk, which gives a
   * new object that is not linked into the list and leaves the file pointer after that record.
   */
  static DataStoreEntry getRecordAt(long offset)
  {
    synchronized(lock) {
      if(offset==0) {
        return null;
      }
      int result=Arrays.binarySearch(addresses,offset);
      if(result>=0) {
        if(ConfigManager.isFlagSet(16)) {
          Logger.log(16425,"getSpecific( 0x"+DfUtils.toHex(offset,8)+") returns index: "+result);
        }
        return entries[result].getOwner();
      }
      seekTo(offset);
      return readRecord();
    }
  }
  /**
   * Must run before any other method that reads the store. It is also entered again through
   * migrateVersion1 when a version 1 store is found.
   */
  static void open(boolean upgrade)
  {
    QueueEntry last=null;

    Date now=new Date();
    // The clock for getBackupFileName starts at open time, so the first backup name is handed out
    // only after a full interval.
    lastBackupTime=now.getTime()/1000;
    formatRevision=1;
    boolean newStore=false;

    // Configuration failures are reported but do not stop the method, and the file open that
    // follows then works with whatever names were set.
    try {
      fileName=ConfigManager.getStringOrThrow("DFFileStore");
      tempFileName=ConfigManager.getStringOrThrow("DFTempStore");
      backupRewriteInterval=ConfigManager.getIntOrThrow("BackupRewrite");
    } catch(CodedException e) {
      HitDFmon.reportError(16903,"FAILED TO CONFIGURE"+e.getMessage());
    }
    try {
      file=new RandomAccessFile(fileName,"rw");
      // An empty file is treated as a new store and gets a header at once, so endAddress is 32 and
      // the load loop below finds no records.
      if(file.length()==0) {
        formatRevision=1;
        createTime=new Date();
        cleanUpTime=createTime;
        rewriteTime=new Date(0);
        writeHeader();
        endAddress=file.length();
        newStore=true;
      }

      if(!newStore) {
        formatRevision=file.readInt();
        char major=file.readChar();
        char minor=file.readChar();
        createTime=new Date(file.readLong());
        cleanUpTime=new Date(file.readLong());
        rewriteTime=new Date(file.readLong());
        // After the header has been read, the pointer sits just past it, at 32, where the first
        // record begins.
        endAddress=file.getFilePointer();
        // Version '3','2' is current. '1','2' is converted in place. Any other version whose major
        // is below '2', or any mismatch when upgrade is set, is reported and then loaded as it is.
        // Anything else, for example '2','5' with upgrade false, is renamed aside and replaced
        // from a CSV import.
        if(major!='3'||minor!='2') {
          if((major=='1')&&(minor=='2')) {
            file.close();
            migrateVersion1();
            // migrateVersion1 calls open(false), which loads the list, and its writeRecord calls
            // link more nodes. The cache is cleared here so that the load loop below, now reading
            // the new file, does not append a second node for each of those records.
            clearCache();
          } else if((major<'2')||upgrade) {
            HitDFmon.reportError(16904,"WRONG MAJOR/MINOR DIVISION !");
          } else {
            renameOldStore(major,minor);
          }
        }
      }
    } catch(Exception e) {
      HitDFmon.reportError(16905,"CANNOT INITIALISE HEADER BLOCK: "+e);
    }
    DataStoreEntry entry=null;
    // readRecord returns null both at end of file and for a type code it has no case for, so
    // either of them ends the load.
    seekTo(endAddress);
    while(true) {
      entry=readRecord();
      if(entry==null) {
        break;
      }
      // A deleted record gets no node, so neither the index, getNext2 nor findSpace2 ever sees it.
      if(entry.isDeleted())  // Don't see deleted Entries
        continue;
      entry.getTypeCode();

      // The local last tracks the tail so that each append is constant time. Records come in
      // ascending file order, so the list ends up sorted without insertSorted.
      lastEntry=new QueueEntry(entry);
      entry.setOwner(lastEntry);
      if(head==null) {
        head=lastEntry;
      } else {
        last.setNext(lastEntry);
      }
      last=lastEntry;
    }
    // Parents are resolved in a separate pass after every record is linked and indexed, so any
    // lookup that resolveParent makes through the list or getRecordAt sees all loaded records,
    // whatever their file order.
    rebuildAddressIndex();
    QueueEntry qe=head;
    while(qe!=null) {
      qe.getOwner().resolveParent();
      qe=qe.getNext();
    }
  }
  /**
   * Rate-limits backups: the temp file name is returned only when at least backupRewriteInterval
   * seconds have passed since the last time it was handed out, and the timer then restarts. With
   * an interval of 3600 and a last time of 1000, a call at 4000 gets null, while a call at 4700
   * gets the name and sets the last time to 4700.
   */
  static String getBackupFileName()
  {
    Date now=new Date();
    long secs=now.getTime()/1000;

    if((secs-lastBackupTime)<backupRewriteInterval) {
      return null;
    }
    lastBackupTime=secs;
    return tempFileName;
  }
  /**
   * Moves the old store to the temp name, removing any file already there, and reads it from that
   * name. It calls open(false), which finds no file at the store name and so creates a new empty
   * store. Each fixed-size version 1 device record is then read field by field, and only records
   * that are active and have bit 0x80 of ctl set are written to the new store as DfDevice records.
   */
  private static void migrateVersion1()
  {
    RandomAccessFile tempfile=null;

    try {
      File tmpfil=new File(fileName);
      File destfile=new File(tempFileName);
      destfile.delete();
      // A failed rename is reported, but the method goes on, and opening the temp file may then
      // fail and land in the catch.
      if(!tmpfil.renameTo(destfile)) {
        HitDFmon.reportError(16928,"Cannot Create Temporary DataStore!");
      }
      tempfile=new RandomAccessFile(tempFileName,"r");
      open(false);
      // The version 1 header is also 32 bytes long, so skipping 32 bytes lands on the first device
      // record.
      tempfile.read(new byte[32]); // Skip header
      // Read version 1 device records until end of file
      for(;;) {
        tempfile.readInt();
        String addr=DataStoreEntry.readString(tempfile,40);
        String hostname=DataStoreEntry.readString(tempfile,40);
        DataStoreEntry.readString(tempfile,5);
        String model=DataStoreEntry.readString(tempfile,7);
        String sn=DataStoreEntry.readString(tempfile,8);
        tempfile.readInt();
        int active=tempfile.readInt();
        int ctl=tempfile.readInt();
        tempfile.readInt();
        tempfile.readInt();
        tempfile.readByte();
        tempfile.readByte();
        String location=DataStoreEntry.readString(tempfile,40);
        String contact=DataStoreEntry.readString(tempfile,40);
        tempfile.readFully(new byte[30]);
        tempfile.readFully(new byte[512]);
        new Date(tempfile.readLong());
        new Date(tempfile.readLong());
        new Date(tempfile.readLong());
        new Date(tempfile.readLong());
        new Date(tempfile.readLong());
        new Date(tempfile.readLong());
        // Records with active equal to 0 are read in full before being skipped, so the file stays
        // aligned on the next record.
        if(active==0) {
          continue;
        }
        // A contact that is blank after trimming is passed on as null.
        if(contact.trim().length()<1) {
          contact=null;
        }
        DfDevice device=new DfDevice(addr,hostname,model,sn,location,contact);
        if((ctl&0x80)!=0) {
          device.modifyStatus(15,3);
          writeRecord(device);
        }
      }
    } catch(Exception e) {
      // The loop has no break, so an exception is its only exit. EOFException is the normal end of
      // the old file and is not reported, and this catch is the only place where tempfile gets
      // closed.
      if(!e.getClass().getName().equals("java.io.EOFException")) {
        HitDFmon.reportError(916,"FAILED TO READ Version 1 DataStore - "+e);
      }
      try {
        if(tempfile!=null) {
          tempfile.close();
        }
      } catch(java.io.IOException e2) {
      }
      return;
    }
  }
  /**
   * Moves the current store aside under a name such as DFSTORE_V2R5_ followed by a compact date,
   * relative to the working directory. If that name exists, the suffixes _A, _B and so on are
   * tried. Afterwards it opens an empty file at the store path and imports device data from the
   * temp file name as CSV.
   */
  private static void renameOldStore(char majorRelease,char minorRelease)
  {
    File fileObj=null;
    String revName="V"+majorRelease+'R'+minorRelease;
    // This local fileName hides the static field, so the store path is written below as
    // DataStoreRegistry.fileName.
    String fileName="DFSTORE_"+revName+"_"+
                    DfUtils.formatDate(new Date(),DfUtils.COMPACT_DATE);
    String testName=fileName;
    char testLetter='A';
    while(testLetter<'Z') {
      fileObj=new File(testName);
      if(!fileObj.exists()) {
        break;
      }
      testName=fileName+'_'+testLetter;
      testLetter++;
    }
    Logger.log(16217,"Renaming Old "+revName+" DataStore to "+testName);
    // close clears the cache and closes the file, so the rename below acts on a closed file and no
    // stale nodes are left behind.
    close();
    (new File(DataStoreRegistry.fileName)).renameTo(fileObj);
    try {
      file=new RandomAccessFile(DataStoreRegistry.fileName,"rw");
    } catch(java.io.FileNotFoundException e) {
      HitDFmon.reportError(16931,"CANNOT RECREATE DATASTORE");
    }
    DeviceFileIo dfio=new DeviceFileIo();
    dfio.importCsv(tempFileName);
  }
  /**
   * Reads one record starting at the current file pointer and leaves the pointer just past that
   * record's end marker, which is why open can call it repeatedly to walk the file. End of file
   * gives null. Other IO errors are reported, and an interrupt ends the thread.
   */
  private static DataStoreEntry readRecord()
  {
    int ix=0;
    byte[] buffer=new byte[3];
    int skip=0;
    DataStoreEntry entry=null;

    synchronized(lock) {
      try {
        long position=file.getFilePointer();
        char typecode=file.readChar();

        if(ConfigManager.isFlagSet(16)) {
          Logger.log(16406,"Read: "+typeName(typecode)+"  from 0x"+
              DfUtils.toHex(position,8));
        }

        // Masking with TYPE_MASK strips the deleted bit, so a deleted record is still parsed by
        // its own class, which keeps the file pointer aligned, and init receives the deleted state
        // separately.
        switch(typecode&TYPE_MASK) {
        case PAGE_CODE_500:
          entry=new SdramConfig(file);
          break;
        case BYTE_RECORD:
          entry=new DiskBuffer(file);
          break;
        case PAGE_CODE_600:
          entry=new DeviceConfigPage(file);
          break;
        case PAGE_CODE_600H:
          entry=new PortTable(file);
          break;
        case PAGE_CODE_700:
          entry=new DfLayout(file);
          break;
        case PAGE_CODE_800:
          entry=new DfPageLayout(file);
          break;
        case DF_CONFIG_CTL:
          entry=new PageCodeStore(file);
          break;
        case DEVICE_PORT:
          entry=new HostIpEntry(file);
          break;
        case BROCADE_SYSTEM:
          entry=new BrocadeSystem(file);
          break;
        case BROCADE_PORT:
          entry=new BrocadePortRecord(file);
          break;
        case BROCADE_SENSOR:
          entry=new BrocadeSensor(file);
          break;
        case BROCADE_FRU:
          entry=new BrocadeFru(file);
          break;
        case MCD_EF6000_SYS:
          entry=new Ef6000Sys(file);
          break;
        case MCD_EF6000_FRU:
          entry=new Ef6000Fru(file);
          break;
        case MCD_EF6000_PORT:
          entry=new Ef6000Port(file);
          break;
        case MCD_ES1000_PORT:
          entry=new Es1000Port(file);
          break;
        case NETAPP_MAIN:
          entry=new NetAppReport(file);
          break;
        case CISCO_SYSTEM:
          entry=new CiscoSys(file);
          break;
        case CISCO_FRU:
          entry=new CiscoMdsFru(file);
          break;
        case ENTITY_MIB:
          entry=new EntityMib(file);
          break;
        case CISCO_SENSOR:
          entry=new CiscoMdsSensor(file);
          break;
        case CISCO_THRESHOLD:
          entry=new CiscoSensorThreshold(file);
          break;
        case CISCO_PORT:
          entry=new CiscoPortRecord(file);
          break;
        case FC_CONN_UNIT:
          entry=new FcConnUnit(file);
          break;
        case FC_CONN_REVISION:
          entry=new FcConnRevision(file);
          break;
        case FC_CONN_SENSOR:
          entry=new FcConnSensor(file);
          break;
        case DEVICE_DF:
          entry=new DfDevice(file);
          break;
        case DEVICE_FIBRE:
          entry=new FibreDevice(file);
          break;
        case DEVICE_SOFTWARE:
          entry=new DeviceReportDownloader(file);
          break;
        case HI_COMMAND_RSA:
          entry=new DeviceReportDownloader(file);
          break;
        case HIC2NAS:
          entry=new NasDevice(file);
          break;
        case HDI:
          entry=new HdiDevice(file);
          break;
        case ADIC_SYSTEM:
          entry=new AdicSys(file);
          break;
        case ADIC_DRIVE:
          entry=new AdicDrive(file);
          break;
        case ADIC_PARTITION:
          entry=new AdicPartition(file);
          break;
        case MCD_IPS_SYS:
          entry=new McdIpsSysRecord(file);
          break;
        case MCD_IPS_CARD:
          entry=new McDataCard(file);
          break;
        case MCD_IPS_FAN:
          entry=new McdNishanFan(file);
          break;
        case MCD_IPS_PS:
          entry=new PowerSupplyFru(file);
          break;
        case MCD_IPS_PORT:
          entry=new McDataPort(file);
          break;
        case MCD_IPS_VOLTAGE:
          entry=new VoltageSensor(file);
          break;
        case MCD_EOSN_SYS:
          entry=new McDataEosSys(file);
          break;
        case MCD_EOSN_FRU:
          entry=new McdEosFru(file);
          break;
        case MCD_EOSN_BOARD:
          entry=new McdEosBoard(file);
          break;
        case MCD_EOSN_BOARD_TEMP:
          entry=new McdEosBoardTemp(file);
          break;
        case MCD_EOSN_PORT:
          entry=new McdEosPort(file);
          break;
        case QLOGIC_ISR_SYS:
          entry=new QlogicIsrSysRecord(file);
          break;
        case QLOGIC_ISR_SENSOR:
          entry=new QlogicIsrSensor(file);
          break;
        case QLOGIC_ISR_NW_PORT:
          entry=new QlogicIsrNwPort(file);
          break;
        case QLOGIC_ISR_FC_PORT:
          entry=new QlogicFcPort(file);
          break;
        case ARCHIVAS_SYSTEM:
          entry=new ArchivasSys(file);
          break;
        case ARCHIVAS_STORAGE:
          entry=new ArchivasStorage(file);
          break;
        case ARCHIVAS_REPLICATION:
          entry=new ArchivasReplication(file);
          break;
        case ARCHIVAS_NODE:
          entry=new ArchivasNode(file);
          break;
        case TITAN_SYS:
          entry=new TitanSys(file);
          break;
        case TITAN_FAN:
          entry=new Fan(file);
          break;
        case TITAN_TEMPERATURE:
          entry=new TitanTemp(file);
          break;
        case TITAN_POWER:
          entry=new TitanPowerUnit(file);
          break;
        case TITAN_CLUSTER_PNODE:
          entry=new TitanClusterPNode(file);
          break;
        case TITAN_CLUSTER_VNODE:
          entry=new ClusterVNode(file);
          break;
        case TITAN_SYSTEM_DRIVE:
          entry=new TitanSystemDrive(file);
          break;
        case TITAN_LICENSE:
          entry=new TitanLicense(file);
          break;
        case TITAN_LICENSE3:
          entry=new License3Device(file);
          break;
        case HDDS_SYS:
          entry=new HddsEs1LogFetch(file);
          break;
        case HDDS_STATUS:
          entry=new HddsEs1Status(file);
          break;
        case HDDS_SERVER:
          entry=new ServerRecord(file);
          break;
        case HDDS_STORAGE:
          entry=new HddsEs1Storage(file);
          break;
        case HDDS_MESSAGE:
          entry=new HddsMessageRecord(file);
          break;
        case HDDS_LICENCE:
          entry=new HddswLicence(file);
          break;
        case BENNING_SYSTEM:
          entry=new BenningSys(file);
          break;
        case BENNING_ALARM:
          entry=new BenningAlarm(file);
          break;
        case BENNING_AUX:
          entry=new BenningAuxRecord(file);
          break;
        case BENNING_BYPASS:
          entry=new BenningBypass(file);
          break;
        case BENNING_INVERTER:
          entry=new BenningInverter(file);
          break;
        case HCP_SYSTEM:
          entry=new HcpSys(file);
          break;
        case HCP_NODE:
          entry=new HcpNode(file);
          break;
        case HCP_STORAGE:
          entry=new HcpStorage(file);
          break;
        case HCP_REPLICATION:
          entry=new HcpReplication(file);
          break;
        case HCP_TENANT:
          entry=new HcpTenant(file);
          break;
        case ADVA_SYSTEM:
          entry=new EquipmentDevice(file);
          break;
        case ADVA_ALARM:
          entry=new Alarm(file);
          break;
        case ADVA_EQUIPMENT:
          entry=new Equipment(file);
          break;
        case SYMPHONY_SYS:
          entry=new SymphonySys(file);
          break;
        case SYMPHONY_BLADE:
          entry=new SymphonyBlade(file);
          break;
        case SYMPHONY_FAN:
          entry=new SymphonyFan(file);
          break;
        case SYMPHONY_PS:
          entry=new SymphonyPs(file);
          break;
        case SYMPHONY_PCI:
          entry=new SymphonyPci(file);
          break;
        case SYMPHONY_PCI_RISER:
          entry=new PciRiser(file);
          break;
        case SYMPHONY_MM:
          entry=new ManagementModule(file);
          break;
        case SYMPHONY_SWITCH:
          entry=new SymphonySwitch(file);
          break;
        case SYMPHONY_IOA:
          entry=new SymphonyIoa(file);
          break;
        // Codes with no case here leave entry null, including some that typeName can name. The
        // marker scan still runs, the caller gets null, and open() treats that like end of file
        // and stops loading.
        default:
          Logger.log(16607,"UNKNOWN TYPE: 0x"+DfUtils.toHex(typecode,4)+
              ", AT "+position+",  0x"+DfUtils.toHex(position,8));
          break;
        }
        // The three bytes that follow a body which parsed correctly are the end marker.
        // endPosition is taken right after them, before any scanning.
        file.read(buffer,0,3);
        long endPosition=file.getFilePointer();
        // Scan forward until the end-of-record marker is found
        while((buffer[0]!=END_OF_RECORD_MARKER[0])||
            (buffer[1]!=END_OF_RECORD_MARKER[1])||
            (buffer[2]!=END_OF_RECORD_MARKER[2])) {
          for(ix=1;ix<3;ix++) {
            buffer[ix-1]=buffer[ix];
          }
          buffer[2]=file.readByte();
          ++skip;
        }

        if(skip>0) {
          Logger.log(16608,"NO EOR FOR "+typeName(typecode)+
              " AT "+endPosition+"(0x"+Long.
              toHexString(endPosition)+
              ") ='"+new String(buffer)+
              "'"+", Scan Forward: "+skip);
        }
        // init receives the record's start, the position after the first three bytes following its
        // body, and whether bit 0x4000 was set in the stored code.
        if(entry!=null) {
          entry.init(position,endPosition,(typecode&DELETED_FLAG)!=0);
        }
        return entry;
      } catch(java.io.InterruptedIOException e) {
        throw new ThreadTerminationException(true);
      } catch(java.io.IOException e) {
        // Matching on the exact class name means only EOFException itself counts as normal end of
        // file, and its subclasses are reported as errors.
        if(e.getClass().getName().equals("java.io.EOFException")) {
          return null;
        }
        Logger.log(16609,"Exception name: "+e.getClass().getName());
        HitDFmon.reportError(16910,"CANNOT READ DATASTORE: "+e);
      }
      return entry;
    }
  }
  /**
   * Writes the 32-byte header at offset 0: the int formatRevision (4 bytes), the version chars (2
   * bytes each), and three times as epoch milliseconds (8 bytes each). It always writes the
   * current version constants, so a store that is reset or given a fresh header is marked '3','2'.
   */
  private static void writeHeader()
  {
    synchronized(lock) {
      try {
        file.seek(0);
        file.writeInt(formatRevision);
        file.writeChar(MAJOR_VERSION);
        file.writeChar(MINOR_VERSION);
        file.writeLong(createTime.getTime());
        file.writeLong(cleanUpTime.getTime());
        file.writeLong(rewriteTime.getTime());
      } catch(java.io.InterruptedIOException e) {
        throw new ThreadTerminationException(true);
      } catch(java.io.IOException e) {
        HitDFmon.reportError(16911,"FAILED TO REWRITE HEADER RECORD");
      }
    }
  }
  /**
   * Takes no lock of its own, so a caller that reads after seeking, as getRecordAt does, should
   * hold lock for both steps so another thread cannot move the pointer in between.
   */
  private static void seekTo(long offset)
  {
    try {
      file.seek(offset);
    } catch(java.io.InterruptedIOException e) {
      throw new ThreadTerminationException(true);
    } catch(java.io.IOException e) {
      HitDFmon.reportError(16912,"CANNOT SEEK: "+e);
    }
  }
  /**
   * The header is rewritten immediately, so the new timestamp survives a restart. setRewriteTime
   * below does the same, without the log line.
   */
  static void setCleanUpTime(Date date)
  {
    cleanUpTime=date;
    writeHeader();
    Logger.log(16111,"Update CleanUp Timestamp");
  }
  static void setRewriteTime(Date date)
  {
    rewriteTime=date;
    writeHeader();
  }
  /**
   * Writes the type code, the body and the end marker at the entry's own address, then makes sure
   * the list holds it. An entry without a node goes through insertSorted, and a node that points
   * at another object is repointed to this one. The return value is the file length afterwards,
   * the next append address. For example, a record with a 20-byte body appended at 32 takes 2+20+3
   * bytes, so 57 is returned. A null entry writes nothing and just returns the length.
   */
  static long writeRecord(DataStoreEntry entry)
  {
    if(entry==null) {
      return getFileLength();
    }
    // Addresses below endAddress would overwrite the header, so they are reported as invalid.
    if(entry.getAddress()<endAddress) {
      HitDFmon.reportError(16913,"DATASTORE START ADDRESS NOT VALID, TYPE 0x"+DfUtils.toHex(entry.getTypeCode(),2));
      StackTraceRecorder.raiseTestException();
    }

    synchronized(lock) {
      char typecode=entry.getTypeCode();

      if(ConfigManager.isFlagSet(16)) {
        Logger.log(16414,"Writing "+typeName(typecode)+
            " record at 0x"+DfUtils.toHex(entry.getAddress(),8));
      }
      try {
        file.seek(entry.getAddress());
        file.writeChar(typecode);
        entry.writeEntry(file);
        file.write(END_OF_RECORD_MARKER);
      } catch(java.io.InterruptedIOException e) {
        throw new ThreadTerminationException(true);
      } catch(java.io.IOException e) {
        HitDFmon.reportError(16915,"UNABLE TO WRITE ENTRY: "+e);
      }
      QueueEntry queueEntry=entry.getOwner();
      if(queueEntry==null) {
        entry.getAddress();
        insertSorted(entry);
      } else if(queueEntry.getOwner()!=entry) {
        queueEntry.setOwner(entry);
      }
    }
    return getFileLength();
  }
  private static final int MESSAGE_BASE=16000;
  /**
   * Every record ends with these three bytes, and readRecord scans for them to stay aligned when a
   * body is read short.
   */
  static final byte[] END_OF_RECORD_MARKER={'E','O','R'};
  /**
   * addresses and entries are parallel arrays covering only unmarked nodes, in ascending address
   * order. They are replaced as a whole after each change to the list, and clearCache sets them to
   * null.
   */
  private static long[] addresses=null;
  private static QueueEntry[] entries=null;
  /**
   * First node of the address-ordered list, or null when it is empty or after clearCache.
   */
  private static QueueEntry head=null;
  /**
   * Set to the tail while open loads records and cleared by clearCache. insertSorted does not
   * update it.
   */
  private static QueueEntry lastEntry=null;
  /**
   * When false, insertSorted and rebuildAddressIndex do nothing, so the list and index stop
   * tracking new writes.
   */
  private static boolean cacheEnabled=true;
  /**
   * Written into each header and compared on open to decide between loading, converting or
   * renaming aside.
   */
  static final char MAJOR_VERSION='3';
  static final char MINOR_VERSION='2';
  /**
   * Type codes use the low 14 bits. DELETED_FLAG is bit 0x4000, so the same type code can be
   * stored live or deleted.
   */
  static final char TYPE_MASK= (char)0x3FFF;
  static final char OLD_DEVICE=(char)0X01;
  static final char DEVICE_PORT=(char)0x02;
  static final char PAGE_CODE_300=(char)0X03;
  static final char PAGE_CODE_500=(char)0x04;
  static final char BYTE_RECORD=(char)0x05;
  static final char PAGE_CODE_600=(char)0x06;
  static final char PAGE_CODE_600H=(char)0x07;
  static final char PAGE_CODE_700=(char)0X08;
  static final char PAGE_CODE_800=(char)0X09;
  static final char FC_CONN_UNIT=(char)0x10;
  static final char FC_CONN_REVISION=(char)0x11;
  static final char FC_CONN_SENSOR=(char)0x12;
  static final char MCD_EF6000_SYS=(char)0x20;
  static final char MCD_EF6000_FRU=(char)0x21;
  static final char MCD_EF6000_PORT=(char)0x22;
  /**
   * '#' is 0x23 and continues the 0x20 to 0x22 group above it.
   */
  static final char MCD_ES1000_PORT=('#');
  static final char BROCADE_SYSTEM=(char)0x30;
  static final char BROCADE_SENSOR=(char)0x31;
  static final char BROCADE_PORT=(char)0x32;
  static final char BROCADE_FRU=(char)0x33;
  static final char SYMPHONY_SYS=(char)0x37;
  static final char SYMPHONY_BLADE=(char)0x38;
  static final char SYMPHONY_MM=(char)0x39;
  static final char SYMPHONY_SWITCH=(char)0x3A;
  static final char SYMPHONY_IOA=(char)0x3B;
  static final char SYMPHONY_FAN=(char)0x3C;
  static final char SYMPHONY_PS=(char)0x3D;
  static final char SYMPHONY_PCI=(char)0x3E;
  static final char SYMPHONY_PCI_RISER=(char)0x3F;
  static final char NETAPP_MAIN=(char)0x40;
  static final char DEVICE_DF=(char)0x101;
  static final char DEVICE_FIBRE=(char)0x102;
  static final char DEVICE_SOFTWARE=(char)0x103;
  static final char DF_CONFIG_CTL=(char)0x60;
  static final char HI_COMMAND_RSA=(char)0x131;
  static final char HIC2NAS=(char)0x132;
  static final char HDI=(char)0x133;
  static final char ADVA_SYSTEM=(char)0x134;
  static final char ADVA_ALARM=(char)0x99;
  static final char ADVA_EQUIPMENT=(char)0x9A;
  static final char CISCO_SYSTEM=(char)0x50;
  static final char CISCO_FRU=(char)0x51;
  static final char ENTITY_MIB=(char)0x52;
  static final char CISCO_SENSOR=(char)0x53;
  static final char CISCO_THRESHOLD=(char)0x54;
  static final char CISCO_PORT=(char)0x55;
  static final char CISCO_CALLHOME=(char)0x56;
  static final char CISCO_CH_PROFILE=(char)0x57;
  static final char MCD_EOSN_SYS=(char)0x70;
  static final char MCD_EOSN_BOARD=(char)0x71;
  static final char MCD_EOSN_FRU=(char)0x72;
  static final char MCD_EOSN_BOARD_TEMP=(char) 0x74;
  static final char MCD_EOSN_PORT=(char) 0x75;
  static final char ADIC_SYSTEM=(char)0x80;
  static final char ADIC_DRIVE=(char)0x81;
  static final char ADIC_PARTITION=(char)0x82;
  static final char TYPE_132=(char)0x84;
  static final char TYPE_133=(char)0x85;
  static final char QLOGIC_ISR_SYS=(char)0x86;
  static final char QLOGIC_ISR_SENSOR=(char)0x87;
  static final char QLOGIC_ISR_NW_PORT=(char)0x88;
  static final char QLOGIC_ISR_FC_PORT=(char)0x89;
  static final char MCD_IPS_SYS=(char) 0x90;
  static final char MCD_IPS_VOLTAGE=(char) 0x91;
  static final char MCD_IPS_FAN=(char) 0x92;
  static final char MCD_IPS_PS=(char) 0x93;
  static final char MCD_IPS_CARD=(char) 0x94;
  static final char MCD_IPS_PORT=(char) 0x95;
  static final char ARCHIVAS_SYSTEM=(char)0x0A0;
  static final char ARCHIVAS_NODE=(char)0x0A1;
  static final char ARCHIVAS_STORAGE=(char)0x0A2;
  static final char ARCHIVAS_REPLICATION=(char)0x0A3;
  static final char TITAN_SYS=(char)0x0A5;
  static final char TITAN_FAN=(char)0x0A6;
  static final char TITAN_TEMPERATURE=(char)0x0A7;
  static final char TITAN_POWER=(char)0x0A8;
  static final char TITAN_CLUSTER_PNODE=(char)0x0A9;
  static final char TITAN_CLUSTER_VNODE=(char)0x0AA;
  static final char TITAN_SYSTEM_DRIVE=(char)0x0AB;
  static final char TITAN_LICENSE=(char)0x0AC;
  static final char TITAN_LICENSE3=(char)0x0AD;
  static final char HDDS_SYS=(char)0x0B0;
  static final char HDDS_STATUS=(char)0x0B1;
  static final char HDDS_SERVER=(char)0x0B2;
  static final char HDDS_STORAGE=(char)0x0B3;
  static final char HDDS_MESSAGE=(char)0x0B4;
  static final char HDDS_LICENCE=(char)0x0B5;
  static final char BENNING_SYSTEM=(char)0x0B9;
  static final char BENNING_ALARM=(char)0x0BA;
  static final char BENNING_AUX=(char)0x0BB;
  static final char BENNING_BYPASS=(char)0x0BC;
  static final char BENNING_INVERTER=(char)0x0BD;
  static final char HCP_SYSTEM=(char)0x0C0;
  static final char HCP_NODE=(char)0x0C1;
  static final char HCP_STORAGE=(char)0x0C2;
  static final char HCP_REPLICATION=(char)0x0C3;
  static final char HCP_TENANT=(char)0x0C4;
  static final char DELETED_FLAG= (char)0x4000;
  private static char spareChar;
  /**
   * First int in the header. A new store starts at 1, and open otherwise takes whatever value the
   * file holds.
   */
  private static int formatRevision;
  /**
   * First byte after the header, 32 in both cases, where loading starts and below which
   * writeRecord refuses addresses.
   */
  private static long endAddress=0;
  /**
   * Both values are in seconds; lastBackupTime is seconds since the epoch.
   */
  private static long backupRewriteInterval=0;
  private static long lastBackupTime=0;
  private static RandomAccessFile file=null;
  private static RandomAccessFile tempFile=null;
  /**
   * Paths come from the DFFileStore and DFTempStore settings. The temp path is shared by version 1
   * conversion, CSV import after a rename, and backups.
   */
  private static String fileName=null;
  private static String tempFileName=null;
  /**
   * Kept in the header as epoch milliseconds and rewritten there by the setters.
   */
  private static Date createTime;
  private static Date rewriteTime;
  private static Date cleanUpTime;
  /**
   * Serializes file access; registryLock and dataStoreLock are its other names.
   */
  static final Object lock=new Object();
  static final Object registryLock=lock;
  static final Object dataStoreLock=lock;
  /**
   * The records name the allocation of their address in several ways: each returns the address
   * that findSpace2 finds for the type.
   */
  static long describeType(char type)
  {
    return findSpace2(type);
  }
  static long allocateAddress(char type)
  {
    return findSpace2(type);
  }
  static long allocateRecord(char type)
  {
    return findSpace2(type);
  }
  static long nextAddress(char type)
  {
    return findSpace2(type);
  }
  /**
   * Other names for writeRecord.
   */
  static long register(DataStoreEntry entry)
  {
    return writeRecord(entry);
  }
  static long registerRecord(DataStoreEntry entry)
  {
    return writeRecord(entry);
  }
  static long storeDevice(DataStoreEntry entry)
  {
    return writeRecord(entry);
  }
  /**
   * Same lookup as getRecordAt, so offset 0 gives null and an index miss reads an unlinked copy
   * from disk.
   */
  static DataStoreEntry findRecord(long offset)
  {
    return getRecordAt(offset);
  }
}
