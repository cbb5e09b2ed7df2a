/*
 * Builds the HTML detail page for one DF storage device, rendered either for a request that names
 * the device by its REF parameter or into a given buffer. writeBody first calls prepare, which may
 * run a POST command, loads the enclosure page code and model code, and writes the device,
 * timestamp and controller interface sections. If the device has a nonzero date 8, writeBody then
 * writes the error status and a set of tables chosen by model code 64, 144, 160 or 176; any other
 * code gets only the shared sections. Most tables share state: a method sets tableId and table
 * before calling addTable, which reads both fields and turns each flag word from
 * enclosure.getFlagsNoData into a tick, a cross, a count or a blank cell. Output is appended in
 * call order, so the order of calls fixes the page layout.
 */
package hds.hitrack.dfmon;

import java.util.Date;

/**
 * Relies on HtmlPage for write, getParam, writeHeader, formatValue, writeEmailTestForm and the
 * request and buffer fields; either request or buffer can be null depending on the constructor
 * used.
 */
class DeviceDetailPage extends HtmlPage
{
	static final String
		ABNORMAL_STATUS						= "ABNORMAL";
	static final String
		NO									= "No",
		YES									= "Yes";
	/**
	 * Shared cell markup used by cacheStatus; the other methods write the same markup inline.
	 */
	static final String
		TICK_HTML							= "<td><img src=\"tick.gif\"></td>",
		CROSS_HTML							= "<td><img src=\"cross.gif\"></td>",
		EMPTY_CELL_HTML						= "<td><br></td>";
	static final String
		BLANK_CELL							= "<td><br></td>";

	/**
	 * Null when REF is missing or not numeric, or when the found device is not a DfDevice; prepare
	 * and writeBody both test this before any table is drawn.
	 */
	DfDevice			device;
	/**
	 * modelCode is set in prepare from device.getDeviceType() and picks the tables; row and col
	 * are loop counters shared by addTableWithLabels and driveStatus; tableId is the page code
	 * passed to getUnitRange and getFlagsNoData.
	 */
	int 				modelCode,
						extraCount,
						row,
						col,
						tableId;
	/**
	 * Parsed from REF and written into the email test form and the trace form; it stays 0 when the
	 * page is built with the buffer constructor.
	 */
	long				deviceRef;
	/**
	 * Unit range of the current page code, where first is the row count and second the column
	 * count; flag lookups index from 1 up to these values.
	 */
	IntPair				table;
	/**
	 * Set in prepare, so every table method needs prepare to have run first or it dereferences
	 * null.
	 */
	PageCodeBase		enclosure;

	/**
	 * Resolved from configuration at most once per page instance, on the first pass through
	 * prepare.
	 */
	private TriState	dismetricsSetting = TriState.notSet;


	DeviceDetailPage(HtmlService request)
	{
		super(request);

		try
		{
			// Long.parseLong throws NumberFormatException for null as well as for bad text, so a
			// missing REF also ends here with no device.
			deviceRef = Long.parseLong(getParam("REF"));
		}
		catch(NumberFormatException e)
		{
			device = null;
			return;
		}

		try
		{
			// If the reference finds a device of another kind, the cast fails and the page renders
			// with no device instead of throwing.
			device = (DfDevice) Device.find(deviceRef);
		}
		catch(ClassCastException e)
		{
			device = null;
		}
	}

	/**
	 * Renders into a caller's buffer with no request, so no POST handling and no trace form take
	 * place; a non-DfDevice leaves device null.
	 */
	DeviceDetailPage(StringBuffer buffer, Device device)
	{
		super(buffer);

		try
		{
			this.device = (DfDevice) device;
		}
		catch(ClassCastException e)
		{
			this.device = null;
		}
	}

	/*********************************************************************
	
		AC Status by Inbox module
		
	 *********************************************************************/

	private void acStatus()
	{
		// Entry 0 of each label array is null: addTableWithLabels never prints rows[0], and a null
		// cols[0] suppresses the group header row.
		String[]
			rows =
				new String[]
				{
					null,
					"Inbox Installed",
					"AC Line Condition",
				},
			cols =
				new String[]
				{
					null,	"0",
							"1",
				};

		// tableId and table must both be set before addTable, because it reads these fields rather
		// than taking them as arguments.
		tableId = 3;
		table = enclosure.getUnitRange(tableId);
		addTable("AC Status", rows, cols);
	}

	/**************************************************************************
		
		Battery status.
	
	 **************************************************************************/


	private void batteryStatus()
	{
		String[]
			rows =
				new String[]
				{
					null,
					"Battery Condition",
					"Charging Circuit",
				},
			cols =
				new String[]
				{
					null,	"0",
							"1",
				},
			voltageCols =
				new String[]
				{
					null,	"Voltage",
							"Installed",
							"SW",
							"Charging",
							"Voltage-0",
							"Voltage-1"
				};

		tableId = 2;
		table = enclosure.getUnitRange(tableId);

		// Models 64 and 144 get the six-label voltage header, others the two-label one; the number
		// of data cells per row still comes from table.second.
		addTable(	"Battery Status",
					rows,
					(modelCode == 64 || modelCode == 144) ? voltageCols : cols);
	}

	private void batteryStatusByUnit()
	{
		String[]
			cols =
				new String[]
				{
					null,	"Voltage",
							"Mount",
							"Switch",
							"Charging",
				},
			rows;

		tableId = 2;
		table = enclosure.getUnitRange(tableId);
		// Row labels follow the unit range: for table.first 3 the array is {null, "Battery 0",
		// "Battery 1", "Battery 2"}, with index 0 left null as addTable skips it.
		rows = new String[table.first + 1];
		
		for(int i = 0; i < table.first; ++i)
		{
			rows[i+1] = "Battery " + i;
		}

		addTable("Battery Status", rows, cols);
	}


	/**************************************************************************
		
		BK module status.
	
	 **************************************************************************/

	protected void bkStatus()
	{
		// Two BK rows with one Status column, filled from page code 11.
		String[]
			cols =
				new String[]
				{
					null,
					"Status",
				},
			rows =
				new String[]
				{
					null,
					"BK 0",
					"BK 1",
				};

		tableId = 11;
		table = enclosure.getUnitRange(tableId);
		addTable("BK", rows, cols);
	}

	/**************************************************************************
		
		Cache status.
	
	 **************************************************************************/

