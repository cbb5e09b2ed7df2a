/*
 * Base for entries owned by an SnmpDevice parent at a given slot, holding an array of DataField
 * values. It writes and reports those fields, links itself into the parent through resolveParent
 * and unlinks through markDeleted, and gives bounds-checked access to single fields. consumeDirty
 * reads and clears the dirty flag in one step.
 */
package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

abstract class FibreSubObject
    extends DataStoreEntry {
  protected DataField[] fields;
  protected SnmpDevice parent;
  protected String label;
  protected Integer sequence;
  protected int parentSlot;
  protected boolean dirty;

  FibreSubObject(char type) {
    super(type);
  }


  abstract byte[] toBytes();

  void writeTo(ReportTrigger report) {
    DataField.reportProblems(report, fields, label);
  }

  @Override
  void writeEntry(RandomAccessFile out) throws IOException {
    DataField.writeAll(fields, out);
  }

  @Override
  void markDeleted() {
    // Deletion needs the parent to drop the slot entry first; without a parent it only logs and
    // the entry is not marked deleted.
    if(parent == null) {
      Logger.log(600, "(FibreSubObject) PARENT IS NULL - CANNOT DELETE !");
      return;
    }
    parent.removeSubObject(parentSlot, this);
    super.markDeleted();
  }

  /**
   * Marks the entry deleted without touching the parent's list, unlike markDeleted.
   */
  void detach() {
    super.markDeleted();
  }

  protected boolean consumeDirty() {
    boolean b = dirty;
    dirty = false;
    return b;
  }

  String fieldToString(int index) {
    // An index outside the array and an empty slot give different texts.
    if(index < 0 || index >= fields.length) {
      return "NO FIELD: " + index;
    }
    if(fields[index] == null) {
      return "NULL: " + index;
    }
    return fields[index].toString();
  }

  int getFieldValue(int index) {
    // -2 means out of range and -1 an empty slot; otherwise the field's max length cast to int.
    if(index < 0 || index >= fields.length) {
      return -2;
    }
    if(fields[index] == null) {
      return -1;
    }
    return (int) fields[index].getMaxLength();
  }

  /**
   * The index must name a non-null slot, as there is no range or null check.
   */
  void setFieldText(int index, String text) {
    fields[index].setValue(text);
  }

  FieldDescriptor getFieldWrapper(int index) {
    if(index < 0 || index >= fields.length) {
      return FieldDescriptor.INVALID_DESCRIPTOR;
    }
    if(fields[index] == null) {
      return FieldDescriptor.NULL_DESCRIPTOR;
    }
    return new FieldDescriptor(fields[index]);
  }

  SnmpDevice getParent() {
    return parent;
  }

  /** Adds this object to the parent's list of sub-objects */
  @Override
  void resolveParent() {
    // The parent must be set before this is called.
    parent.addSubObject(parentSlot, this);
  }

  Integer getSequence() {
    return sequence;
  }

  /** Adds this object's enabled and non-null fields to the given counts; returns {enabled, total}. */
  protected int[] countFields(int enabled, int total) {
    // Null slots are skipped; fields {enabled, null, disabled} with inputs 0 and 0 give {1, 2}.
    for(int x = 0; x < fields.length; x++) {
      if(fields[x] != null) {
        if(fields[x].isEnabled()) {
          enabled++;
        }
        total++;
      }
    }
    return new int[] {enabled, total};
  }
}
