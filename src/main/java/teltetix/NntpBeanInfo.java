/*
 * Supplies JavaBeans metadata for the teltetix.Nntp bean: icons for each requested icon kind, and
 * property descriptors that bind each property name to getter and setter method names, with short
 * descriptions and hidden flags. The bean class and the two custom editor classes are loaded by
 * name through classForName and cached in static fields, which all instances share.
 * getPropertyDescriptors builds fresh descriptors on every call, and any one
 * IntrospectionException discards the whole set.
 */
package teltetix;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * The Introspector finds this class by its name, the bean class name plus BeanInfo. It describes
 * teltetix.Nntp to visual builder tools.
 */
public class NntpBeanInfo extends SimpleBeanInfo {
  /**
   * Each new instance reads the static cache; the first one loads the class by name and stores it
   * in nntpClass. If the class is absent, construction fails with NoClassDefFoundError.
   */
  public Class beanClass = (nntpClass!= null)? nntpClass : (nntpClass = classForName("teltetix.Nntp"));
  /**
   * Null until the first NntpBeanInfo instance is constructed, then shared by all later instances.
   */
  public static Class nntpClass;

  /**
   * Stays null until the first getPropertyDescriptors call resolves the editor class, which later
   * calls then reuse.
   */
  public static Class aboutEditorClass;
  public static Class runtimeLicenseEditorClass;

  /**
   * Paths go to SimpleBeanInfo.loadImage, which resolves them as resources relative to this class,
   * so the gif folders must sit beside teltetix in the classpath. An unrecognised kind returns
   * null, meaning no icon.
   */
  public Image getIcon(int iconKind) {
    switch (iconKind) {
    case BeanInfo.ICON_COLOR_16x16:
      return loadImage("img/gif16c/nntp.gif");
    case BeanInfo.ICON_COLOR_32x32:
      return loadImage("img/gif32c/nntp.gif");
    // Monochrome requests are answered with the same color gifs as the matching color sizes.
    case BeanInfo.ICON_MONO_16x16:
      return loadImage("img/gif16c/nntp.gif");
    case BeanInfo.ICON_MONO_32x32:
      return loadImage("img/gif32c/nntp.gif");
    default:
      return null;
    }
  }

