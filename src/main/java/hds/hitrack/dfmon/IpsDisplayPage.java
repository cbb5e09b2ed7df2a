/*
 * Renders the detail section of a device page as five entry tables: voltage, PS, card, fan and
 * port. Both constructors pass 576 to the superclass and set the same title. writeDetails calls
 * one private writer per table, and each writer hands writeEntryTable a caption, the field indices
 * for its columns, a distinct integer from 0 to 4 and true.
 */
package hds.hitrack.dfmon;

final class IpsDisplayPage extends FibreDevicePage {
// Static fields
  private static final int POLL_INTERVAL = 90000; // 1.5 minutes

  IpsDisplayPage(HtmlService request) {
    super(request, 576);
    title = "McData IPS Display";
  }

  IpsDisplayPage(StringBuffer buffer, FibreDevice device) {
    super(buffer, device, 576);
    title = "McData IPS Display";
  }

//--------------------------------------------------------------------------
  @Override
  protected void writeDetails() {
    // Tables appear on the page in this call order, voltage first and ports last.
    addVoltageTable();
    addPsTable();
    addCardTable();
    addFanTable();
    addPortTable();
  }

//--------------------------------------------------------------------------
  private void addCardTable() {
    writeEntryTable(
        "Card (Slot) Table"
      , new int[] {0, 2, 3, 4, 5, 6}
      , 3
      , true);
  }

//--------------------------------------------------------------------------
  private void addFanTable() {
    writeEntryTable(
        "Fan Table"
      , new int[] {0, 2, 3, 4}
      , 1
      , true);
  }

//--------------------------------------------------------------------------
  private void addPortTable() {
    writeEntryTable(
        "Port Table"
      , new int[] {0, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11}
      , 4
      , true);
  }

//--------------------------------------------------------------------------
  private void addPsTable() {
    writeEntryTable(
        "PS Table"
      , new int[] {0, 2, 3}
      , 2
      , true);
  }

//--------------------------------------------------------------------------
  private void addVoltageTable() {
    // Columns come from the VoltageSensor field constants, so they follow any change to that
    // record's field layout.
    writeEntryTable(
        "Voltage Table"
      , new int[] {
          VoltageSensor.DESCRIPTION
        , VoltageSensor.STATUS
        , VoltageSensor.VALUE
        , VoltageSensor.HIGH_THRESHOLD
        , VoltageSensor.LOW_THRESHOLD
        }
      , 0
      , true);
  }

}
