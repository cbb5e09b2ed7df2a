/*
 * Holds an engine's id, boot count and time, the user, security level and remote endpoint, plus an
 * isNew flag and an accept flag, all as public mutable fields.
 */
package pelmelor;

public class SnmptrapmgrCheckEngineEvent extends java.util.EventObject {
  //...DataFields
  public byte[] engineId = null;
  public int engineBoots = 0;
  public int engineTime = 0;
  public String user = null;
  public int securityLevel = 0;
  public String remoteAddress = null;
  public int remotePort = 0;
  public boolean isNew = false;
  public boolean accept = false;

  //...Constructor
  public SnmptrapmgrCheckEngineEvent(Object source) {
    super(source);
  }
}
