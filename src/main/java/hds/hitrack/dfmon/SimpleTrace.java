package hds.hitrack.dfmon;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

/**
 *  Acquire Simple Trace for a Device.
 *
 *  The device's web pages are fetched in sequence: collection is started,
 *  the progress pages are polled from a background thread until the trace
 *  is ready, and the trace is then downloaded into a report file.
 */
final class SimpleTrace extends HtmlPage implements Runnable
{
   /**
    * Log codes here are offsets from this base.
    */
   private static final int TRACE_LOG_BASE = 39000 ;

   /**
    * Either 'P' or 'I', set by setSucceeded; it is passed to ReportFile, so it affects only
    * reports created after it is set.
    */
   private char progressFlag ;
   private boolean started ;
   private String baseUrl ;
   private StringBuffer page ;
   private Date startTime, lastFetch ;
   private Thread worker ;
   private String nextUrl  ;
   private String status ;
   private int modelCode ;
   /**
    * Counts consecutive ConnectExceptions; any successful fetch resets it.
    */
   private int connectFailures ;
   private long deviceRef ;
   private DfDevice device ;


   SimpleTrace ( HtmlService request )
   {
      super ( request ) ;
      deviceRef = Long.parseLong ( getParam ( "ref" ) ) ;
      device = (DfDevice) DataStoreRegistry.getRecordAt ( deviceRef ) ;
      reset ( ) ;
   }

   SimpleTrace ( StringBuffer out, DfDevice device )
   {
      super ( out ) ;
      this.device = device ;
      deviceRef = device.getAddress ( ) ;
      reset ( ) ;
   }

   /**
    *   Start with a new object when accessed by previous request
    */
   private void reset ( )
   {
      progressFlag = 'P' ; //  code character to indicate state of trace

      started = false ;   //   flag true when collection requested
      baseUrl = "" ;    //  device-specific first part of URL
      nextUrl = "" ;    //  URL for next page to fetch after sleep
      status  = "" ;
      page = new StringBuffer ( ) ;  //  buffer for each page fetched
      // Both times stay at epoch 0 until startCollection runs.
      startTime = lastFetch = new Date ( 0L ) ;
      connectFailures = 0 ;   //  counts successive connection failures
   }

   
   /**
    *  Parse a progress page while collecting simple trace, picking up the
    *  status and the location of the next page to fetch.
    */
   private boolean parseSmplPage ( )
   {
      boolean success = true ;
      String refreshUrl ;
      
      // This refresh tag means the trace is still running; status OK keeps run() polling this URL.
      // The Download test below runs after it, so a page with both ends as END.
      if ( page.indexOf ("content=\"5;URL=/normal/cga/SmplTrcChg.cgi/RES\"")  >= 0 )
      {
         status  = "OK" ;
         nextUrl = "normal/cga/SmplTrcChg.cgi/RES" ;
      }

      // The Download button means the trace is ready. Returning here skips the location.replace
      // parsing below.
      if ( page.indexOf ("input type=\"button\" name=\"btn\" value=\"Download\"") >= 0 )
      {
         status  = "END" ;
         nextUrl = "normal/cga/GetTrace.cgi/0/SMPL"  ;
         return success ;
      }

      String pointer = "location.replace(" ;
      int start = page.indexOf ( pointer ) ;

      int end = -1 ;
      if ( start >= 0 )
      {
         start += pointer.length () ;
         end  = page.indexOf ( ")" , start ) ;
      }

      // start was moved past the pointer text only when it was found, so it is positive only when
      // that text is present.
      if ( ( start > 0 ) && ( end > 0 ) )
      {
         refreshUrl = page.substring ( start, end ) ;
         // A replace call whose argument is the bare text url is skipped, and status keeps its
         // previous value.
         if ( ! refreshUrl.equals ( "url" ) )
         {
            status  = "END" ;
            nextUrl = refreshUrl ;
         }
      }
      else if ( page.indexOf ( "Now Executing" ) >= 1 )
      {
         //  still executing - status is left unchanged
      }
      else
      {
         // Any status other than OK ends polling in run().
         status = "NG" ;   //  don't know what it is
         Logger.log ( TRACE_LOG_BASE +522, "Simple Trace Collection Now Complete ?" ) ; 
      }
      
      return success ;
   }

