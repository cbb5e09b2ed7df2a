/*
 * Tracks, for one DfDevice, which pages to fetch and the files that hold them under
 * FileStore/DF800. buildSlots chooses page codes from PAGE_TABLE by kind, by the store's feature
 * flags and by the device's page layout, records each code in pageCodes, and returns one
 * PageResponse per slot. writePage stores a page's packet in a file named from the device address,
 * device field 2 and the page code; readPage, pageName and copyPageToZip later locate that file by
 * slot index. Writing page code 4084992 runs scanFlags, which sets the flags that later buildSlots
 * calls test. The record is persisted by writeEntry and the RandomAccessFile constructor, after
 * which resolveParent relinks the owner.
 */
package hds.hitrack.dfmon;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Vector;
import java.util.zip.ZipOutputStream;

final class PageCodeStore extends DataStoreEntry {
   private static final int ERROR_BASE = 58000;
   private static final int FLAG_WRITTEN = 16777216;
   /**
    * Covers bits 24-30, the required-flags byte of a PAGE_TABLE entry; buildSlots masks with the
    * same literal value.
    */
   private static final int MASK_GROUP = 2130706432;
   private static final int FLAG_SEEN = 16777216;
   private static final int FLAG_ALT = 33554432;
   private static final int FLAG_X = 67108864;
   private static final int FLAG_Y = 134217728;
   private static final int GROUP_MASK = 240;
   private static final int GROUP_ROW = 16;
   private static final int GROUP_BLOCK = 32;
   private static final int GROUP_QUAD = 48;
   private static final int GROUP_WIDE = 64;
   private static final int LOW_NIBBLE_MASK = 15;
   private static final int KIND_0 = 0;
   private static final int KIND_1 = 1;
   private static final int KIND_2 = 2;
   private static final int KIND_3 = 3;
   private static final int KIND_4 = 4;
   private static final int KIND_5 = 5;
   private static final int KIND_6 = 6;
   private static final int KIND_7 = 7;
   /**
    * Equals the size of the pageCodes array that the device constructor allocates.
    */
   private static final int MAX_PAGES = 50;
   // Each entry: required flags in the top byte, page code in the middle bytes,
   // group in bits 4-7 and kind in the low nibble.
   private static final int[] PAGE_TABLE = new int[]{3801088, 4065280, 4084992, 4101120, 4100113, 20854050, 138296579, 37665540, 71227141, 71227445, 71227653, 4079878, 4080198, 4080390, 4080646, 4116231};
   private ValueCodec[] slots;
   /**
    * Each entry is a 24-bit page code. writePage sets bit 24 once the file has been written, so
    * lookups compare after masking with 16777215.
    */
   private int[] pageCodes;
   /**
    * Bits 24-27 are set by scanFlags. A PAGE_TABLE entry is used only when all of its required
    * bits are present here.
    */
   private int flags;
   /**
    * Device address kept so that resolveParent can find the owner after a load from file, when
    * owner is still null.
    */
   private long ownerId;
   /**
    * Number of pageCodes entries filled by createSlot since the last reset(true).
    */
   private int slotCount;
   /**
    * One bit for each enabled feature number found by scanFlags.
    */
   private long bitmap;
   /**
    * Per-fetch text: reset opens it with "(", buildSlots and scanFlags append to it, and flush
    * logs it.
    */
   private StringBuilder log;
   private DfDevice owner;
   private static String storeRoot;
   static final String DIR_NAME = "DF800";
   static final String END_MARKER = "*end*";
   private static int ageLimitHours;

   /**
    * Registers the new store with DataStoreRegistry while holding its lock, so the address is
    * assigned and the record is written as one step.
    */
   PageCodeStore(DfDevice device) {
      super('`');
      this.slots = new ValueCodec[0];
      this.pageCodes = new int[50];
      this.ownerId = device.getAddress();
      synchronized(DataStoreRegistry.lock) {
         this.address = DataStoreRegistry.describeType(this.type);
         this.owner = device;
         DataStoreRegistry.writeRecord(this);
      }

      this.log = new StringBuilder();
   }

   /**
    * Reads fields in the order writeEntry writes them: owner id, flags, code count, then one short
    * per code. owner stays null until resolveParent runs.
    */
   PageCodeStore(RandomAccessFile file) throws IOException {
      super('`');
      this.slots = new ValueCodec[0];
      this.ownerId = file.readLong();
      this.flags = file.readInt();
      this.pageCodes = new int[file.readInt()];

      for(int i = 0; i < this.pageCodes.length; ++i) {
         this.pageCodes[i] = file.readShort();
      }

      this.log = new StringBuilder();
   }

