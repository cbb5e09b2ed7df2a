/*
 * Holds a time as text along with its tag, 23 for the 13-character form or 24 otherwise, and
 * writes it as a primitive element. setNow picks the form from the current year. decode keeps
 * whatever tag it read.
 */
package MiteRex;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Time extends AsnTagged {
   public String value = "";

   public Time() {
      this.tag = 23;
   }

   public Time(String text) {
      this.tag = 23;
      this.value = text;
   }

   public void setNow() {
      this.value = formatTime();
      // The short form is twelve digits plus Z; the four-digit-year form is 15 characters.
      if(this.value.length() == 13) {
         this.tag = 23;
      } else {
         this.tag = 24;
      }

   }

   // two-digit year form before 2050, four-digit year form from then on
   private static String formatTime() {
      DateFormat shortFormat = new SimpleDateFormat("yyMMddHHmmss");
      shortFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
      String shortTime = shortFormat.format(new Date()) + "Z";
      DateFormat longFormat = new SimpleDateFormat("yyyyMMddHHmmss");
      longFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
      String longTime = longFormat.format(new Date()) + "Z";
      // The year is compared as text, which orders correctly because it is always four digits. The
      // clock is read twice, so the two strings can differ across a second boundary.
      return longTime.substring(0, 4).compareTo("2050") < 0?shortTime:longTime;
   }

   public void encode(Asn1Stream stream) throws ControlException {
      stream.writePrimitive(StringUtil.toByteArray(this.value), this.tag);
   }

   public void decode(Asn1Stream stream) throws ControlException {
      this.value = StringUtil.toText(stream.readContent());
      // A decoded time re-encodes with the tag it arrived with.
      this.tag = stream.lastTag;
   }
}
