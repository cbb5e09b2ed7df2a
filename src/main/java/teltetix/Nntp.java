/*
 * Exposes an NNTP client engine as a serializable JavaBean. Each property getter reads an engine
 * field or accessor, and each setter calls the matching engine setter, turning any
 * MiteRex.ControlException into a TelteTixException. The action methods run a license verification
 * guarded by licenseChecked, then call one engine operation; the shared flag means only the first
 * successful check across all of them does real work. The fire* methods pack their arguments into
 * event objects for the single registered NntpEventListener. If the listener throws, the failure
 * is routed to its error handler and to engine.reportError.
 */
package teltetix;

import MiteRex.LicenseChecker;
import java.beans.Beans;
import java.io.OutputStream;

/**
 * Bean wrapper that forwards every property and method to the one engine built in the constructor,
 * rethrowing engine exceptions as TelteTixException.
 */
public class Nntp implements MiteRex.NntpBean, java.io.Serializable {
  private transient String cachedText;

  /**
   * Every property and action is delegated to this engine, which the constructor creates. Being
   * transient, it is left out of default serialization.
   */
  private transient MiteRex.NntpClient engine;

  /**
   * The one listener the fire* methods deliver to. While it is null, events are dropped before any
   * event object is built.
   */
  private transient NntpEventListener eventListener;

  /**
   * Key handed to LicenseChecker.verifyLicense. It is set by setRuntimeLicense or filled lazily by
   * getRuntimeLicense; null means none has been stored yet.
   */
  private String runtimeLicense;

  /**
   * Set to true only after verifyLicense returns normally. Once it is true, every action method
   * skips the check for this instance.
   */
  private boolean licenseChecked;

