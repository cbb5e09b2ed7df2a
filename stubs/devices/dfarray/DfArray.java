package devices.dfarray;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * The data of the small DF storage array that DfArrayStandIn serves: a stand-in, not the device.
 * It holds one controller pair, one unit of drives, two power supplies, two fans, the host ports
 * of each controller and a drive that can be set to failed, and lays them out in the pages the
 * monitor reads (page 0x33 status, 0x30, 0x3A, 0x3E) at the offsets the monitor's page classes
 * decode (SdramConfig for the DF500, DeviceConfigPage for the DF600, PortTable for the DF600H,
 * DfLayout for the DF700, DfPageLayout for the DF800). It may hold one account, which the
 * monitor's logon (MessageEncoder: page 3E/B7) must name, and it makes the simple trace that its
 * web side hands out from its own state.
 * All values are made up.
 */
public final class DfArray
{
   /** 5 = DF500 (9200), 6 = DF600 (9500V), 7 = DF700 (AMS/WMS), 8 = DF800 (AMS2000/SMS). */
   public final int family;
   /** The model byte (byte 3 of page 0x33): DF700 4 = XS; DF800 0 = M, 4 = SA800. */
   public final int modelType;
   public final String productId;
   public final String serial;
   public final String microcode;
   /** Drives of unit 0 (the DF500's first card holds 10). */
   public final int drives;
   /** Host ports of each of the two controllers (a bit mask, one bit a port). */
   public final int hostPorts = 0x03;
   /** A drive (0-based, unit 0) set to failed, or -1. */
   public volatile int failedDrive = -1;
   /** The account (name and password) a logon must give on a DF700 or DF800, or null: no logon. */
   public volatile String account, password;
   /** The length of page 3E/B7 after its 8-byte header, which the logon request fills. */
   static final int LOGON_LENGTH = 1016;

   DfArray(int family, int modelType, String productId, String serial, String microcode)
   {
      this.family = family;
      this.modelType = modelType;
      this.productId = productId;
      this.serial = serial;
      this.microcode = microcode;
      this.drives = family == 5 ? 10 : 15;
   }

   public static DfArray df500()
   {
      return new DfArray(5, 0, "DF500F", "5207", "0530/A");
   }

   public static DfArray df600()
   {
      return new DfArray(6, 0, "DF600F", "60141003", "0765/A");
   }

   /** The DF600H (9580): a DF600 whose serial ends in D60H, with the longer page of its own layout. */
   public static DfArray df600h()
   {
      return new DfArray(6, 0, "DF600F", "6014D60H", "0771/A");
   }

   private boolean isH()
   {
      return family == 6 && serial.endsWith("D60H");
   }

   public static DfArray df700()
   {
      return new DfArray(7, 4, "DF700XS", "75012007", "0750/A-X");
   }

   public static DfArray df800()
   {
      return new DfArray(8, 0, "DF800M", "85011234", "0862/A-M");
   }

   public static DfArray sms()
   {
      return new DfArray(8, 4, "DF800SA", "88022004", "0862/A-S");
   }

   static DfArray named(String name)
   {
      switch (name.toLowerCase())
      {
         case "df500": return df500();
         case "df600": return df600();
         case "df600h": return df600h();
         case "df700": return df700();
         case "sms": return sms();
         default: return df800();
      }
   }

   /** The DF700 and DF800 take the framing options the session asks for (bits 0 and 1). */
   boolean extendedFraming()
   {
      return family >= 7;
   }

   /** Whether the array asks for the account logon: a DF700 or DF800 that holds an account. */
   boolean logsOn()
   {
      return account != null && extendedFraming();
   }

   /**
    * The data of one SCSI command: INQUIRY (0x12), MODE SENSE(10) (0x5A) of a page code (sub code
    * in byte 3), or the vendor read 0xE1 of a 0x3E page (sub code and index in bytes 3 and 4); null
    * when the array does not know the command or page (the stand-in then reports Illegal Request).
    */
   byte[] answer(byte[] cdb)
   {
      switch (cdb[0] & 0xff)
      {
         case 0x12:
            return inquiry();
         case 0x5a:
            return modeSense(cdb[2] & 0xff, cdb[3] & 0xff);
         case 0xe1:
            return (cdb[2] & 0xff) == 0x3e ? vendorPage(cdb[3] & 0xff) : null;
         default:
            return null;
      }
   }

