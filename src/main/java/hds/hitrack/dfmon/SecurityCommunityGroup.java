/*
 * Holds one SNMP v1/v2 access entry as two text fields, a display name and a community string.
 * Both are read from and written to a RandomAccessFile in the same order, so a stored entry reads
 * back as written; getName returns HTML help text followed by the field values.
 */
package hds.hitrack.dfmon;

/**
 * Stores SNMP Read-only Community String needed to access
 * a FC device.<br>
 * This only applies to SNMP v1 and SNMP v2 devices.
 */
final
class SecurityCommunityGroup implements PortRecord
{
   static final int FIELD_NAME = 0;
   static final int FIELD_COMMUNITY = 1;
   static final int FIELD_COUNT = 2;

   private DataField[] fields;

   SecurityCommunityGroup(String name, String settings)
   {
      initFields();
      fields[FIELD_NAME].setValue(name);
      fields[FIELD_COMMUNITY].setValue(settings);
   }
   /**
    * With only a name, the community string is set to the same text, matching the default
    * described in the help text.
    */
   SecurityCommunityGroup(String name)
   {
      initFields();
      fields[FIELD_NAME].setValue(name);
      fields[FIELD_COMMUNITY].setValue(name);
   }
	SecurityCommunityGroup(java.io.RandomAccessFile inputFile)
		throws java.io.IOException
	{
		initFields();
		// Reads in FIELD_* order; writeFields writes in the same order, and the two must stay
		// matched for stored records to load.
		for (int f = 0; f < FIELD_COUNT; f++)
		{
			if (fields[f] != null)
				fields[f].read(inputFile);
		}
	}
	private void initFields()
	{
		fields = new DataField[FIELD_COUNT];
		fields[FIELD_NAME    ] = new TextField("Security Name", 40);
		fields[FIELD_COMMUNITY] = new TextField("Community ID.", 40);
	}

	static String getHelpText()
	{
		return "<p>Read Access Control String for SNMP v1,v2 devices"
				+ "<br>Specify an example of this group in the SNMP Access ID field when"
				+ " adding a Fibre-Channel device if the device uses SNMP v1 or v2."
				+ "<br>If the device uses SNMP v3,"
				+ " then see the SNMP v3 group.</p>";
	}
	public String getName()
	{
		final StringBuffer result = new StringBuffer();

		result.append("<p>The <strong>Security Name</strong> is used to display this object in all");
		result.append(" selection lists.");
		result.append("<br>The <strong>Community ID.</strong> parameter will be used during communication");
		result.append(" with the device.");
		result.append("<br>By default, Security Name will be equal to Community ID..</p>");

		// Opens the table before the first field and closes it after the last, with each field's
		// value text in between.
		for (int i = 0; i < FIELD_COUNT; i++)
		{
			switch(i)
			{
			case 0:
				result.append("<p><table border>");
				break;
			}

			result.append(fields[i].getValueText());

			if (i == fields.length - 1)
				result.append("</table></p>\n");
		}

		return result.toString();
	}
   public String getFieldText(int field)
   {
      // An out-of-range index gives an error message text rather than an exception.
      if (field < 0 || field >= FIELD_COUNT)
         return "Invalid Field Select: " + field;

   	return fields[field].toString();
   }
   public int[] getFieldIndexes()
   {
   	return new int[] {FIELD_NAME, FIELD_COMMUNITY};
   }
	public String[] getFieldNames()
	{
		final String[] result = new String[FIELD_COUNT];
		for (int n = 0; n < result.length; n++)
			result[n] = fields[n].getDescription();
		return result;
	}
	/**
	 * Returns the field's maximum length, or -1 for an index out of range.
	 */
	public long getFieldLong(int fieldIndex)
	{
		if (fieldIndex < 0 || fieldIndex >= FIELD_COUNT)
		{
			return -1;
		}
		return fields[fieldIndex].getMaxLength();
	}
	public DataField getField(int fieldIndex)
	{
		if (fieldIndex < 0 || fieldIndex >= fields.length)
			return null;
		return fields[fieldIndex];
	}
   /**
    * Returns true if at least one non-null field passes its isVisible check for the request.
    */
   public boolean readFrom(HttpRequest httpRequest)
   {
      boolean readSomething = false;

		for (int i = 0; i < FIELD_COUNT; i++)
		{
			if (fields[i] == null)
				continue;
			if (fields[i].isVisible(httpRequest))
				readSomething = true;
		}

      return readSomething;
   }
	public void writeFields(java.io.RandomAccessFile outputFile) throws java.io.IOException
	{
		for (int f = 0; f < FIELD_COUNT; f++)
		{
			if (fields[f] != null)
				fields[f].write(outputFile);
		}
	}
	/**
	 * Field updates only log a message; setField goes through here too, so neither changes a
	 * value.
	 */
	public void storeField(int fieldIndex, String text)
	{
		Logger.log(600, "(SecurityCommunity) storeField Not Supported");
	}

   public String toString()
   {
      return "SecurityCommunity: "
            + fields[FIELD_NAME].toString();
   }

	public int getType()
	{
		return 1;
	}

    /** The SecurityConfig members, under the names this class gives them. */
    public void writeEntry(java.io.RandomAccessFile outputFile) throws java.io.IOException
    {
        writeFields(outputFile);
    }

    public void setField(int fieldIndex, String text)
    {
        storeField(fieldIndex, text);
    }
}
