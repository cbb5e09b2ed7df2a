/*
 * Passes the Smpps class and the caller's arrays to Dispatcher.validate to read license details
 * for the about editor, loading that class once and caching it in a static field.
 */
package elvovo;

import EvnoTo.Dispatcher;

public class SmppsAboutPropertyEditor extends AboutPropertyEditor
{
    
    public void readLicenseInfo(int[] baseLines, String[] classNameHash) {
        // Any Exception from validation is swallowed, but a NoClassDefFoundError from loadClass is
        // an Error and escapes.
        try {
        	Dispatcher.validate(71, SmppsAboutPropertyEditor.smppsClass == null ? 
        		(SmppsAboutPropertyEditor.smppsClass = SmppsAboutPropertyEditor.loadClass("elvovo.Smpps")) : 
        		SmppsAboutPropertyEditor.smppsClass, baseLines, classNameHash, false);
        } catch (Exception ex) {};
    }
    
    public static Class smppsClass;
    
    public static Class loadClass(java.lang.String classname) {
        try { return Class.forName(classname);  } catch (ClassNotFoundException ex) 
              { throw new java.lang.NoClassDefFoundError(ex.getMessage());   }
    }
}
