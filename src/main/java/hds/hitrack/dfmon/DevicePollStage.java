/*
 * Eighteen device poll stage constants in order; each discovery stage precedes its stage, and
 * endPoll comes last.
 */
package hds.hitrack.dfmon;

enum DevicePollStage {
  system,
  bladeDiscovery,
  blade,
  mgmtDiscovery,
  mgmt,
  swDiscovery,
  sw,
  ioaDiscovery,
  ioa,
  fanDiscovery,
  fan,
  psDiscovery,
  ps,
  pciDiscovery,
  pci,
  riserDiscovery,
  riser,
  endPoll
} // DevicePollStage
