package com.quanevan.comun.seguridad;

import com.quanevan.comun.seguridad.util.Utils;

import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAKey;

import javax.crypto.SecretKey;

import org.apache.commons.lang.ArrayUtils;

/**
 * Clase helper de utilidades de seguridad.
 * <p/>
 * 
 * Modo de empleo:
 * <ol>
 * <li>Configuración
 * <ul>
 * <li>El constructor por defecto usa los algoritmos por defectos que pueden ser
 * modificados con los métodos
 * {@link #configure(java.lang.String, java.lang.String)} y
 * {@link #configureAsymmetricCipher(java.lang.String, java.lang.String, java.lang.String, java.lang.String) }
 * y {@link #configureSymmetricCipher(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
 * }. </li>
 * <li>En el caso del cifrado combinado, la longitud de la clave de envoltorio
 * se puede cambiar mediante el método {@link #configureWrapperKey(int) }.</li>
 * </ul>
 * <li>Generar una clave secreta de sesión con {@link #generateSecretKey(int) }.
 * Es conveniente usar siempre el mismo tipo de clave que el definido para la
 * configuración del algoritmo de cifrado simétrico.</li>
 * <li>Cifrar datos usando los métodos que ofrece la clase.</li>
 * </ol>
 */
public class CryptoHelper {

	public static final String DEFAULT_KS_TYPE = "JKS";
	public static final String DEFAULT_CERTIFICATE_TYPE = "X509";

	public static final String DEFAULT_ASYMMETRIC_KEY_ALGORITHM = "RSA";
	public static final String DEFAULT_ASYMMETRIC_ALGORITHM = "RSA";
	public static final String DEFAULT_ASYMMETRIC_MODE = "ECB";
	public static final String DEFAULT_ASYMMETRIC_PADDING = "NoPadding";
	
	public static final String DEFAULT_SYMMETRIC_KEY_ALGORITHM = "AES";
	public static final String DEFAULT_SYMMETRIC_ALGORITHM = "AES";
	public static final String DEFAULT_SYMMETRIC_MODE = "CBC";
	public static final String DEFAULT_SYMMETRIC_PADDING = "PKCS7Padding";

	public static final int DEFAULT_SESSION_KEY_LENGTH = 256;

	private String keystoreType = DEFAULT_KS_TYPE;

	private String certificateType = DEFAULT_CERTIFICATE_TYPE;

	private String asymmetricKeyAlgorithm = DEFAULT_ASYMMETRIC_KEY_ALGORITHM;
	private String asymmetricAlgorithm = DEFAULT_ASYMMETRIC_ALGORITHM;
	private String asymmetricMode = DEFAULT_ASYMMETRIC_MODE;
	private String asymmetricPadding = DEFAULT_ASYMMETRIC_PADDING;

	private String symmetricKeyAlgorithm = DEFAULT_SYMMETRIC_KEY_ALGORITHM;
	private String symmetricAlgorithm = DEFAULT_SYMMETRIC_ALGORITHM;
	private String symmetricMode = DEFAULT_SYMMETRIC_MODE;
	private String symmetricPadding = DEFAULT_SYMMETRIC_PADDING;

	private int wrapperKeyLengthBits = DEFAULT_SESSION_KEY_LENGTH;

	/**
	 * Constructor por defecto. Usa los algoritmos por defecto.
	 */
	public CryptoHelper() {
		
	}

