/*
 * Shows a table of live user sessions. writeBody writes the header, then loadSessions purges
 * expired sessions and copies each remaining session's user name, start time, current request and
 * address into parallel arrays. These are printed one row per session with HTML escaping.
 */
package hds.hitrack.dfmon;

/**
* CGI page displays all user sessions.
* Write Current User Sessions
*/
final class UserSessionPage extends HtmlPage{

    private String userNames[];
    private String sessionStarts[];
    private String currentRequests[];
    private String ipAddresses[];
    private int count = 0;      //of valid sessions

    UserSessionPage( HtmlService h){ super( h); }

    /**
     * Arrays are sized to the snapshot of ids, but a session gone before find is skipped. Entries
     * are therefore packed at the front, and only the first count are filled.
     */
    private void loadSessions(){
        Session.purgeExpired();
        String sessionIds[] = Session.getSessionIds();      //get all sessions into array
        userNames = new String[sessionIds.length];
        sessionStarts = new String[sessionIds.length];
        currentRequests = new String[sessionIds.length];
        ipAddresses = new String[sessionIds.length];
        for( int s = 0; s < sessionIds.length; ++s){
            Session ses = Session.find( sessionIds[s]);
            if( ses == null)
             continue;       //has disappeared
            UserAccount ua = ses.getOwner();
            // Session field 2 is the start time, 0 the current request and 1 the address, stored
            // in the order the table columns show them.
            userNames[count] = ua.getFieldText( 1);
            sessionStarts[count] = ses.getField(2); //start time
            currentRequests[count] = ses.getField( 0);
            ipAddresses[count] = ses.getField( 1);
            ++count;
        }
    }       //loadSessions

    @Override
    protected String getTitle(){ return "User Display"; }

    @Override
    void writeBody(){
        writeHeader( "Current User Sessions");
        loadSessions();
        write("<p><table border>");
        write( "<tr><th>User Name</th><th>Session Started</th><th>Current Request</th><th>User IP Address</th></tr>\n");
        // The loop bound is count, not the array length, so unfilled trailing slots are never
        // printed.
        for( int s = 0; s < count; ++s){
            write( "<tr><td>" + htmlText( userNames[s]) + "</td>"
                +"<td>" + htmlText( sessionStarts[s]) + "</td>"
                +"<td>" + htmlText( currentRequests[s]) + "</td>"
                +"<td>" + htmlText( ipAddresses[s]) + "</td>"
                +"</tr>");
        }
        write( "</table></p>\n\n");
    }       //body

    /**
     * Escapes the five HTML-special characters so session text shows literally rather than as
     * markup. For example, a<b"c becomes a&lt;b&quot;c. Null is returned unchanged, and the
     * builder starts at the input length and grows as escapes lengthen the text.
     */
    private static String htmlText( String s){
        if( s == null)
            return null;
        StringBuilder sb = new StringBuilder( s.length());
        for( int i = 0; i < s.length(); ++i){
            char c = s.charAt( i);
            switch( c){
                case '<': sb.append( "&lt;"); break;
                case '>': sb.append( "&gt;"); break;
                case '&': sb.append( "&amp;"); break;
                case '"': sb.append( "&quot;"); break;
                case '\'': sb.append( "&#39;"); break;
                default: sb.append( c);
            }
        }
        return sb.toString();
    }       //htmlText
}
