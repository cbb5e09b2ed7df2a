/*
 * Supplies JavaBeans design-time metadata for the teltetix.Ldap class: an icon chosen by size, and
 * one property descriptor for each of its 27 properties. Builder tools reach getIcon and
 * getPropertyDescriptors through the Introspector. Each descriptor ties a property name to getter
 * and setter method names on beanClass, and can add a short description, a hidden flag or a custom
 * editor class. Classes are resolved by name through classForName and cached in static fields, so
 * later calls reuse the Class loaded first. A class that cannot be found surfaces as
 * NoClassDefFoundError, not as a checked exception.
 */
package teltetix;

import java.awt.Image;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Any BeanInfo query not overridden here gets the SimpleBeanInfo default, which leaves that
 * information to the Introspector's own analysis.
 */
public class LdapBeanInfo extends SimpleBeanInfo {

  /**
   * The Class is looked up once and cached in a static field. If teltetix.Ldap cannot be loaded,
   * building this object throws NoClassDefFoundError.
   */
  public Class beanClass = ldapClassRef == null ? (ldapClassRef = classForName("teltetix.Ldap")) : ldapClassRef; // the Ldap bean class described here

  /**
   * Picks the resource by size only, so the colour and mono kinds of one size share a single
   * image. loadImage resolves the path against this class's location.
   */
  public Image getIcon(int param) {
    switch (param) {
      case SimpleBeanInfo.ICON_COLOR_16x16:
      case SimpleBeanInfo.ICON_MONO_16x16:
        return loadImage("img/gif16c/ldap.gif");
      case SimpleBeanInfo.ICON_COLOR_32x32:
      case SimpleBeanInfo.ICON_MONO_32x32:
        return loadImage("img/gif32c/ldap.gif");
    // Any other icon kind gets null, which tells the tool there is no icon of that kind.
    default:      return null;
    }
  }