	/**
	 * Constructor que permite todas las opciones de configuración.
	 * 
	 * @param keystoreType
	 *            Tipo por defecto de la KeyStore.
	 * @param certificateType
	 *            Tipo por defecto del certificado.
	 * @param symKeyAlgorithm
	 *            Algoritmo de la clave simétrica.
	 * @param symCipherAlgorithm
	 *            Algoritmo del cifrado simétrico.
	 * @param symMode
	 *            Modo de cifrado simétrico.
	 * @param symPadding
	 *            Padding del cifrado simétrico.
	 * @param asymKeyAlgorithm
	 *            Algoritmo de la clave asimétrica.
	 * @param asymCipherAlgorithm
	 *            Algoritmo del cifrado asimétrico.
	 * @param asymMode
	 *            Modo de cifrado asimétrico.
	 * @param asymPadding
	 *            Padding del cifrado asimétrico.
	 */
	public CryptoHelper(String keystoreType, String certificateType,
			String symKeyAlgorithm, String symCipherAlgorithm, String symMode,
			String symPadding, String asymKeyAlgorithm,
			String asymCipherAlgorithm, String asymMode, String asymPadding) {
		configure(keystoreType, certificateType);
		configureSymmetricCipher(symKeyAlgorithm, symCipherAlgorithm, symMode, symPadding);
		configureAsymmetricCipher(asymKeyAlgorithm, asymCipherAlgorithm, asymMode, asymPadding);
	}

	/**
	 * 
	 * Permite establecer la configuración por defecto de tipos de almacenes de
	 * certificados y claves.<p/>
	 * 
	 * El formato de tipo de almacén de claves puede ser:
	 * <pre>
      * KeyStore keystore = KeyStore.getInstance(DEFAULT_KS_TYPE);
      * keystore.load(ksIs, password);
     * </pre>
	 * El formato del
	 * certificado puede ser: <pre>
      * CertificateFactory certFactory = CertificateFactory.getInstance("X509");
      * Certificate certificate = certFactory.generateCertificate(isCert);
     * </pre>
	 * 
	 * @param keystoreType
	 *            Tipo de almacén de clave (puede ser <code>null</code>).
	 * @param certificateType
	 *            Tipo de certificado (puede ser <code>null</code>)
	 */
	public void configure(String keystoreType, String certificateType) {

		if (keystoreType != null) {
			this.keystoreType = keystoreType;
		}
		if (certificateType != null) {
			this.certificateType = certificateType;
		}
	}

	/**
	 * Permite definir la configuración para el cifrado asimétrico. <code>null</code> 
	 * equivale a <i>no actualizar</i>.
	 * 
	 * @param keyAlgorithm
	 *            Algoritmo de las claves.
	 * @param cipherAlgorithm
	 *            Algoritmo del cifrado.
	 * @param mode
	 *            Modo del cifrado (CBC, ECB...).
	 * @param padding
	 *            Tipo de padding.
	 */
	public void configureAsymmetricCipher(String keyAlgorithm,
			String cipherAlgorithm, String mode, String padding) {

		if (keyAlgorithm != null) {
			this.asymmetricKeyAlgorithm = keyAlgorithm;
		}
		if (cipherAlgorithm != null) {
			this.asymmetricAlgorithm = cipherAlgorithm;
		}
		if (mode != null) {
			this.asymmetricMode = mode;
		}
		if (padding != null) {
			this.asymmetricPadding = padding;
		}
	}

	/**
	 * Permite definir la configuración para el cifrado simétrico. <code>null</code>
	 * equivale a <i>no actualizar</i>.
	 * 
	 * @param keyAlgorithm
	 *            Algoritmo de las claves.
	 * @param cipherAlgorithm
	 *            Algoritmo del cifrado.
	 * @param mode
	 *            Modo del cifrado (CBC, ECB...).
	 * @param padding
	 *            Tipo de padding.
	 */
	public void configureSymmetricCipher(String keyAlgorithm,
			String cipherAlgorithm, String mode, String padding) {

		if (keyAlgorithm != null) {
			this.symmetricKeyAlgorithm = keyAlgorithm;
		}
		if (cipherAlgorithm != null) {
			this.symmetricAlgorithm = cipherAlgorithm;
		}
		if (mode != null) {
			this.symmetricMode = mode;
		}
		if (padding != null) {
			this.symmetricPadding = padding;
		}
	}

