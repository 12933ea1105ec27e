/*
 * Encrypts or decrypts every file in a folder whose name matches a prefix and suffix, writing each
 * result under a new name. processFolder fills in defaults, loads the keys once into a two-slot
 * array according to the mode, lists the files and calls processFile for each; processFile reads
 * the bytes, runs the matching CryptoHelper operation and saves the output. A failure on one file
 * is logged and the loop goes on to the next.
 */
package com.quanevan.comun.seguridad;

import com.quanevan.comun.seguridad.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKey;

import org.apache.log4j.Logger;

/**
 * Cliente de la librería de cifrado que procesa los ficheros de una carpeta.
 */
public class CryptoClient {
	private static final Logger log = Logger.getLogger(CryptoClient.class);

	/**
	 * Read once when the class loads, so later changes to the logger level do not affect these
	 * debug messages.
	 */
	private static final boolean IS_DEBUG_ENABLED = log.isDebugEnabled();

	private final CryptoHelper crypt = new CryptoHelper();

	public void processFolder(String mode, boolean encrypt,
			boolean deleteOriginals, String inDir, String outDir,
			String ks, String certFile, String ksPass, String alias,
			String privPass, String inPrefix, String inSuffix,
			String outPrefix, String outSufix) throws Exception {

		// Fijar valores por defecto para la configuración
		if (inPrefix == null) {
			// Null affixes become empty strings, which filterFileNames treats as matching every
			// name.
			inPrefix = "";
		}
		if (inSuffix == null) {
			inSuffix = "";
		}
		if (outPrefix == null) {
			outPrefix = "";
		}
		if (outSufix == null) {
			outSufix = "";
		}
		if (!inDir.endsWith(File.separator)) {
			inDir += File.separator;
		}
		// inDir must not be null; a null outDir is left as is, and the output file is then written
		// relative to the working directory.
		if ((outDir != null) && (!outDir.endsWith(File.separator))) {
			outDir += File.separator;
		}

		// Leer las diferentes claves
		Key[] keys = new Key[2];
		
		// Slot 0 holds the secret key in "symmetric" mode and, in "assymtric" mode, the public key
		// to encrypt or the private key to decrypt; any other mode is combined, with the public
		// key in slot 0 and, only for decryption, the private key in slot 1.
		if("symmetric".equals(mode)) {
			// Leer la clave secreta
			keys[0] = readSecretKey(ks, ksPass, alias, privPass);
			
		} else if("assymtric".equals(mode) ){
		
			// Leer la clave privada o pública única
			keys[0] = encrypt ?  readPublicKey(certFile) : readPrivateKey(ks, ksPass, alias, privPass );			
			
		} else {
			
			// Clave pública siempre necesaria
			keys[0] = readPublicKey(certFile);

			// Clave privada sólo si el proceso es de decifrar
			if (!encrypt) {
				keys[1] = readPrivateKey(ks, ksPass, alias, privPass);
			}
		} 
		

		// Listar los ficheros filtrando por prefijo y sufijo
		List<String> fileNames = filterFileNames(inDir, inPrefix, inSuffix);

		// - Procesar los ficheros encontrados
		for (String fileName : fileNames) {
			// Each file has its own catch, so one bad file is logged and skipped instead of
			// stopping the folder.
			try {
				// Procesar el fichero
				File file = new File(inDir, fileName);
				processFile(mode, encrypt, file, outDir, outPrefix, outSufix,
						keys);

				if (IS_DEBUG_ENABLED)
					log.debug("File " + fileName + " succesfuly processed");

				// Borrar original si es necesario
				if (deleteOriginals)
					try {
						// Deletion only follows a successful write; a failed delete is logged as a
						// warning and the file still counts as processed.
						if (!file.delete()) {
							throw new IOException("File.delete() returned false");
						}
					} catch (Throwable t) {
						log.warn("The file " + fileName
								+ " was successfuly processed but couldn't be deleted");
					}
			} catch (Throwable t) {
				log.error("Error processing file " + fileName + ": "
						+ t.getMessage());
				t.printStackTrace();
			}
		}
	}