	protected void cacheStatus()
	{
		// Builds its own table instead of calling addTable because the header groups two columns
		// under each of two controllers.
		tableId = 6;
		table = enclosure.getUnitRange(tableId);

		write("<p><table border><caption><strong>Cache Status</strong></caption>");

		write("<tr><td rowspan=2 colspan=2></td>");
		write("<th colspan=" + 2 + ">Controller " + 0 + "</th> ");
		write("<th colspan=" + 2 + ">Controller " + 1 + "</th> ");
		write("</tr>");
	
		write("<tr>");
	
		for (int i = 0; i < 2 ; i++)
		{
			write("<th>Size(MB)</th> <th>Status</th>");
		}
		write("</tr>");
	
		// The "Option" header spans all table.first rows, so it is written inside the first row's
		// <tr>.
		write("<tr><th rowSpan=" + table.first + ">" + "Option" + "</th>");
	
		for(int i = 1; i <= table.first; ++i)
		{
			int
				cell;

			// Row 1 reuses the <tr> opened with the Option header; later rows open their own.
			if(i > 1)
			{
				write("<tr>");
			}

			write("<th>" + (i - 1) + "</th>");
			for(int j = 1; j <= table.second; ++j)
			{
				cell = enclosure.getFlagsNoData(tableId, i, j);
				// A low nibble of 3 marks a count held in the upper bits: 0x403 / 0x10 gives 64,
				// while 0x003 gives 0 and a blank cell.
				if((cell & 0x0F) == 3)
				{
					int count = (cell / 0x10);
					if(count > 0)
					{
						write("<td>" + count + "</td>" + "\n");
					}
					else
					{
						write("<td><br></td>\n");
					}
				}
				else
				{
					// Other cells match the whole word, not the nibble: only exactly 0x21 shows a
					// tick and 0x22 a cross.
					switch(cell)
					{
						case 0x21:
							write(TICK_HTML);
							break;

						case 0x22:
							write(CROSS_HTML);
							break;

						default:
							write(BLANK_CELL);
							break;
					}
				}
			}

			write("</tr>");
		}

		write("</table></p>\n");
	}

	/*********************************************************************
	
		Cabinet type code interpreter
	
	 *********************************************************************/

	private void cabinetType()
	{
		// Reads bytes 276 to 306 of the enclosure data, one per unit, and stops at the first zero
		// byte; the low nibble picks the label, so 0x13 shows "DF700 FC" for that unit.
		String
			label = "Unknown";
		byte[]
			data = enclosure.getData();

		write("<p><table border><caption><strong>Cabinet Type</strong></caption>");

		for(int i = 276; i < 307; ++i)
		{
			// Reset on every pass so a nibble with no case shows "Unknown" rather than the
			// previous unit's label.
			label = "Unknown";
			if(data[i] == 0)
			{
				break;
			}

			switch(data[i] & 0x0F)
			{
				case 0:	label = "Not Mounted";		break;
				case 1:	label = "DF600 FC";			break;
				case 2:	label = "DF600 SATA";		break;
				case 3:	label = "DF700 FC";			break;
				case 4:	label = "DF700 SATA";		break;
				default:							break;
			}

			// The unit number is the byte's distance from offset 276.
			write("<tr> <th>Unit-" + (i - 276) + "</th>" + "<td>" + label + "</td></tr>");
		}

		write("</table></p>\n");
	}

	/*********************************************************************

		Cache module status
		
		Remarks:
			Model 144:	Display CTL0 option-0/1 , CTL1 option-0/1.
			Others:		Display one row per cache module.
	
	 *********************************************************************/

	private void cacheModule()
	{
		// For model 144 the fixed four option labels are used; other models get one numbered row
		// per cache unit. optionRows[0] is never printed, since cols[0] is null and rows start at
		// index 1.
		String[]
			optionRows =
				new String[]
				{
					"Cache Module",
					"CTL0 option-0", "CTL0 option-1",
					"CTL1 option-0", "CTL1 option-1"
				},
			cols =
				new String[]
				{
					null, "Size (MB)" , "Status"
				},
			moduleRows;

		int		i;

		tableId = 6;
		table = enclosure.getUnitRange(tableId);

		moduleRows = new String[table.first + 1];
		moduleRows[0] = "Cache Module";
		for(i = 0; i < table.first; ++i)
		{
			moduleRows[i + 1] = String.valueOf(i);
		}

		if (modelCode == 144)
		{
			addTable("Cache Status", optionRows, cols);
		}
		else
		{
			addTable("Cache Status", moduleRows, cols);
		}
	}

	/**************************************************************************
	
		Writes the controller mode and the state of each controller.
	 **************************************************************************/

	protected void controllerMode(int offset)
	{
		// offset indexes the enclosure data for the mode byte; writeBody passes 0x182 for model 64
		// and 0x04 for the others.
		int				port;
		HostIpEntry		entry;
		byte			kind;
		String[]		mateNames =
							new String[]
								{
									"undefined",
									"Ctrl-0 Mate (Ctrl-1)",
									"Ctrl-1 Mate (Ctrl-0)"
								};
		byte[]			data = enclosure.getData();

		write("<p><table border><caption><strong>Controller Mode</strong></caption>");
		write("<tr><th>ControllerMode</th><td>");
		// Only the two low bits decide the mode, so a negative byte still yields a case value from
		// 0 to 3.
		switch(data[offset] & 0xFF & 0x03)
		{
			case 0x01:
				write("Dual - Active");
				break;

			case 0x02:
				write("Single Controller");
				break;

			case 0x03:
				write("Dual - Hot Standby");
				break;

			default:
				write("undefined");
				break;
		}
		write("</td></tr>");

		// Ports 1 and 2 line up with mateNames[1] and [2]; a null port entry gets no row.
		for(port = 1; port <= 2; ++port)
		{
			entry = device.getPort(port);
			if(entry != null)
			{
				write("<tr><th>" + mateNames[port] + "</th>");

				kind = entry.getKind();
				// With bit 0x80 clear the controller is shown as Single; otherwise bits 0x60 pick
				// the state, e.g. kind 0xC0 gives 0x40 and "Recovering".
				if((kind & 0x80) == 0)
				{
					write("<td class=goodStatus>Single");
				}
				else
				{
					switch(kind & 0x60)
					{
						case 0x20:
							write("<td class=goodStatus>Standby");
							break;

						case 0x40:
							write("<td class=badTime>Recovering");
							break;

						case 0x60:
							write("<td class=badStatus>Detached");
							break;

						default:
							write("<td class=goodStatus>Normal");
							break;
					}
				}

				write("</td></tr>");
			}
		}

		write("</table></p>\n");
	}

	/**************************************************************************
	
		Information on device.
	 **************************************************************************/