   /**
    *  Parse the header fields of a message page to get the status and
    *  the relative URL it contains.
    */
   private boolean parseMessagePage ( )
   {
      boolean success = true ;

      // extractValue returns "" for a missing key, so a page without STATUS gives an empty status,
      // and run() stops.
      String msg = extractValue ( "MESSAGE:" ) ;
      String size = extractValue ( "SIZE: " ) ;
      status = extractValue ( "STATUS:" ) ;
      nextUrl = extractValue ( "URL:" ) ;

      if ( msg.length ( ) > 0 )
         Logger.log ( TRACE_LOG_BASE + 114, "SimpleTrace Message: " + msg ) ;

      // Sizes starting with "--" are not logged.
      if ( ( size.length ( ) > 0 ) && ! size.startsWith ( "--" ) )
         Logger.log ( TRACE_LOG_BASE + 115, "SimpleTrace Size: " + size ) ;


      return success ;
   }

   /**
    *  Fetch the content of a specific page into the page buffer.
    *  Returns false when the page could not be fetched.
    */
   private boolean fetch ( String fileName )
   {
      boolean success = true ;
      String errorMsg = null ;
      InputStream input = null ;
      URL url = null ;

      try
      {
         // baseUrl ends with "/", so fileName must be relative.
         url   = new URL( baseUrl + fileName ) ;
         input = new BufferedInputStream ( url.openStream() ) ;
         // The buffer is cleared only after the stream opens, so a failed connect leaves the
         // previous page in it.
         page.setLength ( 0 ) ;   //  clear previous content

         byte[] buff    = new byte [ 1024 ] ;
         int    read    = -1 ;

         while ( ( read = input.read ( buff ) ) > 0 )
            page.append ( new String ( buff, 0, read ) ) ;

         connectFailures = 0 ;  //  successful access - reset this

         if ( ConfigManager.isFlagSet ( 1032 ) )
            Logger.log ( TRACE_LOG_BASE +416, page.toString() ) ;

      }
      catch ( MalformedURLException e )
      {
         errorMsg = "Malformed URL: (" + url + ")" + e.getMessage( ) ;
      }
      catch ( IOException e )
      {
         // Connection refusals are tolerated: failures 1 to 4 are only logged and fetch returns
         // true; the fifth in a row sets errorMsg and fetch returns false.
         if ( e.toString().contains ( "ConnectException" ) )
         {
            connectFailures ++;
            if ( connectFailures > 4 )
               errorMsg = "URL Fetch (" + url + ") failed: " +
                  "Too Many Connect Failures"  ;
            else
               Logger.log ( TRACE_LOG_BASE +517, "Connect Failure: " + connectFailures ) ;
         }
         else
            errorMsg = "URL Fetch (" + url + ") failed: " + e  ;
      }

      //  close the stream
      try
      {
         if ( input != null )
            input.close ( ) ;
      }
      catch ( IOException e )
      {
      }
      
      if ( errorMsg !=  null )
      {
         success = false ;
         Logger.log ( TRACE_LOG_BASE +601, errorMsg ) ;
      }

      return success ;
   }


   /**
    *  Download trace now that it has been collected - name it and write it.
    */
   private boolean  downloadTrace ( String fileName )
   {
      boolean complete = false ;
      ReportFile  ss = null ;
      InputStream input = null ;
      
      //  strip out useless /  " chars that interfere with parsing
      String trim = fileName.trim ( ) ;
      // Leading slashes are dropped, and quotes are dropped only at the first or last position.
      // For example, "\"/a/b\"" becomes a/b.
      StringBuffer buff = new StringBuffer ( trim .length ( ) ) ;
      for ( int i = 0; i< trim.length(); i++ )
      {
         char ch = trim.charAt( i ) ;
         switch ( ch ) 
         {
         case  '/' :
            if ( buff.length ( ) > 0 )
               buff.append( ch ) ;
            break ;

         case '"' :
            if ( ( i > 0 ) && ( i < ( trim.length()-1 ) ) ) 
               buff.append( ch ) ;
            break ;
            
         default :
            buff.append( ch ) ;
         }
      }
      fileName = buff.toString ( ) ;

      Logger.log ( TRACE_LOG_BASE +102, "Simple Trace: Fetching " + fileName ) ;

      try
      {
         String dfType = null ;       //  trace report subtype
         // Only these three model codes get a named report subtype; any other code gives
         // dfst_unknown.
         switch ( modelCode )
         {
         case 160 :
            dfType = "dfst_df600h" ;
            break ;
            
         case 144 :
            dfType = "dfst_df600" ;
            break ;
            
         case 176 :
            dfType = "dfst_df700" ;
            break ;
            
         default :
            dfType = "dfst_unknown" ;
         }

         ss = new ReportFile  ( device, dfType, progressFlag ) ;
         Logger.log ( TRACE_LOG_BASE +103, "Creating SimpleTrace in " + ss.getField( 9 ) ) ;
         
         URL url   = new URL( baseUrl + fileName ) ;
         input = new BufferedInputStream ( url.openStream() ) ; 
         byte[] bytes   = new byte [ 1024 ] ;
         int    read    = -1 ;

         while ( ( read = input.read ( bytes ) ) > 0 )
            ss.writeBytes ( bytes, read ) ;
       
         input.close ( ) ;
         complete = true ;
      } 
      catch (IOException e )
      {
         Logger.log ( TRACE_LOG_BASE +604, "failed to create Simple.Trace: " + e ) ;
      }

      //  close the stream
      try
      {
         if ( input != null )
            input.close ( ) ;
      }
      catch ( IOException e )
      {
      }

      // complete is false if the fetch or write failed, and the report is closed that way.
      ss.closeReport  ( complete )  ;

      // Always returns true; the download outcome goes only to closeReport.
      return true ;
   }
   

