package EvnoTo;

/** One mailbox of an IMAP LIST/LSUB reply: its name, hierarchy separator and flags. */
public class FieldType extends RecordBase {

  public String name = "";
  public String separator = "";
  public String flags = "";

  public FieldType() {
  }

  public FieldType(String name, String separator, String flags) {
    this.name = name;
    this.separator = separator;
    this.flags = flags;
  }
}
