package hds.hitrack.dfmon;

import java.util.Iterator;
import java.util.Vector;

final class Prompt {
  /** Associated Setting potentially presented for configuration. */
  private String name;
  /** Set to true if this value can not be modified. */
  private boolean locked;
  /** Set to true if we should differentiate case. */
  private boolean caseSensitive;
  /** Set to true if we're doing a prefix match. */
  private boolean wildcard;
  /** Default value specified in XML. */
  private String defaultValue = "";
  /** Can be null if no replacement values. */
  private Vector replacements;
  /** for speed... not to display to user! */
  private String prefix = "";

  public Prompt(boolean caseSensitive, String name) {
    this.name = name;
    this.caseSensitive = caseSensitive;
    this.locked = false;
    this.wildcard = false;
    this.replacements = null;
  }

  public String getName() {
    return this.name;
  }

  public boolean isLocked() {
    return this.locked;
  }

  /**
   * Replacements are tried in insertion order, and the first whose value starts the argument wins.
   * For example, pairs {"A","x"} then {"AB","y"} give "x" for "ABC". With no match, defaultValue
   * is returned.
   */
  public String translate(String value) {
    if ( this.replacements == null ) return defaultValue;

    for ( Iterator it = replacements.iterator(); it.hasNext(); ) {
      String[] pairs = (String[])it.next();
      if ( value.startsWith(pairs[0]) )
        return pairs[1];
    }

    return defaultValue;
  }

  public boolean matches(String setting) {
    if ( !this.caseSensitive )
      setting = setting.toLowerCase();
    if ( this.wildcard )
      return setting.startsWith(this.prefix);
    return setting.equals(this.prefix);
  }

  /**
   * A trailing '*' is dropped and turns on prefix matching, so "disk*" matches "disk7".
   * Lowercasing here pairs with lowercasing the setting in matches.
   */
  public void setPrefix(String text) {
    if ( text.endsWith("*") ) {
      this.prefix = text.substring(0,text.length() - 1);
      this.wildcard = true;
    } else {
      this.prefix = text;
    }
    if ( !this.caseSensitive )
      this.prefix = this.prefix.toLowerCase();
  }

  public void setLocked(boolean flag) {
    this.locked = flag;
  }

  /**
   * A null value sets the default description instead. Pairs are stored as {value, descr}.
   */
  public void addReplacement(String descr, String value) {
    if ( value == null ) {
      this.defaultValue = descr;
    } else {
      if ( this.replacements == null )
        this.replacements = new Vector(10,10);
      this.replacements.add(new String[] { value, descr });
    }
  }

  @Override
  public String toString() {
    return "Prompt(" + this.prefix + " ["
        + (this.locked ? 'F' : '*')
        + (this.caseSensitive ? 'C' : 'c')
        + "] )=" + this.defaultValue;
  }
}