   /**
    *  Locate a specific field value ( "<key> ..." )
    *  in the last fetched page.
    */
   private String extractValue ( String key )
   {
      String value = "" ;

      int idx = page.indexOf ( key ) ;
      if ( idx < 0 )
         value = "" ;
      else
      {
         //  the value ends at the first "\r" or "\n"
         int start = idx + key.length() ;
         // The value ends at the first CR or LF, whichever comes first, or at the end of the page.
         // For example, "STATUS:OK\r\n" gives "OK".
         int end   = page.indexOf( "\r" , start ) ;
         if ( end < 0 )
            end = page.length() ;
                      
         int next = page.indexOf( "\n" , start );
         if ( (  next >= 0 )  && ( next < end ) )
            end = next ;

         value = page.substring( start, end )  ;
      }

      return   value.toString() ;
   }

   /**
    *   Title string for html page
    */
   @Override
   protected String getTitle ( )
   {
      return "DF Simple Trace" ;
   }


   /**
    * Start the trace collection through the first active port of the device.
    */
   private boolean startCollection( )
   {
      boolean success = false ;
      String startUrl = ( modelCode == 176 ) ? "strc_start" : "normal/ssa/smpl_trc_dec.htm" ;
 
      // Tries ports 1 then 2. It skips ports that are missing or lack flag 0x20, and stops at the
      // first successful fetch. For model 176 a non-OK status still stops the loop, with no second
      // port tried.
      for ( int route =1; route <=2 ; route ++ )
      {
         HostIpEntry  entry = device.getPort( route ) ;
         if ( entry == null )
            continue ;
         
         if ( ( entry.getFlags() & 0x20 ) == 0 )
            continue ;

         IpAddressPort data = new IpAddressPort ( entry.getIpAddress(), 80  ) ;
         baseUrl = "http://" + data.host + "/" ;

         // run() measures its 1500000 ms (25 minute) limit from this time.
         startTime = new Date ( ) ;
         success   = fetch ( startUrl ) ;
         if ( success )
         {
            if ( modelCode == 176 )
            {
               parseMessagePage ( ) ;
               if ( ! status.equalsIgnoreCase ( "OK" ) )
                  success = false ;
            }
            break ;
         }
         
      }

      return  success ;
   }

   /**
    *  Build the trace file name from a report name.
    */
   static String fileNameFor ( String name )
   {
      StringBuffer nameBuff = new StringBuffer () ;

      // Takes characters 4 up to the first '_' at or after index 22, then adds ".dfst", then the
      // text from that '_' up to the first '.'. For example, "rpt_0123456789abcdefghij_k.zip"
      // gives "0123456789abcdefghij.dfst_k". A name without such a '_', or with the '.' before it,
      // throws.
      int idx = name.indexOf ( '_', 22) ;    
      int idx2 = name.indexOf ( '.' ) ;      
      
      nameBuff.append ( name.substring ( 4, idx ) ) ;

      nameBuff.append ( ".dfst" ) ;

      nameBuff.append ( name.substring ( idx, idx2 ) ) ;

      Logger.log ( TRACE_LOG_BASE +105,
                  "SimpleTrace fileName=" + nameBuff.toString () + " from " + name ) ;


      return nameBuff.toString ( )  ;
   }

