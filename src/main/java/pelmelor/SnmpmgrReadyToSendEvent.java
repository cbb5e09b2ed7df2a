/*
 * Signal-only event that carries no data beyond its source object.
 */
package pelmelor;

import java.util.EventObject;

public class SnmpmgrReadyToSendEvent extends EventObject {

  public SnmpmgrReadyToSendEvent(Object source) {
    super(source);
  }
}
