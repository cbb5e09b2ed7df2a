/*
 * Renders an HTML page for a McData E/OSn switch from a McDataEosSys table. writeDetails stores
 * the page's entries in mibTable, then writes the board, temperature, FRU and port tables in that
 * order. Each table reads the keys of one sub-object category (0 temperature, 1 FRU, 2 board, 3
 * port) and writes one row per record. Before each writeStatusCell call it sets the shared
 * statusLevel field from a FieldDescriptor's size, and it takes the cell text from that
 * descriptor's units.
 */
package hds.hitrack.dfmon;

import java.util.Vector;

final class McDataDisplayReport extends FibreDevicePage {

	private static final int TIMEOUT_MS = 60 * 1500;

	private McDataEosSys mibTable;

	/**
	 * Construct from data service.
	 */
	McDataDisplayReport(HtmlService dataService) {
		super(dataService, 320);
		this.title = "McData E/OSn Device Display";
	}

	/**
	 * Construct from device.
	 */
	McDataDisplayReport(StringBuffer buf, FibreDevice device) {
		super(buf, device, 320);
		this.title = "McData E/OSn Device Display";
	}

	/**
	 * Write page details.
	 */
	@Override
	protected void writeDetails() {
		// The entries must be a McDataEosSys or this cast throws; the four writers all read
		// mibTable, so it must be set before they run.
		mibTable = (McDataEosSys) entries;
		writeBoardTable();
		writeTemperatureTable();
		writeFruTable();
		writePortTable();
	}
	
	/**
	 * Writes the Board Summary Table.
	 */
	private void writeBoardTable() {
		writeCaptionedTable("Board Table", new String[] { "Index", "FRU Code",
				"FRU Position", "Description", "Oper. Status", "Hw Version",
				"Sw Version", "PROM Version", "Config Changed", "Role",
				"Information" });
		Integer[] indices = mibTable.getSubObjectKeys(2, true);
		for (int index = 0; index < indices.length; index++) {
			McdEosBoard record = (McdEosBoard) mibTable.getSubObject(2, indices[index]);
			// A null record ends the table, so rows for any later keys are not written.
			if (record == null) break;
			write("<tr>");
			// Fields 0 to 11 without field 1 give 11 cells, one per header; the cell in position 3
			// reads field 12 instead.
			for (int fieldIndex = 0; fieldIndex < 12; fieldIndex++  ) {
				if (fieldIndex == 1) continue;
				// Column 3 shows field 12 instead.
				FieldDescriptor fd = record.getFieldWrapper(fieldIndex == 3 ? 12 : fieldIndex);
				statusLevel = fd.size;
				writeStatusCell(fd.units);
			}
			write("</tr>");
		}
		write("</table></p>\n"); // end table
	}	

	/**
	 * Write the FRU table.
	 */
	private void writeFruTable() {
		writeCaptionedTable("FRU Table", new String[] { "Index", "Status",
				"Part Number", "Serial Number", "Power On Hours", "Test Date",
				"Error Code", "OEM Part Number" });
		Integer[] indices = mibTable.getSubObjectKeys(1, true);
		for (int index = 0; index < indices.length; index++) {
			McdEosFru record = (McdEosFru) mibTable.getSubObject(1, indices[index]);
			if (record == null) break;
			write("<tr>");
			// Fields 0 to 8 without field 1 give the 8 cells that match the headers.
			for (int fieldIndex = 0; fieldIndex < 9; fieldIndex++) {
				if (fieldIndex == 1) continue;
				FieldDescriptor fd = record.getFieldWrapper(fieldIndex);
				statusLevel = fd.size;
				String text = fd.units;
				if (fieldIndex == 0) {
					// The index cell shows the slot type and the position, as the record's label does.
					text = record.getSlotTypeName() + " [" + record.getSlotPosition() + ']';
				}
				writeStatusCell(text);
			}
			write("</tr>");
		}
		write("</table></p>\n"); // end table
	}

	/**
	 * Gets the page title.
	 */
	@Override
	protected String getTitle() {
		return "McData E/OSn Device Display";
	}

	/**
	 * Write the port summary table.
	 */
	private void writePortTable() {
		String[] columnNames = new String[] { "Index", "Type", "Status",
				"Connector", "Distance", "Xceiver Bits", "Media", "Speed Cap.",
				"Reason Code" };
		writeCaptionedTable("Port Table", columnNames);
		Integer[] indices = mibTable.getSubObjectKeys(3, true);
		for (int index = 0; index < indices.length; index++) {
			McdEosPort record = (McdEosPort) mibTable.getSubObject(3, indices[index]);
			if (record == null) break;
			write("<tr>");
			// Fields 0 to 9 without field 1 give the 9 cells that match the headers.
			for (int fieldIndex = 0; fieldIndex < 10; fieldIndex++) {
				if (fieldIndex == 1) continue;
				if (fieldIndex == 0) {
					statusLevel = 4;
					// The index cell shows the raw field 0 value less one, so a stored 1 prints as
					// 0, at a fixed status level of 4.
					writeStatusCell(String.valueOf(record.getFieldValue(0) - 1));
				}
				else {
					FieldDescriptor fd = record.getFieldWrapper(fieldIndex);
					statusLevel = fd.size;
					writeStatusCell(fd.units);
				}
			}
			write("</tr>");
		}
		write("</table></p>\n"); // end table
	}