  /**
   * Builds new descriptors on every call. Slots 0 to 24 hold the properties sorted by name
   * ignoring case, and 25 and 26 hold About and RuntimeLicense, so every one of the 27 slots is
   * filled. A new property needs a larger array and an unused index, or the tool receives a null
   * element.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      PropertyDescriptor[] pds = new PropertyDescriptor[27];

      // About and RuntimeLicense are built first but stored in the last two slots, so they sit
      // after the sorted run.
      PropertyDescriptor aboutPD = new PropertyDescriptor("About",beanClass,"getAbout", "setAbout");
      // The editor class is loaded on first use and then cached. If it is missing,
      // NoClassDefFoundError escapes this method, because the catch below takes only
      // IntrospectionException.
      aboutPD.setPropertyEditorClass(LdapBeanInfo.aboutEditorClass == null ? (LdapBeanInfo.aboutEditorClass = classForName("teltetix.LdapAboutPropertyEditor")):LdapBeanInfo.aboutEditorClass);
      pds[25] = aboutPD;

      PropertyDescriptor runtimeLicensePD = new PropertyDescriptor("RuntimeLicense",beanClass,"getRuntimeLicense", "setRuntimeLicense");
      runtimeLicensePD.setPropertyEditorClass(LdapBeanInfo.runtimeLicenseEditorClass == null ? (LdapBeanInfo.runtimeLicenseEditorClass = classForName("teltetix.LdapRuntimeLicensePropertyEditor")):LdapBeanInfo.runtimeLicenseEditorClass);
      pds[26] = runtimeLicensePD;

      PropertyDescriptor acceptDataPD = new PropertyDescriptor("acceptData",beanClass,"isAcceptData","setAcceptData");
      acceptDataPD.setShortDescription("Enables or disables data reception from the server.");
      // Hidden properties stay usable from code but are flagged so that builders leave them out of
      // their property sheets.
      acceptDataPD.setHidden(true);
      pds[0] = acceptDataPD;

      // A null write method name makes the property read-only. The same holds for idle,
      // references, resultCode, resultDescription and resultDN.
      PropertyDescriptor attributesPD = new PropertyDescriptor("attributes",beanClass,"getAttributes",null);
      attributesPD.setShortDescription("Attributes for the current entry.");
      attributesPD.setHidden(true);
      pds[1] = attributesPD;

      PropertyDescriptor connectedPD = new PropertyDescriptor("connected",beanClass,"isConnected","setConnected");
      connectedPD.setShortDescription("Shows whether the component is connected.");
      connectedPD.setHidden(true);
      pds[2] = connectedPD;

      PropertyDescriptor deleteOldRDNPD = new PropertyDescriptor("deleteOldRDN",beanClass,"isDeleteOldRDN","setDeleteOldRDN");
      deleteOldRDNPD.setShortDescription("Controls whether the old RDN (Relative Distinguished Name) should be deleted.");
      deleteOldRDNPD.setHidden(true);
      pds[3] = deleteOldRDNPD;

      PropertyDescriptor DNPD = new PropertyDescriptor("DN",beanClass,"getDN","setDN");
      DNPD.setShortDescription("The Distinguished Name used as the base for LDAP operations.");
      pds[4] = DNPD;

      PropertyDescriptor firewallPD = new PropertyDescriptor("firewall",beanClass,"getFirewall","setFirewall");
      firewallPD.setShortDescription("A set of properties related to firewall access.");
      pds[5] = firewallPD;

      PropertyDescriptor idlePD = new PropertyDescriptor("idle",beanClass,"isIdle",null);
      idlePD.setShortDescription("The current status of the component.");
      pds[6] = idlePD;

      PropertyDescriptor LDAPVersionPD = new PropertyDescriptor("LDAPVersion",beanClass,"getLDAPVersion","setLDAPVersion");
      LDAPVersionPD.setShortDescription("The version of LDAP used.");
      LDAPVersionPD.setHidden(true);
      pds[7] = LDAPVersionPD;

      PropertyDescriptor localHostPD = new PropertyDescriptor("localHost",beanClass,"getLocalHost","setLocalHost");
      localHostPD.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
      pds[8] = localHostPD;

      PropertyDescriptor messageIdPD = new PropertyDescriptor("messageId",beanClass,"getMessageId","setMessageId");
      messageIdPD.setShortDescription("The message id for the next LDAP request.");
      messageIdPD.setHidden(true);
      pds[9] = messageIdPD;

      PropertyDescriptor pageSizePD = new PropertyDescriptor("pageSize",beanClass,"getPageSize","setPageSize");
      pageSizePD.setShortDescription("The maximum number of results per page for the Search method.");
      pds[10] = pageSizePD;

      PropertyDescriptor passwordPD = new PropertyDescriptor("password",beanClass,"getPassword","setPassword");
      passwordPD.setShortDescription("The password used to authenticate to the LDAP server.");
      passwordPD.setHidden(true);
      pds[11] = passwordPD;

      PropertyDescriptor referencesPD = new PropertyDescriptor("references",beanClass,"getReferences",null);
      referencesPD.setShortDescription("Collection of References returned from the server.");
      referencesPD.setHidden(true);
      pds[12] = referencesPD;

      PropertyDescriptor resultCodePD = new PropertyDescriptor("resultCode",beanClass,"getResultCode",null);
      resultCodePD.setShortDescription("The result code returned in the last server response.");
      pds[13] = resultCodePD;

      PropertyDescriptor resultDescriptionPD = new PropertyDescriptor("resultDescription",beanClass,"getResultDescription",null);
      resultDescriptionPD.setShortDescription("The descriptive text returned in the last server response (if any).");
      pds[14] = resultDescriptionPD;

      PropertyDescriptor resultDNPD = new PropertyDescriptor("resultDN",beanClass,"getResultDN",null);
      resultDNPD.setShortDescription("The Distinguished Name returned in the last server response (if any).");
      pds[15] = resultDNPD;

      PropertyDescriptor searchDerefAliasesPD = new PropertyDescriptor("searchDerefAliases",beanClass,"getSearchDerefAliases","setSearchDerefAliases");
      searchDerefAliasesPD.setShortDescription("Controls alias dereferencing during searching.");
      // searchDerefAliases and searchScope get dedicated editors, unlike the other plain
      // properties in the sorted run.
      searchDerefAliasesPD.setPropertyEditorClass(LdapBeanInfo.searchDerefAliasesEditorClass == null ? (LdapBeanInfo.searchDerefAliasesEditorClass = classForName("teltetix.LdapSearchDerefAliasesPropertyEditor")):LdapBeanInfo.searchDerefAliasesEditorClass);
      pds[16] = searchDerefAliasesPD;

      PropertyDescriptor searchReturnValuesPD = new PropertyDescriptor("searchReturnValues",beanClass,"isSearchReturnValues","setSearchReturnValues");
      searchReturnValuesPD.setShortDescription("Controls whether the search operation returns values of  attributes, or only types.");
      pds[17] = searchReturnValuesPD;

      PropertyDescriptor searchScopePD = new PropertyDescriptor("searchScope",beanClass,"getSearchScope","setSearchScope");
      searchScopePD.setShortDescription("Controls the scope of LDAP search operations.");
      searchScopePD.setPropertyEditorClass(LdapBeanInfo.searchScopeEditorClass == null ? (LdapBeanInfo.searchScopeEditorClass = classForName("teltetix.LdapSearchScopePropertyEditor")):LdapBeanInfo.searchScopeEditorClass);
      pds[18] = searchScopePD;

      PropertyDescriptor searchSizeLimitPD = new PropertyDescriptor("searchSizeLimit",beanClass,"getSearchSizeLimit","setSearchSizeLimit");
      searchSizeLimitPD.setShortDescription("Maximum number of entries that can be returned by the next search  operation.");
      pds[19] = searchSizeLimitPD;

      PropertyDescriptor searchTimeLimitPD = new PropertyDescriptor("searchTimeLimit",beanClass,"getSearchTimeLimit","setSearchTimeLimit");
      searchTimeLimitPD.setShortDescription("A time limit for the next search operation (in seconds).");
      pds[20] = searchTimeLimitPD;

      PropertyDescriptor serverNamePD = new PropertyDescriptor("serverName",beanClass,"getServerName","setServerName");
      serverNamePD.setShortDescription("The name or address of the LDAP server.");
      pds[21] = serverNamePD;

      PropertyDescriptor serverPortPD = new PropertyDescriptor("serverPort",beanClass,"getServerPort","setServerPort");
      serverPortPD.setShortDescription("The server port for the LDAP connection (default is 389).");
      serverPortPD.setHidden(true);
      pds[22] = serverPortPD;

      PropertyDescriptor sortAttributesPD = new PropertyDescriptor("sortAttributes",beanClass,"getSortAttributes","setSortAttributes");
      sortAttributesPD.setShortDescription("A string of attribute names to sort on with optional relative matching rules.");
      pds[23] = sortAttributesPD;

      PropertyDescriptor timeoutPD = new PropertyDescriptor("timeout",beanClass,"getTimeout","setTimeout");
      timeoutPD.setShortDescription("A timeout for the component.");
      pds[24] = timeoutPD;

      // Array order is the order in which tools receive the properties.
      return pds;
    }
    catch (IntrospectionException e) {
      // The PropertyDescriptor constructor throws when the named getter or setter cannot be found
      // on beanClass. One bad name therefore drops the whole array, and null tells the
      // Introspector to find the properties by reflection instead.
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Converts a missing class into an unchecked Error, so the cached lookups can sit inside field
   * initialisers and conditional expressions without try blocks.
   */
  private static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // The original message is kept, but the ClassNotFoundException is not attached as the cause.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Static caches shared by every instance. A null value means the class has not been loaded yet.
   */
  private static Class ldapClassRef;
  private static Class aboutEditorClass;
  private static Class runtimeLicenseEditorClass;
  private static Class searchDerefAliasesEditorClass;
  private static Class searchScopeEditorClass;

}
