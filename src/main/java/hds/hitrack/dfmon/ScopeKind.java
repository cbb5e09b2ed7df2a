package hds.hitrack.dfmon;

/**
 * Scope of the triggers and actions: whether it applies to the enclosing model, each individual device,
 * or a group of devices under an undiscovered device.
 * 
 */
enum ScopeKind {
	/**
	 * Scope is such that only one occurrence should be sought: to send a report, for instance.
	 */
	system,
	/**
	 * Scope is that of each discovered instance within a device (such as mapped local disks under a host).
	 */
	instanceDiscovery,
	/**
	 * Scope is that of a single instance, with an index.
	 */
	instance
}
