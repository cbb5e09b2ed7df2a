package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ValueEditor;

public class RssRuntimeLicensePropertyEditor extends ValueEditor {

  public static Class rssClassCache;

  /**
   * Refreshes the value from LicenseChecker before formatting it. Any exception is swallowed, so the
   * text then reflects whatever value was held before.
   */
  public String getAsText() {
    try {
      setValue(LicenseChecker.fetchLicense(59, rssClassCache == null ? (rssClassCache = classForName("teltetix.Rss")) : rssClassCache, new int[1]));
    }
    catch (Exception e) {
    }
    return super.getAsText();
  }

	public static Class classForName(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
