/*
 * Builds the device summary page: devices are counted by status, placed in per-status lists, split
 * into numbered pages, and written as an HTML form with counts, filter check boxes, sortable
 * tables and page navigation. writeBody checks the user's right, parses the request and calls
 * writePage. writePage runs loadDevices, then collectPage on each status list in display order,
 * then writes the head script and writeForm. Filter mask, page, sort direction, refresh period and
 * page size are stored in the session, so a GET, including the page's own timed refresh, restores
 * the last POSTed view. Static config values are shared by all instances.
 */
package hds.hitrack.dfmon;

import java.util.Date;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 *  Device summary page listing the devices grouped by status.
 */

final class DeviceSummary extends HtmlPage {
	private static final int timeoutMillis=5000;
	/**
	 * Size of the ring of recorded pages; collectPage stops counting once it is half this size
	 * past the requested page.
	 */
	private static final int pageCycleSize=12;

	/**
	 * Filter bits are distinct powers of two, so the mask can hold any mix of them and filterAll
	 * is 15.
	 */
	private static final int filterNotQueried=1;
	private static final int filterDevError=2;
	private static final int filterCommError=4;
	private static final int filterNoError=8;

	private static final int filterAll=filterNotQueried|filterDevError|
		filterCommError|filterNoError;

	/**
	 * Status codes also index statusLists and must stay consecutive in display order, because
	 * writeSubTables moves to the next list by incrementing the status and writePage collects the
	 * lists in this same order; statusOther sizes the array, leaving slot 0 unused.
	 */
	private static final int statusDeviceError=1;
	private static final int statusCommError=2;
	private static final int statusOkay=3;
	private static final int statusNotMonitored=4;
	private static final int statusOther =5;

    /** Parameter name for not queried Devices check box. */
	private static final String notQueriedParam="notQueried";

    /** Parameter name for Device Errors check box. */
	private static final String devErrorParam="devError";

    /** Parameter name for Communication Errors check box. */
	private static final String commErrorParam="commError";

    /** Parameter name for Devices Okay check box. */
	private static final String noErrorParam="noError";

    /** Session key for current filter mask. */
	private static final String currentFiltersKey="SU_currentFilters";

    /** Session key for current page. */
	private static final String currentPageKey="SU_currentPage";

    /** Session key for sort indicator. */
	private static final String sortCodeKey="SU_sortCode";

    /** Session key for refresh page rate.  */
	private static final String refreshTimeKey="SU_refreshTime";

    /** Session key for maximum devices per list page.  */
	private static final String maxPageKey="SU_maxPage";

    /** The data for the column names */
	private static final String[] columnNames={
		"name", "location", "type", "model", "serial", "status", "lastcomm",
		"siteid", "ip1", "ip2"};

    /** Whether the column is sortable. */
	private static final boolean[] columnSortable={
		true, true, true, true, true, false, false, true, true, false};

    /** Text to put in the column headings. */
	private static final String[] columnLabels={
		"Name", "Location", "Type", "Model", "Serial", "Status", "Last Communication",
		"Site ID.", "IP Address 1", "IP Address 2"};
	
    /** Version number */
	private static String versionString=null;
	
    /** When Server was started */
	private static String startTimeConfig=null;

    /** Value for unknown string variable. */
	private static String unknownValue="unknown";
	
    /** Value for unset Site ID. */
	private static String defaultSiteId="NOT_SET";
	
    /** Value for interface which client should use. */
	private static String defaultIface="-any-";
	
    /** Time the configuration values were last read. */
	private static Date startTime=new Date(0);

    /** Lists containing a list for the devices with each status */
	private LinkedList[] statusLists;

    /** Whether list is in ascending sort sequence. */
	private boolean ascending;

    /** Whether in sorted insert mode. */
	private boolean sortedInsert;

    /** Unused flag */
	private boolean unusedFlag;

    /** Whether menu links are shown in table. */
	private boolean showLinks;

    /** List of page numbers. */
	private int[] pageNumbers;

    /** List of page status's */
	private int[] pageStatuses;

    /** List of page indexes. */
	private int[] pageIndexes;

    /** List index. */
	private int  cursor;

    /** Current page that user is requesting. */
	private int currentPage;

    /** Last page in current list. */
	private int lastPage;

    /** Current status. */
	private int currentStatus;

    /** Mask to show required entries. */
	private int filterMask;

    /** Devices counted so far in page. */
	private int countInPage;

    /** Page Count - number of Pages */
	private int pageCount;

    /** Sequence number. */
	private int sequence;

    /** The refresh period - in seconds. */
	private int refreshSeconds;

    /** Maximum number of devices on a single page. */
	private int maxPerPage;

    /** Total Device Count. */
	private int totalDevices;

    /** Total Number of Okay Devices. */
	private int okayCount;

    /** Number of Devices with Communication Error. */
	private int commErrCount;

    /** Number of Devices with Not Monitored. */
	private int notMonitoredCount;

    /** Number of Devices with Device Error. */
	private int devErrCount;
	
    /** Instance of current Device. */
	private Device currentDevice;

