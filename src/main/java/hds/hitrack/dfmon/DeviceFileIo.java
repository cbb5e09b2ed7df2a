/*
 * Moves the device list between memory and files: both exports walk the devices from
 * Device.findStatic() through self() and write one entry per device, while importCsv builds
 * devices from a CSV file, one per usable line. The CSV export turns status flags into text (CER
 * state, NM prefix, type name) that importCsv maps back to status bits and device classes.
 * Failures are logged rather than thrown, and each stream is closed in a finally block.
 */
package hds.hitrack.dfmon;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Exports the device list as XML or CSV and imports devices from CSV files.
 */
final class DeviceFileIo
{
  static private final int logBase = 46000;

  public DeviceFileIo()
  {
  }

  /**
   * Writes an XML declaration and a Devices element holding the text returned by getTypeName() for
   * each device; an IOException is logged with the target path.
   */
  void exportXml(String newPath)
  {
    Device entry = null;
    BufferedWriter writer = null;
    Log.log(100, "XML Export to: " + newPath);
    try {
      writer = new BufferedWriter(new FileWriter(newPath));
      writer.write("<?xml version=\"1.0\"?>\r\n");
      writer.write("<Devices>\r\n");

      for (entry = Device.findStatic(); entry != null;
           entry = entry.self()) {
        writer.write(entry.getTypeName());
      }
      writer.write("</Devices>\r\n");
      // Closing here lets a close failure reach the catch; the second close in finally has no
      // effect on an already closed BufferedWriter and only matters when an exception skipped this
      // line.
      writer.close();
    }
    catch (IOException ex) {
      Log.log(46600, "FAILED TO WRITE XML EXPORT [" + newPath + "] - " + ex);
    }
    finally {
      closeQuietly(writer);
    }
  }

  /**
   * Writes one CSV row of 13 columns per device, with no header row.
   */
  public void exportCsv(String newPath)
  {
    int portFlags = 0;
    Device entry = null;
    HostIpEntry portA = null;
    HostIpEntry portB = null;
    String type = "";
    String cer = "";
    String ldev = "";
    String note = "";
    BufferedWriter writer = null;

    Log.log(101, "exporting to: " + newPath);

    try {
      writer = new BufferedWriter(new FileWriter(newPath));

      for (entry = Device.findStatic(); entry != null;
           entry = entry.self()) {
        // note and ldev are cleared for each device so the previous row's values are not written again.
        note = "";
        ldev = "";
        portFlags = entry.getStatusFlags();

        // The two top status bits hold the CER state: 0x10000000 gives CERno, 0x20000000 CERlocal,
        // 0x30000000 CERyes, and neither bit set gives an empty column; importCsv maps the same
        // words back.
        switch (portFlags & 0x30000000) {
          case 0x10000000:
            cer = "CERno";
            break;

          case 0x20000000:
            cer = "CERlocal";
            break;

          case 0x30000000:
            cer = "CERyes";
            break;

          default:
            cer = "";

        }

        // When the low four status bits equal 3 the type column starts with NM, so a type name abc
        // is written as NMabc, and importCsv strips the nm prefix again after lowercasing.
        if ((entry.getStatusFlags() & 15) == 3) {
          type = "NM";
        }
        else {
          type = "";
        }

        portA = entry.getPort(1);
        portB = null;

        // The device family in bits 0xF000 decides where the type name, second port, note and ldev
        // come from; any other family leaves the second port unset and those columns empty apart
        // from an NM prefix.
        switch (portFlags & 0xF000) {
          case 4096:
            type += entry.getField(15);
            portB = entry.getPort(2);
            note = entry.getField(17);
            break;

          case 8192: {
            note = entry.getField(16);
            ldev = entry.getField(17);

            DeviceType fibreType = DeviceType.findByCode(portFlags);

            type += fibreType.getName();
            portB = entry.getPort(2);
            break;
          }

          case 12288: {
            DeviceType devType = DeviceType.findByCode(portFlags);

            type += devType.getName();

            // Only when bits 0xFF0 of the flags equal 64 does this family fill the note column
            // from field 16.
            if ( (portFlags & 0xFF0) == 64) {
              note = entry.getField(16);
            }
            portB = entry.getPort(2);

            break;
          }
        }

        // Column order matches the layout read back by importCsv
        writer.write(quoteCsv(entry.getField(0)));
        writer.write(',');
        writer.write(quoteCsv(entry.getField(1)));
        writer.write(',');
        writer.write(quoteCsv(entry.getField(2)));
        writer.write(',');
        writer.write(quoteCsv(entry.getField(3)));
        writer.write(',');
        writer.write(quoteCsv(entry.getPort(1).getIpAddress()));
        writer.write(',');
        // Without a second port the column stays empty but its comma is still written, so every
        // row keeps the same column positions.
        if (portB != null) {
          writer.write(quoteCsv(portB.getIpAddress()));
        }
        writer.write(',');
        writer.write(cer);
        writer.write(',');
        writer.write(quoteCsv(type));
        writer.write(',');
        writer.write(quoteCsv(portA.getInterfaceName()));
        writer.write(',');
        if (portB != null) {
          writer.write(quoteCsv(portB.getInterfaceName()));
        }
        writer.write(',');
        // Two commas in a row leave the eleventh column empty, putting ldev and note in the
        // twelfth and thirteenth positions.
        writer.write(',');
        writer.write(ldev);
        writer.write(',');
        writer.write(note);
        writer.newLine();
      }
      Log.flush();
      writer.close();
    }
    catch (RuntimeException rx) {
      new ErrorReporter(rx);
    }
    catch (Exception ex) {
      Log.log(602, "EXPORT FAILED! - " + ex);
    }
    finally {
      closeQuietly(writer);
    }
  }

