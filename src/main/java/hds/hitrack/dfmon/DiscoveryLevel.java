package hds.hitrack.dfmon;

/** Stages of discovering (scanning) the individual components of an array. */
enum DiscoveryLevel {system,driveDiscovery,drive,partitionDiscovery,partition,componentDiscovery,component}
