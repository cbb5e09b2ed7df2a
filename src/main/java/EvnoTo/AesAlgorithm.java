package EvnoTo;

/** AES, from javax.crypto. */
public class AesAlgorithm extends BlockCipher {

  public AesAlgorithm() {
    super("AES");
  }
}