	private void deviceInfo()
	{
		String
			desc;
		Date
			date = device.getDate2(8);
		// Port 1 may be missing, and then any port 2 update counts as more recent.
		long
			time = (device.getPort(1) == null) ? Long.MIN_VALUE : device.getPort(1).getLastUpdate().getTime();
		int
			port,
			ctlrLetter = 'A';
		String[]
			headers =
				new String[]
					{
						"Name",
						"Serial",
						"Location",
						"Site ID.",
						"Date",
						"Time",
						"Ctlr A/B",
						"Version",
						"Type"
					};
		HostIpEntry
			port2 = device.getPort(2);

		// The letter becomes B only when port 2 exists and was updated after port 1; with no port
		// 2 it stays A.
		if(port2 != null && time < port2.getLastUpdate().getTime())
		{
			ctlrLetter = 'B';
		}

		write("<p><table border><caption><strong>Device</strong></caption>");
		write("<tr>");
		for(port = 0; port < headers.length; ++port)
		{
			write("<th>" + headers[port] + "</th>");
		}
		write("</tr>");

		// Falls back to "*unknown*" when no enclosure page code is loaded.
		if(enclosure != null)
		{
			desc = enclosure.getDescription();
		}
		else
		{
			desc = "*unknown*";
		}

		String
			dateText,
			timeText;

		// A zero date means the device has never reported, so the date cell says "*never*" and the
		// time cell holds only a line break.
		if(date.getTime() == 0)
		{
			dateText = "*never*";
			timeText = "<br>";
		}
		else
		{
			dateText = DfUtils.formatDate(date, DfUtils.SLASH_DATE);
			timeText = DfUtils.formatDate(date, DfUtils.TIME_OF_DAY);
		}

		// Field indexes 0, 2, 1, 3 are written in header order (Name, Serial, Location, Site ID),
		// not in field-number order.
		write	(
				"<tr>"
					+ "<td>" + formatValue(device.getField(0)) + "</td>" 							//Name
					+ "<td>" + formatValue(device.getField(2)) + "</td>" 							//Serial
					+ "<td>" + formatValue(device.getField(1)) + "</td>" 							//Location

					+ "<td>" + formatValue(device.getField(3)) + "</td>"							//Site ID.
				 	+ "<td>" + formatValue(dateText) + "</td>"										//Date
					+ "<td>" + formatValue(timeText) + "</td>"										//Time

					+ "<td>" + (char) ctlrLetter + "</td>"											//Ctlr A/B
					+ "<td>" + formatValue(desc) + "</td>"											//Description
					+ "<td>" + formatValue(device.getTypeName2()) + "</tr>"							//Device type
				);

		write("</table></p>\n");
	}


	/***************************************************************************
	
		Frame Unit Status
		
	 ***************************************************************************/

	private void frameUnitStatus()
	{
		String
			widthClass = "width=20 class=",
			imgRow = "<tr><td><IMG SRC=",
			imgEnd = "border=0></td>",
			cellHtml;
		String[]
			unitNames = { "Power", "Fan", "Enclosure" },
			unitNamesShort = { "Power", "Enclosure" };
		int[]
			unitCodes =
			{
				4,	//Power
				5,	//Fan
				8	//Enclosure
			},
			unitCodesShort =
			{
				4,	//Power
				8	//Enclosure
			},
			flagCodes =
			{
				7,	//Drive
				4,	//Power
				5,	//Fan
				8	//Enclosure
			},
			flagCodesShort =
			{
				7,	//Drive
				4,	//Power
				8	//Enclosure
			};
		int
			i,
			code,
			maxRow = 0,
			rowOffset = 0,
			n,
			r,
			c,
			f,
			shift,
			flags,
			unit;
		byte[]
			disk;
		IntPair
			hdu,
			drv;
		// Page 48 data is passed to getFlags for drive cells; when the page cannot be fetched,
		// null is passed instead.
		DiskBuffer
			diskBuffer = enclosure.fetchPage(48);

		disk = (diskBuffer == null) ? null : diskBuffer.getData();

		// hdu is the drive range (page code 7) and drv the power range (page code 4); their row
		// counts seed maxRow for some models.
		hdu = enclosure.getUnitRange(7);
		drv = enclosure.getUnitRange(4);

		// the model decides which units are shown and how many rows the table has
		switch(modelCode)
		{
			// Model 64 drops Fan from the names and both code arrays, then continues into the 176
			// and 144 steps, since there is no break.
			case 64:
				unitCodes = unitCodesShort;
				flagCodes = flagCodesShort;
				unitNames = unitNamesShort;
			case 176:
				// When data byte 3 is 1, maxRow starts at the larger of hdu.first + 1 and
				// drv.first, and rowOffset starts at 1.
				if(enclosure.getData()[3] == 1)
				{
					maxRow = hdu.first + 1;
					if(drv.first > maxRow)
					{
						maxRow = drv.first;
					}
					rowOffset = 1;
				}
			case 144:
				// Entered directly, model 144 gets rowOffset 1; through 176 with byte 3 equal to 1
				// it gets 2.
				rowOffset++;
				// Scans every range: the first cell in a row beyond maxRow whose value differs
				// from the compared value (0x661 for drives, 0x221 for others) raises maxRow to
				// that row. E.g. with maxRow 0, row 1 reading 0x661 then 0x61 sets maxRow to 1.
				for(f = 0; f < flagCodes.length; ++f)
				{
					code = flagCodes[f];
					table = enclosure.getUnitRange(code);
					for(r = 1; r <= table.first; ++r)
					{
						for(c = 1; c <= table.second; ++c)
						{
							n = enclosure.getFlagsNoData(code, r, c);
							boolean
								flagged = false;

							if(code == 7)
							{
								flagged = (n == 0x661);
							}
							else
							{
								flagged = (n == 0x221);
							}

							if((flagged == false) && r > maxRow)
							{
								maxRow = r;
								// Only ends the column scan of this row; later rows are still
								// checked and can raise maxRow further.
								break;
							}
						}
					}
				}
				break;

			case 160:
				// Model 160 always uses the larger of hdu.first + 1 and drv.first rows and an
				// offset of 2.
				maxRow = hdu.first + 1;

				if(drv.first > maxRow)
				{
					maxRow = drv.first;
				}
				rowOffset = 2;
				break;

			default:
				// Other models get no Frame Unit table at all.
				return;
		}

		write("<p><table border><caption><strong>Frame Unit Status</strong></caption>");

		write("<tr><td rowspan=2 colspan=1></td>");
		// The header has one HDU column per drive column plus two columns for each unit name.
		write("<th colspan=" + hdu.second + ">HDU</th>");
		for(code = 0; code < unitNames.length; ++code)
		{
			write("<th colspan=2>" + unitNames[code] + "</th>");
		}
		write("</tr>");

		write("<tr>");
		for(c = 0; c < hdu.second; ++c)
		{
			write("<th>" + c + "</th>");
		}

		for(code = 0; code < unitNames.length; ++code)
		{
			for(c = 0; c < 2; ++c)
			{
				write("<th>" + c + "</th>");
			}
		}
		write("</tr>");


		// Rows are written from maxRow down to 1. With rowOffset 2 and maxRow 5, units run 3, 2,
		// 1, 0, -1, and the last row is labelled Ctl-Unit.
		for(r = maxRow; r > 0; --r)
		{
			unit = r - rowOffset;
			String
				rowName = "Ctl-Unit";

			if(unit >= 0)
			{
				rowName	= "Unit " + unit;
			}

			write("<tr><th>" + rowName + "</th>");
			// shift is rowOffset - 1, so drive flags are read one row lower per extra offset: with
			// offset 2, table row r shows drive row r - 1.
			for	(
					c = 1,
						shift = rowOffset - 1;

					c <= hdu.second;
						++c
				)
			{
				if(unit >= 0)
				{
					flags = enclosure.getFlags(7, r - shift, c, disk);
				}
				else
				{
					// Ctl-Unit rows use 0x221, which matches no case below, so their drive cells
					// are blank.
					flags = 0x221;
				}

				switch(flags)
				{
					case 0x12:
						cellHtml = new String("<IMG SRC=\"disk_red.gif\">");
						break;

					case 0x21:
						cellHtml = new String("<IMG SRC=\"disk_green_frame.gif\">");
						break;

					case 0x61:
						cellHtml = new String("<IMG SRC=\"disk_green.gif\">");
						break;

					case 0x261:
					case 0x262:
						cellHtml = new String("<IMG SRC=\"disk_red_frame.gif\">");
						break;

					case 0x461:
						cellHtml = new String("<IMG SRC=\"disk_yellow_frame.gif\">");
						break;

					default:
						cellHtml = "<br>";
						break;
				}

				write("<td>" + cellHtml + "</td>");
			}

			// Unit columns are read at row r with no shift; 0x21 shows a tick, 0x22 or 0x222 a
			// cross, anything else a blank.
			for(f = 0; f < unitCodes.length; ++f)
			{
				for(c = 1; c <= 2; ++c)
				{
					switch(n = enclosure.getFlagsNoData(unitCodes[f], r, c))
					{
						case 0x21:
							write("<td><img src=\"tick.gif\"></td>");
							break;

						case 0x22:
						case 0x222:
							write("<td><img src=\"cross.gif\"></td>");
							break;

						default:
							write("<td><br></td>");
							break;
					}
				}
			}
			write("</tr>");
		}


		write("</table></p>\n");
	}

