/*
 * Component kinds; most pair a discovery constant with the component constant declared right after
 * it.
 */
package hds.hitrack.dfmon;

enum ComponentType {
    system,
    powerDiscovery, 
    power,
    tempDiscovery,
    temp,
    fanDiscovery,
    fan,
    pNodeDiscovery,
    pNode,
    vNodeFirst,
    vNodeDiscovery,
    vNode,
    sysDriveFirst,
    sysDriveDiscovery,
    sysDrive,
    licenseDiscovery,
    license,
    license3Discovery,
    license3
}
