/*
 * Five named standby states, carrying no fields or behaviour of their own.
 */
package hds.hitrack.dfmon;

enum StandbyState {
  IDLE,
  BACKUP,
  RECOVERED,
  TAKENOVER,
  ISPRIMARY
}
