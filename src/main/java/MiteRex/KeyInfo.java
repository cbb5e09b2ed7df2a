package MiteRex;

/** The key wanted for a new certificate: its algorithm ("RSA" or "DSA"). */
public class KeyInfo {
  public String algorithm = "RSA";
}