   @Override
   void writeEntry(RandomAccessFile file) throws IOException {
      // A record loaded from file that has not been resolved has no owner, so the stored ownerId
      // is written back instead.
      if(this.owner == null) {
         file.writeLong(this.ownerId);
      } else {
         file.writeLong(this.owner.getAddress());
      }

      file.writeInt(this.flags);
      file.writeInt(this.pageCodes.length);

      for(int i = 0; i < this.pageCodes.length; ++i) {
         file.writeShort(this.pageCodes[i]);
      }

   }

   /**
    * Deletes every subdirectory. When an age limit is set, deletes files older than the cutoff and
    * skips the name check; otherwise deletes each file whose name does not match a registered
    * device.
    */
   static void purgeDirectory(String dirPath) {
      File dir = new File(dirPath);
      if(dir.isDirectory()) {
         String[] entries = dir.list();
         if(entries != null) {
            long cutoff = 0L;
            // A value of -1 means the setting has not been read yet. It is read once and cached.
            if(ageLimitHours < 0) {
               ageLimitHours = ConfigManager.getIntOrDefault("DFConfigAgeLimit", 45);
            }

            if(ageLimitHours > 0) {
               // With the default of 45 hours, the cutoff is now minus 162,000,000 ms. A limit of
               // zero or less leaves the cutoff at 0, which selects the name check.
               cutoff = (new Date()).getTime() - (long)(ageLimitHours * 60 * 60 * 1000);
            }

            for(int i = 0; i < entries.length; ++i) {
               String path = dirPath + File.separator + entries[i];
               File file = new File(path);
               if(file.isDirectory()) {
                  Logger.log(58101, "No Sub-Directories allowed in " + dirPath);
                  LocalDirectoryStore.deleteRecursive(path);
               } else if(cutoff > 0L) {
                  if(file.lastModified() < cutoff) {
                     if(file.delete()) {
                        Logger.log(58102, "File " + path + " deleted:  old");
                     } else {
                        Logger.log(58603, "FILE " + path + " COULD NOT BE DELETED");
                     }
                  }
               } else {
                  String name = entries[i];
                  boolean known = false;
                  int underscore = -1;
                  if(name.length() > 11) {
                     // Searches from position 12 for the '_' that ends the device field, because
                     // the first '_' must sit at position 11.
                     underscore = name.indexOf(95, 12);
                  }

                  // Expected form: DFx<8 hex id>_<device field>_<page code>
                  if(name.length() > 17 && name.startsWith("DFx") && name.charAt(11) == 95 && underscore > 0) {
                     String idHex = name.substring(3, 11);
                     String fieldValue = name.substring(12, underscore);
                     name.substring(underscore);
                     Object unused = null;

                     try {
                        // A missing record, a record that is not a DfDevice, or a bad hex value
                        // throws; this leaves known false, so the file is deleted.
                        if(fieldValue.equals(((DfDevice)DataStoreRegistry.getRecordAt(Long.parseLong(idHex, 16))).getField(2))) {
                           known = true;
                        }
                     } catch (Exception e) {
                        ;
                     }
                  }

                  if(!known) {
                     if(file.delete()) {
                        Logger.log(58104, "File " + path + " deleted:  name");
                     } else {
                        Logger.log(58603, "FILE " + path + " COULD NOT BE DELETED");
                     }
                  }
               }
            }

         }
      }
   }

   /**
    * Needs a resolved owner, because it clears owner.reportSent.
    */
   void flush() {
      Logger.log(58108, "FETCH:  " + this.log.toString());
      this.owner.reportSent = false;
   }

