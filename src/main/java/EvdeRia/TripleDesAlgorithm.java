package EvdeRia;

/**
 * DESede through the JDK.
 */
public class TripleDesAlgorithm extends SymmetricAlgorithm {

  public TripleDesAlgorithm() {
    super("DESede");
  }
}
