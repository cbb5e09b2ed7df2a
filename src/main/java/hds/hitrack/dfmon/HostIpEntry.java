/*
 * Stores one host IP address record with type code 0x02 and picks the local addresses to use for
 * it. flags packs an index in its low four bits, response state in bits 0x10 to 0x40 and change
 * markers above that, which getStatusText reads. selectAddresses turns an interface setting of
 * -any-, name:address or a bare name into InetAddress values, moving the previously used address
 * to the front. The record is saved through DataStoreRegistry, and the file reader must take
 * fields in the order writeEntry writes them.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

final class HostIpEntry extends DataStoreEntry
{
   private static final int LOG_BASE_CODE3 = 90000;
   private static final int ADDRESS_LENGTH = 40;
   private static final int INTERFACE_NAME_LENGTH = 30;
   public static final int INDEX_MASK = 0x0f;
   public static final int ROLE_PRIMARY = 1;
   public static final int ROLE_SECONDARY = 2;
   public static final int ROLE_TERTIARY = 3;
   public static final int FLAG_MASK_TYPE = 0xf0;
   public static final int FLAG_NOT_RESPONDING = 0x010;
   public static final int FLAG_SUCCESSFUL = 0x020;
   public static final int FLAG_ACTIVE = 0x040;
   public static final int FLAG_CHANGED = 0x100;
   public static final int FLAG_PENDING = 0x200;
   public static final int FLAG_REMOVED = 0x400;

   /**
    * Read from the IncludeLoopBack setting on the first selectAddresses call and kept for the life
    * of the class; only yes, in any case, turns it on.
    */
   private static boolean INCLUDE_LOOPBACK = false;
   private static boolean LOOPBACK_SETTING_LOADED = false;

   private String ipAddress;
   private String interfaceName;
   private InetAddress inetAddress;
   private int index;
   private byte kind;
   private int flags;
   private java.util.Date lastUpdate;

   HostIpEntry(String ipAddress, int index)
   {
      super((char) 0x02);
      synchronized (DataStoreRegistry.lock)
      {
         address = DataStoreRegistry.findSpace2(type);
         kind = 0;
         this.ipAddress = ipAddress;
         // The index field starts at -1 while the constructor argument goes into the low four bits
         // of flags: index 18 keeps only 2, and FLAG_ACTIVE is set as well.
         this.index = -1;
         interfaceName = Settings.getStringOrDefault("DefaultIFace", "");
         flags = index & INDEX_MASK;
         flags |= FLAG_ACTIVE;
         // Epoch zero until touch stamps the current time.
         lastUpdate = new java.util.Date(0);
         DataStoreRegistry.writeRecord(this);
      }
   }

   HostIpEntry(RandomAccessFile file) throws IOException
   {
      super((char) 0x02);
      // The read order must match writeEntry. The interface name is read only from VERSION_518 on;
      // older records get an empty name.
      kind = file.readByte();
      flags = file.readInt();
      index = file.readInt();
      lastUpdate = new Date(file.readLong());
      ipAddress = readString(file, ADDRESS_LENGTH);
      if (currentVersion >= VERSION_518)
      {
         interfaceName = readString(file, INTERFACE_NAME_LENGTH);
      }
      else
      {
         interfaceName = "";
      }
   }

   /*
    * Build the Xml contribution from this record.
    */
   String toXml(int index)
   {
      // The index argument, not the stored index field, goes into the tag, and the interface name
      // is placed in the localPort attribute as is.
      return "<IP index=\"" + index + "\" localPort=\"" + interfaceName + "\">" + ipAddress
            + "</IP>" + "\r\n";
   }

   String getHostAddress2()
   {
      // inetAddress is set only through setInetAddress and cleared when the interface name
      // changes, so Unresolved shows until a caller resolves it again.
      return (inetAddress == null) ? "Unresolved" : inetAddress.getHostAddress();
   }

   byte getKind()
   {
      return kind;
   }

   Date getLastUpdate()
   {
      return lastUpdate;
   }

   String getInterfaceName()
   {
      return interfaceName;
   }

   String getIpAddress()
   {
      return ipAddress;
   }

   int getIndex()
   {
      return index;
   }

   int getFlags()
   {
      return flags;
   }

   String resolveInterfaceAddress()
   {
      NetworkInterface selectedInterface = null;
      try
      {
         // A socket error is dropped and treated like an unknown interface, giving an empty
         // string.
         selectedInterface = NetworkInterface.getByName(interfaceName);
      }
      catch (SocketException ex)
      {
      }
      if (selectedInterface == null)
      {
         return "";
      }
      else
      {
         Enumeration addresses = selectedInterface.getInetAddresses();
         if (addresses.hasMoreElements())
         {
            // Only the first address the interface lists is returned.
            return ((InetAddress) addresses.nextElement()).getHostAddress();
         }
         else
         {
            return "";
         }
      }
   }

   String getStatusText()
   {
      // Not responding wins when both bits are set; with neither set the entry reads as new.
      if ((flags & FLAG_NOT_RESPONDING) != 0)
      {
         return "Not Responding";
      }
      else if ((flags & FLAG_SUCCESSFUL) != 0)
      {
         return "Successful";
      }
      else
      {
         return "New Entry";
      }
   }

   static InetAddress[] selectAddresses(String interfaceName,
         InetAddress previousInetAddress)
   {
      int interfaceSeparation;
      NetworkInterface byName;
      InetAddress address = null;

      Enumeration interfaces;
      InetAddress[] result = new InetAddress[0];
      Vector list = new Vector();

      if (!LOOPBACK_SETTING_LOADED)
      {
         LOOPBACK_SETTING_LOADED = true;
         INCLUDE_LOOPBACK = Settings.getStringOrDefault("IncludeLoopBack", "no")
               .equalsIgnoreCase("yes");
      }
      try
      {
         /* select all addresses not including loopback */
         if ("-any-".equals(interfaceName))
         {
            /* build a list of all addresses */
            interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements())
            {
               /* list the individual interface addresses */
               byName = (NetworkInterface) interfaces.nextElement();
               for (Enumeration addresses = byName.getInetAddresses(); addresses.hasMoreElements();)
               {
                  address = (InetAddress) addresses.nextElement();
                  if (address.isLoopbackAddress() && !INCLUDE_LOOPBACK)
                  {
                     continue;
                  }
                  list.add(address);
               }
            }
         }
         /* select all addresses at a named interface */
         else
         {
            interfaceSeparation = interfaceName.indexOf(':');
            if (interfaceSeparation >= 0)
            {
               String iFaceName = interfaceName.substring(0, interfaceSeparation);
               String iFaceAddress = interfaceName.substring(interfaceSeparation + 1);
               byName = NetworkInterface.getByName(iFaceName);
               if (byName == null)
               {
                  Log.log(LOG_BASE_CODE3 + 601, "SELECTED INTERFACE NULL: " + iFaceName);
                  return result;
               }
               else
               {
                  for (Enumeration addresses = byName.getInetAddresses(); addresses
                        .hasMoreElements();)
                  {
                     address = (InetAddress) addresses.nextElement();
                     if (address.getHostAddress().equals(iFaceAddress))
                     {
                        result = new InetAddress[1];
                        result[0] = address;
                        return result;
                     }
                  }
                  Log.log(LOG_BASE_CODE3 + 602, "INTERFACE " + iFaceAddress + " DOES NOT EXIST AT "
                        + iFaceName);
                  return new InetAddress[0];
               }
            }
            // With no colon the whole setting is the interface name, and all its addresses are
            // taken except loopback ones unless included.
            byName = NetworkInterface.getByName(interfaceName);
            if (byName == null)
            {
               Log.log(LOG_BASE_CODE3 + 601, "SELECTED INTERFACE NULL: " + interfaceName);
               return result;
            }
            else
            {
               for (Enumeration addresses = byName.getInetAddresses(); addresses.hasMoreElements();)
               {
                  address = (InetAddress) addresses.nextElement();
                  if (address.isLoopbackAddress() && !INCLUDE_LOOPBACK)
                  {
                     continue;
                  }
                  else
                  {
                     list.add(address);
                  }
               }
            }
         }
      }
      catch (SocketException ex)
      {
         // Any SocketException abandons the selection and returns an empty array, even if some
         // addresses were already collected.
         Log.log(LOG_BASE_CODE3 + 603, "FAILED TO ITERATE THROUGH NETWORK INTERFACES");
         return result;
      }
      /* determine which of the selected interfaces should be used */
      switch (list.size())
      {
      // No match logs and returns the empty array; a single match is returned alone.
      case 0:
         Log.log(LOG_BASE_CODE3 + 104, "No Local Addresses Match: " + interfaceName);
         break;
      case 1:
         result = new InetAddress[1];
         result[0] = (InetAddress) list.elementAt(0);
         break;
      default:
         result = (InetAddress[]) list.toArray(new InetAddress[list.size()]);
         int matchingResult = -1;
         // Stops at the first address whose text form equals the previous one; with no previous
         // address the loop never runs.
         for (int i = 0; previousInetAddress != null && matchingResult < 0 && i < result.length; i++)
         {
            if (result[i].getHostAddress().equals(previousInetAddress.getHostAddress()))
            {
               matchingResult = i;
            }
         }
         switch (matchingResult)
         {
         case -1:
            if (previousInetAddress != null)
            {
               Log.log(LOG_BASE_CODE3 + 105,
                     "Did not find previously selected interface: "
                           + previousInetAddress.getHostAddress());
            }
            break;
         case 0:
            break;
         default:
         {
            // The previous address moves to slot 0 and the old first takes its place: for A, B, C
            // with previous C, the result is C, B, A.
            address = result[0];
            result[0] = result[matchingResult];
            result[matchingResult] = address;
         }
            break;
         }
         break;
      }
      return result;
   }

   InetAddress[] getCandidateAddresses()
   {
      // Passing the current inetAddress puts the earlier choice first while it is still available.
      return selectAddresses(interfaceName, inetAddress);
   }

   void touch()
   {
      lastUpdate = new Date();
   }

   void setKind(byte kind)
   {
      this.kind = kind;
      // Any kind change also sets FLAG_PENDING, which only setFlags clears.
      flags |= FLAG_PENDING;
   }

   void setInterfaceName(String address)
   {
      // A null or unchanged name is ignored; a new one drops the resolved address, and the record
      // is not rewritten here.
      if (address != null && !address.equals(interfaceName))
      {
         interfaceName = address;
         inetAddress = null;
      }
   }

   void setInetAddress(InetAddress address)
   {
      inetAddress = address;
   }

   void setIpAddress(String address)
   {
      ipAddress = address;
      // Unlike the other setters, this one rewrites the stored record at once.
      DataStoreRegistry.writeRecord(this);
   }

   void setIndex(int value)
   {
      index = value;
   }

   void setFlags(int mask, int values)
   {
      // Clears every bit in mask, then sets values: setFlags(FLAG_MASK_TYPE, FLAG_SUCCESSFUL)
      // drops not responding and active and leaves 0x20.
      flags &= ~mask;
      flags |= values;
   }

   void log(String prefix)
   {
      Log.log(LOG_BASE_CODE3 + 201, "  " + describe() + " " + prefix + " " + ipAddress);
   }

   @Override
   void writeEntry(RandomAccessFile targetFile) throws IOException
   {
      // A byte, two ints, a long and 70 characters at two bytes each make 1+4+4+8+140 = 157 bytes;
      // the interface name is written whatever currentVersion says.
      targetFile.writeByte(kind);
      targetFile.writeInt(flags);
      targetFile.writeInt(index);
      targetFile.writeLong(lastUpdate.getTime());
      writeString(targetFile, ipAddress, ADDRESS_LENGTH);
      writeString(targetFile, interfaceName, INTERFACE_NAME_LENGTH);
   }
}
