package MiteRex;

/**
 * One resource record of a DNS answer (DnsResolver's record lists; teltetix.DNSRecord wraps it).
 * The record keeps the whole message so names in its data can follow compression pointers.
 */
public class DnsRecordData implements Cloneable {
   public String domain;
   public int ttl;
   public int type;
   private final byte[] message;
   private final int offset;
   private final int length;

   public DnsRecordData(byte[] message, int offset, int length, String domain, int ttl, int type) {
      this.message = message;
      this.offset = offset;
      this.length = length;
      this.domain = domain;
      this.ttl = ttl;
      this.type = type;
   }

   private int u16(int at) {
      return ((message[at] & 0xff) << 8) | (message[at + 1] & 0xff);
   }

   private long u32(int at) {
      return ((long) u16(at) << 16) | u16(at + 2);
   }

   /** The name at position at, following compression pointers. */
   private String name(int at) {
      StringBuffer out = new StringBuffer();
      int hops = 0;
      while (at < message.length && hops < 64) {
         int b = message[at] & 0xff;
         if (b == 0) {
            break;
         }
         if ((b & 0xC0) == 0xC0) {
            at = ((b & 0x3F) << 8) | (message[at + 1] & 0xff);
            hops++;
            continue;
         }
         if (out.length() > 0) {
            out.append('.');
         }
         out.append(StringUtil.toTextRange(message, at + 1, b));
         at += 1 + b;
      }
      return out.toString();
   }

   /** The length of the name at position at as it stands in the record. */
   private int nameLength(int at) {
      int start = at;
      while ((message[at] & 0xff) != 0) {
         if ((message[at] & 0xC0) == 0xC0) {
            return at + 2 - start;
         }
         at += 1 + (message[at] & 0xff);
      }
      return at + 1 - start;
   }

   /**
    * A field of the record as bytes: Domain, RecordType, TimeToLive, and by type Address (A, AAAA),
    * NameServer (NS), CanonicalName (CNAME), DomainName (PTR), Preference and Exchange (MX), Text (TXT),
    * PrimaryNameServer, ResponsibleMailbox and Serial (SOA); an unknown field gives no bytes.
    */
   public byte[] getField(String field) {
      String value = null;
      String f = field.toLowerCase();
      if (f.equals("domain")) {
         value = domain;
      } else if (f.equals("recordtype")) {
         value = "" + type;
      } else if (f.equals("timetolive")) {
         value = "" + ttl;
      } else if (type == 1 && f.equals("address") && length == 4) {
         value = (message[offset] & 0xff) + "." + (message[offset + 1] & 0xff) + "." + (message[offset + 2] & 0xff) + "." + (message[offset + 3] & 0xff);
      } else if (type == 28 && f.equals("address") && length == 16) {
         StringBuffer b = new StringBuffer();
         for (int i = 0; i < 16; i += 2) {
            b.append(i == 0 ? "" : ":").append(Integer.toHexString(u16(offset + i)));
         }
         value = b.toString();
      } else if ((type == 2 && f.equals("nameserver")) || (type == 5 && f.equals("canonicalname"))
            || (type == 12 && f.equals("domainname"))) {
         value = name(offset);
      } else if (type == 15 && f.equals("preference")) {
         value = "" + u16(offset);
      } else if (type == 15 && f.equals("exchange")) {
         value = name(offset + 2);
      } else if (type == 16 && f.equals("text")) {
         StringBuffer b = new StringBuffer();
         for (int at = offset; at < offset + length; at += 1 + (message[at] & 0xff)) {
            b.append(StringUtil.toTextRange(message, at + 1, message[at] & 0xff));
         }
         value = b.toString();
      } else if (type == 6 && f.equals("primarynameserver")) {
         value = name(offset);
      } else if (type == 6 && f.equals("responsiblemailbox")) {
         value = name(offset + nameLength(offset));
      } else if (type == 6 && f.equals("serial")) {
         int at = offset + nameLength(offset);
         value = "" + u32(at + nameLength(at));
      }
      return (value == null) ? ProtocolBase.EMPTY_BYTES : StringUtil.toBytes(value);
   }

   public Object clone() {
      try {
         return super.clone();
      } catch (CloneNotSupportedException e) {
         throw new ControlException(0, e.getMessage());
      }
   }
}
