/*
 * Event describing one trap definition through public fields, all null or 0 until the source sets
 * them.
 */
package pelmelor;

import java.util.EventObject;

public class MibbrowserTrapNodeEvent extends EventObject {

    public String trapName = null;

    public int specificTrap = 0;

    public String trapEnterprise = null;

    public String trapVariables = null;

    public String trapDescription = null;

    public String trapReferences = null;

    public String trapModuleName = null;

    public String trapFileName = null;

  
    //Constructors

    public MibbrowserTrapNodeEvent(Object source) { super(source); }

}
