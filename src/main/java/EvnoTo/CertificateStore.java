/*
 * Wraps a java.security.KeyStore for store types 2 to 5, while most operations hand types 6 and
 * above to the KeyFileStore superclass. loadStore opens the keystore from a file path (types 2 and
 * 4, the bytes read as text) or from in-memory bytes (types 3 and 5). The loaded keyStore then
 * backs the lookups, certificate descriptions, PEM key exports and entry listings. removeKey and
 * setPrivateKeyEntry persist through saveStore, which rewrites the file or replaces data. The
 * public password field here is separate from super.password, which the load and save paths use.
 */
package EvnoTo;

public class CertificateStore extends KeyFileStore implements CertificateSource {
	/**
	 * Stays null until loadStore succeeds for types 2 to 5; reset clears it, and findCertificate
	 * and getCertificate treat null as "nothing loaded".
	 */
	private java.security.KeyStore keyStore = null;
	/**
	 * Cached certificate, filled lazily from certBytes by getX509Certificate, or set by
	 * describeCertificate and setCertificate.
	 */
	private java.security.cert.X509Certificate certificate = null;

	/**
	 * Shadows super.password; in this class only reset writes it, and the load, save and export
	 * paths read super.password instead.
	 */
	public String password = "";
	/**
	 * Holds the store bytes for types 3 and 5, or the file path as bytes for types 2 and 4;
	 * saveStore replaces it after an in-memory save.
	 */
	public byte[] data = ByteConstants.EMPTY_BYTES;

	private java.util.Vector pending = new java.util.Vector();

	/**
	 * Clears the keystore and cached certificate before the superclass sees the start of a load.
	 */
	public void onLoadChanged(boolean loading) {
		if (loading) {
			reset();
		}
		super.onLoadChanged(loading);
	}

	//getters/setters

	public void setStoreType(int storeType) {
		// Accepts 0 through 10 only; 11 or -1 throws 202 and leaves the type unchanged.
		if (storeType >= 0 && storeType < 11) {
			this.storeType = storeType;
		} else {
			TelteTixException ex = new TelteTixException(202, "Invalid cert store type.");

			throw ex;
		}
	}

    public int getStoreType() {
		return storeType;
    }


    public void parseCertificate(byte[] cert) {
		setData(cert, 0, cert.length);
	}

    /**
     * Loads with the current storeType field, so setStoreType must come first; super.password is
     * used as the store password.
     */
    public void setData(byte[] cert, int offset, int len) {
		data = StringUtil.copyRange(cert, offset, len);

		// An empty array resets the state instead of loading.
		if (cert == null || cert.length == 0) {
			reset();
		} else {
			loadStore(storeType, data, super.password);
		}
    }

    public void setPassword(String password) {
    		super.password = password;
    }

    public String getPassword() {
		// A null password comes back as "".
		if (super.password != null) {
			return super.password;
		} else {
			return "";
		}
    }

    public java.security.cert.X509Certificate getX509Certificate() {
		// Parses certBytes at most once; after that the cached value is returned until reset or
		// setCertificate replaces it, even if certBytes changes.
		if ((certificate == null) && (certBytes != null) && certBytes.length > 0) {
			certificate = CertificateUtil.parseCertificate(certBytes);
		}
		return certificate;
    }

    public void setCertificate(java.security.cert.X509Certificate cert) {
		certificate = cert;
    }

    public int getKeyType() {
    		// For types below 6 the result depends only on whether a certificate is cached: -1 if
    		// so, otherwise 0.
    		if (storeType >= 6) {
    			return super.getKeyType();
		} else {
			if (certificate != null) {
	    			return -1;
			} else {
				return 0;
			}
		}
    }

    public StoredCertificate[] getCertificateChain(String password) {
		// For types 2 to 5 the argument goes through getCertificates to
		// keyStore.getCertificateChain, so it acts as an alias; each X509 entry in that chain
		// becomes a StoredCertificate keyed by its subject name.
		if (storeType >= 6) {
			return super.getCertificateChain(password);
		} else {
			java.util.Vector result = new java.util.Vector();

			java.security.cert.Certificate[] certs = getCertificates(password);
			for (int i = 0; certs != null && i < certs.length; i++) {
				if (certs[i] instanceof java.security.cert.X509Certificate) {
					result.add(new StoredCertificate(storeType, data, super.password, ((java.security.cert.X509Certificate) certs[i]).getSubjectDN().getName()));
				}
			}

    			return ((StoredCertificate[]) result.toArray(new StoredCertificate[0]));
		}
    }

