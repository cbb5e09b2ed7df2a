/*
 * Callback interface for reporting errors, imported symbols, and parsed MIB and trap nodes to a
 * listener.
 */
package EvdeRia;

public interface SnmpEventSink {

  void fireError(int errorCode, String description);
  void fireImportSymbols(String symbols, String module);
  void fireMibNode(String module, String nodeName, int nodeId, String parentNode, int oidLabel, String type, int baseType, String access, String status, String category, String description, String value);
  void fireTrapNode(String module, int nodeId, String nodeName, String oid, String parentNode, String specification, String description, String value);

}
