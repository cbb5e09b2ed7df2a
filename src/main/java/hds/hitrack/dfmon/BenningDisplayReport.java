package hds.hitrack.dfmon;

/**
 * Report page for the Benning DC-AC Display.
 */
final
class BenningDisplayReport extends FibreDevicePage
{
   private static final int DEFAULT_TIMEOUT = 90000;

   private boolean[] skipFlags;

   BenningDisplayReport(HtmlService request)
   {
      super(request, 160);
      title = "Benning DC-AC Display";
   }
   BenningDisplayReport(StringBuffer buffer, FibreDevice device)
   {
      super(buffer, device, 160);
      title = "Benning DC-AC Display";
   }
	/**
		<p>Overrides version in the parent class.
	*/
protected
void writeDetails()
{
	addAlarmTable();
	addAuxiliaryTable();
	addBypassTable();
	addInverterTable();
}
	/** Describes all the fields in the Alarm Table. */
private
void addAlarmTable()
{
	writeEntryTable("Alarm Table", new int[]
		{
			1, 2, 3
		}, 2, true);
}
	/** Describes all the fields in the Auxiliary Table. */
private
void addAuxiliaryTable()
{
	writeEntryTable("Auxiliary Table", new int[]
		{
			1, 2, 3, 4, 5
		}, 3, true);
}
	/** Describes all the fields in the Bypass Table. */
private
void addBypassTable()
{
	writeEntryTable("Bypass Table", new int[]
		{
			1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13
		}, 0, true);
}
	/** Describes all the fields in the Inverter Table. */
private
void addInverterTable()
{
	writeEntryTable("Inverter Table", new int[]
		{
			1, 2, 3, 4, 5, 6, 7
		}, 1, true);
}
/**
	Overrides version in FibreDevicePage since
	this report has different layout.
*/
protected
void writeSystemTable()
{
	skipFlags = new boolean[entries.getFieldSize(-5)];
	write("<p><table border><caption><strong>System</strong></caption>");
	write("<tr><th>Field Name</th><th>Value</th></tr>");
	for (int i = 0; i < entries.getFieldSize(-5); i++)
	{
		if (skipFlags[i])
			continue;
		FieldDescriptor field = entries.getField(i);
		if (field == null)
			continue;
		write("<tr><th>" + field.name + "</th>");
		statusLevel = field.size;
		writeStatusCell(field.units);
		write("</tr>");
	}
	write("</table></p>\n");
}

}
