package EvnoTo;

/** DES, from javax.crypto. */
public class DesAlgorithm extends BlockCipher {

  public DesAlgorithm() {
    super("DES");
  }
}
