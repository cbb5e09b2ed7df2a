/*
 * Holds one named SSL security entry as six DataFields: a name, certificate store, store password,
 * certificate type, subject and certificate password. Entries are read from and written to a
 * RandomAccessFile field by field in slot order, so the slot numbers fix the file layout. Values
 * come in by slot through storeText and setNumber, or from an HTTP request through applyFilter.
 * The PortRecord methods expose names, text and numeric values by slot, and the later adapter
 * methods forward to these under other names.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

final class SecuritySsl
	implements PortRecord
{
private static final int errorBase = 90000;

	// user supplied field name
static final int nameIndex = 0;

	// certificate database selection
static final int storeIndex = 1;

	// password fields : password=2
static final int passwordIndex = 2;
/**
 * The certificate password is the last slot, so files in the earlier format, written without it,
 * still read every other field in place.
 */
static final int certPasswordIndex = 5;

	// certificate/database type field and subject name
static final int typeIndex = 3;
static final int subjectIndex = 4;

/**
 * Size of fields[]; reads, writes and range checks all run over slots 0 to fieldCount-1.
 */
static final int fieldCount = 6;

/**
 * Position is the stored type code, so code 2 is "SST PFX File".
 */
static String[] typeNames = 
	{
		"SST User",
		"SST Machine",
		"SST PFX File",
		"SST PFX Blob"
	};

private DataField[] fields;

	//------------------------------------------------------------------
	// SECURITYSSL CONSTRUCTOR
	//------------------------------------------------------------------
SecuritySsl(String newName)
	{
	initFields();
	// Slot 0 is nameIndex, and only the name is set here.
	fields[0].setValue(newName);
	}

SecuritySsl(RandomAccessFile input) throws IOException
	{
	initFields();
        // The certificate password is left unread when the file's minor format character is below
        // '1'. write always emits every non-null slot, so a rewritten file includes it.
        for (int fi=0; fi<fieldCount; ++fi)
                {
		// skip undefined fields and cert password for early datastore format versions
                if (fields[fi]==null ||
                    (fi == certPasswordIndex && Initializer.fileMinor < '1'))
                        continue;
                fields[fi].read(input);
                }
	}

private void initFields()
	{
	fields = new DataField[fieldCount];
	fields[0] = new TextField("Security Name",40);
	fields[1] = new TextField("Certificate Store",80);
	fields[2] = new PasswordField("Store Password",40);
	fields[3] = new FieldEnum("Types",typeNames);
	fields[4] = new TextField("Certificate Subject",40);
	fields[5] = new PasswordField("Certificate Password",40);
	}

	//------------------------------------------------------------------
	// HELP METHOD
	//------------------------------------------------------------------
static String getHelpText()
	{
	return "<p>Secure FTP.<br>"+
	       "Specify an example of this group in the Security ID. field when adding an FTP "+
	       "Data Transfer (Call-Home) Agent<br>" +
	       "If a SOCKS type firewall is used, then see SOCKS</p>"+
	       "<p>This may also be used to specify a certificate for HTTPs.</p>";
	}

	//------------------------------------------------------------------
	// PortRecord INTERFACE : COMMON DATA CLASS METHODS
	//------------------------------------------------------------------
public String getName()
	{
	// Returns an HTML description followed by each field's value text. The fields are appended as
	// name, store, store password, certificate password, type and subject, not in slot order.
	StringBuffer description = new StringBuffer();
	description.append("<p>The <strong>Security Name</strong> is used to display this object in all");
	description.append(" selection lists.");
	description.append("<br>The remaining parameters select the certificate, and its password");
	description.append(", to allow secure communication with the destination.</p>");
	description.append("<p><table border>");
	description.append(fields[nameIndex].getValueText());
	description.append(fields[storeIndex].getValueText());
	description.append(fields[passwordIndex].getValueText());
	description.append(fields[certPasswordIndex].getValueText());
	description.append(fields[typeIndex].getValueText());
	description.append(fields[subjectIndex].getValueText());
	description.append("</table></p>\n");
	return description.toString();
	}