    /** Action to be taken. */
	private String submitAction;

    /** Sort column selector. */
	private String sortCodeParam;

    /** User session. */
	private Session session=request.getSession();

    /** Date of page creation. */
	private Date pageCreated;
	
	/**
	 * Caches the link right and rereads the shared config values when needed, then sets up one
	 * empty list per status and the three page-ring arrays.
	 */
	DeviceSummary(HtmlService service) {
		super(service);
		showLinks=session.getOwner().hasRight(1);
		// The static values are reread whenever isBeforeLastWrite is true for the time of the last
		// read, and that time then moves to now; every instance sees the same values.
		if(ConfigManager.isBeforeLastWrite(startTime)) {
			startTime=new Date();
			versionString=ConfigManager.getStringOrDefault("Version",
														   unknownValue);
			startTimeConfig=
				ConfigManager.getStringOrDefault("StartTime", unknownValue);
			defaultSiteId=ConfigManager.getStringOrDefault("SiteID",
														   defaultSiteId);
			defaultIface=ConfigManager.getStringOrDefault("DefaultIFace",
														  defaultIface);
		}
		statusLists=new LinkedList[statusOther];
		// Initialize the LinkedLists.
		for ( int x=0; x < statusOther; x++ ) {
			statusLists[x]=new LinkedList();
		}
		pageCreated=new Date();
		// Parallel arrays of pageCycleSize slots form a ring: slot i holds a page number, the
		// status list that page starts in and its start index in that list.
		pageNumbers=new int[12];
		pageStatuses=new int[12];
		pageIndexes=new int[12];
		cursor=0;
		sortedInsert=true;
		ascending=true;
		sortCodeParam="sortCode";
		totalDevices=0;
		okayCount=0;
		commErrCount=0;
		notMonitoredCount=0;
		devErrCount=0;
		countInPage=0;
		// Set to -1 so that the first page recorded by collectPage lands in slot 0.
		cursor=-1;
		// Sequence numbers given to entries start at 1.
		sequence=1;
		lastPage=1;
		pageCount=0;
	}
	
	
    /** Add Device to List in specified status */
	private void addToList(int status, DeviceEntry entry) {
		// With sortedInsert on, the entry goes before the first element it compares greater than
		// under compareTo2; if compareTo2 is positive for a larger key, inserting 5 into 9,4,1
		// stops at 4 and gives 9,5,4,1.
		if ( sortedInsert ) {
			ListIterator iterator=statusLists[status].listIterator();
			int index;
			DeviceEntry test;
			while ( iterator.hasNext() ) {
				index=iterator.nextIndex();
				test=(DeviceEntry)iterator.next();
				if ( entry.compareTo2(test) > 0 ) {
					if ( ConfigManager.isFlagSet(4) ) {
						Logger.log(5402, "Add " + entry.getColumn(0) + " to list: " + status +
									" before " + test.getColumn(0));
					}
					// nextIndex was read before next(), so it is the tested element's own position
					// and add places the entry just ahead of it.
					statusLists[status].add(index, entry);
					return;
				}
			}
		}
		// Reached when sorting is off, the list is empty or no element gave a positive comparison.
		if ( ConfigManager.isFlagSet(4) ) {
			Logger.log(5403, "Add " + entry.getColumn(0) + " to End list: " + status);
		}
		statusLists[status].addLast(entry);
	}
	
	/** Loads devices into displayed entry lists. */
	private void loadDevices() {
		// Walks the device chain from findStatic through self() until null, counting every device
		// whatever the filter, so the summary totals stay complete while only filtered-in groups
		// get list entries.
		currentDevice=Device.findStatic();
		while ( currentDevice!=null ) {
			totalDevices++;
			DeviceEntry entry=new DeviceEntry(currentDevice);
			// Only the low four status bits pick the group: 1 okay, 2 or 5 communication error, 4
			// or 6 device error, 3 not monitored.
			switch ( currentDevice.getStatusFlags() & 0xf ) {
				case 1 :
					okayCount++;
					if ( ( filterMask & filterNoError) != 0 )
						addToList(statusOkay, entry);
				break;			
				case 2 :
				case 5 :
					commErrCount++;
					if ( ( filterMask & filterCommError) != 0 )
						addToList(statusCommError, entry);
				break;			
				case 4 :
				case 6 :
					devErrCount++;
					if ( ( filterMask & filterDevError) != 0 )
						addToList(statusDeviceError, entry);
				break;			
				// Any other value is logged, rewritten with modifyStatus(15, 3), the same call the
				// noMonitor command uses, and falls through into case 3 with no break, so it is
				// counted and listed as not monitored.
				default :
					Logger.log(5608,
					"*** INVALID DEVICE STATUS: 0x" +
						DfUtils.toHex(currentDevice.getStatusFlags() & 0x0F,8));
						// Invalid status: mark as not monitored
						currentDevice.modifyStatus(15, 3);
				case 3 :
					notMonitoredCount++;
					if ( ( filterMask & filterNotQueried) != 0 )
						addToList(statusNotMonitored, entry);
				break;
			};
			currentDevice=currentDevice.self();
		}
	}
	

