/*
 * Formats a long byte count with a TB, GB, MB or KB unit when the FeatureSet setting contains
 * "bytecount" in any letter case; otherwise it returns the plain toString text.
 */
package hds.hitrack.dfmon;

import java.text.DecimalFormat;

final class ByteCountString extends LongField {
	
	static final DecimalFormat sizeFormat = new DecimalFormat("##0.00");
	
	/**
	 * Ordered largest first, so the loop stops at the biggest unit the value exceeds.
	 */
	static final long[] UNIT_BYTES = { 1024l * 1024 * 1024 * 1024, 1024l * 1024 * 1024, 1024l * 1024 , 1024l }; 
	static final String[] UNIT_NAMES = { "TB", "GB", "MB", "KB" };
	
	private static boolean featureChecked = false;
	private static boolean byteCountEnabled = false;
	
	ByteCountString(String inString) {
		super(inString);
	}
	
	/**
	 *  Get byte count followed by its unit when the byte count feature is enabled.
	 */
	@Override
	String toText() {
		// The setting is read only on the first call and cached in static flags shared by every
		// instance.
		if (!featureChecked) {
			featureChecked = true;
			byteCountEnabled =  ConfigManager.getStringOrDefault("FeatureSet","").toLowerCase().indexOf("bytecount") >= 0;
		}
		if (!byteCountEnabled) return toString();
		if (value < 1) return toString();
		
		double displayValue = 0.0;
		String unit = "";
		
		// The test is strict: 1536 gives 1.5, shown as "1.50 KB", while exactly 1024 falls through
		// to "1024 bytes".
		for(int index=0; index < UNIT_BYTES.length; index++)
		if (value > UNIT_BYTES[index]) {
			displayValue = value / (double) UNIT_BYTES[index];
			unit = ' ' + UNIT_NAMES[index];
			break;
		}
		if (unit.length() < 1) 
			return Long.toString(value) + " bytes";
		return sizeFormat.format(displayValue) + unit;
	}
}
