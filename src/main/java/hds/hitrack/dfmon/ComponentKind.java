/*
 * Names the system component plus discovery and item kinds for nodes, storage and replication.
 */
package hds.hitrack.dfmon;

enum ComponentKind
	{
	system, nodeDiscovery, node,
	storageDiscovery, storage,
	replicationDiscovery, replication
	};
