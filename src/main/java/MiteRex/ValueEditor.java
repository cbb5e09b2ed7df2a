package MiteRex;

import java.beans.PropertyEditorSupport;

/**
 * Base of the runtime-licence and about property editors that bean builders show (the protocol
 * library's counterpart of EvnoTo.ValueEditor). A read-only editor keeps its value.
 */
public class ValueEditor extends PropertyEditorSupport {
  private boolean readOnly = false;

  public ValueEditor() {
    this(false);
  }

  public ValueEditor(boolean readOnly) {
    this.readOnly = readOnly;
  }

  public void setValue(Object value) {
    if (readOnly) {
      firePropertyChange();
    } else {
      super.setValue(value);
    }
  }
}
