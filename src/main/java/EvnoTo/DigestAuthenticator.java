/*
 * Runs a two-step digest exchange. processChallenge is fed each server challenge in turn. The
 * first challenge fills realm, nonce, opaque, qop, algorithm and charset, and may generate a
 * client nonce; the second keeps the server's rspauth value. computeResponse then builds a1 from
 * username, realm and password and a2 from the auth command and digest URI. It passes both through
 * one static engine, combines them with nonce, nonce count, client nonce and qop, and returns a
 * comma-separated field list. When encryptionType is not -1, the challenges and the finished
 * response also pass through that engine.
 */
package EvnoTo;

import java.util.Vector;

/**
 * Authenticator class for the Digest authentication mechanism. 
 */

public class DigestAuthenticator extends SaslAuthenticator {

  /**
   * The separator written between the user, realm and password parts of a1.
   */
  private static final byte[] COLON = new byte[] {':'};
  /**
   * Selects what processChallenge reads: 1 for the first challenge, 2 for the rspauth challenge;
   * it only grows, and nothing in this class resets it.
   */
  private int step = 1;
  /**
   * Used, then incremented, by each computeResponse, so the first response carries count 1 and the
   * next one 2; setClientNonce puts it back to 1.
   */
  private int nonce_count = 1;

  public String authCommand = "AUTHENTICATE";
  public String digestUri = "";
  private String realm = "";
  private String nonce = "";
  private String opaque = "";
  public String algorithm = "MD5";
  private String charset = "utf-8";
  private String qop = "";
  public String cnonce = "";
  /**
   * Written into a2 only when qop is auth-int or auth-conf.
   */
  public String entityHash = "00000000000000000000000000000000";
  public String rspAuth = "";

  public final static int STEP_CHALLENGE = 1;
  public final static int STEP_FINAL = 2;

  /**
   * A new client nonce starts a new count, so the next response uses nonce count 1.
   */
  public void setClientNonce(String cnonce)
  {
    this.cnonce = cnonce;
    nonce_count = 1;
  }

  public void processChallenge(String challenge)
  {
    // An empty challenge returns before step is advanced, so it does not use up a step.
    if (challenge.length() == 0)
      return;
    // The challenge is passed through the engine with the current charset, which is still utf-8 on
    // the first call.
    if ( encryptionType != -1) 
      challenge = hashText(encryptionType, challenge, charset);
    Vector kvs = HeaderParameter.parse(challenge, ','); 
    String[] qops;
    if (step == 1) {
      charset = HeaderParameter.getValue(kvs, "charset");
      // Empty results count as absent, so the charset falls back to utf-8 here and the algorithm
      // falls back to MD5 below.
      if (charset.length() == 0)
        charset = "utf-8";
      qop = HeaderParameter.getValue(kvs, "qop");
      algorithm = HeaderParameter.getValue(kvs, "algorithm");
      if (algorithm.length() == 0)
        algorithm = "MD5";
      realm = HeaderParameter.getValue(kvs, "realm");
      nonce = HeaderParameter.getValue(kvs, "nonce");
      opaque = HeaderParameter.getValue(kvs, "opaque");

      // Keeps the first offered option that is exactly auth or auth-int, in offer order. For
      // example, "auth-conf,auth" gives "auth". If neither is offered, qop ends empty and no
      // client nonce is generated.
      if (qop.length() > 0) {
        qops = StringUtil.a(qop, ",", true);
        qop = "";
        for (int i = 0; i < qops.length; i++) {
          if (qops[i].equals("auth") || qops[i].equals("auth-int")) {
            qop = qops[i];
            break;
          }
        }
      }

      if (qop.length() > 0) {
        // A cnonce set beforehand with a leading '*' is kept as is; otherwise one is derived from
        // the challenge fields plus the current time.
        if (!cnonce.startsWith("*")) {
          ByteBuilder b = new ByteBuilder();
          b.a(charset);
          b.c(qop);
          b.c(algorithm);
          b.c(realm);
          b.c(nonce);
          b.c(opaque);
          b.a(System.currentTimeMillis());
          byte[] digest = digestBytesInverse(6, b.b());
          setClientNonce(hashBytesTextInverse(1, digest, charset));
        }
      }
    } else if (step == 2) {
      // On the second challenge, only rspauth is read; the fields from the first step stay as they
      // were.
      rspAuth = HeaderParameter.getValue(kvs, "rspauth");
    }
    step++;
  }