  /**
   * Reads a CSV file line by line, splits each line into at most 13 fields, picks the device class
   * from the model column and creates that device, then applies interface names, CER state, site
   * and NM flags and writes the record.
   */
  public void importCsv(String path)
  {
    boolean inQuotes = false;
    boolean updated = false;
    StringBuffer buffer = null;
    String inLine = "";
    String[] fields = null;
    int charNr = 0;
    int fieldNr = 0;
    String part = "";
    BufferedReader reader = null;

    try {
      // The registry is reset and its cache turned off before any device is created; the cache is
      // turned back on only after the last line.
      DataStoreRegistry.reset();
      DataStoreRegistry.setCacheEnabled(false);
      fields = new String[13];

      buffer = new StringBuffer(50);
      reader = new BufferedReader(new FileReader(path));

      while ( (inLine = reader.readLine()) != null) {
        if (Settings.isFlagSet(16)) {
          Log.log(406, "line: " + inLine);
        }

        // Every slot is reset to an empty string, so columns missing from a short line never keep
        // the previous line's values.
        for (int i = 0; i < fields.length; i++) {
          fields[i] = part;
        }

        fieldNr = 0;
        inQuotes = false;

        // Splits on commas outside double quotes; quote characters are dropped and only toggle the
        // quoted state, so a,"b,c",d yields a, b,c and d. Scanning stops once 13 fields are
        // filled, so text after the thirteenth comma is ignored.
        for (charNr = 0; (charNr < inLine.length()) && (fieldNr < fields.length);
             charNr++) {
          char ch = inLine.charAt(charNr);

          if (ch == '\"') {
            inQuotes = !inQuotes;
            continue;
          }

          if (inQuotes || (ch != ',')) {
            buffer.append(ch);
          }
          else {
            if (fieldNr < fields.length) {
              fields[fieldNr] = buffer.toString();
              fieldNr++;
              buffer.setLength(0);
            }
          }
        }
        // The text after the last comma becomes the final field; a line with no commas yields one
        // field.
        if (fieldNr < fields.length) {
          fields[fieldNr] = buffer.toString();
          fieldNr++;
        }
        buffer.setLength(0);

        // Lines with fewer than five fields, including blank lines, which give one empty field,
        // are skipped.
        if (fieldNr < 5) {
          // Too few fields to describe a device
          continue;
        }

        String ip1 = fields[0];
        String ip2 = fields[1];
        String alias = fields[2];
        String site = fields[3];
        String serial = fields[4];
        String note = fields[5];
        String model = "unknown";
        String cerNr = "";
        String intf1 = "";
        String intf2 = "";
        String noteC = "";
        String hwPw = "";

        updated = false;
        // The optional columns present depend on the number of fields in the line
        switch (fieldNr) {
          case 13:
            hwPw = fields[12];
            // no break
          case 12:
            noteC = fields[11];
            cerNr = fields[6];
            // no break
          case 10:
            intf1 = fields[8];
            intf2 = fields[9];
            // no break
          case 8:
            model = fields[7];
            break;

          case 7:
            model = fields[6];
            break;

          default:
            break;
        }

        model = model.trim().toLowerCase();

        String modName = model;
        // For a model nmabc the type lookup uses abc, and the NM status bits are set further down.
        boolean netMon = model.startsWith("nm");

        if (netMon) {
          modName = model.substring(2);
        }

        DeviceType devType = DeviceType.findByName(modName);
        int deviceType = devType.getCode();

        if (Settings.isFlagSet(1)) {
          Log.log(46408, "Import type " + modName + " as " + devType.getDescription());
        }

        Device newDev = null;

        // The family bits 0xF000 of the looked-up code choose the device class; codes outside
        // 4096, 8192 and 12288 are logged and the line is skipped.
        switch (deviceType & 0xf000) {
          case 4096:

            newDev = new DfDevice(ip1, ip2, site, modName, serial, note);

            if (intf2.length() > 0) {
              HostIpEntry portB = newDev.getPort(2);
              if (portB != null) {
                updated = true;
                portB.setInterfaceName(intf2);
                DataStoreRegistry.writeRecord(portB);
              }
            }
            // An empty or absent hwPw column is stored as None in field 17.
            if ((hwPw == null) || (hwPw.length() < 1)) {
              hwPw = "None";
            }
            newDev.setField(17, hwPw);

            break;
          case 8192:

            newDev = new FibreDevice(ip1, ip2, alias, site, serial, note, hwPw);

            newDev.modifyStatus(4080, (deviceType & 0xff0));

            if (noteC.length() < 1) {
              noteC = "None";
            }
            newDev.setField(17, noteC);

            updated = true;
            break;

          case 12288:
            switch (deviceType) {
              case 12320:
                // The eNAS (0x3020): the store reads its records (type 0x132) as NasDevice.

                newDev = new NasDevice(ip1, ip2, site, serial, note);
                break;

              case 12336:

                newDev = new HdiDevice(ip1, ip2, site, serial, note);
                break;

              case 12352:

                newDev = new NasDevice(ip1, ip2, site, serial, hwPw);
                break;

              default:
                Log.log(107, "Ignoring!: " + inLine);
                break;
            }
            break;

          default:
            Log.log(107, "Ignoring!: " + inLine);
            break;
        }

        // No device was created for an unhandled code, so nothing else on the line is applied.
        if (newDev == null) {
          continue;
        }

        if (intf1.length() > 0) {
          HostIpEntry portA = newDev.getPort(1);
          if (portA != null) {
            updated = true;
            portA.setInterfaceName(intf1);
            DataStoreRegistry.writeRecord(portA);
          }
        }

        // Maps the CER column back to the status bits exportCsv reads, ignoring case; for CERlocal
        // the bits become 0x20000000, and any other text leaves them as they are.
        int cerCode = 0;

        if ("cerlocal".equalsIgnoreCase(cerNr)) {
          cerCode = 0x20000000;
        }
        else if ("cerno".equalsIgnoreCase(cerNr)) {
          cerCode = 0x10000000;
        }
        else if ("ceryes".equalsIgnoreCase(cerNr)) {
          cerCode = 0x30000000;
        }

        if (cerCode != 0) {
          newDev.modifyStatus(0x30000000, cerCode);
          updated = true;
        }

        // Without a site, modifyStatus is given mask 15 and value 3, as in the NM case below, and
        // field 4 is set to No Site-ID.
        if ( (site == null) || (site.length() < 1)) {
          newDev.modifyStatus(15, 3);
          newDev.setField(4, "No Site-ID");
          updated = true;
        }

        newDev.setField(15, modName);
        // Field 15 (and 17 above) changed after construction, so the record is written again.
        updated = true;

        if (netMon) {
          newDev.modifyStatus(15, 3);
          updated = true;
        }
        // Since updated is set unconditionally above, each created device record is written here
        // after its later changes.
        if (updated) {
          DataStoreRegistry.writeRecord(newDev);
        }
        Log.flush();
      }

      DataStoreRegistry.setCacheEnabled(true);

      reader.close();
    }
    catch (RuntimeException rx) {
      Log.log(604, "RunTime Exception: " + inLine);
      new ErrorReporter(rx);
    }
    catch (Exception ex) {
      Log.log(605, "Exception: " + inLine);
      System.out.println("EXCEPTION! " + ex);
    }
    finally {
      closeQuietly(reader);
    }
  }

