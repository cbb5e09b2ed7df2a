package hds.hitrack.dfmon;

/*************************************************************
 * Display page to render whole Brocade Device.
 *
 * This display comprises :
 *    Sensor Table
 *    FRU Table
 *    Port Table
 *************************************************************/

final class BrocadeDeviceDisplay extends FibreDevicePage {
   private static final int messageBase = 90000;

/*************************************************************
 * Create basic page from given request
 * @param request HTTP request for this page
 *************************************************************/

   BrocadeDeviceDisplay(final HtmlService request) {
      super(request, 16);
      title = "Brocade Device Display";
   }

/*************************************************************
 * Create a basic page from given Job Buffer and prepare for async response
 * @param bufr   Reply Buffer
 * @param ctx    Request Context
 *************************************************************/

   BrocadeDeviceDisplay(final StringBuffer bufr, final FibreDevice ctx) {
      super(bufr, ctx, 16);
      title = "Brocade Device Display";
   }

/*************************************************************
 * Generate HTML binary version of page.
 *************************************************************/

   @Override
   protected void writeDetails() {
      // Tables appear on the page in call order: sensor, FRU, then port.
      addSensorTable();
      addFruTable();
      addPortTable();
   }

/*************************************************************
 * Create 'FRU Table' ...
 *************************************************************/

   private void addFruTable() {
      // Each array lists the column ids shown, in display order. The third argument differs per
      // table: 0 sensor, 1 port, 2 FRU.
      writeEntryTable("FRU Table", new int[]{ 1, 2, 3, 4, 5, 6, 7, 8 }, 2, true);
   }

/*************************************************************
 * Create 'Sensor Table' ...
 *************************************************************/

   private void addSensorTable() {
      writeEntryTable("Sensor Table", new int[]{ 1, 2, 3, 4, 5 }, 0, true);
   }

/*************************************************************
 * Create 'Port Table'...
 *************************************************************/

   private void addPortTable() {
      // The port table leads with column 9 and leaves out columns 1 and 2.
      writeEntryTable("Port Table", new int[]{ 9, 3, 4, 5, 6, 7, 8 }, 1, true);
   }

}
