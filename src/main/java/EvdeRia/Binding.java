package EvdeRia;

public class Binding {
  public String name;
  public String value;
  /**
   * -1 marks "no index", as in NameValuePair.
   */
  public int index = -1;
}
