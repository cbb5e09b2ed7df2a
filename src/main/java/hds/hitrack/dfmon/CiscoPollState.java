package hds.hitrack.dfmon;

/** Enumerates the polling states. */
enum CiscoPollState
{
    /** Identifies the configuration of the MIB. */
    entityMibDiscovery,

    /** Requests common attributes for entity sensors. */
    entityMib,

    /**
     * Reordering these constants changes their ordinal values, which any code that compares or
     * stores ordinals would see.
     */
    sensor,

    sensorThresholdDiscovery,

    /** Requests thresholds for all entity sensors. */
    sensorThreshold,

    /** Requests common attributes for fru trap sources. */
    fruStart,

    /** Requests FRU attributes from the current instance. */
    fru,

    /** Identifies the count of ports and the type. */
    portDiscovery,

    /** Requests common attributes for network ports. */
    port,

    /** Last state for polling. */
    complete
}
