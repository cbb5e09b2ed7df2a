package teltetix;

import MiteRex.ConnectionInfo;

/**
 * MessageInfo describes a message on the mailserver.
 */
public class MessageInfo implements Cloneable
{
  /**
   * The getters read ConnectionInfo fields whose names differ from the properties: Date from host,
   * Flags from port, From from user, MessageId from name, Size from timeout and Subject from path.
   */
  public ConnectionInfo info = null;

  public MessageInfo()
  {
    info = new ConnectionInfo();
  }

  /**
   * This wraps the given object without copying it, so later changes to it show through the
   * getters.
   */
  public MessageInfo(ConnectionInfo info)
  {
    this.info = info;
  }

  /**
     * The date/time the message was delivered.
     */
  public String getDate() { return info.host; }

  /**
     * An IMAP string of 0 or more flags applicable to the message.
     */
  public String getFlags() { return info.port; }

  /**
     * The sender of the message.
     */
  public String getFrom() { return info.user; }

  /**
     * An optional descriptive id for this message.
     */
  public String getMessageId() { return info.name; }

  /**
     * The size of the message in bytes.
     */
  public int getSize() { return info.timeout; }

  /**
     * The message's subject.
     */
  public String getSubject() { return info.path; }

  /**
   * The copy wraps a clone of the ConnectionInfo rather than the same instance.
   */
  public Object clone() throws CloneNotSupportedException
  {
    return new MessageInfo((ConnectionInfo)info.clone());
  }
}