public String describeField(int desIndex)
	{
	// Out-of-range slots give a message string instead of throwing.
	return (desIndex >= 0 && desIndex < fieldCount)
	      ?fields[desIndex].toString()
	      :"Invalid Field Select: "+desIndex;
	}

public String[] getFieldNames()
	{
	String[] names = new String[fieldCount];
	// Names come from each field's description, in slot order.
	for (int ni=0; ni<names.length; ++ni)
		names[ni] = fields[ni].getDescription();
	return names;
	}

public long getFieldValue(int selectIndex)
	{
	// Out-of-range slots return -1; valid slots return the field's getMaxLength value.
	if (selectIndex < 0 || selectIndex >= fieldCount)
		{
		String message = "Invalid Field Select: "+selectIndex;
		return -1;
		}
	return fields[selectIndex].getMaxLength();
	}

	//------------------------------------------------------------------
	// FIELD FILTER
	//------------------------------------------------------------------
public boolean applyFilter(HttpRequest input)
	{
	boolean dirty = false;
	// Every non-null field is asked, even after one has returned true. The result is true if any
	// isVisible call returned true.
	for (int fi=0; fi<fieldCount; ++fi)
		{
	        if (fields[fi]==null) 
	                continue;
		 if (fields[fi].isVisible(input))
			dirty = true;
		}
	return dirty;
	} 

	//------------------------------------------------------------------
	// PUBLIC DATA MODIFIER
	//------------------------------------------------------------------
void storeText(int fieldIndex, String newText)
	{
	// Slots 0 to 5 take the text, and any other slot is logged as 90501 and ignored.
	switch (fieldIndex)
		{
	    	case nameIndex:
		case storeIndex:
		case passwordIndex:
	        case certPasswordIndex:
		case typeIndex:
		case subjectIndex:
		fields[fieldIndex].setValue(newText);
		break;

	    	default:
		Logger.log(errorBase+501,"SecuritySSL.store("+fieldIndex+"="+newText+") invalid");
		break;
		}
	}

void setNumber(int fieldIndex, int value)
	{
	// Only the type slot accepts a number, so setNumber(3, 2) selects "SST PFX File". Other slots
	// are logged as 90502.
	switch (fieldIndex)
		{
		case typeIndex:
		((FieldEnum) fields[fieldIndex]).setValue(value);
		break;

		default:
		Logger.log(errorBase+502,"SecuritySSL.store("+fieldIndex+"="+value+") invalid");
		}
	}

	//------------------------------------------------------------------
	// DATASTORE SERIALIZATION METHODS
	//------------------------------------------------------------------
public void write(RandomAccessFile output) throws IOException
	{
	// Writes slots in order 0 to 5, the same order the file constructor reads them.
	for (int fi=0; fi<fieldCount; ++fi)
		{
		if (fields[fi]==null) 
			continue;
		fields[fi].write(output);
		}
	}

public void storeUnsupported(int fieldIndex,String news)
	{
	// Logs under code 600, which is not offset by errorBase.
	Logger.log(600,"(SecuritySSL) storeField Not Supported");
	}

	//------------------------------------------------------------------
	// OBJECT METHODS
	//------------------------------------------------------------------
@Override
public String toString()
	{
	return "SecuritySSL: "+fields[0].toString();
	}

public int getObjectType()
	{
	// Type code 7, also returned by getType.
	return 7;
	}

/** The SecurityConfig members, under the names this class gives them. */
public String getFieldText(int index)
	{
	return describeField(index);
	}

public long getFieldLong(int index)
	{
	return getFieldValue(index);
	}

public boolean readFrom(HttpRequest input)
	{
	return applyFilter(input);
	}

public void writeEntry(RandomAccessFile output) throws IOException
	{
	write(output);
	}

public void setField(int fieldIndex, String newText)
	{
	storeText(fieldIndex, newText);
	}

public int getType()
	{
	return getObjectType();
	}
}
