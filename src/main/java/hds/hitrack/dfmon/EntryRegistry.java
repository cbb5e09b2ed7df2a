/*
 * Keeps two in-memory lists: HcdaUnitEntry records, found by exact IP address match, and a queue
 * of DsHcdaEvent objects built from XML nodes. enqueue appends at the tail while pushFront puts an
 * event back at the head, and getQueue and getEntries return the live lists rather than copies.
 */
package hds.hitrack.dfmon;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

final class EntryRegistry
{
   private List entries;
   private List queue;

   EntryRegistry()
   {
      entries = new LinkedList();
      queue = new LinkedList();
   }

   void enqueue(XmlNode value)
   {
      queue.add(new DsHcdaEvent(value));
   }

   void pushFront(DsHcdaEvent head)
   {
      queue.add(0, head);
   }

   void addEntry(HcdaUnitEntry entry)
   {
      if (entry != null)
      {
         entries.add(entry);
      }
   }

   HcdaUnitEntry findEntry(String ipAddress)
   {
      HcdaUnitEntry entry;
      ListIterator sequence = entries.listIterator();

      while (sequence.hasNext())
      {
         entry = (HcdaUnitEntry) sequence.next();
         if (entry.getIpAddress().equals(ipAddress))
         {
            return entry;
         }
      }
      return null;
   }

   List getQueue()
   {
      return queue;
   }

   HcdaUnitEntry[] getEntryArray()
   {
      return (HcdaUnitEntry[]) entries.toArray(new HcdaUnitEntry[entries.size()]);
   }

   List getEntries()
   {
      return entries;
   }
}
