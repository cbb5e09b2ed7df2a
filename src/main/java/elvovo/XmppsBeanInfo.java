/*
 * Describes the elvovo.Xmpps bean to JavaBeans tools: getIcon picks an image by requested kind,
 * and getPropertyDescriptors binds each exposed property to named getter and setter methods on
 * that class, adding a tooltip, a hidden flag or a custom editor class where set. Every Class
 * object is found by name through class$ and cached in a public static field on first use, so
 * later lookups from any instance reuse it. Each call builds new descriptors, and one accessor
 * that cannot be bound makes the whole call return null instead of a partial array.
 */
package elvovo;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean info file for Xmpps.
 */
public class XmppsBeanInfo extends SimpleBeanInfo {
  /**
   * Read during construction; the first instance resolves elvovo.Xmpps and stores it in the static
   * cache, so if that class cannot be loaded, creating this BeanInfo fails with
   * NoClassDefFoundError.
   */
  public Class beanClass =
      (xmppsClass == null ? (xmppsClass = class$("elvovo.Xmpps")): xmppsClass);
  /**
   * Lazily filled caches shared by all instances; each stays null until its class is first needed,
   * and a null value simply triggers another class$ lookup.
   */
  public static java.lang.Class xmppsClass;
  public static java.lang.Class aboutEditorClass;
  public static java.lang.Class messageTypeEditorClass;
  public static java.lang.Class presenceEditorClass;
  public static java.lang.Class runtimeLicenseEditorClass;
  public static java.lang.Class sslStartModeEditorClass;

  /**
   * Color and mono requests of the same size return the same GIF, loaded by
   * SimpleBeanInfo.loadImage relative to this class; the 16 and 32 pixel paths differ only in
   * their folder.
   */
  @Override
  public Image getIcon(int iconKind) {
    switch (iconKind) {
      case BeanInfo.ICON_COLOR_16x16: return loadImage("img/gif16c/xmpps.gif");
      case BeanInfo.ICON_COLOR_32x32: return loadImage("img/gif32c/xmpps.gif");
      case BeanInfo.ICON_MONO_16x16: return loadImage("img/gif16c/xmpps.gif");
      case BeanInfo.ICON_MONO_32x32: return loadImage("img/gif32c/xmpps.gif");
    }
    // Any other kind, such as a value not among the four BeanInfo icon constants, yields null,
    // meaning no icon.
    return null;
  }

