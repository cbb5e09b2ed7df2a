/*
 * ASN.1 time value held as text. The default tag is 0x17. refreshNow formats the current GMT time
 * and picks the tag from the length of the string. Decoding keeps the tag that was read, so the
 * encoded form matches the form decoded.
 */
package EvnoTo;

public class Time extends Asn1Object{
  public String value = "";
  public Time(){
    tag=0x17;
  }
  public Time(String dateTimeString){
    tag=0x17;
    value = dateTimeString;
  }
  public void refreshNow(){
    value = formatCurrentTime();
    // The short form has 12 digits plus Z, which makes 13 characters and tag 0x17; the
    // four-digit-year form has 15 characters and gets 0x18.
    if(value.length()==13)
      tag=0x17;
    else
      tag=0x18;
  }
       
  private static String formatCurrentTime(){
     /* The shorter UTCTime form is used before the year 2050, *
      * the GeneralizedTime form from 2050 on.                 */
     
     String utcTimeString, generalizedTimeString, testTimeString;
     
     java.text.DateFormat utcTimeFormat = new java.text.SimpleDateFormat("yyMMddHHmmss");
     utcTimeFormat.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
     utcTimeString = utcTimeFormat.format(new java.util.Date()) + "Z";
     
     java.text.DateFormat generalizedTimeFormat = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
     generalizedTimeFormat.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
     generalizedTimeString = generalizedTimeFormat.format(new java.util.Date()) + "Z";
     
     // The four year digits are compared as a string; with equal lengths this orders the same way
     // as the numbers.
     testTimeString = generalizedTimeString.substring(0,4);
     if(testTimeString.compareTo("2050") < 0)
       return utcTimeString;
     else
       return generalizedTimeString;
  }

  public void encodeTo(Asn1Stream myASN1OutputStream)throws TelteTixException{
    myASN1OutputStream.writeValue(StringUtil.toAsciiBytes(value),tag);
  }
  public void decodeFrom(Asn1Stream myASN1InputStream)throws TelteTixException{
    value = StringUtil.fromAsciiBytes(myASN1InputStream.readBytes());
    // Taking lastTag keeps whichever of the two forms was read, so re-encoding uses the same tag.
    tag = myASN1InputStream.lastTag;
  }
}
