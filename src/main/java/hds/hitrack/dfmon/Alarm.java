package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Record Type for the structure which holds the information on an alarm
 * reported by a switch. This structure manages the definitions of the
 * various fields that comprise the alarm data.
 *
 */
final class Alarm extends DataStoreEntry
{	
	/**
	 * Slots are addressed by the *_INDEX constants. Records are read back in array order, so
	 * renumbering a constant changes the stored layout of existing records.
	 */
	private DataField [] fields;
	private EquipmentDevice owner;
	
	static final int PARENT_INDEX			= 0;
	static final int ACCESS_ID_INDEX		= 1;
	static final int TYPE_INDEX				= 2;
	static final int NOTIFICATION_CODE_INDEX= 3;
	static final int CONDITION_TYPE_INDEX	= 4;
	static final int SERVICE_AFFECTING_INDEX= 5;
	static final int LOCATION_INDEX			= 6;
	static final int DIRECTION_INDEX		= 7;
	static final int TIME_PERIOD_INDEX		= 8;
	static final int DESCRIPTION_INDEX		= 9;
	static final int TIMESTAMP_INDEX		= 10;
	static final int FLAGS_INDEX			= 11;
	/**
	 * This must stay one past the highest index. createFields sizes the array from it.
	 */
	static final int FIELD_COUNT			= 12;
	
	/**
	 * Convenience to save caller the need to know which field is the main
	 * identifier of an alarm.
	 *
	 */
	static final int ACCESS_ID_ALIAS = ACCESS_ID_INDEX;
	
	/**
	 * Defines the order of the fields within a record.
	 */
	static final int [] FIELD_ORDER = {ACCESS_ID_INDEX, TYPE_INDEX, NOTIFICATION_CODE_INDEX, CONDITION_TYPE_INDEX, SERVICE_AFFECTING_INDEX, LOCATION_INDEX, DIRECTION_INDEX, TIME_PERIOD_INDEX, TIMESTAMP_INDEX, DESCRIPTION_INDEX};
	
	private static final int BASE_LOG_ID = 90000;
	private static final String TYPE_LABEL = "Alarm";
	
	/**
	 * The time part uses hyphens too, so the alarm time text must look like "HH-mm-ss" to parse.
	 */
	private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");

	/**
	 * Construct a new Alarm to be initialized from the specified
	 * values, one for each entry of the alarm table.
	 * @param fields The values from the alarm table response
	 */
	Alarm (String [] fields)
	{
		//  Set the record type for this object
		super ('\u0099');
		
		//  Build a table of the fields that will contain the
		//  values associated with a single alarm
		createFields ();
		
		//  Initialize the fields of this alarm object
		this.fields [ACCESS_ID_INDEX].setValue (fields [0]);
		this.fields [TYPE_INDEX].setValue (fields [1]);
		this.fields [NOTIFICATION_CODE_INDEX].setValue (fields [2]);
		this.fields [CONDITION_TYPE_INDEX].setValue (fields [3]);
		this.fields [SERVICE_AFFECTING_INDEX].setValue (fields [4]);
		// Entries 5 and 6 (date and time) are not stored as text. They are combined into the
		// timestamp below, which is why the source indexes jump from 4 to 7.
		this.fields [LOCATION_INDEX].setValue (fields [7]);
		this.fields [DIRECTION_INDEX].setValue (fields [8]);
		this.fields [TIME_PERIOD_INDEX].setValue (fields [9]);
		this.fields [DESCRIPTION_INDEX].setValue (fields [10]);

		// The alarm date carries no year, so the year is inferred from the current date.
		Calendar now = new GregorianCalendar ();
		int year = now.get (Calendar.YEAR);
		int today = now.get (Calendar.DATE);
		//  Calendar months are zero based, the alarm date is "MM-dd"
		int todayMonth = now.get (Calendar.MONTH) + 1;
		
		try
		{
			// This requires at least 11 entries and a date of at least three characters. A shorter
			// date throws StringIndexOutOfBoundsException, which is not caught here.
			int alarmDay = Integer.parseInt (fields [5].substring (0, 2));
			int alarmMonth = Integer.parseInt (fields [5].substring (3));
			// A date later in the year than today is taken as last year. For example, on 01-05 an
			// alarm dated "12-30" gets year minus one.
			if (alarmDay > todayMonth)
			{
				--year;
			}
			else if ((alarmDay == todayMonth) && (alarmMonth > today))
			{
				--year;
			}
		}
		catch (NumberFormatException nfe)
		{
			// On a bad number the current year is kept and the parse below still runs.
			Logger.log (90400, "Alarm Date Format? " + fields [5]);
		}
		
		StringBuilder sb = new StringBuilder ();
		// This builds "<year>-MM-dd HH-mm-ss" to match timestampFormat.
		sb.append (year).append ('-').append (fields [5]).append (' ').append (fields [6]);
		Logger.log (90400, "Alarm Time: " + sb.toString ());
		
		// If parsing fails, the timestamp keeps the Date(0) value set in createFields.
		try
		{
			((DateField) this.fields [TIMESTAMP_INDEX]).setDate (timestampFormat.parse (sb.toString ()));
		}
		catch (ParseException pe)
		{
			//  Ignored because we have a fail safe value in place
		}
	}
	
