/*
 * Lets a property sheet show the Dns queryType as a drop-down of names, pairing each entry in
 * tagNames with the Dns constant at the same index in tagValues, so the two arrays must stay equal
 * in length and in step.
 */
package teltetix;

import java.beans.PropertyEditorSupport;

public class DnsQueryTypePropertyEditor extends PropertyEditorSupport {

/* <Hidden/> */
  private static String tagNames[] = { "qtAddress",  "qtNS",  "qtMD",  "qtMF",  "qtCName",  "qtSOA",  "qtMailBox",  "qtMailGroup",  "qtMR",  "qtNULL",  "qtWKS",  "qtPointer",  "qtHostInfo",  "qtMailInfo",  "qtMX",  "qtText",  "qtRP",  "qtAFSDB",  "qtX25",  "qtISDN",  "qtRT",  "qtAAAA",  "qtSRV",  "qtNAPTR",  "qtRevLookup" };
/* <Hidden/> */
  private static int tagValues[] = { Dns.qtAddress,  Dns.qtNS,  Dns.qtMD,  Dns.qtMF,  Dns.qtCName,  Dns.qtSOA,  Dns.qtMailBox,  Dns.qtMailGroup,  Dns.qtMR,  Dns.qtNULL,  Dns.qtWKS,  Dns.qtPointer,  Dns.qtHostInfo,  Dns.qtMailInfo,  Dns.qtMX,  Dns.qtText,  Dns.qtRP,  Dns.qtAFSDB,  Dns.qtX25,  Dns.qtISDN,  Dns.qtRT,  Dns.qtAAAA,  Dns.qtSRV,  Dns.qtNAPTR,  Dns.qtRevLookup };

/* <Hidden/> */
  public String[] getTags() {
    return tagNames;
  }

/* <Hidden/> */
  public String getJavaInitializationString() {
    // Emits the bare integer, for example 15 for qtMX, rather than a constant name.
    return getValue().toString();
  }

/* <Hidden/> */
  public String getAsText() {
    int value = ((Integer) getValue()).intValue();
    for (int i = 0; i < tagValues.length; i++)
      if (value == tagValues[i]) return tagNames[i];
    // A value matching no constant, such as 22, shows as an empty string.
    return "";
  }

/* <Hidden/> */
  public void setAsText(String val) throws IllegalArgumentException {
    for (int i = 0; i < tagNames.length; i++)
      if (val.equals(tagNames[i])) {
        setValue(new Integer(tagValues[i]));
        return;
      }
    // Names match case-sensitively, and unknown text is rejected without changing the value.
    throw new IllegalArgumentException("bad property value");
  }
}