	/*********************************************************************

		Drive Status
	
	 *********************************************************************/

	private void driveStatus()
	{
		String
			rowTitle	= "Row",
			cellOpen	= "<td>",
			plainCell,
			widthClass	= "width=20 class=",
			cellHtml	= null,
			cellClass	= null;

		int
			state;
	
		// Drive grid from page code 7: one row per shelf, one column per port.
		IntPair
			drives		= enclosure.getUnitRange(7);
	
		write("<p><table border><caption><strong>Drive Status</strong></caption>");
	
	
		write("<tr><td rowspan=2 colspan=2></td><th colspan=" + drives.second + ">Port"	+ "</th>"+"</td></tr>");
		write("<tr>");

		for(int i = 0; i < drives.second; ++i)
		{
			write("<th>" + i + "</th>");
		}
		write("</td></tr>");
	
		// The "Row" header spans drives.first + 1 rows and shares the first <tr>; each shelf then
		// opens its own row.
		write
			(
				"<tr>"								+
					"<th rowSpan=" + (drives.first + 1) + '>' +
						rowTitle	+
					"</th>"							+
				 ""
			);
	

		for(int shelf = 1; shelf <= drives.first; ++shelf)
		{
			write("<tr><th>" + (shelf - 1) + "</th>");
			// cellHtml and cellClass are reset for every column so a state set for one drive does
			// not carry into the next.
			for	(	col = 1,
						plainCell = "<td>",
						cellHtml	= "<br>",
						cellClass	= null;
					col <= drives.second
						;	++col,
							plainCell = "<td>",
							cellHtml	= "<br>",
							cellClass	= null
				)
			{
				state	= enclosure.getFlagsNoData(7, shelf, col);
	
				switch(state)
				{
					case 0x012:
						cellHtml = new String("<IMG SRC=\"disk_red.gif\">");
						break;

					case 0x021:
						cellHtml = new String("<IMG SRC=\"disk_green_frame.gif\">");
						break;

					case 0x061:
						cellHtml = new String("<IMG SRC=\"disk_green.gif\">");
						break;

					case 0x261:
						cellHtml = new String("<IMG SRC=\"disk_red_frame.gif\">");
						break;

					case 0x461:
						cellHtml = new String("<IMG SRC=\"disk_yellow_frame.gif\">");
						break;

					// 0x661 keeps the line-break content and only adds class "dtcnu" with width
					// 20.
					case 0x661:
						cellClass = "dtcnu";
						break;

					default:
						cellClass = null;
						// An unknown state is shown as "*Error*" with the value in hex from
						// DfUtils.toHex, with cellClass null so the plain cell is used.
						cellHtml = new String("*Error* (" + DfUtils.toHex(state, 2) + ')');
						break;
				}
	
				if(cellClass != null)
				{
					write("<td " + widthClass + cellClass +">" + cellHtml + "</td>");
				}
				else
				{
					write("<td>" + cellHtml + "</td>");
				}
			}
	
			write("</tr>");
		}
	
		write("</table></p>\n");
	}

	/******************************************************************************
	
		Legend of the icons used in the status tables.
	 ******************************************************************************/


	protected void legend()
	{
		// Each image row explains an icon used by the drive and status tables.
		String
			imgOpen	= "<tr><td><IMG SRC=",
			imgClose	= "border=0></td>";

		write("<p><table border><caption><strong>Legend</strong></caption>");
		write("<tr><th>Icon</th><th>Definition</th></tr>");

		write	(
				imgOpen + "\"disk_green.gif\"" + imgClose +
					"<td>" + "Drive is Normal"		+ "</td>" +
				"</tr>"
				);

		write	(
				imgOpen + "\"disk_red.gif\"" + imgClose +
					"<td>" + "Drive is Blocked (Error)"+ "</td>" +
				"</tr>"
				);

		write	(
				imgOpen + "\"disk_green_frame.gif\"" + imgClose +
					"<td>" + "Drive is defined in a raid group but has no LUNs or is not formatted (Standby Mode)"	+ "</td>" +
				"</tr>"
				);

		write	(
				imgOpen + "\"disk_red_frame.gif\"" + imgClose +
					"<td>" + "Drive is not installed but is defined in a raid group"	+ "</td>" +
				"</tr>"
				);

		write	(
				imgOpen + "\"disk_yellow_frame.gif\"" + imgClose +
					"<td>" + "Drive is not defined in a raid group"	+ "</td>" +
				"</tr>"
				);

		write	(
				imgOpen + "\"tick.gif\"" + imgClose +
					"<td>" + "Installed, Okay"	+ "</td>" +
				"</tr>"
				);

		write	(
				imgOpen + "\"cross.gif\"" + imgClose +
					"<td>" + "Installed, Error"	+ "</td>" +
				"</tr>"
				);

		write("</table></p>\n");

		// Every model branch in writeBody calls legend, so the email test form always follows it,
		// keyed by deviceRef.
		writeEmailTestForm(deviceRef);
	}

