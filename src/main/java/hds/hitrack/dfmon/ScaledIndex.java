package hds.hitrack.dfmon;

/**
 * ScaledIndex is another name for IndexedField, which holds the members.
 */
class ScaledIndex
    extends IndexedField
{
    ScaledIndex(OidNode parent, int id, int index)
    {
        super(parent, id, index);
    }

    ScaledIndex(OidNode parent, int id, int index, int flags2)
    {
        super(parent, id, index, flags2);
    }
}
