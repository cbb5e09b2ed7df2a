/*
 * An RssFeed subclass that only passes on its constructor arguments.
 */
package EvnoTo;

public class RssClient extends RssFeed
{
  public RssClient(Object client, Object runtime)
  {
    super(client, runtime);
  }
}
