/*
 * Stages in declared order: system, then each discovery stage before its item stage.
 */
package hds.hitrack.dfmon;

enum HcpPollState
{
   system
   , nodeDiscovery, node
   , storageDiscovery, storage
   , tenantDiscovery, tenant
   , replicationDiscovery, replication
   ;
}