	protected void errorStatus()
	{
		// One column per page code from defaultPageCodes; each shows a cross when any unit of that
		// kind is in error, otherwise a tick.
		int[]
			codes = enclosure.defaultPageCodes();
		int
			flags,
			code,
			r,
			c,
			any;
		String
			crossCell = "<td><img src=\"cross.gif\"></td>",
			tickCell = "<td><img src=\"tick.gif\"></td>",
			crossCellErrOnly = "<td><img src=\"cross.gif\"></td>",
			standby  = new String("<td>" + "Standby" + "</td>"),
			recovering = new String("<td>" + "Recovering" + "</td>"),
			detached = new String("<td class=badStatus>" + "Detached" + "</td>"),
			single = new String("<td>" + "Single" + "</td>");
		StringBuffer
			buffer;
		byte[]
			disk;
		DiskBuffer
			diskBuffer = enclosure.fetchPage(48);

		disk = (diskBuffer == null) ? null : diskBuffer.getData();

		write("<p><table border><caption><strong>Error Status</strong></caption>\n");
		write("<tr>");

		for(int i = 0; i < codes.length; ++i)
		{
			// Header text comes from COMPONENT_NAMES, except code 1, which is shown as "Controller
			// Mate".
			buffer = new StringBuffer(enclosure.COMPONENT_NAMES[codes[i]]);

			if(codes[i] == 0x01)
			{
				buffer = new StringBuffer("Controller Mate");
			}

			// Upper-cases the first letter; charAt(0) throws on an empty name, so each listed name
			// must be non-empty.
			buffer.setCharAt(0, Character.toUpperCase(buffer.charAt(0)));

			write("<th>");
			write(buffer.toString());
			write("</th>");
		}
		write("</tr>");

		write("<tr>");
		for(int i = 0; i < codes.length; ++i)
		{
			code	= codes[i];

			if(code == 0x01)
			{
				// Code 1 checks only row 1, column 1: bits 0xFF0 of 0x030 or 0x040 give a cross,
				// every other value a tick.
				switch(enclosure.getFlagsNoData(code, 1, 1) & 0xFF0)
				{
					case 0x030:
						write(crossCell);
						break;

					case 0x040:
						write(crossCell);
						break;

					case 0x060:
						write(tickCell);
						break;

					case 0x080:
						write(tickCell);
						break;

					default:
						write(tickCell);
						break;
				}
				continue;
			}
	
			table	= enclosure.getUnitRange(code);
	
			// any component of this kind in error state marks the whole column
			for	(	r	= 1,
						any	= 0;
					r <= table.first;
						++r
				)
			{
				for(c = 1; c <= table.second; ++c)
				{
					flags	= 0;

					if(code == 0x07)
					{
						// Drive cells (code 7) are read with the page 48 data; all other kinds use
						// the flag words alone.
						flags = enclosure.getFlags(code, r, c, disk);
					}
					else
					{
						flags = enclosure.getFlagsNoData(code, r, c);
					}
	
					// A low nibble of 2 counts as an error: a drive cell of 0x262 sets the cross.
					if((flags & 0x0F) == 0x02)
					{
						any = 1;
					}
				}
			}

			if(any != 0)
			{
				write(crossCellErrOnly);
			}
			else
			{
				write(tickCell);
			}
		}
	
		write("</tr>");
		write("</table></p>\n");
	}

	/**************************************************************************
		
		Fan status.
	
	 **************************************************************************/

	private void fanStatus()
	{
		String[]
			rows = null,
			cols =
				new String[]
					{ null, "Fan" };
	
		// Only model 64 draws a fan table, from page code 5; with rows null the table has no
		// row-label column.
		switch(modelCode)
		{
			case 64:
				tableId		= 5;
				table		= enclosure.getUnitRange(tableId);
				addTable("Fan Status", rows, cols);
				break;

			default:
				break;
		}
	}

	@Override
	protected String getTitle()
	{
		return "DF Storage Device Detail";
	}


	protected void hostPortStatus()
	{
		// Host port grid from page code 16: one row per controller, one column per port.
		tableId = 16;
		table = enclosure.getUnitRange(tableId);

		write("<p><table border><caption><strong>Host Port Status</strong></caption>");
		write("<tr><td rowspan=2></td><th colspan=" + table.second + ">Port</th></tr>");

		write("<tr>");
		for(int i = 0; i < table.second; ++i)
		{
			// Ports are lettered from A: table.second 4 gives A, B, C, D.
			write("<th>" + (char) ('A' + i) + "</th>");
		}
		write("</td></tr>");

		for(int i = 0; i < table.first; ++i)
		{
			write("<tr><th>CTL-" + i + "</th>");

			for(int j = 0; j < table.second; ++j)
			{
				// Loops run from 0 for the labels, while flag lookups are 1-based, hence the + 1
				// on both indexes.
				switch(enclosure.getFlagsNoData(tableId, i + 1, j + 1))
				{
					case 0x21:
						write("<td><img src=\"tick.gif\"></td>");
						break;

					case 0x22:
						write("<td><img src=\"cross.gif\"></td>");
						break;

					default:
						write("<td><br></td>");
						break;
				}
			}

			write("</tr>");
		}

		write("</table></p>\n");

	}

	void iconLegend()
	{
		// Opens a layout cell and writes three icon rows for installed and enabled states.
		write("<td class=outTable>");
		write("<p><table border><caption><strong>Icon Legend</strong></caption>");
		write
			(
				"<tr>" +
					"<td><img src=\"circle.gif\"></td>" +
					"<td>" + "Not Installed" +
				"</tr>"
			);

		write
			(
				"<tr>" +
					"<td><img src=\"tick.gif\"></td>" +
					"<td>" + "Installed, Enabled" +
				"</tr>"
			);

		write
			(
				"<tr>" +
					"<td><img src=\"cross.gif\"></td>" +
					"<td>" + "Installed, Disabled" +
				"</tr>"
			);

		write("</table></p>\n");
	}

	/*************************************************************************
	
		IP Addresses.
		
		Remarks:
			The controllers found are lettered A, B in turn.
	 *************************************************************************/

	private void controllerInterfaces()
	{
		// Letters go only to ports that are present, so if port 1 is missing, port 2 is labelled
		// A.
		char
			ctlLetter = 'A';

		write("<p><table border><caption><strong>Controller Interfaces</strong></caption>");
		write("<tr><td></td><th>IP Address</th><th>Local Interface</th><th>Last Communication Attempt</th><th>Status</th></tr>");
		for(int i = 1; i <= 2; ++i)
		{
			HostIpEntry
				entry = device.getPort(i);

			if(entry != null)
			{
				write	(
						"<tr>" +
							"<td>" +
								"<strong>" + ctlLetter + "</strong>" +
							"</td>" +

							"<td>" + entry.getIpAddress() + "</td>" +

							"<td>" + entry.getHostAddress2() + "</td>" +

							"<td>" + DfUtils.formatDate(entry.getLastUpdate(), DfUtils.SLASH_DATE_TIME) + "</td>" +
						""
					);

				// Flag bit 0x10 marks the status cell with class badTime; otherwise it gets
				// goodStatus.
				if((entry.getFlags() & 0x10) != 0)
				{
					write("<td class=badTime>");
				}
				else
				{
					write("<td class=goodStatus>");
				}

				write(entry.getStatusText() + "</td>");

				write("</tr>");
				ctlLetter = (char) (ctlLetter + 1);
			}
		}

		write("</table></p>\n");
	}


	/********************************************************************************************
		
		Loop status.
	
	 ********************************************************************************************/

	protected void loopStatus()
	{
		// Same layout as cacheStatus but with "Path" rows and "Loop" columns, from page code 10.
		tableId = 10;
		table = enclosure.getUnitRange(tableId);

		write("<p><table border><caption><strong>Loop Status</strong></caption>");

		write("<tr><td rowspan=2 colspan=2></td><th colspan=" + table.second + ">Loop</th></tr>");
		write("<tr>");

		for(int i = 0; i < table.second; ++i)
		{
			write("<th>" + i + "</th>");
		}
		write("</td></tr>");

		write("<tr><th rowSpan=" + table.first + ">" + "Path" + "</th>");
		// These local row and col shadow the fields of the same name, so addTable's counters are
		// not touched.
		for(int row = 1; row <= table.first; ++row)
		{
			if(row > 1)
			{
				write("<tr>");
			}
			write("<th>" + (row - 1) + "</th>");

			for(int col = 1; col <= table.second; ++col)
			{
				switch(enclosure.getFlagsNoData(tableId, row, col))
				{
					case 0x21:
						write("<td><img src=\"tick.gif\"></td>");
						break;

					case 0x22:
						write("<td><img src=\"cross.gif\"></td>");
						break;

					default:
						write("<td><br></td>");
						break;
				}
			}

			write("</tr>");
		}

		write("</table></p>\n");
	}

