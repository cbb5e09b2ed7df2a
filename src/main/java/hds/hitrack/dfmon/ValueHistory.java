/*
 * Tracks the largest value seen in the last day. Entries strictly decrease from oldest to newest,
 * so the head holds the maximum of the window.
 */
package hds.hitrack.dfmon;

import java.util.Date;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.NoSuchElementException;

final class ValueHistory
{
private static final long ONE_DAY_MILLIS= 24 * 60 * 60 * 1000;

/** of TimestampedId */
private LinkedList entries;


ValueHistory()
{
entries= new LinkedList();
}


int recordValue( int newValue )
{
if( entries.isEmpty() ) {
	entries.add( new TimestampedId( newValue ) );
	return( newValue );
	}

int headValue= ((TimestampedId) entries.getFirst()).getId();
// A new maximum makes every held entry redundant.
if( newValue > headValue ) {
	entries.clear();
	entries.add( new TimestampedId( newValue ) );
	return( newValue );
	}

// remove old entries
pruneOld();

// remove redundant entries
ListIterator iter= entries.listIterator( entries.size() );
// Drops entries no larger than the new value. With entries 9,7,4 and a new value of 5, the 4 goes
// and the list becomes 9,7,5.
while( iter.hasPrevious() ) {
	if( ((TimestampedId) iter.previous()).getId() <= newValue )
		iter.remove();
	}

// append new value
entries.add( new TimestampedId( newValue ) );

// return the oldest value held before this call
return( headValue );
}


int  getLatestValue()
{
return( entries.isEmpty() ? 0 : ((TimestampedId) entries.getLast()).getId() );
}


int getOldestValue()
{
return( entries.isEmpty() ? 0 : ((TimestampedId) entries.getFirst()).getId() );
}


Date getOldestTime()
{
return entries.isEmpty() ? new Date()
			: ((TimestampedId) entries.getFirst()).getDate();
}


void pruneOld()
{
if( entries.isEmpty() )
	return;
int headValue= 0;
try {
	// Entries whose getTime2 is more than a day before now are removed.
	long pruneThreshold= new Date().getTime() - ONE_DAY_MILLIS;
	ListIterator iter= entries.listIterator( 0 );
	TimestampedId checkId;
	while( iter.hasNext() ) {
		checkId= (TimestampedId) iter.next();
		if( checkId.getTime2() < pruneThreshold ) {
			headValue= checkId.getId();
			iter.remove();
			}
		}
	}
catch( NoSuchElementException e ) {
	Logger.log( 499, "No Such Element !  " + e );
	}
// If every entry was old, the last one removed in list order is added back, so the history never
// goes empty.
if( entries.isEmpty() )
	entries.add( new TimestampedId( headValue ) );
}

}
