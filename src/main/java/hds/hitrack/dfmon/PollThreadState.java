package hds.hitrack.dfmon;

/**
 * A record containing information related to a polling device.
 */
final class PollThreadState {
	
	/**
	 * The constant for a ready polling thread.
	 */
	static final int POLL_THREAD_READY = 1;
	
	/**
	 * The constant for an idle poller.
	 */
	static final int POLLER_IDLE = 2;
	

	/**
	 * The constant for requesting the polling thread to run a device poll.
	 */
	static final int POLL = 3;
	
	/**
	 * The constant for polling thread terminated.
	 */
	static final int POLLER_DEAD = 4;
	
	/**
	 * The constant for requesting a polling thread kill.
	 */
	static final int DIE = 5;
	
	/**
	 * The state names.
	 */
	static final String[] STATE_NAMES = { 
		"Not Defined", 
		"Poll Thread Ready",
		"Poller Idle",
		"Poll", 
		"Poller Dead", 
		"Die" 
		};
	
	/**
	 * This polling thread's state (see constants).
	 */
	int state;
	
	/**
	 * The polling thread reference.
	 */
	DevicePoller pollThread;
	
	/**
	 * The device being polled.
	 */
	Device device;
	
	/**
	 * Construct default.
	 */
	PollThreadState() {
		// A default record starts as dead, with no thread and no device.
		this.state = POLLER_DEAD;
		this.pollThread = null;
		this.device = null;
	}
	
    /**
     * The constructors do not check state, and toString relies on it being a valid index into
     * STATE_NAMES.
     */
    PollThreadState(DevicePoller pollThread, int state) {
    	this.pollThread = pollThread;
    	this.device = null;
    	this.state = state;
    }
   
	PollThreadState(Device device, int state) {
    	this.pollThread = null;
    	this.device = device;
    	this.state = state;
    }
	
    PollThreadState(DevicePoller pollThread, Device device, int state) {
    	this.pollThread = pollThread;
    	this.device = device;
    	this.state = state;
    }
	
    @Override
    public String toString() {
    	StringBuffer result = new StringBuffer();
    	result.append('\'');
    	// The state is used as an array index; "Not Defined" at index 0 lets constants 1 to 5 map
    	// straight to their names, and any value outside 0 to 5 throws
    	// ArrayIndexOutOfBoundsException.
    	result.append(STATE_NAMES[state]);
    	result.append('\'');
    	if (pollThread != null) {
    		result.append(" PollThread #");
    		result.append(pollThread.getDeviceIndex());
    	}
    	if (device != null) {
    		result.append(" Device: ");
    		result.append(device.toString());
    	}
    	return result.toString();
    }
    
}
