/*
 * Defines the abstract base for fixed-layout record fields, plus static helpers that work over
 * arrays of them. Subclasses supply length, data type, byte output and stream read/write.
 * reportProblems, describeDataStoreLayout, readAll and writeAll walk the array in its own order.
 * describeReportLayout, totalLength, buildRecord and writeRecord instead walk an index array.
 * buildRecord sizes a byte array from totalLength plus the header and CR LF, then writeRecord
 * fills it field by field. The describe methods emit HTML tables whose offsets are running sums of
 * the same lengths, so a layout page matches the bytes actually produced.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Vector;

/**
 *  Data storage conversion base class.
 */
abstract class DataField
{

    /**
     *  Basic storage is always treated as String as far as possible
     */
    DataField(String desc)
    {
        // The description labels the field in layout tables, problem messages and read/write
        // failure logs.
        description = desc;
    }

    /**
     *  Whether the field is visible to the given service.
     */
    boolean isVisible(HttpRequest service)
    {
        // Defaults to hidden; subclasses override to expose a field to a request.
        return false;
    }

    /**
     *  Set to make this field flag its report as alarming.
     */
    boolean isAlarming()
    {
        // When true, reportProblems sets the trigger's flagged marker regardless of the field's
        // kind.
        return false;
    }


    /**
     *  Report conditions affected by this field's content.
     */
    static void reportProblems(ReportTrigger watch, DataField[] fieldset, String category)
    {
        // Null entries are skipped. An alarming field sets flagged. Only warning and error kinds
        // add a message, such as "Disk Temp" for category "Disk" and description "Temp". Info and
        // fatal kinds, including the default from getKind, add no text.
        DataField field;
        for (int scan=0; scan<fieldset.length; scan++)
        {
            field = fieldset[scan];
            if (field != null)
            {
                if (field.isAlarming()) watch.flagged = true;

                switch (field.getKind())
                {
                case SEVERITY_WARNING:  watch.addWarning(category + ' ' + field.description); break;
                case SEVERITY_ERROR:    watch.addError  (category + ' ' + field.description); break;
                }
            }
        }
    }

    /**
     *  Get value as text.
     */
    String toText()
    {
        // Falls back to the object's toString unless a subclass overrides it.
        return toString();
    }

    String getValueText()   {return "";}

    /**
     * The base kind is fatal, which reportProblems' switch passes over without adding a message.
     */
    int getKind() {return SEVERITY_FATAL;}

    abstract FieldType getDataType();

    /**
     * In the datastore layout this doubles the shown length; in the report layout it only marks
     * the row with the statusError style.
     */
    boolean isDoubledLength()   {return false;}


    /**
     *  Describe storage layout.
     */
    static String describeDataStoreLayout(DataField[] fields, char dstype, String name)
    {
        // The first row is the 2-byte datastore type at offset 0, so fields start at offset 2.
        // Each non-null field adds getLength(false), doubled when isDoubledLength holds. For
        // example, a 4-byte doubled field occupies offsets 2 to 9, and the next starts at 10
        // (0x000A). Null entries add no row and do not advance the offset.
        int       offset = 0;
        StringBuffer buf = new StringBuffer();
        int         len  = 0;

        buf.append("<h2> DataStore Layout: " + name + "</h2>\n");
        buf.append("<p><table>\n");
        buf.append("<tr> <th colspan=2>Offset</th> <th>Length</th> <th>Field</th> \n");

        len = 2;
               buf.append("<tr> <td> 0x");
               buf.append(DfUtils.toHex(offset,4));
               buf.append("</td><td align=\"right\">");
               buf.append(offset);
               buf.append("</td><td align=\"right\">");
               buf.append(len);
               buf.append("</td><td>");
               buf.append("DataStore Type [0x");
               buf.append(DfUtils.toHex(dstype, 2));
               buf.append("] ");
               buf.append("</td></tr>");

        offset += len;

        for (int scan=0; scan<fields.length; scan++)
        {
            len = 0;
            if (fields[scan] != null)
            {
                len = fields[scan].getLength(false);
                boolean d = fields[scan].isDoubledLength();
                if (d) len *= 2;

                buf.append("<tr> <td> 0x");
                buf.append(DfUtils.toHex(offset,4));
                buf.append("</td><td align=\"right\">");
                buf.append(offset);
                buf.append("</td><td align=\"right\">");
                buf.append(len);
                buf.append("</td><td>");

                buf.append(fields[scan].getDescription());
                if (d) buf.append(" (*2)");
                buf.append("</td></tr>");

                offset += len;
            }

        }

        buf.append("</table></p>\n");

        return buf.toString();
    }



    /**
     *  @return true if row was appended
     */
    boolean appendDetail(StringBuffer buf)
    {
        return false;
    }

