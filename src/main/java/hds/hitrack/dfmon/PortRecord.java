package hds.hitrack.dfmon;

/**
 * A port record is filled from an HttpRequest or through setField, read back by field index, and
 * written to a file.
 * PortRecord is another name for SecurityConfig, which holds the members.
 */
interface PortRecord extends SecurityConfig
{
}
