/*
 * Renders an HTML page for one equipment device record: a device summary, timestamps, an optional
 * trigger row, an optional status block, then equipment and alarm tables and an e-mail test form.
 * The device comes from one of two places: the "ref" request parameter, looked up in DataStore, or
 * a device object handed in along with an output buffer. writeBody then drives the sections in a
 * fixed order through the inherited write and table helpers. A null device makes writeBody emit an
 * error paragraph and stop, so the section writers can assume a device is present.
 */
package hds.hitrack.dfmon;

import java.util.Iterator;
import java.util.LinkedList;

final class EquipmentDevicePage extends HtmlPage {

    private static final int TIMEOUT_MS = 90000;

    // Device shown on this page and its datastore reference
    private EquipmentDevice device;
    /**
     * Datastore address of the device, passed to the e-mail test form; it stays 0 when the second
     * constructor gets null or a device that is not an EquipmentDevice.
     */
    private long deviceRef;

    // Whether the "dismetrics" feature is enabled; resolved on first use
    protected TriState mode;


    EquipmentDevicePage(HtmlService service) {
        super(service);
        resetMode();
        // Long.parseLong throws NumberFormatException when the parameter text is not a decimal
        // number, so the page cannot be built without a numeric ref.
        deviceRef = Long.parseLong(getParam("ref"));
        device = (EquipmentDevice)DataStore.getRecordAt(deviceRef);
    }

    EquipmentDevicePage(StringBuffer html, Device source) {
        super(html);
        resetMode();
        // A source that is not an EquipmentDevice fails the cast; the catch leaves device null so
        // writeBody reports an invalid reference instead of throwing.
        try {
            device = (EquipmentDevice)source;
            if (device != null) deviceRef = device.getAddress();
        }catch (ClassCastException e) {
            device = null;
        }
    }

    private void resetMode() {
        mode = TriState.notSet;
    }