   /**
    * Returns <FileStore>/DF800/DFx<8-hex address>_<field 2>_<6-hex code>. A failure to create the
    * directory is only logged, and the path is still returned. An out-of-range index produces the
    * suffix INVALID<index>.
    */
   String pageFileName(int index) {
      if(storeRoot == null) {
         storeRoot = ConfigManager.getStringOrDefault("FileStore", "FileStore");
      }

      StringBuilder builder = new StringBuilder();
      builder.append(storeRoot);
      builder.append(File.separator);
      builder.append("DF800");
      File dir = new File(builder.toString());
      if(!dir.exists() && !dir.mkdirs()) {
         Logger.log(90600, "Failed to Create directories: " + builder);
      }

      builder.append(File.separator);
      builder.append("DFx");
      builder.append(DfUtils.toHex(this.owner.getAddress(), 8));
      builder.append('_');
      builder.append(this.owner.getField(2));
      builder.append('_');

      try {
         builder.append(DfUtils.toHex(this.pageCodes[index], 6));
      } catch (ArrayIndexOutOfBoundsException e) {
         builder.append("INVALID");
         builder.append(index);
      }

      return builder.toString();
   }

   byte[] readPage(int pageCode) {
      int length = 0;
      int index = -1;

      // Takes the first slot whose 24-bit code matches. The mask ignores the written flag.
      for(int i = 0; i < this.pageCodes.length && index < 0; ++i) {
         if((this.pageCodes[i] & 16777215) == pageCode) {
            index = i;
         }
      }

      if(index < 0) {
         Logger.log(58611, "FAILED TO FIND PC" + DfUtils.toHex(pageCode, 6) + " FILE");
         return null;
      }

      InputStream stream = null;

      try {
         stream = new BufferedInputStream(new FileInputStream(this.pageFileName(index)));
         byte[] header = new byte[30];
         stream.read(header);
         // Bytes 26-29 of the 30-byte header give the body length. Only bytes 22-24 equal to 62,
         // 0, 0 are accepted.
         length = (int)DfUtils.bytesToLong(header, 26, 4);
         if(header[22] == 62 && header[23] == 0 && header[24] == 0) {
            // The result is header bytes 22-29 followed by the body, so a length of 1600 gives a
            // 1608-byte array; this matches getHeaderSize.
            byte[] page = new byte[8 + length];

            for(int i = 0; i < 8; ++i) {
               page[i] = header[22 + i];
            }

            stream.read(page, 8, length);
            stream.close();
            return page;
         }

         int headerCode = header[23] << 16 | header[24] << 8 | header[25];
         Logger.log(58612, "Invalid PageCode File \'" + this.pageFileName(index) + "\' header[" + DfUtils.toHex(headerCode, 6) + "] length: " + length);
      } catch (FileNotFoundException e) {
         Logger.log(58609, "FILE FOR PC" + DfUtils.toHex(pageCode, 6) + " NOT FOUND! - " + e);
      } catch (IOException e) {
         Logger.log(58610, "ERROR READING PC" + DfUtils.toHex(pageCode, 6) + " FILE - " + e);
      } finally {
         try {
            if(stream != null) {
               stream.close();
            }
         } catch (Exception e) {
            ;
         }
      }

      return null;
   }

   /**
    * Returns "*end*" past the last slot and null when no file has been written. Otherwise it
    * returns a name built from bits 8-23, which also drops the written flag.
    */
   String pageName(int index) {
      try {
         if(index >= this.pageCodes.length) {
            return "*end*";
         } else if(!(new File(this.pageFileName(index))).exists()) {
            return null;
         } else {
            int code = this.pageCodes[index] >> 8 & '\uffff';
            switch(code) {
            case 14592:
               return "p39";
            case 14848:
               return "p3A";
            case 15880:
               return "p3E";
            case 15925:
            case 15938:
            case 16016:
            case 16088:
               // For example, the code 0x3E3507 gives "p3E35p07"; for these codes the low byte is
               // kept as a second part.
               return "p" + DfUtils.toHex(code, 4) + "p" + DfUtils.toHex(this.pageCodes[index] & 255, 2);
            default:
               return "p" + DfUtils.toHex(code, 4);
            }
         }
      } catch (ArrayIndexOutOfBoundsException e) {
         return "*end*";
      }
   }

