/*
 * Three request constants, in ordinal order getNextSystem, getNextRevs, getNextSensors.
 */
package hds.hitrack.dfmon;

enum GetNextRequest {
  getNextSystem,
  getNextRevs,
  getNextSensors
} // GetNextRequest
