/*
 * Nine poll stage constants in declared order; each discovery stage precedes its matching stage.
 */
package hds.hitrack.dfmon;

enum BypassPollStage {
  system,
  bypassDiscovery,
  bypass,
  inverterDiscovery,
  inverter,
  alarmDiscovery,
  alarm,
  auxDiscovery,
  aux
} // BypassPollStage
