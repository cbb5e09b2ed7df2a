/*
 * Resource kinds; sensor, nwPort and fcPort each have a discovery counterpart.
 */
package hds.hitrack.dfmon;

enum ResourceType
{
system,
sensorDiscovery,
sensor,
nwPortDiscovery,
nwPort,
fcPortDiscovery,
fcPort;

}