  	/**
  	 * reset runs before any other step, so a failed load leaves no earlier keystore behind; the
  	 * fields are written only after keyStore.load succeeds.
  	 */
  	public void loadStore(int storeType, byte[] store, String password) {
		if (storeType >= 6) {
			super.loadStore(storeType, store, password);
		} else {
			reset();

			// Types 0 and 1 throw 702 right after the reset.
			if (storeType < 2) {
				TelteTixException ex = new TelteTixException(702, "Functionality not available: cannot open certificate store type \"" + storeType + "\" in Java.");

				throw ex;
			}

			java.io.InputStream is = null;

			// Types 2 and 4 read the store bytes as a file path; types 3 and 5 read the bytes
			// themselves.
			switch (storeType) {
		        	case 2:
		        	case 4:
					try {
						is = new java.io.FileInputStream(StringUtil.toText(store));
					}
					catch (Exception e) {
						TelteTixException ex = new TelteTixException(271, "Cannot open certificate store: " + TelteTixException.messageOf(e));

						throw ex;
					}
					break;
		        	case 3:
		        	case 5:
					is = new java.io.ByteArrayInputStream(store);
					break;
			}

			try {
				keyStore = CertificateUtil.openKeyStore(storeType, super.subject);
				char[] password_chars = null;

				// A null or empty password reaches keyStore.load as a null char array.
				if ((password != null) && (password.length() > 0)) {
					password_chars = password.toCharArray();
				}
				else {
					// Types 2 and 3 refuse an empty password with 271; types 4 and 5 go on with
					// null.
					if ((storeType == 2) || (storeType == 3)) {
						TelteTixException e = new TelteTixException(271, "Cannot open PFX files using empty passwords: this functionality is unavailable when using JDK-provided keystores.");
						throw e;
					}
				}
				keyStore.load(is, password_chars);
			}
			catch (Exception e) {
				TelteTixException ex = new TelteTixException(271, "Cannot open certificate store: " + TelteTixException.messageOf(e));
				throw ex;
			}
			finally {
				// The stream is closed whether or not loading worked; close errors are ignored.
				try {
					if(is != null)
						is.close();
				}
				catch(java.io.IOException e) {}
			}

			this.storeType = storeType;
			this.data = store;
			super.password = password;
			super.subject = super.subject;
		}
	}

    /**
     * Records certID in issuer and a copy of encoded in certBytes before dispatching, so
     * getX509Certificate can parse certBytes later for any store type.
     */
    public CertInfo getCertificateInfo(String certID, byte[] encoded) {
    		this.issuer = certID;
		certBytes = StringUtil.copyBytes(encoded);
    		if (storeType >= 6) {
			return super.getCertificateInfo(certID, encoded);
		} else {
    			java.security.cert.X509Certificate certificate = findCertificate(certID, encoded);
    			return describeCertificate(certificate);
		}
    }

    /**
     * Returns null with no keystore or when both criteria are empty. Otherwise it walks aliases in
     * keystore order and returns the first X509 entry that matches. A match is any entry for "*",
     * a subject containing the lowercased certID, or an encoding equal to encoded (exact compare,
     * then bytesMatch). No match throws 272. Example: certID "CN=Test" becomes "cn=test" and
     * matches subject "CN=Test User, O=Org".
     */
    public java.security.cert.X509Certificate findCertificate(String certID, byte[] encoded) {
        if ((keyStore == null) || ((certID == null || certID.length() == 0) && (encoded == null || encoded.length == 0))) {
            return null;
        }

        if (certID != null) {
		certID = certID.toLowerCase();
	}
        try {
            java.util.Enumeration aliases = keyStore.aliases();
            java.security.cert.Certificate current = null;
            while (aliases.hasMoreElements()) {
	            String alias = (String) aliases.nextElement();
	            if (keyStore.isKeyEntry(alias) || keyStore.isCertificateEntry(alias)) {
		            current = keyStore.getCertificate(alias);
	                if (current != null && current instanceof java.security.cert.X509Certificate) {
	                		java.security.cert.X509Certificate currentx509 = (java.security.cert.X509Certificate) current;
            				if (certID != null && certID.length() > 0) {
						if (certID.equals("*")) {
		                        		return currentx509;
						}

						if (currentx509.getSubjectDN().toString().toLowerCase().indexOf(certID) >= 0) {
		                        		return currentx509;
						}
                    			}
					if (StringUtil.equalsBytes(currentx509.getEncoded(), encoded)) {
		                        return currentx509;
					}
					else if (ByteBuilder.bytesMatch(currentx509.getEncoded(), encoded)) {
		                        return currentx509;
					}
	            }
		}
	}
        }
        catch (Exception e) {
		TelteTixException ex = new TelteTixException(272, "Cannot find specified certificate: " + TelteTixException.messageOf(e));
		throw ex;
        }
        TelteTixException e2 = new TelteTixException(272, "Cannot find specified certificate.");
		throw e2;
    }