    /** Writes check box at head of summary listing. */
	private void writeCheckbox(int checkCode, int count) {
		// Both switches key on the same filter bit, so the cell class, the parameter name and the
		// checked state all match the filter parseRequest rebuilds from that box; an unknown code
		// gives a cell with no class and an empty name.
		write("<td ");
		switch ( checkCode ) {
			case filterNotQueried :
				write("class=notMonitor");
			break;
			case filterDevError :
				write("class=badStatus");
			break;
			case filterCommError :
				write("class=badTime");
			break;
			case filterNoError :
				write("class=goodStatus");
			break;
		}
		write("><input type=\"checkbox\" name=\"");
		switch ( checkCode ) {
			case filterDevError :
				write(devErrorParam);
			break;
			case filterCommError :
				write(commErrorParam);
			break;
			case filterNoError :
				write(noErrorParam);
			break;
			case filterNotQueried :
				write(notQueriedParam);
			break;
		}
		write("\"");
		// A box is checked when its bit is set, so after a GET with mask -1 all four show checked.
		if ( ( filterMask & checkCode ) != 0 ) {
			write(" checked ");
		}
		write("></input>");
		write(String.valueOf(count));
		write("</td>");
	}
	
    /** Returns page title. */
	@Override
	protected String getTitle() {
		return("Device Summary");
	}
	