	private void nasStatus()
	{
		String[]
			rows =
				new String[]
					{
						null,
						"Server", "Path", "UPS",
					},
			cols =
				new String[]
					{ null, "Status" };

		// Three rows from page code 13: Server, Path and UPS.
		tableId		= 13;
		table		= enclosure.getUnitRange(tableId);
		addTable("NAS", rows, cols);
	}

	private void nncStatus()
	{
		int
			k;
		String[]
			rows,
			cols;

		tableId		= 15;
		table		= enclosure.getUnitRange(tableId);

		// With no columns in the range, no NNC table is written.
		if(table.second < 1)
		{
			return;
		}

		rows		= new String[table.first + 1];
		cols		= new String[table.second + 1];

		// Two columns are labelled NNC0 and NNC2; any other count is numbered NNC0, NNC1, and so
		// on.
		if(table.second == 2)
		{
			cols[1] = "NNC0";
			cols[2] = "NNC2";
		}
		else
		{
			for(k = 1; k < cols.length; ++k)
			{
				cols[k] = "NNC" + (k-1);
			}
		}

		for(k = 1; k <= table.first; ++k)
		{
			// Row labels are the component descriptions with the first five characters removed, so
			// each description must be at least five long.
			rows[k] = enclosure.describeComponent(15, k, 1).substring(5);
		}

		addTable("NNC", rows, cols);
	}

	/**************************************************************************
		
		Power supply status.
	
	 **************************************************************************/

	private void powerSupplyStatus()
	{
		String[]
			ctlPsNames = new String[] { null, "CTL0 PS0", "CTL0 PS1", "CTL1, PS0", "CTL1, PS1", "DRV PS0", "DRV PS1", "DRV PS2", "DRV PS3" },
			psCols =
				new String[]
					{ null, "PS0", "PS1", "PS2", "PS3", "PS4" },
			cols;

		// The range is read from page code 4; with rows null, each unit row has no label column.
		table	= enclosure.getUnitRange(4);
		cols	= psCols;
		tableId = 4;
		table	= enclosure.getUnitRange(tableId);

		addTable("Power Supply Status", null, cols);
	}
	
	@Override
	void writeBody()
	{
		// prepare always writes the shared header sections, or the error message when there is no
		// device.
		prepare();
		// Tables are drawn only for a found device whose date 8 is nonzero, which deviceInfo shows
		// as "*never*" when zero.
		if(device != null && device.getDate2(8).getTime() != 0)
		{
			errorStatus();
	
			switch(modelCode)
			{
				case 64:
					frameUnitStatus();

					// Side-by-side tables are built by wrapping each one in an outTable cell of an
					// outer layout table.
					write("<table><tr><td class=outTable>");
					cacheModule();
					write("</td><td class=outTable>");
					loopStatus();
					write("</td></table></p>\n");

					write("<table><tr><td class=outTable>");
					fanStatus();
					write("</td><td  class=outTable>");
					batteryStatus();
					write("</td></table></p>\n");

					write("<table><tr><td class=outTable>");
					microcodeLevelsWide();
					write("</td><td class=outTable>");
					controllerMode(0x182);
					write("</td></table></p>\n");

					legend();
					break;

				case 144:
					frameUnitStatus();
					write("<table><tr><td class=outTable>");
					cacheModule();
					write("</td><td class=outTable>");
					loopStatus();
					write("</td><td class=outTable>");
					trueCopyStatus();
					write("</td><td class=outTable>");
					nasStatus();
					write("</td></table></p>\n");
	
					batteryStatus();
					write("<table><tr><td class=outTable>");
					microcodeLevels();
					write("</td><td class=outTable>");
					controllerMode(0x04);
					write("</td></table></p>\n");

					legend();

					// The trace form is offered only for live requests, not when rendering into a
					// buffer.
					if(request != null)
					{
						acquireTrace();
					}
					break;
	
				case 160:
					frameUnitStatus();
					write("<table><tr><td class=outTable>");
					cacheStatus();
					write("</td><td class=outTable>");
					loopStatus();
					write("</td><td class=outTable>");
					trueCopyStatus();
					write("</td></table></p>\n");
	
					write("<table><tr><td class=outTable>");
					batteryStatusByUnit();
					write("</td><td class=outTable>");
					bkStatus();
					write("</td><td class=outTable>");
					upsStatus();
					write("</td><td class=outTable>");
					nasStatus();
					write("</td></table></p>\n");
	
					write("<table><tr><td class=outTable>");
					microcodeLevels();
					write("</td><td class=outTable>");
					controllerMode(0x04);
					write("</td></table></p>\n");

					legend();

					if(request != null)
					{
						acquireTrace();
					}
					break;

				case 176:
					frameUnitStatus();

					write("<table><tr><td class=outTable>");
					cacheStatus();
					write("</td><td class=outTable>");
					loopStatus();
					write("</td><td class=outTable>");
					trueCopyStatus();
					write("</td></table></p>\n");

					write("<table><tr><td class=outTable>");
					batteryStatusByUnit();
					write("</td><td class=outTable>");
					bkStatus();
					write("</td><td class=outTable>");
					upsStatus();
					write("</td></table></p>\n");
			
					write("<table><tr><td class=outTable>");
					nncStatus();
					write("<table><tr><td class=outTable>");
					microcodeLevelsCompact();
					write("</td><td class=outTable>");
					hostPortStatus();
					write("</td><td class=outTable>");
					controllerMode(0x04);
					write("</td></table></p>\n");

					legend();

					// Model 176 writes the device log, which handleCommand fills on POST, instead
					// of the trace form.
					if(request != null)
					{
						write(device.getLogHtml());
					}
					break;

			}
		}

		// The footer is written in every case, even when no device was found.
		write("<hr>\n");
		write("</body></html>");
	}

	protected void prepare()
	{
		// Returns before enclosure and modelCode are set, which is why writeBody tests device
		// again before drawing tables.
		if(device == null)
		{
			if(request != null)
			{
				request.responseForm("formError");
			}

			if(buffer != null)
			{
				write("<p><b>Form Error:</b> No Device</b></p>\n");
			}

			return;
		}

		// A POST runs handleCommand before the page code is loaded, so any log entries it adds
		// appear in the same response.
		if	(request != null 
				&& request.getRequestMethod().equalsIgnoreCase("post")
			)
		{
			handleCommand();
		}

		enclosure	= device.getPageCode();
		modelCode = device.getDeviceType();
	

		writeHeader("Unit Detail Display");
		deviceInfo();
		timestamps();
		controllerInterfaces();

		switch(dismetricsSetting)
		{
			case notSet:
				// featureSet is read once; when it contains "dismetrics", the current status HTML
				// is written on this and later passes.
				dismetricsSetting =
					(ConfigManager.getStringOrDefault("featureSet", "").indexOf("dismetrics") >= 0)
							? TriState.setTrue : TriState.setFalse;
				if(dismetricsSetting == TriState.setFalse)
				{
					break;
				}
				// fall through only when dismetrics is enabled

			case setTrue:
				write(device.currentStatus.renderHtml());
				break;

			default:
				break;
		}

	}