  /**
   * Each PropertyDescriptor constructor checks that the named methods exist on beanClass with
   * matching types and throws IntrospectionException otherwise, so renaming an accessor in Xmpps
   * means updating its name here.
   */
  @Override
  public java.beans.PropertyDescriptor[] getPropertyDescriptors() {
    try {

      // About and RuntimeLicense keep capitalised names and get custom editors but no short
      // description; they are created first yet placed last in the returned array.
      PropertyDescriptor aboutPd = new PropertyDescriptor("About", beanClass,
          "getAbout", "setAbout");
      aboutPd.setPropertyEditorClass((aboutEditorClass == null ? (aboutEditorClass = class$("elvovo.XmppsAboutPropertyEditor")): aboutEditorClass));

      PropertyDescriptor rtlicensePd = new PropertyDescriptor("RuntimeLicense", beanClass,
          "getRuntimeLicense", "setRuntimeLicense");
      rtlicensePd.setPropertyEditorClass((runtimeLicenseEditorClass == null ?
          (runtimeLicenseEditorClass = class$("elvovo.XmppsRuntimeLicensePropertyEditor")) : runtimeLicenseEditorClass));

      PropertyDescriptor authDomainPd = new PropertyDescriptor("authDomain", beanClass, "getAuthDomain",
          "setAuthDomain");
      authDomainPd.setShortDescription("The domain under which the user will be authenticated.");

      PropertyDescriptor authMethodsPd = new PropertyDescriptor("authMethods", beanClass, "getAuthMethods",
          "setAuthMethods");
      authMethodsPd.setShortDescription("Controls how the component authenticates itself with the XMPP server.");

      // A null setter name makes the property read-only; buddies, SSLServerCert and userInfo are
      // built this way.
      PropertyDescriptor buddiesPd = new PropertyDescriptor("buddies", beanClass, "getBuddies",
          null);
      buddiesPd.setShortDescription("Collection of buddies in the buddy list.");

      // Boolean property, so the getter is named isConnected rather than getConnected.
      PropertyDescriptor connectedPd = new PropertyDescriptor("connected", beanClass, "isConnected",
          "setConnected");
      connectedPd.setShortDescription("This indicates the component's login status.");
      // Hidden properties stay bound but are meant to be left out of builder tool property sheets;
      // here that covers login status, the current message fields, presence, status and userInfo.
      connectedPd.setHidden(true);

      PropertyDescriptor firewallPd = new PropertyDescriptor("firewall", beanClass, "getFirewall",
          "setFirewall");
      firewallPd.setShortDescription("A set of properties related to firewall access.");

      PropertyDescriptor iMPortPd = new PropertyDescriptor("IMPort", beanClass, "getIMPort",
          "setIMPort");
      iMPortPd.setShortDescription("The server port for XMPP (default 5222).");

      PropertyDescriptor iMServerPd = new PropertyDescriptor("IMServer", beanClass, "getIMServer",
          "setIMServer");
      iMServerPd.setShortDescription("This is the instant messaging server.");

      PropertyDescriptor localHostPd = new PropertyDescriptor("localHost", beanClass, "getLocalHost",
          "setLocalHost");
      localHostPd.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");

      PropertyDescriptor messageHTMLPd = new PropertyDescriptor("messageHTML", beanClass, "getMessageHTML",
          "setMessageHTML");
      messageHTMLPd.setShortDescription("This is the HTML version of the current message.");
      messageHTMLPd.setHidden(true);

      PropertyDescriptor messageOtherDataPd = new PropertyDescriptor("messageOtherData", beanClass, "getMessageOtherData",
          "setMessageOtherData");
      messageOtherDataPd.setShortDescription("This property contains extra data elements for the current message.");
      messageOtherDataPd.setHidden(true);

      PropertyDescriptor messageSubjectPd = new PropertyDescriptor("messageSubject", beanClass, "getMessageSubject",
          "setMessageSubject");
      messageSubjectPd.setShortDescription("This is the subject of the current message.");
      messageSubjectPd.setHidden(true);

      PropertyDescriptor messageTextPd = new PropertyDescriptor("messageText", beanClass, "getMessageText",
          "setMessageText");
      messageTextPd.setShortDescription("This is the plain text of the current message.");
      messageTextPd.setHidden(true);

      PropertyDescriptor messageThreadPd = new PropertyDescriptor("messageThread", beanClass, "getMessageThread",
          "setMessageThread");
      messageThreadPd.setShortDescription("This is the thread name of the current message.");
      messageThreadPd.setHidden(true);

      PropertyDescriptor messageTypePd = new PropertyDescriptor("messageType", beanClass, "getMessageType",
          "setMessageType");
      messageTypePd.setShortDescription("This is the type of the current message.");
      messageTypePd.setHidden(true);
      // Editor classes are looked up only when this line runs, so a missing editor class surfaces
      // here as NoClassDefFoundError, which the IntrospectionException handler below does not
      // catch.
      messageTypePd.setPropertyEditorClass((messageTypeEditorClass == null ? (messageTypeEditorClass = class$("elvovo.XmppsMessageTypePropertyEditor")) :
          messageTypeEditorClass));

      PropertyDescriptor passwordPd = new PropertyDescriptor("password", beanClass, "getPassword",
          "setPassword");
      passwordPd.setShortDescription("This is the user's password.");

      PropertyDescriptor presencePd = new PropertyDescriptor("presence", beanClass, "getPresence",
          "setPresence");
      presencePd.setShortDescription("This is the availability of the entity.");
      presencePd.setHidden(true);
      presencePd.setPropertyEditorClass((presenceEditorClass == null ?
          (presenceEditorClass = class$("elvovo.XmppsPresencePropertyEditor")) : presenceEditorClass));

      PropertyDescriptor resourcePd = new PropertyDescriptor("resource", beanClass, "getResource",
          "setResource");
      resourcePd.setShortDescription("This is the resource for the current session.");

      PropertyDescriptor serverDomainPd = new PropertyDescriptor("serverDomain", beanClass, "getServerDomain",
          "setServerDomain");
      serverDomainPd.setShortDescription("The XMPP server's domain.");

      PropertyDescriptor sSLAcceptServerCertPd = new PropertyDescriptor("SSLAcceptServerCert", beanClass, "getSSLAcceptServerCert",
          "setSSLAcceptServerCert");
      sSLAcceptServerCertPd.setShortDescription("Instructs the component to unconditionally accept the server certificate that matches the supplied certificate.");

      PropertyDescriptor sSLCertPd = new PropertyDescriptor("SSLCert", beanClass, "getSSLCert",
          "setSSLCert");
      sSLCertPd.setShortDescription("The certificate to be used during SSL negotiation.");

      PropertyDescriptor sSLServerCertPd = new PropertyDescriptor("SSLServerCert", beanClass, "getSSLServerCert",
          null);
      sSLServerCertPd.setShortDescription("The server certificate for the last established connection.");

      PropertyDescriptor sSLStartModePd = new PropertyDescriptor("SSLStartMode", beanClass, "getSSLStartMode",
          "setSSLStartMode");
      sSLStartModePd.setShortDescription("Determines how the component starts the SSL negotiation.");
      sSLStartModePd.setPropertyEditorClass((sslStartModeEditorClass == null ? (sslStartModeEditorClass = class$("elvovo.XmppsSSLStartModePropertyEditor")) :
          sslStartModeEditorClass));

      PropertyDescriptor statusPd = new PropertyDescriptor("status", beanClass, "getStatus",
          "setStatus");
      statusPd.setShortDescription("Description of the availability of this entity.");
      statusPd.setHidden(true);

      PropertyDescriptor timeoutPd = new PropertyDescriptor("timeout", beanClass, "getTimeout",
          "setTimeout");
      timeoutPd.setShortDescription("A timeout for the component.");

      PropertyDescriptor userPd = new PropertyDescriptor("user", beanClass, "getUser",
          "setUser");
      userPd.setShortDescription("The user portion of this entity's Jabber ID.");

      PropertyDescriptor userDomainPd = new PropertyDescriptor("userDomain", beanClass, "getUserDomain",
          "setUserDomain");
      userDomainPd.setShortDescription("Gets or sets the domain value used for Jabber IDs");

      PropertyDescriptor userInfoPd = new PropertyDescriptor("userInfo", beanClass, "getUserInfo",
          null);
      userInfoPd.setShortDescription("Collection of named registration fields.");
      userInfoPd.setHidden(true);

      // Array order sets the order tools list properties; a new descriptor must be added here to
      // be exposed at all, since building it alone has no effect.
      return new PropertyDescriptor[] {authDomainPd, authMethodsPd, buddiesPd, connectedPd, firewallPd, iMPortPd, iMServerPd, localHostPd, messageHTMLPd, messageOtherDataPd, messageSubjectPd, messageTextPd, messageThreadPd, messageTypePd, passwordPd, presencePd, resourcePd, serverDomainPd, sSLAcceptServerCertPd, sSLCertPd, sSLServerCertPd, sSLStartModePd, statusPd, timeoutPd, userPd, userDomainPd, userInfoPd, aboutPd, rtlicensePd
           };
    }
    catch (IntrospectionException e) {
      // Prints the failure and returns null; per the BeanInfo contract, null tells the
      // Introspector to derive properties by reflection instead of from this class.
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Converts the checked ClassNotFoundException into the unchecked NoClassDefFoundError so the
   * field initializers and ternary caches above can call it without a try block; only the message
   * is kept, not the original exception as cause.
   */
  public static Class class$(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