	/**
	 * Construct an alarm object from an existing data store byte array.
	 * @param drs The data store whence the alarm object should be restored
	 * 
	 * @throws IOException When an error is encountered reading the data
	 * from the supplied data store.
	 */
	Alarm (RandomAccessFile drs) throws IOException
	{
		//  Set the record type for this object
		super ('\u0099');
		
		createFields ();
		
		//  Extract the field values for this alarm event 
		for (int index = 0; index < fields.length; ++index)
		{
			// Fields are read in array index order, the same order writeEntry must write them in.
			fields [index].read (drs);
		}

		postLoad ();
	}
	
	private void postLoad ()
	{
	}
	
	/**
	 * Assign the parent object to this alarm and write the record
	 * to the data store.
	 * 
	 * @param sw The object that is the proper owner of this instance
	 * of a switch alarm object
	 */
	void setOwner (EquipmentDevice sw)
	{
		// Assigning the address and writing the record happen under the registry lock, so no other
		// registration can interleave between them.
		synchronized (DataStoreRegistry.registryLock)
		{
			// The address must be assigned before writeRecord stores this record.
			this.address = DataStoreRegistry.describeType (this.type);
			((LongField) this.fields [PARENT_INDEX]).setValue (sw.getAddress ());
			DataStoreRegistry.writeRecord (this);
		}
	}
	
	private void createFields ()
	{
		//	Build a table with all the fields needed to store an alarm
		fields = new DataField [FIELD_COUNT];
		
		//	Initialize the fields for the alarm notification object
		fields [PARENT_INDEX] = new AddressField ("Parent");
		fields [ACCESS_ID_INDEX] = new TextField ("Access ID", 10);
		fields [TYPE_INDEX] = new TextField ("Type", 10);
		fields [NOTIFICATION_CODE_INDEX] = new TextField ("Notification Code", 10);
		fields [CONDITION_TYPE_INDEX] = new TextField ("Condition Type", 10);
		fields [SERVICE_AFFECTING_INDEX] = new TextField ("Service Affecting", 10);
		fields [LOCATION_INDEX] = new TextField ("Location", 10);
		fields [DIRECTION_INDEX] = new TextField ("Direction", 10);
		fields [TIME_PERIOD_INDEX] = new TextField ("Time Period", 10);
		fields [DESCRIPTION_INDEX] = new TextField ("Description", 10);
		// Date(0) is the fallback kept when the alarm time cannot be parsed.
		fields [TIMESTAMP_INDEX] = new DateField ("Timestamp", new Date (0), timestampFormat);
		fields [FLAGS_INDEX] = new IntField ("Flags");
	}
	
	@Override
	void writeEntry (RandomAccessFile drs) throws IOException
	{
		//  All well known fields should know how to write themselves, just
		//  make sure that they do it in the same order in which their data
		//  values will be read
		DataField.writeAll (fields, drs);
	}
	
