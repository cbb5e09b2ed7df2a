package MiteRex;

/**
 * Base of the SASL mechanisms the mail and chat engines log in with. cipherId 1 sends and takes the
 * exchanged messages base64-encoded (as POP3, IMAP and SMTP carry them); 0 leaves them as text.
 */
public class SaslAuthBase {
  public int cipherId = 0;

  public String encodeOutput(String text) {
    return (cipherId == 1) ? StringUtil.encode(StringUtil.FMT_BASE64, text) : text;
  }

  public String decodeInput(String text) {
    return (cipherId == 1) ? StringUtil.toText(StringUtil.decodeBase64(text.trim())) : text;
  }
}