	/**
	 * Write the temperature table.
	 */
	private void writeTemperatureTable() {
		Vector typeSlots = new Vector(12);
		int maxSlot = 0;
		Integer[] indices =  mibTable.getSubObjectKeys(0, true);
		int lastType = -1;
		// Each key holds the type above bit 10 and the slot in the low 10 bits.
		for(int index = 0; index < indices.length; index++ ) {
			// For example, key 2053 is 2 × 1024 + 5, which is type 2 and slot 5; maxSlot ends as
			// the largest slot seen.
			int ts  = indices[index].intValue();
			if ((ts & 0x3FF) > maxSlot) maxSlot = ts & 0x3FF;
			int type = ts >> 10;
			// A type is added each time it differs from the previous key's type, so a type appears
			// again if its keys are not next to each other.
			if (type != lastType) {
				lastType = type;
				typeSlots.add(new Integer(type));
			}
		}
		typeSlots.trimToSize();
		int rowSpanValue = 0;
		int colSpanValue = 0;
		int typeSpan = 0;
		int currentType = 0;
		StringBuffer row1 = new StringBuffer();
		StringBuffer row2 = new StringBuffer();
		row1.append("<tr> <th colspan=\"2\"><br></th>");
		row2.append("<tr> <th>Index</th> <th>Info.</th>");
		// Neighbouring entries whose value shifted right by 10 is equal share one row1 header that
		// spans typeSpan columns, and row2 gets one Slot header per entry. For entries 1, 2 and 3,
		// each shifts to 0, which matches the starting currentType, so typeSpan reaches 3.
		for(int index = 0; index < typeSlots.size(); index++ ) {
			int cell = ((Integer)typeSlots.elementAt(index)).intValue();
			int type = cell >> 10;			
			int slot = cell & 0x3FF;
			if (type != currentType) {
				switch(typeSpan) {
					case 0: break;
					case 1:
						row1.append(" <th> Type-" + currentType + "</th>");
						break;
					default:
						row1.append(" <th colSpan=" + typeSpan + "> Type-" + currentType + "</th>");
						break;					
				}
				currentType = type;
				typeSpan = 1;
			}
			else {
				typeSpan += 1;
			}
			row2.append(" <th>Slot-" + slot + "</th>");
		}
		// Writes the header for the last group. With no entries typeSpan stays 0 and no type
		// header is written.
		switch(typeSpan) {
			case 0:  break;
			case 1:
				 row1.append(" <th> Type-" + currentType + "</th>");
			     break;
			default:
				 row1.append(" <th colSpan=" + typeSpan + "> Type-" + currentType + "</th>");
			     break; 
		    }
		write("<p><table border><caption><strong>Temperature Sensors</strong></caption>");
		write(row1.toString());
		write(row2.toString());
		
		int type;
		int slot;
		int index;
		boolean first;
		Integer key;
		String preInfo = "";
		McdEosBoardTemp record;
		FieldDescriptor fd;
		
		// There is one row per slot from 1 to maxSlot and one column per entry of typeSlots, with
		// the key rebuilt as type shifted left by 10 plus the slot.
		for(int slotIndex = 1; slotIndex <= maxSlot; slotIndex++) {
			first = true;
			for(int typeIndex = 0; typeIndex < typeSlots.size(); typeIndex++ ) {
				type = ((Integer) typeSlots.elementAt(typeIndex)).intValue();
				index = (type << 10) + slotIndex;
				key = new Integer(index);
				record = (McdEosBoardTemp) mibTable.getSubObject(0, key);
				// A missing record ends that row's cells. If the first type has none, no row is
				// opened, and first stays true so no closing tag is written.
				if (record == null) break;
				if (first) {
					first = false;
					statusLevel = 4;
					write("<tr>");
					writeStatusCell(Integer.toString(slotIndex));
					fd = record.getFieldWrapper(4);
					statusLevel = fd.size;
					writeStatusCell(fd.units);
				}
	
				fd = record.getFieldWrapper(2);
				preInfo = "";
				statusLevel = fd.size;
				// When field 2's size is not 1, its units text goes in parentheses before field
				// 3's text, giving "(a) b".
				if (statusLevel != 1) {
					preInfo = '(' + fd.units + ") ";
				}
				fd = record.getFieldWrapper(3);
				writeStatusCell(preInfo + fd.units);
			}
			if (!first) write("</tr>");
		}
		write("</table></p>\n"); // end table
	}
}
