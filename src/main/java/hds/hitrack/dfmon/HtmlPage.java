package hds.hitrack.dfmon;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Base for HTML pages. Every write goes to the request, the buffer, or both.
 */
abstract class HtmlPage
{
  static final int REFRESH_SECONDS = 90;

  static final String BAD_STATUS_CELL = "<td class=badStatus>";
  static final String EMPTY_CELL = "<td></td>";
  static final String CRLF = "\r\n";

  static final String CAPTION_END = "</strong></caption>";
  static final String CAPTION_START = "<caption><strong>";
  static final String CELL_ROW_END = "</td></tr>";
  static final String CELL_SEPARATOR = "</td><td>";
  static final String RIGHT_CELL_SEPARATOR = "</td><td align=\"right\">";
  static final String CELL_END = "</td>";
  static final String CELL_START = "<td>";
  static final String PAGE_END = "</body></html>\n";
  static final String CELL_SEPARATOR_ALT = "</td><td>";
  static final String HEADER_END = "</th>";
  static final String HEADER_START = "<th>";
  static final String LINE_BREAK = "<br>";
  static final String NORMAL_STATUS = "Normal";
  static final String ROW_END = "</tr>";
  static final String ROW_START = "<tr>";
  static final String TABLE_END = "</table></p>\n";
  static final String TABLE_START = "<p><table border>";

  static final String HEAD_START = "\n<html><head>\n<title>Hi-Track Monitor:";
  static final String HEAD_TITLE_END = "</title>\n<LINK REL=STYLESHEET TYPE=\"text/css\" HREF=\"dfStyle.css\">\n</head><body>\n";

  static final String STATE_NU = "dtcnu";
  static final String STATE_IU = "dtciu";
  static final String STATE_ND = "dtcnd";
  static final String STATE_NORMAL = "dtcnormal";
  static final String STATE_BLOCK = "dtcblock";
  static final String STATE_STANDBY = "dtcstandby";
  static final String STATUS_GOOD = "statusGood";
  static final String STATUS_WARN = "statusWarn";
  static final String STATUS_ERROR = "statusError";

  private static String styleSheetPath = null;

  protected HtmlService request;
  protected StringBuffer buffer;

  //  Set to false if there's a problem with the parameters passed into the page;
  protected boolean valid;

  /**
   * The page starts out invalid and has no buffer.
   */
  HtmlPage (HtmlService request)
  {
    this.request = request;
    buffer = null;
    valid = false;
  }

  /**
   * With no request, isAllowed always returns false and nothing is sent to a client.
   */
  HtmlPage (StringBuffer target)
  {
    this.buffer = target;
    request = null;
  }

  protected boolean isAllowed (int accessLevel) { return isAllowed (accessLevel, true); }

  /**
   * Without a request this returns false and sends nothing. When endSession is true, a denied
   * check also answers with the NotAllowed form and rejects the session.
   */
  protected boolean isAllowed (int accessLevel, boolean endSession)
  {
    if (request == null) return false;
    if (!(request.getAccount().hasRight (accessLevel)))
    {
      if (endSession)
      {//   Indicated we can terminate the active session;
        request.responseForm ("NotAllowed");
        request.getSession().destroy();
      }
      return false;
    }
    return true;
  }

  /**
   * Null, blank or a literal "<br>" in any case all become a single line break. Anything else is
   * XML-escaped.
   */
  String formatValue (String value) { String result = LINE_BREAK;
    if (value == null) return result;
    if (value.trim().length() < 1) return result;
    if (value.equalsIgnoreCase (LINE_BREAK)) return result;
    return DfUtils.escapeXml (value);
  }

  /**
   * Writes nothing unless there is a request and both mail settings are non-empty.
   */
  protected void writeEmailTestForm (long id)
  {
    if (request == null) return;
    String recipient = ConfigManager.getStringOrDefault ("MailUser_Destination", "");
    String users = ConfigManager.getStringOrDefault ("MailUser_UserList", "");
    if (recipient.length() < 1) return;
    if (users.length() < 1) return;
    write ("<p><form method=\"post\" action=\"CGI-TESTEMAIL\">\n");
    write ("<input type=\"hidden\" name=\"ref\" value=\"" + id + "\">\n");
    write ("<input type=\"submit\" name=\"cmd\" value=\"Test Email\">\n");
    write ("</form></p>\n");
    write ("<p>You may test the email interface by clicking the above button.");
    write ("<br>This will send the current device details as an email to the users");
    write (" specified in the configuration.</p>\n");
  }

  /**
   * The path is worked out once and cached for all pages, with "ftpDir" as the default root.
   * readLine drops line ends, so the CSS is embedded as one run. If reading fails, the style and
   * head tags are still closed.
   */
  protected void writeStyleSheet()
  {//   Embed the style sheet in the page;
    BufferedReader reader = null;
    String inLine = null;
    write ("</title>\n");
    write ("<style>\n");
    try
    {
      if (styleSheetPath == null)
      {
        styleSheetPath = ConfigManager.getStringOrDefault ("HTMLdocRoot", "ftpDir") + File.separatorChar + "dfStyle.css";
      }
      reader = new BufferedReader (new FileReader (styleSheetPath));
      while ((inLine = reader.readLine()) != null) write (inLine);
    }
    catch (IOException iox)
    {
      Logger.log (691, "Cgi: FAILED TO EMBED STYLE SHEET ! - " + iox.getMessage());
    }
    try { if (reader != null) reader.close(); } catch (IOException x) {}
    write ("</style>\n");
    write ("</head><body>\n");
  }

  //  Override for page specific title, otherwise "Not Defined" will be used!
  protected String getTitle() { return "Not Defined"; }

  /**
   * On a missing parameter this returns the text "null", not null, and marks the page invalid.
   */
  protected String requireParameter (String paramName) { String result = getParam (paramName);
    if (result != null) return result;
    Logger.log (692, "Cgi: Parameter '" + paramName + "' was null");
    valid = false;
    return "null";
  }

  /**
   * Anything already in the buffer is saved, the head is written, then the saved text is put back
   * after it. This keeps the head first in the buffered page.
   */
  protected void writeHeader (String name)
  {
    StringBuffer body = null;
    if (request != null)
    {
      request.writeStatusLine (200);
      write ("\r\n");
    }
    if (buffer != null) {
      body = new StringBuffer();
      body.append (buffer);  // save existing page;
      buffer.setLength (0);  // clear buffer;
    }
    write (HEAD_START);
    write (name);
    if (request != null) write (HEAD_TITLE_END);
    if (buffer != null) writeStyleSheet();
    if (body != null) buffer.append (body);
    write ("<HR>\n");
    write ("<h2>"); write (name); write ("</h2>\n");
  }

  protected void write (String text)
  {//   Send to the request and/or append to the buffer;
    if (request != null) request.send (text);
    if (buffer != null) buffer.append (text);
  }

  /**
   * Needs a request; pages built on a buffer alone have none.
   */
  protected String getParam (String name) {
    return request.getParameter (name); }

  //  Content to be implemented by dervied class;
  abstract void writeBody();

  /**
   * Header text is written unescaped.
   */
  protected void writeHeaderRow (String[] headers)
  {
    write ("<tr>");
    for (int i=0; i < headers.length; i++)
      write ("<th>" + headers[i] + "</th>");
    write ("</tr>\n");
  }

  protected void writeCaptionedTable (String caption, String[] headers)
  {
    write ("<p><table border><caption><strong>" + caption + "</strong></caption>");
    writeHeaderRow (headers);
  }
}
