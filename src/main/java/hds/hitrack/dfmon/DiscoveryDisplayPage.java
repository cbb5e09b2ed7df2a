/*
 * Renders a device page whose tables come from the superclass's writeEntryTable, and can start a
 * log collection on the device. Construction runs initialize, which decides whether the device's
 * system data marks a workspace product and picks the title from that. writeDetails then handles a
 * posted Start button, writes the status, server and storage tables, adds the licence table only
 * for the workspace product, and finishes with the message table. The transfer form is written
 * only when the page answers a live request, not when HTML goes into a supplied buffer.
 */
package hds.hitrack.dfmon;

/**
 * Web page displaying a Hitachi Data Discovery Suite or Workspace device
 */
final class DiscoveryDisplayPage extends FibreDevicePage {
    private static final int eventCodeBase = 90000;
    private boolean hddwProduct;

    /*********************************************************************************************************
     * Constructor for Displaying Web Page
     *
     *@param  request        the web request
     */
    DiscoveryDisplayPage(HtmlService request) {
        super(request,
                368);
        // Runs after super so that the inherited device field read by initialize is available.
        initialize();
    }

    /*********************************************************************************************************
     * Constructor for Writing HTML to a Buffer
     *
     *@param  buffer         buffer receiving the HTML
     *@param  device         device to display
     */
    DiscoveryDisplayPage(StringBuffer buffer, FibreDevice device) {
        super(buffer, device, 368);
        initialize();
    }

    /*********************************************************************************************************
     * Sets the page title from the product type
     *
     */
    private void initialize() {
        showSystemSection = false;

        try {
            // A ClassCastException or NullPointerException from this cast falls into the catch, so
            // any other or missing system data counts as not the workspace product.
            hddwProduct = ((HddsEs1LogFetch) device.getSystemData()).deviceType == HddsProduct.HDDW;
        } catch (Exception e) {
            hddwProduct = false;
        }

        if (hddwProduct) {
            title = "Hitachi Data Discovery Workspace Display";
        } else {
            title = "Hitachi Data Discovery Suite Display";
        }

    }

    /*********************************************************************************************************
     * Writes the tables of the page
     *
     */
    @Override
    protected void writeDetails() {
        // request is null when the page is built into a buffer, so this check keeps buffer output
        // from touching the request; only a POST can start a collection, and the start happens
        // before any table is written.
        if (request != null && request.getRequestMethod().equalsIgnoreCase("post")) {
            handleStart();
        }
        addStatusTable();
        addServerTable();
        addStorageTable();
        if (hddwProduct) {
            addLicenceTable();
        }
        addMessageTable();

        // The transfer form posts back to the live page, so it is left out of buffered output.
        if (buffer == null) {
            writeTransferLog();
        }
    }

    /*********************************************************************************************************
     * Writes the licence table
     *
     */
    private void addLicenceTable() {
        writeEntryTable("Licence Table",
                new int[] {1, 2, 3, 4, 5, 6, 7, 8},
                4,
                true);
    }

    /*********************************************************************************************************
     * Writes the message table
     *
     */
    private void addMessageTable() {
        writeEntryTable("Message Table",
                new int[] {1, 2, 3, 4, 5, 6, 8},
                3,
                true);
    }

    /*********************************************************************************************************
     * Starts a log collection when the Start button was posted
     *
     */
    private void handleStart() {
        // getParam returns null when the Start button was not part of the post, which ends the
        // method without action.
        String start = getParam("Start");


        if (start == null) {
            return;
        }

        // The submit button written by writeTransferLog has the value "Start", and the
        // case-insensitive compare accepts it.
        if (start.equalsIgnoreCase("start")) {
            ((HddsEs1LogFetch) device.getSystemData()).startCollection();
        }
    }

    /*********************************************************************************************************
     * Writes the server table
     *
     */
    private void addServerTable() {
        writeEntryTable("Server Table",
                new int[] {1, 2, 3, 4},
                1,
                true);
    }

    /*********************************************************************************************************
     * Writes the form to start and show the log file transfer
     *
     */
    private void writeTransferLog() {
        String cssClass = null;
        int startedFlag;

        write("<form method=post action=\"CGI-HDDSES1DISPLAY\">\n");
        // The hidden ref field sends the device reference back with the post, so the resulting
        // request carries the same device.
        write("<input type=\"hidden\" name=\"ref\" value=\"" + device.getReference() + "\">\n");

        write("<p><table border><caption><strong>Transfer Log File</strong></caption>");
        write("<tr> <th>Start</th> <th>Log Fetch Status</th> <tr>\n");

        // state drives both the button cell and the colour class below, and message is appended to
        // it.
        String state = entries.describeField(-11);
        String message = entries.describeField(-12);

        // While a collection is active or pending, the cell shows plain "Started" text instead of
        // the button, so a second start cannot be posted from this page.
        if (state.equalsIgnoreCase("active") || state.equalsIgnoreCase("pending")) {
            startedFlag = 1;
        } else {
            startedFlag = 0;
        }

        write("<tr><td>");
        if (startedFlag == 0) {
            write("<input type=\"submit\" name=\"Start\" value=\"Start\">");
        } else {
            write("Started");
        }
        write("</td><td");
        if (state.equalsIgnoreCase("active")) {
            cssClass = "statusWarn";
        } else if (state.equalsIgnoreCase("pending")) {
            cssClass = "statusWarn";
        } else if (state.equalsIgnoreCase("complete")) {
            cssClass = "statusGood";
        } else if (state.equalsIgnoreCase("failed")) {
            cssClass = "statusError";
        }
        // A state outside the four known values leaves cssClass null, so the cell has no class and
        // the message is dropped; for example, state "idle" shows just "idle" followed by two
        // spaces.
        if (cssClass == null) {
            write(">");
            message = "";
        } else {
            write(" class=" + cssClass + '>');
        }
        write(state + "  " + message);
        write("</td></tr>\n");

        write("</table></p>\n\r\n");
        write("</form>\n");
    }

    /*********************************************************************************************************
     * Writes the status table
     *
     */
    private void addStatusTable() {
        writeEntryTable("Status Table",
                new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10},
                0,
                true);
    }

    /*********************************************************************************************************
     * Writes the storage table
     *
     */
    private void addStorageTable() {
        writeEntryTable("Storage Table",
                new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9},
                2,
                true);
    }
}
