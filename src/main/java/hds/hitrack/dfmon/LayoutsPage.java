/*
 * Serves a page listing record layouts for chosen device families. writeBody writes the HTTP
 * status line and the blank line that ends the headers itself, then picks a layout format from the
 * Display parameter and, for every device key found in the Device parameter, appends the HTML that
 * each record class returns for that format. The groups are tested independently and always in the
 * same order, so one request can show several families.
 */
package hds.hitrack.dfmon;

class LayoutsPage extends HtmlPage {
    LayoutsPage(HtmlService request) {
    super(request);
  }

    @Override
    protected String getTitle() {
    return "Show Layouts";
  }

    @Override
    void writeBody() {
    // 0 = DataStore layouts, 1 = report file layouts
    int format = 0;
    // The status line and the bare CRLF must come before any markup, since the CRLF ends the
    // response header block.
    request.writeStatusLine(200);
    write("\r\n");
    write("\n<html><head>\n<title>Hi-Track Monitor:");

    String pageTitle = "Record Formats";
    write(pageTitle);
    write("</title>\n<LINK REL=STYLESHEET TYPE=\"text/css\" HREF=\"dfStyle.css\">\n</head><body>\n");

    // Only a Display value of "datastore", in any letter case, selects format 0; any other value
    // selects the report-file format 1.
    boolean showDataStore = getParam("Display").equalsIgnoreCase("datastore");
    // Holds the family keys tested below; with none present only the headings and footer are
    // written.
    String devices = getParam("Device");
    if (showDataStore) {
      write("<h2>DataStore Record Formats</h2>\n");

      String storeIntro = "<p>The following tables show record formats in the DataStore";
      write(storeIntro);

      // The filename shown comes from the DFFileStore setting, with DFFILE.STORE passed as the
      // default.
      String storeFileNote = " (filename: " + Settings.getStringOrDefault("DFFileStore", "DFFILE.STORE") + ")</p>\n";
      write(storeFileNote);
      format = 0;
    } else {
      write("<h2>Report File Record Formats</h2>\n");

      String reportIntro = "<p>The following tables show record formats for files sent to the Hi-Track Server.";
      write(reportIntro);

      String reportNote = "<br>The entries with a red background may generate an Incident report.</p>\n";
      write(reportNote);
      // format is passed unchanged to every layout call below, so each fragment matches the
      // heading just written.
      format = 1;
    }

    // Keys are matched as substrings of Device, so a value such as "hcp,cisco" shows both groups;
    // "hcap" needs its own key since it does not contain "hcp".
    if (devices.indexOf("hcp") >= 0) {
      // Each call returns a ready HTML fragment for one record type, written in the order listed.
      String hcpSysHtml = HcpSys.reportFor(format);
      write(hcpSysHtml);

      String hcpNodeHtml = HcpNode.render(format);
      write(hcpNodeHtml);

      String hcpStorageHtml = HcpStorage.renderReport(format);
      write(hcpStorageHtml);

      String hcpReplicationHtml = HcpReplication.getReport(format);
      write(hcpReplicationHtml);
    }

    if (devices.indexOf("hcap") >= 0) {
      String archivasSysHtml = ArchivasSys.renderReport(format);
      write(archivasSysHtml);

      String archivasNodeHtml = ArchivasNode.buildReport(format);
      write(archivasNodeHtml);

      String archivasStorageHtml = ArchivasStorage.renderHtml(format);
      write(archivasStorageHtml);

      String archivasReplicationHtml = ArchivasReplication.renderHtml(format);
      write(archivasReplicationHtml);
    }

    if (devices.indexOf("a500") >= 0) {
      String adicSysHtml = AdicSys.reportFor(format);
      write(adicSysHtml);

      String adicDriveHtml = AdicDrive.buildReport(format);
      write(adicDriveHtml);

      String adicPartitionHtml = AdicPartition.renderHtml(format);
      write(adicPartitionHtml);
    }

    if (devices.indexOf("hpnp") >= 0) {
      String licenseParentHtml = TitanSys.getReportHtml(format);
      write(licenseParentHtml);

      String titanPowerUnitHtml = TitanPowerUnit.report(format);
      write(titanPowerUnitHtml);

      String titanTempHtml = TitanTemp.render(format);
      write(titanTempHtml);

      String fanHtml = Fan.renderHtml(format);
      write(fanHtml);

      String titanClusterPNodeHtml = TitanClusterPNode.getReport(format);
      write(titanClusterPNodeHtml);

      String clusterVNodeHtml = ClusterVNode.describeType(format);
      write(clusterVNodeHtml);

      String titanSystemDriveHtml = TitanSystemDrive.renderReport(format);
      write(titanSystemDriveHtml);

      String licenseHostHtml = TitanLicense.getReport(format);
      write(licenseHostHtml);

      String soapClientHtml = License3Device.describeLayout(format);
      write(soapClientHtml);
    }

    if (devices.indexOf("hdds") >= 0) {
      String hddsEs1LogFetchHtml = HddsEs1LogFetch.getReportText(format);
      write(hddsEs1LogFetchHtml);

      String hddsEs1StatusHtml = HddsEs1Status.report(format);
      write(hddsEs1StatusHtml);

      String componentTypeHtml = ServerRecord.renderReport(format);
      write(componentTypeHtml);

      String hddsEs1StorageHtml = HddsEs1Storage.getStorageReport(format);
      write(hddsEs1StorageHtml);

      String hddswLicenceHtml = HddswLicence.getReport(format);
      write(hddswLicenceHtml);

      String hddsEs1MessageHtml = HddsMessageRecord.getReport(format);
      write(hddsEs1MessageHtml);
    }

    if (devices.indexOf("hsbs") >= 0) {
      String symphonySysHtml = SymphonySys.buildReportPage(format);
      write(symphonySysHtml);

      String symphonyBladeHtml = SymphonyBlade.renderHtml(format);
      write(symphonyBladeHtml);

      String managementModuleHtml = ManagementModule.describeType(format);
      write(managementModuleHtml);

      String symphonySwitchHtml = SymphonySwitch.render(format);
      write(symphonySwitchHtml);

      String symphonyIoaHtml = SymphonyIoa.getReport(format);
      write(symphonyIoaHtml);

      String symphonyFanHtml = SymphonyFan.getReport(format);
      write(symphonyFanHtml);

      String symphonyPsHtml = SymphonyPs.render(format);
      write(symphonyPsHtml);

      String symphonyPciHtml = SymphonyPci.describeType(format);
      write(symphonyPciHtml);

      String pciRiserHtml = PciRiser.renderHtml(format);
      write(pciRiserHtml);
    }

    // Any Device value containing "ben" matches, wherever those letters sit in it.
    if (devices.indexOf("ben") >= 0) {
      String benningSysHtml = BenningSys.reportFor(format);
      write(benningSysHtml);

      String benningAlarmHtml = BenningAlarm.renderPage(format);
      write(benningAlarmHtml);

      String benningAuxRecordHtml = BenningAuxRecord.renderHtml(format);
      write(benningAuxRecordHtml);

      String benningBypassHtml = BenningBypass.getReportHtml(format);
      write(benningBypassHtml);

      String benningInverterHtml = BenningInverter.buildReport(format);
      write(benningInverterHtml);
    }

    // "bd" is matched the same way, so it also fires when those two letters appear inside a longer
    // key.
    if (devices.indexOf("bd") >= 0) {
      String brocadeSystemHtml = BrocadeSystem.buildReport(format);
      write(brocadeSystemHtml);

      String brocadeFruHtml = BrocadeFru.report(format);
      write(brocadeFruHtml);

      String brocadeSensorHtml = BrocadeSensor.getHtml(format);
      write(brocadeSensorHtml);

      String brocadePortRecordHtml = BrocadePortRecord.renderHtml(format);
      write(brocadePortRecordHtml);
    }

    if (devices.indexOf("cisco") >= 0) {
      String ciscoSysHtml = CiscoSys.getReportText(format);
      write(ciscoSysHtml);

      String ciscoMdsFruHtml = CiscoMdsFru.renderPage(format);
      write(ciscoMdsFruHtml);

      String ciscoMdsSensorHtml = CiscoMdsSensor.renderHtml(format);
      write(ciscoMdsSensorHtml);

      String ciscoPortRecordHtml = CiscoPortRecord.getReport(format);
      write(ciscoPortRecordHtml);
    }

    // Shown when either key is present, and only once when both are.
    if (devices.indexOf("fc9k") >= 0 || devices.indexOf("ql") >= 0) {
      String fcConnUnitHtml = FcConnUnit.renderReport(format);
      write(fcConnUnitHtml);

      String fcConnSensorHtml = FcConnSensor.describe(format);
      write(fcConnSensorHtml);

      String fcConnRevisionHtml = FcConnRevision.describe(format);
      write(fcConnRevisionHtml);
    }

    if (devices.indexOf("mcd") >= 0) {
      String ef6000SysHtml = Ef6000Sys.reportFor(format);
      write(ef6000SysHtml);

      String ef6000FruHtml = Ef6000Fru.renderHtml(format);
      write(ef6000FruHtml);

      String ef6000PortHtml = Ef6000Port.report(format);
      write(ef6000PortHtml);

      String es1000PortHtml = Es1000Port.reportFor(format);
      write(es1000PortHtml);
    }

    if (devices.indexOf("m10k") >= 0) {
      String mcDataEosSysHtml = McDataEosSys.renderHtml(format);
      write(mcDataEosSysHtml);

      String mcdEosBoardTempHtml = McdEosBoardTemp.report(format);
      write(mcdEosBoardTempHtml);

      String mcdEosFruHtml = McdEosFru.report(format);
      write(mcdEosFruHtml);

      String mcdEosBoardHtml = McdEosBoard.report(format);
      write(mcdEosBoardHtml);

      String mcdEosPortHtml = McdEosPort.render(format);
      write(mcdEosPortHtml);
    }

    if (devices.indexOf("mips") >= 0) {
      String mcdIpsSysRecordHtml = McdIpsSysRecord.buildReport(format);
      write(mcdIpsSysRecordHtml);

      String mcDataCardHtml = McDataCard.renderType(format);
      write(mcDataCardHtml);

      String mcdNishanFanHtml = McdNishanFan.buildReport(format);
      write(mcdNishanFanHtml);

      String powerSupplyFruHtml = PowerSupplyFru.report(format);
      write(powerSupplyFruHtml);

      String voltageSensorHtml = VoltageSensor.getReport(format);
      write(voltageSensorHtml);

      String mcDataPortHtml = McDataPort.getPortReport(format);
      write(mcDataPortHtml);
    }

    // The short key "na" matches any Device value containing those two letters.
    if (devices.indexOf("na") >= 0) {
      String netAppReportHtml = NetAppReport.renderReport(format);
      write(netAppReportHtml);
    }

    // Footer written after all selected groups, whether or not any key matched.
    write("<p>Copyright Example Corp, 2001-2010</p>");
  }
}
