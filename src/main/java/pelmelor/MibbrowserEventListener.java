/*
 * Callbacks a source calls to deliver errors, imported symbols, MIB node details and trap node
 * details, one event type each.
 */
package pelmelor;

import java.util.EventListener;

public interface MibbrowserEventListener extends EventListener {
  abstract void error(MibbrowserErrorEvent e);

  abstract void importSymbols(MibbrowserImportSymbolsEvent e);

  abstract void mibNode(MibbrowserMibNodeEvent e);

  abstract void trapNode(MibbrowserTrapNodeEvent e);

}
