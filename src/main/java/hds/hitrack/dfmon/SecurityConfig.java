package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A port record is filled from an HttpRequest or through setField, read back by field index, and
 * written to a file.
 * The items of the SecretStore are such records; PortRecord is their other name.
 */
interface SecurityConfig
{
    int	TYPE_NONE	= 0;
    int	TYPE_1	= 1;
    int	TYPE_2	= 2;
    int	TYPE_3	= 3;
    int	TYPE_4	= 4;
    int	TYPE_5	= 5;
    int	TYPE_6	= 6;
    int	TYPE_7	= 7;
    int	TYPE_8	= 8;
    int	TYPE_9	= 9;
    int	TYPE_10	= 10;

    String	getName();

    String	getFieldText(int index);
    long	getFieldLong(int index);

    boolean	readFrom(HttpRequest request);
    void	writeEntry(RandomAccessFile file)
		    throws IOException;

    void	setField(int index, String value);

    int		getType();

    /** Other names the sessions use for getFieldText. */
    default String getCredential(int index)
    {
        return getFieldText(index);
    }

    default String getSecurityField(int index)
    {
        return getFieldText(index);
    }
}
