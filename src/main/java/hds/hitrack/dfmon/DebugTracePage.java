/*
 * Renders the debug/trace settings page as HTML and applies a submitted form to the DebugFlags
 * configuration item. writeBody checks access, calls applyFlags, then writes script arrays,
 * checkboxes and the form that posts back to this page. CATEGORY_NAMES, CATEGORY_BITS and
 * DEFAULT_WEIGHTS are parallel arrays, so the same index selects a category's form name, flag bit
 * and weight. The static weightState is decided once from the FeatureSet setting and shared by
 * every page instance.
 */
package hds.hitrack.dfmon;

import java.util.Date;

/**
 * Processes Debug/Trace HTML Page.
 * 
 */
final class DebugTracePage extends HtmlPage {
	/**
	 * Category names for debug/trace data.
	 */
	private static final String [] CATEGORY_NAMES = {
		"GENERAL", "CALLHOME", "HTTP",  "MONITOR",
		"DATASTORE", "SMTP", "SNMP", "SERIAL", "JLFILTERS",
		"SCRIPT", "SOFTMON", "BACKUP"
	};
	
	/**
	 * Bits corresponding to categories.
	 */
	private static final int [] CATEGORY_BITS = {
		1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 4096, 8192
	};
	
	/**
	 * Default weights for trace/debug categories in use.
	 */
	private static final int [] DEFAULT_WEIGHTS = {
		10, 20, 60,  30, 60, 10,  70, 75, 80, 80, 20, 20
	};

	/**
	 * State of <i>TraceWeight</i> Feature. 
	 */
	private static SetState weightState = SetState.notSet;
	
	/**
	 * Date/Time for Epoch.
	 */
	private static Date EPOCH = new Date(0L);

	/**
	 * The only constructor.
	 * @param svc containing HTTP Service.
	 */
	DebugTracePage(HtmlService svc) {
		super(svc);
		// Because weightState is static, only the first constructed page reads FeatureSet; later
		// pages reuse that result.
		if (weightState == SetState.notSet) {
			// This is a case-insensitive substring test, so a FeatureSet of "Foo,TraceWeight"
			// gives Set.
			if (ConfigManager.getStringOrDefault("FeatureSet", "").toLowerCase().indexOf("traceweight") >= 0) {
				weightState = SetState.Set;
			} else {
				weightState = SetState.Reset;
			}
		}
	}

	/**
	 * Write-out an input field.
	 * @param flagMask The mask against which, whether the flag is set is checked.
	 * @param incomingName The 'name' of the  created tag.
	 */
	private void writeCheckbox(int flagMask, String incomingName,
			String longName) {
		write("<p><strong><input type=\"checkbox\" name=\"" + incomingName + "\"");
		// The handler is passed the weights and names script arrays that writeBody writes into the
		// page head.
		write(" onChange=\"top.localWeight(this,weights,names)\"");
		// The box starts checked when the category's bit is already set in the current flags.
		if (ConfigManager.isFlagSet(flagMask)) {
			write(" checked>");
		} else {
			write(" >");
		}
		write("</input>" + longName + "</strong>\n");
	}

	/**
	 * Parse data from the debug/trace page.
	 */
	private void applyFlags() {
		// Only process submissions from this page's form
		if (!"PROCESS".equals(getParam("PROCESS"))) {
			// Only posts carrying the hidden PROCESS field change the flags; any other request
			// just shows the current state.
			return;
		}
		// Each category whose parameter is "on" adds its bit, so checking GENERAL and HTTP gives 1
		// | 4 = 5. JLFILTERS and SCRIPT have no checkbox on this page, so a submission from it
		// never sets bits 256 or 512.
		int debugFlags = 0;
		for (int i = 0; i < CATEGORY_NAMES.length; i++) {
			String value = getParam(CATEGORY_NAMES[i]);
			if (value != null) {
				if (value.equalsIgnoreCase("on")) {
					debugFlags |= CATEGORY_BITS[i];
				}
			}
		}
		int prevFlags = 0;
		RangedInteger item = null;
		try {
			item = (RangedInteger) ConfigManager.getItem("DebugFlags");
			// If the stored text is not a number, prevFlags stays 0 and the new value is compared
			// against zero. A CodedException from getItem returns without changing anything.
			prevFlags = Integer.parseInt(item.getText());
		} catch (CodedException ce) {
			return;
		} catch (NumberFormatException nfe) {
		}
		// An unchanged value skips both the config update and the file rewrite.
		if (debugFlags == prevFlags) {
			return;
		}
		item.setValue(String.valueOf(debugFlags));
		try {
			// Any exception from the integer form is ignored, so the new flags still reach
			// ConfigManager below.
			item.setValue(debugFlags);
		} catch (Exception ex) {
			
		}
		// The running flags are updated first, then the configuration file is rewritten to keep
		// them.
		ConfigManager.setDebugFlags(debugFlags);
		ConfigManager.rewriteFile();
	}
	
