/*
 * Keeps login sessions in one static map keyed by a random 12-digit hex id, shared by every
 * instance and changed only while synchronized on the map itself. create counts the account's open
 * sessions, purges idle ones, then builds and registers a new session, and destroy removes one.
 * Per-session settings live in an attribute map and are read through typed getters that fall back
 * to defaults. setUser refreshes the access time from which purgeExpired measures idleness.
 */
package hds.hitrack.dfmon;

import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

final class Session {
    
	private static final int SESSION_BASE_ID		   = 47000;
	private static HashMap sessions					   = new HashMap();
	private static int idCounter 					   = 1001;
	private static final SecureRandom idSource		   = new SecureRandom();
    
    private static long lastCleanup					   = 0;
	
	static final int FIELD_LOGON					   = 0;
	static final int FIELD_CLIENT					   = 1;
	static final int FIELD_CREATED					   = 2;
	static final int FIELD_LAST_ACCESS				   = 3;
	
	private UserAccount owner;
	private String sessionId;
	private String user;
	private String host;
	private Date   createdAt;
	private Date   lastAccess;
	private long   timeoutMillis;
	private long   idleLimitMillis;
	
	private HashMap attributes;
	
    private Session( final UserAccount user ){
    	
    	this.createdAt	         = new Date();
    	this.lastAccess	         = this.createdAt;
    	this.sessionId 	         = generateId();
    	this.owner    	         = user;
    	this.timeoutMillis       = user.getValidForMillis()*1000L;
    	// A session idle longer than 1800000 ms, thirty minutes, is removed by purgeExpired.
    	this.idleLimitMillis     = 1800000L;
    	this.user         	     = "Logon";
    	this.host         	     = "?";
    	this.attributes		     = new HashMap();
    }
    
    void destroy(){
        synchronized( Session.sessions ){
            Logger.log( 47101, "Deleting Session: " + maskId(this.sessionId) );
            Session.sessions.remove(this.sessionId);
        }
    }
    
    // Only a short prefix of a session id is written to the log
    private static String maskId( final String id ){
        // Only the first four characters survive, so a 12-digit id shows as its first four digits
        // plus "****". A null id, or one of four characters or fewer, shows only "****".
        if( id == null || id.length() <= 4 ) return "****";
        return id.substring(0, 4) + "****";
    }
    
    static void purgeExpired(){
        
        final long now  =  new Date().getTime();
        // Runs at most once per 600000 ms, ten minutes; calls inside that window return without
        // scanning.
        if(( now - lastCleanup ) < 600000 ) return;
        lastCleanup     = now;
        
        Session victim = null;
        synchronized( Session.sessions ){
        // Each pass stops at the first expired session and destroys it after the iteration ends,
        // then starts a new pass. Removing from the map while iterating its key set would fail the
        // iterator. destroy takes the same lock again, which Java allows for the owning thread,
        // and the loop ends when a full pass finds nothing.
        do {
            victim = null;
            for( Iterator it = sessions.keySet().iterator(); it.hasNext() && victim == null; ){
                final String key = (String) it.next();
                final Session sess = (Session) sessions.get(key);
                if(( now - sess.lastAccess.getTime()) > sess.idleLimitMillis )
                    victim = sess;
            }
            if( victim != null ) victim.destroy();
        } while( victim != null );
        }
    }
	
	String getField( final int idx ){
		switch( idx ){
		case FIELD_LOGON:
			return this.user;
		case FIELD_CLIENT:
			return this.host;
		case FIELD_CREATED:
			return DfUtils.formatDate(this.createdAt, DfUtils.PAREN_DAY_TIME);
		case FIELD_LAST_ACCESS:
			return DfUtils.formatDate(this.lastAccess, DfUtils.PAREN_DAY_TIME);
		default:
			return "invalid: " + idx;
		}
	}
	
	static String[] getSessionIds(){
		// Keys are copied under the lock, so the returned array is a snapshot that later changes
		// to the map do not affect.
		final Vector t = new Vector(10);
		synchronized( Session.sessions ){
		for( Iterator i = sessions.keySet().iterator(); i.hasNext(); ){
			t.add(i.next());
		}
		}
		return (String[]) t.toArray(new String[t.size()]);
	}
	
	static Session create( final UserAccount account, final String clientAddress ){
	    
        final int limit = account.getMaxSessions();
        if( limit > 0 ){
            int count = 0;
            synchronized( Session.sessions ){
            for( final Iterator it = sessions.keySet().iterator(); it.hasNext(); ){
               final String key = (String) it.next();
               final Session sess  = (Session) sessions.get( key );
               if( sess.owner == account ){
                   count++;
               }
            }
            }
            // Reaching the account's limit is only logged, and the session is still created; a
            // limit of zero or less skips the count entirely.
            if( count >= limit )
                Logger.log( 47602, "User Count Exceeded: " + account.getSecurityName());
        }
        
        purgeExpired();

		final Session session = new Session( account);
		session.host = clientAddress;
		synchronized( Session.sessions ){
			sessions.put( session.getSessionId(), session );
		}
		return session;
	}
	
	static Session find( final String sessionId ){
		return (Session) sessions.get( sessionId );
	}
	
	String getSessionId(){
		return sessionId;
	}
	
	int getInt( final String name, final String key, final int def ){
		
		// A stored attribute comes first, then the configuration key if one is given, then def. A
		// non-Integer attribute throws ClassCastException here, whereas getLong and getString fall
		// back to def.
		final Integer temp = (Integer) this.attributes.get( name);
		if( temp != null )
			return temp.intValue();
		else if( (key != null ) ) 
			return ConfigManager.getIntOrDefault(key, def);
		else return def;
	}
	
	long getLong( final String name, final long def ){
		
		try {
			final Long v = (Long) this.attributes.get( name);
			if( v == null ) return def;
			return v.longValue();
		} catch( Exception e ){ return def; }
	}
	
	String getString( final String name, final String def ){
		try {
			final String s = (String) this.attributes.get( name);
			if( s != null ) return s;
		} catch( Exception e ){
		}
		return def;
	}
	
	UserAccount getOwner(){
		return this.owner;
	}
	
	private String generateId(){
		
		String id;
		synchronized( Session.sessions ){
			do {
				// The mask keeps the low 48 bits, as many as 12 hex digits can hold; drawing
				// repeats until the id is not already a key in the map.
				final long ref = idSource.nextLong() & 0xFFFFFFFFFFFFL;
				id = DfUtils.toHex( ref, 12 );
			} while( Session.sessions.containsKey( id ));
		}
		
		return id;
	}	
	
	void setUser( final String user ){
		this.user = user;
		// Within this class only setUser refreshes lastAccess after construction, so it resets the
		// idle timer.
		this.lastAccess = new Date();
	}
	
	void setAttribute( final String name, final Object value ){
		this.attributes.put( name, value);
	}
}
