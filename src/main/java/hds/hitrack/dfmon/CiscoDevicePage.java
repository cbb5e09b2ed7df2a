/*
 * Renders the detail page for a fibre switch from its stored entity and port records: writeDetails
 * loads the entity keys of sub-object group 0 into entityIndexes, then writes the module, power,
 * fan, sensor and port sections in that order. The fan, power, sensor and out-of-service methods
 * iterate entityIndexes, so they rely on writeDetails having filled it first. Cell colouring goes
 * through the shared statusLevel field, which each section sets just before calling
 * writeStatusCell or opening a cell. Port rows come from sub-object group 1.
 */
package hds.hitrack.dfmon;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

final class CiscoDevicePage extends FibreDevicePage {
  /**
   * Keys of the group 0 entity records, filled on each writeDetails call and read by every
   * entity-based section.
   */
  private Integer[] entityIndexes;

    CiscoDevicePage(HtmlService request) {
    super(request, 32);
    title = "Cisco Device Display";
  }

    CiscoDevicePage(StringBuffer buffer, FibreDevice pageContext) {
    super(buffer, pageContext, 32);
    title = "Cisco Device Display";
  }

  @Override
    protected void writeDetails() {
    entityIndexes = entries.getSubObjectKeys(0, true);
    writeModules();
    writePowerTables();
    writeFanTable();
    writeSensors();
    writePorts();
  }

  private void writeFanTable() {
    writeCaptionedTable("Fan Module", new String[] {"Index", "Fan Tray"});

    // An entity gets a row only if it has an FRU record whose field 4 is non-zero.
    for (int i = 0; i < entityIndexes.length; i++) {
      EntityMib entity = (EntityMib) entries.getSubObject(0, entityIndexes[i]);
      CiscoMdsFru fru = entity.getComponent(false);
      if (fru == null || fru.getFieldValue(4) == 0) {
        continue;
      }
      write("<tr>");
      write("<td>" + formatValue(fru.fieldToString(11)) + "</td>");
      // The FRU's field 4 value is looked up in EntityMib.statusFlags through safeIntAt rather
      // than by direct array indexing.
      statusLevel = Formatter.safeIntAt(fru.getFieldValue(4), EntityMib.statusFlags);
      writeStatusCell(fru.fieldToString(4));
      write("</tr>\n");
    }
    write("</table></p>\n");
  }

  @Override
    protected String getTitle() {
    return "Cisco Device Detail";
  }

  private void writeModules() {
    writeEntryTable("Modules (Entities)", new int[] {2, 7, 5, 9, 10, 11, 12, 14, 15}, 0, true);
  }

  /**
   * Writes one sensor row: two entity columns, the sensor status cell coloured by the current
   * statusLevel, sensor fields -1 and 3, then four threshold cells where a null slot becomes an
   * empty cell; a null cells array writes a single empty cell instead of four.
   */
  private void writeEntityRow(EntityMib entity, CiscoMdsSensor sensor, StringBuffer[] cells) {
    write("<tr><td>" + formatValue(entity.fieldToString(2)) + "</td><td>" + formatValue(entity.fieldToString(7)) + "</td>");
    writeStatusCell(sensor.fieldToString(4));
    write("<td>" + formatValue(sensor.fieldToString(-1)) + "</td><td>" + formatValue(sensor.fieldToString(3)) + "</td>");
    if (cells != null) {
      for (int i = 0; i < 4; i++) {
        if (cells[i] == null) {
          write("<td><br></td>");
        } else {
          write(cells[i].toString());
        }
      }
    } else {
      write("<td><br></td>");
    }
    write("</tr>\n");
  }