	/**
	 * Permite especificar la longitud usada en bits usada para las claves de
	 * sesión.
	 * 
	 * @param length
	 *            Longitud de la clave en bits.
	 */
	public void configureWrapperKey(int length) {

		if ((length % 8) != 0) {
			throw new IllegalArgumentException(
					"Parameter 'length' must be mulptiple of 8");
		}
		this.wrapperKeyLengthBits = length;
	}

	/**
	 * Lee un certificado del fichero especificado usando el modo que hemos
	 * configurado.
	 * 
	 * @param fileName
	 *            Fichero origen del certificado.
	 * @return Objeto certificado.
	 * @throws CertificateException
	 *             Si ocurre algún error.
	 * @throws IOException 
	 */
	public Certificate readCertificate(String fileName) throws CertificateException, IOException {
		return Crypto.readCertificate(fileName, certificateType);
	}

	/**
	 * Lee una KeyStore de un fichero especificado, usando el modo que hemos especificado.
	 * 
	 * @param fileName
	 *            Fichero con la KeyStore.
	 * @param password
	 *            Clave para acceder a la KeyStore.
	 * @return KeyStore obtenida desde el fichero.
	 * @throws KeyStoreException 
	 * @throws NoSuchAlgorithmException 
	 * @throws CertificateException 
	 * @throws IOException 
	 */
	public KeyStore readKeyStore(String fileName, String password) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {

		return Crypto.readKeyStore(fileName, password .toCharArray(),keystoreType);
	}

	/**
	 * Convierte un binario decodificado,en código DER PKCS#8 en una clave privada, 
	 * usando el algoritmo asimétrico que tenemos como configuración por defecto.
	 * 
	 * @param encodedKey
	 *            Representación binaria de una clave.
	 * @return Clave generada.
	 * @throws SecurityException
	 *             Si ocurre algún error.
	 */
	public PrivateKey getDecodedPrivateKey(byte[] encodedKey)
			throws SecurityException {

		return Crypto.decodePrivateKey(encodedKey, asymmetricKeyAlgorithm);
	}

	/**
	 * Convierte el binario decodificado en código DER SubjectPublicKeyInfo en una clave pública
	 * usando el algoritmo asimétrico que tenemos como configuración por defecto.
	 * 
	 * @param encodedKey
	 *            Representación binaria de una clave.
	 * @return Clave generada.
	 * @throws SecurityException
	 *             Si ocurre algún error.
	 */
	public PublicKey getDecodedPublicKey(byte[] encodedKey)
			throws SecurityException {

		return Crypto.decodePublicKey(encodedKey, asymmetricKeyAlgorithm);
	}

	/**
	 * Convierte un binario de codificación raw en una clave secreta
	 * usando el algoritmo simétrico configurado.
	 * 
	 * @param encodedKey
	 *            Representación binaria de una clave.
	 * @return Clave generada.
	 * @throws SecurityException
	 *             Si ocurre algún error.
	 */
	public SecretKey getDecodedSecretKey(byte[] encodedKey)
			throws SecurityException {

		return Crypto.decodeSecretKey(encodedKey, symmetricKeyAlgorithm);
	}

	/**
	 * Cifra un mensaje con una clave usando el algoritmo de cifrado indicado.
	 * 
	 * @param input
	 *            Cadena a cifrar.
	 * @param pubKey
	 *            Clave pública con la que cifrar la cadena.
	 * @return Resultado cifrado.
	 * @throws SecurityException
	 *             Si ocurre algún error.
	 */
	public byte[] asymmetricEncrypt(String input, PublicKey pubKey)
			throws SecurityException {

		return asymmetricEncrypt(input.getBytes(), pubKey);
	}

