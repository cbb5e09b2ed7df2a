package teltetix;

import MiteRex.RuntimeLicensePropertyEditor;
import MiteRex.LicenseManager;

public class SyslogRuntimeLicensePropertyEditor extends RuntimeLicensePropertyEditor{
  /**
   * The value is reloaded from LicenseManager each time text is requested. Failures are ignored,
   * and the previously held value is rendered.
   */
  public String getAsText(){
    try{
      setValue(LicenseManager.getLicense(62, syslogClass==null?(syslogClass = classForName("teltetix.Syslog")):syslogClass, new int[1]));
    }catch (Exception ex){
      ;
    }
    return super.getAsText();
  }
  public static Class classForName(String s){
    try{
      return Class.forName(s);
    }catch (ClassNotFoundException cnfe){
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
  public static Class syslogClass;
}
