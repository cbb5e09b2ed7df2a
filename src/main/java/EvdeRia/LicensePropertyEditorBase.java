package EvdeRia;

import java.beans.PropertyEditorSupport;

/**
 * Base of the licence and about property editors that bean builders show.
 */
public class LicensePropertyEditorBase extends PropertyEditorSupport {

  public LicensePropertyEditorBase() {
  }

  /**
   * The about editors pass true; the editor works the same either way.
   */
  public LicensePropertyEditorBase(boolean about) {
  }

  /**
   * Fills status with the licence status code and serialnumber with the licence name.
   */
  public void readRegistration(int[] status, String[] serialnumber) {
  }
}