   private byte[] inquiry()
   {
      byte[] d = new byte[56];
      d[2] = 4;
      d[4] = (byte) (d.length - 5);
      ascii(d, 8, "STANDIN", 8);
      ascii(d, 16, productId, 16);
      ascii(d, 32, serial, 8);
      return d;
   }

   /** Mode parameter header and block descriptor (16 bytes, left zero) and the page. */
   private byte[] modeSense(int code, int sub)
   {
      byte[] page;
      if (code == 0x33)
         page = statusPage();
      else
      {
         int size = pageSize(code, sub);
         if (size < 1)
            return null;
         page = new byte[size];
         page[0] = (byte) code;
         be(page, 1, 2, size - 3);
      }
      byte[] d = new byte[16 + page.length];
      System.arraycopy(page, 0, d, 16, page.length);
      return d;
   }

   private int pageSize(int code, int sub)
   {
      if (isH())
         switch (code)
         {
            case 0x30: return 480;
            case 0x3a: return 1456;
            case 0x3e: return sub == 8 ? 21616 : 0;
            default: return 0;
         }
      switch (family * 0x100 + code)
      {
         case 0x530: return 112;
         case 0x53a: return 336;
         case 0x53e: return sub == 8 ? 64 : 0;
         case 0x630: return 240;
         case 0x63a: return 736;
         case 0x63e: return sub == 8 ? 10816 : 0;
         case 0x730: return 480;
         case 0x73a: return 2356;
         case 0x73e: return sub == 8 ? 21616 : 0;
         case 0x830: return 1960;
         case 0x83a: return modelType == 0 ? 5296 : 3536;
         default: return 0;
      }
   }

   /**
    * The 0x3E pages sent to the vendor read: 0xB7 (the logon page, read before a logon for its
    * length: its headers only), on an array that asks for the logon; the DF800's 0xCF (blocked
    * drive entries).
    */
   private byte[] vendorPage(int sub)
   {
      if (sub == 0xb7 && logsOn())
      {
         byte[] d = new byte[16 + 8];
         d[16] = 0x3e;
         d[19] = (byte) 0xb7;
         be(d, 20, 4, LOGON_LENGTH);
         return d;
      }
      if (family != 8 || sub != 0xcf)
         return null;
      byte[] page = new byte[modelType == 0 ? 28912 : 19632];
      page[0] = 0x3e;
      be(page, 4, 4, page.length - 8);
      if (failedDrive >= 0)
      {
         // One 32-byte entry of type 0x21: the drive (byte 8) of unit 0 (byte 9) awaits replacement.
         be(page, 46, 2, 1);
         page[48] = 0x21;
         page[56] = (byte) failedDrive;
         page[57] = 0;
      }
      byte[] d = new byte[16 + page.length];
      System.arraycopy(page, 0, d, 16, page.length);
      return d;
   }

   /**
    * Whether a logon page as the monitor writes it (MessageEncoder's frame: the account name at 42,
    * the credential at 298, 256 bytes each) names this account and carries the credential the
    * monitor computes from its password: on the DF800 the MD5 digest of each of the 16 columns of
    * the 256-byte password, else the password's 32-bit words w as ~w + r (r the words of 6 zero
    * bytes, then bytes 0x11).
    */
   boolean accepts(byte[] frame)
   {
      byte[] text = Arrays.copyOf(password.getBytes(StandardCharsets.ISO_8859_1), 256);
      byte[] credential = new byte[256];
      if (family == 8)
      {
         MessageDigest md5;
         try
         {
            md5 = MessageDigest.getInstance("MD5");
         }
         catch (NoSuchAlgorithmException e)
         {
            throw new IllegalStateException(e);
         }
         byte[] column = new byte[16];
         for (int c = 0; c < 16; c++)
         {
            for (int i = 0; i < 16; i++)
               column[i] = text[c + i * 16];
            System.arraycopy(md5.digest(column), 0, credential, c * 16, 16);
         }
      }
      else
         for (int j = 0; j < 256; j += 4)
         {
            long w = 0, r = 0;
            for (int k = 0; k < 4; k++)
            {
               w = w << 8 | text[j + k] & 0xff;
               r = r << 8 | (j + k < 6 ? 0 : 0x11);
            }
            be(credential, j, 4, ~w + r);
         }
      return frame.length >= 554
            && Arrays.equals(Arrays.copyOf(account.getBytes(StandardCharsets.ISO_8859_1), 256),
                             Arrays.copyOfRange(frame, 42, 298))
            && Arrays.equals(credential, Arrays.copyOfRange(frame, 298, 554));
   }

