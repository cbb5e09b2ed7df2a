package EvdeRia;

public class Binding {
  public String label;
  public String moduleName;
  /**
   * -1 marks "no number", as the index of NameValuePair.
   */
  public int number = -1;
}
