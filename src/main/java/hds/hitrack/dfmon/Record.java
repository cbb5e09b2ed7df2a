package hds.hitrack.dfmon;

/**
 * Record is another name for FibreSubObject, a record of the DataStore that belongs to a device.
 * (Declared in this package, it stands before java.lang.Record for the records that extend it.)
 */
abstract class Record extends FibreSubObject {

  Record(char type) {
    super(type);
  }
}
