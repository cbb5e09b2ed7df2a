package elvovo;

import java.util.EventObject;

/**
 * Data for groupOverview. The numbers stay 0, the other fields stay null until the firing side
 * sets them.
 */
public class NntpsGroupOverviewEvent extends EventObject {
  public int articleNumber = 0;
  public String subject = null;
  public String from = null;
  public String articleDate = null;
  public String messageId = null;
  public String references = null;
  public int articleSize = 0;
  public int articleLines = 0;
  public String otherHeaders = null;

  public NntpsGroupOverviewEvent(Object source) {
    super(source);
  }

}