  private void writePorts() {
    int[] columns = new int[] {-1, 2, 5, 22, 7, 9, 10, 23, 24, 27};
    int row = 0;
    int col = 0;
    Object header = null;
    Integer[] portKeys = entries.getSubObjectKeys(1, true);
    Object entry = null;
    if (portKeys.length < 1) {
      write("<p><strong>No Port Entries.</strong></p>\n");
      return;
    }
    // Header texts come from the first port's field descriptors, and the column -1 header is then
    // overwritten with "Port Number".
    CiscoPortRecord firstPort = (CiscoPortRecord) entries.getSubObject(1, portKeys[0]);
    String[] headers = new String[columns.length];
    for (int i = 0; i < columns.length; i++) {
      headers[i] = firstPort.getFieldWrapper(columns[i]).name;
    }
    headers[0] = "Port Number";
    writeCaptionedTable("Ports", headers);

    for (int i = 0; i < portKeys.length; i++) {
      CiscoPortRecord port = (CiscoPortRecord) entries.getSubObject(1, portKeys[i]);
      // 29: FCOT not present
      if (port.getFieldValue(5) == 29) {
        continue;
      }
      write("<tr>");
      for (int j = 0; j < columns.length; j++) {
        int column = columns[j];
        // Column -1 is printed from fieldToString with level 4; the other columns reuse the
        // descriptor, whose size carries the status level and units the display text.
        if (column < 0) {
          statusLevel = 4;
          writeStatusCell(port.fieldToString(column));
        } else {
          FieldDescriptor field = port.getFieldWrapper(column);
          statusLevel = field.size;
          writeStatusCell(field.units);
        }
      }
      write("</tr>");
    }
    write("</table></p>\n");
    write("<p>All ports with 'Status Cause=FCOT Not Present' are not displayed.</p>\n");
  }

  /**
   * Writes one out-of-service form per power-supply FRU whose field 1 is not "Off" and whose
   * operational status level is 3, posting the module number taken from FRU field 11.
   */
  private void writeOosForms() {
    CiscoMdsFru fru;
    Vector powerSupplies = new Vector();
    for (int i = 0; i < entityIndexes.length; i++) {
      EntityMib entity = (EntityMib) entries.getSubObject(0, entityIndexes[i]);
      if (!"Power Supply".equals(entity.fieldToString(3))) {
        continue;
      }
      fru = entity.getComponent(false);
      if (fru != null) {
        powerSupplies.add(fru);
      }
    }

    for (int i = 0; i < powerSupplies.size(); i++) {
      fru = (CiscoMdsFru) powerSupplies.get(i);
      FieldDescriptor operStatus = fru.getFieldWrapper(2);
      if (fru.fieldToString(1).equals("Off") || operStatus.size != 3) {
        continue;
      }
      int module = fru.getFieldValue(11);
      write("<p><form method=\"POST\" action=\"/CGI-ASYNCSNMP\">\n");
      write("<input type=\"submit\" name=\"submit\" value=\"Set Out-Of-Service\">");
      write("<input type=\"hidden\" name=\"devref\" value=\"" + reference + "\"></input>");
      write("<input type=\"hidden\" name=\"cmd\" value=\"setoos\"></input>");
      write("<input type=\"hidden\" name=\"module\" value=\"" + module + "\"></input>");
      write("</input> Mark the failing PS (module " + module + ") as OOS (Out-Of-Service).</form></p>\n");
    }
  }

