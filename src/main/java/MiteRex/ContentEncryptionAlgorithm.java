package MiteRex;

/** PKCS#7 class */
public class ContentEncryptionAlgorithm extends AlgorithmIdentifier {
}
