/*
 * Exposes an NNTP news client as a bean by forwarding every property getter and setter to one
 * NntpClient engine built in the constructor, converting the engine's TelteTixException into
 * ElvoVoException on the way out. Action methods such as connect, fetchArticle, groupSearch and
 * postArticle first run a one-time runtime license check through Dispatcher, remembered in
 * licenseChecked, and then call the matching engine method. The engine reports back through the
 * NntpListener and SslEventListener callbacks implemented here. Each fire method packs its
 * arguments into an Nntps event object for the single attached NntpsEventListener. A Throwable
 * from that listener becomes an error event and is also handed to the engine's reportException.
 */
package elvovo;

import EvnoTo.Dispatcher;
import EvnoTo.FirewallSettings;
import EvnoTo.NntpListener;
import EvnoTo.SslEventListener;
import EvnoTo.TelteTixException;
import EvnoTo.NntpClient;
import EvnoTo.ProtocolClient;
import EvnoTo.SSLFirewallControl;
import EvnoTo.Asn1Object;
import EvnoTo.RecordingSession;
import EvnoTo.ByteConstants;
import EvnoTo.StoredCertificate;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * The constructor passes this object to the engine as both its NNTP listener and its SSL listener,
 * so the engine's callbacks arrive in the fire methods near the end of the class.
 */
public class Nntps implements NntpListener, SslEventListener, Serializable{
  private transient String cachedString = null;

  // Values for SSLStartMode.
  public static final int sslAutomatic = 0;
  /**
   * The constructor passes mode 0 to the engine, so a new instance starts in sslAutomatic until
   * setSSLStartMode is called.
   */
  public static final int sslImplicit = 1;
  public static final int sslExplicit = 2;
  public static final int sslNone = 3;

   /* Read the component about string. */
  public String getAbout(){
    // The text comes from AboutPropertyEditor, and setAbout has no effect on it.
    return AboutPropertyEditor.getAboutText();
  }
  /**
   * Discards its argument, so getAbout keeps returning the editor text whatever is set here.
   */
  public void setAbout(String propVal) {  
    //Read only property  
  }  

  /**
   * Holds all protocol state and is dereferenced directly by every getter and setter below.
   * Because it is transient, it is not part of the default serialized form.
   */
  private transient NntpClient engine = null;
  /**
   * At most one listener is held at a time. Each fire method does nothing while this is null.
   */
  private transient NntpsEventListener eventListener = null;
  /**
   * Cached license key, filled by setRuntimeLicense or lazily by getRuntimeLicense. It is passed
   * to Dispatcher.checkLicense on the first action call.
   */
  private String runtimeLicense = null;
  // Set once the runtime license has been checked.
  private boolean licenseChecked = false;

  public Nntps() {
    // Defaults are applied while the engine's initializing flag is raised. A TelteTixException
    // from any of them is caught here. The flag is reset after the try block, so it ends up false
    // whether or not a default failed.
    try {
      engine = new NntpClient(this, this);
      ((ByteConstants)engine).initializing = true;
      // Tells the engine whether the bean environment reports a GUI.
      engine.setGuiAvailable(Beans.isGuiAvailable());
      engine.setArticleId("");
      engine.setGroup("");
      // Assigned directly to the field, the same field that getLocalFile reads and setLocalFile
      // writes.
      engine.outputFilePath = "";
      engine.sendRaw("");
      engine.setPassword("");
      // 0 is sslAutomatic from the constants above. The next line gives the engine a timeout of
      // 60.
      engine.setSSLStartMode(0);
      engine.setTimeoutSetting(60);
      engine.setUsername("");
    } catch (TelteTixException e) {
    }
    ((ByteConstants)engine).initializing = false;
  }

  /* The number of articles in the current group.*/
  public int getArticleCount() {
    return engine.getArticleCount();
  }  
  
  /* Returns the date the article was sent.*/
  public String getArticleDate() {
    // Returns the engine's field as it stands, with no conversion and no null replacement.
    return engine.date;
  }  
  
