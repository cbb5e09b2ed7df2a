/*
 * Three levels reported for contention monitoring and CPU timing; refresh picks one for each.
 */
package hds.hitrack.dfmon;

enum ThreadMonitorState {
  NotSupported,
  Disabled,
  Enabled
} // ThreadMonitorState
