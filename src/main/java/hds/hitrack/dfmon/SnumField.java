package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A field with an SNMP enumerated value which is used as an index into an array
 * of string names.
 * Severity states: 1 good, 2 warning, 3 error, 4 unknown.
 */
final class SnumField extends DataField {

  /** Used for last value when not used. */
  private static final short NO_VALUE = -119;
	
	/** Names to corresponding to each possible SNUM value. */
	private String[] labels;
	
	/** States for each possible SNUM value of strings. */
	private int[] states;
	
	/** Current SNUM value. */
	private short value;

	/** Previous SNUM value. */
	private short lastValue;

	/**
	 * Constructor of a field with a string value.
	 *
	 * @param description Field description text.
	 * @param choices Array of text choices.
	 */
	SnumField (final String description, final String[] choices) {
		super (description);
		labels = choices;
		value = 0;
		// Sentinel that no real value should equal, so the first isAlarming call after
		// construction sees a change.
		lastValue = NO_VALUE;
	}
	
	/**
	 * Constructor of a field with a string value.
	 *
	 * @param description Field description text.
	 * @param choices Array of text choices.
	 * @param choiceStates Severity states of each choice.
	 */
	SnumField (final String description, final String[] choices, final int[] choiceStates) {
		super (description);
		labels = choices;
		states = choiceStates;
		value = 0;
		lastValue = NO_VALUE;
	}
	
	/**
	 * This field is never visible.
	 */
	 @Override
	boolean isVisible (final HttpRequest request) { return false; }

	 @Override
	public boolean isAlarming() {
		 // Without severity states the field never alarms.
		 if (states == null) return false;

		 boolean isSet = false;
		 // Alarms only on a change: a value that stays at error severity alarms once.
		 if (value != lastValue) {
			 
			// Out-of-range values never alarm.
			if (value >= 0  &&  value < states.length)
				isSet = (states[value] == 3);
			else
				isSet = false;
		 }

		 // Updated on every call, so each call consumes the change it reports.
		 lastValue = value;
		 return isSet;
	}

	 @Override
	String getValueText() {
		 return "NOT SUPPORTED";
	 }
	 
	@Override
	int getKind() {		
		// No states, or a value outside the label range, gives 4 (unknown).
		if (states == null) return 4;
		else if (value >= 0 && value < labels.length) return states[value];
		else return 4;
	}

	@Override
	 FieldType getDataType() {
		return FieldType.typeSnum;
	 }

	 @Override
	boolean appendDetail (StringBuffer detail) {
		 
		 detail.append ("<h3> Field '" + getDescription() + "'</h3>\n");
		 detail.append ("<p><table> <tr> <th>Value</th> <th>Description</th> </tr>\n");
		 
		 for (int c = 0;  c < labels.length;  c++) {
			 // Null labels are skipped, as is a label at index 0 shorter than 2 characters.
			 if (labels[c] != null &&  (c != 0 || labels[c].length() >= 2)) {
				detail.append( "<tr><td>");
				detail.append(c);
				detail.append( "</td>");
				
				switch (states == null ? 4 : states [c]) {
				case 1:
					detail.append( "<td class=statusGood>");
					break;

				case 2:
					detail.append( "<td class=statusWarn>");
					break;

				case 3:
					detail.append( "<td class=statusError>");
					break;
					
				default:
					detail.append( "<td>");
				}

				detail.append( labels[c]);
				detail.append( "</td></tr>");
			 }
		 }
		 
		 detail.append ("</table></p>\n");
		 return true;
	}

	 /**
		* Append HMTL text to an open table row.
		* @param text Output text buffer to append to.
		* @return Boolean indicating cells are written (false for long sets).
		*/
	boolean writeHtmlCells (final StringBuffer text) {
		
		// Sets of more than 5 labels write no cells and return false.
		if (labels.length > 5) return false;
		
		for (int c = 0;  c < labels.length;  c++)
			if (labels[c] != null &&  (c != 0 || labels[c].length() >= 2)) {
				
				switch (states == null ? 4 : states [c]) {
				case 1:
					text.append( "<td class=statusGood>");
					break;

				case 2:
					text.append( "<td class=statusWarn>");
					break;

				case 3:
					text.append( "<td class=statusError>");
					break;
					
				default:
					text.append( "<td>");
				}

				text.append( labels[c]);
				text.append( "</td>");
		 }
		
		return true;
	}
	
	 @Override
	int getLength (final boolean buffer) {
		// Stored form is value plus lastValue (4 bytes) when states exist; the buffer form is
		// always the 2-byte value.
		if (states == null || buffer) return 2;
		else return 4;
	}
	
	/**
	 * Read data of record being loaded from storage.
	 *
	 * @param file RandomAcessFile of open file to read from.
	 */
	 @Override
	public void read (RandomAccessFile file) throws IOException {
		// Must read in the same order and count that write uses.
		value = file.readShort();
		if (states != null)	lastValue = file.readShort();
	}

	 @Override
	int writeBytes (byte[] buffer, int slot) {
		
		// Only the current value goes into the buffer, matching getLength(true) of 2.
		final byte[] stringBytes = DfUtils.shortToBytes(value);
		DfUtils.copyBytesPadded (stringBytes, buffer, slot, 2);
		return 2;
	}
	
	/**
	 * Save given value.
	 *
	 * @param newValue Value to assign to this field.
	 */
	 @Override
	void  setValue (final String newValue) {
		try {
			// The cast keeps the low 16 bits, e.g. "70000" becomes 4464; unparsable text becomes
			// 0.
			value = (short)Integer.parseInt (newValue);
		} catch (NumberFormatException nfe) {
			value = 0;
		}
	}

	 @Override
	long getMaxLength() {
		return value;
	}
	
	/**
	 * Return object as String value.
	 *
	 * @return String object name.
	 */
	public String toString() {
		if (labels == null) {
			return "Not Set";
		}
		
		// labels[value] is only reached after isEnabled has checked the range and a non-null
		// label.
		if (!isEnabled())
			return ("Unknown Value-" + value);

		return labels[value];
	}

	 @Override
	boolean isEnabled() {
		
		if (value >= 0  &&  value < labels.length) {
			if (labels [value] == null) return false;
			else return true;
		}
		return false;
	}
	
	/**
	 * Record value to storage file.
	 *
	 * @param file RandomAcessFile of open file to write to.
	 */
	 @Override
	public void write (final RandomAccessFile file) throws IOException {	
		file.writeShort(value);
		if (states != null)	file.writeShort(lastValue);
	}
}
