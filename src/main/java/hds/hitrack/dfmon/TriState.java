package hds.hitrack.dfmon;

/**
 * Three-state flag: not set, set true or set false.
 */
enum TriState{
	/**
	 * notSet stays distinct from setFalse, so "no value" is never read as false.
	 */
	notSet,
	setTrue,
	setFalse
}