   /**
    * Start the collection and hand the monitoring over to a background thread.
    */
   @Override
   void writeBody ( )
   {
      writeHeader ( "Fetching Simple Trace" )  ;

      if ( device == null )
      {
         //  No device object  
         Logger.log ( TRACE_LOG_BASE +606, "Device Reference (" + deviceRef +") not valid!" ) ;
         write ( "<p>Device reference was not valid!</p>\n" ) ;
      }
      else
      {
         // Only bits 4 to 11 of the status flags select the model.
         modelCode = device.getStatusFlags() & 0xff0 ;
         Date now = new Date( ) ;

         Date started2 = device.getDate2 ( -10 ) ;
         // A request less than 25 minutes old only causes a warning; collection still goes ahead.
         if ( ( started2 != null ) && ( ( now.getTime() - started2.getTime() ) < 1500000L ) )
         {
            String msg = "Previous Simple Trace request not completed (Started at " +
                  DfUtils.formatDate ( started2, DfUtils.SLASH_DATE_TIME ) ;
            Logger.log ( TRACE_LOG_BASE +607, msg ) ;
            write ( "<p>" + msg + "</p>\n" ) ;
         }

         device.setDate2 ( -10 ) ;
         started = startCollection ( ) ;
         if ( ! started )
         {
            write ( "<p>Failed to initiate Simple Trace collection</p>\n" ) ;
            // Clears the request time stamp, as run() does when it ends.
            device.setDate3 ( -10, new Date(0L) ) ;
         }
         else
         {
            worker = new Thread( this ) ;
            // A daemon thread, so pending polls do not keep the JVM running; it uses this object's
            // fields after the page is written.
            worker.setDaemon ( true ) ;
            worker.start ( ) ;

            Logger.log ( TRACE_LOG_BASE +108, "Monitoring Simple Trace Collection for " + device.getField( -2 )
                         + ", using thread [" + worker.getName() + ']' ) ;

            write ( "<p> Simple Trace collection will continue as a background activity</p>\n" ) ;
         }
      }

   }


   /**
    *  Poll the device until the trace is ready or the time allowed has passed,
    *  then download the trace.
    */
	public void run ( )
	{
		boolean finished = false ;
      // For model 176, the first URL to poll comes from the start page's URL field.
      if ( modelCode != 176 )
         nextUrl = "normal/ssa/smpl_trc_exe.htm"  ;

      // Each pass sleeps 5 s before fetching, so the first poll comes about 5 s after start.
      while ( ! finished && ( new Date().getTime() - startTime.getTime() ) <= 1500000L )
      {
         try       //  wait before polling the device again
         {
            worker.sleep ( 5000 ) ;
         }
         catch ( InterruptedException ignore )
         {
            Logger.log ( TRACE_LOG_BASE +509, "Cancelled!" ) ;
            // The current pass still fetches and parses once more before the loop ends.
            finished = true ;
         }

         if ( ! fetch ( nextUrl ) )
         {
            Logger.log ( TRACE_LOG_BASE +511, "Failed to fetch document: " + nextUrl ) ;
            finished = true ;
         }

         if ( modelCode == 176 )
            parseMessagePage ( ) ;
         else
            parseSmplPage ( ) ;

         long now = (new Date()).getTime() ;
         Logger.log ( TRACE_LOG_BASE +110, "Simple Trace Progress after "
                      + ((( now - startTime.getTime() ) / 1000 )) + " secs.  Status "
                      + status + ", next URL: " + nextUrl ) ;

         //  anything but "OK" ends the polling; "END" means the trace is ready
         if ( ! status.equalsIgnoreCase ( "OK" ) )
         {
            // OK continues polling, END downloads the trace, and anything else stops.
            finished = true ;
            if ( status.equalsIgnoreCase ( "END" ) )
               downloadTrace ( nextUrl ) ;
         }
      }  //  end while

      // finished stays false only when the time limit ran out.
      if ( ! finished )
         Logger.log ( TRACE_LOG_BASE +612, "FAILED TO FETCH SIMPLE TRACE IN TIME ALLOWED !" ) ;

      //  clear the request time-stamp
      device.setDate3 ( -10, new Date(0L) ) ;
      
      Logger.log ( TRACE_LOG_BASE +113, "This Thread Ending" ) ;
   }

   /**
    * Affects only reports created after this call.
    */
   void setSucceeded ( boolean successful )
   {
      if ( successful )
         progressFlag = 'I' ;
      else
         progressFlag = 'P' ;
   }

    
}
