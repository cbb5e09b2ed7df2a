/*
 * Renders a device page for a blade server, either in reply to an HTTP request or into a supplied
 * buffer for one given device. writeDetails emits eight entry tables in a fixed order, then a dump
 * section when a request is present. writeBody first acts on a posted 'Fetch Dump' command and
 * then hands rendering to the parent. writeSystemTable writes a name/value row for each described
 * system field.
 */
package hds.hitrack.dfmon;

/**
* Device display page for a blade server.
*/
final class HardwareStatusPage extends FibreDevicePage {

    private final static int timeout = 90000;
    private boolean rendered[];

    HardwareStatusPage( HtmlService http){
        super( http, 176);
        title = "Northwind Symphony Blade Server Display";
    }

    HardwareStatusPage( StringBuffer out, FibreDevice pc){
        super( out, pc, 176);
        title = "Northwind Symphony Blade Server Display";
    }       //print to buffer

    @Override
    protected void writeDetails(){
        addBladeTable();
        addManagementTable();
        addSwitchTable();
        addIoTable();
        addFanTable();
        addPowerSupplyTable();
        addPciTable();
        addPciRiserTable();
        // The dump section needs a request. Without one, the page details end after the PCI-riser
        // table.
        if( request != null)
            addDumpRequest();
    }       //writeDetails

    private void addBladeTable(){
        // The schema lists the column numbers to show, and the third argument picks the entry
        // table. Blade is table 0, and the other seven tables use 1 through 7.
        int schema[] = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
        writeEntryTable( "Blade Table", schema, 0, true);
    }

    private void addFanTable(){
        int schema[] = { 1, 2, 3, 4, 5 };
        writeEntryTable( "Fan Module Table", schema, 4, true);
    }       //fan module table

    /**
     * requestDump(false, ...) is asked without starting anything. True shows the form, false shows
     * the in-progress message. The form posts cmd=Fetch Dump with the device reference, which
     * writeBody handles.
     */
    private void addDumpRequest(){
        SymphonySys Sys = (SymphonySys)entries;
        if( Sys.requestDump( false, device)){
            write( "<p>Request a dump file be produced and sent to the report center.<br>"
            +"<form method=post action=\"CGI-SYMPHONY\">\n"
            +"<input type=\"hidden\" name=\"ref\" value=\"" + device.getReference() + "\">\n"
            +"<p><input type=\"submit\" name=\"cmd\" value=\"Fetch Dump\"></p>\n"
            +"</form></p>\n");
        } else
            write( "<p>A Dump File is currently being produced</p>");
    }       //addDumpRequest

    private void addIoTable(){
        int schema[] = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};
        writeEntryTable( "IO Module Table", schema, 3, true);
    }       //iomodule table

    private void addManagementTable(){
        int schema[] = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
        writeEntryTable( "Management Module Table", schema, 1, true);
    }       //management module table

    private void addPciTable(){
        int schema[] = { 1, 2, 3, 4, 5 };
        writeEntryTable( "PCI Table", schema, 6, true);
    }       //pci table

    private void addPciRiserTable(){
        int schema[] = { 1, 2, 3, 4, 5, 6 };
        writeEntryTable( "PCI-Riser Table", schema, 7, true);
    }       //pci-riser table

    @Override
    void writeBody(){
        // Only a POST whose cmd is 'fetch dump', compared case-insensitively, starts a dump with
        // requestDump(true, ...). Any other posted value is only logged, and the page is rendered
        // by the parent's writeBody in every case.
        if( request != null && request.getRequestMethod().equalsIgnoreCase("post")){
            String cmd = getParam( "cmd");
            if( "fetch dump".equalsIgnoreCase( cmd)){
                SymphonySys Sys = (SymphonySys)device.getSystemData();
                boolean started = Sys.requestDump( true, device);
                Logger.log( 90100, "Fetch Started? " + started);
            } else
                Logger.log( 90600, "No Command !");
        }
        super.writeBody();
    }       //override to handle post-form submission


    private void addPowerSupplyTable(){
        // Column 3 is left out of the power-supply table. Every other schema here runs
        // consecutively from 1.
        int schema[] = { 1, 2, 4, 5, 6, 7, 8, 9 };
        writeEntryTable( "PS (Power Supply) Table", schema, 5, true);
    }       //pstable

    private void addSwitchTable(){
        int schema[] = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 };
        writeEntryTable( "Switch Module Table", schema, 2, true);
    }       //switch module table

    @Override
    protected void writeSystemTable(){
        // The flag array is recreated on each call and sized by the same getFieldSize(-5) as the
        // loop bound, so every index f is in range.
        rendered = new boolean[entries.getFieldSize( -5)];
        write("<p><table border><caption><strong>System</strong></caption>");
        write( "<tr><th>Field Name</th><th>Value</th></tr>");
        for( int f = 0; f < entries.getFieldSize( -5); ++f){
            if( rendered[f])
             continue;
            // Fields without a descriptor are skipped and produce no row.
            FieldDescriptor fd = entries.getField( f);
            if( fd == null)
             continue;
            write( "<tr><th>" + fd.name + "</th>");
            // statusLevel is a page field, so it is reassigned from the descriptor's size for
            // every row before writeStatusCell is called with the field's units.
            statusLevel = fd.size;
            writeStatusCell( fd.units);
            write("</tr>");
        }
        write( "</table></p>\n");
    }           //system table

}
