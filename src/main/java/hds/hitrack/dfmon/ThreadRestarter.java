package hds.hitrack.dfmon;

/**
 * Takes care of threads, monitoring them and restarting them at most
 * once every five minutes.
 * This class has a PollTask and will do the Checks and Call the
 * isFinished() method of the PollTask, each time that check() is
 * called. If it's ready to restart, then check() will also call
 * isStopped() to start it.
 */
final
class ThreadRestarter
{
   private PollTask fetcher;
   private int restartCount;
   private boolean running;
   private java.util.Date lastRestart;
   private String threadName;

   ThreadRestarter(PollTask className)
   {
      fetcher = className;
      restartCount = 0;
      running = false;
      lastRestart = new java.util.Date(0);
      threadName = Thread.currentThread().getName();
   }
/**
 * Sets field values for this object, for use in checking the thread alive status.
 * Performs the check if the object isn't finished, and starts the object anew
 * if it's not available and not too recently started.
 */
   void check()
   {
      final int MINIMUM_RESTART_SECONDS = 5 * 60;

      running = fetcher.isReady();
      if (running)
         return;  // No need to figure out why it's not ready.

      // So it's not ready and if it's finished it needs more checking:
      if (fetcher.isFinished())
      {
            // finished.
         java.util.Date now = new java.util.Date();
         long delta = now.getTime() - lastRestart.getTime();
         if (delta > 1000 * MINIMUM_RESTART_SECONDS)
         {  // ok to bring it back from the 'dead'.
            lastRestart = now;
            restartCount += 1;
            try
            {
               fetcher.isStopped();
               Logger.log(90101, "Restarting Failed Thread: " + threadName);
            }
            catch (IllegalThreadStateException e)
            {  // Might happen if two separate threads try this.
               Logger.log(90502, "Thread Already Started! " + threadName);
            }
         }
      }  // End finished.
   }
   int getRestartCount()
   {
      return restartCount;
   }
   long getOffset()
   {
      return fetcher.getElapsedMillis();
   }
   boolean isRunning()
   {
      return running;
   }
}
