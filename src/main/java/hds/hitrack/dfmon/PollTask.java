/*
 * Runnable polling job reporting readiness, completion, stop state and elapsed time.
 */
package hds.hitrack.dfmon;

interface PollTask
	extends Runnable
{
boolean isFinished();

boolean isReady();

long getElapsedMillis();

boolean isStopped();

}
