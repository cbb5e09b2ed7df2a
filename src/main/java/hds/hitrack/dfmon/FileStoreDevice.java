package hds.hitrack.dfmon;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;

/**
 * Polling controller for files in the FileStore.
 * 
 */
final class FileStoreDevice extends DevicePoller {
	/**
	 * Error Code Base for FileStoreDevice.
	 */
	private static final int ERROR_BASE = 54000;
	/**
	 * Format to translate Device ID to Thread Name.
	 */
	private static final DecimalFormat DEVICE_ID_FORMAT = new DecimalFormat("SW00");
	/**
	 * The last time the configuration was read.
	 */
	private static Date lastConfigRead = new Date(0L);
	/**
	 * Whether to report comm errors.
	 */
	static String notifyCommError2 = "no";
	
	/**
	 * Directory from which to get stored device files.
	 * Directory is made relative to the working directory if not root.
	 */
	static String fileStoreDir     = "FileStore";
	
	/**
	 * Number of days for software monitor logs (SoftMonDays).
	 */
	static int softMonDays         = 0;
	
	/**
	 * Disk-store poller object.
	 */
	private LocalDirectoryStore request;
	
	/**
	 * Soft monitor device controller.
	 * @param idx Index of this device.
	 */
	FileStoreDevice(int idx) {
		super(idx);
		// Force a new configuration read.
		lastConfigRead = new Date(0L);
		// Settings must be loaded before fileStoreDir is used below.
		loadSettings();
		// "SW" is a literal prefix: idx 3 gives "SW03", idx 123 gives "SW123".
		threadName     = DEVICE_ID_FORMAT.format(idx);
		dispatcher     = PollGroup.swControl;
		String message = null;
		// A relative path resolves against the working directory.
		File rawDir    = new File(fileStoreDir);
		
		if (!rawDir.exists()) {
			// mkdir() creates only the last level, so a missing parent directory makes it fail.
			if (!rawDir.mkdir()) {
				message = " *** CANNOT START [" + threadName + "] FileStore Directory Invalid: " + fileStoreDir;
			}
		} else if (!rawDir.isDirectory()) {
			message = " *** CANNOT START [" + threadName + "} FileStore NOT a Directory! " + fileStoreDir;
		}

		// Adding idx gives each device a distinct starting value, so idx 5 gives 0x00070005.
		lastPollTime = 0x00070000 + idx;
		if (message == null) {
			this.isStopped();
		} else {
			Logger.log(ERROR_BASE + 600, message);
		}
	}

	/**
	 * Start working on a deque element.
	 * @param rec The queued device record.
	 */
	@Override
	public void onRecordQueued(Device rec) {
		request = (LocalDirectoryStore) rec; 
		// Only the low four status bits count: 0 and 3 mean inactive, and any other value is
		// accepted.
		if ((request.getStatusFlags() & 0xf) != 0
				&& (request.getStatusFlags() & 0xf) != 3) {
			request.accepts(this);
			return;
		}
		Logger.log(ERROR_BASE + 100, "Device No Longer Active");
	}

	/**
	 * Reads common configuration.
	 */
	static void loadSettings() {
		// Settings are reread only when the config has been written since the last read.
		if (ConfigManager.isBeforeLastWrite(lastConfigRead)) {
			synchronized (lastConfigRead) {
			    Logger.log(ERROR_BASE + 145, "Reading Configuration");
				lastConfigRead = new Date();
				notifyCommError2 = ConfigManager.getStringOrDefault("NotifyCommError", notifyCommError2);
				fileStoreDir     = ConfigManager.getStringOrDefault("FileStore", fileStoreDir);
				// Defaults to 1, not the current value, so a missing key resets it to 1 on each
				// reload, while the other two settings keep their previous values.
				softMonDays      = ConfigManager.getIntOrDefault("SoftMonDays", 1);
			}
		}
	}

}
