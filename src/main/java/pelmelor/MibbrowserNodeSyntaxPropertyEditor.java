/*
 * Property editor that converts the node syntax integer to and from its tag names by searching two
 * parallel tables, offering the tags as a fixed list of choices.
 */
package pelmelor;

import java.beans.PropertyEditorSupport;

public class MibbrowserNodeSyntaxPropertyEditor extends PropertyEditorSupport {
  private static String [] syntaxTags = {"stxBoolean", "stxInteger", "stxBitString", "stxOctetString", "stxNull", "stxObjectId", "stxEnumerated", "stxSequenceOf", "stxSequence", "stxSet", "stxChoice", "stxNetworkAddress", "stxIpAddress", "stxCounter", "stxGauge", "stxTimeTicks", "stxOpaque", "stxNSAP", "stxCounter64", "stxUInteger", "stxUnknown"};
  /**
   * These codes are not consecutive: stxIpAddress sits at index 12 but maps to 64, and stxUnknown
   * comes last yet maps to 59. Lookups therefore must go through both arrays, and entries must
   * move in pairs.
   */
  private static int [] syntaxValues = {1, 2, 3, 4, 5, 6, 10, 15, 16, 17, 18, 21, 64, 65, 66, 67, 68, 69, 70, 71, 59};

  public String [] getTags() { return syntaxTags; }

  public String getJavaInitializationString() { return getValue().toString(); }

  public String getAsText() {
    int _j = ((Integer)getValue()).intValue();
    for (int _i = 0; _i < syntaxValues.length; ++_i)
      if (_j == syntaxValues[_i])
        return syntaxTags[_i];

    // A code absent from the table, for example 7, displays as empty text.
    return "";
  }

  public void setAsText(String _text) throws IllegalArgumentException {
    for (int _i = 0; _i < syntaxTags.length; ++_i)
      if (_text.equals(syntaxTags[_i])) {
        setValue(new Integer(syntaxValues[_i]));
        return;
      }
    // Unknown or differently cased text is rejected, and the previous value stays.
    throw new IllegalArgumentException("bad property value");
  }

}
