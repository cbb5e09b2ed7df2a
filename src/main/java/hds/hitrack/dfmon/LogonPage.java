package hds.hitrack.dfmon;

/** This is the logon page where a user enters his/her ID and password.<p>
  */
final class LogonPage extends HtmlPage
{
    private static final int SESSION_TIMEOUT = 3600*5;
    private static final String COOKIE_NAME = "Maryland";

    private String userId;
    private String password;
    private String errorMessage;

    // constructor
    LogonPage(HtmlService html)
    { super(html);
        userId = getParam("SecretId"); // typed UserId
        // The typed UserId takes precedence. The list selection is read only when the text box was
        // empty or not sent, so the user must clear the box for a selection to count.
        if (userId == null || userId.length() < 1)
            userId = getParam("ListId"); // UserId selected from the list
        // A null userId or password means no logon attempt was posted, and writeBody then shows
        // the form. An empty string is not null, so an empty submission goes on to the name match.
        password = getParam("pword");
        errorMessage = null;
    }

    // write the response form for a logon attempt
    void writeLogonForm()
    {
        // Expire the old cookie and if it exists end session
        String expcookie = new String(
            new StringBuilder()
                .append(COOKIE_NAME)
                .append("=DELETE; expires Mon, 01-Jan-01 01:01:01 GMT")
                .toString());
        // Showing the form ends any session this request still carries. Together with the expired
        // cookie below, reaching the logon page logs the browser out.
        Session oldSession = request.getSession();
        if (oldSession != null) oldSession.destroy();

        // write HTTP response with logon form
        request.writeStatusLine(200);       //Status_Code OK
        request.writeHeader("Set-Cookie:", expcookie);
        request.writeHeader("cache-control:", "no-cache");

        write("\n<html><head>\n");
        write("<title>Hi-Track Monitor: Logon</title>\n");
        write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">\n");
        write("<meta http-equiv=\"Content-Script-Type\" content=\"text/javascript\">\n");
        write("<LINK REL=STYLESHEET TYPE=\"text/css\" HREF=\"dfStyle.css\">\n");
        // If the page is shown inside a frame, re-load it at the top level
        write("<script language=\"JavaScript\">\n");
        write("<!--\n");
        write("  function checkNoFrames() {\n");
        write("  if ( top.length != 0 )\n");
        // If the page is loaded inside a frame (top.length != 0), the whole window is sent to
        // CGI-LOGON, so the form never appears inside the frameset that a good logon writes.
        write("    top.location.href = \"CGI-LOGON\"\n");
        write("  }\n");
        write("// -->\n");
        write("</script>\n");
        write("</head>\n");
        write("<body onLoad=\"checkNoFrames()\">\n");
        write("  <noscript>");
        write("<b>Javascript must be enabled for this application.</b>");
        write(" </noscript>\n");
        write("<DIV class=Project>\n"); //start logo section of page
        write("<h1><img src=\"hdslogo.gif\" height=22 width=87>\n");
        write("&nbsp;&nbsp;&nbsp;\n");
        write("Hi-Track Monitor</h1>\n");
        write("</DIV>\n");     //end of logo section
        write("<h2>Logon to Hi-Track Monitor</h2>\n");
        