	@Override
	protected String getTitle() {
		return "Debug/Trace";
	}

	/**
	 * Write the HTML Page for the incoming request.
	 */
	@Override
	void writeBody() {
		// Without permission 256, nothing at all is written here, not even a status line.
		if (!isAllowed(256)) {
			return;
		}
		// Flags are applied before rendering, so the checkboxes show the values just submitted.
		applyFlags();
		request.writeStatusLine(200);
		
		write("\r\n");
		write("\n<html><head>\n");
		//
		//     Send the weights and names as script arrays
		//
		write("<script type=\"text/javascript\">\n");
		write("  <!--\n");
		write("    var weights = new Array( ");
		for (int i = 0; i < DEFAULT_WEIGHTS.length; i++) {
			if (i > 0) {
				write(", ");
			}
			// With TraceWeight set, every weight is 1; otherwise the defaults are written, giving
			// "10, 20, 60, …".
			if (weightState == SetState.Set) {
				write("1");
			} else {
				write(String.valueOf(DEFAULT_WEIGHTS[i]));
			}
		}
		write(" );\n");
		write("    var names   = new Array( ");
		for (int i = 0; i < CATEGORY_NAMES.length; i++) {
			if (i > 0) {
				write(", ");
			}
			write("\"" + CATEGORY_NAMES[i] + "\"");
		}
		write(" );\n");
		write("  //-->\n");
		write("</script>\n");
		write("<title>Hi-Track Monitor:Debug / Trace Settings");
		write(  "</title>\n<LINK REL=STYLESHEET TYPE=\"text/css\" HREF=\"dfStyle.css\">\n");
		write("</head><body>\n");
		
		write("<h3>Debug / Trace Settings</h3>\n");
		write("<p>All debug/trace options should be disabled for normal use.\n");
		write("Each option should be enabled only when requested by Acme Technical Support.\n");
		write("Output from the debug/trace calls is output to the regular log files.</p>\n");

		// The form is submitted only if checkWeight returns a true value.
		write("<FORM METHOD=\"POST\" ACTION=\"/CGI-DEBUG\" onSubmit=\"return top.checkWeight(this,weights,names)\">\n");
		write("<INPUT TYPE=\"HIDDEN\" NAME=\"PROCESS\" VALUE=\"PROCESS\"></INPUT>\n");

		writeCheckbox(CATEGORY_BITS[0], CATEGORY_NAMES[0], "General");
		write("<br><ul>\n<li> Main-Thread activity.\n<li> 'Expired' file deletion.\n<li> Configuration.\n</ul></p>\n");
		
		writeCheckbox(CATEGORY_BITS[1], CATEGORY_NAMES[1], "Transport Activity");
		write("<br><ul>\n<li> All transport activity (fault reporting or daily reports).");
		write("<li> FTP transport, or<li> Dial-Up transport.</ul></p>\n");
		
		writeCheckbox(CATEGORY_BITS[2], CATEGORY_NAMES[2], "HTTP Server Actvity");
		write("<br>HTTP Server activity, including 'CGI's\n");
		write("<ul>\n");
		write("<li>All data received by the server.\n");
		write("<li>All data transmitted by the server.\n");
		write("<li>Processing details.\n</ul></p>\n");
		
		writeCheckbox(CATEGORY_BITS[3], CATEGORY_NAMES[3], "DF Monitor");
		write("<br>Additional log entries for DF Storage products.\n</ul></p>\n");

		writeCheckbox(CATEGORY_BITS[4], CATEGORY_NAMES[4], "Data Store");
		write("<br>Data transfers to/from the Data-Store.</p>\n");
		
		writeCheckbox(CATEGORY_BITS[5], CATEGORY_NAMES[5], "Email Interface");
		write("<br>Activity between this monitor and the Email server.</p>\n");
		
		writeCheckbox(CATEGORY_BITS[6], CATEGORY_NAMES[6], "Fibre-Channel SNMP");
		write("<br>SNMP activity between this monitor and Fibre-Channel devices.</p>\n");
		
		writeCheckbox(CATEGORY_BITS[7], CATEGORY_NAMES[7], "Serial Device");
		write("<br>Individual characters received on serial (transport) links.</p>");

		// Indices 8 and 9 are skipped, so the next box is SOFTMON with bit 4096.
		writeCheckbox(CATEGORY_BITS[10], CATEGORY_NAMES[10], "Software Monitor");
		write("<br>Polling of Monitored Acme Software Products.</p>");

		writeCheckbox(CATEGORY_BITS[11], CATEGORY_NAMES[11], "Backup");
		write("<br>Trace Activity of Backup or Primary processes.</p>");

		write("<INPUT TYPE=\"SUBMIT\" VALUE=\"Modify\" </INPUT>\n");
		write("<INPUT TYPE=\"RESET\" VALUE=\"Reset\"></INPUT>\n");
		write("</FORM>\n");
		write("</p><hr>\n");
		write("</body></html>\n");
	}
}
