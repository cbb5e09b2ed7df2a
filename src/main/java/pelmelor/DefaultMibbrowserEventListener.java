package pelmelor;

/**
* A default MibbrowserEventListener that does nothing in response
* to events. Useful if you want a specific listener to handle only
* a few events and not be bothered with the rest.
*
**/
public class DefaultMibbrowserEventListener implements MibbrowserEventListener{

  
  /**
   * Every handler is empty. Subclass this and override only the events you need.
   */
  public void error(MibbrowserErrorEvent e){}

  public void importSymbols(MibbrowserImportSymbolsEvent e){}

  public void mibNode(MibbrowserMibNodeEvent e){}

  public void trapNode(MibbrowserTrapNodeEvent e){}

}
