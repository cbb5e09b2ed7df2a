/*
 * Writes an HTML form fragment for choosing the time zone. It lists every Java time zone ID with
 * its whole-hour raw UTC offset and a DST note, preselecting the configured TimeZoneName or else
 * the JVM default. A yes/no select for using the host OS zone follows. Control then returns to the
 * parent filter through resetChild.
 */
package hds.hitrack.dfmon;

import java.util.TimeZone;

final class TimeZoneConfigPage extends BaseJlFilter {
  final static private int TIMEOUT_MS = 1000 * 30 * 3;

  TimeZoneConfigPage(BaseJlFilter parent, Device device, String tag) {
    endTag = new String("</jltimezone");
    this.parent = parent;
  }

  @Override
  void resetToParent() {
    String tzName = "";
    // A failed lookup leaves tzName empty, and the check below then falls back to the JVM default
    // ID.
    try { tzName = ConfigManager.getStringOrThrow("TimeZoneName"); }
    catch (Exception e) {}
    String timeZoneIds[] = TimeZone.getAvailableIDs();
    TimeZone currentZone = null;
    if ((tzName == null) || (tzName.length() < 1)) tzName = TimeZone.getDefault().getID();
    writeString("<p><table>\n");
    writeString("<tr> <td>TimeZone: (Offset from UTC/GMT)</td> "
            + "<td><select name=\"cfg_TimeZoneName\">");
    for (int i = 0; i < timeZoneIds.length; ++i) {
      currentZone = TimeZone.getTimeZone(timeZoneIds[i]);
      writeString("<option value=\"" + timeZoneIds[i] + '\"');
      if (tzName.equals(timeZoneIds[i])) writeString(" selected ");
      writeChar('>');
      // Integer division drops minutes. For example, a raw offset of 19800000 ms prints 5.
      writeString(timeZoneIds[i] + "  (" + currentZone.getRawOffset() / (60 * 60 * 1000) + ')');
      if (currentZone.useDaylightTime()) writeString(" uses DST");
      writeChar('\n');
    }
    writeString("</select></td></tr></table>\n");
    // Read again with "" as default, so an unset name preselects "Yes" below; the JVM fallback
    // above only affects the first select.
    tzName = ConfigManager.getStringOrDefault("TimeZoneName", "");

    // Lets the user choose the host OS time zone instead of the list above
    writeString("<table><tr>\n");
    writeString("<td>Use Value from Host OS?</td>");
    writeString("<td><select name=\"cfg_tzdefault\">");
    writeString("<option value=\"yes\"");
    if (tzName.length() < 1) writeString(" selected");
    writeString(">Yes, Use Host OS Timezone</option>");
    writeString("<option value=\"no\"");
    if (tzName.length() > 0) writeString(" selected");
    writeString(">No, Use Timezone from above list</option>");
    writeString("</td></tr></table>\n");


    parent.resetChild();
  }
}
