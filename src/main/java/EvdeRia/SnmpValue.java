/*
 * Holds one SNMP variable binding: an OID string, an integer type tag and the raw value bytes. The
 * constants are the tag values that type may hold, and getTypeName maps them to display names.
 * Constructors pass through setOid, which turns a null OID into an empty string, and setValue,
 * which copies the bytes through ByteUtils.copyRange. clone uses Object.clone, which makes a
 * shallow copy, so a clone shares the same value array.
 */
package EvdeRia;

public class SnmpValue implements Cloneable {

	private static final byte[] EMPTY = new byte[0];

	/** A boolean. */
	public static final int BOOLEAN = 1;

	/** An integer. */
	public static final int INTEGER = 2;

	/** An octet string. */
	public static final int OCTET_STRING = 4;

	/** A null. */
	public static final int NULL = 5;

	/** An object id. */
	public static final int OBJECT_ID = 6;

	/** An IPv4 IP address. */
	public static final int IP_ADDRESS = 64;

	/** A counter. */
	public static final int COUNTER32 = 65;

	/** A gauge. */
	public static final int GAUGE32 = 66;

	/** Time ticks. */
	public static final int TIME_TICKS = 67;

	/** An opaque. */
	public static final int OPAQUE = 68;

	/** A network service address point. */
	public static final int NSAP = 69;

	/** A counter 64. */
	public static final int COUNTER64 = 70;

	/** An unsigned integer. */
	public static final int UNSIGNED_INTEGER32 = 71;

	/** No such object. */
	public static final int NO_SUCH_OBJECT = 128;

	/** No such instance. */
	public static final int NO_SUCH_INSTANCE = 129;

	/** End of walk. */
	public static final int END_OF_MIB_VIEW = 130;

	public String oid;
	/**
	 * Expected to be one of the constants above. getTypeName returns an empty string for any other
	 * value.
	 */
	public int type;
	public byte[] value;


	// constructors

	public SnmpValue() {
		// Defaults to an empty OID, an empty value and type NULL.
		this("", EMPTY, NULL);
	}

	public SnmpValue(String varOid) {
		this(varOid, EMPTY, NULL);
	}

	public SnmpValue(String varOid, byte[] data) {
		// Data given without a type is tagged NULL even when it is not empty.
		this(varOid, data, NULL);
	}

	public SnmpValue(String varOid, byte[] data, int varType) {
		setOid(varOid);
		type = varType;
		setValue(data);
	}

	public String getTypeName() {
		switch (type) {
		case SnmpValue.BOOLEAN:
			return "Boolean";
		case SnmpValue.INTEGER:
			return "Integer";
		case SnmpValue.OCTET_STRING:
			return "OctetString";
		case SnmpValue.NULL:
			return "Null";
		case SnmpValue.OBJECT_ID:
			return "ObjectId";
		case SnmpValue.IP_ADDRESS:
			return "IpAddress";
		case SnmpValue.COUNTER32:
			return "Counter32";
		case SnmpValue.GAUGE32:
			return "Gauge32";
		case SnmpValue.TIME_TICKS:
			return "TimeTicks";
		case SnmpValue.OPAQUE:
			return "Opaque";
		case SnmpValue.NSAP:
			return "NSAP";
		case SnmpValue.COUNTER64:
			return "Counter64";
		case SnmpValue.UNSIGNED_INTEGER32:
			return "UnsignedInteger32";
		case SnmpValue.NO_SUCH_OBJECT:
			return "noSuchObject";
		case SnmpValue.NO_SUCH_INSTANCE:
			return "noSuchInstance";
		case SnmpValue.END_OF_MIB_VIEW:
			return "endOfMibView";
		default:
			return "";
		}
	}

	public void setOid(String value) {
		oid = ByteUtils.emptyIfNull(value);
	}

	public void setValue(byte[] data) throws SnmpException {
		// set value from a byte array

		setValueRange(data, 0, data != null ? data.length : 0);
	}

	public void setValueRange(byte[] data, int ofs, int len) throws SnmpException {
		value = ByteUtils.copyRange(data, ofs, len);
	}

	public Object clone() throws CloneNotSupportedException {
		// Shallow copy: the clone's value refers to the same byte array, so changing its contents
		// affects both objects.
		return super.clone();
	}
}
