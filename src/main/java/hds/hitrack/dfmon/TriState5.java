/*
 * Three values that tell an unset flag apart from set-true and set-false.
 */
package hds.hitrack.dfmon;

enum TriState5 {
  notSet,
  setTrue,
  setFalse
} // TriState5
