package MiteRex;

/**
 * A certificate sink that matches certificate details against a set of filters
 * and collects output lines.
 */
public class CertFilter implements CertSink {
    public String nameFilter = "";
    public String hostFilter = "";
    public String serialFilter = "";
    public String md5Filter = "";
    
    private StringBuffer buffer = new StringBuffer();
    
    public String name = "";
    public String host = "";
    public String serial = "";
    public byte[] certBytes;
    public String sha1Filter = "";

    /**
     * Clears the accumulated output.
     */
    public void clear() {
        buffer = new StringBuffer();        
    }
    
    /**
     * Returns the lines accumulated by appendLine().
     */
    public String getOutput() {
        return buffer.toString();
    }
    
    /**
     * Checks the certificate details against the filters that are set.  If at least
     * one filter is set and all set filters match, cancel[0] is set to true.
     */
    public void matches(final byte[] certBytes, final String serial, final String name, final String host, final boolean[] cancel) {
    	// The details are stored before the cancel check, so these fields hold the last
    	// certificate offered even after an earlier match has already set cancel[0].
    	this.certBytes = certBytes;
        this.serial = serial;
        this.name = name;
        this.host = host;
        if (cancel[0]) {
            return;
        }
        // With none of the filters set nothing matches and cancel[0] stays false.
        if (nameFilter.length() == 0 && hostFilter.length() == 0 && serialFilter.length() == 0 && md5Filter.length() == 0 && sha1Filter.length() == 0) {
            return;
        }
        if (serialFilter.length() != 0) {
            if (!serialFilter.equals(serial)) {
                return;
            }
        }
        if (nameFilter.length() != 0) {
            if (!nameFilter.equals(name)) {
                return;
            }
        }
        if (hostFilter.length() != 0) {
            if (!hostFilter.equals(host)) {
                return;
            }
        }
        // The thumbprints are checked last because they parse the whole certificate. A parse
        // failure counts as no match.
        if (md5Filter.length() != 0 || sha1Filter.length() != 0) {
            try {
            	CertificateInfo cert = new CertificateInfo(certBytes);
                String thumbprint = cert.getMD5Thumbprint();
                if (md5Filter.length() != 0 && !md5Filter.equals(thumbprint)) {
                    return;
                }
                if (sha1Filter.length() != 0 && !sha1Filter.equals(cert.getSHA1Thumbprint())) {
                    return;
                }
            } catch (ControlException e) {
                return;
            }
        }
        cancel[0] = true;
    }

    /**
     * Appends a single line to the output string.
     */
    public void appendLine(String line) {
        // Lines end in CRLF, so appendLine("abc") adds "abc\r\n".
        buffer.append(line + "\r\n");
    }

    public void dispatchLog(String message) {
        appendLine(message);
    }

    public void onCertificateCheck(byte[] certEncoded, String serial, String name, String host, boolean[] cancel) {
        matches(certEncoded, serial, name, host, cancel);
    }
}
