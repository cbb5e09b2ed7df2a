/*
 * Builds an HTML status page showing the configured version and start time, the requesting user,
 * the Java VM, the host OS and heap memory. writeBody writes the HTTP status line and a blank
 * line, then opens the title, and relies on writeHead to close the title and head and open the
 * body, so those calls must stay in that order. writeHead also emits a script that fills a
 * top-level nics array from the quoted entries of the network interface options text. The static
 * showLayouts flag, read from the configured feature set, decides whether writeLayoutForm adds the
 * layout query form.
 */
package hds.hitrack.dfmon;

final class AboutPage extends HtmlPage {

    private String version, startTime;

    static final String UNKNOWN_VALUE = "*unknown*";

    /**
     * Static and reassigned by every constructor, so all pages share the value read by the most
     * recently built page.
     */
    static boolean showLayouts = false;

    AboutPage(HtmlService invokingService) {
        super(invokingService);
        version = ConfigManager.getStringOrDefault("Version", UNKNOWN_VALUE);
        startTime = ConfigManager.getStringOrDefault("StartTime", UNKNOWN_VALUE);
        // True when the FeatureSet setting contains "hdstrc" in any letter case; a missing setting
        // defaults to "" and gives false.
        showLayouts = ConfigManager.getStringOrDefault("FeatureSet", "").toLowerCase().indexOf("hdstrc") >= 0;
    }

    @Override
    protected String getTitle() {
        return "About";
    }

    @Override
    void writeBody() {
    	request.writeStatusLine(200);
    	// A bare CRLF after the status line ends the HTTP header section, so everything written
    	// afterwards is body.
    	write("\r\n");
    	write("\n<html><head>\n" + "<title>Hi-Track Monitor:");
        write(getTitle());
        writeHead();

        write("<h2>About Hi-Track Monitor</h2>\n");
        write("<hr><table border=\"0\">\n");

        write("<tr><th>Hi-Track Monitor Version</th><td>" + version + "</td>"
            + "</tr>" + "\n");

        write("<tr><th>Monitor Started</th><td>" + startTime + "</td>"
            + "</tr>" + "\n");

        UserAccount account = request.getAccount();
        String userName = UNKNOWN_VALUE;

        // Without an account for the request, the row shows UNKNOWN_VALUE.
        if (account != null) {
            userName = account.getFieldText(1);
        }

        write("<tr><th>User ID</th><td>" + userName + "</td>"
            + "</tr>" + "\n");

        String javaVm = System.getProperty("java.vm.version");
        write("<tr><th>Java VM</th><td>" + javaVm + "</td>" + "</tr>" + "\n");

        String hostOs = System.getProperty("os.name") + " "+ System.getProperty("os.version");
        write("<tr><th>Host OS</th><td>" + hostOs + "</td>"
            + "</tr>" + "\n");

        Runtime system = Runtime.getRuntime();
        StringBuffer stringBuffer = new StringBuffer();
        // Integer division gives whole mebibytes, truncated: 52,428,800 free bytes shows as 50,
        // and anything under 1,048,576 shows as 0.
        stringBuffer.append(system.freeMemory() / (1024L * 1024L));
        stringBuffer.append("Mb/");
        stringBuffer.append(system.totalMemory() / (1024L * 1024L));
        stringBuffer.append("Mb");

        write("<tr><th>Storage (free/total)</th><td>"
            + stringBuffer.toString() + "</td>"
            + "</tr>" + "\n");

        write("</table><hr></body></html>\n");

    	// Writes nothing unless showLayouts is set.
    	writeLayoutForm();

        write("<p>Copyright Example Data Systems, 2001-2010</p>");
    }

	private void writeHead() {
		write("</TITLE>\r\n" +
				"<LINK REL=STYLESHEET TYPE=\"text/css\" HREF=\"dfStyle.css\">\r\n");
		write("<SCRIPT language=\"JavaScript\">\r\n");
		write("<!--\r\n");

		write("function addNics()  {\r\n");
		write("var x = 0;\r\n");
		write("top.nics = [];\r\n");
		String options = NetworkInterfaceOptions.buildInterfaceOptions("");
		int start=0,j=0,k=0;

		// Each quoted entry in the options text becomes one array element
		while (true) {
			// Each pass pairs the next two double quotes, searching from just after the previous
			// closing quote (from index 1 on the first pass), and emits the text between them. For
			// x"a"y"b" this gives start 1 and j 3 ("a"), then 5 and 7 ("b"), then no quote, and
			// the loop ends. A lone unmatched quote also ends it, because j becomes -1, which is
			// less than start.
			start = options.indexOf('"', j + 1);
			j = options.indexOf('"', start + 1);
			k = j;
			if (start < 0 || k < start) {
				break;
			}
			write("top.nics [x++] = \"" + options.substring(start+1, k) + "\";\r\n");
		}
		write("}\r\n");
		write("//-->\r\n");
		write("</SCRIPT></HEAD><BODY onLoad=\"addNics();\">\r\n");
	}

	/**
	 * Emits a form that posts a Display choice (report or datastore) and a Device code to the
	 * show-layouts CGI action.
	 */
	private void writeLayoutForm() {
        if (! showLayouts) return;

		write("<h2>Show Layouts</h2>\n");
		write("<form method=post action=\"/CGI-SHOWLAYOUTS\">\n");

		write("<p>Show ");
		write("<select name=\"Display\">\n");
			write("<option value=\"report\" selected> Report Records</option>\n");
			write("<option value=\"datastore\"> DataStore</option>\n");
		write("</select>\n");

		write("<select name=\"Device\">\n");
			write("<option value=\"none\"> -Select Device-</option>\n");
			write("<option value=\"hcap\">HCAP (Archivas)</option>\n");
			write("<option value=\"hcp\"> HCP (Example Content Platform)</option>\n");
			write("<option value=\"hpnp\">Example NAS (HNAS) Platform</option>\n");
			write("<option value=\"hdds\">Example Data Discovery Suite / Workspace</option>\n");
			write("<option value=\"hsbs\">Example Symphony Blade Server</option>\n");
			write("<option value=\"a500\">Adic i500 Tape Library</option>\n");
			write("<option value=\"ben\"> Benning UPS Manager</option>\n");
			write("<option value=\"bd\">  Brocade Switch or Director</option>\n");
			write("<option value=\"cisco\">Cisco Switch or Director</option>\n");
			write("<option value=\"fc9k\">Inrange FC9000 Switch</option>\n");
	   		write("<option value=\"mcd\"> McData Switch or Director</option>\n");
	   		write("<option value=\"m10k\">McData i10k</option>\n");
	   		write("<option value=\"mips\">McData IPS (Nishan)</option>\n");
	   		write("<option value=\"na\">  NetApp Filer</option>\n");
	   		write("<option value=\"ql\">  QLogic Switch</option>\n");

		write("</select>\n");
		write("</p><p>Note that no record formats are available for Example DF Storage devices or for the Example Essential NAS device</p>\n");

		write("</p><p><input type=\"submit\" value=\"Show\" </input>\n");
		write("<input type=\"reset\" value=\"Reset\"></input>\n");
		write("</p></form>\n");
		write("<hr>\n");

	}

}