   /**
    * Scans only entries of the given kind. An entry whose required-flags byte is 0 always passes
    * the flags test.
    */
   ValueCodec[] buildSlots(int kind) {
      Vector slotList = new Vector(5);
      DfPageLayout layout = (DfPageLayout)this.owner.getPageCode();
      StringBuilder summary = null;

      for(int i = 0; i < PAGE_TABLE.length; ++i) {
         if((PAGE_TABLE[i] & 15) == kind) {
            int required = PAGE_TABLE[i] & 2130706432;
            if((required & this.flags) == required) {
               int group = PAGE_TABLE[i] & 240;
               switch(group) {
               case 16:
               case 32:
                  if(layout != null) {
                     for(int half = 0; half < 2; ++half) {
                        for(int slot = 0; slot < 16; ++slot) {
                           int state = layout.getPageIndex(half, slot);
                           // Group 16 takes only layout slots in state 3, while group 32 takes any
                           // state above 0. Without a layout, neither group adds slots.
                           if(group == 16 && state == 3 || group == 32 && state > 0) {
                              // Puts the half in bit 4 and the slot in the low nibble, so half 1,
                              // slot 5 adds 21 to the code.
                              int code = PAGE_TABLE[i] & 16776960 | half << 4 | slot;
                              if(summary == null) {
                                 summary = new StringBuilder(" ABCD:........|........");
                                 summary.replace(1, 5, DfUtils.toHex(code >> 8, 4));
                              }

                              if(slot < 8) {
                                 // The digit goes at index 6 + slot, plus 9 for half 1, so half 1,
                                 // slot 3 marks index 18. Slots 8-15 are added to the list but not
                                 // shown.
                                 summary.setCharAt(slot + 6 + half * 9, (char)(48 + slot));
                              }

                              slotList.add(this.createSlot(code, i, false));
                           }
                        }
                     }

                     if(summary != null) {
                        this.log.append(summary);
                     }
                  }
                  break;
               case 48:
                  for(int sub = 0; sub < 4; ++sub) {
                     slotList.add(this.createSlot((PAGE_TABLE[i] & 16776960) + sub, i, true));
                  }
                  break;
               case 64:
                  int last = 0;
                  byte mode;
                  if(layout == null) {
                     mode = 4;
                  } else {
                     // Byte 3 of the layout data sets the count: 0 or 1 gives four codes, 2 gives
                     // two, and any other value gives one. A missing layout uses 4, so it gets one
                     // code.
                     mode = layout.getData()[3];
                  }

                  switch(mode) {
                  case 0:
                  case 1:
                     last = 3;
                     break;
                  case 2:
                     last = 1;
                     break;
                  default:
                     break;
                  }

                  for(int sub = 0; sub <= last; ++sub) {
                     slotList.add(this.createSlot((PAGE_TABLE[i] & 16776960) + sub, i, true));
                  }
                  break;
               default:
                  slotList.add(this.createSlot(PAGE_TABLE[i] & 16776960, i, true));
               }
            }
         }
      }

      // Closes the "(" that reset opened.
      this.log.append(") ");
      return (ValueCodec[])slotList.toArray(new ValueCodec[slotList.size()]);
   }

   /**
    * Appends the shortest hex form: 0x120000 gives " 12", 0x123400 gives " 1234" and 0x123456
    * gives " 123456".
    */
   private void appendCode(StringBuilder builder, int code) {
      builder.append(' ');
      if((code & '\uffff') == 0) {
         builder.append(DfUtils.toHex(code >> 16, 2));
      } else if((code & 255) == 0) {
         builder.append(DfUtils.toHex(code >> 8, 4));
      } else {
         builder.append(DfUtils.toHex(code, 6));
      }

   }

   static {
      // Null and -1 mark settings that have not been read; pageFileName and purgeDirectory fill
      // them on first use.
      storeRoot = null;
      ageLimitHours = -1;
   }

   /**
    * The returned slot index is the position in pageCodes that pageFileName, readPage and
    * writePage use for this code.
    */
   private PageResponse createSlot(int code, int tableIndex, boolean logCode) {
      if(logCode) {
         this.appendCode(this.log, code);
      }

      // For this one code, an existing slot with the same code is reused rather than appended.
      // Storing the masked code clears its written flag.
      if(code == 4116224) {
         for(int i = 0; i < this.slotCount; ++i) {
            if((this.pageCodes[i] & 16777215) == code) {
               this.pageCodes[i] = code & 16777215;
               return new PageResponse(this.owner, this, code, i);
            }
         }
      }

      this.pageCodes[this.slotCount] = code & 16777215;
      return new PageResponse(this.owner, this, code, this.slotCount++);
   }

   static int getHeaderSize() {
      return 8;
   }

   @Override
   void resolveParent() {
      try {
         if(this.owner == null) {
            // A record that is not a DfDevice is logged and leaves owner null.
            this.owner = (DfDevice)DataStoreRegistry.getRecordAt(this.ownerId);
         }
      } catch (ClassCastException e) {
         Logger.log(58499, "Class Cast!" + e);
      }

   }

