package hds.hitrack.dfmon;

// steps of device discovery
enum DiscoveryStep
{
    /**
     * Declaration order fixes ordinal() and compareTo, so reordering these constants changes both.
     */
    determineProduct,
    system,
    fru,
    portDiscovery,
    port,
    es1kPortCounts,
    es1kPort;
}
