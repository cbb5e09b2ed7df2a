/*
 * Builds the platform page in a fixed order: a row holding the power, temperature and fan tables
 * side by side, then a row holding the cluster physical and virtual node tables, then an optional
 * system drive table, then the license tables. Each table is drawn by one writeEntryTable call
 * that takes a title, a list of field selectors and a group number; the license groups 6 and 7 are
 * the same numbers checked through entries.getSubObjectKeys.
 */
package hds.hitrack.dfmon;

/**
 * Builds an HTML page containing the data stored in the NAS
 * Platform related tables.
 */
final class HnasPlatformReport extends FibreDevicePage {

  /**
   * Shared by every page and read from the TitanSystemDrive setting on first use only, so later
   * changes to that setting are not seen.
   */
  private static String systemDriveSetting = null;


  private final static int DEFAULT_TIMEOUT = 90 * 1000;

  HnasPlatformReport( HtmlService hr ){
    super( hr, 128 );
    title = "Acme NAS (ANAS) Platform Display";
  }


  HnasPlatformReport( StringBuffer sb, FibreDevice context ){
    super( sb, context, 128 );
    title = "Acme NAS (ANAS) Platform Display";
  }


  @Override
  protected void writeDetails(){
    write( "<table><tr><td class=outTable>" );
    writePowerTable();
    write( "</td><td class=outTable>" );
    writeTemperatureTable();
    write( "</td><td class=outTable>" );
    writeFanTable();
    write( "</td></table></p>\n" );

    write( "<table><tr><td class=outTable>" );
    writeClusterPNodeTable();
    write( "</td><td class=outTable>" );
    writeClusterVNodeTable();
    write( "</td></table></p>\n" );

    if ( systemDriveSetting == null ) {
        systemDriveSetting = ConfigManager.getStringOrDefault("TitanSystemDrive", "no");
    }
    // Only a case-insensitive "yes" adds the drive table; the default "no" or any other value
    // leaves it out.
    if ( "yes".equalsIgnoreCase(systemDriveSetting) ) {
        writeSystemDriveTable();
    }
    writeLicenseTables();
  }

  private void writeFanTable() {
      writeEntryTable( "Fan Table", new int[] { -1, -2, 2, 3, 4 }, 2, true);
  }

  private void writeLicenseTables() {
      int[] cluster = new int[] { 1, 3, 4, 5, 6, 7, 8 };
      int[] node = new int[] { 1, 3 };
      // Each license table is written only when its group (6 for cluster, 7 for node) holds at
      // least one entry, so an empty group adds no table.
      if (entries.getSubObjectKeys(6, false).length > 0){
        writeEntryTable( "License Table", cluster, 6, true);
      }
      if (entries.getSubObjectKeys(7, false).length > 0){
          writeEntryTable( "License Table", node, 7, true);
      }
  }

  private void writePowerTable() {
      writeEntryTable( "Power Table", new int[] { -1, -2, 2 }, 0, true);
  }

  private void writeClusterPNodeTable() {
      writeEntryTable( "Cluster PNode Table", new int[] { 1, 2, 3, 4 }, 3, true);
  }

  private void writeSystemDriveTable() {
      writeEntryTable( "System Drive Table", new int[] { 1, 2, 3, 4, 5, 6, 7 }, 5, true);
  }

  private void writeTemperatureTable() {
      writeEntryTable( "Temperature Sensor Table", new int[] { -1, -2, 2, 3 }, 1, true);
  }

  private void writeClusterVNodeTable() {
      writeEntryTable( "Cluster VNode Table", new int[] { 1, 2, 3, 4, 5, 6 }, 4, true);
  }

}
