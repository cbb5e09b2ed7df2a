/*
 * Poll steps, each discovery step followed by its fetch step.
 */
package hds.hitrack.dfmon;

enum PollState {
  statusDiscovery,
  status,
  serverDiscovery,
  server,
  storageDiscovery,
  storage,
  licenceDiscovery,
  licence,
  messageDiscovery,
  message,
}
