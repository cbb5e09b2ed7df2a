package EvnoTo;

/**
 * Adds nothing to RssFeed. It only passes client and runtime to its constructor.
 */
public class ConnectionHandler2 extends RssFeed
{
  public ConnectionHandler2(Object client, Object runtime)
  {
    super(client, runtime);
  }
}
