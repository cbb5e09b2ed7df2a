package hds.hitrack.dfmon;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Throttle controller for CallHome requests.
 * This controls the number of Call Homes sent within the last 24 hours.
 */
final class CallHomeThrottle {

	private static final int WINDOW_MS = 90000;

	/** Time job was created at. */
	private Date createdAt;

	/** Boolean true if this is a high priority event. */
	private boolean priority;
	
	/** Maximum allowed callhomes in 24 hours. */ 
	private static int maxPerDay = -1;

	/**
	 * Constructor of job.
	 *
	 * @param isPriority True if this is a high priority watchpoint.
	 */
	CallHomeThrottle (final boolean isPriority) {
		// Creation time is what pruneOlder measures the 24-hour age from.
		createdAt = new Date();
		priority = isPriority;
	}

	/**
	 * Return true if a CallHome can be sent now. 
	 *  
	 * @param alarmTickets Static List of recent CallHome messages - for throtting.
	 * @return True if event is allowed.
	 */
	boolean allowSend (final List alarmTickets) {

		int total = 0;
		int priorityTotal = 0;

		// Retrieve Max from global config
		if (maxPerDay == -1) maxPerDay = ConfigManager.getIntOrDefault("MaxCallHome24H", 5);
		// A limit of 0 means no throttling.
		if (maxPerDay == 0) return true;
		
		pruneOlder (alarmTickets);

		// Count alarms in last 24 hours.
		final Iterator iter = alarmTickets.iterator();
		while (iter.hasNext()) {
			final CallHomeThrottle ticket = (CallHomeThrottle)iter.next();
			total++;
			if (ticket.priority) priorityTotal++;
		}

		Logger.log(90101, "Totals " + total + '/' + priorityTotal + ", Max: " + maxPerDay);
		
		// Priority requests count only against earlier priority tickets, others against all
		// tickets. E.g. limit 5 with 3 priority and 2 normal tickets: priority allowed, normal
		// refused.
		if (priority) {
			if (priorityTotal < maxPerDay) return true;
			else return false;
		} else {
			if (total < maxPerDay) return true;
			else return false;
		}
	}

	/**
	 * Stops at the first ticket younger than 24 hours, so the list must be ordered oldest first.
	 */
	static void pruneOlder(final List alarmTickets) {

		// Rip old alarms older than 24 hours.
		final Date now = new Date();
		final Iterator iter = alarmTickets.iterator();
		while (iter.hasNext()) {

			final CallHomeThrottle ticket = (CallHomeThrottle) iter.next();
			// 24 hours is 86,400,000 ms.
			if (now.getTime() - ticket.createdAt.getTime() > 1000L * 3600L * 24L) {
				iter.remove();
			} else break;
		}
	}
}