    /**
     * Caches cert as the current certificate, even when it is null, and a null cert yields an
     * empty CertInfo.
     */
    private CertInfo describeCertificate(java.security.cert.X509Certificate cert) {
		this.certificate = cert;

		CertInfo certInfo = new CertInfo();
		if (cert == null) {
			return certInfo;
		}
		byte[] encoded = ByteConstants.EMPTY_BYTES;
		try {
			// An encoding failure leaves the empty byte array in place.
			encoded = cert.getEncoded();
		} catch (Exception ex) {
		}
		certInfo.setEncoded(encoded);

		certInfo.notBefore = Dates.format(cert.getNotBefore(), "dd-MMM-yyyy HH:mm:ss");
		certInfo.notAfter = Dates.format(cert.getNotAfter(), "dd-MMM-yyyy HH:mm:ss");
		java.util.Vector exts = new java.util.Vector();
		// Critical extension OIDs are listed before non-critical ones, each paired with its raw
		// extension value.
		java.util.Set ce = cert.getCriticalExtensionOIDs();
		Object unused = null;
		if (ce != null) {
			java.util.Iterator i = ce.iterator();
			while (i.hasNext()) {
				String oid = (String) i.next();
				exts.add(new ByteData(oid, cert.getExtensionValue(oid)));
			}
		}
		ce = cert.getNonCriticalExtensionOIDs();
		if (ce != null) {
			java.util.Iterator i = ce.iterator();
			while (i.hasNext()) {
				String oid = (String) i.next();
				exts.add(new ByteData(oid, cert.getExtensionValue(oid)));
			}
		}
		certInfo.extensions = exts;

		certInfo.issuer = cert.getIssuerDN().toString();

		// A failed alias lookup leaves alias unset.
		try {
			if (keyStore != null) {
				certInfo.alias = keyStore.getCertificateAlias(cert);
			}
		} catch (Exception ex) {
		}

		byte[] publicKey = ByteConstants.EMPTY_BYTES;
		java.security.Key main = cert.getPublicKey();

		if (main != null) {
			publicKey = main.getEncoded();
		}

		certInfo.keyAlgorithm = (main == null) ? "" : main.getAlgorithm();

		java.security.PublicKey publicKey3 = cert.getPublicKey();

		// Key size is the RSA modulus bit length or the DSA public value bit length; other
		// algorithms get 0.
		if (publicKey3 instanceof java.security.interfaces.RSAPublicKey) {
			java.security.interfaces.RSAPublicKey rsaKey = (java.security.interfaces.RSAPublicKey) publicKey3;
			certInfo.keySize = rsaKey.getModulus().bitLength();
		} else if (publicKey3 instanceof java.security.interfaces.DSAPublicKey) {
			java.security.interfaces.DSAPublicKey dsaKey = (java.security.interfaces.DSAPublicKey) publicKey3;
			certInfo.keySize = dsaKey.getY().bitLength();
		} else {
			certInfo.keySize = 0;
		}

		// Hex digits from BigInteger.toString(16) are lowercase: serial 255 gives "ff".
		certInfo.serialNumber = cert.getSerialNumber().toString(16);
		certInfo.signatureAlgorithm = cert.getSigAlgName();
		certInfo.subject = cert.getSubjectDN().toString();
		certInfo.version = cert.getVersion();

		return certInfo;
	}

