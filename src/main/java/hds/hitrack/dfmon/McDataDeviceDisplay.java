/*
 * Renders the HTML page for a McData device: a FRU table, then either one port table or separate B
 * and H port tables built row by row. The layout is picked by the system record's getFieldSize(10)
 * value, with kind 3 getting the split tables. With no device or no system record, the kind stays
 * 0 and the single port table is used.
 */
package hds.hitrack.dfmon;

/****************************************************************
 * HTML display page for McData devices.
 *
 ***************************************************************/

final class McDataDeviceDisplay
	extends FibreDevicePage
	{
	// hPort table column order
	private static final int[] hPortColumns = 
		{ 
		13, 
		7,
		4,
		5,
		6, 
		9 
		};

	// bPort table column order.
	private static final int[] bPortColumns = 
		{ 
		13, 
		7,
		4,
		5,
		6, 
		10, 
		11, 
		12
		};

	private Ef6000Sys table;
	private int deviceKind;

	//-------------------------------------------------------
	McDataDeviceDisplay(StringBuffer buffer, FibreDevice newDevice)
		{
		super(buffer, newDevice, 64);
		initialize();
		}
	
	//-------------------------------------------------------
	McDataDeviceDisplay(HtmlService newRequest)
		{
		super(newRequest, 64);
		initialize();
		}
	
	private void initialize()
		{
		// table stays null without a device, and deviceKind then keeps its default of 0.
		if (device != null)
			table = (Ef6000Sys) device.getSystemData();
		title = "McData Device Display";
		if (table != null)
			deviceKind=table.getFieldSize(10);
		}

	//-------------------------------------------------------
	// RENDER HTML LAYOUT
	//------------------------------------------------------

	@Override
	protected void writeDetails()
		{
		// render FRU table
		renderFruTable();

		// render port tables
		if (deviceKind==3)
			renderPortTables();
		else
			renderPortTable();
		}

	private void renderPortTables()
		{
		Es1000Port mcport = null;
		int[] columns;   // selected port table column index
		int indexColumn;  // display data column Index
		int portCount;
		int headers;
		boolean firstReport;
		Integer[] indices;

		//Render B and H port tables
		portCount=0;
		// Pass 0 writes the B port table with bPortColumns and pass 1 the H port table with
		// hPortColumns. Port keys are fetched from sub-object slot 2 on each pass.
		for (headers=0; headers<2; headers++)
			{
			// column headers are written before the first listed port
			firstReport = true;
			indices = table.getSubObjectKeys(2, true);
			columns = bPortColumns;
			if (headers==1)
				columns = hPortColumns;
			String[] columnHeaders = new String[columns.length];

			// for each port index
			for (int i=0; i<indices.length; i++)
				{
				// A port is left out of the B table when isBSide() is true, and out of the H table
				// when isOpen() is true.
				mcport = (Es1000Port)table.getSubObject(
								2, indices[i]);

				// skip ports that are excluded from this table
				if (!((headers==1) && mcport.isOpen()) &&
				    !((headers == 0) && mcport.isBSide()))
					{
					// The caption and headers are written only once a port passes the filter, so a
					// table with no listed ports gets no caption or header row.
					if (firstReport)
						{
						// Build column headers the first
						firstReport = false;
						for (int t=0; t<columnHeaders.length; t++)
							{
							// Columns 9 to 12 are flags with no field name, so they get fixed
							// labels; other columns take the field wrapper's name.
							switch(columns[t])
								{
								case 9:
								columnHeaders[t] = "Blocked?";
								break;

								case 10:
								columnHeaders[t] = "Bypassed?";
								break;

								case 11:
								columnHeaders[t] = "Validation?";
								break;

								case 12:
								columnHeaders[t] = "LIP On Insertion?";
								break;

								default:
								columnHeaders[t] = mcport.getFieldWrapper(columns[t]).name;
								break;
								}
							}

						// Write the port table
						if (headers==0)
							writeCaptionedTable("B Port Table",columnHeaders);
						else					
							writeCaptionedTable("H Port Table",columnHeaders);
						}
					 	
					write("<tr>");
					for (int j=0; j<columns.length; j++)
						{
						indexColumn = columns[j];
						statusLevel = 0;
						// Flag columns show the flag word or "no" (a blocked port shows BLOCKED in
						// column 9), and other columns show the field wrapper's units text.
						switch(indexColumn)
							{
							case 9:
							writeStatusCell(mcport.isBlocked()?"BLOCKED":"no");
							break;

							case 10:
							writeStatusCell(mcport.isBypassed()?"BYPASSED":"no");
							break;

							case 11:
							writeStatusCell(mcport.isValidation()?"VALIDATION":"no");
							break;

							case 12:
							writeStatusCell(mcport.isLipOnInsertion()?"yes":"no");
							break;

							default:
							writeStatusCell(mcport.getFieldWrapper(indexColumn).units);
							break;
							}
						}
					write("</tr>");
					}
				}	
			// Print table end
			write("</table></p>\n");			
			}
		}

	private void renderFruTable()
		{
		// FRU table columns
		int[] columns = 
			{ 
			2,
			3,
			4,
			5,
			6  
            		};

		int[] fruColumns =
			{
			2,
			3,
			4
			};

		String hdr = null;
		// Kind 3 devices show only FRU columns 2 to 4.
		if (deviceKind==3)
			{
			columns = fruColumns;
			}

		writeEntryTable("FRU (Field Replaceable Unit) Table",columns,0,true);
		}


	private void renderPortTable()
		{
		// port tables
		int[] columns = 
			{
			10,
			2, 
			3,
			4,
			5,
			6, 
			7,
			8,
			9 
            		};

		// Render Port Table
		writeEntryTable("Port Table",columns,1,true);
		}
	}