    /**
     *  Describe report layout.
     *  @param  report Report prefix
     *  @param name       Test title etc
     */
    static String describeReportLayout(DataField[] fields,
                                       short[]      order,
                                       String      report,
                                       String        name)
    {
        // The header row is as long as the report prefix. Fields follow in the order given by the
        // index array, using getLength(true). For example, header "RPT" plus fields of 5 and 10
        // gives offsets 3 and 8, CR LF at 18, and a total of 20. That total matches the array
        // buildRecord allocates for the same inputs.
        int       offset = 0;
        StringBuffer buf = new StringBuffer();
        int         len  = 0;

        buf.append("<h2> Report Layout: " + name + "</h2>\n");
        buf.append("<p><table>\n");
        buf.append("<tr> <th colspan=2>Offset</th> <th>Length</th> <th>Description</th></tr> \n");

        len = report.length();
               buf.append("<tr> <td> 0x");
               buf.append(DfUtils.toHex(offset,4));
               buf.append("</td><td align=\"right\">");
               buf.append(offset);
               buf.append("</td><td align=\"right\">");
               buf.append(len);
               buf.append("</td><td>");
               buf.append("Report header \"");
               buf.append(report);
               buf.append('\"');
               buf.append("</td></tr>");

        offset += len;
        boolean d;

        for (int scan=0; scan<order.length; scan++)
        {
            len = 0;
            short code = order[scan];
            if (fields[code] != null)
            {
                // Unlike the datastore layout, a doubled field's length is not multiplied here.
                len   = fields[code].getLength(true);
                d = fields[code].isDoubledLength();

                buf.append("<tr> <td> 0x");
                buf.append(DfUtils.toHex(offset,4));
                buf.append("</td><td align=\"right\">");
                buf.append(offset);
                buf.append("</td><td align=\"right\">");
                buf.append(len);
                buf.append("</td>");

                if (d) buf.append("<td class=statusError>");
                else   buf.append("<td>");

                buf.append(fields[code].getDescription());
                buf.append("</td></tr>");

                offset += len;
            }

        }


        buf.append("<tr> <td> 0x");
        buf.append(DfUtils.toHex(offset,4));
        buf.append("</td><td align=\"right\">");
        buf.append(offset);
        buf.append("</td><td align=\"right\">");
        buf.append(2);
        buf.append("</td><td>");
        buf.append("CR LF");
        buf.append("</td></tr>");
        offset += 2;

        buf.append("</table>\n");

        buf.append("<br>Total Record Length: "+ offset + " bytes");


        /*
         *  List details for all enums
         */
        boolean p = false;
        // After the table, every listed field may append its own detail section, such as an enum
        // value table.
        for (int scan=0; scan<order.length; scan++)
        {
            short code = order[scan];
            if ((fields[code] != null) && fields[code].appendDetail(buf))
            {
                p = true;
            }
        }



        return buf.toString();
    }


    /**
     *  Describe XML Layout.
     */
    static String describeXmlLayout(DataField[] fields, int[] order, String name, String parent)
    {
        DataField field;
        Vector subsect = new Vector();
        boolean  hasEnum = false;

        // A null order means every field in array order, so every entry of fields must then be
        // non-null, because getDescription is called on each one directly.
        if (order == null)
        {
            order = new int[fields.length];
            for (int scan=0; scan<fields.length; scan++) order[scan] = scan;
        }

        StringBuffer buf = new StringBuffer();

        buf.append("<h2> XML Report Layout: " + name + "</h2>\n");
        buf.append("<p>" + name + " is a subsection of " + parent);
        buf.append("\n<br>There is one element each of the following types: </p> \n");
        buf.append("<p><table>\n");


        // Step 1: list all elements simply relying on their data type,
        // collecting a list of all enums and special data types.
        for (int scan=0; scan<order.length; scan++)
        {
            field = fields[order[scan]];

            buf.append("<tr><th>" + field.getDescription() + "<th>");

            switch (field.getDataType())
            {
            // Both enum types are cast to FieldEnum. When it cannot write its values inline, the
            // field is queued so its detail table follows the main table.
            case typeEnumIndex:
            case typeEnum:
                // Enum fields must be FieldEnum instances. Those that cannot show their
                // values inline are collected and described after the table.
                if (!((FieldEnum) field).writeValueCells(buf))
                {
                    subsect.add(field);
                    buf.append("<td>See following table: " + field.getDescription() + "</td>");
                }
                break;

            case typeSnum:
                // Snum fields are cast to SnumField and follow the same inline-or-queued rule as
                // enums.
                if (!((SnumField) field).writeHtmlCells(buf))
                {
                    subsect.add(field);
                    buf.append("<td>See following table</td>");
                }
                break;


            // Other data types get only the name cell in their row.
            case typeString:
                buf.append("<td>max. length=" + field.getMaxLength() + "</td>");
                break;
            }

            buf.append("</tr>\n");
        }
        buf.append("</table></p>\n");

        // Step 2: append details of the collected fields.
        for (Iterator iter = subsect.iterator(); iter.hasNext();)
            ((DataField) iter.next()).appendDetail(buf);

        return buf.toString();
    }