    /**
     * Parse request to extract information required to fill in page.
     * Parameter entries are processed, determining the page number
     */
	private void parseRequest() {
		
		// Page 1, all filters and ascending hold unless the request overrides them.
		currentPage=1;
		filterMask=filterAll;
		ascending=true;
		if ( request.getRequestMethod().equals("GET") ) {
			// A GET restores the values writePage stored; the filter default -1 has every bit set,
			// so a new session shows all groups.
			filterMask=session.getInt(currentFiltersKey, null, -1);
			currentPage=session.getInt(currentPageKey, null, 1);
			int code=session.getInt(sortCodeKey, null, 1); // Last column name sorted
												// on
			refreshSeconds=session.getInt(refreshTimeKey, "SummaryRefresh", 60);
			maxPerPage=session.getInt(maxPageKey, "SummaryMaxEntry", 40);
			DeviceEntry.setSortDirection(code);
			// A cp query value from a page link overrides the stored page; a non-numeric one is
			// ignored and the stored page kept.
			String param=getParam("cp");
			if ( param != null ) {
				try {
					currentPage=Integer.parseInt(param);
				} catch ( NumberFormatException ex ) {
				}
			}
			// Returning here skips all form handling, so a GET never changes the sort column or
			// runs group commands.
			return;
		}
		// We only get data from a dialogue
		filterMask=0;
		String param;
		param=request.getParam(notQueriedParam);
		if ( param != null )
			filterMask|=filterNotQueried;
		param=request.getParam(devErrorParam);
		if ( param != null )
			filterMask|=filterDevError;
		param=request.getParam(commErrorParam);
		if ( param != null )
			filterMask|=filterCommError;
		param=request.getParam(noErrorParam);
		if ( param != null )
			filterMask|=filterNoError;
		submitAction=getParam("submit");
		// The hidden current field written by writeForm carries the page the user was on.
		currentPage=Integer.parseInt(getParam("current"));
		sortCodeParam=getParam("sortcode");
		ascending="ascending".equalsIgnoreCase(getParam("sortdirection"));
		refreshSeconds=session.getInt(refreshTimeKey, "SummaryRefresh", 60);
		maxPerPage=session.getInt(maxPageKey, "SummaryMaxEntry", 40);
		// The session values read just above stay in force when a field is missing or not a
		// number; a parse failure jumps to the catch, leaving any later field and all range
		// clamping undone.
		try {
			refreshSeconds=Integer.parseInt(getParam("refreshtime"));
			maxPerPage=Integer.parseInt(getParam("maxPage"));
			// Each value is clamped to its config item's range; with a minimum of 10, an entry of
			// 3 would become 10.
			RangedInteger item=
				(RangedInteger)ConfigManager.getItem("SummaryRefresh");
			if ( refreshSeconds <  item.getMin() )
				refreshSeconds=item.getMin();
			if ( refreshSeconds >  item.getMax() )
				refreshSeconds=item.getMax();
			item=
				(RangedInteger)ConfigManager.getItem("SummaryMaxEntry");
			if ( maxPerPage <  item.getMin() )
				maxPerPage=item.getMin();
			if ( maxPerPage >  item.getMax() )
				maxPerPage=item.getMax();
		} catch ( CodedException ex ) {
			Logger.log(5609,
				"FAILED TO FETCH CONFIG ITEMS: " + ex.getMessage());
		} catch ( NumberFormatException ex ) {
			Logger.log(5507,
				"Invalid Parameters" + ex.getMessage());
		}
		// No submit button means a sort arrow was clicked: its name is up or down followed by a
		// column name, so the prefix is cut off, as uplocation gives location sorted ascending.
		if ( submitAction==null ) {
			String[] nameList=request.getParamNamesWithPrefix("up");
			if ( nameList != null ) {
				DeviceEntry.setSortColumn(nameList[0].substring(2), true);
			}else {
				nameList=request.getParamNamesWithPrefix("down");
				if ( nameList != null ) {
					DeviceEntry.setSortColumn(nameList[0].substring(4), false);
				}else {
					Logger.log(5605,
						"NO SORT ORDER !");
				} // Endif no sort order
			}
		}else if ( submitAction.equalsIgnoreCase("previous") ) {
			// Previous cannot go below page 1; Next may overshoot, and writePage pulls currentPage
			// back to lastPage.
			if ( --currentPage < 1 )
				currentPage=1;
		}else if ( submitAction.equalsIgnoreCase("next") ) {
			currentPage++;
		}else if ( submitAction.equalsIgnoreCase("refesh") ) {
			currentPage+=0;
		}else if ( submitAction.startsWith("page") ) {
			submitAction=submitAction.substring(4);
			currentPage=Integer.parseInt(submitAction);
		}	// Endif not in list update code
		
		// Group commands need the link right, since only then does writeRow emit the item check
		// boxes.
		param=getParam("groupCmd");
		if ( showLinks && param != null && !param.equalsIgnoreCase("none") ) {
			String[] groupList=request.getParamNamesWithPrefix("item");
			long ref=0;
			for ( int x=0; groupList != null && x < groupList.length; x++ ) {
				try {
					// Check box names are item followed by the device reference, the same
					// reference writeRow puts in the item link.
					ref=Long.parseLong(groupList[x].substring(4));
				} catch ( NumberFormatException ex ) {
					Logger.log(5610,
						"INVALID ITEM SELECTOR: " + groupList[x]);
					continue;
				}
				currentDevice=Device.find(ref);
				if ( currentDevice==null ) {
					Logger.log(5211,
						"Device no longer available: " + ref);
				}else {
					if ( param.equalsIgnoreCase("delete") ) {
						currentDevice.markDeleted();
					}else if ( param.equalsIgnoreCase("noMonitor") ) {
						// The low four bits are set to 3, which loadDevices reads as not
						// monitored.
						currentDevice.modifyStatus(15, 3);
					}else if ( param.equalsIgnoreCase("monitor") ) {
						// Only a not monitored device is re-enabled, moving to status 5, which
						// loadDevices counts as a communication error.
						if ( (currentDevice.getStatusFlags() & 0xf ) ==
								3 ) {
							currentDevice.modifyStatus(15,
								5);
							currentDevice.setField(4,"Re-Enabled");
						}
					}else if ( param.equalsIgnoreCase("cerDefault") ) {
						  // The cer commands all write the same field masked by 805306368, each
						  // choosing a different value for it.
						  currentDevice.modifyStatus(
							 805306368, 0);
					}else if ( param.equalsIgnoreCase("cerYes") ) {
						  currentDevice.modifyStatus(
							 805306368, 805306368);
					}else if ( param.equalsIgnoreCase("cerLocal") ) {
						  currentDevice.modifyStatus(
							 805306368, 536870912);
					}else if ( param.equalsIgnoreCase("cerNo") ) {
						  currentDevice.modifyStatus(
							  805306368, 268435456);
					}else if ( param.equalsIgnoreCase("cerDefault") ) {
						  currentDevice.modifyStatus(
							  805306368, 0);
					}else if ( param.equalsIgnoreCase("traceYes") ) {
						  // traceYes sets bit 16777216 (0x1000000), the same bit writeRow tests to
						  // print the [T] marker; traceNo clears it.
						  currentDevice.modifyStatus(
							 0, 16777216);
					}else if ( param.equalsIgnoreCase("traceNo") ) {
						  currentDevice.modifyStatus(
							  16777216, 0);
					}else {
						Logger.log(5512,
							"Invalid group command: " + param);
					}
					// onChange runs for every found device, even after an unknown command.
					currentDevice.onChange();
				}	// Endif found
			}	// Endfor all found
		}	// Endif group find
	}							// End parse
	
