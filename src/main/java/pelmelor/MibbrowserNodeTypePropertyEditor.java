/*
 * Property editor that converts the node type integer to and from nine tag names, offering them as
 * a fixed list of choices.
 */
package pelmelor;

import java.beans.PropertyEditorSupport;

public class MibbrowserNodeTypePropertyEditor extends PropertyEditorSupport {
  private static String [] typeTags = {"mcrObjectType", "mcrObjectIdentity", "mcrModuleIdentity", "mcrNotificationType", "mcrTrapType", "mcrObjectGroup", "mcrNotificationGroup", "mcrCompliance", "mcrCapabilities"};
  /**
   * Parallel to typeTags: value i pairs with tag i, so mcrTrapType is 4.
   */
  private static int [] typeValues = {0, 1, 2, 3, 4, 5, 6, 7, 8};

  public String [] getTags() { return typeTags; }

  public String getJavaInitializationString() { return getValue().toString(); }

  public String getAsText() {
    int _j = ((Integer)getValue()).intValue();
    for (int _i = 0; _i < typeValues.length; ++_i)
      if (_j == typeValues[_i])
        return typeTags[_i];

    // A code outside 0 to 8 displays as empty text.
    return "";
  }

  public void setAsText(String _text) throws IllegalArgumentException {
    for (int _i = 0; _i < typeTags.length; ++_i)
      if (_text.equals(typeTags[_i])) {
        setValue(new Integer(typeValues[_i]));
        return;
      }
    // Unmatched text is rejected before setValue, so the previous value stays.
    throw new IllegalArgumentException("bad property value");
  }

}
