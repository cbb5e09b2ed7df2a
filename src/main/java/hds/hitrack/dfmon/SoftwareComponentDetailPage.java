/*
 * Builds a detail page for a device whose files sit under a file store directory, drawing on the
 * entries and XML files found there. writeBody checks that a device was found and resolves the
 * store root once into a static field. It then writes a header, the newest environment document
 * from the PRD subdirectory, a table of error reports and an e-mail test form. Both data sections
 * read directories through DirectoryEntry, keep only entries whose names decode, and filter by
 * flag bits, prefix and suffix before parsing any XML. Missing directories or data produce a short
 * paragraph and a log entry instead of a table, with log codes offset from ERROR_BASE_CODE.
 */
package hds.hitrack.dfmon;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

/**
Create page for detailed display of a software component.
*/
final class SoftwareComponentDetailPage extends HtmlPage
{
	private static final int ERROR_BASE_CODE = 34000;
	/**
	 * This field is shared by every page; it is set from the FileStore setting on the first
	 * writeBody call and reused after that.
	 */
	private static String fileStoreDir = null;

	private long deviceId;
	private XmlParser prdDocument;
	private LocalDirectoryStore device;

	SoftwareComponentDetailPage(HtmlService request)
	{
		super(request);
		try
		{
			// A non-numeric REF or a device that is not a LocalDirectoryStore leaves device null. writeBody
			// then reports a form error.
			deviceId = Long.parseLong(getParam("REF"));
			device = (LocalDirectoryStore)Device.find(deviceId);
		}
		catch(NumberFormatException ex)
		{
			device = null;
		}
		catch(ClassCastException ex)
		{
			device = null;
		}
	}

	/**
	Create component page from StringBuffer for worker thread.
	*/
	SoftwareComponentDetailPage(StringBuffer buff,Device device)
	{
		super(buff);

		try
		{
			// A device of another class throws here and leaves device null, which writeBody
			// reports as a form error; deviceId is set only when the cast gives a non-null device.
			this.device = (LocalDirectoryStore)device;
			if (this.device != null) this.deviceId = this.device.getAddress();
		}
		catch(ClassCastException ex)
		{
			this.device = null;
		}
	}

	private void prepareReports()
	{
	}

	/**
	Write detail data rows.
	*/
	private void writeErrorReports()
	{
		final DirectoryEntry[] reports;
		DirectoryEntry[] childReports;
		final String[] lineList,startTime,codeList,msgList,commentList;
		final Vector<String> vec;
		XmlParser d;
		XmlNode falTag,errTag;
		final String dirname;
		String childDirname,filename;
		int i,j;

		// writeBody has already set fileStoreDir and checked device before this runs.
		dirname = fileStoreDir+File.separatorChar+device.getDirectoryName();
		reports = DirectoryEntry.readDirectory(dirname);

		if(reports == null)
		{
			write("<p>No Error Reports</p>\n");
			Log.log(ERROR_BASE_CODE+501,"No Files in Directory: "+dirname);
			return;
		}

		vec = new Vector<String>();
		for(i=0;i < reports.length;i++)
		{
			if(!reports[i].decodeName2())
			{
				continue;
			}

			// Only entries with flag bit 2 set become report rows, one row per entry name.
			if((reports[i].getFlags()&2) != 0)
			{
				vec.add(reports[i].getName());
			}
		}

		if(vec.size() < 1)
		{
			write("<p>No Error Reports</p>\n");
			Log.log(ERROR_BASE_CODE+502,
				"No Error Reports in Directory: "+dirname);
			return;
		}

		lineList = vec.toArray(new String[vec.size()]);
		// Sorting the names puts the rows in entry-name order.
		Arrays.sort(lineList);
		codeList = new String[lineList.length];
		msgList = new String[lineList.length];
		commentList = new String[lineList.length];
		startTime = new String[lineList.length];

		for(i=0;i < lineList.length;i++)
		{
			// The entry name is shown as the time unless a FaultInfo element supplies one.
			startTime[i] = lineList[i];
			// The "<br>" placeholders keep cells visible when a report has no matching file.
			codeList[i] = "<br>";
			msgList[i] = "<br>";
			commentList[i] = "<br>";

			childDirname = dirname+File.separatorChar+lineList[i];
			childReports = DirectoryEntry.readDirectory(childDirname);

			if(childReports == null)
			{
				commentList[i] = "No Data";
			}
			else
			{
				for(j=0;j < childReports.length;j++)
				{
					if(!childReports[j].decodeName2())
					{
						continue;
					}

					// Only entries with flag bit 1, prefix FAL and suffix XML are parsed; if
					// several match, each later file overwrites the row values set by earlier
					// ones.
					if(!((childReports[j].getFlags()&1) != 0
					&& childReports[j].getPrefix().equals("FAL")
					&& childReports[j].getSuffix().equals("XML")))
					{
						continue;
					}

					filename = childDirname+File.separatorChar
						+childReports[j].getName();
					d = new XmlParser(filename);
					if(!d.isLoaded())
					{
						commentList[i] = "Could Not Read XML Data";
						continue;
					}

					falTag = d.getRoot();
					errTag = null;
					if(falTag != null)
					{
						// Fault data must sit at root, then EnvironmentInfo, then FaultInfo; a gap
						// at any level gives the "No Fault Info" comment.
						errTag = falTag.getChild("EnvironmentInfo");
					}
					if(errTag != null)
					{
						errTag = errTag.getChild("FaultInfo");
					}
					if(errTag == null)
					{
						commentList[i] = "No Fault Info";
					}
					else
					{
						// Attribute values are escaped before they reach the HTML; a missing
						// attribute stays null.
						startTime[i] = escapeHtml(errTag.getAttribute("Time"));
						codeList[i] = escapeHtml(errTag.getAttribute("Code"));
						msgList[i] = escapeHtml(errTag.getAttribute("Message"));
						commentList[i] = escapeHtml(errTag.getAttribute("Comment"));
					}
				}
			}
		}

		writeCaptionedTable("List of Error Entries",new String[]
			{
				"Date & Time","Failure Code","Message","Comment"
			});

		for(i=0;i < lineList.length;i++)
		{
			write("<tr> <td>"+formatValue(startTime[i]));
			write("</td><td>"+formatValue(codeList[i]));
			write("</td><td>"+formatValue(msgList[i]));
			write("</td><td>"+formatValue(commentList[i]));
			write("</td></tr>\n");
		}

		write("</table></p>\n");
	}