	/**
	 * Cifra un mensaje usando el algoritmo de cifrado indicado, con la clave contenida en
	 * el certificado especificado.
	 * 
	 * @param input
	 *            Cadena a cifrar.
	 * @param cert
	 *            Certificado cond de obtendrá la clave para cifrar.
	 * @return Resultado cifrado.
	 * @throws SecurityException
	 *             Si ocurre algún error.
	 */
	public byte[] asymmetricEncrypt(String input, Certificate cert) throws SecurityException {

		return asymmetricEncrypt(input.getBytes(), cert);
	}

	/**
	 * Cifra un mensaje con una clave usando el algoritmo de cifrado indicado.
	 * 
	 * @param input
	 *            Cadena a cifrar.
	 * @param pubKey
	 *            Clave pública con la que cifrar la cadena.
	 * @return Resultado cifrado.
	 * @throws SecurityException
	 *             Si ocurre algún error.
	 */
	public byte[] asymmetricEncrypt(byte[] input, PublicKey pubKey) throws SecurityException {

		return Utils.merge(asymmetricEncrypt(splitIfNeeded(input,pubKey),	pubKey));
	}

	/**
	 * Cifra un mensaje usando el algoritmo de cifrado indicado, con la clave contenida en
	 * el certificado especificado.
	 * 
	 * @param input
	 *            Cadena a cifrar.
	 * @param cert
	 *            Certificado cond de obtendrá la clave para cifrar.
	 * @return Resultado cifrado.
	 * @throws SecurityException
	 *             Si ocurre algún error.
	 */
	public byte[] asymmetricEncrypt(byte[] input, Certificate cert)	throws SecurityException {

		return asymmetricEncrypt(input, cert.getPublicKey());
	}

	/**
	 * Cifra los bloques en que se parte el mensaje original.
	 * 
	 * @param input
	 *            Bloques partiendo el texto original.
	 * @param pubKey
	 *            Clave pública con la que se cifrarán.
	 * @return Resultado de cifrar cada uno de los bloques.
	 */
	private byte[][] asymmetricEncrypt(byte[][] input, PublicKey pubKey) {

		byte[][] cipherText = new byte[input.length][];
		for (int i = 0; i < input.length; i++) {
			cipherText[i] = Crypto.asymmetricEncrypt(input[i], pubKey,
					asymmetricAlgorithm, asymmetricMode, asymmetricPadding);
		}

		return cipherText;
	}

	/**
	 * Verifica si el mensaje será mayor del tamaño del bloque y lo particiona si es necesario.
	 * 
	 * @param input
	 *            Mensaje que recibimos.
	 * @param key
	 *            Clave con la que se procesará el mensaje.
	 * @return Lista con el mensaje particionado de acuerdo al tamaño del bloque.
	 */
	private byte[][] splitIfNeeded(byte[] input, Key key) {

		// Verificar si el bloque es demasiado grande
		int limit = maxInputLength(key);
		byte[][] splitted;
		if (limit != -1 && input.length > limit) {
			splitted = Utils.split(input, limit);
		} else {
			// - El mensaje cabe en un solo bloque
			splitted = new byte[1][];
			splitted[0] = input;
		}

		return splitted;
	}

	/**
	 * Obtiene el tamaño máximo del bloque teniendo en cuenta la longitud de la clave.
	 * 
	 * @param key
	 *            Clave con la que se procesará el mensaje.
	 * @return Tamaño máximo del bloque, o -1 si la clave no es RSA.
	 */
	private int maxInputLength(Key key) {

		int maxInputLength = -1;
		if (key == null) {
			throw new NullPointerException("key is null!");
		}
		if (key instanceof RSAKey) {
			int keyByteLength = ((RSAKey) key).getModulus().bitLength() / 8;
			if (key instanceof PublicKey) {
				maxInputLength = keyByteLength - 20;
			} else {
				maxInputLength = keyByteLength;
			}
		}
		
		return maxInputLength;
	}

