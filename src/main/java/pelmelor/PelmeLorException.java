package pelmelor;

import EvdeRia.SnmpException;

/**
 * This exception is thrown by TelteTix S/SNMP when errors occur.
 *
**/
public class PelmeLorException extends java.lang.Exception{

  private int code;
  
  /**
   * Walks past nested SnmpException wrappers to the first cause of another type. It returns null
   * when the chain ends on an SnmpException.
   */
  private static Throwable findRootCause(Throwable t){
      // Find the root cause of nested exceptions.
      Throwable finger = t;
      while ((finger != null) & (finger instanceof SnmpException)) {
        finger = finger.getCause();
      }
      return finger;
  }
  
  public PelmeLorException(SnmpException ex){
    // The message and code come from the outer exception. The cause is the unwrapped root of a
    // different type.
    super((ex).getMessage(), findRootCause(ex));
    code = ex.errorCode;
  }

  
  /**
   * Gets the error code of this exception.
   * @return The error code of this exception.
   */
  public int getCode() {
    return code;
  }

}
