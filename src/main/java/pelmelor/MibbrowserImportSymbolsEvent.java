/*
 * Event carrying a module name and its symbols as public strings, which stay null until the source
 * fills them.
 */
package pelmelor;

import java.util.EventObject;

public class MibbrowserImportSymbolsEvent extends EventObject {

    public String symbols = null;

    public String moduleName = null;

  
    //Constructors

    public MibbrowserImportSymbolsEvent(Object source) { super(source); }

}
