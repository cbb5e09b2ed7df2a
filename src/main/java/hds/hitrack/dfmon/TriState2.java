package hds.hitrack.dfmon;

/** True, False or Not Set status values. */

enum TriState2 {
  /**
   * Being first, notSet has ordinal 0.
   */
  notSet   // value not determined or not set yet
 ,setTrue  // set to true at this step of evaluation
 ,setFalse // set to false at this step of evaluation
}

 // end enum TriState2
