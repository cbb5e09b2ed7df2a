package hds.hitrack.dfmon;

/**
 * Outcome of one processing step, as listed below.
 */
enum StepResult
{
	/** The step finished successfully.
	 */
	 OK
	/** Proceed to the next Step.
	 */
	 ,Continue
	/** Completing the step failed.
	 */
	 ,Fail
	/** Processing is done, end now.
	 */
	 ,End
}
