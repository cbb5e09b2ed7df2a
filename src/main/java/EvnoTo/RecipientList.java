package EvnoTo;

import java.util.Vector;

/** The To, Cc and Bcc address lists of a message, kept as Recipients of one type each. */
public class RecipientList {

  /** Replaces the recipients of the type with the comma-separated addresses ("name <addr>" or addr). */
  public static void setAddresses(Vector recipients, String list, int type) {
    for (int i = recipients.size() - 1; i >= 0; i--) {
      if (((Recipient) recipients.get(i)).recipientType == type) recipients.removeElementAt(i);
    }
    boolean quoted = false;
    int start = 0;
    for (int i = 0; i <= list.length(); i++) {
      char c = i < list.length() ? list.charAt(i) : ',';
      if (c == '"') quoted = !quoted;
      if ((c == ',' || c == ';') && !quoted) {
        String one = list.substring(start, i).trim();
        start = i + 1;
        if (one.length() == 0) continue;
        int lt = one.lastIndexOf('<');
        int gt = one.lastIndexOf('>');
        if (lt >= 0 && gt > lt) {
          String name = one.substring(0, lt).trim();
          if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) name = name.substring(1, name.length() - 1);
          recipients.add(new Recipient(name, one.substring(lt + 1, gt).trim(), "", type));
        } else {
          recipients.add(new Recipient("", one, "", type));
        }
      }
    }
  }

  /** Adds the comma-separated addresses as recipients of the type (a retrieved message's To or Cc). */
  public static void addRecipients(Vector recipients, String list, int type) {
    Vector more = new Vector();
    setAddresses(more, list, type);
    recipients.addAll(more);
  }

  public static String getAddresses(Vector recipients, int type) {
    StringBuffer out = new StringBuffer();
    for (int i = 0; i < recipients.size(); i++) {
      Recipient r = (Recipient) recipients.get(i);
      if (r == null || r.recipientType != type) continue;
      if (out.length() > 0) out.append(", ");
      out.append(r.toString());
    }
    return out.toString();
  }
}
