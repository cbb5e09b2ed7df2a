/*
 * Implements the JavaBeans PropertyEditor contract for one plain value, with no painting, tags or
 * custom editor. setValue and setAsText store the value and notify PropertyChangeListener objects,
 * whose list is created lazily and guarded by the editor's lock.
 */
package EvnoTo;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.util.Vector;

public class ValueEditor implements PropertyEditor {

	  public Object value = null;
	  public Object bean = null;
	  public Vector listeners = null;
	  private boolean readOnly = false;

	  public ValueEditor() {
	    this(false);
	  }
	  
	  /**
	   * When read-only, setValue ignores the new value but still fires a change event.
	   */
	  public ValueEditor(boolean name_readOnly) {
	    super();
	    bean = this;
	    this.readOnly = name_readOnly;
	  }

	  public void setValue(Object value) {
		if (!this.readOnly) { 
	      this.value = value;
		}
		
	    this.firePropertyChange();
	  }

	  public Object getValue() {
	    return this.value;
	  }

	  public boolean isPaintable() {
	    return false;
	  }

	  public void paintValue(Graphics gfx, Rectangle box) {
	  }

	  public String getJavaInitializationString()  {
	    // Wraps getAsText in double quotes with no escaping, so abc gives "abc"; null gives the
	    // literal null.
	    return (value == null)? "null" : "\"" + this.getAsText() + "\"";
	  }

	  public String getAsText() {
	    Object v = this.getValue();
	    if (v == null) {
	      return "";
	    } else {
	      return (v instanceof String)? (String) v : v.toString();
	    }
	  }

	  public void setAsText(String text) throws IllegalArgumentException {
	    // Text is accepted only while the value is null or a String; any other current value
	    // throws, with the text as the message.
	    if ((value == null) || (value instanceof String)) {
	      this.setValue(text);
	    } else {
	      throw new IllegalArgumentException(text);
	    }
	  }

	  public String[] getTags() {
	    return null;
	  }

	  public Component getCustomEditor() {
	    return null;
	  }

	  public boolean supportsCustomEditor() {
	    return false;
	  }

	  public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
	    if (listeners == null) {
	      listeners = new Vector();
	    }
	    listeners.addElement(listener);
	  }

	  public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
	    if (listeners == null) {
	      return;
	    }
	    listeners.removeElement(listener);
	  }

	  public void firePropertyChange() {
	    // Property name, old value and new value are all null, so listeners must call getValue to
	    // learn the new value.
	    PropertyChangeEvent e = new PropertyChangeEvent(bean, null, null, null);
	    this.fireEvent(e);
	  }

	  public void fireEvent(PropertyChangeEvent e) {
	    Vector tmpListeners = null;
	    synchronized (this) {
	      if (listeners == null) {
	        return;
	      }
	      // The copy is taken under the lock and walked outside it, so a listener can add or
	      // remove listeners without changing the current round.
	      tmpListeners = (Vector) listeners.clone();
	    }
	    for (int i = 0; i < tmpListeners.size(); i++) {
	      PropertyChangeListener pl = (PropertyChangeListener) tmpListeners.elementAt(i);
	      this.notifyListener(pl, e);
	    }
	  }

	  public void notifyListener(PropertyChangeListener pl, PropertyChangeEvent e) {
	    if (pl != null) {
	      pl.propertyChange(e);
	    }
	  }

	}