  /**
   * Each PropertyDescriptor constructor looks up the named accessor methods on beanClass by
   * reflection and throws IntrospectionException if one is missing or has the wrong signature. A
   * null getter name makes a property write-only, and a null setter name makes it read-only.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // About and RuntimeLicense take custom editor classes, so builder tools open those editors
      // instead of a default text field for these two properties.
      PropertyDescriptor _about = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
      _about.setPropertyEditorClass(aboutEditorClass != null? aboutEditorClass : (aboutEditorClass = classForName("teltetix.NntpAboutPropertyEditor")));
      PropertyDescriptor _runtimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
      _runtimeLicense.setPropertyEditorClass(runtimeLicenseEditorClass != null? runtimeLicenseEditorClass : (runtimeLicenseEditorClass = classForName("teltetix.NntpRuntimeLicensePropertyEditor")));
      // Read-only because no setter is named, so tools can show the estimated count but never
      // assign it.
      PropertyDescriptor _articleCount = new PropertyDescriptor("articleCount", beanClass, "getArticleCount", null);
      _articleCount.setShortDescription("The estimated number of articles in CurrentGroup .");
      PropertyDescriptor _articleDate = new PropertyDescriptor("articleDate", beanClass, "getArticleDate", null);
      _articleDate.setShortDescription("The date of the current article.");
      PropertyDescriptor _articleFrom = new PropertyDescriptor("articleFrom", beanClass, "getArticleFrom", "setArticleFrom");
      _articleFrom.setShortDescription("The email address of the author (for posting articles).");
      // Hidden descriptors are flagged for tools to leave out of the ordinary property sheet,
      // while scripted access through the setter still works.
      _articleFrom.setHidden(true);
      PropertyDescriptor _articleHeaders = new PropertyDescriptor("articleHeaders", beanClass, "getArticleHeaders", null);
      _articleHeaders.setShortDescription("The full headers of the article as retrieved from the server.");
      PropertyDescriptor _articleId = new PropertyDescriptor("articleId", beanClass, "getArticleId", null);
      _articleId.setShortDescription("The message-id of the current article.");
      PropertyDescriptor _articleList = new PropertyDescriptor("articleList", beanClass, "getArticleList", null);
      _articleList.setShortDescription("Collection of articles collected through GroupOverview or GroupSearch .");
      _articleList.setHidden(true);
      PropertyDescriptor _articleReferences = new PropertyDescriptor("articleReferences", beanClass, "getArticleReferences", "setArticleReferences");
      _articleReferences.setShortDescription("Articles the posted article follows up to.");
      _articleReferences.setHidden(true);
      PropertyDescriptor _articleReplyTo = new PropertyDescriptor("articleReplyTo", beanClass, "getArticleReplyTo", "setArticleReplyTo");
      _articleReplyTo.setShortDescription("The address to reply to (for posting articles).");
      _articleReplyTo.setHidden(true);
      PropertyDescriptor _articleSubject = new PropertyDescriptor("articleSubject", beanClass, "getArticleSubject", "setArticleSubject");
      _articleSubject.setShortDescription("The article subject (for posted articles).");
      _articleSubject.setHidden(true);
      PropertyDescriptor _articleText = new PropertyDescriptor("articleText", beanClass, "getArticleText", "setArticleText");
      _articleText.setShortDescription("The full text of the article (without the headers).");
      _articleText.setHidden(true);
      PropertyDescriptor _attachedFile = new PropertyDescriptor("attachedFile", beanClass, "getAttachedFile", "setAttachedFile");
      _attachedFile.setShortDescription("A file name of which the contents will be appended to ArticleText when posting articles.");
      _attachedFile.setHidden(true);
      PropertyDescriptor _checkDate = new PropertyDescriptor("checkDate", beanClass, "getCheckDate", "setCheckDate");
      _checkDate.setShortDescription("The date (format YYMMDD HHMMSS) to check for creation of new groups. If the group was created after the date specified, it is considered new.");
      _checkDate.setHidden(true);
      // Write-only: with no getter, a tool can send a command string but cannot display a current
      // value.
      PropertyDescriptor _command = new PropertyDescriptor("command", beanClass, null, "setCommand");
      _command.setShortDescription("Can be used to send additional commands directly to the server.");
      _command.setHidden(true);
      // A boolean property, so the getter is named with "is" rather than "get".
      PropertyDescriptor _connected = new PropertyDescriptor("connected", beanClass, "isConnected", "setConnected");
      _connected.setShortDescription("Shows whether the component is connected.");
      _connected.setHidden(true);
      PropertyDescriptor _currentArticle = new PropertyDescriptor("currentArticle", beanClass, "getCurrentArticle", "setCurrentArticle");
      _currentArticle.setShortDescription("The number or message-id of the current article.");
      PropertyDescriptor _currentGroup = new PropertyDescriptor("currentGroup", beanClass, "getCurrentGroup", "setCurrentGroup");
      _currentGroup.setShortDescription("The name of the current group.");
      PropertyDescriptor _firewall = new PropertyDescriptor("firewall", beanClass, "getFirewall", "setFirewall");
      _firewall.setShortDescription("A set of properties related to firewall access.");
      PropertyDescriptor _firstArticle = new PropertyDescriptor("firstArticle", beanClass, "getFirstArticle", null);
      _firstArticle.setShortDescription("The number of the first article in CurrentGroup.");
      PropertyDescriptor _groupList = new PropertyDescriptor("groupList", beanClass, "getGroupList", null);
      _groupList.setShortDescription("Collection of newsgroups listed by ListGroups or ListNewGroups .");
      _groupList.setHidden(true);
      // Read-only boolean: the idle status can be observed here but not set through this
      // descriptor.
      PropertyDescriptor _idle = new PropertyDescriptor("idle", beanClass, "isIdle", null);
      _idle.setShortDescription("The current status of the component.");
      PropertyDescriptor _lastArticle = new PropertyDescriptor("lastArticle", beanClass, "getLastArticle", null);
      _lastArticle.setShortDescription("The number of the last article in CurrentGroup .");
      PropertyDescriptor _lastReply = new PropertyDescriptor("lastReply", beanClass, "getLastReply", null);
      _lastReply.setShortDescription("The last reply from the server.");
      PropertyDescriptor _localFile = new PropertyDescriptor("localFile", beanClass, "getLocalFile", "setLocalFile");
      _localFile.setShortDescription("The path to a local file for downloading the article body.  If the file exists, it is overwritten. (optional)");
      PropertyDescriptor _localHost = new PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
      _localHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
      PropertyDescriptor _maxLines = new PropertyDescriptor("maxLines", beanClass, "getMaxLines", "setMaxLines");
      _maxLines.setShortDescription("The maximum number of message lines besides headers to retrieve.");
      _maxLines.setHidden(true);
      PropertyDescriptor _newsgroups = new PropertyDescriptor("newsgroups", beanClass, "getNewsgroups", "setNewsgroups");
      _newsgroups.setShortDescription("A comma separated list of newsgroups in which to post the article.");
      _newsgroups.setHidden(true);
      PropertyDescriptor _newsPort = new PropertyDescriptor("newsPort", beanClass, "getNewsPort", "setNewsPort");
      _newsPort.setShortDescription("The server port for NNTP (default 119).");
      _newsPort.setHidden(true);
      PropertyDescriptor _newsServer = new PropertyDescriptor("newsServer", beanClass, "getNewsServer", "setNewsServer");
      _newsServer.setShortDescription("The name or address of a news server.");
      PropertyDescriptor _organization = new PropertyDescriptor("organization", beanClass, "getOrganization", "setOrganization");
      _organization.setShortDescription("The organization of the author (for posting articles).");
      _organization.setHidden(true);
      PropertyDescriptor _otherHeaders = new PropertyDescriptor("otherHeaders", beanClass, "getOtherHeaders", "setOtherHeaders");
      _otherHeaders.setShortDescription("An RFC850 compliant string consisting of extra headers (for posting articles).");
      _otherHeaders.setHidden(true);
      // Like searchRange, this expects a "first-last" range string, e.g. "100-200".
      PropertyDescriptor _overviewRange = new PropertyDescriptor("overviewRange", beanClass, "getOverviewRange", "setOverviewRange");
      _overviewRange.setShortDescription("A range for the GroupOverview method (first-last).");
      _overviewRange.setHidden(true);
      PropertyDescriptor _parsedHeaders = new PropertyDescriptor("parsedHeaders", beanClass, "getParsedHeaders", null);
      _parsedHeaders.setShortDescription("A collection of headers returned from the last article retrieval.");
      _parsedHeaders.setHidden(true);
      PropertyDescriptor _password = new PropertyDescriptor("password", beanClass, "getPassword", "setPassword");
      _password.setShortDescription("A login password to login with in the NewsServer .");
      PropertyDescriptor _searchHeader = new PropertyDescriptor("searchHeader", beanClass, "getSearchHeader", "setSearchHeader");
      _searchHeader.setShortDescription("A header for the GroupSearch method.");
      _searchHeader.setHidden(true);
      PropertyDescriptor _searchPattern = new PropertyDescriptor("searchPattern", beanClass, "getSearchPattern", "setSearchPattern");
      _searchPattern.setShortDescription("A search pattern for the GroupSearch method.");
      _searchPattern.setHidden(true);
      PropertyDescriptor _searchRange = new PropertyDescriptor("searchRange", beanClass, "getSearchRange", "setSearchRange");
      _searchRange.setShortDescription("A range for the GroupSearch method (first-last).");
      _searchRange.setHidden(true);
      PropertyDescriptor _timeout = new PropertyDescriptor("timeout", beanClass, "getTimeout", "setTimeout");
      _timeout.setShortDescription("A timeout for the component.");
      PropertyDescriptor _user = new PropertyDescriptor("user", beanClass, "getUser", "setUser");
      _user.setShortDescription("A user id to login as in the NewsServer .");

      // The array order is the order tools receive the properties in. About and RuntimeLicense are
      // built first but placed last, after the alphabetical list.
      return new PropertyDescriptor[] { _articleCount, _articleDate, _articleFrom, _articleHeaders, _articleId, _articleList, _articleReferences, _articleReplyTo, _articleSubject, _articleText, _attachedFile, _checkDate, _command, _connected, _currentArticle, _currentGroup, _firewall, _firstArticle, _groupList, _idle, _lastArticle, _lastReply, _localFile, _localHost, _maxLines, _newsgroups, _newsPort, _newsServer, _organization, _otherHeaders, _overviewRange, _parsedHeaders, _password, _searchHeader, _searchPattern, _searchRange, _timeout, _user, _about, _runtimeLicense };
    }

    catch (IntrospectionException e) {
      // A failure on any single descriptor lands here, so none of the descriptors are returned.
      e.printStackTrace();
      // Under the SimpleBeanInfo contract, null tells the Introspector to fall back to its own
      // reflective analysis of Nntp. The custom editors and descriptions are then lost.
      return null;
    }
  }

/**
 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError carrying the
 * same message, so the method can be called inside field initialisers and conditional expressions.
 * That error is not caught by the IntrospectionException handler above.
 */
public static Class classForName(String className) {
  try {
    return Class.forName(className);
  } catch (ClassNotFoundException x) {
    throw new NoClassDefFoundError(x.getMessage());
  }
}

}