	/**
	 * Descifra un mensaje con una clave usando el algoritmo de cifrado indicado.
	 * 
	 * @param input
	 *            Cadena cifrada.
	 * @param privKey
	 *            Clave privada con la que desciframos.
	 * @return Resultado descifrado.
	 * @throws SecurityException
	 *             Si ocurre algún error.
	 */
	public byte[] asymmetricDecrypt(String input, PrivateKey privKey)
			throws SecurityException {

		return asymmetricDecrypt(input.getBytes(), privKey);
	}

	/**
	 * Descifra un mensaje con una clave usando el algoritmo de cifrado indicado.
	 * 
	 * @param input
	 *            Valor cifrado.
	 * @param privKey
	 *            Clave privada con la que desciframos.
	 * @return Resultado descifrado.
	 * @throws SecurityException
	 *             Si ocurre algún error.
	 */
	public byte[] asymmetricDecrypt(byte[] input, PrivateKey privKey)
			throws SecurityException {

		return Utils.merge(asymmetricDecrypt(splitIfNeeded(input,privKey), privKey));
	}

	/**
	 * Descifra el mensaje troceado.
	 * 
	 * @param input
	 *            Bloques de la cadena cifrada.
	 * @param privKey
	 *            Clave con la que descifrar los bloques.
	 * @return Mensajes originales ya con el texto descifrado.
	 */
	private byte[][] asymmetricDecrypt(byte[][] input, PrivateKey privKey) {

		byte[][] output = new byte[input.length][];
		for (int i = 0; i < input.length; i++) {
			output[i] = Crypto.asymmetricDecrypt(input[i], privKey,
					asymmetricAlgorithm, asymmetricMode, asymmetricPadding);
			// Sin padding se pierden los ceros iniciales del bloque: todos menos el último
			// tenían el tamaño máximo de entrada de la clave pública.
			int longitud = maxInputLength(privKey) - 20;
			if (i < input.length - 1 && output[i].length < longitud) {
				output[i] = ArrayUtils.addAll(new byte[longitud - output[i].length], output[i]);
			}
		}

		return output;
	}

	/**
	 * Cifra con la clave simétrica especificada.
	 * 
	 * @param input
	 *            Mensaje a cifrar.
	 * @param encodedKey
	 *            Clave de ciframiento en la codificación por defecto (raw).
	 * @return Mensaje cifrado.
	 * @throws SecurityException
	 *             Si ocurre algún error.
	 */
	public byte[] symmetricEncrypt(byte[] input, byte[] encodedKey)
			throws SecurityException {

		SecretKey key = Crypto.decodeSecretKey(encodedKey,symmetricKeyAlgorithm);
		return symmetricEncrypt(input, key);
	}

	/**
	 * Cifra con la clave simétrica especificada.
	 * 
	 * @param input
	 *            Mensaje a cifrar.
	 * @param key
	 *            Clave de ciframiento.
	 * @return Mensaje cifrado.
	 * @throws SecurityException
	 *             Si ocurre algún error.
	 */
	public byte[] symmetricEncrypt(byte[] input, SecretKey key)	throws SecurityException {

		return Crypto.symmetricEncrypt(input, key, symmetricAlgorithm,symmetricMode, symmetricPadding);
	}

	/**
	 * Descifra con la clave simétrica especificada.
	 * 
	 * @param input
	 *            Cadena cifrada.
	 * @param encodedKey
	 *            Clave de descifrado en la codificación por defecto (raw).
	 * @return Mensaje descifrado.
	 * @throws SecurityException
	 *             Si ocurre algún error.
	 */
	public byte[] symmetricDecrypt(byte[] input, byte[] encodedKey)	throws SecurityException {

		SecretKey key = Crypto.decodeSecretKey(encodedKey,symmetricKeyAlgorithm);
		return symmetricDecrypt(input, key);
	}