    /** Writes page entry for device passed as parameter. */
	private boolean writeRow(DeviceEntry entry) {
		// Writes one row: an item cell, then one cell per columnNames entry, the cell class chosen
		// from the column index and the list being written, held in currentStatus.
		write("<tr>");
		int x;
		if ( showLinks ) {
			// Column -2 holds the reference used in links and in the item check box name, column
			// -1 the item label.
			write("<td><a href=\"CGI-SHOWDEVICE?REF=");
			write(entry.getColumn(-2) + "\">" + entry.getColumn(-1) + "</a>");
			write("<input type=\"checkBox\" name=\"item"
				+ entry.getColumn(-2) + "\"></input></td>");
		}else {
			write("<td>" + entry.getColumn(-1) + "</td>");
		}
		for ( x=0; x < columnNames.length; x++ ) {
			String value=entry.getColumn(x);
			// Column 6, last communication, uses class notMonitor for the not monitored list and
			// badTime when it reads *never*.
			if ( x==6 ) {
				if ( currentStatus==statusNotMonitored ) {
					write("<td class=notMonitor>");
				}else if ( value.equalsIgnoreCase("*never*") ) {
					// For never checked
					write("<td class=badTime>");
				} else {
					write("<td>");
				}	// End if status mark wrong
			}else if ( x==4 ) {
				// Column 4 is flagged when the 0xf000 bits of the full type equal 8192 and bit
				// 0x80000 is set.
				int statusFlags=entry.getFullType();
				if ( (statusFlags & 0xf000 ) == 8192
						&& (statusFlags & 0x80000) !=0 ) {
					write("<td class=badTime>");
				}else {
					write("<td>");
				}
			}else if ( x==5 ) {
				// Column 5 takes its class from the list, then links to the detail page named by
				// the device type, passing the reference.
				switch ( currentStatus ) {
					case statusDeviceError : // Device Error
						write("<td class=badStatus>");
					break;
					case statusCommError : // Comms Error
						write("<td class=badTime>");
					break;
					case statusNotMonitored : // Not Mon.
						write("<td class=notMonitor>");
					break;
					default :
						write("<td class=goodStatus>");
				}
				boolean cgiValid=true;
				DeviceType type=DeviceType.findByCode(entry.getTypeMask());
				write("<a href=\"" + type.getCgiName() + "?REF=");
				if ( cgiValid ) {
					write(entry.getColumn(-2));
					write("\"><img src=\"detail.gif\" border=0></a>&nbsp;");
				}
				if ( (entry.getFullType() & 0x1000000 ) != 0 )
					write("[T]&nbsp;");
			}else if ( x==7 && value.equalsIgnoreCase("not_set") ) {
				write("<td class=badStatus>");
			}else if ( x==8 && entry.hasFlag(1) ) {
				write("<td class=badTime>");
			}else if ( x==9 && entry.hasFlag(2) ) {
				write("<td class=badTime>");
			}else {
				write("<td>");
			}
			// Blank or all-space values are written as <br> so the cell still renders.
			if ( value.trim().length() < 1 ) {
				write("<br>");
			}else {
				write(value);
			}
			write("</td>");
		}								// Endfor all columns
		write("</tr>\n");
		return true;
	}

    /** Writes the table header */
	private void writeSubTable(int key) {
		// The sign of the sort direction picks the current arrow: zero or more marks ascending,
		// negative marks descending.
		int sortCode=DeviceEntry.getSortDirection();
		String columnName=DeviceEntry.getSortColumnName();
		String title;
		boolean active=true;
		switch ( key ) {
			case statusDeviceError :
				title="Device Errors";
				active=(filterMask & filterDevError) != 0;
			break;
			case statusCommError :
				title="Communication Errors";
				active=(filterMask & filterCommError) != 0;
			break;
			case statusOkay :
				title="Devices Okay";
				active=(filterMask & filterNoError) != 0;
			break;
			case statusNotMonitored :
				title="Not Monitored";
				active=(filterMask & filterNotQueried) != 0;
			break;
			default :
				title="unknown";
		}
		// A group whose filter is off gets only an HTML comment and no table heading.
		if ( !active ) {
			write("\n<!-- SubTable "+title+" is not enabled.-->\n");
			return;
		}
		write("<p><table border cols=11 width=\"100%\" >\n");
		if ( title != null )
			write("<caption><strong>" + title + "</strong></caption>\n");
		write("<thead><tr>");
		if ( showLinks ) {
			write("<th><A href=\"addFrame.html\" " +
				"onClick=\"top.addNewDevice();return false\">Item</A></th>");
		}else {
			write("<th>Item</th>");
		}
		int x;
		for ( x=0; x < columnNames.length; x++ ) {
			write("<th>");
			// Sortable columns get an up and a down image input named up or down plus the column
			// name, which parseRequest decodes when no submit button is sent.
			if ( columnSortable[x] ) {
				write(columnLabels[x]);
				write("<input type=\"image\" name=\"up" + columnNames[x]);
				if ( columnName.equalsIgnoreCase(columnNames[x]) && sortCode >= 0 ) {
					write("\" src=\"ascendCurrent.gif\" height=8 width=6>");
				}else {
					write("\" src=\"ascendSort.gif\" height=8 width=6>");
				}
				write("<input type=\"image\" name=\"down" + columnNames[x]);
				if ( columnName.equalsIgnoreCase(columnNames[x]) && sortCode < 0 ) {
					write("\" src=\"descCurrent.gif\" height=8 width=6>");
				}else {
					write("\" src=\"descSort.gif\" height=8 width=6>");
				}
			}else {
				write(columnLabels[x]);
			}
			write("</th>");
		}
		write("</tr></thead>\n");
	}

