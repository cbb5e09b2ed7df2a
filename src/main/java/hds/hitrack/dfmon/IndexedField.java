package hds.hitrack.dfmon;

/**
 * A node in the OID tree that carries one integer value and optional format flags. SymphonyIoa
 * stores a field index here; findValue returns it. ScaledIndex is its other name.
 */
class IndexedField
    extends FieldPath
{
    // //////////////////////////////////////////////////////////////////////////
    // DATA MEMBERS
    // Special format flags.
    static final int FLAG_DECIMAL = 0x1;
    static final int FLAG_EXTRA = 0x2;
    // Value stored here at this level.
    private int index2;
    // Special format bits.
    private int flags;

    // //////////////////////////////////////////////////////////////////////////
    // Constructor.
    IndexedField(OidNode parent, int id, int index)
    {
        super(parent, id);
        // The 3-argument constructor leaves flags at 0, so no decimal suffix is added.
        index2 = index;
    }

    // //////////////////////////////////////////////////////////////////////////
    // Constructor with format flags.
    IndexedField(OidNode parent, int id, int index, int flags2)
    {
        super(parent, id);
        index2 = index;
        flags = flags2;
    }

    // //////////////////////////////////////////////////////////////////////////
    // Getter for stored data.
    @Override
    int getValue()
    {
        return index2;
    }

    // ///////////////////////////////////////////////////////////////////////////
    int getFlags()
    {
        return flags;
    }

    // //////////////////////////////////////////////////////////////////////////
    /**
     * Override the base so that we can append the decimal suffix if needed.
     */
    @Override
    String getPathString()
    {
        // With FLAG_DECIMAL set, a base path such as "1.3" becomes "1.3.0".
        if ((flags & FLAG_DECIMAL) != 0)
            return (super.getPathString() + ".0");
        return super.getPathString();
    }
}
