/*
 * Holds RSA key numbers as BigIntegers and turns them into JCA public and private keys through a
 * KeyFactory. The fields are filled first and buildKeys is called after; it needs the modulus and
 * at least one exponent, and it picks a plain or a CRT private key spec depending on which values
 * are present.
 */
package MiteRex;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public abstract class RsaKey extends AbstractKey {
    public BigInteger modulus = null;
    public BigInteger publicExponent = null;
    public BigInteger privateExponent = null;
    public BigInteger primeP = null;
    public BigInteger primeQ = null;
    public BigInteger primeExponentP = null;
    public BigInteger primeExponentQ = null;
    public BigInteger crtCoefficient = null;

    public RsaKey() {
        super.keyType = 1;
    }

    public void buildKeys(String securityProvider) throws ControlException {
        if (this.modulus == null) {
            throw new ControlException(280, "RSA key data contained no modulus.");
        }
        if (this.publicExponent != null || this.privateExponent != null) {
            try {
                KeyFactory kf = AbstractKey.getKeyFactory("RSA", securityProvider);
                if (this.publicExponent != null) {
                    super.publicKey = kf.generatePublic(new RSAPublicKeySpec(this.modulus, this.publicExponent));
                }
                if (this.privateExponent != null) {
                    if (this.publicExponent == null || this.primeP == null || this.primeQ == null) {
                        // Without e, p and q a CRT spec cannot be built, so only the modulus and
                        // the private exponent are used.
                        super.privateKey = kf.generatePrivate(new RSAPrivateKeySpec(this.modulus, this.privateExponent));
                    } else {
                        // missing CRT values are computed from the primes
                        if (this.primeExponentP == null) {
                            // Example with p=61, q=53 and d=2753: dP = 2753 mod 60 = 53, dQ = 2753
                            // mod 52 = 49, and qInv = 38 because 53*38 = 2014, which is 1 mod 61.
                            // The computed values stay in the fields for later calls.
                            this.primeExponentP = this.privateExponent.mod(this.primeP.subtract(BigInteger.ONE));
                        }
                        if (this.primeExponentQ == null) {
                            this.primeExponentQ = this.privateExponent.mod(this.primeQ.subtract(BigInteger.ONE));
                        }
                        if (this.crtCoefficient == null) {
                            this.crtCoefficient = this.primeQ.modInverse(this.primeP);
                        }
                        super.privateKey = kf.generatePrivate(new RSAPrivateCrtKeySpec(this.modulus, this.publicExponent, this.privateExponent, this.primeP, this.primeQ, this.primeExponentP, this.primeExponentQ, this.crtCoefficient));
                    }
                }
            } catch (Exception e) {
                // Any failure, whether an unknown provider, a rejected spec or a q with no
                // inverse, becomes error 280; a public key set before the failure stays set.
                throw new ControlException(280, "Could not validate RSA key data.");
            }
        } else {
            throw new ControlException(280, "RSA key data contained no public or private values.");
        }
    }
}