	/**
	 * Descrifra con la clave simétrica especificada.
	 * 
	 * @param input
	 *            Cadena cifrada.
	 * @param key
	 *            Clave de descifrado.
	 * @return Mensaje descifrado.
	 * @throws SecurityException
	 *             Si ocurre algún error.
	 */
	public byte[] symmetricDecrypt(byte[] input, SecretKey key) throws SecurityException {

		return Crypto.symmetricDecrypt(input, key, symmetricAlgorithm,symmetricMode, symmetricPadding);
	}

	/**
	 * Cifra el mensaje usando cifrado combinado. Se genera una clave de
	 * sesión, se cifra el mensaje con ella, y se cifra ella con la clave
	 * suministrada. El resultado está formado por ambos cifrados.
	 * 
	 * @param input
	 *            Mensaje a cifrar.
	 * @param pubKey
	 *            La clave pública que se usará para cifrar.
	 * @return Mensaje completamente cifrado.
	 */
	public byte[] combinedEncrypt(byte[] input, PublicKey pubKey) {

		byte[][] all = new byte[2][];

		// Generar una clave temporal de sesión para el cifrado simétrico
		SecretKey secreteKey = Crypto.generateSecretKey(symmetricKeyAlgorithm,wrapperKeyLengthBits);

		// Cifrar la clave de sesión con la clave pública
		all[0] = asymmetricEncrypt(secreteKey.getEncoded(), pubKey);

		// Cifrar los datos con la clave de sesión
		all[1] = symmetricEncrypt(input, secreteKey);

		return Utils.merge(all);
	}

	/**
	 * Descifra el mensaje usando cifrado combinado. Se descifra la clave de
	 * sesión, y con esta se descifra el resto del mensaje.
	 * 
	 * @param input
	 *            Mensaje cifrado con cifrado combinado.
	 * @param privKey
	 *            Clave privada con la que se descifra la clave de
	 *            sesión.
	 * @param pubKey
	 *            Clave pública usada para calcular el tamaño del bloque
	 *            de la clave de sesión cifrada.
	 * @return Mensaje original sin cifrar.
	 */
	public byte[] combinedDecrypt(byte[] input, PrivateKey privKey,
			PublicKey pubKey) {

		// Leer la clave cifrada
		int blockSize = Crypto.getCipherBlockSize(asymmetricAlgorithm,asymmetricMode, asymmetricPadding,pubKey) + 1;
		byte[] encryptedKey = new byte[blockSize];
		System.arraycopy(input, 0, encryptedKey, 0, encryptedKey.length);

		// Decifrar la clave
		byte[] encodedKey = asymmetricDecrypt(encryptedKey, privKey);
		// Sin padding se pierden los ceros iniciales de la clave de sesión
		if (encodedKey.length < wrapperKeyLengthBits / 8) {
			encodedKey = ArrayUtils.addAll(new byte[wrapperKeyLengthBits / 8 - encodedKey.length], encodedKey);
		}

		// Decifrar el mensaje
		SecretKey secreteKey = Crypto.decodeSecretKey(encodedKey,symmetricKeyAlgorithm);
		byte[] cipherText = new byte[input.length - encryptedKey.length];
		System.arraycopy(input, encryptedKey.length, cipherText, 0,cipherText.length);
		
		return symmetricDecrypt(cipherText, secreteKey);
	}

	/**
	 * Genera una nueva clave simétrica usando el algoritmo que tenemos por
	 * defecto.
	 * 
	 * @param length
	 *            Longitud de la clave en bits.
	 * @return Clave secreta generada.
	 */
	public SecretKey generateSecretKey(int length) {

		return Crypto.generateSecretKey(symmetricKeyAlgorithm, length);
	}

	/**
	 * Genera una nueva clave simétrica usando el algoritmo que tenemos por
	 * defecto y la longitud de clave configurada.
	 * 
	 * @return Clave secreta generada.
	 */
	public SecretKey generateSecretKey() {

		return generateSecretKey(wrapperKeyLengthBits);
	}
}
