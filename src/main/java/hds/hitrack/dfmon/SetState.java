package hds.hitrack.dfmon;

/**
 *  Set state of a setting.
 */
enum SetState {
	/**
	 * Declaration order fixes each constant's ordinal; reordering changes ordinal() results.
	 */
	notSet,
	Set,
	Reset;
}
/* EOF */
