package teltetix;

import MiteRex.LicenseChecker;

public class SyslogAboutPropertyEditor extends AboutPropertyEditor{
  /**
   * Fills version and ver in place from LicenseChecker. If the lookup throws, both arrays stay as
   * passed in.
   */
  public void fetchRegistration(int[] version, String[] ver){
    try{
      LicenseChecker.fillAboutValues(62, syslogClass==null?(syslogClass = classForName("teltetix.Syslog")):syslogClass, version, ver, false);
    }catch (Exception e){
      ;
    }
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
