/*
 * Declares two constants, HDDS and HDDW, and nothing else.
 */
package hds.hitrack.dfmon;

enum HddsProduct {

  HDDS, 
  
  HDDW

}