	/**
	Convert text to HTML character entities where needed.
	@param text the text, may be null
	@return the encoded text, or null if text is null
	*/
	private static String escapeHtml(String text)
	{
		final StringBuilder out;
		char c;

		if(text == null)
		{
			return(null);
		}

		// The sixteen extra characters leave room for a few entity expansions before the builder
		// grows; for example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
		out = new StringBuilder(text.length()+16);
		for(int i=0;i < text.length();i++)
		{
			c = text.charAt(i);
			switch(c)
			{
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c); break;
			}
		}

		return(out.toString());
	}

	/** Write HTML into buffer */
	@Override
	void writeBody()
	{
		if(device == null)
		{
			// Either output target may be present: a request gets the formError response, and a
			// worker buffer gets an inline message.
			if(request != null)
			{
				request.responseForm("formError");
			}
			if(buffer != null)
			{
				write("<p><b>Form Error:</b> No Device</b></p>\n");
			}
			return;
		}

		if(fileStoreDir == null)
		{
			fileStoreDir = Settings.getStringOrDefault(
				"FileStore","FileStore");
		}

		writeHeader("Software Component Detail Display");
		writeSystemEnvironment();
		writeErrorReports();

		writeEmailTestForm(deviceId);
	}

	private void writeSystemEnvironment()
	{
		final DirectoryEntry[] reports;
		Date lastDate;
		XmlNode topTag,falInfo,licenseInfo,mgrInfo,subTag;
		XmlNode[] subList;
		int listLen,i;
		final String dirname,filename;
		String stamp,stuff;

		dirname = fileStoreDir+File.separatorChar
			+device.getDirectoryName()+File.separatorChar+"PRD";
		reports = DirectoryEntry.readDirectory(dirname);

		// listLen first holds the index of the chosen PRD entry, with -1 meaning none; it is
		// reused below as the subsystem row count.
		listLen = -1;
		lastDate = new Date(0);

		if(reports == null)
		{
			write("<p>No System Environmental Data</p>\n");
			Log.log(ERROR_BASE_CODE+503,"Not PRD directory: "+dirname);
			return;
		}

		// The loop picks the PRD XML entry with the latest date.
		for(i=0;i < reports.length;i++)
		{
			if(!reports[i].decodeName2())
			{
				continue;
			}
			if(!((reports[i].getFlags()&1) != 0
			&& reports[i].getPrefix().equals("PRD")
			&& reports[i].getSuffix().equals("XML")))
			{
				continue;
			}

			// The test is strictly after, so the first of several equally dated files wins, and a
			// file dated at or before the epoch start is never chosen.
			if(reports[i].getDate().after(lastDate))
			{
				lastDate = reports[i].getDate();
				listLen = i;
			}
		}

		if(listLen < 0)
		{
			write("<p>No System Environmental Data</p>\n");
			Log.log(ERROR_BASE_CODE+504,
				"Not PRD File in directory: "+dirname);
			return;
		}

		filename = dirname+File.separatorChar+reports[listLen].getName();
		prdDocument = new XmlParser(filename);
		if(!prdDocument.isLoaded())
		{
			write("<p>No System Environmental Data</p>\n");
			Log.log(ERROR_BASE_CODE+505,"File format not valid: "+filename);
			return;
		}

		topTag = prdDocument.getRoot();

		// Only a root tag with this exact name is accepted; any other document gets a message and
		// no tables.
		if(!topTag.tagName.equals("HiCommandRemoteSupportAssistant"))
		{
			write("<p>File did not contain a "
				+"HiCommandRemoteSupportAssistant document.</p>\n");
			return;
		}

		falInfo = topTag.getChild("FileInfo");
		licenseInfo = topTag.getChild("LicenseInfo");

		// These defaults are shown when FileInfo is absent.
		stamp = "(unknown)";
		stuff = "(unknown)";
		if(falInfo != null)
		{
			stamp = escapeHtml(falInfo.getAttribute("Time"));
			stuff = escapeHtml(falInfo.getAttribute("Address"));
		}

		write("<p><table border><caption><strong>System</strong></caption>");
		write("<tr><th>Field Name</th><th>Value</th></tr>");
		write("<tr><th>Software:</th> <td>HiCommand Remote Support Assistant (HiRSA)</td></tr>\n");
		write("<tr><th>Version:</th> <td>"
			+escapeHtml(topTag.getAttribute("APIVersion"))
			+"</td></tr>\n");
		write("<tr><th>Timestamp:</th> <td>"+stamp+"</td></tr>\n");
		write("<tr><th>Address:</th> <td>"+stuff+"</td></tr>\n");
		write("</table></p>\n");

		subList = null;
		mgrInfo = null;
		if(licenseInfo != null)
		{
			mgrInfo = licenseInfo.getChild("ManagerInfo");
		}
		if(mgrInfo == null)
		{
			write("<p>No Manager Info.</p>");
		}
		else
		{
			write("<p><table border><caption><strong>Manager</strong>"
				+"</caption>");
			write("<tr><th rowSpan=\"2\">"
				+escapeHtml(mgrInfo.getAttribute("ComponentName"))
				+"</th> <th>Version</th>"
				+" <th>OS</th> <th>Address</th></tr>\n");
			write("<tr><td>"+escapeHtml(mgrInfo.getAttribute("Version")));
			write("</td><td>"+escapeHtml(mgrInfo.getAttribute("OS")));
			write("</td><td>"+escapeHtml(mgrInfo.getAttribute("Address")));
			write("</td></tr>\n");

			subList = mgrInfo.getChildrenNamed("SubSystemInfo");
			listLen = subList.length;
			if(listLen > 0)
			{
				// A trailing SubSystemInfo with no Size attribute is left out of the rows: with
				// three entries and no Size on the third, listLen becomes 2.
				subTag = subList[listLen-1];
				if(subTag.getAttribute("Size") == null)
				{
					listLen--;
				}
			}

			// rowSpan counts the header row plus one row per subsystem, so 2 subsystems give a
			// span of 3.
			write("<tr><th rowSpan=\""+(listLen+1)+"\">SubSystem</th>"
				+" <th>Type</th> <th>Serial</th> <th>Size</th></tr>\n");

			for(i=0;i < listLen;i++)
			{
				subTag = subList[i];
				write("<tr> <td>"+escapeHtml(subTag.getAttribute("Type")));
				write("</td><td>"+escapeHtml(subTag.getAttribute("Serial")));
				write("</td><td>"+escapeHtml(subTag.getAttribute("Size")));
				write("</td></tr>\n");
			}
		}

		write("</table></p>\n");
	}
}
