/*
 * Declares an empty package-private class with no fields or methods.
 */
package hds.hitrack.dfmon;

class CtOrdinalMap {
}