  /**
   * The About text comes from AboutPropertyEditor, not from the engine.
   */
  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }

  /**
   * Assignments to About are discarded, so the property stays read-only in effect.
   */
  public void setAbout(String value) {}

  /**
   * Cached Class object for teltetix.Nntp, loaded on first use by the license calls. It is static,
   * so all instances share it.
   */
  public static Class nntpClass;

  /**
   * Builds the engine with this bean as both constructor arguments, then pushes the default
   * property values through the engine's own setters.
   */
  public Nntp() {
    cachedText = null;
    engine = null;
    eventListener = null;
    runtimeLicense = null;
    licenseChecked = false;

    try {
      engine = new MiteRex.NntpClient(this, this);
      // flag stays raised while the defaults below are applied
      ((MiteRex.ProtocolBase) engine).initializing = true;
      // Passes through whether java.beans reports that a GUI is available.
      engine.setGuiAvailable(Beans.isGuiAvailable());
      engine.setArticleId("");
      engine.setGroup("");
      engine.setOutputFile("");
      engine.setRemoteHost("");
      engine.setPassword("");
      // The default timeout of 60 goes through the same engine setter that setTimeout uses.
      engine.setTimeout(60);
      engine.setUser("");
    }
    catch(MiteRex.ControlException ie) {}
    ((MiteRex.ProtocolBase) engine).initializing = false;
  }

  /**
   * Read-only counters such as this one read engine fields directly, with no copying or checking.
   */
  public int getArticleCount() {
    return engine.articleCount;
  }

  public String getArticleDate() {
    return engine.articleDate;
  }

  public String getArticleFrom() {
    return engine.from;
  }

  /**
   * Every plain setter follows this pattern: call the engine setter and, if it throws
   * ControlException, throw a TelteTixException built from it.
   */
  public void setArticleFrom(String value) throws TelteTixException {
    try {
      engine.setFrom(value);
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  /**
   * The header text comes from engine.getHeaderText() rather than from a stored field.
   */
  public String getArticleHeaders() {
    return engine.getHeaderText();
  }

  /**
   * ArticleId reads engine.messageId, while CurrentArticle reads engine.articleId; the two are
   * separate engine fields.
   */
  public String getArticleId() {
    return engine.messageId;
  }

  /**
   * Each call wraps the engine's list in a new ArticleInfoList, so two calls never return the same
   * object.
   */
  public ArticleInfoList getArticleList() {
    return new ArticleInfoList(engine.articleInfoList, true);
  }

  public String getArticleReferences() {
    return engine.references;
  }

  public void setArticleReferences(String value) throws TelteTixException {
    try {
      engine.setReferences(value);
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  public String getArticleReplyTo() {
    return engine.replyTo;
  }

  public void setArticleReplyTo(String value) throws TelteTixException {
    try {
      engine.setReplyTo(value);
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  public String getArticleSubject() {
    return engine.subject;
  }

  public void setArticleSubject(String value) throws TelteTixException {
    try {
      engine.setSubject(value);
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  /**
   * The body is read with getBodyText() and written with setBody(), not through a shared field.
   */
  public String getArticleText() {
    return engine.getBodyText();
  }

  public void setArticleText(String value) throws TelteTixException {
    try {
      engine.setBody(value);
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  /**
   * AttachedFile maps to the engine's inputFile field and setInputFile setter.
   */
  public String getAttachedFile() {
    return engine.inputFile;
  }

  public void setAttachedFile(String value) throws TelteTixException {
    try {
      engine.setInputFile(value);
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  /**
   * CheckDate maps to the engine's newGroupsDate field and setNewGroupsDate setter.
   */
  public String getCheckDate() {
    return engine.newGroupsDate;
  }

  public void setCheckDate(String value) throws TelteTixException {
    try {
      engine.setNewGroupsDate(value);
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  /**
   * Write-only property: each assignment sends the value once through engine.sendRawCommand, and
   * there is no matching getter.
   */
  public void setCommand(String value) throws TelteTixException {
    try {
      engine.sendRawCommand(value);
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  public boolean isConnected() {
    return engine.isConnected();
  }

  /**
   * Passing true calls engine.connect and false calls engine.disconnect. The getter instead asks
   * engine.isConnected().
   */
  public void setConnected(boolean value) throws TelteTixException {
    try {
      if (value) engine.connect(); else engine.disconnect();
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  /**
   * CurrentArticle is the engine's articleId. The constructor also resets it through setArticleId.
   */
  public String getCurrentArticle() {
    return engine.articleId;
  }

  public void setCurrentArticle(String value) throws TelteTixException {
    try {
      engine.setArticleId(value);
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  public String getCurrentGroup() {
    return engine.currentGroup;
  }

  public void setCurrentGroup(String value) throws TelteTixException {
    try {
      engine.setGroup(value);
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  /**
   * Each call wraps engine.firewall in a new Firewall, or returns null when the engine field is
   * null.
   */
  public Firewall getFirewall() {
    MiteRex.Endpoint sfield = engine.firewall;
    return sfield != null ? new Firewall(sfield) : null;
  }

  public void setFirewall(Firewall value) throws TelteTixException {
    try {
      // A null argument clears the engine firewall. Otherwise the wrapper's delegate endpoint is
      // handed to the engine.
      engine.setFirewall(value != null ? value.delegate : null);
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  public int getFirstArticle() {
    return engine.firstArticle;
  }

  /**
   * As with the article list, each call builds a new GroupInfoList wrapper.
   */
  public GroupInfoList getGroupList() {
    return new GroupInfoList(engine.groupInfoList, true);
  }

  public boolean isIdle() {
    return engine.isIdle();
  }

  public int getLastArticle() {
    return engine.lastArticle;
  }

  /**
   * LastReply is whatever engine.getResponseLine() returns at the moment of the call.
   */
  public String getLastReply() {
    return engine.getResponseLine();
  }

  /**
   * LocalFile maps to the engine's output file, which the constructor also resets through
   * setOutputFile.
   */
  public String getLocalFile() {
    return engine.getOutputFile();
  }

  public void setLocalFile(String value) throws TelteTixException {
    try {
      engine.setOutputFile(value);
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  public String getLocalHost() {
    return engine.getLocalHost();
  }

  public void setLocalHost(String value) throws TelteTixException {
    try {
      engine.setLocalHost(value);
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  public int getMaxLines() {
    return engine.bodyLineLimit;
  }

  /**
   * This writes engine.bodyLineLimit directly instead of calling a setter, so no engine-side check
   * runs and there is no ControlException to wrap.
   */
  public void setMaxLines(int value) throws TelteTixException {
    engine.bodyLineLimit = value;
  }

  public String getNewsgroups() {
    return engine.newsgroups;
  }

  public void setNewsgroups(String value) throws TelteTixException {
    try {
      engine.setNewsgroups(value);
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  public int getNewsPort() {
    return engine.remotePort;
  }

  /**
   * The port value is passed to engine.setOption, while the getter reads engine.remotePort.
   */
  public void setNewsPort(int value) throws TelteTixException {
    try {
      engine.setOption(value);
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  /**
   * NewsServer maps to engine.remoteHost, the same field the constructor resets through
   * setRemoteHost.
   */
  public String getNewsServer() {
    return engine.remoteHost;
  }

  public void setNewsServer(String value) throws TelteTixException {
    try {
      engine.setRemoteHost(value);
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  public String getOrganization() {
    return engine.organization;
  }

  public void setOrganization(String value) throws TelteTixException {
    try {
      engine.setOrganization(value);
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  /**
   * OtherHeaders maps to the engine's extraHeaders field.
   */
  public String getOtherHeaders() {
    return engine.extraHeaders;
  }

  public void setOtherHeaders(String value) throws TelteTixException {
    try {
      engine.setExtraHeaders(value);
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  public String getOverviewRange() {
    return engine.overviewRange;
  }

  public void setOverviewRange(String value) throws TelteTixException {
    try {
      engine.setOverviewRange(value);
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  /**
   * Each call builds a new HeaderList over engine.headerList.
   */
  public HeaderList getParsedHeaders() {
    return new HeaderList(engine.headerList, true);
  }

  public String getPassword() {
    return engine.password;
  }

  public void setPassword(String value) throws TelteTixException {
    try {
      engine.setPassword(value);
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  /**
   * SearchHeader, SearchPattern and SearchRange map to the engine's xpatHeader, xpatPattern and
   * xpatRange fields.
   */
  public String getSearchHeader() {
    return engine.xpatHeader;
  }

  public void setSearchHeader(String value) throws TelteTixException {
    try {
      engine.setXpatHeader(value);
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  public String getSearchPattern() {
    return engine.xpatPattern;
  }

  public void setSearchPattern(String value) throws TelteTixException {
    try {
      engine.setXpatPattern(value);
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  public String getSearchRange() {
    return engine.xpatRange;
  }

  public void setSearchRange(String value) throws TelteTixException {
    try {
      engine.setXpatRange(value);
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  public int getTimeout() {
    return engine.timeout;
  }

  public void setTimeout(int value) throws TelteTixException {
    try {
      engine.setTimeout(value);
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  public String getUser() {
    return engine.userName;
  }

  public void setUser(String value) throws TelteTixException {
    try {
      engine.setUser(value);
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  /**
   * A cached key is returned only if it is non-empty. Otherwise the method asks
   * LicenseChecker.fetchLicense and stores the answer. If fetchLicense throws or returns null, the
   * caller gets an empty string and the next call queries again.
   */
  public String getRuntimeLicense() {
    if (runtimeLicense != null && runtimeLicense.length() > 0) return runtimeLicense;
    try {
      // One-element array passed to fetchLicense; it is not read after the call.
      int[] opt = new int[1];
      // The Class argument is loaded on first use and kept in the static nntpClass for later
      // calls.
      runtimeLicense = LicenseChecker.fetchLicense(25, (nntpClass == null) ? (nntpClass = loadClass("teltetix.Nntp")) : nntpClass, opt);
    }
    catch (Exception ex) {}
    // Callers never receive null from this getter.
    return (runtimeLicense == null) ? "" : runtimeLicense;
  }

  /**
   * Null or empty input leaves the stored key unchanged. A non-empty key replaces it. The string
   * "-" is first stored and then cleared by the next check, so the next getRuntimeLicense fetches
   * a key again.
   */
  public void setRuntimeLicense(String key) {
    if (key != null && key.length() > 0) {
      runtimeLicense = key;
    }
    if ("-".equals(key)) {
      runtimeLicense = null;
    }
  }

  public String config(String configurationString) throws TelteTixException {
    try {
      // the license is verified once, before the first operation
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(25, (nntpClass == null) ? (nntpClass = loadClass("teltetix.Nntp")) : nntpClass, runtimeLicense);
        // The flag is set only after the check returns. If the check throws, the error is rethrown
        // as TelteTixException and the next operation checks again.
        licenseChecked = true;
      }
      // Returns the engine's reply to the configuration string unchanged.
      return engine.config(configurationString);
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  /**
   * Each action method repeats this license gate before delegating, so whichever action runs first
   * on an instance triggers the verification.
   */
  public void connect() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(25, (nntpClass == null) ? (nntpClass = loadClass("teltetix.Nntp")) : nntpClass, runtimeLicense);
        licenseChecked = true;
      }
      // A failed check throws before this point, so the engine is never asked to connect without a
      // completed verification.
      engine.connect();
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  /**
   * Runs the same gate as connect before engine.disconnect.
   */
  public void disconnect() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(25, (nntpClass == null) ? (nntpClass = loadClass("teltetix.Nntp")) : nntpClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.disconnect();
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  public void doEvents() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(25, (nntpClass == null) ? (nntpClass = loadClass("teltetix.Nntp")) : nntpClass, runtimeLicense);
        licenseChecked = true;
      }
      // doEvents delegates to engine.processEvents.
      engine.processEvents();
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  public void fetchArticle() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(25, (nntpClass == null) ? (nntpClass = loadClass("teltetix.Nntp")) : nntpClass, runtimeLicense);
        licenseChecked = true;
      }
      // The three fetch methods map to engine getArticle, getBody and getHead respectively.
      engine.getArticle();
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  public void fetchArticleBody() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(25, (nntpClass == null) ? (nntpClass = loadClass("teltetix.Nntp")) : nntpClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.getBody();
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  public void fetchArticleHeaders() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(25, (nntpClass == null) ? (nntpClass = loadClass("teltetix.Nntp")) : nntpClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.getHead();
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  public void groupOverview() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(25, (nntpClass == null) ? (nntpClass = loadClass("teltetix.Nntp")) : nntpClass, runtimeLicense);
        licenseChecked = true;
      }
      // groupOverview maps to engine.getOverview.
      engine.getOverview();
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  public void groupSearch() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(25, (nntpClass == null) ? (nntpClass = loadClass("teltetix.Nntp")) : nntpClass, runtimeLicense);
        licenseChecked = true;
      }
      // groupSearch maps to engine.searchXpat.
      engine.searchXpat();
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  public void interrupt() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(25, (nntpClass == null) ? (nntpClass = loadClass("teltetix.Nntp")) : nntpClass, runtimeLicense);
        licenseChecked = true;
      }
      // interrupt also goes through the license gate before calling engine.interrupt.
      engine.interrupt();
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  public void listGroups() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(25, (nntpClass == null) ? (nntpClass = loadClass("teltetix.Nntp")) : nntpClass, runtimeLicense);
        licenseChecked = true;
      }
      // listGroups and listNewGroups map to the engine calls of the same names.
      engine.listGroups();
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  public void listNewGroups() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(25, (nntpClass == null) ? (nntpClass = loadClass("teltetix.Nntp")) : nntpClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.listNewGroups();
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  public String localizeDate(String date) throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(25, (nntpClass == null) ? (nntpClass = loadClass("teltetix.Nntp")) : nntpClass, runtimeLicense);
        licenseChecked = true;
      }
      // The date string is passed to engine.encodeText, and that result is returned.
      return engine.encodeText(date);
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  public void postArticle() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(25, (nntpClass == null) ? (nntpClass = loadClass("teltetix.Nntp")) : nntpClass, runtimeLicense);
        licenseChecked = true;
      }
      // postArticle maps directly to engine.postArticle.
      engine.postArticle();
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  public void resetHeaders() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(25, (nntpClass == null) ? (nntpClass = loadClass("teltetix.Nntp")) : nntpClass, runtimeLicense);
        licenseChecked = true;
      }
      // resetHeaders delegates to engine.reset3.
      engine.reset3();
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  /**
   * Unlike the plain property setters, this stream setter goes through the license gate.
   */
  public void setArticleStream(OutputStream value) throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(25, (nntpClass == null) ? (nntpClass = loadClass("teltetix.Nntp")) : nntpClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.setOutputStream(value);
    }
    catch (MiteRex.ControlException ie) {
      throw new TelteTixException(ie);
    }
  }

  public void writeObject(java.io.ObjectOutputStream s) throws java.io.IOException {

  }

  public void readObject(java.io.ObjectInputStream s) throws java.io.IOException, java.lang.ClassNotFoundException {

  }

  /**
   * Reads eventListener once into a local, so the null check, the dispatch and the error path all
   * use the same reference even if the listener is replaced meanwhile.
   */
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
    NntpEventListener listener = eventListener;
    if (listener == null) return;
    NntpConnectionStatusEvent e = new NntpConnectionStatusEvent(this);
    e.connectionEvent = connectionEvent;
    e.statusCode = statusCode;
    e.description = description;
    try {
      listener.connectionStatus(e);
    }
    catch (java.lang.Throwable t) {
      // Any Throwable from the handler, Errors included, becomes a ControlException with code -1
      // and the prefix text joined with t.getMessage(). By string concatenation, a null message
      // appears as "null".
      MiteRex.ControlException ce = new MiteRex.ControlException(t, -1, "External application error: "+t.getMessage());
      NntpErrorEvent ee = new NntpErrorEvent(this);
      // The error event takes its code and message from that exception, so the listener and the
      // engine see the same values.
      ee.errorCode = ce.errorCode;
      ee.description = ce.getMessage();
      // If the error handler itself throws, that throwable leaves this method and engine.reportError is not
      // reached.
      listener.error(ee);
      // The engine receives the same exception object, after the listener's error handler has run.
      engine.reportError(ce);
    }

  }

  /**
   * Uses the same dispatch and failure handling as fireConnectionStatus; the event carries only
   * the direction.
   */
  public void fireEndTransfer(int direction) {
    NntpEventListener listener = eventListener;
    if (listener == null) return;
    NntpEndTransferEvent e = new NntpEndTransferEvent(this);
    e.direction = direction;
    try {
      listener.endTransfer(e);
    }
    catch (java.lang.Throwable t) {
      MiteRex.ControlException ce = new MiteRex.ControlException(t, -1, "External application error: "+t.getMessage());
      NntpErrorEvent ee = new NntpErrorEvent(this);
      ee.errorCode = ce.errorCode;
      ee.description = ce.getMessage();
      listener.error(ee);
      engine.reportError(ce);
    }

  }

  /**
   * Unlike the other fire methods, a throwing error handler is not routed back to listener.error.
   * It goes only to engine.reportError, so the handler runs once per error event.
   */
  public void fireError(int errorCode, String description) {
    NntpEventListener listener = eventListener;
    if (listener == null) return;
    NntpErrorEvent e = new NntpErrorEvent(this);
    e.errorCode = errorCode;
    e.description = description;
    try {
      listener.error(e);
    }
    catch (java.lang.Throwable t) {
      MiteRex.ControlException ce = new MiteRex.ControlException(t, -1, "External application error: "+t.getMessage());
      engine.reportError(ce);
    }

  }

  /**
   * The group-list event carries the group name, the first and last article numbers and the
   * posting flag, exactly as passed in.
   */
  public void fireGroupList(String group, int firstArticle, int lastArticle, boolean canPost) {
    NntpEventListener listener = eventListener;
    if (listener == null) return;
    NntpGroupListEvent e = new NntpGroupListEvent(this);
    e.group = group;
    e.firstArticle = firstArticle;
    e.lastArticle = lastArticle;
    e.canPost = canPost;
    try {
      listener.groupList(e);
    }
    catch (java.lang.Throwable t) {
      MiteRex.ControlException ce = new MiteRex.ControlException(t, -1, "External application error: "+t.getMessage());
      NntpErrorEvent ee = new NntpErrorEvent(this);
      ee.errorCode = ce.errorCode;
      ee.description = ce.getMessage();
      listener.error(ee);
      engine.reportError(ce);
    }

  }

  /**
   * Each of the nine arguments is copied unchanged into the overview event before dispatch.
   */
  public void fireGroupOverview(int articleNumber, String subject, String from, String articleDate, String messageId, String references, int articleSize, int articleLines, String otherHeaders) {
    NntpEventListener listener = eventListener;
    if (listener == null) return;
    NntpGroupOverviewEvent e = new NntpGroupOverviewEvent(this);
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
    }
    catch (java.lang.Throwable t) {
      MiteRex.ControlException ce = new MiteRex.ControlException(t, -1, "External application error: "+t.getMessage());
      NntpErrorEvent ee = new NntpErrorEvent(this);
      ee.errorCode = ce.errorCode;
      ee.description = ce.getMessage();
      listener.error(ee);
      engine.reportError(ce);
    }

  }

  /**
   * The search event carries the article number and the matching header text.
   */
  public void fireGroupSearch(int articleNumber, String header) {
    NntpEventListener listener = eventListener;
    if (listener == null) return;
    NntpGroupSearchEvent e = new NntpGroupSearchEvent(this);
    e.articleNumber = articleNumber;
    e.header = header;
    try {
      listener.groupSearch(e);
    }
    catch (java.lang.Throwable t) {
      MiteRex.ControlException ce = new MiteRex.ControlException(t, -1, "External application error: "+t.getMessage());
      NntpErrorEvent ee = new NntpErrorEvent(this);
      ee.errorCode = ce.errorCode;
      ee.description = ce.getMessage();
      listener.error(ee);
      engine.reportError(ce);
    }

  }

  /**
   * The header event carries one field name and its value.
   */
  public void fireHeader(String field, String value) {
    NntpEventListener listener = eventListener;
    if (listener == null) return;
    NntpHeaderEvent e = new NntpHeaderEvent(this);
    e.field = field;
    e.value = value;
    try {
      listener.header(e);
    }
    catch (java.lang.Throwable t) {
      MiteRex.ControlException ce = new MiteRex.ControlException(t, -1, "External application error: "+t.getMessage());
      NntpErrorEvent ee = new NntpErrorEvent(this);
      ee.errorCode = ce.errorCode;
      ee.description = ce.getMessage();
      listener.error(ee);
      engine.reportError(ce);
    }

  }

  /**
   * The trail event carries the direction and the message text, dispatched to listener.PITrail.
   */
  public void firePITrail(int direction, String message) {
    NntpEventListener listener = eventListener;
    if (listener == null) return;
    NntpPITrailEvent e = new NntpPITrailEvent(this);
    e.direction = direction;
    e.message = message;
    try {
      listener.PITrail(e);
    }
    catch (java.lang.Throwable t) {
      MiteRex.ControlException ce = new MiteRex.ControlException(t, -1, "External application error: "+t.getMessage());
      NntpErrorEvent ee = new NntpErrorEvent(this);
      ee.errorCode = ce.errorCode;
      ee.description = ce.getMessage();
      listener.error(ee);
      engine.reportError(ce);
    }

  }

  /**
   * Mirrors fireEndTransfer, with the direction delivered to startTransfer instead.
   */
  public void fireStartTransfer(int direction) {
    NntpEventListener listener = eventListener;
    if (listener == null) return;
    NntpStartTransferEvent e = new NntpStartTransferEvent(this);
    e.direction = direction;
    try {
      listener.startTransfer(e);
    }
    catch (java.lang.Throwable t) {
      MiteRex.ControlException ce = new MiteRex.ControlException(t, -1, "External application error: "+t.getMessage());
      NntpErrorEvent ee = new NntpErrorEvent(this);
      ee.errorCode = ce.errorCode;
      ee.description = ce.getMessage();
      listener.error(ee);
      engine.reportError(ce);
    }

  }

  /**
   * The text array is stored by reference, so a listener that changes it changes the caller's
   * buffer.
   */
  public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text, boolean eOL) {
    NntpEventListener listener = eventListener;
    if (listener == null) return;
    NntpTransferEvent e = new NntpTransferEvent(this);
    e.direction = direction;
    e.bytesTransferred = bytesTransferred;
    e.percentDone = percentDone;
    e.text = text;
    e.EOL = eOL;
    try {
      listener.transfer(e);
    }
    catch (java.lang.Throwable t) {
      MiteRex.ControlException ce = new MiteRex.ControlException(t, -1, "External application error: "+t.getMessage());
      NntpErrorEvent ee = new NntpErrorEvent(this);
      ee.errorCode = ce.errorCode;
      ee.description = ce.getMessage();
      listener.error(ee);
      engine.reportError(ce);
    }

  }

  /**
   * Keeps a single listener: each call replaces any earlier one, and a null argument clears it.
   */
  public synchronized void addNntpEventListener(NntpEventListener value) throws java.util.TooManyListenersException {
    eventListener = value;
  }

  /**
   * Clears the listener only when the argument is the same object as the current one; any other
   * value is ignored.
   */
  public synchronized void removeNntpEventListener(NntpEventListener value) {
    if (eventListener == value)
      eventListener = null;
  }
  /**
   * Turns ClassNotFoundException into NoClassDefFoundError, which is unchecked, so the inline
   * calls need no extra catch.
   */
  public static Class loadClass(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

}
