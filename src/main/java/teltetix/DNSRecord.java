package teltetix;

import MiteRex.DnsRecordData;

/**
 * One resource record of a DNS answer, wrapping the engine's record without copying it.
 */
public class DNSRecord implements Cloneable {
  public DnsRecordData data = null;

  public DNSRecord(DnsRecordData data) {
    this.data = data;
  }

  public Object clone() throws CloneNotSupportedException {
    return new DNSRecord((DnsRecordData) data.clone());
  }
}
