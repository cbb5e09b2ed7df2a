package EvdeRia;

/**
 * MD2 through the JDK.
 */
public class Md2Hash extends HashAlgorithm {

  public Md2Hash() {
    super("MD2");
  }
}
