package hds.hitrack.dfmon;

/**
 * Sub-object that can describe itself as an XML report fragment.
 */
abstract class ReportNode extends FibreSubObject
{

    ReportNode(char typeCode)
    {
	super(typeCode);
    }

    /**
     * Returns this node's XML fragment. Implementations such as QlogicIsrNwPort wrap it in their
     * label tag.
     */
    abstract String buildReport();

}
