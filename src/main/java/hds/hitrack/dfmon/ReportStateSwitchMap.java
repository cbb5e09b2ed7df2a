/*
 * Maps ReportState ordinals to case numbers: pending to 1, active to 2, any others stay 0.
 */
package hds.hitrack.dfmon;

class ReportStateSwitchMap {
	static final int[] reportStateOrdinals = new int[ReportState.values().length];
	static {
		try {
			reportStateOrdinals[ReportState.pending.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}
		try {
			reportStateOrdinals[ReportState.active.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}
	}
}