	protected void handleCommand()
	{
		// Only the "transfer" command, in any letter case, has an effect; a missing cmd does
		// nothing.
		String
			cmd = getParam("cmd");

		if(cmd == null)
		{
			return;
		}

		if(cmd.equalsIgnoreCase("transfer"))
		{
			String[]
				startKeys;

			// Each parameter name starting with "start_" is escaped and appended to the device
			// log; a null list ends the command.
			startKeys = request.getParamNamesWithPrefix("start_");

			if(startKeys == null)
			{
				return;
			}

			for(String key : startKeys)
			{
				device.appendLog(escapeHtml(key));
			}
		}
	}

	/**
	 * Returns null for null, otherwise replaces the five HTML special characters, e.g. a<b becomes
	 * a&lt;b; other characters pass through.
	 */
	private static String escapeHtml(String text)
	{
		if(text == null)
		{
			return null;
		}

		// Sixteen spare characters leave room for a few entities before the builder grows.
		StringBuilder
			out = new StringBuilder(text.length() + 16);

		for(int i = 0; i < text.length(); ++i)
		{
			char
				ch = text.charAt(i);

			switch(ch)
			{
				case '<':	out.append("&lt;");		break;
				case '>':	out.append("&gt;");		break;
				case '&':	out.append("&amp;");	break;
				case '"':	out.append("&quot;");	break;
				case '\'':	out.append("&#39;");	break;
				default:	out.append(ch);			break;
			}
		}

		return out.toString();
	}

	private void acquireTrace()
	{
		// Date -10 holds the time of the last trace request; zero means none was made.
		Date
			now = new Date(),
			lastRequest = device.getDate2(-10);
		long
			elapsed = now.getTime() - lastRequest.getTime(),
			elapsedSec;
		int
			minutes,
			seconds;
		String
			sep;

		// A new request is offered when none exists or the last is older than 9,900,000 ms, which
		// is 2 hours 45 minutes.
		if((lastRequest.getTime() == 0) || elapsed > 9900000)
		{
			write("<form method=\"post\" action=\"CGI-DFSIMPLETRACE\">\n");
			write("<input type=\"hidden\" name=\"ref\" value=\"" + deviceRef + "\">\n");
			write("<input type=\"submit\" name=\"cmd\" value=\"Acquire Simple Trace\">\n");
			if(lastRequest.getTime() != 0)
			{
				write("(Previous Acquire request has timed out)");
			}
			write("</form>\n");
		}
		else
		{
			// Elapsed time is shown as m:ss: 125,000 ms gives 125 s, 2 minutes and 5 seconds, and
			// sep ":0" pads it to 2:05.
			elapsedSec = elapsed / 1000;
			minutes = (int) (elapsedSec / 60);
			seconds = (int) (elapsedSec % 60);
			sep = ":";
			if(seconds < 10)
			{
				sep = ":0";
			}
			write	(
					"<p>Previous [Acquire Simple Trace] request has been running for "
						+ minutes + sep + seconds
						+ " (minutes:seconds)</p>\n"
					);
		}
	}


	/**********************************************************************************
	
		Status table
	
		Remarks:
			rows holds the row labels, cols the column labels; entry 0 of each
			is not a row or column. A non-null cols[0] is written as a single
			label above all columns.
			
			cellLabels, if given, holds the text for cells of kind 4:
			the first entry when the state bits are 0x20, the second otherwise.
			
		********************************************************************************************/

	protected void addTable(String title, String[] rows, String[] cols)
	{
		// Passes no cell labels, so any kind 4 cell is drawn blank.
		this.addTableWithLabels(title, rows, cols, null);
	}

	/**
	 * Reads tableId, table and enclosure from fields. Rows and columns loop to table.first and
	 * table.second, not the label lengths, so a non-null rows array must hold at least table.first
	 * + 1 entries.
	 */
	protected void addTableWithLabels(String title, String[] rows, String[] cols, String[] cellLabels)
	{
		write("<p><table border>");
	
		if(title != null)
		{
			write("<caption><strong>" + title + "</strong></caption>");
		}

		// A non-null cols[0] adds a first header row whose empty corner cell and group title are
		// sized from the label arrays.
		if(cols[0] != null)
		{
			write("<tr><td rowspan=" + (cols.length - 1) + " colspan=" + (rows.length - 1) + "></td>" +
					"<th colspan=" + (rows.length - 1) + ">" + cols[0] + "</th></tr>");
		}

		write("<tr>");
		// The empty corner cell is written only when row labels exist, keeping the header aligned
		// with the row header cells.
		if(rows != null)
		{
			write("<td></td>");
		}

		for(col = 1; col < cols.length; ++col)
		{
			write("<th>" + cols[col] + "</th>");
		}
		write("</tr>");

		for(row = 1; row <= table.first; ++row)
		{
			if(rows != null)
			{
				write("<tr><th>" + rows[row] + "</th>");
			}

			for(col = 1; col <= table.second; ++col)
			{
				int cell = enclosure.getFlagsNoData(tableId, row, col);
	
				// The low nibble picks the cell kind; the upper bits refine it.
				switch(cell & 0x0F)
				{
					case 0x01:
						// Kind 1 shows a tick only when bits 0xFF0 equal 0x20: 0x21 gives a tick,
						// 0x61 a blank.
						if((cell & 0xFF0) == 0x20)
						{
							write("<td><img src=\"tick.gif\"></td>");
						}
						else
						{
							write("<td><br></td>");
						}
						break;

					case 0x02:
					case 0xC0:
						write("<td><img src=\"cross.gif\"></td>");
						break;

					case 0x03:			//the upper bits hold a count
						// For example 0x83 / 0x10 gives 8, shown as the count.
						int count = (cell / 0x10);
						if(count > 0)
						{
							write("<td>" + count + "</td>" + "\n");
						}
						else
						{
							write("<td><br></td>\n");
						}
						break;

					case 0x04:
						// Kind 4 uses the labels only when at least two are given.
						if(cellLabels == null || cellLabels.length < 2)
						{
							write("<td><br></td>");
						}
						else if((cell & 0xFF0) == 0x20)
						{
							write("<td>" + cellLabels[0] + "</td>");
						}
						else
						{
							write("<td>" + cellLabels[1] + "</td>");
						}
						break;

					default:
						write("<td><br></td>");
						break;
				}
			}

			write("</tr>");
		}

		write("</table></p>\n");
	}