    /**
     * For types 2 to 5, findCertificate throws 272 when nothing matches. Otherwise the public
     * key's encoding is PEM-wrapped with an RSA or DSA label, and other algorithms are returned
     * unwrapped as text.
     */
    public String getPublicKeyString(String certID, byte[] encoded) {
    		if (storeType >= 6) {
			return super.getPublicKeyString(certID, encoded);
		} else {
		        java.security.cert.Certificate currentCert = findCertificate(certID, encoded);
		        byte[] encodedCert = ByteConstants.EMPTY_BYTES;

		        java.security.Key publicKey = null;
		        if (currentCert != null) {
		            publicKey = currentCert.getPublicKey();
		        }

		        if (publicKey != null) {
		            encodedCert = publicKey.getEncoded();
		        }

		        String alg = (publicKey == null) ? "" : publicKey.getAlgorithm();
		        if (alg.equals("RSA")) {
		            encodedCert = StringUtil.wrapPem(encodedCert, "RSA PUBLIC KEY");
		        } else if (alg.equals("DSA")) {
		            encodedCert = StringUtil.wrapPem(encodedCert, "DSA PUBLIC KEY");
		        }

    			return StringUtil.toText(encodedCert);
		}
    }

    /**
     * With no keystore, the enumeration holds the cached certificate object rather than an alias
     * string, or nothing at all.
     */
    public java.util.Enumeration getAliases() throws java.security.KeyStoreException {
        if (keyStore != null) {
    			return keyStore.aliases();
	}

    		java.util.Vector aliases = new java.util.Vector();

	    if (certificate != null) {
	    		aliases.addElement(certificate);
	    }

	    return aliases.elements();
    }

    public java.security.cert.Certificate getCertificate(String id) throws java.security.KeyStoreException {
	    if (keyStore != null) {
	    		return keyStore.getCertificate(id);
	    }

	    return null;
    }

    /**
     * Resolves the alias of the certificate stored under keyID; no keystore or any lookup error
     * gives null.
     */
    public String getContainerName(String keyID) {
    		if (storeType >= 6) {
		return super.getContainerName(keyID);
    		} else {
		try {
			if (keyStore != null) {
		    		return keyStore.getCertificateAlias(keyStore.getCertificate(keyID));
			}
		} catch (Exception ex) {}
	}
	return null;
    }

    public boolean hasPrivateKey(String alias) {
    		if (storeType >= 6) {
		return super.hasPrivateKey(alias);
    		} else {
	    	// Any exception, including a null keystore, gives false.
	    	try {
	    		return keyStore.isKeyEntry(alias);
		} catch (Exception ex) {
		}

		return false;
	}
    }

    public java.security.PrivateKey getPrivateKey(String alias, String password) {
    		if (storeType >= 6) {
		return super.getPrivateKey(alias, password);
    		} else {
	    	try {
			// A null alias or one without a key entry gives null; a null or empty password is sent
			// as an empty char array.
			if (alias == null || !keyStore.isKeyEntry(alias)) {
				return null;
			}

			char pwd[] = ByteConstants.EMPTY_CHARS;

			if (password != null && password.length() > 0) {
				pwd = password.toCharArray();
			}

			return (java.security.PrivateKey) (keyStore.getKey(alias, pwd));
		} catch (Exception ex) {
		}

		return null;
	}
    }

    public String getPrivateKeyString(String alias, String password) {
    		if (storeType >= 6) {
		return super.getPrivateKeyString(alias, password);
    		} else {
		// Every failure ends in null through the catch, including a null alias or an alias without
		// a key entry.
		try {
			java.security.PrivateKey key = null;
			if (alias.length() > 0 && keyStore.isKeyEntry(alias)) {
				char pwd[] = ByteConstants.EMPTY_CHARS;

				if (password != null && password.length() > 0) {
					pwd = password.toCharArray();
				}


				key = (java.security.PrivateKey) keyStore.getKey(alias, pwd);
			}

			byte[] data = ByteConstants.EMPTY_BYTES;
			if (key != null) {
				data = key.getEncoded();
			}
			String alg = key.getAlgorithm();

			// RSA and DSA keys are PEM-wrapped with a private-key label; other algorithms are
			// returned unwrapped.
			if (alg.equals("RSA")) {
				data = StringUtil.wrapPem(data, "RSA PRIVATE KEY");
			} else if (alg.equals("DSA")) {
				data = StringUtil.wrapPem(data, "DSA PRIVATE KEY");
			}
	        	return (StringUtil.toText(data));
		} catch (Exception e) {
		}

		return null;
	}
    }