    /**
     *Collect entries for specified subtable in pages onto separate pages.
     * Return true if pages collected and processing is to continue.
     * Return false once past the range of pages kept in the cyclic list.
     */
	private boolean collectPage(int index) {
		// countInPage carries over between lists, so a page can end in one status and continue
		// into the next; a new page starts only on the first entry overall or when the count
		// passes maxPerPage. With maxPerPage 40 and 100 device errors, pages 1, 2 and 3 start at
		// indexes 0, 40 and 80.
		ListIterator iterator=statusLists[index].listIterator();
		int position=0;
		while ( iterator.hasNext() ) {
			position=iterator.nextIndex();
			DeviceEntry entry=(DeviceEntry)iterator.next();
			// Every entry visited gets the next sequence number, continuing across lists.
			entry.setIndexValue(sequence++);
			countInPage++;
			if ( countInPage > maxPerPage || countInPage==1 ) {
				countInPage=1;
				pageCount++;
				// Counting stops past currentPage plus 6; on page 1 that is after page 7, so
				// lastPage becomes 7 and Next stays available.
				if ( pageCount > currentPage + pageCycleSize / 2 ) {
					return false;
				}
				// The ring wraps, keeping only the last 12 pages recorded, which still covers the
				// current page.
				if ( ++cursor >= pageCycleSize )
					cursor=0;
				lastPage=pageCount;
				pageNumbers[cursor]=pageCount;
				pageStatuses[cursor]=index;
				pageIndexes[cursor]=position;
			}		// Endif new page count
		}			// end for iterating
		return true;
	}

    /** Writes form buttons at head and tail of page. */
	private void writeNavButtons() {
		write("<p>\n");
		write("<input type=\"submit\" name=\"submit\" value=\"Refresh\"></input>\n");
		// Previous and Next appear only when there is more than one page; at an end the unusable
		// one is shown as bracketed text.
		if ( currentPage != 1 || lastPage != 1 ) {
			if ( currentPage > 1 )
				write("<input type=\"submit\" name=\"submit\" value=\"Previous\"></input>\n");
			else
				write("[Previous]");
			if ( currentPage < lastPage )
				write("<input type=\"submit\" name=\"submit\" value=\"Next\"></input>\n");
			else
				write("[Next]  ");
		}
		// End if multiple pages
		write(" Page Created: " + DfUtils.formatDate(pageCreated, DfUtils.SLASH_DATE_TIME));
		write("</p>\n");
	}

    /** Writes content of body of HTML page. */
	@Override
	void writeBody() {
		// Users without right 16 get the InsufficientPrivilege form and nothing else.
		if ( !session.getOwner().hasRight(16) ) {
			request.responseForm("InsufficientPrivilege");
			return;
		}
		request.writeStatusLine(200);
		// The blank line ends the response headers before the page body.
		write("\r\n");
		parseRequest();
		writePage();
	}

    /**
     * Redisplays the page returning to the first page in the List of devices.
     */
	void refresh() {
		// Entries are appended in the order the device chain yields them rather than sorted.
		sortedInsert=false;
		ascending=true;
		currentPage=1;
		filterMask=filterAll;
		writePage();
	}

    /** Writes Page. */
	private void writePage() {
		loadDevices();
		// The four calls run in display order and && stops at the first list that reaches the page
		// limit; the if has an empty body, so only the calls' side effects matter.
		if ( collectPage(statusDeviceError) && collectPage(statusCommError)
				&& collectPage(statusOkay) && collectPage(statusNotMonitored) ) {
		}
		// A page beyond the pages recorded, as after Next on the last page, is pulled back to
		// lastPage.
		if ( currentPage > lastPage ) {
			currentPage=lastPage;
		}
		// Stored so the next GET, including the meta refresh to CGI-SUMMARY below, restores the
		// same view.
		session.setAttribute(currentPageKey, new Integer(currentPage));
		session.setAttribute(currentFiltersKey, new Integer(filterMask));
		session.setAttribute(sortCodeKey, new Integer(DeviceEntry.getSortDirection()));
		session.setAttribute(refreshTimeKey, new Integer(refreshSeconds));
		session.setAttribute(maxPageKey, new Integer(maxPerPage));
		write("\n<html><head>\n");
		write("<meta http-equiv=\"Content-Type\""
			+ " content=\"text/html; charset=iso-8859-1\">\n");
		write("<meta http-equiv=\"Refresh\" content=\""
			+ (refreshSeconds));
		write("; URL=CGI-SUMMARY\">\n");
		write("<title>Device Summary List");
		write("</title>\n");
		write("<LINK REL=STYLESHEET TYPE=\"text/css\" HREF=\"dfStyle.css\">\n");
		// checkFrames runs on load, sends the browser to CGI-LOGON when the page is not inside
		// frames, and fills arrays on the top frame with the first field of each item in four
		// secret groups.
		write("<script language=\"JavaScript\"> <!--\n");
		write("function checkFrames() {\n");
		write("if ( top.length == 0 )\n");
		write("  top.location.href = \"CGI-LOGON\"\n");
		write("top.siteId=\""+defaultSiteId+"\";\r\n");
		write("top.defaultNic=\""+defaultIface+"\";\r\n");
		write("top.secid = [];\r\n");
		write("var x=0;\r\n");
		String[] idList=SecretStore.getNamesByTypes(SecretStore.ADMIN_TYPES);
		SecurityConfig secret;
		int x;
		for ( x=0; x < idList.length; x++ ) {
			secret=SecretStore.getItem(idList[x]);
			if ( secret != null ) {
				write("top.secid [x++] = \"" + secret.getFieldText(0) + "\";\r\n");
			}
		}
		write("top.accid = [];\r\n");
		write("x=0;\r\n");
		idList=SecretStore.getNamesByTypes(SecretStore.PROXY_TYPES);
		idList=SecurityRemoteUser.sortAccounts(idList);
		for ( x=0; x < idList.length; x++ ) {
			secret=SecretStore.getItem(idList[x]);
			if ( secret != null ) {
				write("top.accid [x++] = \"" + secret.getFieldText(0) + "\";\r\n");
				// Type 6 items are cast to remote users, and the one marked default is also
				// published as top.accDefault.
				if(secret.getType()==6) {
					if(((SecurityRemoteUser)secret).isDefault())	{
						write("top.accDefault=\"" +
										secret.getFieldText(0) + "\";\r\n");
					}
				}
			}
		}
		write("top.symid = [];\r\n");
		write("var x=0;\r\n");
		idList=SecretStore.getNamesByTypes(SecretStore.CACHE_TYPES);
		for ( x=0; x < idList.length; x++ ) {
			secret=SecretStore.getItem(idList[x]);
			if ( secret != null ) {
				write("top.symid [x++] = \"" + secret.getFieldText(0) + "\";\r\n");
			}
		}
		write("top.telid = [];\r\n");
		write("var x=0;\r\n");
		idList=SecretStore.getNamesByTypes(SecretStore.DUMP_TYPES);
		for ( x=0; x < idList.length; x++ ) {
			secret=SecretStore.getItem(idList[x]);
			if ( secret != null ) {
				write("top.telid [x++] = \"" + secret.getFieldText(0) + "\";\r\n");
			}
		}
		write("}\n");
		write("// -->\n");
		write("</script>");
		write("</head>");
		write("<body onLoad=\"checkFrames()\">\n");
		writeExtraHead();
		writeForm();
		write("<p><hr></p>\n");
		write("</body></html>");
	}