	public void processFile(String mode, boolean encypt, File file,
			String outFolder, String outPrefix, String outSufix, Key[] keys)
			throws IOException {

		// Leer el fichero
		byte[] content = null;
		try {
			content = Utils.readFileBinary(file);
		} catch (IOException e) {
			e.printStackTrace();
			throw new IOException("Error reading file " + file + ": "
					+ e.getMessage());
		}

		// Cifrar o decifrar
		byte[] result = null;
		// The mode strings must match those in processFolder, since each branch casts the keys to
		// the types that processFolder loaded.
		if("symmetric".equals(mode)) {
			
			result = encypt ? crypt.symmetricEncrypt(content,(SecretKey) keys[0]):
				crypt.symmetricDecrypt(content,(SecretKey) keys[0]);
			
		} else if("assymtric".equals(mode)) {
			
			result = encypt ? crypt.asymmetricEncrypt(content,(PublicKey) keys[0]):
				crypt.asymmetricDecrypt(content,(PrivateKey) keys[0]);
			
		} else {
			// Combined decryption takes the private key from slot 1 and the public key from slot
			// 0.
			result = encypt ?
					crypt.combinedEncrypt(content,(PublicKey) keys[0]) :
					crypt.combinedDecrypt(content,(PrivateKey) keys[1],(PublicKey) keys[0]);
		}
		// Grabar el fichero de resultados		
		try {
			// Sin carpeta de salida el fichero se escribe en la carpeta de trabajo
			Utils.saveFileBinary(new File(outFolder, outPrefix + file.getName() + outSufix).getPath(),
					result);
		} catch (IOException e) {
			e.printStackTrace();
			throw new IOException("Error writing file " + file.getName() + ": "+ e.getMessage());
		}
	}

	private List<String> filterFileNames(String dir, String prefix,
			String sufix) throws FileNotFoundException {

		// list() returns null when dir is not a readable directory; the null check then yields an
		// empty list.
		String[] names = new File(dir).list();
		List<String> filtered = new ArrayList<String>();
		if (names != null) {
			for (String name : names) {
				// With prefix "in_" and suffix ".dat", "in_a.dat" matches but "a.dat" does not.
				if (((prefix.length() <= 0) || name.startsWith(prefix))
						&& ((sufix.length() <= 0) || name.endsWith(sufix))) {
					filtered.add(name);
				}
			}
		}
		if (IS_DEBUG_ENABLED) {
			log.debug("Found " + filtered.size() + " files to process");
		}

		return filtered;
	}

	private PrivateKey readPrivateKey(String ks, String ksPass, String alias,
			String privPass) throws KeyStoreException,
			NoSuchAlgorithmException, UnrecoverableKeyException,
			CertificateException, IOException {

		KeyStore keyStore = readKeyStore(ks, ksPass);
		PrivateKey key = (PrivateKey) keyStore.getKey(alias,
				privPass.toCharArray());

		// getKey returns null both for a missing alias and for an alias without a key entry;
		// containsAlias tells the two apart in the message.
		if (key == null) {
			if (keyStore.containsAlias(alias)) {
				throw new NullPointerException("The alias " + alias
						+ " in the keystore doesn't "
						+ "contain a key for the provided password");
			} else {
				throw new NullPointerException("The keystore doesn't contain "
						+ "the alias '" + alias + "'");
			}
		}

		return key;
	}

	private KeyStore readKeyStore(String ks, String ksPass)
			throws KeyStoreException, NoSuchAlgorithmException,
			CertificateException, IOException {

		return crypt.readKeyStore(ks, ksPass);
	}

	private PublicKey readPublicKey(String certFile)
			throws CertificateException, IOException {

		return crypt.readCertificate(certFile).getPublicKey();
	}

	private Key readSecretKey(String ks, String ksPass, String alias,
			String privPass) throws KeyStoreException,
			NoSuchAlgorithmException, CertificateException, IOException,
			UnrecoverableKeyException {

		KeyStore keyStore = readKeyStore(ks, ksPass);
		// The cast fails with ClassCastException if the alias holds a key that is not a secret
		// key.
		SecretKey key = (SecretKey) keyStore.getKey(alias,
				privPass.toCharArray());

		if (key == null) {
			if (keyStore.containsAlias(alias)) {
				throw new NullPointerException("The alias " + alias
						+ " in the keystore doesn't "
						+ "contain a key for the provided password");
			} else {
				throw new NullPointerException("The keystore doesn't contain "
						+ "the alias '" + alias + "'");
			}
		}

		return key;
	}
}
