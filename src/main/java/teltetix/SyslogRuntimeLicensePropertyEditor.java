package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ValueEditor;

public class SyslogRuntimeLicensePropertyEditor extends ValueEditor{
  /**
   * The value is reloaded from LicenseChecker each time text is requested. Failures are ignored,
   * and the previously held value is rendered.
   */
  public String getAsText(){
    try{
      setValue(LicenseChecker.fetchLicense(62, syslogClass==null?(syslogClass = classForName("teltetix.Syslog")):syslogClass, new int[1]));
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