    /** Placeholder for additional head content; writes nothing. */
	private void writeExtraHead() {
		// Nothing.
	}

    /** Writes all the displayed sub tables. */
	private void writeSubTables() {
		boolean foundPage=false;
		boolean hasPages=false;
		int pageCount=0;
		// Finds the ring slot holding currentPage; hasPages is set if any slot checked had a
		// nonzero page, since page 0 marks an unused slot.
		for ( cursor=0; cursor < pageCycleSize; cursor++ ) {
			if ( pageNumbers[cursor] != 0 )
				hasPages=true;
			if ( pageNumbers[cursor]==currentPage ) {
				foundPage=true;
				break;
			}
		}					// Endfor
		// cursor is put back on a valid slot when the loop ran off the end.
		if ( cursor >= pageCycleSize )
			cursor=0;		// Make safe
		// Pages exist but the current one is not in the ring, so a message is written instead of
		// the tables.
		if ( !foundPage & hasPages ) {
			write("<h2> * LOGIC ERROR ! * </h2>\n");
			write("Unable to locate current page in cyclic list.\n");
			write("Current Page = " + currentPage + ", lastPage = "
				+ lastPage);
			Logger.log(5606,
				"UNABLE TO LOCATE PAGE: " + currentPage);
			return;
		}
		if ( hasPages ) {
			// The page starts at the saved index of its status list, then rows flow into the
			// following lists, each with its own heading, until maxPerPage rows are written or the
			// not monitored list is done. With maxPerPage 40, a page starting at index 30 of 35
			// device errors writes 5 rows, then up to 35 communication errors.
			currentStatus=pageStatuses[cursor];
			ListIterator iterator=
				statusLists[currentStatus].listIterator(pageIndexes[cursor]);
			writeSubTable(currentStatus);
			while ( pageCount < maxPerPage ) {
				while ( iterator.hasNext() && pageCount < maxPerPage ) {
					pageCount++;
					writeRow((DeviceEntry)iterator.next());
				}	// Endwhile more entries
				write("</table>\n");
				if ( currentStatus >= statusNotMonitored )
					break;
				if ( pageCount < maxPerPage ) {
					writeSubTable(++currentStatus);
					iterator=statusLists[currentStatus].listIterator();
				}				// Endif not end of this status
			}					// Endwhile pagecount
		}						// Endif has pages
		// The action list offers values that parseRequest handles as group commands on the checked
		// items.
		if ( showLinks ) {
			if ( hasPages ) {	// Show links
				write("<p>Click Item heading to add a new item.\n");
				write("<br>Click Item number to edit or delete item.\n");
				write("<br>Or use the boxes in the Item columm to " +
					"<select name=\"groupCmd\">");
				write("<option value=\"none\">" +
					"-Select Action-</option> ");
				write("<option value=\"delete\">Delete</option> ");
				write("<option value=\"monitor\">Monitor</option> ");
				write("<option value=\"noMonitor\">Don't Monitor</option> ");
				write("<option value=\"cerDefault\">Default Comms Error Reporting</option>");
				write("<option value=\"cerYes\">Report Comms Errors</option>");
				write("<option value=\"cerLocal\">Report Comms Errors Locally</option>");
				write("<option value=\"cerNo\">Don't Report Comms Errors</option>");
				write("</select>" + " selected Devices.</p>\n");
			}else { // No items in any page
				write("<p><a href=\"addFrame.html\" " +
					"onClick=\"top.addNewDevice();return false\">Add a device</a></p>\n");
			}				// Endif hasPages
		}
		if ( hasPages ) {	// Has Pages
			write("<p>Click ");
			write("<img src=\"ascendSort.gif\" height=8 width=8 border=0>");
			write(" (ascending order) or ");
			write("<img src=\"descSort.gif\" height=8 width=6 border=0>");
			write(" (descending) in heading to sort that column.");
			write(" (current order is shown with ");
			write("<img src=\"ascendCurrent.gif\" height=8 width=6 border=0> or ");
			write("<img src=\"descCurrent.gif\" height=8 width=6 border=0>).\n");
			write("<br>Click <img src=\"detail.gif\" height=14 width=12 border=0>" +
				" in status ");
			write("entry for detailed information.</p>\n");
		}						// End if has pages
	}							// End write sub tables