  private void writePowerTables() {
    int row = 0;
    int col = 0;
    String[] producerHeaders = new String[] {"Index", "Redundancy", "Units", "Power Admin", "Power Oper.", "Reset", "Description", "Total Avail.", "Total Drawn", "Fru Current", "Total System"};
    int[] producerFields = new int[] {11, 0, 19, 1, 2, 14, 17, 5, 6, 3, 9};
    String[] consumerHeaders = new String[] {"Index", "Power Admin", "Power Oper.", "Reset", "Description", "FRU Current", "Total System", "Drawn System"};
    int[] consumerFields = new int[] {11, 1, 2, 14, 17, 3, 9, 10};
    int showAbsentNote = 0;
    // The producer table sits inside one form so the buttons placed in the admin column submit
    // with their hidden devref, cmd and module inputs.
    write("<p><form method=\"POST\" action=\"/CGI-ASYNCSNMP\">\n");
    write("<p><table border><caption><strong>Power Producers</strong></caption>");
    write("<tr>");
    for (int i = 0; i < producerHeaders.length; i++) {
      write("<th>" + producerHeaders[i] + "</th>");
    }
    write("</tr>\n");

    for (int i = 0; i < entityIndexes.length; i++) {
      EntityMib entity = (EntityMib) entries.getSubObject(0, entityIndexes[i]);
      if (!"Power Supply".equals(entity.fieldToString(3))) {
        continue;
      }
      CiscoMdsFru fru = entity.getComponent(false);
      if (fru == null) {
        continue;
      }
      FieldDescriptor operStatus = fru.getFieldWrapper(2);
      // Here the entity key, not FRU field 11, is posted as the module number.
      int module = entityIndexes[i];
      write("<tr>");
      for (int j = 0; j < producerFields.length; j++) {
        FieldDescriptor field = fru.getFieldWrapper(producerFields[j]);
        switch (producerFields[j]) {
        case 1: {
          // An absent supply gets a Monitor button that sends cmd setins.
          if ("Absent".equals(operStatus.units)) {
            field.units = "<input type=\"submit\" name=\"submit\" value=\"Monitor\"><input type=\"hidden\" name=\"devref\" value=\"" + reference + "\"></input>" + "<input type=\"hidden\" name=\"cmd\" value=\"setins\"></input>" + "<input type=\"hidden\" name=\"module\" value=\"" + module + "\"></input>";
          }
          // A supply at status level 3 gets a Mark Absent button only when the low four device
          // status bits equal 3 (flags 0x13 gives 0x13 & 15 = 3); otherwise the note under the
          // table is shown instead. When both tests hold, Mark Absent replaces the Monitor button.
          if (operStatus.size == 3) {
            if ((device.getStatusFlags() & 15) == 3) {
              field.units = "<input type=\"submit\" name=\"submit\" value=\"Mark Absent\"><input type=\"hidden\" name=\"devref\" value=\"" + reference + "\"></input>" + "<input type=\"hidden\" name=\"cmd\" value=\"setoos\"></input>" + "<input type=\"hidden\" name=\"module\" value=\"" + module + "\"></input>";
            } else {
              showAbsentNote = 1;
            }
          }
          break;
        }
        case 5:
        case 6:
        case 3: {
          // values are reported in hundredths
          if (field.units.length() >= 3) {
            int point = field.units.length() - 2;
            field.units = field.units.substring(0, point) + '.' + field.units.substring(point);
          } else {
            field.units = (field.units.length() == 1 ? "0.0" : "0.") + field.units;
          }
          break;
        }
        }
        // Levels 1, 2 and 3 pick the good, warn and error classes; any other level gives a plain
        // cell, and null or blank text is shown as a line break.
        statusLevel = field.size;

        switch (statusLevel) {
        case 1: {
          write("<td class=statusGood>");
          break;
        }
        case 2: {
          write("<td class=statusWarn>");
          break;
        }
        case 3: {
          write("<td class=statusError>");
          break;
        }
        default: {
          write("<td>");
          break;
        }
        }
        if (field.units == null) {
          write("<br>");
        } else if (field.units.trim().length() < 1) {
          write("<br>");
        } else {
          write(field.units);
        }
        write("</td>\n");
      }
      write("</tr>\n");
    }
    write("</table></p>\n\n");
    write("</form>\n");
    if (showAbsentNote != 0) {
      write("<p>The Failing Power Supply in the table above may be marked 'Absent' once this device has been set 'Not Monitored'.</p>");
    }

    write("<p><table border><caption><strong>Power Consumers</strong></caption>");
    write("<tr>");
    for (int i = 0; i < consumerHeaders.length; i++) {
      write("<th>" + consumerHeaders[i] + "</th>");
    }
    write("</tr>\n");

    for (int i = 0; i < entityIndexes.length; i++) {
      EntityMib entity = (EntityMib) entries.getSubObject(0, entityIndexes[i]);
      // Consumers are the entities with an FRU record that are neither power supplies nor fans.
      if ("Power Supply".equals(entity.fieldToString(3)) || "Fan".equals(entity.fieldToString(3))) {
        continue;
      }
      CiscoMdsFru fru = entity.getComponent(false);
      if (fru == null) {
        continue;
      }
      write("<tr>");
      for (int j = 0; j < consumerFields.length; j++) {
        FieldDescriptor field = fru.getFieldWrapper(consumerFields[j]);
        switch (consumerFields[j]) {
        // Same hundredths formatting as the producer table.
        case 3:
        case 9:
        case 10: {
          if (field.units.length() >= 3) {
            int point = field.units.length() - 2;
            field.units = field.units.substring(0, point) + '.' + field.units.substring(point);
          } else {
            field.units = (field.units.length() == 1 ? "0.0" : "0.") + field.units;
          }
          break;
        }
        }
        statusLevel = field.size;
        writeStatusCell(field.units);
      }
      write("</tr>\n");
    }
    write("</table></p>\n\n");
  }