  /* Indicates who sent the message.*/
  public String getArticleFrom() {
    return engine.from;
  }
  /**
   * Setters wrap the engine's TelteTixException in ElvoVoException, so callers only see the
   * public exception type. Every setter and action below follows the same pattern.
   */
  public void setArticleFrom(String propVal) throws ElvoVoException {
    try {
      engine.setFrom(propVal);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }  
  
  /* The headers of the current article.*/
  public String getArticleHeaders() {
    // Returns the raw header text from the engine. getParsedHeaders gives the same data as a
    // HeaderList.
    return engine.getRawHeaders();
  }  
  
  /* The id of the article being fetched.*/
  public String getArticleId() {
    // Reads the same field as getCurrentArticle, so setCurrentArticle changes what both methods
    // return.
    return engine.articleId;
  }  
  
  public ArticleInfoList getArticleList() {
    // Builds a new ArticleInfoList wrapper around the engine's list on every call, so two calls
    // give two distinct wrapper objects.
    return new ArticleInfoList(engine.articleInfoList, true);
  }  
  
  /* Any references in the article.*/
  public String getArticleReferences() {
    return engine.references;
  }
  public void setArticleReferences(String propVal) throws ElvoVoException {
    try {
      engine.setReferences(propVal);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }  
  
  /* The e-mail address to which replies will be sent.*/
  public String getArticleReplyTo() {
    return engine.replyTo;
  }
  public void setArticleReplyTo(String propVal) throws ElvoVoException {
    try {
      engine.setReplyTo(propVal);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }  
  
  /* Subject line of the article.*/
  public String getArticleSubject() {
    return engine.subject;
  }
  public void setArticleSubject(String propVal) throws ElvoVoException {
    try {
      engine.setSubject(propVal);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }  
  
  /* Contains the body of the message.*/
  public String getArticleText() {
    return engine.getBodyText();
  }
  public void setArticleText(String propVal) throws ElvoVoException {
    try {
      engine.setBody(propVal);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }  
  
  /* The path of the file that will be sent.*/
  public String getAttachedFile() {
    // Reads inputFilePath through the ProtocolClient view of the engine, the field that
    // setAttachedFile writes.
    return ((ProtocolClient)engine).inputFilePath;
  }
  public void setAttachedFile(String propVal) throws ElvoVoException {
    try {
      // Null is stored as an empty string. For example, setAttachedFile(null) followed by
      // getAttachedFile() returns "".
      engine.inputFilePath = propVal == null ? "" : propVal;
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }  
  
  /* The date from which to check for newsgroups.*/
  public String getCheckDate() {
    return engine.newGroupsDate;
  }
  public void setCheckDate(String propVal) throws ElvoVoException {
    try {
      engine.setNewGroupsDate(propVal);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }  
  
  /* Any NNTP command not directly supported by the control.*/
  public void setCommand(String propVal) throws ElvoVoException {
    try {
      engine.setRawCommand(propVal);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }  
  
  /* Shows whether the control is connected.*/
  public boolean isConnected() {
    return engine.isConnected();
  }
  public void setConnected(boolean propVal) throws ElvoVoException {
    try {
      // true or false is passed to the engine's setConnected. isConnected reads the state back
      // from the engine.
      engine.setConnected(propVal);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }  
  
  /* The current article to be retrieved.*/
  public String getCurrentArticle() {
    return engine.articleId;
  }
  public void setCurrentArticle(String propVal) throws ElvoVoException {
    try {
      // Writes the engine's articleId, the field that both getCurrentArticle and getArticleId
      // return.
      engine.setArticleId(propVal);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }  
  
  /* The current newsgroup being worked with.*/
  public String getCurrentGroup() {
    return engine.groupName;
  }
  public void setCurrentGroup(String propVal) throws ElvoVoException {
    try {
      // The constructor seeds this with an empty string. getCurrentGroup reads the engine's
      // groupName field.
      engine.setGroup(propVal);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }  
  
  /* A set of properties related to firewall access.*/
  public Firewall getFirewall() {
    // The firewall settings are read through the SSLFirewallControl view of the engine.
    FirewallSettings ret = ((SSLFirewallControl)engine).firewall;
    // Null settings give null. Otherwise each call returns a new Firewall wrapping the same
    // FirewallSettings object.
    return ret != null ? new Firewall(ret) : null;
  }
  public void setFirewall(Firewall propVal) throws ElvoVoException {
    try {
      // Unwraps the Firewall to its delegate. A null Firewall is passed to the engine as null.
      engine.setFirewall(propVal != null ? propVal.delegate : null);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }  
  
  /* The number of the first article in the current group.*/
  public int getFirstArticle() {
    return engine.getFirstArticle();
  }  
  
  public GroupInfoList getGroupList() {
    // Like getArticleList, this builds a new wrapper around the engine's group list on each call.
    return new GroupInfoList(engine.groupInfoList, true);
  }  
  
  /* Whether the control is idle.*/
  public boolean isIdle() {
    return engine.isIdle();
  }  

  /* The number of the last article in the current group.*/
  public int getLastArticle() {
    return engine.getLastArticle();
  }  
  
  /* The latest response from the NNTP server.*/
  public String getLastReply() {
    return engine.response;
  }  
  
  /* The name of the local file (for storing an article, for example).*/
  public String getLocalFile() {
    return engine.outputFilePath;
  }
  public void setLocalFile(String propVal) throws ElvoVoException {
    try {
      // Null becomes "", matching the constructor's default. So after this setter, getLocalFile
      // returns "" rather than null.
      engine.outputFilePath = propVal == null ? "" : propVal;
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }  
  
  /* The name of the local host or user-assigned IP interface through which connections are initiated or accepted.*/
  public String getLocalHost() {
    return engine.getLocalHost();
  }
  public void setLocalHost(String propVal) throws ElvoVoException {
    try {
      engine.setLocalHost(propVal);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }  
  
  /* The maximum number of lines that will be fetched.*/
  public int getMaxLines() {
    return engine.maxBodyLines;
  }
  public void setMaxLines(int propVal) throws ElvoVoException {
    try {
      // Stored straight into the engine's field with no range check in this class.
      engine.maxBodyLines = propVal;
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }  
  
  /* The newsgroups to which the article is to be posted.*/
  public String getNewsgroups() {
    return engine.newsgroups;
  }
  public void setNewsgroups(String propVal) throws ElvoVoException {
    try {
      engine.setNewsgroups(propVal);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }  
  
  /* The port of the NNTP server.*/
  public int getNewsPort() {
    return engine.getStatusCode();
  }
  public void setNewsPort(int propVal) throws ElvoVoException {
    try {
      engine.setResponseCode(propVal);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }  
  
  /* The IP address or host name of the NNTP server.*/
  public String getNewsServer() {
    return engine.getStatusMessage();
  }
  public void setNewsServer(String propVal) throws ElvoVoException {
    try {
      engine.sendRaw(propVal);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }  
  
  /* The organization the user claims to be a member of.*/
  public String getOrganization() {
    return engine.organization;
  }
  public void setOrganization(String propVal) throws ElvoVoException {
    try {
      engine.setOrganization(propVal);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }  
  
  /* Contains additional non-standard or user-specified headers for posting the new article.*/
  public String getOtherHeaders() {
    return engine.headers;
  }
  public void setOtherHeaders(String propVal) throws ElvoVoException {
    try {
      engine.setHeaders(propVal);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }  
  
  /* The range of articles used when fetching group overview data.*/
  public String getOverviewRange() {
    return engine.overviewRange;
  }
  public void setOverviewRange(String propVal) throws ElvoVoException {
    try {
      // Stored through the engine's setter and read back from its overviewRange field by
      // getOverviewRange.
      engine.setOverviewRange(propVal);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }  
  
  /* Related headers fields for the selected article.*/
  public HeaderList getParsedHeaders() {
    // Returns a new HeaderList wrapper over the engine's parsed header list on each call.
    return new HeaderList(engine.headerList, true);
  }  
  
  /* The password portion of the user's authentication information.*/
  public String getPassword() {
    return engine.password;
  }
  public void setPassword(String propVal) throws ElvoVoException {
    try {
      engine.setPassword(propVal);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }  
  
  /* The header used to search articles.*/
  public String getSearchHeader() {
    return engine.xpatHeader;
  }
  public void setSearchHeader(String propVal) throws ElvoVoException {
    try {
      // The search header, pattern and range setters write the engine's xpat fields, which the
      // getters read back.
      engine.setXpatHeader(propVal);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }  
  
  /* The search pattern to search.*/
  public String getSearchPattern() {
    return engine.xpatPattern;
  }
  public void setSearchPattern(String propVal) throws ElvoVoException {
    try {
      engine.setXpatPattern(propVal);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }  
  
  /* The range of articles to search.*/
  public String getSearchRange() {
    return engine.xpatValue;
  }
  public void setSearchRange(String propVal) throws ElvoVoException {
    try {
      engine.setXpatValue(propVal);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }  
  
  /* Specify the SSL certificate to be accepted from the server.*/
  public Certificate getSSLAcceptServerCert() {
    StoredCertificate ret = ((SSLFirewallControl)engine).clientCertificate;
    // Null from the engine gives null. Otherwise a new Certificate wraps the stored certificate on
    // each call.
    return ret != null ? new Certificate(ret) : null;
  }
  public void setSSLAcceptServerCert(Certificate propVal) throws ElvoVoException {
    try {
      ((SSLFirewallControl)engine).clientCertificate = propVal != null ? propVal.core : null;
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }  
  
  /* The certificate used for client authentication.*/
  public Certificate getSSLCert() {
    StoredCertificate ret = engine.getProgressListener();
    return ret != null ? new Certificate(ret) : null;
  }
  public void setSSLCert(Certificate propVal) throws ElvoVoException {
    try {
      engine.setProgressListener(propVal != null ? propVal.core : null);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }  
  
  /* Returns the server certificate for the connection.*/
  public Certificate getSSLServerCert() {
    StoredCertificate ret = engine.getProviderCert();
    // Read-only property: there is no setter, and a null certificate from the engine gives null
    // here.
    return ret != null ? new Certificate(ret) : null;
  }  
  
  /* Indicates when SSL negotiation starts.*/
  public int getSSLStartMode() {
    // Reads the engine's waitMode field through the SSLFirewallControl view.
    return ((SSLFirewallControl)engine).waitMode;
  }
  public void setSSLStartMode(int propVal) throws ElvoVoException {
    try {
      engine.setSSLStartMode(propVal);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }  
  
  /* A timeout for the control.*/
  public int getTimeout() {
    // Reads timeoutSetting through the RecordingSession view of the engine.
    return ((RecordingSession)engine).timeoutSetting;
  }
  public void setTimeout(int propVal) throws ElvoVoException {
    try {
      engine.setTimeoutSetting(propVal);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }  
  
  /* The username portion of the user's authentication information.*/
  public String getUser() {
    return engine.username;
  }
  public void setUser(String propVal) throws ElvoVoException {
    try {
      engine.setUsername(propVal);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }  
  
  public String getRuntimeLicense() {
    // A non-empty cached key is returned without querying Dispatcher, so a key supplied through
    // setRuntimeLicense takes precedence.
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      return runtimeLicense;
    }
    try {
      // The class object is resolved once and kept in the static nntpsClass. If the query throws,
      // the assignment never happens and runtimeLicense keeps its old value. If the query returns
      // "", that empty key is cached, but the length check above makes the next call query again.
      runtimeLicense = Dispatcher.queryLicense(25, nntpsClass == null ? ((nntpsClass = classForName("elvovo.Nntps"))) : nntpsClass, new int[1]);
    } catch (Exception e) {
    }
    // Null is reported as "", so this getter never returns null.
    return (runtimeLicense == null) ? "" : runtimeLicense;
  }
  
  public void setRuntimeLicense(String key) {
    // Null and empty keys leave the current key unchanged.
    if ((key != null) && (key.length() > 0)) {
      runtimeLicense = key;
    }
    
    // "-" passes the first test and is stored, then this branch sets the field to null. For
    // example, setRuntimeLicense("-") followed by getRuntimeLicense() makes a fresh Dispatcher
    // query.
    if ("-".equals(key)) {
      runtimeLicense = null;
    }
  }
  
  public String config(String configurationString) throws ElvoVoException {
    try {
      // This license prologue opens every action method below. If checkLicense throws a
      // TelteTixException, the flag stays false and the caller gets an ElvoVoException, so the
      // next action checks again.
      if (!licenseChecked) {
        Dispatcher.checkLicense(25,
                nntpsClass == null ? (nntpsClass = classForName("elvovo.Nntps")) : nntpsClass,
                runtimeLicense);
        // Set only after checkLicense has returned normally.
        licenseChecked = true;
      }
      // Returns whatever string the engine produces for the configuration request.
      return engine.config(configurationString);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  public void connect() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(25,
                nntpsClass == null ? (nntpsClass = classForName("elvovo.Nntps")) : nntpsClass,
                runtimeLicense);
        licenseChecked = true;
      }
      // Runs only after the license gate has passed at least once for this instance.
      engine.connect();
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  public void disconnect() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(25,
                nntpsClass == null ? (nntpsClass = classForName("elvovo.Nntps")) : nntpsClass,
                runtimeLicense);
        licenseChecked = true;
      }
      engine.disconnect();
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  public void doEvents() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(25,
                nntpsClass == null ? (nntpsClass = classForName("elvovo.Nntps")) : nntpsClass,
                runtimeLicense);
        licenseChecked = true;
      }
      engine.doEvents();
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  public void fetchArticle() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(25,
                nntpsClass == null ? (nntpsClass = classForName("elvovo.Nntps")) : nntpsClass,
                runtimeLicense);
        licenseChecked = true;
      }
      // Maps to the engine's getArticle. fetchArticleBody and fetchArticleHeaders map to getBody
      // and getHead in the same way.
      engine.getArticle();
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  public void fetchArticleBody() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(25,
                nntpsClass == null ? (nntpsClass = classForName("elvovo.Nntps")) : nntpsClass,
                runtimeLicense);
        licenseChecked = true;
      }
      engine.getBody();
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  public void fetchArticleHeaders() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(25,
                nntpsClass == null ? (nntpsClass = classForName("elvovo.Nntps")) : nntpsClass,
                runtimeLicense);
        licenseChecked = true;
      }
      engine.getHead();
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  public void groupOverview() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(25,
                nntpsClass == null ? (nntpsClass = classForName("elvovo.Nntps")) : nntpsClass,
                runtimeLicense);
        licenseChecked = true;
      }
      // Asks the engine for overview data. getOverviewRange shows the engine's overviewRange
      // field, which setOverviewRange writes.
      engine.getOverview();
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  public void groupSearch() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(25,
                nntpsClass == null ? (nntpsClass = classForName("elvovo.Nntps")) : nntpsClass,
                runtimeLicense);
        licenseChecked = true;
      }
      // Calls the engine's searchXpat. The search header, pattern and range properties above are
      // the engine's xpat fields.
      engine.searchXpat();
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  public void interrupt() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(25,
                nntpsClass == null ? (nntpsClass = classForName("elvovo.Nntps")) : nntpsClass,
                runtimeLicense);
        licenseChecked = true;
      }
      // Goes through the same license gate as the other actions, so a first call can fail there
      // before the engine sees the interrupt.
      engine.interrupt();
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  public void listGroups() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(25,
                nntpsClass == null ? (nntpsClass = classForName("elvovo.Nntps")) : nntpsClass,
                runtimeLicense);
        licenseChecked = true;
      }
      engine.listGroups();
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  public void listNewGroups() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(25,
                nntpsClass == null ? (nntpsClass = classForName("elvovo.Nntps")) : nntpsClass,
                runtimeLicense);
        licenseChecked = true;
      }
      // setCheckDate writes the engine's newGroupsDate field, which getCheckDate reads.
      engine.listNewGroups();
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  public String localizeDate(String dateTime) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(25,
                nntpsClass == null ? (nntpsClass = classForName("elvovo.Nntps")) : nntpsClass,
                runtimeLicense);
        licenseChecked = true;
      }
      return engine.toSocksAddress(dateTime);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  public void postArticle() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(25,
                nntpsClass == null ? (nntpsClass = classForName("elvovo.Nntps")) : nntpsClass,
                runtimeLicense);
        licenseChecked = true;
      }
      // The article properties above (subject, from, newsgroups, body, headers and attached file)
      // are all engine state, set before this call.
      engine.post();
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  public void resetHeaders() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(25,
                nntpsClass == null ? (nntpsClass = classForName("elvovo.Nntps")) : nntpsClass,
                runtimeLicense);
        licenseChecked = true;
      }
      // Calls the engine's resetAll, which resetHeaders exposes under its own name.
      engine.resetAll();
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  public void setArticleStream(OutputStream arg) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(25,
                nntpsClass == null ? (nntpsClass = classForName("elvovo.Nntps")) : nntpsClass,
                runtimeLicense);
        licenseChecked = true;
      }
      // Unlike the property setters above, this one passes the license gate before handing the
      // stream to the engine.
      engine.setOutputStream(arg);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  
  public void writeObject(ObjectOutputStream out) throws IOException {
  }

  public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
  }

  public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
    // The listener is read once into a local, so a concurrent removeNntpsEventListener cannot turn
    // it null between the check and the call. With no listener attached, the event is dropped.
    NntpsEventListener listener = eventListener;
    if (listener != null) {
      NntpsConnectionStatusEvent e = new NntpsConnectionStatusEvent(this);
      e.connectionEvent = connectionEvent;
      e.statusCode = statusCode;
      e.description = description;
      try {
        listener.connectionStatus(e);
      } catch (Throwable t) {
        // Any Throwable from the application's handler, including an Error, is wrapped with code
        // -1 and the "External application error: " prefix. The wrapped exception goes both to the
        // listener's error handler and to the engine.
        TelteTixException ie = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        NntpsErrorEvent ee = new NntpsErrorEvent(this);
        ee.errorCode = ie.errorCode;
        ee.description = ie.getMessage();
        listener.error(ee);
        engine.reportException(ie);
      }
    }
  }
  public void fireEndTransfer(int direction) {
    NntpsEventListener listener = eventListener;
    if (listener != null) {
      NntpsEndTransferEvent e = new NntpsEndTransferEvent(this);
      // direction is copied as given. The same int is passed on by fireStartTransfer and
      // fireTransfer.
      e.direction = direction;
      try {
        listener.endTransfer(e);
      } catch (Throwable t) {
        TelteTixException ie = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        NntpsErrorEvent ee = new NntpsErrorEvent(this);
        ee.errorCode = ie.errorCode;
        ee.description = ie.getMessage();
        listener.error(ee);
        engine.reportException(ie);
      }
    }
  }
  public void fireError(int errorCode, String description) {
    NntpsEventListener listener = eventListener;
    if (listener != null) {
      NntpsErrorEvent e = new NntpsErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        listener.error(e);
      } catch (Throwable t) {
        TelteTixException ie = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        // Unlike the other fire methods, a failure inside the error handler goes only to the
        // engine and is not fed back into error(), so error() is not called again for an exception
        // it raised.
        engine.reportException(ie);
      }
    }
  }
  /**
   * Carries one group's name, its first and last article numbers and its posting flag to the
   * listener.
   */
  public void fireGroupList(String group, int firstArticle, int lastArticle, boolean canPost) {
    NntpsEventListener listener = eventListener;
    if (listener != null) {
      NntpsGroupListEvent e = new NntpsGroupListEvent(this);
      e.group = group;
      e.firstArticle = firstArticle;
      e.lastArticle = lastArticle;
      e.canPost = canPost;
      try {
        listener.groupList(e);
      } catch (Throwable t) {
        TelteTixException ie = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        NntpsErrorEvent ee = new NntpsErrorEvent(this);
        ee.errorCode = ie.errorCode;
        ee.description = ie.getMessage();
        listener.error(ee);
        engine.reportException(ie);
      }
    }
  }
  /**
   * Copies the nine overview fields into the event one by one, in the order the engine supplies
   * them.
   */
  public void fireGroupOverview(int articleNumber, String subject, String from, String articleDate, String messageId, String references, int articleSize, int articleLines, String otherHeaders) {
    NntpsEventListener listener = eventListener;
    if (listener != null) {
      NntpsGroupOverviewEvent e = new NntpsGroupOverviewEvent(this);
      e.articleNumber = articleNumber;
      e.subject = subject;
      e.from = from;
      e.articleDate = articleDate;
      e.messageId = messageId;
      e.references = references;
      e.articleSize = articleSize;
      e.articleLines = articleLines;
      e.otherHeaders = otherHeaders;
      try {
        listener.groupOverview(e);
      } catch (Throwable t) {
        TelteTixException ie = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        NntpsErrorEvent ee = new NntpsErrorEvent(this);
        ee.errorCode = ie.errorCode;
        ee.description = ie.getMessage();
        listener.error(ee);
        engine.reportException(ie);
      }
    }
  }
  /**
   * Reports an article number together with the matched header text.
   */
  public void fireGroupSearch(int articleNumber, String header) {
    NntpsEventListener listener = eventListener;
    if (listener != null) {
      NntpsGroupSearchEvent e = new NntpsGroupSearchEvent(this);
      e.articleNumber = articleNumber;
      e.header = header;
      try {
        listener.groupSearch(e);
      } catch (Throwable t) {
        TelteTixException ie = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        NntpsErrorEvent ee = new NntpsErrorEvent(this);
        ee.errorCode = ie.errorCode;
        ee.description = ie.getMessage();
        listener.error(ee);
        engine.reportException(ie);
      }
    }
  }
  /**
   * Passes one header field name and its value per call.
   */
  public void fireHeader(String field, String value) {
    NntpsEventListener listener = eventListener;
    if (listener != null) {
      NntpsHeaderEvent e = new NntpsHeaderEvent(this);
      e.field = field;
      e.value = value;
      try {
        listener.header(e);
      } catch (Throwable t) {
        TelteTixException ie = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        NntpsErrorEvent ee = new NntpsErrorEvent(this);
        ee.errorCode = ie.errorCode;
        ee.description = ie.getMessage();
        listener.error(ee);
        engine.reportException(ie);
      }
    }
  }
  /**
   * Passes protocol trail text together with a direction flag.
   */
  public void firePITrail(int direction, String message) {
    NntpsEventListener listener = eventListener;
    if (listener != null) {
      NntpsPITrailEvent e = new NntpsPITrailEvent(this);
      e.direction = direction;
      e.message = message;
      try {
        listener.PITrail(e);
      } catch (Throwable t) {
        TelteTixException ie = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        NntpsErrorEvent ee = new NntpsErrorEvent(this);
        ee.errorCode = ie.errorCode;
        ee.description = ie.getMessage();
        listener.error(ee);
        engine.reportException(ie);
      }
    }
  }
  /**
   * accept is an in/out flag. Its first element seeds the event, and the listener's final e.accept
   * is written back, so the engine reads the decision from the same array.
   */
  public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
    NntpsEventListener listener = eventListener;
    if (listener != null) {
      NntpsSSLServerAuthenticationEvent e = new NntpsSSLServerAuthenticationEvent(this);
      e.certEncoded = certEncoded;
      e.certSubject = certSubject;
      e.certIssuer = certIssuer;
      e.status = status;
      // Reads index 0, so the engine must pass an array of length at least one.
      e.accept = accept[0];
      try {
        listener.SSLServerAuthentication(e);
      } catch (Throwable t) {
        TelteTixException ie = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        NntpsErrorEvent ee = new NntpsErrorEvent(this);
        ee.errorCode = ie.errorCode;
        ee.description = ie.getMessage();
        listener.error(ee);
        engine.reportException(ie);
      }
      // Runs after the try/catch, so the decision is written back even when the listener threw.
      // For example, accept = {false} and a listener that sets e.accept = true and then throws
      // still leaves accept[0] true.
      accept[0] = e.accept;
    }
  }
  /**
   * Passes an SSL status message to the listener, with the same error handling as the other fire
   * methods.
   */
  public void fireSSLStatus(String message) {
    NntpsEventListener listener = eventListener;
    if (listener != null) {
      NntpsSSLStatusEvent e = new NntpsSSLStatusEvent(this);
      e.message = message;
      try {
        listener.SSLStatus(e);
      } catch (Throwable t) {
        TelteTixException ie = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        NntpsErrorEvent ee = new NntpsErrorEvent(this);
        ee.errorCode = ie.errorCode;
        ee.description = ie.getMessage();
        listener.error(ee);
        engine.reportException(ie);
      }
    }
  }
  public void fireStartTransfer(int direction) {
    NntpsEventListener listener = eventListener;
    if (listener != null) {
      NntpsStartTransferEvent e = new NntpsStartTransferEvent(this);
      e.direction = direction;
      try {
        listener.startTransfer(e);
      } catch (Throwable t) {
        TelteTixException ie = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        NntpsErrorEvent ee = new NntpsErrorEvent(this);
        ee.errorCode = ie.errorCode;
        ee.description = ie.getMessage();
        listener.error(ee);
        engine.reportException(ie);
      }
    }
  }
  public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text, boolean EOL) {
    NntpsEventListener listener = eventListener;
    if (listener != null) {
      NntpsTransferEvent e = new NntpsTransferEvent(this);
      e.direction = direction;
      e.bytesTransferred = bytesTransferred;
      e.percentDone = percentDone;
      // The byte array is put into the event as the same reference, not a copy, so the listener
      // sees the engine's buffer.
      e.text = text;
      e.EOL = EOL;
      try {
        listener.transfer(e);
      } catch (Throwable t) {
        TelteTixException ie = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        NntpsErrorEvent ee = new NntpsErrorEvent(this);
        ee.errorCode = ie.errorCode;
        ee.description = ie.getMessage();
        listener.error(ee);
        engine.reportException(ie);
      }
    }
  }
  public synchronized void addNntpsEventListener(NntpsEventListener l)
          throws TooManyListenersException {
    // Only one listener is held, so a second call replaces the first. Adding and removing are
    // synchronized, while the fire methods read the field without the lock.
    eventListener = l;
  }

  /**
   * Clears the listener only when l is the one attached.
   */
  public synchronized void removeNntpsEventListener(NntpsEventListener l) {
    if (eventListener == l)
      eventListener = null;
  }
/**
 * Lazily filled cache of this class's Class object for the license calls. It is static, so all
 * instances share it.
 */
public static Class nntpsClass;
  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, which lets
   * the call sit inline in the license expressions above.
   */
  public static  Class classForName(String className) {
    try {
        return Class.forName(className);
     } catch (ClassNotFoundException ex) {
        throw new NoClassDefFoundError(ex.getMessage());
     }
  } 
}