   /**
    * Returns the same empty DFPortReport document whatever the arguments, encoded with the
    * platform default charset.
    */
   byte[] buildReportXml(char reportType, byte option) {
      StringBuilder builder = new StringBuilder();
      builder.append("<?xml version=\"1.0\"?>\r\n");
      builder.append("<DFPortReport>\r\n");
      builder.append("</DFPortReport>\r\n");
      return builder.toString().getBytes();
   }

   /**
    * Walks 50 records of 32 bytes from offset 64 through 1663. Byte 3 of each record is the
    * feature number, and the feature counts as enabled when bytes 4 and 5 are both 1.
    */
   private void scanFlags(byte[] page) {
      this.flags = 0;
      this.bitmap = 0L;

      for(int offset = 64; offset < 1664; offset += 32) {
         byte feature = page[offset + 3];
         boolean enabled = page[offset + 4] == 1 && page[offset + 5] == 1;
         if(enabled) {
            try {
               // A long shift uses only the low six bits of the count, so feature 70 sets bit 6.
               this.bitmap |= 1L << feature;
            } catch (Exception e) {
               ;
            }

            // Features 7, 20 and 38 set bit 27; feature 10 sets bit 24; 24 sets bit 25; and 43
            // sets bit 26.
            switch(feature) {
            case 7:
               this.flags |= 134217728;
               break;
            case 10:
               this.flags |= 16777216;
               break;
            case 20:
               this.flags |= 134217728;
               break;
            case 24:
               this.flags |= 33554432;
               break;
            case 38:
               this.flags |= 134217728;
               break;
            case 43:
               this.flags |= 67108864;
            }
         }
      }

      this.log.append(" [");
      this.log.append(DfUtils.toHex(this.flags >> 24, 2));
      this.log.append('-');
      this.log.append(DfUtils.toHex(this.bitmap, 12));
      this.log.append("] ");
   }

   void logDebug(String message) {
      Logger.log(90201, "  " + this.describe() + " " + message);
   }

   /**
    * Passing false keeps the existing slots, so later createSlot calls append after them.
    */
   void reset(boolean clearSlots) {
      if(clearSlots) {
         this.slotCount = 0;
      }

      this.log.setLength(0);
      this.log.append("(");
   }

   synchronized void writePage(int index, byte[] page) {
      String fileName = "NOT_SET";

      try {
         // A page shorter than 1664 bytes makes scanFlags throw. The exception is caught below and
         // no file is written. An index out of range is also skipped silently.
         this.pageCodes[index] |= 16777216;
         fileName = this.pageFileName(index);
         if((this.pageCodes[index] & 16777215) == 4084992) {
            // Runs before the file is written, so flags are ready for the next buildSlots call.
            this.scanFlags(page);
         }

         OutputStream stream = new BufferedOutputStream(new FileOutputStream(fileName));
         try {
            // Stores the packet that owner.buildPacket builds; readPage later checks this packet's
            // header.
            stream.write(this.owner.buildPacket(page, 'P'));
         } finally {
            stream.close();
         }
      } catch (ArrayIndexOutOfBoundsException e) {
         ;
      } catch (IOException e) {
         Logger.log(58605, "PageCode Write [" + fileName + " Error: " + e);
      }

   }

   /**
    * Copies the file's raw bytes in 1 KB chunks into the zip entry the caller has opened. A
    * missing file is logged and nothing is written.
    */
   synchronized void copyPageToZip(ZipOutputStream zip, int index) {
      String fileName = this.pageFileName(index);
      byte[] buffer = new byte[1024];
      InputStream stream = null;

      try {
         stream = new BufferedInputStream(new FileInputStream(fileName));

         boolean more;
         do {
            int read = stream.read(buffer);
            if(read > 0) {
               zip.write(buffer, 0, read);
            }

            more = read > 0;
         } while(more);
      } catch (FileNotFoundException e) {
         Logger.log(58606, "FAILED TO FIND REPORT FILE: " + fileName);
      } catch (IOException e) {
         Logger.log(58607, "FAILED TO COPY FILE: " + fileName + " - " + e);
      } finally {
         try {
            if(stream != null) {
               stream.close();
            }
         } catch (IOException e) {
            ;
         }
      }

   }
}
