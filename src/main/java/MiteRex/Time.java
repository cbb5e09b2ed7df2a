package MiteRex;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The default tag is 23. decode keeps whatever tag it read, so a value read with tag 24 is written
 * back with 24.
 */
public class Time extends AsnTagged {
   public String value = "";

   public Time() {
      this.tag = 23;
   }

   public Time(String var1) {
      this.tag = 23;
      this.value = var1;
   }

   public void setNow() {
      this.value = formatTime();
      // Length 13 means the 12-digit two-digit-year form plus "Z" (tag 23). Otherwise it is the
      // 14-digit four-digit-year form plus "Z", 15 characters long (tag 24).
      if(this.value.length() == 13) {
         this.tag = 23;
      } else {
         this.tag = 24;
      }

   }

   // two-digit year form before 2050, four-digit year form from then on
   private static String formatTime() {
      DateFormat var0 = new SimpleDateFormat("yyMMddHHmmss");
      // Both forms are in GMT, which matches the trailing "Z".
      var0.setTimeZone(TimeZone.getTimeZone("GMT"));
      Object var10000 = var0.format(new Date());
      String var1 = String.valueOf(var10000) + "Z";
      DateFormat var2 = new SimpleDateFormat("yyyyMMddHHmmss");
      var2.setTimeZone(TimeZone.getTimeZone("GMT"));
      var10000 = var2.format(new Date());
      String var3 = String.valueOf(var10000) + "Z";
      // A string comparison of the first four characters is enough here because the year field is
      // always four digits.
      return var3.substring(0, 4).compareTo("2050") < 0?var1:var3;
   }

   public void encode(Asn1Stream var1) throws ControlException {
      var1.writePrimitive(StringUtil.toByteArray(this.value), this.tag);
   }

   public void decode(Asn1Stream var1) throws ControlException {
      this.value = StringUtil.toText(var1.readContent());
      this.tag = var1.lastTag;
   }
}