    /**
     * For types 2 to 5, only String aliases whose certificate is X509 are passed on, so the
     * certificate object that getAliases returns without a keystore is skipped.
     */
    public void exportCertificates(CertManager tmp_out) throws Exception {
    		if (storeType >= 6) {
			super.exportCertificates(tmp_out);
    		} else {
	    	java.util.Enumeration aliases = getAliases();

			while (aliases.hasMoreElements()) {
				Object next = aliases.nextElement();
				java.security.cert.Certificate cur = (next instanceof String) ? getCertificate((String) next) : null;

				if (cur instanceof java.security.cert.X509Certificate) {
					StoredCertificate cert = new StoredCertificate(storeType, data, super.password, ((java.security.cert.X509Certificate) cur).getSubjectDN().getName());
					tmp_out.addCertListEntry(cert.getEncoded(), cert.getAlias(), cert.getSerialNumber(), cert.getSignatureAlgorithm(), cert.hasPrivateKey());
				}
			}
    		}
    }

    public java.security.cert.Certificate[] getCertificates(String password) {
    		if (storeType >= 6) {
			return super.getCertificates(password);
    		} else {
	    	try {
			// The password argument is used as the keystore alias here; errors give null.
			return keyStore.getCertificateChain(password);
		} catch (Exception ex) {}
		return null;
	}
    }

    public void removeKey(String alias) {
    		if (storeType >= 6) {
			super.removeKey(alias);
    		} else {
	    	try {
	    		// A null alias skips the delete but the store is still saved; any failure becomes
	    		// 287.
	    		if (alias != null) {
	    			keyStore.deleteEntry(alias);
	    		}
	    		saveStore();
	    	}
	    	catch (Exception e) {
	    		TelteTixException ex = new TelteTixException(287, "Cannot delete certificate: " + TelteTixException.messageOf(e));
				throw ex;
	    	}
    		}
    }

    /**
     * Does nothing without a keystore. Types 2 and 4 overwrite the file named by data, and types 3
     * and 5 replace data with the new bytes. Any other type stores to a null stream. An empty
     * super.password is passed as null, and failures become 304.
     */
    private void saveStore() {
		java.io.OutputStream os = null;
		if (keyStore != null) {
			try {
				char[] password_chars = null;

				if ((super.password != null) && (super.password.length() > 0)) {
					password_chars = super.password.toCharArray();
				}
				switch (storeType) {
					case 2:
					case 4:
						os = new java.io.FileOutputStream(StringUtil.toText(data));
						keyStore.store(os, password_chars);
						break;
					case 3:
					case 5:
						os = new java.io.ByteArrayOutputStream();
						keyStore.store(os, password_chars);
						data = ((java.io.ByteArrayOutputStream) os).toByteArray();
						break;
					default:
						keyStore.store(os, password_chars);
				}
			}
			catch(Exception e) {
				TelteTixException ex = new TelteTixException(304, "Cannot modify cert store: " + TelteTixException.messageOf(e));
				throw ex;
			} finally {
				try {
					if (os != null) {
						os.close();
					}
				} catch (Exception ex) {}
			}
	    	}
    }

    /**
     * Types 6 and above are refused with 282. A null private key stores a plain certificate entry;
     * otherwise the key is protected by password and stored with chain, then saved.
     */
    public void setPrivateKeyEntry(String alias, java.security.cert.Certificate cert, java.security.PrivateKey privKey, String password, java.security.cert.Certificate[] chain) {
    		if (storeType >= 6) {
			TelteTixException ex = new TelteTixException(282, "Cannot add certificate to store: PEMKey and PublicKey certificate stores cannot be modified.");
			throw ex;
		}

	    	try {
	    		if (privKey == null) {
	    			keyStore.setCertificateEntry(alias, cert);
	    		} else {
	    			keyStore.setKeyEntry(alias, privKey, password.toCharArray(), chain);
	    		}
	    		saveStore();
	    	}
	    	catch (Exception e) {
				TelteTixException ex = new TelteTixException(282, "Cannot add certificate to store: " + TelteTixException.messageOf(e));
			throw ex;
	    	}
    }

	/**
	 * Leaves storeType, data and super.password untouched, so a later load can reuse them.
	 */
	public void reset() {
		keyStore = null;
		certificate = null;
		password = "";
	}

	public java.security.PublicKey getPublicKey(String alias, byte[] serialNumber) {
		// Types below 6 give null.
		if (storeType >= 6) {
			return super.getPublicKey(alias, serialNumber);
    	} else {
    		return null;
    	}
	}
}
