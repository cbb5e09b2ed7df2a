/*
 * Wraps an SnmpValue that holds an OID, a raw byte value and a type code. It adds named constants
 * for the type codes and rethrows SnmpException as PelmeLorException. Arrays passed to the two
 * byte-array constructors and to setValue(byte[]) are cloned first, so later caller edits do not
 * reach the wrapped value. getValue, however, returns the held array field directly.
 */
package pelmelor;

import EvdeRia.SnmpValue;
import EvdeRia.SnmpException;

public class SNMPObject implements Cloneable {
  // Object Types
  public static final int
    otInteger           = 2,
    otOctetString       = 4,
    otNull              = 5,
    otObjectId          = 6,
    otIPAddress         = 64,
    otCounter32         = 65,
    otGauge32           = 66,
    otTimeTicks         = 67,
    otOpaque            = 68,
    otNSAP              = 69,
    otCounter64         = 70,
    otUnsignedInteger32 = 71,
    otNoSuchObject      = 128,
    otNoSuchInstance    = 129,
    otEndOfMibView      = 130;


    /**
     * Public because SNMPObjectList.unwrap reads it. The SnmpValue constructor stores its argument
     * without copying, so the caller and this object then share one value.
     */
    public SnmpValue snmpObject = null;

  public SNMPObject() {
    snmpObject = new SnmpValue();
  }

  public SNMPObject(String _oid) {
    snmpObject = new SnmpValue(_oid);
  }

  public SNMPObject(String _oid, byte [] _value)
  {
	// A null value is passed through as null, since cloning it would throw NullPointerException.
	snmpObject = new SnmpValue(_oid, _value == null ? null : _value.clone());
  }
  public SNMPObject(String _oid, byte [] _value, int _type)
  {
    snmpObject = new SnmpValue(_oid, _value == null ? null : _value.clone(), _type);
  }
  public SNMPObject(SnmpValue _snmpObject) {
    snmpObject = _snmpObject;
  }
 
  public int getObjectType() {
    return snmpObject.type;
  }

  public void setObjectType(int _v) throws PelmeLorException {
    try {
      snmpObject.type = _v;
    }
    catch (SnmpException _se) {
      throw new PelmeLorException(_se);
    }
  }

  public String getOid() {
    return snmpObject.oid;
  }

  public void setOid(String _v) throws PelmeLorException {
	  try
	  {
		snmpObject.setOid(_v);
	  }
	  catch (SnmpException _se)
	  {
		  throw new PelmeLorException(_se);
	  }
  }

  public String getTypeString() {
    return snmpObject.getTypeName();
  }

  public byte [] getValue() {
    return snmpObject.value;
  }

  public void setValue(byte [] _value) throws PelmeLorException {
    try {
      snmpObject.setValue(_value == null ? null : _value.clone());
    }
    catch (SnmpException _se) {
      throw new PelmeLorException(_se);
    }
  }

  /**
   * Unlike the single-argument overload, this one passes the caller's array as is, without a
   * clone.
   */
  public void setValue(byte [] _value, int _offset, int _length) throws PelmeLorException {
	  try
	  {
		snmpObject.setValueRange(_value, _offset, _length);
	  }
	  catch (SnmpException _se)
	  {
		  throw new PelmeLorException(_se);
	  }  
  }

  public void setValue(String _val)  throws PelmeLorException{
    try {
      // Encodes with the platform default charset. A null string throws NullPointerException
      // rather than PelmeLorException.
      snmpObject.setValue(_val.getBytes());
    }
    catch (SnmpException _se) {
      throw new PelmeLorException(_se);
    }
  }

  public Object clone() throws CloneNotSupportedException {
    // The copy wraps the SnmpValue's clone instead of sharing this object's instance.
    return new SNMPObject((SnmpValue)snmpObject.clone());
  }
}
