package EvdeRia;

/**
 * User-based security model (RFC 3414) defaults.
 */
public class UsmDefaults {

  /**
   * Stands in the authentication parameters while the MAC is computed: twelve zero bytes, as the
   * RFC requires, later overwritten in place by the first twelve bytes of the MAC.
   */
  public static final byte[] AUTH_PLACEHOLDER = new byte[12];
}