	/**
	 * Check to see if this is the same alarm as another.
	 * <p>
	 * A few key fields in the switch generated alarm are tested and if
	 * they are all equal then these objects are viewed as being logically
	 * equal.
	 * 
	 * @param other The other alarm instance to be compared
	 * @return true when this instance is logically equivalent to
	 * the supplied instance.
	 */
	boolean sameAs (Alarm other)
	{
		//  These objects are logically equal if the access id, type,
		//  notification code, condition type and timestamp are equal.
		if (this.getField (ACCESS_ID_INDEX).equals (other.getField (ACCESS_ID_INDEX)))
		{
			// Location, direction, time period, description and flags are ignored, so a reported
			// and an unreported copy still match.
			if (this.getField (TYPE_INDEX).equals (other.getField (TYPE_INDEX)))
			{
				if (this.getField (NOTIFICATION_CODE_INDEX).equals (other.getField (NOTIFICATION_CODE_INDEX)))
				{
					if (this.getField (CONDITION_TYPE_INDEX).equals (other.getField (CONDITION_TYPE_INDEX)))
					{
						if (this.getField (TIMESTAMP_INDEX).equals (other.getField (TIMESTAMP_INDEX)))
						{
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Get the string value of the the designate field.
	 * 
	 * @param index The field index.
	 * @return The value of the well known field at the specified
	 * index or the string 'Invalid-' and the index if the index is out
	 * of range.
	 */
	String getField (int index)
	{
		// An index out of range yields text rather than an exception, e.g. getField(12) returns
		// "Invalid-12".
		if ((index >= 0) && (index < fields.length))
		{
			//  All well known fields should know how to describe themselves
			return fields [index].toString ();
		}
		return "Invalid-" + index;
	}
	FieldRef getFieldRef (int index)
	{
		if ((index >= 0) && (index < fields.length))
		{
			return new FieldRef (fields [index]);
		}
		return FieldRef.INVALID;
	}
	
	Date getTimestamp ()
	{
		return ((DateField)fields [TIMESTAMP_INDEX]).getDate ();
	}
	
	
	/**
	 * Once all records in the data store have been loaded each alarm
	 * resolves its owner reference and notifies its owner.
	 */
	@Override
	void resolveParent ()
	{
		// This runs after all records are loaded. The parent field's getMaxLength value is used as
		// the record position, and that record must be an EquipmentDevice.
		owner = (EquipmentDevice) DataStoreRegistry.getRecordAt (fields [PARENT_INDEX].getMaxLength ());
		owner.reviewAlarm (this);
	}
	
	boolean isRemovable ()
	{
		// Alarms are never reported as removable.
		return false;
	}
	
	/**
	 * A boolean test of the flag used to indicate that the alarm
	 * event has been reported.
	 * 
	 * @return &lt;false&gt; if the event has already been reported,
	 * &lt;true&gt; if the event has not been reported yet.
	 */
	boolean isActive ()
	{
		// Bit 0 of the flags field is the reported marker: clear means still active.
		return ((((int)fields [FLAGS_INDEX].getMaxLength ()) & 1) == 0);
	}

	@Override
	public String toString ()
	{
		StringBuilder sb = new StringBuilder ();
		// This gives e.g. "Alarm(<description>)".
		sb.append (TYPE_LABEL).append ('(').append (fields [DESCRIPTION_INDEX].toString ()).append (')');
		return sb.toString ();
	}

	/**
	 * Creates an XML representation of an Alarm object.
	 * 
	 * @return A String containing an XML Alarm tag and appropriate
	 * sub-tags for the field values.  The parent field is left out and
	 * the flags field is reported as the "Reported" element.
	 */
	String toXml ()
	{
		StringBuilder sb = new StringBuilder ();

		sb.append ("<Alarm>\r\n");

		for (int index = 0; index < fields.length; ++index)
		{
			switch (index)
			{
				// The parent address is internal and left out of the XML.
				case PARENT_INDEX:
				{
					break;
				}
				case FLAGS_INDEX:
				{
					sb.append (DfUtils.xmlElement ("Reported", (this.isActive ()? "No" : "Yes")));
					break;
				}
				default:
				{
					sb.append (DfUtils.fieldToXml (fields [index]));
				}
			}
		}

		sb.append ("</Alarm>\r\n");

		return sb.toString ();
	}

	/**
	 * This sets bit 0 and keeps the other flag bits, so repeated calls change nothing. The data
	 * store is not rewritten here.
	 */
	void setFlag ()
	{
		((FieldInt) this.fields [FLAGS_INDEX]).setValue ((int) this.fields [FLAGS_INDEX].getMaxLength () | 1);
	}
}
