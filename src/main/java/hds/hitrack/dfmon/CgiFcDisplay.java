package hds.hitrack.dfmon;

// ///////////////////////////////////////////////////////////////////
/**
 * Special display for switches.
 */
final class CgiFcDisplay
        extends FibreDevicePage {
    // Fibre leaf details.
    private FibreSubObject deviceInfo;
    // The type of device.
    private int deviceCode;
    // Unique device id.
    private long deviceId;


    // ////////////////////////////////////////////////////////////////
    // Primary constructor. Called as a CGI.
    CgiFcDisplay(HtmlService httpRequest)
    {
        super(httpRequest, 0);

        // Use the code to set the page title.
        switch (device.getStatusFlags() & 0xff0) {
            case 48:
                title = "Fibre Channel Device Display";
                break;
            case 304:
                title = "Qlogic Device Display";
                break;
            default:
                // Oops, not valid here, log as such and flag as such.
                title = "Fibre Channel Device Display";
                Logger.log(90600, "(CGI_FcDisplay) Invalid Device:" + device);
                // Any other code leaves device null for the rest of the page.
                device = null;
                break;
        }
    }

    // ////////////////////////////////////////////////////////////////
    // Secondary constructor. Called internally.
    CgiFcDisplay(StringBuffer s, FibreDevice f)
    {
        // The already-masked type code is passed to the base before the title check repeats the
        // same test.
        super(s, f, f.getStatusFlags() & 0xff0);

        // Use the code to set the page title.
        switch (device.getStatusFlags() & 0xff0) {
            case 48:
                title = "Fibre Channel Device Display";
                break;
            case 304:
                title = "Qlogic Device Display";
                break;
            default:
                // Oops, not valid here, log as such and flag as such.
                title = "Fibre Channel Device Display";
                Logger.log(90600, "(CGI_FcDisplay) Invalid Device:" + device);
                device = null;
                break;
        }
    }

    // ///////////////////////////////////////////////////////////////////
    /**
     * Add a table for the firmware revisions file for this unit.
     */
    private void addRevisionsTable()
    {
        int[] indices = new int[] {
                2, 3, 4
        };

        // Columns 2 to 4 of file 0 are shown, with the final flag false.
        writeEntryTable("Control Unit Revisions Table", indices, 0, false);
    }

    // ///////////////////////////////////////////////////////////////////
    /**
     * Add a table for the sensor data file for this unit.
     */
    private void addSensorTable()
    {
        final int[] indices = new int[] {
                2, 3, 4, 5, 6, 7, 8
        };

        // Columns 2 to 8 of file 1 are shown, with the final flag true.
        writeEntryTable("Control Unit Sensor Table", indices, 1, true);
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Page body writer-override. Sends out the revisions and sensor tables.
    @Override
    protected void writeDetails()
    {
        addRevisionsTable();
        addSensorTable();
    }
}
