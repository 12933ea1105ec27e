package com.quanevan.comun.seguridad;

import com.quanevan.comun.seguridad.util.Utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang.ArrayUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Operaciones criptográficas básicas sobre JCA, con el proveedor BouncyCastle
 * (el de los algoritmos por defecto de {@link CryptoHelper}). Los cifrados se
 * piden como "algoritmo/modo/padding" y se hacen en un solo paso. Los errores
 * de JCA salen como {@link SecurityException} con la causa original.
 */
public class Crypto {

    private static final String PROVEEDOR = BouncyCastleProvider.PROVIDER_NAME;

    static {
        if (Security.getProvider(PROVEEDOR) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * Lee un certificado de un fichero.
     *
     * @param fileName Fichero del certificado.
     * @param certificateType Tipo del certificado (X509...).
     * @return Certificado leído.
     */
    public static Certificate readCertificate(String fileName, String certificateType)
            throws CertificateException, IOException {
        InputStream in = new FileInputStream(fileName);
        try {
            return CertificateFactory.getInstance(certificateType).generateCertificate(in);
        } finally {
            in.close();
        }
    }

    /**
     * Lee una KeyStore de un fichero.
     *
     * @param fileName Fichero de la KeyStore.
     * @param password Clave de la KeyStore.
     * @param keystoreType Tipo de la KeyStore (JKS...).
     * @return KeyStore cargada.
     */
    public static KeyStore readKeyStore(String fileName, char[] password, String keystoreType)
            throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        KeyStore keyStore = KeyStore.getInstance(keystoreType);
        InputStream in = new FileInputStream(fileName);
        try {
            keyStore.load(in, password);
        } finally {
            in.close();
        }
        return keyStore;
    }

    /**
     * Convierte una codificación PKCS#8 en una clave privada del algoritmo dado.
     */
    public static PrivateKey decodePrivateKey(byte[] encodedKey, String algorithm) throws SecurityException {
        try {
            return KeyFactory.getInstance(algorithm, PROVEEDOR).generatePrivate(new PKCS8EncodedKeySpec(encodedKey));
        } catch (GeneralSecurityException e) {
            throw new SecurityException("Error decodificando la clave privada " + algorithm, e);
        }
    }

    /**
     * Convierte una codificación X.509 (SubjectPublicKeyInfo) en una clave pública del algoritmo dado.
     */
    public static PublicKey decodePublicKey(byte[] encodedKey, String algorithm) throws SecurityException {
        try {
            return KeyFactory.getInstance(algorithm, PROVEEDOR).generatePublic(new X509EncodedKeySpec(encodedKey));
        } catch (GeneralSecurityException e) {
            throw new SecurityException("Error decodificando la clave pública " + algorithm, e);
        }
    }

    /**
     * Convierte una codificación raw en una clave secreta del algoritmo dado.
     */
    public static SecretKey decodeSecretKey(byte[] encodedKey, String algorithm) throws SecurityException {
        return new SecretKeySpec(encodedKey, algorithm);
    }

    /**
     * Genera una clave secreta aleatoria.
     *
     * @param algorithm Algoritmo de la clave.
     * @param lengthBits Longitud de la clave en bits.
     */
    public static SecretKey generateSecretKey(String algorithm, int lengthBits) throws SecurityException {
        try {
            KeyGenerator generador = KeyGenerator.getInstance(algorithm, PROVEEDOR);
            generador.init(lengthBits);
            return generador.generateKey();
        } catch (GeneralSecurityException e) {
            throw new SecurityException("Error generando una clave " + algorithm + " de " + lengthBits + " bits", e);
        }
    }

    /**
     * Cifra con una clave pública.
     */
    public static byte[] asymmetricEncrypt(byte[] input, PublicKey key, String algorithm, String mode,
            String padding) throws SecurityException {
        return procesa(input, key, Cipher.ENCRYPT_MODE, algorithm, mode, padding);
    }

    /**
     * Descifra con una clave privada.
     */
    public static byte[] asymmetricDecrypt(byte[] input, PrivateKey key, String algorithm, String mode,
            String padding) throws SecurityException {
        return procesa(input, key, Cipher.DECRYPT_MODE, algorithm, mode, padding);
    }

    /**
     * Cifra con una clave secreta. Si el modo usa vector de inicialización, se
     * genera uno aleatorio y se pone delante del texto cifrado, de forma que
     * basta la clave para descifrarlo.
     */
    public static byte[] symmetricEncrypt(byte[] input, SecretKey key, String algorithm, String mode,
            String padding) throws SecurityException {
        try {
            Cipher cifrador = Cipher.getInstance(algorithm + "/" + mode + "/" + padding, PROVEEDOR);
            cifrador.init(Cipher.ENCRYPT_MODE, key);
            byte[] cifrado = cifrador.doFinal(input);
            byte[] iv = cifrador.getIV();
            return iv == null ? cifrado : Utils.merge(new byte[][] {iv, cifrado});
        } catch (GeneralSecurityException e) {
            throw new SecurityException("Error cifrando con " + algorithm + "/" + mode + "/" + padding, e);
        }
    }

    /**
     * Descifra con una clave secreta lo cifrado por
     * {@link #symmetricEncrypt(byte[], SecretKey, String, String, String)}: salvo
     * en modo ECB, el primer bloque es el vector de inicialización.
     */
    public static byte[] symmetricDecrypt(byte[] input, SecretKey key, String algorithm, String mode,
            String padding) throws SecurityException {
        try {
            Cipher cifrador = Cipher.getInstance(algorithm + "/" + mode + "/" + padding, PROVEEDOR);
            int longitudIv = "ECB".equalsIgnoreCase(mode) ? 0 : cifrador.getBlockSize();
            if (longitudIv > 0) {
                cifrador.init(Cipher.DECRYPT_MODE, key,
                        new IvParameterSpec(ArrayUtils.subarray(input, 0, longitudIv)));
            } else {
                cifrador.init(Cipher.DECRYPT_MODE, key);
            }
            return cifrador.doFinal(input, longitudIv, input.length - longitudIv);
        } catch (GeneralSecurityException e) {
            throw new SecurityException("Error descifrando con " + algorithm + "/" + mode + "/" + padding, e);
        }
    }

    /**
     * Tamaño de bloque del cifrado dado, iniciado para cifrar con la clave.
     */
    public static int getCipherBlockSize(String algorithm, String mode, String padding, Key key)
            throws SecurityException {
        try {
            Cipher cifrador = Cipher.getInstance(algorithm + "/" + mode + "/" + padding, PROVEEDOR);
            cifrador.init(Cipher.ENCRYPT_MODE, key);
            return cifrador.getBlockSize();
        } catch (GeneralSecurityException e) {
            throw new SecurityException("Error iniciando " + algorithm + "/" + mode + "/" + padding, e);
        }
    }

    private static byte[] procesa(byte[] input, Key key, int operacion, String algorithm, String mode,
            String padding) throws SecurityException {
        try {
            Cipher cifrador = Cipher.getInstance(algorithm + "/" + mode + "/" + padding, PROVEEDOR);
            cifrador.init(operacion, key);
            return cifrador.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new SecurityException("Error procesando con " + algorithm + "/" + mode + "/" + padding, e);
        }
    }
}
