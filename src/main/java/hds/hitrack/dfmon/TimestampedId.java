package hds.hitrack.dfmon;

import java.util.Date;

/**
 * An integer identifier with a date-and-time timestamp.
 */
final class TimestampedId {

   /**
    * Milliseconds since the epoch, fixed when the object is created.
    */
   private long time;
   private int id;

   /**
    * Creates a new object with the specified identifier.
    * @param id Timestamp identifier.
    */
   TimestampedId(int id) {
      this.id = id;
      this.time = (new Date()).getTime();
   }

   /**
    * Returns timestamp identifier.
    */
   int getId() {
      return id;
   }

   /**
    * Returns date/time component of this record.
    */
   Date getDate() {
      // Returns a new Date on each call, so callers cannot change the stored time.
      return new Date(time);
   }

   /**
    * Returns the time.
    */
   long getTime2() {
      return time;
   }

   /**
    * Renders information about this object.
    */
   @Override
   public String toString() {
      return "(" + id + ") at " +
             Formatter.formatDate(new Date(time), Formatter.PAREN_DAY_TIME);
   }

}
