/*
 * Renders a device detail page as HTML tables through the inherited write helpers. writeDetails
 * writes three entry tables from fixed column index lists. writeSystemTable writes an Enabled
 * table and a Status table from fixed field indexes, then lists every remaining field in a
 * name/value table. The displayed array is shared state: writeSystemTable allocates it, the two
 * fixed tables mark the indexes they cover, and the final loop skips those slots so no field
 * appears twice.
 */
package hds.hitrack.dfmon;

final class HcapDisplayPage extends FibreDevicePage
{
	private static final int TIMEOUT_MILLIS = 90000;

	/** Marks the fields already shown in a table. */
	private boolean[] displayed;

	HcapDisplayPage(HtmlService request)
	{
		super(request,112);
		title = "HCAP (Archivas) Display";
	}
	
	HcapDisplayPage(StringBuffer buff,FibreDevice context)
	{
		super(buff,context,112);
		title = "HCAP (Archivas) Display";
	}

	@Override
	protected void writeDetails()
	{
		writeNodeTable();
		writeStorageTable();
		writeReplicationTable();
	}

	private void writeEnabledTable()
	{
		FieldDescriptor field;
		String categoryName;
		int i,n;
		// Every index here, like those in writeStatusTable, must be below the size given to the
		// displayed array, or the marking step throws ArrayIndexOutOfBoundsException.
		final int[] indexes =
		{
			19,20,21,22,32,33,34,35,36,37
		};

		write("<p><p><table border><caption><strong>Enabled or "
			+"Allowed: </strong></caption>");

		write("<tr>");
		for(i=0;i < indexes.length;i++)
		{
			field = entries.getField(indexes[i]);
			if(field != null)
			{
				// The header keeps only the text before the first space, so a field named
				// "Replication Enabled" heads its column "Replication"; a name without spaces is
				// used whole.
				n = field.name.indexOf(' ');
				if(n < 0)
				{
					categoryName = field.name;
				}
				else
				{
					categoryName = field.name.substring(0,n);
				}
				write("<th>"+categoryName+"</th>");
			}
		}
		write("</tr>");

		write("<tr>");
		for(i=0;i < indexes.length;i++)
		{
			// The slot is marked even when the field is null, so a missing field is also kept out
			// of the System table.
			displayed[indexes[i]] = true;
			field = entries.getField(indexes[i]);
			if(field != null)
			{
				// statusLevel is set before each writeStatusCell call: units text of "yes" in any
				// case gets level 1, and anything else gets level 4.
				if(field.units.toLowerCase().equals("yes"))
				{
					statusLevel = 1;
				}
				else
				{
					statusLevel = 4;
				}
				writeStatusCell(field.units);
			}
		}
		write("</tr></table></p>\n</p>\r\n");
	}

	private void writeNodeTable()
	{
		writeEntryTable("Node Table",new int[]
			{
				1,2,3,4,5,6,7,8
			},0,true);
	}

	private void writeReplicationTable()
	{
		writeEntryTable("Replication Table",new int[]
			{
				2,3,4,5,6,7,8,9,10,11,12,13,14
			},2,true);
	}

	private void writeStatusTable()
	{
		FieldDescriptor field;
		String categoryName;
		int i,n;
		final int[] indexes =
		{
			1,9,10,11,12,13,14,15
		};

		write("<p><p><table border><caption><strong>Status: </strong></caption>");

		write("<tr>");
		for(i=0;i < indexes.length;i++)
		{
			field = entries.getField(indexes[i]);
			if(field != null)
			{
				n = field.name.indexOf(' ');
				if(n < 0)
				{
					categoryName = field.name;
				}
				else
				{
					categoryName = field.name.substring(0,n);
				}
				write("<th>"+categoryName+"</th>");
			}
		}
		write("</tr>");

		write("<tr>");
		for(i=0;i < indexes.length;i++)
		{
			displayed[indexes[i]] = true;
			field = entries.getField(indexes[i]);
			if(field != null)
			{
				statusLevel = field.size;
				writeStatusCell(field.units);
			}
		}
		write("</tr></table></p>\n</p>\r\n");
	}

	private void writeStorageTable()
	{
		writeEntryTable("Storage Table",new int[]
			{
				1,2,3,4,5,6,7
			},1,true);
	}

	@Override
	protected void writeSystemTable()
	{
		FieldDescriptor field;
		int i;

		// This must run before the two table writers, which index into this array.
		displayed = new boolean[entries.getFieldSize(-5)];

		writeEnabledTable();
		writeStatusTable();

		write("<p><table border><caption><strong>System</strong></caption>");
		write("<tr><th>Field Name</th><th>Value</th></tr>");

		for(i=0;i < entries.getFieldSize(-5);i++)
		{
			// Only fields not already placed in the Enabled or Status tables get a row here.
			if(!displayed[i])
			{
				field = entries.getField(i);
				if(field != null)
				{
					write("<tr><th>"+field.name+"</th>");
					statusLevel = field.size;
					writeStatusCell(field.units);
					write("</tr>");
				}
			}
		}

		write("</table></p>\n");
	}
}
