package teltetix;

import MiteRex.LicenseChecker;

public class FtpAboutPropertyEditor extends AboutPropertyEditor {

	public static Class ftpClass;
	
	public void fetchRegistration(int[] validator, String[] info) {
		try{
			// Failures are swallowed, so callers must not assume LicenseChecker filled validator and
			// info.
			LicenseChecker.fillAboutValues(17, (ftpClass == null) ? 
				(ftpClass = loadClass("teltetix.Ftp")) : ftpClass , validator, info, false);
		}catch(Exception e){
		}
	}

	public static Class loadClass(String className){
		try{
			return Class.forName(className);
		}catch(ClassNotFoundException e){
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
}