  private String translateName(String name)
  {
    if (name.length() < 1) {
      return "";
    }

    String[] list = SecretStore.getNamesByType(1);
    int i = 0;
    SecurityCommunityGroup group = null;

    for (i = 0; i < list.length; i++) {
      group = (SecurityCommunityGroup) SecretStore.getItem(list[i]);
      if (group.getFieldText(1).equals(name)) {
        return group.getFieldText(0);
      }
    }
    // NOT FOUND! Create new reference
    group = new SecurityCommunityGroup(name);
    SecretStore.addItem(group);
    return name;
  }

  private String translateValue(String type, String name)
  {
    if ( (type.length() < 1) || (name.length() < 1)) {
      return "";
    }

    String[] list = SecretStore.getNamesByType(4);
    SecuritySnmpV3 user = null;
    int i = 0;

    for (i = 0; i < list.length; i++) {
      user = (SecuritySnmpV3) SecretStore.getItem(list[i]);
      if ( (user.getFieldText(1).equals(type)) &&
          (user.getFieldText(2).equals(name))) {
        return user.getFieldText(0);
      }
    }
    // Not found! Create new ref.
    user = new SecuritySnmpV3(type);
    user.setField(2, name);
    SecretStore.addItem(user);
    return type;
  }

  /**
   * Wraps text in double quotes only when it contains a comma, so a,b becomes "a,b"; text without
   * commas is returned unchanged.
   */
  private String quoteCsv(String text)
  {
    StringBuffer buffer = null;

    if (text.indexOf(',') < 0) {
      return text;
    }

    buffer = new StringBuffer(text.length() + 2);
    buffer.append('\"');
    buffer.append(text);
    buffer.append('\"');
    return buffer.toString();
  }

  /**
   * Null-safe close that swallows IOException, for finally blocks where the stream may never have
   * been opened.
   */
  private static void closeQuietly(Closeable stream)
  {
    if (stream == null) {
      return;
    }
    try {
      stream.close();
    }
    catch (IOException ex) {
      // Nothing more can be done with a stream that fails to close.
    }
  }
}