  private void writeSensors() {
    writeCaptionedTable("Sensors", new String[] {"Index", "Description", "Value", "Scale", "Status", "Minor", "Major", "Critical", "Other"});
    for (int i = 0; i < entityIndexes.length; i++) {
      EntityMib entity = (EntityMib) entries.getSubObject(0, entityIndexes[i]);
      CiscoMdsSensor sensor = entity.getSensor(false);
      if (sensor == null) {
        continue;
      }
      int sensorValue = sensor.getFieldValue(4);
      int severity = 0;
      // Thresholds are coloured only when sensor field 3 equals 1; field 3 also indexes
      // STATUS_CODES for the row status, with level 4 used when it falls outside the table.
      int thresholdsActive = sensor.getFieldValue(3) == 1 ? 1 : 0;
      try {
        statusLevel = CiscoMdsSensor.STATUS_CODES[sensor.getFieldValue(3)];
      } catch (ArrayIndexOutOfBoundsException e) {
        statusLevel = 4;
      }
      // one cell per severity: minor, major, critical, other
      StringBuffer[] cells = new StringBuffer[4];
      Collection thresholds = sensor.getSensors();
      // With no threshold collection the row still appears, with one blank cell in place of the
      // threshold columns.
      if (thresholds == null) {
        writeEntityRow(entity, sensor, null);
        continue;
      }
      Iterator iterator = thresholds.iterator();
      while (iterator.hasNext()) {
        CiscoSensorThreshold threshold = (CiscoSensorThreshold) iterator.next();
        String severityName = threshold.fieldToString(0);
        // Any severity name other than minor, major or critical goes in the Other column.
        if (severityName.equalsIgnoreCase("minor")) {
          severity = 0;
        } else if (severityName.equalsIgnoreCase("major")) {
          severity = 1;
        } else if (severityName.equalsIgnoreCase("critical")) {
          severity = 2;
        } else {
          severity = 3;
        }
        // A second threshold for a severity already filled flushes the current row and starts a
        // new one, so one entity can span several rows.
        if (cells[severity] != null) {
          writeEntityRow(entity, sensor, cells);
          cells = new StringBuffer[4];
        }
        cells[severity] = new StringBuffer();
        if (thresholdsActive != 0) {
          // A threshold the current value matches is coloured as an error and raises statusLevel
          // to 3, which colours the status cell of the row written next.
          if (threshold.matches(sensorValue)) {
            cells[severity].append("<td class=");
            cells[severity].append("statusError");
            cells[severity].append('>');
            statusLevel = 3;
          } else if (threshold.isValid()) {
            cells[severity].append("<td class=");
            cells[severity].append("statusGood");
            cells[severity].append('>');
          } else {
            cells[severity].append("<td>");
          }
        } else {
          cells[severity].append("<td>");
        }
        cells[severity].append(Formatter.escapeXml(threshold.fieldToString(1) + ' ' + threshold.fieldToString(5)));
        cells[severity].append("</td>");
      }
      // Writes the last, or only, row of collected thresholds.
      writeEntityRow(entity, sensor, cells);
    }
    write("</table></p>\n");
  }
}
