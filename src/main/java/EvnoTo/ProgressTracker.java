/*
 * Converts a processed count to a whole percent of total, and every other method forwards here.
 */
package EvnoTo;

public class ProgressTracker {
	public long total = 0;

	private int percent = -1;

	public void reset() {
		total = 0;
		percent = -1;
	}

	public int getPercent(long processed) {
		// With total or processed at zero, the last percent (initially -1) is returned. Example:
		// 50 of 200 gives 100*50/200 = 25.
		if (total > 0 && processed > 0) {
			percent = (int) (100 * processed / total);
		}
		return percent;
	}

	public int percent(long processed) {
		return getPercent(processed);
	}

	public int progress(long processed) {
		return getPercent(processed);
	}

	public int percentDone(long processed) {
		return getPercent(processed);
	}

	public int indexFor(long processed) {
		return getPercent(processed);
	}

	public int mapPosition(long processed) {
		return getPercent(processed);
	}
}
