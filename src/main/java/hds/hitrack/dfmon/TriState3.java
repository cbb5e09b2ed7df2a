package hds.hitrack.dfmon;

/**
The 3 states for a boolean field in update records.
*/
enum TriState3
{

/** field is not set */
notSet,

/** field is set true */
setTrue,

/** field is set false */
setFalse,

}
// end of package enum TriState3
