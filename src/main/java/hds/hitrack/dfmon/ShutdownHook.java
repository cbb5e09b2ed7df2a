package hds.hitrack.dfmon;

/**
 * Thread for Controlled Shutdown.
 */
class ShutdownHook extends Thread
{

// Constructors:
  /** Construct a shutdown response thread. */
  ShutdownHook()
  {
    // Logged when the hook object is built.
    Logger.log(120, "Shutdown registered");
  } // end constructors.


// Public methods:
  /** Run the Thread. */
  @Override
  public void run()
  {
    Logger.log(121, "Shutdown Starting");
    // Shut down in a timely manner:
    DataStoreRegistry.close();
    // Flushed after the registry closes, so messages logged during the close are also written.
    Logger.flush();
  } // end run.


} // end class ShutdownHook.