    /**
     * The flag selects the report-record length (true) or the datastore length (false); the two
     * may differ.
     */
    abstract int getLength(boolean report);

    abstract void read(RandomAccessFile stream) throws IOException;

    /**
     *  Load all fields from File Stream
     */
    static void readAll(DataField[] fields, RandomAccessFile stream) throws IOException
    {
        // With no stream, nothing is read and no error is raised.
        if (stream == null) return;
        int     scan = 0;

        try
        {
        // Fields are read in array order, skipping nulls, so the file layout must match the order
        // writeAll uses.
        for (scan=0; scan<fields.length; scan++)
            if (fields[scan] != null) fields[scan].read(stream);

        }
        catch (IOException ex)
        {
            // The loop index is declared outside the try so the failing field can be named. The
            // file pointer is logged in hex, and the exception is rethrown.
            Logger.log(90601,"FAILED TO READ FIELD: " + fields[scan].description +
                                           " AT 0x" + DfUtils.toHex(stream.getFilePointer(), 8) + " - " + ex);
            throw ex;
        }
    }


    /**
     * Returns the number of bytes written; writeRecord adds it to the running offset.
     */
    abstract int writeBytes(byte[] buf, int start);

    /**
     * There is no null check, so every index in order must refer to a non-null field.
     */
    static int totalLength(DataField[] fields, short[] order)
    {
        int    size = 0;

        for (int scan=0; scan<order.length; scan++)
            size += fields[order[scan]].getLength(true);

        return size;
    }


    /**
     *  Build a record: header, fields and a CR LF terminator.
	 *	The length of <em>dall</em> must include the length of the <em>header</em>
	 *	and two bytes for the line terminator.
     */
    static byte[] buildRecord(String header, DataField[] fields, short[] order)
    {
		// allow for header, fields and line termination bytes
        byte[]     rc = new byte[ totalLength(fields, order) + header.length() + 2 ];

        // The header fills the first header.length() bytes, and the fields are written directly
        // after it.
        DfUtils.copyStringPadded(header, rc, 0, header.length());
        writeRecord(rc, header.length(), fields, order);

        return rc;
    }

    /**
     *  return offset after the written record.
     */
    static int writeRecord(byte[] dall, int start, DataField[] fields, short[] order)
    {
        int       p = 0;

        // Each field writes at the current offset and advances it by the byte count it returns.
        // For example, starting at 3 with fields of 5 and 10, CR goes at 18 and LF at 19, and 20
        // is returned. The array must have room, as buildRecord guarantees.
        for (int scan=0; scan<order.length; scan++)
            start += fields[order[scan]].writeBytes(dall, start);


        // CR then LF end the record; describeReportLayout counts these same 2 bytes.
        dall[start++] = 13;
        dall[start++] = 10;
        return start;
    }




    /**
     *  Set a value.
     */
    abstract void setValue(String value);

    /**
     *  Get the maximum length or value.
     */
    long getMaxLength()            {return 0L;}

    String getDescription()     {return description;}


    /**
     *  Informational condition.
     */
    static final int SEVERITY_INFO      = 1;

    /**
     *  Higher priority condition.
     */
    static final int SEVERITY_WARNING   = 2;

    /**
     *  Serious problem.
     */
    static final int SEVERITY_ERROR     = 3;

    /**
     *  Serious problem.  Error is unacceptable and indicated failure condition.
     */
    static final int SEVERITY_FATAL     = 4;


    abstract void write(RandomAccessFile stream) throws IOException;

    boolean isEnabled()     {return true;}

    /**
     * Mirrors readAll: array order, nulls skipped, and a failing field is logged with the file
     * pointer and then rethrown.
     */
    static void writeAll(DataField[] fields, RandomAccessFile      stream) throws IOException
    {
        if (stream == null) return;

        int     scan = 0;
        try
        {
        for (scan=0; scan<fields.length; scan++)
            if (fields[scan] != null) fields[scan].write(stream);
        }

        catch (IOException ex)
        {
            Logger.log( 90602,"FAILED TO WRITE FIELD: " + fields[scan].description +
                        " AT 0x" + DfUtils.toHex(stream.getFilePointer(), 8) + " - " + ex);

            throw ex;
        }
    }
    // +========================================================================+
    // |                                                                        |
    // |                   I N T E R N A L   S T U F F                          |
    // |                                                                        |
    // +========================================================================+










    protected int             length;
    protected String    description;


    static private DecimalFormat COUNT_FORMAT =  new DecimalFormat("####0");

    private static final int DEFAULT_TIMEOUT_MS  = 90000;
}
