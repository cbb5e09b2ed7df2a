package MiteRex;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * SASL DIGEST-MD5 (RFC 2831), client side: reads the server's challenge and builds the response with
 * the MD5 digests of java.security.
 */
public class DigestAuth extends SaslAuthBase {
  public String digestUri = "";
  /** The "rspauth" value of the last challenge (the server's proof, sent after a good response). */
  public String rspAuth = "";
  private final Map<String, String> challenge = new HashMap<>();

  /** Takes the challenge's name=value pairs (realm, nonce, qop, charset, algorithm). */
  public void processChallenge(String text) {
    challenge.clear();
    String s = decodeInput(text);
    int i = 0;
    while (i < s.length()) {
      int eq = s.indexOf('=', i);
      if (eq < 0) {
        break;
      }
      String name = s.substring(i, eq).trim().toLowerCase();
      String value;
      if (eq + 1 < s.length() && s.charAt(eq + 1) == '"') {
        int end = s.indexOf('"', eq + 2);
        end = (end < 0) ? s.length() : end;
        value = s.substring(eq + 2, end);
        i = s.indexOf(',', end) < 0 ? s.length() : s.indexOf(',', end) + 1;
      } else {
        int end = s.indexOf(',', eq);
        end = (end < 0) ? s.length() : end;
        value = s.substring(eq + 1, end).trim();
        i = end + 1;
      }
      challenge.putIfAbsent(name, value);
    }
    rspAuth = challenge.getOrDefault("rspauth", "");
  }

  public String buildCredentials(String user, String password, String authorizationId) {
    try {
      String realm = challenge.getOrDefault("realm", "");
      String nonce = challenge.getOrDefault("nonce", "");
      byte[] cnonceBytes = new byte[16];
      new SecureRandom().nextBytes(cnonceBytes);
      String cnonce = StringUtil.toHex(cnonceBytes);
      String nc = "00000001";
      String qop = "auth";
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      byte[] userHash = md5.digest((user + ":" + realm + ":" + password).getBytes(StandardCharsets.UTF_8));
      String a1Tail = ":" + nonce + ":" + cnonce
          + ((authorizationId != null && authorizationId.length() > 0) ? ":" + authorizationId : "");
      md5.update(userHash);
      md5.update(a1Tail.getBytes(StandardCharsets.UTF_8));
      String ha1 = StringUtil.toHex(md5.digest());
      String ha2 = StringUtil.toHex(md5.digest(("AUTHENTICATE:" + digestUri).getBytes(StandardCharsets.UTF_8)));
      String response = StringUtil.toHex(md5.digest((ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":" + ha2)
          .getBytes(StandardCharsets.UTF_8)));
      StringBuilder sb = new StringBuilder();
      if (challenge.containsKey("charset")) {
        sb.append("charset=").append(challenge.get("charset")).append(',');
      }
      sb.append("username=\"").append(user).append("\",realm=\"").append(realm).append("\",nonce=\"").append(nonce)
          .append("\",cnonce=\"").append(cnonce).append("\",nc=").append(nc).append(",qop=").append(qop)
          .append(",digest-uri=\"").append(digestUri).append("\",response=").append(response);
      if (authorizationId != null && authorizationId.length() > 0) {
        sb.append(",authzid=\"").append(authorizationId).append('"');
      }
      return encodeOutput(sb.toString());
    } catch (java.security.NoSuchAlgorithmException ex) {
      throw new ControlException(ex);
    }
  }
}
