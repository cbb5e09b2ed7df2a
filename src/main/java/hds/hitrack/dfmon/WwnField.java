package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
A WWN field.
*/
final class WwnField extends Field
{
	private byte[] value;

	/**
	Create a WWN field with the given description.
	@param desc The description of the field
	@param size the number of bytes
	*/
	WwnField(String desc,int size)
	{
		super(desc);
		value = new byte[size];
	}

	/**
	Get the html text value of this field.
	*/
	@Override
	String getValueText()
	{
		final StringBuffer buff;

		buff = new StringBuffer();
		buff.append("<tr>");
		buff.append("<th>");
		buff.append(description);
		buff.append(": ");
		buff.append("</th>");
		buff.append("<td>");
		buff.append("<input type=\"text\" name=\"");
		// The field description serves as both the label and the form input name.
		buff.append(description);

		buff.append("\" value=\"");
		buff.append(new String(value));

		buff.append("\" maxLength=\"8\"></input>");
		buff.append("</td>");
		buff.append("</tr>");
		buff.append('\n');
		return(buff.toString());
	}

	/**
	Get node data type.
	*/
	@Override
	FieldType getDataType()
	{
		return(FieldType.typeWWN);
	}

	/**
	Get data length in bytes.
	@param longForm Indicates that the long form of the size should be given.
	Does not apply to this field type.
	@return total length in bytes
	*/
	@Override
	int getLength(boolean longForm)
	{
		// The size passed to the constructor. longForm is ignored.
		return(value.length);
	}

	/**
	Read field value from the given stream.
	@param reader the seekable byte stream
	@exception IOException if there is a read error
	*/
	@Override
	void read(RandomAccessFile reader) throws IOException
	{
		reader.readFully(value);
	}

	/**
	Write field bytes to buffer.
	@param buff destination buffer
	@param offset starting destination offset
	@return number of bytes written
	*/
	@Override
	int writeBytes(byte[] buff,int offset)
	{
		for(int i=0;i < value.length;i++)
		{
			// The caller must supply a buffer with room for offset plus the field length.
			buff[i+offset] = value[i];
		}

		return(value.length);
	}

	/**
	Set the string value of this field.
	@param x the new value
	*/
	@Override
	void setValue(String x)
	{
		final byte[] tmp;

		// Uses the platform default charset. Input is cut to the field size and padded with zeros.
		// With size 8, "AB" fills two bytes under an ASCII-compatible charset and zeros the other
		// six.
		tmp = x.getBytes();
		for(int i=0;i < value.length;i++)
		{
			if(i < tmp.length)
			{
				value[i] = tmp[i];
			}
			else
			{
				value[i] = 0;
			}
		}
	}

	/**
	Get the value as bytes.
	@return a copy of the value
	*/
	byte[] getBytes()
	{
		byte[] tmp;
		
		// Returns a copy, so callers cannot change the stored bytes.
		tmp = new byte[value.length];
		for(int i=0;i < tmp.length;i++)
		{
			tmp[i] = value[i];
		}

		return(tmp);
	}

	/**
	Get the maximum length of this field.
	@return the number of bytes in value
	*/
	@Override
	long getMaxLength()
	{
		return(value.length);
	}

	/**
	Get the field value text.
	@return the text representation of the value
	*/
	@Override
	public String toString()
	{
		final StringBuffer buff;

		// Each byte takes two hex digits plus a ':' separator, so three chars per byte. Bytes 0x50
		// and 0x06 give "50:06".
		buff = new StringBuffer(value.length*3);
		for(int i=0;i < value.length;i++)
		{
			if(i > 0)
			{
				buff.append(':');
			}

			buff.append(Formatter.toHex(value[i],2));
		}

		return(buff.toString());
	}

	/**
	Write bytes to io.
	@param writer the seekable byte stream
	@exception IOException on an io error
	*/
	@Override
	void write(RandomAccessFile writer) throws IOException
	{
		writer.write(value);
	}
}
