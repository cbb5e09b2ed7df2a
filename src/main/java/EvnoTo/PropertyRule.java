package EvnoTo;

/** How often an RSS element may and must appear (RssFeed's channel and item rules). */
public class PropertyRule {

  public int allowed;
  public int required;

  public PropertyRule(int allowed, int required) {
    this.allowed = allowed;
    this.required = required;
  }
}
