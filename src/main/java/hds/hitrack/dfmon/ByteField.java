package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

// /////////////////////////////////////////////////////////////////////
/**
 * Description of a byte field in database.
 */
final class ByteField
    extends DataField
{
    // ///////////////////////////////////////////////////////////////////
    // CONSTANTS
    private static final int MAX_LENGTH = 90;

    // ///////////////////////////////////////////////////////////////////
    // DATA MEMBERS
    private byte value;
    private boolean valid;

    // ///////////////////////////////////////////////////////////////////
    // CONSTRUCTOR
    ByteField(String description2)
    {
        super(description2);

        // And the value
        value = value;
        // Data defaults valid
        valid = true;
        return;
    }

    // /////////////////////////////////////////////////////////////
    /**
     * Inner method to return a text implementation of an HTML friendly form entry with a text input for the value.
     */
    @Override
    String getValueText()
    {
        // Create a form row with a single entry.
        StringBuffer buffer = new StringBuffer();

        // We give descriptions and not field names.
        buffer.append("<tr>");
        buffer.append("<th>");
        buffer.append(description);
        buffer.append(": ");
        buffer.append("</th>");
        buffer.append("<td>");
        // Write out the value with a max length of 8.
        buffer.append("<input type=\"text\" name=\"");
        buffer.append(description);
        buffer.append("\" value=\"");
        buffer.append(value);
        buffer.append("\" maxLength=\"");
        // The form limits entry to 8 characters, which is enough for signed inputs that setValue
        // still narrows to a byte.
        buffer.append(8);
        buffer.append("\"></input>");
        buffer.append("</td>");
        buffer.append("</tr>");
        buffer.append('\n');

        // Pass it back as a string
        return (buffer.toString());
    }

    // /////////////////////////////////////////////////////////////
    /**
     * Return the datafield for describing its type, here byte.
     */
    @Override
    FieldType getDataType()
    {
        return FieldType.typeByte;
    }

    // ////////////////////////////////////////////////////////////////////
    /**
     * Return the length of the field, always one byte.
     */
    @Override
    int getLength(boolean forFileIo)
    {
        // Always 1 byte, whether or not forFileIo is set.
        return (1);
    }

    // ////////////////////////////////////////////////////////////////////
    /**
     * Read the byte from the file.
     */
    @Override
    void read(RandomAccessFile file) throws IOException
    {
        value = file.readByte();
    }

    // ////////////////////////////////////////////////////////////////////////
    /**
     * Write the byte into the buffer. Return the actual bytes used.
     */
    @Override
    int writeBytes(byte[] buffer, int start)
    {
        // Flatten the value out into the buffer.
        buffer[start] = value;
        return (1);
    }

    // /////////////////////////////////////////////////////////////
    /**
     * Use the string field contents to populate the byte. Check for valid number.
     */
    @Override
    void setValue(String value2)
    {
        try {
            // Parsed values are narrowed to 8 bits. "300" stores 44, "200" stores -56, and "-1"
            // stores -1.
            value = (byte)Integer.parseInt(value2);
            valid = true;
        }
        catch (NumberFormatException e) {
            // On a parse failure, including a null string, the previous value is kept and the
            // field is marked invalid.
            Logger.log(691, "FieldByte.set(" + value2 + ") Ilegal format");
            valid = false;
        }
        return;
    }

    // ////////////////////////////////////////////////////////////////////
    /**
     * Use a direct integer source to populate the field.
     */
    void setValue(int source)
    {
        // Only the low 8 bits are kept, so 256 stores 0.
        value = (byte)source;
        valid = true;
        return;
    }

    // ////////////////////////////////////////////////////////////////////
    /**
     * Use a direct character source to populate the field.
     */
    void setChar(char source)
    {
        value = (byte)source;
        valid = true;
        return;
    }

    // ////////////////////////////////////////////////////////////////////
    /**
     * Return the value as a long.
     */
    @Override
    long getMaxLength()
    {
        // The byte is sign-extended, so a stored -56 returns -56L and not 200.
        return value;
    }

    // ////////////////////////////////////////////////////////////////////
    /**
     * Return string rep of the byte.
     */
    @Override
    public String toString()
    {
        return String.valueOf(value);
    }

    // ////////////////////////////////////////////////////////////////////
    /**
     * Return whether the last value set was valid.
     */
    @Override
    boolean isEnabled()
    {
        return valid;
    }

    // ////////////////////////////////////////////////////////////////////
    /**
     * Put out data into file.
     */
    @Override
    public void write(RandomAccessFile file) throws IOException
    {
        file.writeByte(value);
    }
}
