package EvnoTo;

/** Triple-DES, from javax.crypto. */
public class TripleDesAlgorithm extends BlockCipher {

  public TripleDesAlgorithm() {
    super("DESede");
  }
}
