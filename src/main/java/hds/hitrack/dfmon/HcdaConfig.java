package hds.hitrack.dfmon;

/**
 * One field-replaceable unit read from an XML node, shown as a row in the table described by
 * getColumnNames.
 */
final class HcdaConfig
{
    static final int CODE_0 = 0;
    static final int CODE_1 = 1;
    static final int CODE_2 = 2;
    static final int CODE_3 = 3;
    static final int CODE_4 = 4;
    static final int CODE_5 = 5;
    
    /**
     * STATUS_LABELS and STATUS_SEVERITY are parallel and must stay the same length.
     */
    private static final String[] STATUS_LABELS = {"Unknown", "OK", "Failed", "Not Installed", "Cable Problem"}; 
    /**
     * The column order must match the cases in getCell.
     */
    private static final String[] COLUMN_NAMES = {"FRU", "Index", "Slot", "Type", "Status"};
    private static final String[] FRU_TYPE_NAMES = {"Unknown", "I2C", "Fan", "PowerSupply", "DIMM",
        "ExtensionSlot", "HostConnector"};
    static final int[] STATUS_SEVERITY = {
        2,     // Unknown
        1,     // Ok
        3,     // Failed
        4,     // "Not Installed"
        3      // Cable Problem"
    };

    private FieldEnum status;
    private FieldEnum fruType;
    private int index;
    private String slot;
    private String type;
    
    HcdaConfig(XmlNode node)
    {
        // Defaults are set before the null check, so a null node still gives a usable object with
        // empty slot and type and index 0.
        this.status = new FieldEnum("Status", STATUS_LABELS, STATUS_SEVERITY);        
        this.fruType = new FieldEnum("Fru Type", FRU_TYPE_NAMES);
        this.slot = "";
        this.type = "";
        
        XmlNode temp, temp2, temp3, temp4;

        if (node == null)
        {
            return;
        }
        
        // The FRU type comes from the element's tag name, not from a child element.
        this.fruType.setValue(node.tagName);
        temp = node.getChild("Index");
        temp2 = node.getChild("Status");
        temp3 = node.getChild("Type");
        temp4 = node.getChild("Slot");
        try
        {
            if (temp2 != null)
            {
                this.status.setValue(temp2.text);
            }
            if (temp4 != null)
            {
                this.slot = temp4.text;
            }
            if (temp3 != null)
            {
                this.type = temp3.text;
            }
            // Index is read last, so a bad number loses only the index. Status, slot and type have
            // already been set.
            if (temp != null)
            {
                this.index = Integer.parseInt(temp.text);
            }
        }
        catch (NumberFormatException e)
        {
            Logger.log(90601,"(DsHcdaConfig) Bad index: " + temp.text);
        }
        catch (NullPointerException f)
        {
            Logger.log(90602,"(DsHcdaConfig) Bad XML Format");
        }
    }
    
    /**
     * Called to process changes in the status: OK <-> Failed <-> Not Installed
     * @param old The previous status of the HCDA configuration. If this object is not the
     * 'new' status, the results are not defined.
     * @param description A string representation of HcdaConfig instance changes.
     * @return The number of status changes found. If 0, then the status of the current 
     * instance matches that from the old instance.
     */
    int appendStatusDiff(HcdaConfig old, StringBuilder description)
    {
        int diff;
        
        diff = 0;
        
        // old must be non-null. The result is only ever 0 or 1.
        // The two statuses are compared by their display strings.
        if (!this.status.toString().equals(old.status.toString()))
        {
            diff++;
            if (description.length() > 0)
            {
                description.append(", ");
            }
            description.append(this.status.getDescription());
        }
        
        return(diff);
    }

    /**
     * Returns the list of names to be displayed in a list
     * @return a list of names
     */
    static String[] getColumnNames()
    {
        return(COLUMN_NAMES);
    }

    /**
     * Get one of the elements of data needed to display in the table
     * @param column The column in the table that this getCell request is for. The first column
     * is 0. If there are more cells requested that the table 
     * contains, the string "No Data[column]" is returned.
     * @return The table data.
     */
    FieldDescriptor getCell(int column)
    {
        String value;
        FieldDescriptor temp;
        
        value = "No Data[" + column + "]";
        // Columns 0 and 4 return descriptors backed by the enum fields. Columns 1 to 3 return
        // plain text, and any other column returns "No Data[n]".
        switch (column)
        {
            case 0:
                return(new FieldDescriptor(this.fruType)); 
            case 1:
                value = Integer.toString(this.index);
                break;
            case 2:
                value = this.slot;
                break;
            case 3:
                value = this.type;
                break;
            case 4:
                return(new FieldDescriptor(this.status)); 
        }
        temp = new FieldDescriptor(value);
        temp.units = temp.name;
        return(temp);
    }
    
    String describe()
    {
        // The format is type, then index in brackets, then slot and type separated by '|'.
        return(fruType.toString() + '[' + this.index + "] " + slot + '|' + type);
    }
}
