/*
 * Base for records kept in a random-access data store file: it carries the file address, length,
 * one-character type code and deleted state, and subclasses override writeEntry and resolveParent.
 * Space is taken and records are rewritten through DataStoreRegistry, as loadAddress and
 * markDeleted do. The static currentVersion tells readers which layout the file uses, and
 * readString and writeString move fixed-width text.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

class DataStoreEntry
{

   private static final int LOG_BASE_CODE = 90000;
   public static final int VERSION_516 = 0x0204;
   public static final int VERSION_517 = 0x0205;
   public static final int VERSION_518 = 0x0206;
   public static final int VERSION_519 = 0x0207;
   public static final int VERSION_520 = 0x0208;
   public static final int VERSION_521 = 0x0209;
   public static final int VERSION_522 = 0x020a;

   /**
    * Shared by every entry and changed only through setCurrentVersion; readers compare against it,
    * so HostIpEntry reads its interface name only at VERSION_518 or later.
    */
   protected static int currentVersion = VERSION_522;

   protected long address;
   protected long length;
   protected char type;
   private boolean deleted;
   private boolean loaded;
   private QueueEntry owner;

   DataStoreEntry(char type)
   {
      this.type = type;
      this.loaded = false;
      owner = null;
   }

   void writeEntry(RandomAccessFile fileHandle) throws IOException
   {
      // The base version only logs; a subclass that is saved to the store replaces it, as
      // HostIpEntry does.
      Log.log(LOG_BASE_CODE + 701, "DataStoreEntry.dataStoreWrite() LOGIC ERROR");
   }

   void markDeleted()
   {
      // Sets the deleted bit in the stored type code and rewrites the record. clearDeleted resets
      // both the boolean and this bit.
      type |= 0x4000;
      deleted = true;
      if (owner != null)
      {
         owner.setMarked();
      }
      DataStoreRegistry.writeRecord(this);
   }

   QueueEntry getOwner()
   {
      return owner;
   }

   long getLength()
   {
      return length;
   }

   char getType()
   {
      return type;
   }

   public long getAddress()
   {
      return address;
   };

   void resolveParent()
   {
   };

   boolean isDeleted()
   {
      return deleted;
   }

   static String readString(RandomAccessFile fileHandle, int length) throws IOException
   {
      StringBuffer value = new StringBuffer(length);

      for (int i = 0; i < length; i++)
      {
         // readChar takes two bytes per character, so a length of 40 reads 80 bytes; trim then
         // drops the NUL padding writeString adds.
         value.append(fileHandle.readChar());
      }
      return value.toString().trim();
   }

   long loadAddress()
   {
      address = DataStoreRegistry.findSpace2(type);
      DataStoreRegistry.writeRecord(this);
      return address;
   }

   static void setCurrentVersion(int versionCode)
   {
      currentVersion = versionCode;
   }

   static void writeString(RandomAccessFile fileHandle, String value, int length)
         throws IOException
   {
      StringBuffer aString = new StringBuffer(length);

      aString.append(value);
      // setLength cuts longer values and pads shorter ones with NUL characters, so exactly length
      // characters go out: "ab" with length 4 becomes a, b, NUL, NUL.
      aString.setLength(length);
      for (int i = 0; i < length; i++)
      {
         fileHandle.writeChar(aString.charAt(i));
      }
   }

   void init(long address, long length, boolean deleted)
   {
      this.address = address;
      this.length = length;
      this.deleted = deleted;
      // A record loaded as deleted gets the same 0x4000 bit markDeleted sets, so type 0x02 becomes
      // 0x4002.
      if (this.deleted)
      {
         type |= 0x4000;
      }
      loaded = true;
   }

   String describe()
   {
      String prefix = (deleted) ? "*DELETED* " : "";

      return prefix + "0x" + Formatter.toHex(address, 8);
   }

   public void reset()
   {
      address = 0L;
      length = 0L;
      loaded = false;
   }

   void setOwner(QueueEntry value)
   {
      owner = value;
   }

   char getTypeCode()
   {
      return type;
   }

   void clearDeleted()
   {
      type &= ~0x4000;
      deleted = false;
   }
}
