package EvdeRia;

/**
 * DES through the JDK.
 */
public class DesAlgorithm extends SymmetricAlgorithm {

  public DesAlgorithm() {
    super("DES");
  }
}
