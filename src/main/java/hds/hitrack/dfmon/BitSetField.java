/*
 * Holds a bit mask status value together with the mask seen at the previous alarm check, and reads
 * it through a table of labelled options whose count acts as a severity level (1 good, 2 warning,
 * 3 error in the HTML detail). Bits come from decimal text, from setBits and clearBits, or from a
 * store record. isAlarming compares the mask with the previous one and then rolls it forward, so a
 * bit that stays set does not alarm again. getKind folds the severities of all matching options
 * into one level, and toString lists their labels; read and write persist both ints in the same
 * order.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

final class BitSetField extends DataField
{
    /**
     * Each option's code is a bit mask, text is its label and count is its severity; an option
     * with code 0 stands for the all-clear value 0.
     */
    private LabeledValue[] options;
    
    private int value;
    
    /**
     * Mask as of the last isAlarming call; it is persisted with value so the comparison survives a
     * reload.
     */
    private int previousValue;
    
    BitSetField(String description, LabeledValue[] options)
    {
        super(description);
        this.options = options;
        this.value = 0;
        this.previousValue = 0;
    }
    
    @Override
    public boolean isAlarming()
    {
        boolean alarming = false;
        if (value != previousValue)
        {
            LabeledValue lv;
            for (int opt = 0; opt < options.length; opt++)
            {
                lv = options[opt];
                // Only rising edges of error-level options alarm: with previousValue 0x1 and value
                // 0x3, an option with code 0x2 and count 3 triggers, while one with code 0x1 does
                // not because its bit was already set.
                if (lv.code != 0 && (previousValue & lv.code) == 0 && (value & lv.code) != 0 && lv.count == 3)
                {
                    alarming = true;
                    break;
                }
            }
        }
        // Updated on every call, alarm or not, so a second call with an unchanged value returns
        // false.
        previousValue = value;
        return alarming;
    }
    
    @Override
    public int getKind()
    {
        int kind = 0;
        LabeledValue v;
        for (int i = 0; i < options.length; i++)
        {
            v = options[i];
            // A value of 0 matches only code-0 options, and a nonzero value matches only options
            // sharing a bit with it, since value & 0 is always 0.
            if (value == 0 && v.code == 0)
            {
                kind = combineStatus(kind, v.count);
            }
            else if ((value & v.code) != 0)
            {
                kind = combineStatus(kind, v.count);
            }
        }
        // If no option matches, or the folded level stays 0, the result is 2.
        if (kind == 0)
        {
            kind = 2;
        }
        return kind;
    }
    
    /**
     * Ranks a new severity against the current one: 0 and 1 are always replaced, 2 is replaced
     * only by 3, 4 is replaced by anything but 1, and 3 or any other level is kept; folding 1, 2,
     * 1 from 0 gives 1, then 2, then 2.
     */
    private int combineStatus(int current, int count)
    {
        switch (current)
        {
            case 0:
            case 1:
                return count;
            case 4:
                // A count of 1 falls into the case-2 test, fails it, and leaves 4 in place.
                if (count != 1)
                {
                    return count;
                }
                // falls through
            case 2:
                if (count == 3)
                {
                    return count;
                }
                break;
            default:
                break;
        }
        return current;
    }
    
    @Override
    FieldType getDataType()
    {
        return FieldType.typeBitSet;
    }
    
    @Override
    boolean appendDetail(StringBuffer buf)
    {
        buf.append("<h3> Field '" + this.getDescription() + "'</h3>\n");
        buf.append("<p><table> <tr> <th>Mask</th> <th>Description</th> </tr>\n");
        LabeledValue v;
        for (int i = 0; i < options.length; i++)
        {
            v = options[i];
            buf.append("<tr><td>");
            buf.append('x');
            // Masks are shown as four hex digits after the x prefix.
            buf.append(DfUtils.toHex(v.code, 4));
            buf.append("</td>");
            switch (v.count)
            {
                case 1:
                    buf.append("<td class=statusGood>");
                    break;
                case 2:
                    buf.append("<td class=statusWarn>");
                    break;
                case 3:
                    buf.append("<td class=statusError>");
                    break;
                default:
                    buf.append("<td>");
                    break;
            }
            buf.append(v.text);
            buf.append("</td></tr>");
        }
        buf.append("</table></p>\n");
        return true;
    }
    
    @Override
    int getLength(boolean includeHdr)
    {
        // Two ints, value and previousValue, giving 8 bytes to match read and write.
        return 2 * Integer.SIZE / 8;
    }
    
    @Override
    public void read(RandomAccessFile stor)
            throws IOException
    {
        this.value = stor.readInt();
        this.previousValue = stor.readInt();
    }
    
    @Override
    int writeBytes(byte[] rec, int offset)
    {
        // Only value is written, as four bytes from offset, and the count of 4 is returned;
        // 0x12345678 becomes 0x12, 0x34, 0x56, 0x78.
        int n = Integer.SIZE / 8;
        int bits = this.value;
        // big-endian, lowest byte last
        while (n-- > 0)
        {
            rec[offset + n] = (byte) (bits & 0xFF);
            bits >>>= 8;
        }
        return 4;
    }
    
    @Override
    void setValue(String value)
    {
        try
        {
            // Parsed as signed decimal; any text that fails to parse, including null, gives 0.
            this.value = Integer.parseInt(value);
        }
        catch (NumberFormatException e)
        {
            this.value = 0;
        }
    }
    
    void setBits(int label)
    {
        value = value | label;
    }
    
    void clearBits(int label)
    {
        value = value & ~label;
    }
    
    @Override
    long getMaxLength()
    {
        // Exposes the mask as a long, sign-extended when bit 31 is set.
        return value;
    }
    
    @Override
    public String toString()
    {
        if (this.value == 0)
        {
            // A zero mask shows the first option's label only when that option is the code-0
            // entry.
            if (options[0].code == 0)
            {
                return options[0].text;
            }
            return "N/A";
        }
        else
        {
            StringBuffer b = new StringBuffer();
            LabeledValue lv;
            for (int i = 0; i < options.length; i++)
            {
                lv = options[i];
                // Code-0 options are skipped so the all-clear label never joins a list of set
                // bits.
                if ((lv.code != 0) && ((lv.code & this.value) != 0))
                {
                    if (b.length() > 0)
                    {
                        b.append(", ");
                    }
                    b.append(lv.text);
                }
            }
            // Set bits covered by no option produce "Undefined Value: x" followed by the mask in
            // eight hex digits.
            if (b.length() == 0)
            {
                b.append("Undefined Value: x");
                b.append(DfUtils.toHex(this.value, 8));
            }
            return b.toString();
        }
    }
    
    @Override
    void write(java.io.RandomAccessFile stor)
            throws IOException
    {
        // Same order as read: value first, then previousValue.
        stor.writeInt(this.value);
        stor.writeInt(this.previousValue);
    }
}
