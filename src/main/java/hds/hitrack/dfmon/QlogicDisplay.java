/*
 * Renders a device page that adds three entry tables to the FibreDevicePage output: FC ports,
 * network ports and sensors, in that order. Each table lists fixed column numbers and passes a
 * different numeric argument to writeEntryTable: 2, 1 and 0.
 */
package hds.hitrack.dfmon;

final class QlogicDisplay
  extends FibreDevicePage {

  private static final int TABLE_TIMEOUT = 90000;

  private boolean[] portVisibility;

  QlogicDisplay (HtmlService req) {
    super (req, 560);
    title = "Qlogic iSR Display";
  }

  QlogicDisplay (StringBuffer sb, FibreDevice dev) {
    super (sb, dev, 560);
    title = "Qlogic iSR Display Display";
  }
  
   @Override
   protected void writeDetails() {
    // The call order sets the order of the tables on the page.
    addFcPortTable();
    addNetworkPortTable();
    addSensorTable();
  }

  private void addFcPortTable() {
    int[] cols = {1, 2, 3, 4, 5, 6, 7, 8};
    writeEntryTable ("FC Port Table", cols, 2, true);
  }

  private void addNetworkPortTable() {
    int[] cols = {1, 2, 3, 4, 5, 6, 7, 8};
    writeEntryTable ("Network Port Table", cols, 1, true);
  }

  private void addSensorTable() {
    // The sensor table lists seven columns; the two port tables list eight.
    int[] cols = {1, 2, 3, 4, 5 ,6 , 7};
    writeEntryTable ("Sensor Table", cols, 0, true);
  }

}
