package hds.hitrack.dfmon;

/**
 * Display page of an Adic tape library: its partitions (sub-objects of group 1) and its drives
 * (group 0), as AdicSys keeps them.
 */
final class AdicDisplayPage extends FibreDevicePage {

  AdicDisplayPage (HtmlService req) {
    super (req, 96);
    title = "Adic Library Display";
  }

  AdicDisplayPage (StringBuffer sb, FibreDevice dev) {
    super (sb, dev, 96);
    title = "Adic Library Display";
  }

  @Override
  protected void writeDetails() {
    int[] partitionCols = {AdicPartition.IDX_NAME, AdicPartition.IDX_SERIAL, AdicPartition.IDX_MODEL,
        AdicPartition.IDX_MEDIA, AdicPartition.IDX_STATUS, AdicPartition.IDX_SLOT_COUNT,
        AdicPartition.IDX_DRIVE_COUNT};
    writeEntryTable ("Partition Table", partitionCols, 1, true);
    int[] driveCols = {AdicDrive.LOCATION, AdicDrive.SERIAL_NUMBER, AdicDrive.MODEL, AdicDrive.VENDOR,
        AdicDrive.FIRMWARE, AdicDrive.PARTITION, AdicDrive.STATUS, AdicDrive.RAS_STATUS,
        AdicDrive.CLEANING_STATUS, AdicDrive.DRIVE_LOADS};
    writeEntryTable ("Drive Table", driveCols, 0, true);
  }
}
