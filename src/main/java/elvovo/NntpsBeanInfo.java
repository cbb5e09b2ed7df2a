/*
 * Describes the elvovo.Nntps bean to JavaBeans tools: getIcon maps each of the four standard icon
 * kinds onto one of two image files, and getPropertyDescriptors builds a fixed array of 44
 * descriptors bound by explicit accessor names to beanClass. The target class and the three custom
 * editor classes are looked up by name on first use and cached in static fields shared by all
 * instances. classForName turns a missing class into NoClassDefFoundError, so that failure escapes
 * as an Error instead of reaching the IntrospectionException handler. Most descriptors carry a
 * short description, and many are marked hidden.
 */
package elvovo;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Supplies explicit bean metadata for elvovo.Nntps, so introspection uses these descriptors
 * instead of deriving properties from method names.
 */
public class NntpsBeanInfo extends SimpleBeanInfo {
  /**
   * Tools pass one of the BeanInfo icon constants; a null result means the bean has no icon of
   * that kind.
   */
  public Image getIcon(int iconKind) {
    switch(iconKind) {
    case BeanInfo.ICON_COLOR_16x16 :
      // loadImage resolves the path relative to this class's package, so the images must sit under
      // elvovo/img/.
      return loadImage("img/gif16c/" + "nntps.gif");

    case BeanInfo.ICON_COLOR_32x32 :
      return loadImage("img/gif32c/" + "nntps.gif");

    // Monochrome requests get the same color GIFs as the matching size, so only the two color
    // files are needed.
    case BeanInfo.ICON_MONO_16x16 :
      return loadImage("img/gif16c/" + "nntps.gif");

    case BeanInfo.ICON_MONO_32x32 :
     return loadImage("img/gif32c/" + "nntps.gif");
    }
    // Reached for any iconKind other than the four constants handled above.
    return null;
  }
    
  
	/**
	 * Builds every descriptor fresh on each call, so a caller may change the returned array
	 * without affecting later calls. Each PropertyDescriptor constructor looks up the named getter
	 * and setter on beanClass and checks that their types agree; one mismatch anywhere throws
	 * IntrospectionException and no array is returned at all.
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			// About and RuntimeLicense are created first but placed last in the result array; they
			// get no short description and are not hidden, and each is edited through the custom
			// editor class set on it.
			PropertyDescriptor pdAbout = new PropertyDescriptor("About",
				beanClass, "getAbout", "setAbout");
			// The editor class is resolved once and cached in aboutEditorClass; two threads
			// calling this for the first time at once can at worst both perform the lookup.
			pdAbout.setPropertyEditorClass(aboutEditorClass == null ? (aboutEditorClass = classForName("elvovo.NntpsAboutPropertyEditor")) : aboutEditorClass);
			PropertyDescriptor pdRuntimeLicense = new PropertyDescriptor("RuntimeLicense",
				beanClass, "getRuntimeLicense", "setRuntimeLicense");
			// Uses the same lazy lookup as the About editor, cached separately in
			// runtimeLicenseEditorClass.
			pdRuntimeLicense.setPropertyEditorClass(runtimeLicenseEditorClass == null ? (runtimeLicenseEditorClass = classForName("elvovo.NntpsRuntimeLicensePropertyEditor")) : runtimeLicenseEditorClass);
         PropertyDescriptor pdarticlecount = null;
         // Passing null as the write method name makes the property read-only, so articleCount and
         // every other entry built with a null setter name gets no write method here.
         pdarticlecount = new PropertyDescriptor("articleCount",
                  beanClass, "getArticleCount", null);
         // Short descriptions are plain strings returned by getShortDescription for tools to
         // display; they do not change how the bean behaves.
         pdarticlecount.setShortDescription("The estimated number of articles in CurrentGroup.");
         PropertyDescriptor pdarticledate = null;
         pdarticledate = new PropertyDescriptor("articleDate",
                  beanClass, "getArticleDate", null);
         pdarticledate.setShortDescription("The date of the current article.");
         PropertyDescriptor pdarticlefrom = null;
         pdarticlefrom = new PropertyDescriptor("articleFrom",
                  beanClass, "getArticleFrom", "setArticleFrom");
         pdarticlefrom.setShortDescription("The email address of the author (for posting articles).");
         // setHidden marks the property as meant for tool use only, so builders can leave it out
         // of property sheets while its accessors stay callable.
         pdarticlefrom.setHidden(true);
         PropertyDescriptor pdarticleheaders = null;
         pdarticleheaders = new PropertyDescriptor("articleHeaders",
                  beanClass, "getArticleHeaders", null);
         pdarticleheaders.setShortDescription("The full headers of the article as retrieved from the server.");
         PropertyDescriptor pdarticleid = null;
         pdarticleid = new PropertyDescriptor("articleId",
                  beanClass, "getArticleId", null);
         pdarticleid.setShortDescription("The message-id of the current article.");
         PropertyDescriptor pdarticlelist = null;
         pdarticlelist = new PropertyDescriptor("articleList",
                  beanClass, "getArticleList", null);
         pdarticlelist.setShortDescription("Collection of articles collected through GroupOverview or GroupSearch.");
         pdarticlelist.setHidden(true);
         PropertyDescriptor pdarticlereferences = null;
         pdarticlereferences = new PropertyDescriptor("articleReferences",
                  beanClass, "getArticleReferences", "setArticleReferences");
         pdarticlereferences.setShortDescription("Articles the posted article follows up to.");
         pdarticlereferences.setHidden(true);
         PropertyDescriptor pdarticlereplyto = null;
         pdarticlereplyto = new PropertyDescriptor("articleReplyTo",
                  beanClass, "getArticleReplyTo", "setArticleReplyTo");
         pdarticlereplyto.setShortDescription("The address to reply to (for posting articles).");
         pdarticlereplyto.setHidden(true);
         PropertyDescriptor pdarticlesubject = null;
         pdarticlesubject = new PropertyDescriptor("articleSubject",
                  beanClass, "getArticleSubject", "setArticleSubject");
         pdarticlesubject.setShortDescription("The article subject (for posted articles).");
         pdarticlesubject.setHidden(true);
         PropertyDescriptor pdarticletext = null;
         pdarticletext = new PropertyDescriptor("articleText",
                  beanClass, "getArticleText", "setArticleText");
         pdarticletext.setShortDescription("The full text of the article (without the headers).");
         pdarticletext.setHidden(true);
         PropertyDescriptor pdattachedfile = null;
         pdattachedfile = new PropertyDescriptor("attachedFile",
                  beanClass, "getAttachedFile", "setAttachedFile");
         pdattachedfile.setShortDescription("A file name of which the contents will be appended to ArticleText when posting articles.");
         pdattachedfile.setHidden(true);
         PropertyDescriptor pdcheckdate = null;
         pdcheckdate = new PropertyDescriptor("checkDate",
                  beanClass, "getCheckDate", "setCheckDate");
         // The format given in this description is metadata only; nothing here checks the value.
         pdcheckdate.setShortDescription("The date (format YYMMDD HHMMSS) to check for creation of new groups. If the group was created after the date specified, it is considered new.");
         pdcheckdate.setHidden(true);
         PropertyDescriptor pdcommand = null;
         pdcommand = new PropertyDescriptor("command",
                  beanClass, null, "setCommand");
         pdcommand.setShortDescription("Can be used to send additional commands directly to the server.");
         pdcommand.setHidden(true);
         PropertyDescriptor pdconnected = null;
         pdconnected = new PropertyDescriptor("connected",
                  beanClass, "isConnected", "setConnected");
         pdconnected.setShortDescription("Shows whether the component is connected.");
         pdconnected.setHidden(true);
         PropertyDescriptor pdcurrentarticle = null;
         pdcurrentarticle = new PropertyDescriptor("currentArticle",
                  beanClass, "getCurrentArticle", "setCurrentArticle");
         pdcurrentarticle.setShortDescription("The number or message Id of the current article.");
         PropertyDescriptor pdcurrentgroup = null;
         pdcurrentgroup = new PropertyDescriptor("currentGroup",
                  beanClass, "getCurrentGroup", "setCurrentGroup");
         pdcurrentgroup.setShortDescription("The name of the current group.");
         PropertyDescriptor pdfirewall = null;
         pdfirewall = new PropertyDescriptor("firewall",
                  beanClass, "getFirewall", "setFirewall");
         pdfirewall.setShortDescription("A set of properties related to firewall access.");
         PropertyDescriptor pdfirstarticle = null;
         pdfirstarticle = new PropertyDescriptor("firstArticle",
                  beanClass, "getFirstArticle", null);
         pdfirstarticle.setShortDescription("The number of the first article in CurrentGroup.");
         PropertyDescriptor pdgrouplist = null;
         pdgrouplist = new PropertyDescriptor("groupList",
                  beanClass, "getGroupList", null);
         pdgrouplist.setShortDescription("Collection of newsgroups listed by ListGroups or ListNewGroups.");
         pdgrouplist.setHidden(true);
         PropertyDescriptor pdidle = null;
         pdidle = new PropertyDescriptor("idle",
                  beanClass, "isIdle", null);
         // Read-only boolean like connected but not hidden, so it stays visible as a status value.
         pdidle.setShortDescription("The current status of the component.");
         PropertyDescriptor pdlastarticle = null;
         pdlastarticle = new PropertyDescriptor("lastArticle",
                  beanClass, "getLastArticle", null);
         pdlastarticle.setShortDescription("The number of the last article in CurrentGroup.");
         PropertyDescriptor pdlastreply = null;
         pdlastreply = new PropertyDescriptor("lastReply",
                  beanClass, "getLastReply", null);
         pdlastreply.setShortDescription("The last reply from the server.");
         PropertyDescriptor pdlocalfile = null;
         pdlocalfile = new PropertyDescriptor("localFile",
                  beanClass, "getLocalFile", "setLocalFile");
         pdlocalfile.setShortDescription("The path to a local file for downloading the article body.  If the file exists, it is overwritten (optional).");
         PropertyDescriptor pdlocalhost = null;
         pdlocalhost = new PropertyDescriptor("localHost",
                  beanClass, "getLocalHost", "setLocalHost");
         pdlocalhost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
         PropertyDescriptor pdmaxlines = null;
         pdmaxlines = new PropertyDescriptor("maxLines",
                  beanClass, "getMaxLines", "setMaxLines");
         pdmaxlines.setShortDescription("The maximum number of message lines besides headers to retrieve.");
         pdmaxlines.setHidden(true);
         PropertyDescriptor pdnewsgroups = null;
         pdnewsgroups = new PropertyDescriptor("newsgroups",
                  beanClass, "getNewsgroups", "setNewsgroups");
         pdnewsgroups.setShortDescription("A comma separated list of newsgroups in which to post the article.");
         pdnewsgroups.setHidden(true);
         PropertyDescriptor pdnewsport = null;
         pdnewsport = new PropertyDescriptor("newsPort",
                  beanClass, "getNewsPort", "setNewsPort");
         pdnewsport.setShortDescription("The server port for secure NNTP (default 563).");
         pdnewsport.setHidden(true);
         PropertyDescriptor pdnewsserver = null;
         pdnewsserver = new PropertyDescriptor("newsServer",
                  beanClass, "getNewsServer", "setNewsServer");
         pdnewsserver.setShortDescription("The name or address of a news server.");
         PropertyDescriptor pdorganization = null;
         pdorganization = new PropertyDescriptor("organization",
                  beanClass, "getOrganization", "setOrganization");
         pdorganization.setShortDescription("The organization of the author (for posting articles).");
         pdorganization.setHidden(true);
         PropertyDescriptor potherheaders = null;
         potherheaders = new PropertyDescriptor("otherHeaders",
                  beanClass, "getOtherHeaders", "setOtherHeaders");
         potherheaders.setShortDescription("An RFC850 compliant string consisting of extra headers (for posting articles).");
         potherheaders.setHidden(true);
         PropertyDescriptor poverviewrange = null;
         poverviewrange = new PropertyDescriptor("overviewRange",
                  beanClass, "getOverviewRange", "setOverviewRange");
         poverviewrange.setShortDescription("A range for the GroupOverview method (first-last).");
         poverviewrange.setHidden(true);
         PropertyDescriptor pparsedheaders = null;
         pparsedheaders = new PropertyDescriptor("parsedHeaders",
                  beanClass, "getParsedHeaders", null);
         pparsedheaders.setShortDescription("A collection of headers returned from the last article retrieval.");
         pparsedheaders.setHidden(true);
         PropertyDescriptor ppassword = null;
         ppassword = new PropertyDescriptor("password",
                  beanClass, "getPassword", "setPassword");
         ppassword.setShortDescription("A logon password for the NewsServer.");
         PropertyDescriptor psearchheader = null;
         psearchheader = new PropertyDescriptor("searchHeader",
                  beanClass, "getSearchHeader", "setSearchHeader");
         psearchheader.setShortDescription("A header for the GroupSearch method.");
         psearchheader.setHidden(true);
         PropertyDescriptor psearchpattern = null;
         psearchpattern = new PropertyDescriptor("searchPattern",
                  beanClass, "getSearchPattern", "setSearchPattern");
         psearchpattern.setShortDescription("A search pattern for the GroupSearch method.");
         psearchpattern.setHidden(true);
         PropertyDescriptor psearchrange = null;
         psearchrange = new PropertyDescriptor("searchRange",
                  beanClass, "getSearchRange", "setSearchRange");
         psearchrange.setShortDescription("A range for the GroupSearch method (first-last).");
         psearchrange.setHidden(true);
         PropertyDescriptor psslacceptservercert = null;
         // Names such as SSLAcceptServerCert keep their leading capitals because this constructor
         // takes the property name exactly as given, not derived from the accessor names.
         psslacceptservercert = new PropertyDescriptor("SSLAcceptServerCert",
                  beanClass, "getSSLAcceptServerCert", "setSSLAcceptServerCert");
         psslacceptservercert.setShortDescription("Instructs the component to unconditionally accept the server certificate that matches the supplied certificate.");
         PropertyDescriptor psslcert = null;
         psslcert = new PropertyDescriptor("SSLCert",
                  beanClass, "getSSLCert", "setSSLCert");
         psslcert.setShortDescription("The certificate to be used during SSL negotiation.");
         PropertyDescriptor psslservercert = null;
         psslservercert = new PropertyDescriptor("SSLServerCert",
                  beanClass, "getSSLServerCert", null);
         psslservercert.setShortDescription("The server certificate for the last established connection.");
         PropertyDescriptor psslstartmode = null;
         psslstartmode = new PropertyDescriptor("SSLStartMode",
                  beanClass, "getSSLStartMode", "setSSLStartMode");
         psslstartmode.setShortDescription("Determines how the component starts the SSL negotiation.");
		   // SSLStartMode is the only protocol property with a custom editor, resolved and cached
		   // in sslStartModeEditorClass in the same way as the other two.
		   psslstartmode.setPropertyEditorClass(sslStartModeEditorClass == null ? (sslStartModeEditorClass = classForName("elvovo.NntpsSSLStartModePropertyEditor")) : sslStartModeEditorClass);
         PropertyDescriptor ptimeout = null;
         ptimeout = new PropertyDescriptor("timeout",
                  beanClass, "getTimeout", "setTimeout");
         ptimeout.setShortDescription("A timeout for the component.");
         PropertyDescriptor puser = null;
         puser = new PropertyDescriptor("user",
                  beanClass, "getUser", "setUser");
         puser.setShortDescription("A user id to login as in the NewsServer.");

			// The array holds 42 protocol properties followed by About and RuntimeLicense, in the
			// order callers receive them; a new descriptor must also be added to this list, or it
			// is built and then dropped.
			PropertyDescriptor[] rv = {pdarticlecount, pdarticledate, pdarticlefrom, pdarticleheaders, pdarticleid, pdarticlelist, pdarticlereferences, pdarticlereplyto, pdarticlesubject, pdarticletext, pdattachedfile, pdcheckdate, pdcommand, pdconnected, pdcurrentarticle, pdcurrentgroup, pdfirewall, pdfirstarticle, pdgrouplist, pdidle, pdlastarticle, pdlastreply, pdlocalfile, pdlocalhost, pdmaxlines, pdnewsgroups, pdnewsport, pdnewsserver, pdorganization, potherheaders, poverviewrange, pparsedheaders, ppassword, psearchheader, psearchpattern, psearchrange, psslacceptservercert, psslcert, psslservercert, psslstartmode, ptimeout, puser, pdAbout, pdRuntimeLicense   };
			return rv;
		}
		catch (IntrospectionException ex) {
			// Only IntrospectionException is handled here; the NoClassDefFoundError from
			// classForName is an Error and propagates to the caller.
			ex.printStackTrace();
			// A null return from a BeanInfo makes Introspector fall back to deriving properties by
			// reflection on the bean class, so the descriptions, hidden flags and editors above
			// are all lost.
			return null;
		}
	}
	/**
	 * Resolved when this BeanInfo is constructed. If elvovo.Nntps is absent, construction
	 * fails with NoClassDefFoundError.
	 */
	public Class beanClass = nntpsClass == null ? (nntpsClass = classForName("elvovo.Nntps")) : nntpsClass;
	/**
	 * Static, so the first NntpsBeanInfo instance resolves it and every later instance reuses it;
	 * the editor classes in this package hold their own separate copies.
	 */
	public static Class nntpsClass = null;
	/**
	 * Null until getPropertyDescriptors first runs; from then on it keeps the resolved About
	 * editor class.
	 */
	public static Class aboutEditorClass = null;
	public static Class runtimeLicenseEditorClass = null;
  public static Class sslStartModeEditorClass = null;
	/**
	 * Wraps Class.forName so the lazy lookups can sit inside field initializers and expressions
	 * without a checked exception; only the message of the ClassNotFoundException is carried over,
	 * not the exception itself as a cause.
	 */
	public static Class classForName(String s) {
		try {
			return Class.forName(s);
		}
		catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