    /**
     * Replaces the five HTML-special characters with entities and copies every other character,
     * e.g. a<b & "c" becomes a&lt;b &amp; &quot;c&quot;; only the trigger text goes through it.
     */
    private static String escapeHtml(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    protected void writeDeviceSection() {
        String[] headings = {"Name", "Location", "Site ID.", "Serial", "Status"};
        String[] headings2 = {"Created", "Modified", "Last Reported Failure", "Last Communication"};

        writeCaptionedTable("Device", headings);
        // Cells follow the headings: field 0, field 1, then field 3 under Site ID. and field 2
        // under Serial.
        write("<tr><td>" + formatValue(device.getField(0)) +
              "</td><td>" + formatValue(device.getField(1)) +
              "</td><td>" + formatValue(device.getField(3)) +
              "</td><td>" + formatValue(device.getField(2)) +
              "</td>");

        // The low four bits of the status flags pick the CSS class of the Status cell, e.g. flags
        // 0x23 give 3 and so notMonitored; codes 2 and 5 share badTime, and 0 or 6 to 15 get a
        // plain cell.
        switch (device.getStatusFlags() & 0xf) {
            case 1: write("<td class=goodStatus>");
                break;
            case 4: write("<td class=badStatus>");
                break;
            case 2:
            case 5: write("<td class=badTime>");
                break;
            case 3: write("<td class=notMonitored>");
                break;
            default: write("<td>");
        }

        write(formatValue(device.getField(4)) + "</td></tr>");
        write("</table></p>\n\r\n");

        writeCaptionedTable("Timestamps", headings2);

        write("<tr><td>" + DfUtils.formatDate(device.getDate2(9), DfUtils.SLASH_DATE_TIME) +
              "</td><td>" + DfUtils.formatDate(device.getDate2(10), DfUtils.SLASH_DATE_TIME) +
              "</td><td>" + DfUtils.formatDate(device.getDate2(11), DfUtils.SLASH_DATE_TIME));
        // Same low-four-bit test as above: a not-monitored device gets its Last Communication cell
        // (date 7) marked with the notMonitored class.
        if ((device.getStatusFlags() & 0xf) == 3) {
            write("</td><td class=notMonitored>");
        }else {
            write("</td><td>");
        }
        write(DfUtils.formatDate(device.getDate2(7), DfUtils.SLASH_DATE_TIME) + "</td>" + "</tr>");
        write("</table></p>\n\r\n");


        String trigger = device.getField(5);
        // The trigger row appears only for a non-empty field 5, and its text is escaped because it
        // is placed straight into the cell markup.
        if (trigger != null && trigger.length() > 0) {
            write("<p><table border>");
            write("<tr><th>Last Report Trigger: </th>");
            write("<td>" + escapeHtml(trigger) + "</td>" + "</tr>");
            write("</table></p>\n");
        }
    }

    @Override
    protected void writeBody() {
        // The header is written even without a device, using an empty title, so the error
        // paragraph still follows a header.
        writeHeader(device == null ? "" : device.getField(-10));

        if (device == null) {
            write("<p> <strong>LOGIC ERROR!</strong>\n");
            write("<br>Supplied reference was invalid.</p>\n");
            return;
        }

        writeDeviceSection();
        // On first use the mode is resolved from the featureSet setting. If it contains
        // dismetrics, mode becomes setTrue and control falls through into the setTrue case to
        // render the current status. Otherwise mode becomes setFalse, which has no case and writes
        // nothing.
        switch(mode) {
            case notSet: mode = ConfigManager.getStringOrDefault("featureSet", "").indexOf("dismetrics") >= 0 ? TriState.setTrue : TriState.setFalse;
                if (mode == TriState.setFalse) break;
            case setTrue: {
                write(device.currentStatus.renderHtml());
                break;
            }
        }
        writeEquipment();
        writeAlarms();

        writeEmailTestForm(deviceRef);

    }


    private void writeAlarms() {
        Alarm tempAlarm;
        FieldDescriptor cell;
        LinkedList alarms = device.getAlarms();
        if (alarms.size() < 1) {
            write("<p><strong>No Alarm Entries.</strong></p>\n");
            return;
        }
        // Field indexes of the alarm columns in display order; the headings are taken from the
        // first alarm's field names, so all alarms are assumed to share one layout.
        int[] indexes = {2, 1, 10, 3, 4, 5, 6, 7, 9};

        Iterator iter = alarms.iterator();
        tempAlarm = (Alarm)alarms.get(0);

        String[] headings = new String[indexes.length];
        for (int i = 0; i < indexes.length; i++) headings[i] = tempAlarm.getFieldRef(indexes[i]).name;

        writeCaptionedTable("Alarms", headings);

        while (iter.hasNext()) {
            tempAlarm = (Alarm)iter.next();
            write("<tr>");
            for (int i = 0; i < indexes.length; i++) {
                write("<td>");
                cell = tempAlarm.getFieldRef(indexes[i]);
                // Each cell shows the descriptor's units member through formatValue.
                write(formatValue(cell.units) + "</td>" + "\n");
            }
            write("</tr>");
        }
        write("</table></p>\n");
    }

    private void writeEquipment() {
        FieldDescriptor cell;

        LinkedList equipment = device.getEquipment();
        if (equipment.size() < 1) {
            write("<p><strong>No Equipment Entries.</strong></p>\n");
            return;
        }

        int[] indexes = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};

        Equipment equipmentObject;
        Iterator iter = equipment.iterator();
        boolean[] keep = new boolean[indexes.length];
        String temp;

        // Keep only the columns that have a value in at least one entry
        while (iter.hasNext()) {
            equipmentObject = (Equipment)iter.next();
            for (int i = 0; i < indexes.length; i++) {
                // Once a column is marked it is not looked up again; a value made of just two
                // double-quote characters counts as empty.
                if (!keep[i]) {
                    temp = equipmentObject.getFieldValue(indexes[i]);
                    if (temp != null && temp.length() > 0 && !(temp.equals("\"\""))) keep[i] = true;
                }
            }
        }

        // Compress list of indexes...
        int count = 0;
        for (int i = 0; i < keep.length; i++) {
            if (keep[i]) count++;
        }

        // The second pass copies the kept indexes in their original order, e.g. if only fields 1
        // and 3 ever hold values, newIndexes is {1, 3}. With none kept, the table has no columns
        // and each entry gives an empty row.
        int[] newIndexes = new int[count];
        count = 0;
        for (int i = 0; i < keep.length; i++) {
            if (keep[i]) newIndexes[count++] = indexes[i];
        }


        String[] headings = new String[newIndexes.length];
        equipmentObject = (Equipment)equipment.get(0);
        // Headings come from the first entry, so all entries are assumed to share field names.
        for (int i = 0; i < newIndexes.length; i++) headings[i] = equipmentObject.getField(newIndexes[i]).name;

        writeCaptionedTable("Equipment", headings);
        iter = equipment.iterator();
        while (iter.hasNext()) {
            equipmentObject = (Equipment)iter.next();
            write("<tr>");
            for (int i = 0; i < newIndexes.length; i++) {
                cell = equipmentObject.getField(newIndexes[i]);
                // A descriptor size of 3 marks the cell with the statusError class.
                switch(cell.size) {
                    case 3: write("<td class=statusError>");
                        break;
                    default: write("<td>");
                }
                write(formatValue(cell.units) + "</td>" + "\n");
            }
            write("</tr>");
        }


        write("</table></p>\n");

    }

}