	private void microcodeLevelsWide()
	{
		// Data comes from the enclosure byte array at fixed offsets, in two side-by-side tables.
		int
			off;
		byte[]
			data = enclosure.getData();
		String
			level;

		write("<table><td class=outTable>");
		write("<p><table border><caption><strong>Microcode Levels</strong></caption>");
		write("<tr><td></td><th>Level</th></tr>");
		// Offsets 392 to 424 in steps of 8 give five rows; the switch maps each offset to its
		// label.
		for(off = 392; off < 430; off += 8)
		{
			write("<tr><th>");

			switch(off)
			{
				case 392:
					write("Current System");
					break;

				case 400:
					write("Next System");
					break;

				case 408:
					write("Pair Ctl System");
					break;

				case 416:
					write("Flash - Ctl 0");
					break;

				case 424:
					write("Flash - Ctl 1");
					break;

				default:
					write("<br>");
					break;
			}

			// Six bytes decoded with the platform default charset and escaped, since they come
			// from device data.
			level = new String(data, off, 6);
			write("</th><td>" + escapeHtml(level) + "</td>" + "</tr>");
		}
		write("</table></p>\n</td>");


		write("<td class=outTable>");
		write("<p><table border><caption><strong>Controller TCP/IP Settings</strong></caption>");
		write("<tr><td></td><th>Controller 0</th><th>Controller 1</th></tr>");
		for(off = 432; off < 456; off += 8)
		{
			write("<tr><th>");
			switch(off)
			{
				case 432:
					write("IP Address");
					break;

				case 440:
					write("Subnet Mask");
					break;

				case 448:
					write("Gateway");
					break;

				default:
					write("<br>");
					break;
			}
			write("</th>");

			for(int i = 0; i < 2; 
			++i)
			{
				write("<td>");
				for(int j = 0; j < 4; ++j)
				{
					// Controller i's four address bytes start at off + i * 4.
					int n = data[off + i * 4 + j];
					// Bytes are signed in Java, so adding 256 turns -64 into 192 for dotted
					// output.
					if(n < 0)
					{
						n += 256;
					}
					write("" + n);
					if(j < 3)
					{
						write(".");
					}
				}
				write("</td>");
			}
			write("</tr>");
		}
		write("</table></p>\n");
	}

	private void microcodeLevels()
	{
		int
			off;
		byte[]
			data = enclosure.getData();
		String
			level;

		write("<table><td class=outTable>");
		write("<p><table border><caption><strong>Microcode Levels</strong></caption>");
		write("<tr><td></td><th>Level</th></tr>");
		// Same as microcodeLevelsWide but with levels at offsets 8 to 40.
		for(off = 8; off < 46; off += 8)
		{
			write("<tr><th>");

			switch(off)
			{
				case 8:
					write("Current System");
					break;

				case 16:
					write("Next System");
					break;

				case 24:
					write("Pair Ctl System");
					break;

				case 32:
					write("Flash - Ctl 0");
					break;

				case 40:
					write("Flash - Ctl 1");
					break;

				default:
					write("<br>");
					break;
			}

			// For model 160 the current system level is read from offset 112 instead of 8.
			if(modelCode == 160 && off == 8)
			{
				level = new String(data, 112, 6);
			}
			else
			{
				level = new String(data, off, 6);
			}
			write("</th><td>" + escapeHtml(level) + "</td>" + "</tr>");
		}
		write("</table></p>\n</td>");


		write("<td class=outTable>");
		write("<p><table border><caption><strong>Controller TCP/IP Settings</strong></caption>");
		write("<tr><td></td><th>Controller 0</th><th>Controller 1</th></tr>");
		// Rows sit 16 bytes apart, and controller 1's address starts 8 bytes after controller 0's.
		for(off = 48; off < 96; off += 16)
		{
			write("<tr><th>");
			switch(off)
			{
				case 48:
					write("IP Address");
					break;

				case 64:
					write("Subnet Mask");
					break;

				case 80:
					write("Gateway");
					break;

				default:
					write("<br>");
					break;
			}
			write("</th>");

			for(int i = 0; i < 2; ++i)
			{
				write("<td>");
				for(int j = 0; j < 4; ++j)
				{
					int
						n = data[off + i * 8 + j];

					if(n < 0)
					{
						n += 256;
					}
					write("" + n);
					if(j < 3)
					{
						write(".");
					}
				}
				write("</td>");
			}
			write("</tr>");
		}
		write("</table></p>\n");
	}

	protected void microcodeLevelsCompact()
	{
		int
			off;
		byte[]
			data = enclosure.getData();
		String
			level;

		write("<p><table border><caption><strong>Microcode Levels</strong></caption>");
		write("<tr><td></td><th>Level</th></tr>");

		// Only the three system levels at offsets 8, 16 and 24.
		for(off = 8; off < 32; off += 8)
		{
			write("<tr><th>");

			switch(off)
			{
				case 8:
					write("Current System");
					break;

				case 16:
					write("Next System");
					break;

				case 24:
					write("Pair Ctl System");
					break;

				default:
					write("<br>");
					break;
			}

			level = new String(data, off, 6);
			write("</th><td>" + escapeHtml(level) + "</td>" + "</tr>");
		}
		write("</table></p>\n</td>");

		// A nonzero byte 48 adds the failed update note below the table.
		if(data[48] != 0)
		{
			write("<br>Online Micro-program Update Failed.");
		}
	}

	protected void timestamps()
	{
		write("<p><table border><caption><strong>Timestamps</strong></caption>");
		write("<tr><th>Created</th><th>Modified</th><th>Last Reported Failure</th></tr>");
		// Dates 9, 10 and 11 give the created, modified and last failure times.
		write	(
					"<tr>" +
						//Created
						"<td>" +
							DfUtils.formatDate(device.getDate2(9), DfUtils.SLASH_DATE_TIME) +
						"</td>"	+
	
						//Modified
						"<td>" +
							DfUtils.formatDate(device.getDate2(10), DfUtils.SLASH_DATE_TIME) +
						"</td>"	+
	
						//Last Reported Failure
						"<td>" +
							DfUtils.formatDate(device.getDate2(11), DfUtils.SLASH_DATE_TIME) +
					"</tr>"
				);
		write("</table></p>\n");

		//Last Report Trigger;
		String reportTrigger = device.getField(5);
		// The report trigger row is written only when field 5 is non-empty, and escaped because it
		// is device text.
		if ((reportTrigger != null) && (reportTrigger.length() > 0)) {
			write("<p><table border>");
			write("<tr><th>Last Report Trigger: </th>");
			write("<td>" + escapeHtml(reportTrigger) + "</td>" + "</tr>");
			write("</table></p>\n");
		}

	}

	protected void trueCopyStatus()
	{
		String[]
			rows,
			cols;

		// Two path rows with one Status column, from page code 14.
		rows	=
			new String[]
				{
					null,
					"Path 0",
					"Path 1",
				};
		cols	= new String[] { null, "Status" };
	
		tableId		= 14;
		table		= enclosure.getUnitRange(tableId);
		addTable("True Copy", rows, cols);
	}

	protected void upsStatus()
	{
		String[]
			rows,
			cols;

		// Two UPS rows with one Status column, from page code 12.
		rows	=
			new String[]
				{
					null,
					"UPS 0",
					"UPS 1",
				};
		cols	= new String[] { null, "Status" };
	
		tableId		= 12;
		table		= enclosure.getUnitRange(tableId);
		addTable("UPS", rows, cols);
	}
}