        // get list/secret list of users
        String[] names = SecretStore.getNamesByType(2);
        // set size for corresponding array
        int numberSecret = 0;
        int numberList = 0;
        int numberAlsoList = 0;
        // string arrays to house Secretusers and/or ListUsers
        String[] listNames = null;
        String[] secretNames = null;
        // count the users that must not appear in the select list
        for(int k=0; k <names.length;k++)
        { UserAccount user = (UserAccount)SecretStore.getItem(names[k]);
            // The first pass only counts, so both arrays can be sized exactly. The second pass
            // must split on the same test, or the indexes run past or short of the arrays. For
            // example, 5 names with 2 flagged give listNames of length 3 and secretNames of length
            // 2.
            if((user.getFieldValue(8) &
               0x100000L) != 0L)
                numberAlsoList++;
        }
        numberList = names.length - numberAlsoList;
        listNames = new String[numberList];
        secretNames = new String[numberAlsoList];
        int indexList = 0;
        int indexSecret = 0;
        for(int j=0; j < names.length;j++)
        { UserAccount user = (UserAccount)SecretStore.getItem(names[j]);
            if((user.getFieldValue(8) &
               0x100000L) != 0L)
                secretNames[indexSecret++] = names[j];
            else
                listNames[indexList++] = names[j];
        }
        // Layout rules: the text box appears when any account is kept off the list or exactly one
        // list account exists. The select appears only for 2 or more list accounts. For example, 0
        // flagged and 1 listed gives a prefilled box, 0 and 3 gives only the select, 2 and 0 gives
        // an empty box, and 0 and 0 gives neither.
        boolean showSecret = indexSecret > 0 || indexList == 1;// show the UserId text box
        boolean singleNewList = indexList == 1;// one list user, offered as default
        boolean multipleList = indexList > 1; //list with multiple instances
        write("<form name=\"Logon\" method=\"POST\" action=\"/CGI-LOGON\" >\n");
        if(showSecret || singleNewList)
        {
            // if there is only one it will contain text
            if (singleNewList)
                write("<p>Accept this default UserId, or enter a different UserId");
            else // no default possible
                write("<p>Enter a UserId");
            write("<br><input type=\"text\" name=\"SecretId\" value=\"");
            if (singleNewList) //there is one so give it a value           
                write(escapeHtml(listNames[0]));
            write("\" size=\"30\" ></input></p>\n");
        }
        if(multipleList)
        {
            // if the text box exists, text before list
            if(showSecret)
                write("<p>Alternatively, make sure the above UserId box is " +
                      "empty, and select");
            // if there is no text box then this is at begining of line
            else
                write("<p>Select");
            write(" one of the following UserIds\n");
            write("<br><select name=\"ListId\">\n");
            for(int k=0; k <listNames.length;k++)
            { 
                UserAccount user = 
                    (UserAccount)SecretStore.getItem(listNames[k]);
                String name = user.getFieldText(1);
                // write users in list to the select
                write("  <option value=\"" + escapeHtml(name) + '\"');
                // Accounts with right 2097152 are marked selected. More than one can be marked.
                if(user.hasRight(2097152))
                    write(" selected ");
                write(">" + escapeHtml(name) + '\n');
            }
            write("</select>\n");
        }        
        write("<p>Enter the corresponding password and click the 'Logon' button.\n");
        // The password value is always written empty, so a previous attempt is never echoed back.
        write("<br><input type=\"password\" name=\"pword\" value=\"\"></input></p>\n");
        write("<p><input type=\"submit\" name=\"submit\" value=\"Logon\"></p>\n");
        write("</form>\n");
        write("</body></html>\n");        
    }
    @Override
    protected String getTitle(){ return "Logon"; }

    // encode text for use in HTML content and attribute values
    private static String escapeHtml(Object value)
    {
        // Null becomes the text "null". Only the five characters that matter in HTML text and
        // quoted attributes are replaced, e.g. a"b<c becomes a&quot;b&lt;c.
        String text = String.valueOf(value);
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char ch = text.charAt(i);
            switch (ch)
            {
            case '<': out.append("&lt;"); break;
            case '>': out.append("&gt;"); break;
            case '&': out.append("&amp;"); break;
            case '"': out.append("&quot;"); break;
            case '\'': out.append("&#39;"); break;
            default: out.append(ch); break;
            }
        }
        return out.toString();
    }
    
    @Override
    void writeBody()
    {	if(userId == null || password == null)
    	{ writeLogonForm();
    	  return;
    	}
     //Logon Page
    	String[] names = SecretStore.getNamesByType(2);
	UserAccount user = null;
	// find and match name
	for(int i= 0; i < names.length && user == null;i++)
	{ UserAccount testUser =
	     (UserAccount)SecretStore.getItem(names[i]);
	 String name = testUser.getFieldText(1);
	 if(userId.equals(name)) // found something
	     user = testUser;
	}
	if (user == null)
	{ // user name not matched
	 // An unknown user and a wrong password get the same LogonRejected form, so the browser cannot
	 // tell which one failed. Only log codes 18501 and 18502 tell them apart.
	 request.responseForm("LogonRejected");
	 Logger.log(18501,
		    "User Name " + userId + " is not known");
		return;	
	}
	// else have  to check password
	if (!user.checkPassword(password))
	{ // password not matched
	 request.responseForm("LogonRejected");
	 Logger.log(18502,
		      "User Name " + userId + " wrong password");
	  return;
	}
	// allocate a new session
	Session session =
		Session.create(user, request.getClientHost());	
	// Session.create may return null. That case is rejected like a failed logon and logged as
	// 18503.
	if(session == null)
	{
	 request.responseForm("LogonRejected");
	 Logger.log(18503,
		      "User Name " + userId + " cannot create new session");
	  return;
	}
        // good Logon
        Logger.log(18105, 
            "Logon User " + userId + '(' + session.getSessionId() + ')');
        request.writeStatusLine(200);       //Ok
        request.writeHeader("Set-Cookie:",
            new String(COOKIE_NAME + "=" + session.getSessionId()));
        // This empty line separates the headers from the HTML that follows.
        write("\r\n");
        // set names for top level frames (1. menu across top, 2. body)
        write("<html><head>\n");
        write("<TITLE>Hi-Track Monitor: " + escapeHtml(userId) + "</TITLE>\n");
        write("<script src=\"HitMonClient.js\"></script>");
        // The first row is 95 pixels high for the menu from CGI-MENUHEAD. The rest goes to
        // bodyFrame, which starts on CGI-ABOUT.
        write("<FRAMESET ROWS=\"95,*\" BORDER=0>\n");
        write("  <FRAME NAME=\"headFrame\" SRC=\"CGI-MENUHEAD\" SCROLLING=NO>\n");
        write("  <FRAME NAME=\"bodyFrame\" SRC=\"CGI-ABOUT\">\n");
        write("<NOFRAMES>\n");
        write("<P>HTML FRAMES ARE REQUIRED !</P>\n");
        write("</NOFRAMES>\n");
        write("</FRAMESET>\n");
        write("</head></html>\n");
    }
}
