package hds.hitrack.dfmon;

/**
 * An enumeration of fibre discovery steps.
 */
enum DiscoveryStep {
	/** The constant used for requesting discovery of a fibre module.  */
	findFCMib,
	
	/** The constant used for requesting discovery of a device type.  */
	deviceTypeDiscovery,
	
	/** The constant used for requesting discovery of a system mib. */
	system,
	
	/** The constant used for requesting discovery of field replaceable units. */
	fruDiscovery,
	
	/** The constant used for requesting discovery of a field replaceable unit. */
	fru,
	
	/** The constant used to request discovery of a sensor of some kind. */
	sensorDiscovery,
	
	/** The constant used to request discovery of a particular sensor. */
	sensor,

	/** The constant used to request discovery of ports. */
	portDiscovery,
	
	/** The constant used to request discovery of a particular port. */
	port,	
}
