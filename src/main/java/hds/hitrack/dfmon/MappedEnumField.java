package hds.hitrack.dfmon;

	//  ENUM field, Value is INDEX into value-array, value-string is from labels.

class MappedEnumField extends FieldEnum {

	private static final int DEFAULT_TIMEOUT = 1000 * 90;

	/**
	 * Parallel to labels. The stored value is an index, and values[index] is the number seen
	 * outside. With values {0, 5, 9}, setValue(9) stores 2 and getMaxLength returns 9.
	 */
	private int[] values;

	MappedEnumField (String label, String[] labels, int[] values) {
		super(label, labels);
		this.values = values;
	}

	MappedEnumField (String label, String[] labels, int[] statusCodes, int[] values) {
		super(label, labels, statusCodes);
		this.values = values;
	}

	 @Override
	 FieldType getDataType () {
	 	return FieldType.typeEnumIndex;
	 }

	/**
	 * Add detail for this field to &quot;sb&quot;.
	 * @param sb where to append the detail info.
	 */
	@Override
	boolean appendDetail (StringBuffer sb) {
		sb.append("<h3> Field '" + getDescription() + "'</h3>\n");
		sb.append("<p><table> <tr> <th>Value</th> <th>Description</th> </tr>\n");
		for (int ii = 0; ii < this.labels.length; ++ii) {
			if (labels[ii] != null) {
				// Slot 0 is listed only if its label has at least two characters, so a
				// one-character placeholder is left out. values must be at least as long as
				// labels.
				if (ii != 0 || labels[ii].length() >= 2) {
					sb.append("<tr><td>");
					sb.append(this.values[ii]);
					sb.append("</td>");
					// Without statusCodes every cell is plain; codes 1, 2 and 3 pick the good,
					// warn and error styles.
					switch (this.statusCodes == null ? 4 : this.statusCodes[ii]) {
						case 1:
			                sb.append("<td class=statusGood>");
	                        break;

						case 3:
			                sb.append("<td class=statusError>");
	                        break;

						case 2:
				            sb.append("<td class=statusWarn>");
	                        break;

						default:
			                sb.append("<td>");
							break;
					}
					sb.append(labels[ii]);
					sb.append("</td></tr>");
				}
			}
		}
		sb.append("</table></p>\n");
		return true;
	}
        
    //============================================================
    //
    //  Set the value from a string.  
    //  If the string is a number, convert directly.
    //  Otherwise, scan for a matching label.
    //
    //============================================================

    @Override
    void setValue (String text) {
		try {
			// Numeric text is matched against values, not indices. An unmatched number leaves the
			// field unchanged and never falls through to the label search.
			int newValue = Integer.parseInt(text);
			for (int ii = 0; ii < values.length; ++ii) {
				if (values[ii] == newValue) {
					value = (short) ii;
					break;
				}
			}
			return;
        } catch (NumberFormatException nfe) { }

        //  If the string isn't a number, figure out the label index.
        
		for (value = (short) (labels.length - 1); value >= 0; --value) {
			if (text.equalsIgnoreCase(labels[value])) {
				break;
			}
		}
	}
        
    //============================================================
    //
    //  Set the value directly
    //
    //============================================================

    @Override
    void setValue (int newValue) {
		// The first matching entry wins on duplicates; an unmatched number leaves the field
		// unchanged.
		for (int ii = 0; ii < values.length; ++ii) {
			if (values[ii] == newValue) {
				value = (short) ii;
				break;
			}
		}
	}
        
    //============================================================
    //
    //  FieldEnum: Return the Numeric value as a long.
    //
    //============================================================
        
    @Override
    long getMaxLength () {
		// Covers -1 from a failed label match and any index past the end of values.
		if (value < 0 || value >= values.length) {
			return -1;
		}
        return values[value];
    }
}
