/*
 * Event carrying an error code and description to listeners; both stay 0 and null until the source
 * sets them.
 */
package pelmelor;

import java.util.EventObject;

public class MibbrowserErrorEvent extends EventObject {

    public int errorCode = 0;

    public String description = null;

  
    //Constructors

    public MibbrowserErrorEvent(Object source) { super(source); }

}
