package hds.hitrack.dfmon;

/**
 * to represent a tri state variable.
 */
enum TriState4 {
	/** set to not set. */
	notSet,
	/** set to true. */
	setTrue,
	/** set to False. */
	setFalse
}