   /** The simple trace the web side hands out, made from the array's state. */
   String trace()
   {
      return "Simple trace of " + productId + " serial " + serial + " microcode " + microcode + "\r\n"
            + "failed drive: " + (failedDrive < 0 ? "none" : "unit 0 HDU " + failedDrive) + "\r\n";
   }

   /** Page 0x33: model, microcode, serial and the status of every component. */
   private byte[] statusPage()
   {
      byte[] p;
      switch (family)
      {
         case 5:
            p = new byte[464];
            p[6] = 0x01;     // mode: normal (bit 0 of byte 6 set, of byte 7 clear)
            drives(p, 48, 11);
            ascii(p, 392, microcode, 6);
            ascii(p, 0x1c8, serial, 4);
            break;
         case 6:
            if (isH())
            {
               p = new byte[1696];
               ascii(p, 0x70, microcode, 6);
               ascii(p, 96, serial, 8);
               drives(p, 400, 11);
               break;
            }
            p = new byte[992];
            ascii(p, 8, microcode, 6);
            ascii(p, 96, serial, 8);
            p[192] = 0x03;   // fans 0 and 1 of unit 0 installed (failed bits 16 bytes on stay clear)
            p[224] = 0x03;   // power supplies
            p[256] = 0x01;   // enclosure
            drives(p, 304, 11);
            break;
         case 7:
            p = new byte[2864];
            ascii(p, 8, microcode, 8);
            ascii(p, 32, serial, 8);
            p[328] = 0x03;   // fans (failed bits 0x20 on stay clear)
            p[392] = 0x03;   // power supplies
            p[456] = 0x01;   // enclosure
            p[1728] = (byte) hostPorts;   // ports of controller 0 and 1
            p[1729] = (byte) hostPorts;
            drives(p, 528, 11);
            break;
         default:
            p = new byte[7712];
            ascii(p, 8, microcode, 8);
            ascii(p, 32, serial, 8);
            p[432] = 0x03;   // fans (failed bits 64 on stay clear)
            p[560] = 0x03;   // power supplies
            p[688] = 0x01;   // enclosure
            p[5744] = (byte) hostPorts;   // ports of controller 0 and 1
            p[5746] = (byte) hostPorts;
            drives(p, 832, 9);
            if (failedDrive >= 0)
               p[6688 + failedDrive / 8] |= 1 << (failedDrive % 8);
            break;
      }
      p[0] = 0x33;
      be(p, 1, 2, p.length - 3);
      p[3] = (byte) modelType;
      return p;
   }

   /** One status nibble a drive of unit 0 (the first drive in the high nibble): 9 normal. */
   private void drives(byte[] p, int offset, int failedNibble)
   {
      for (int d = 0; d < drives; d++)
      {
         int nibble = d == failedDrive && family != 8 ? failedNibble : 9;
         p[offset + d / 2] |= (d & 1) == 0 ? nibble << 4 : nibble;
      }
   }

   private static void ascii(byte[] to, int offset, String text, int width)
   {
      for (int i = 0; i < width; i++)
         to[offset + i] = (byte) (i < text.length() ? text.charAt(i) : ' ');
   }

   static void be(byte[] to, int offset, int width, long value)
   {
      for (int i = width - 1; i >= 0; i--, value >>= 8)
         to[offset + i] = (byte) value;
   }
}
