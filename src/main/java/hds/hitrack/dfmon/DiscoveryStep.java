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
    es1kPort,

    /** The constant used for requesting discovery of a fibre module.  */
    findFCMib,

    /** The constant used for requesting discovery of a device type.  */
    deviceTypeDiscovery,

    /** The constant used for requesting discovery of field replaceable units. */
    fruDiscovery,

    /** The constant used to request discovery of a sensor of some kind. */
    sensorDiscovery,

    /** The constant used to request discovery of a particular sensor. */
    sensor;
}
