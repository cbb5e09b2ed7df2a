package teltetix;

import java.util.EventObject;

/**
 * Data for the GroupOverview event of Nntp. Fields keep their defaults until the firing side sets them.
 */
public class NntpGroupOverviewEvent extends EventObject {
  public int articleNumber = 0;
  public String subject = null;
  public String from = null;
  public String articleDate = null;
  public String messageId = null;
  public String references = null;
  public int articleSize = 0;
  public int articleLines = 0;
  public String otherHeaders = null;

  public NntpGroupOverviewEvent(Object source) {
    super(source);
  }

}
