/*
 * Supplies JavaBeans introspection data for the class loaded by the name elvovo.Certmgr: seven
 * property descriptors with short descriptions, hidden flags and editor classes, plus an icon for
 * each of the four standard icon kinds. The instance field initializer loads the bean class on
 * construction and caches it in a static field, so later instances reuse it. The editor classes
 * are loaded on the first getPropertyDescriptors call and cached the same way. loadClass turns a
 * missing class into NoClassDefFoundError, while an IntrospectionException makes
 * getPropertyDescriptors return null.
 */
package elvovo;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class CertmgrBeanInfo extends java.beans.SimpleBeanInfo {

	// Positions of the properties in the returned descriptor array
	private static final int PROPERTY_About = 5;
	private static final int PROPERTY_RuntimeLicense = 6;
	private static final int PROPERTY_CERT = 0;
	private static final int PROPERTY_CERTEXTENSIONS = 1;
	private static final int PROPERTY_CERTSTORE = 2;
	private static final int PROPERTY_CERTSTOREPASSWORD = 3;
	private static final int PROPERTY_CERTSTORETYPE = 4;
	
	/**
	 * Builds a new array on every call. If any descriptor cannot be built, for example because a
	 * named getter or setter is absent on the bean class, the stack trace is printed and null is
	 * returned instead of a partly filled array.
	 */
	private PropertyDescriptor[] getPdescriptor(){
		PropertyDescriptor[] properties = new PropertyDescriptor[7];
	
		try {
			properties[PROPERTY_CERT] = new PropertyDescriptor ( "cert", certmgrClass, "getCert", "setCert" );
			properties[PROPERTY_CERT].setShortDescription
			 ( "The current selected certificate." );
			
			// A null write-method name makes certExtensions a read-only property.
			properties[PROPERTY_CERTEXTENSIONS] = new PropertyDescriptor ( "certExtensions", certmgrClass, "getCertExtensions", null );
			properties[PROPERTY_CERTEXTENSIONS].setShortDescription
			 ( "A list of extensions used by the currently selected certificate." );
			// Hidden properties are flagged as not meant for display in builder property sheets.
			properties[PROPERTY_CERTEXTENSIONS].setHidden
			 ( true );
			
			properties[PROPERTY_CERTSTORE] = new PropertyDescriptor ( "certStore", certmgrClass, "getCertStore", "setCertStore" );
			properties[PROPERTY_CERTSTORE].setShortDescription
			 ( "The certificate store to search for certificates." );
			properties[PROPERTY_CERTSTORE].setHidden
			 ( true );
			
			properties[PROPERTY_CERTSTOREPASSWORD] = new PropertyDescriptor ( "certStorePassword", certmgrClass, "getCertStorePassword", "setCertStorePassword" );
			properties[PROPERTY_CERTSTOREPASSWORD].setShortDescription
			 ( "The password for the certificate store (if any)." );
			
			properties[PROPERTY_CERTSTORETYPE] = new PropertyDescriptor ( "certStoreType", certmgrClass, "getCertStoreType", "setCertStoreType" );
			properties[PROPERTY_CERTSTORETYPE].setShortDescription
			 ( "The type of certificate store for CertStore." );
			// The editor class is loaded only while the static field is still null; after that,
			// every BeanInfo instance reuses the cached class and skips Class.forName.
			properties[PROPERTY_CERTSTORETYPE].setPropertyEditorClass
			 ( certStoreTypeEditorClass != null ? certStoreTypeEditorClass : (certStoreTypeEditorClass = loadClass ("elvovo.CertmgrCertStoreTypePropertyEditor")));
			// About and RuntimeLicense each get an editor class that is loaded and cached the same
			// way.
			properties[PROPERTY_About] = new PropertyDescriptor ("About", certmgrClass, "getAbout", "setAbout");
			 properties[PROPERTY_About].setPropertyEditorClass(aboutEditorClass != null ? aboutEditorClass : (aboutEditorClass = loadClass("elvovo.CertmgrAboutPropertyEditor")));
			properties[PROPERTY_RuntimeLicense] = new PropertyDescriptor ("RuntimeLicense", certmgrClass, "getRuntimeLicense", "setRuntimeLicense");
			 properties[PROPERTY_RuntimeLicense].setPropertyEditorClass(runtimeLicenseEditorClass != null ? runtimeLicenseEditorClass : (runtimeLicenseEditorClass = loadClass("elvovo.CertmgrRuntimeLicensePropertyEditor")));
		} catch( IntrospectionException e) {
			e.printStackTrace();
			return null;
		}
		
		return properties;         }

	private static String iconNameC16 = "img/gif16c/certmgr.gif";
	private static String iconNameC32 = "img/gif32c/certmgr.gif";
	private static String iconNameM16 = "img/gif16c/certmgr.gif";
	private static String iconNameM32 = "img/gif32c/certmgr.gif";
	
	  /**
	   * Runs when each instance is constructed: the first instance loads the bean class and stores
	   * it in the static cache, and later instances copy the cached reference.
	   */
	  public Class certmgrClass = cachedCertmgrClass != null ? cachedCertmgrClass : (cachedCertmgrClass = loadClass("elvovo.Certmgr"));
	  public static Class cachedCertmgrClass;
	  public static Class aboutEditorClass;
	  public static Class certStoreTypeEditorClass;
	  public static Class runtimeLicenseEditorClass;

	  public PropertyDescriptor[] getPropertyDescriptors() {
		return getPdescriptor();
	  }
	  
	  /**
	   * Each standard icon kind maps to a resource path that SimpleBeanInfo.loadImage resolves
	   * relative to this class. The mono kinds reuse the color paths, and any other kind returns
	   * null.
	   */
	  public Image getIcon(int iconKind) {
		switch (iconKind) {
		case BeanInfo.ICON_COLOR_16x16:
			return loadImage( iconNameC16 );
		case BeanInfo.ICON_COLOR_32x32:
			return loadImage( iconNameC32 );
		case BeanInfo.ICON_MONO_16x16:
			return loadImage( iconNameM16 );
		case BeanInfo.ICON_MONO_32x32:
			return loadImage( iconNameM32 );
		}
		return null;		
	}

	/**
	 * Rethrows ClassNotFoundException as the unchecked NoClassDefFoundError, so field initializers
	 * and other callers need no checked-exception handling.
	 */
	public static Class loadClass(String className) { 
		Class result = null;
		try {
			result = Class.forName(className);
		}
		catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		return result;
	}

}