  public String computeResponse(String username, String password, String rand) { 
    String cn;
    byte[] nc, a1, a2, response;
    ByteBuilder r;
    
    cn = cnonce;
    // The '*' marker is stripped before use, so "*abc" is sent as cnonce "abc".
    if (cn.startsWith("*")) {
      cn = cn.substring(1);
    }
    nc = digestBytesInverse(8, StringUtil.b((long) nonce_count++, 4));
    int algo = -1;
    // algo stays -1 unless the algorithm starts with MD5 in any case; both "MD5" and "md5-sess"
    // give 6.
    if (algorithm.toUpperCase().startsWith("MD5")) {
      algo = 6;
    }

    // a1
    r = new ByteBuilder();
    r.a(charset);
    r.c(username);
    r.c(COLON);
    r.c(realm);
    r.c(COLON);
    r.c(password);
    
    // For md5-sess only, a1 also gets the nonce and client nonce, plus rand after a colon when
    // rand is non-empty.
    if (algorithm.equalsIgnoreCase("md5-sess")) {
      byte[] hash;
      hash = digestWith(algo, r.b());
      r.a(hash);
      r.c(COLON);
      r.c(nonce);
      r.c(COLON);
      r.c(cn);
      if (rand != null && rand.length() > 0) {
        r.c(COLON);
        r.c(rand);
      }
    }
    a1 = r.b();

    // a2
    byte[] hash;
    r.b(authCommand);
    r.c(COLON);
    r.c(digestUri);
    // The entity hash joins a2 only for auth-int or auth-conf; plain auth leaves a2 as command and
    // URI.
    if (qop.equalsIgnoreCase("auth-int") ||
        qop.equalsIgnoreCase("auth-conf"))
    {
      r.c(COLON);
      r.c(entityHash);
    } 
    a2 = r.b();

    // digest
    byte[] hash2;
    hash = digestWith(algo, a1);
    r.a(digestMd5(hash));
    r.c(COLON);
    r.c(nonce);
    r.c(COLON);
    r.c(nc);
    r.c(COLON);
    r.c(cn);
    r.c(COLON);
    r.c(qop);
    r.c(COLON);
    hash2 = digestMd5(digestWith(algo, a2));
    r.c(hash2);
    response = digestMd5(digestWith(algo, r.b()));

    // Quotes username, realm, nonce, cnonce and digest-uri, but not nc, qop, response or charset;
    // qop and digest-uri are left out when empty.
    r.b("username=\"" + username + '"');
    r.c(",realm=\"" + realm + '"');
    r.c(",nonce=\"" + nonce + '"');
    r.c(",cnonce=\"" + cn + '"');
    r.c(",nc=").c(nc);
    if (qop.length() > 0) {
      r.c(",qop=" + qop);
    }
    if (digestUri.length() > 0) {
      r.c(",digest-uri=\"" + digestUri + '"');
    }
    r.c(",response=").c(response);
    r.c(",charset=" + charset);

    if (encryptionType != -1) {
      r.a(digestBytesInverse(encryptionType, r.b()));
    }
    return r.toString();
  }

  private static String hashText(int digestType, String text, String charset)
  {
    return hashBytesText(digestType, StringUtil.b(text, charset), charset);
  }

  private static String hashBytesText(int digestType, byte[] text, String charset)
  {
    byte[] digest = digestBytes(digestType, text);
    return StringUtil.d(digest, charset);
  }

  private static byte[] digestBytes(int digestType, byte[] text)
  {
    // The engine is one static object shared by every instance, so setting codec, loading input
    // and reading the result must happen under one lock or threads would mix their data.
    synchronized (digestEngine) {
      digestEngine.codec = digestType;
      digestEngine.setCoded(text);
      digestEngine.decode();
      return digestEngine.decoded;
    }
  }

  private static String hashBytesTextInverse(int digestType, byte[] text, String charset)
  {
    byte[] digest = digestBytesInverse(digestType, text);
    return StringUtil.d(digest, charset);
  }

  private static byte[] digestBytesInverse(int digestType, byte[] text) 
  {
    synchronized (digestEngine) {
      digestEngine.codec = digestType;
      digestEngine.setPlain(text);
      digestEngine.encode();
      return digestEngine.encoded;
    }
  }

  private static AuthRequest digestEngine = new AuthRequest(null, new Object());

  private static byte[] digestMd5(byte[] text)
  {
    return digestBytesInverse(8, text);
  }

  private static byte[] digestWith(int type, byte[] data)
  {
    return digestBytesInverse(type, data);
  }
}
