/*
 * Writes the top menu frame: a script and style header, one button for each right the account
 * holds, and a log-off tail. Clicking a button highlights it and loads its URL into the second
 * frame of the parent frameset, while Log Off sends the whole window to CGI-LOGON. The header, the
 * button cells and the tail must be written in that order, because the tail closes the tables and
 * the form that the header opens.
 */
package hds.hitrack.dfmon;

final class CgiMenuHead extends HtmlPage
{
private UserAccount userRights;


CgiMenuHead( HtmlService request )
{
super( request );
userRights= request.getAccount();
}


/**
 * The button is labelled with buttonName, and its input name is buttonName in lower case;
 * buttonLabel becomes the URL to load and target becomes the status-bar hint.
 */
private void addMenuButton( String buttonName, String buttonLabel, String target )
{
writeMenuButton( buttonName.toLowerCase(), buttonName, buttonLabel, target );
}


private void writeMenuButton(String name, String label, String url, String hint)
{
     write("<TD><Input type=\"button\", Name=\""+name+"\" Value=\""+label+"\"\n");
     write("onClick=\"menuSelect( this, '"+url+"' );\"\n");
     write("onMouseOver=\"window.status='" + hint + "'; return true\"\n");
     write("onMouseOut=\"window.status='';return true\"></TD>\n");
     write(" \n");
}


/**
 * Closes the left button table opened by writeMenuHeader, adds the right-hand Log Off cell, then
 * ends the outer table, the form and the document.
 */
private void writeMenuTail()
{
write( "</TABLE> </TD>\n" );
write("<TD> <TABLE ALIGN=RIGHT >\n");
write("<TR><TD><Input Type=\"button\" Name=\"logoff\" Value=\"Log Off\"\n");
write("onClick=\"termSession()\"\n");
write("onMouseOver=\"window.status='Log Off / Change User ID.'; return true\"\n");
write("onMouseOut=\"window.status=''; return true\"> </TD></TR>\n");
write("</TABLE> </TD></TR>\n");
write("</TABLE></FORM>\n");
write("</body></html>\n");
}


private void writeMenuHeader()
{
//----------------------------------------------------------
//  Write the static beginning of the page
//----------------------------------------------------------
write("\n<html><head>\n");

write("<TITLE>Hi-Track Monitor: Page Manager</TITLE>\n");
write("<script language=\"JavaScript\">\n");
write("<!--\n");
write("var currentSelect = null\n");
write("function termSession() {\n");
write("  top.location.href = 'CGI-LOGON'\n");
write("}\n");

write("function menuSelect");
write( "( menuItem" );
write( ", url )\n" );
write("{\n");
// Puts the previous button back to the normal input background set in the style block before the
// new one is highlighted.
write("  if ( currentSelect != null )\n");
write("    currentSelect.style.backgroundColor = \"#d0d0d0\"\n");
write("  menuItem.style.backgroundColor = \"#CCFFFF\"\n");
write("  currentSelect = menuItem;\n");
write("  parent.frames[1].location.href = url;\n");
write("}\n");

write( DeviceType.buildDevTypeList() );

write("//-->\n");
write("</script>\n");

write("<style type=\"text/css\">\n");
write("  a{ text-decoration:none; }\n");
write("  Input{ background-color:#d0d0d0; border-style: none;  }\n");
write("  .mainTab {font-family:verdana; font-size:10pt; position: absolute; top:52; }\n");
write("  h1 {color:red; text-align:center; }\n");
write("</style>\n");

write("</head><body>\n");
write("<H1><IMG SRC=\"hdslogo.gif\" height=22 width=87>\n");
write("&nbsp;&nbsp;&nbsp;Hi-Track Monitor</H1>\n");

//----------------------------------------------------------
//  Page Kick-off / Main Header: Write Menu Button
//----------------------------------------------------------
write("<FORM name=\"me\">\n");
write("<TABLE class=\"mainTab\" WIDTH=100% CellPadding=\"0\">\n");
write("<TR><TD> <TABLE ALIGN=\"LEFT\" CellPadding=\"3\" CellSpacing=\"0\" > <TR>\n");
}


@Override
protected String getTitle()
{
return( "Menu Head" );
}


@Override
void writeBody()
{
// Without an account nothing is written, not even a status line.
if( userRights == null ) {
	Logger.log( 190, "CGI_MenuHead: No User Defined !" );
	return;
	}
request.writeStatusLine( 200 );
write("\r\n");

writeMenuHeader();

// Each of these buttons appears only when the account holds the matching right bit.
if( userRights.hasRight( 16 )  ) {
	addMenuButton( "Summary", "CGI-SUMMARY", "Status Summary for ALL Devices" );
	}

if( userRights.hasRight( 256 )  ) {
	addMenuButton( "Configuration", "configFrame.html",
			"Display / Edit Configuration Variables" );
	}

if( userRights.hasRight( 8192 )  ) {
	writeMenuButton( "callhome", "Transport History", "CGI-CALLHOMEHISTORY",
							"History of Transport Events" );
	}

if( userRights.hasRight( 131072 )  ) {
	writeMenuButton("userManage", "User Management", "CGI-USERMANAGE",
							"Add / Modify Delete User Accounts" );
	}

// The separator and the About button are written for every account.
write( "<TD> | </TD>\n" );

addMenuButton("About", "aboutFrame.html", "About Hi-Track Monitor");

writeMenuTail();

}  // end sub-routine

}