    /** Writes summary at head of page. */
	private void writeSummary() {
		// Each status count sits in a check box cell that toggles that group's filter on the next
		// POST; the counts include filtered-out devices.
		String sortName="";
		write("<p><table><tr>"
			+ "<td  class=outTable>");
		write("<table border>\n");
		write("<thead><tr>");
		write("<th>Device Error</th>");
		write("<th>Comms. Error</th>");
		write("<th>Device Okay</th>");
		write("<th>Not Monitored</th>");
		write("<th>Total Devices</th>");
		write("</tr></thead>\n");
		write("<tbody><tr>");
		writeCheckbox(filterDevError, devErrCount);
		writeCheckbox(filterCommError, commErrCount);
		writeCheckbox(filterNoError, okayCount);
		writeCheckbox(filterNotQueried, notMonitoredCount);
		write("<td>" + totalDevices + "</td>");
		write("</tr></tbody>\n");
		write("</table>\n");
		write("</td><td class=outTable>");
			write("<table border>\n");
		write("<thead><tr>");
		write("<th>Refresh</th>");
		write("<th>Devices / Page</th>");
		write("</tr></thead>\n");
		write("<tbody><tr>");
		// The refresh and page size fields are prefilled with the values now in effect.
		write("<td><input type=\"text\" name=\"refreshtime\" value=\""
			+ refreshSeconds + "\" maxlength=3 size=3></input> Secs.</td>");
		write("<td><input type=\"text\" name=\"maxpage\" value=\""
			+ maxPerPage + "\" maxlength=3 size=3></input></td>");
		write("</tr></tbody>\n");
		write("</table></td></tr></table></p>\n");
	}

    /** Writes form within page. */
	private void writeForm() {
		// The form POSTs back to CGI-SUMMARY, so every button and sort arrow reaches the POST path
		// of parseRequest.
		write("<form method=\"POST\" action=\"/CGI-SUMMARY\">\n");
		writeNavButtons();
		writeSummary();
		writeSubTables();
		writeNavButtons();
		if ( lastPage > 1 ) {
			write("<p> Go to Page: ");
			// The loop ends at the first slot whose status is 0, an unfilled slot since statuses
			// start at 1; each link is a GET with cp, coloured by the status its page starts in.
			for ( int x=0;
					x < pageCycleSize && pageStatuses[x]
						!= 0; x++ ) {
				if ( currentPage==pageNumbers[x] ) {
					write("[" + currentPage + "]");
				}else {
					write("<a href=\"CGI-SUMMARY?cp="
						+ pageNumbers[x] + "\" ");
					switch ( pageStatuses[x] ) {
						case statusDeviceError :
							write("class=badStatus");
						break;
						case statusCommError :
							write("class=badTime");
						break;
						case statusNotMonitored :
							write("class=notMonitor");
						break;
						case statusOkay :
							write("class=goodStatus");
						break;
					}
					write(">" + pageNumbers[x]
						+ "</a>\n");
				}
			}
			write("</p>\n");
		}
		// Hidden fields carry the page and sort state for parseRequest to read back.
		writeHidden("current", currentPage);
		writeHidden("sortcode", DeviceEntry.getSortColumnName());
		writeHidden("sortdirection",
			(DeviceEntry.getSortDirection() < 0 ? "descending"
		: "ascending"));
		write("</form>");
	}
	
    /** Writes long value back to page in hidden field . */
	private void writeHidden(String key, long value) {
		writeHidden(key, String.valueOf(value));
	}
	
    /** Writes String value back to page in hidden field . */
	private void writeHidden(String key, String value) {
		write("<input type=\"hidden\" name=\"");
		write(key);
		write("\" value=\"");
		write(value);
		write("\"></input>\n");
	}
	
	
	
	
	
	
}
