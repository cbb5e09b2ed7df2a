package hds.hitrack.dfmon;

/**
 * Command request for a single page code.
 */
final class CommandRequest implements ValueCodec {
	/** Command template. */
	private final static byte[] TEMPLATE = { 20, 0, 0, 10, 90, 0, 0, 0,  0, 0, 0, -50, 16, 0 };

	/** Command unit, status, probe type, source. */
	private byte   unitCode, subCode;
	private int    channel;
	private DfDevice owner;
	private PageCodeBase   registry;
	/**
	 * Constructor for a command with a sub code.
	 * @param newCommand
	 * @param newStatus
	 * @param newOwner
	 */
	CommandRequest( int newCommand, int newStatus, DfDevice newOwner) {
		bind((byte) newCommand, newOwner);
		subCode = (byte) newStatus;
	}
	/**
	 * Constructor for a command without a sub code.
	 * @param newCommand
	 * @param newOwner
	 */

	CommandRequest( int newCommand, DfDevice newOwner) {
		bind((byte) newCommand, newOwner);
		subCode = 0x00;
	}
	/*************************************/
	/*                                   */
	/*  Initialize a command.            */
	/*                                   */
	/*************************************/
	private void bind(byte value, DfDevice dfDevice) {
		unitCode = value;
		owner = dfDevice;
		registry = owner.getPageCode();
		// registry has to be taken from the owner first, because the probe result depends on the
		// owner's page code object.
		channel = registry.probe(value);
	}
	/***************************/
	/*                         */
	/*   Return Packed Bytes   */
	/*                         */
	/***************************/
	public byte[] encode() {
		// A fresh array is filled each call, so TEMPLATE itself is never changed by the byte 6 and
		// 7 writes below.
		byte[] record = new byte[TEMPLATE.length];
		unitCode = unitCode;
		for (int i = 0; i < TEMPLATE.length; ++i) {
			record[i] = TEMPLATE[i];
		}
		record[6] = unitCode;
		record[7] = subCode;
		//CHECKSTYLE.OFF: MagicNumber
		if ((unitCode == 62)&&(subCode == 8)) {
			// Only command 62 with sub code 8 sets byte 13 to 0x80.
			record[13] = (byte) -128;
		}
		//CHECKSTYLE.ON: MagicNumber
		return record;
	}
	public int getSize() {
		// With a sub code, command and sub code combine: 0x3E with sub 0x08 gives 256*62+8 = 15880
		// = 0x3E08.
		return (subCode == 0) ? unitCode : 256*unitCode + subCode;
	}
	/*********************************/
	/*                               */
	/*  Copy an incoming command     */
	/*  response into the matching   */
	/*  page buffer.                 */
	/*                               */
	/*********************************/
	public boolean matches(byte[] response, byte controller) {
		DiskBuffer buffer = registry.fetchPage(unitCode);
		if (buffer == null) {
			return false;
		}
		// Now copy the command details.
		buffer.copyFrom(response, (controller&0x01)==0 ? 20 : 22);
		return true;
	}
}
