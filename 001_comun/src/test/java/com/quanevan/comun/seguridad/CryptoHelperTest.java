/*
 * Tests CryptoHelper's default algorithms against a PKCS#12 keystore and a certificate on the test
 * classpath. The keystore holds an "rsa" private key and an "aes" secret key, both under the
 * password "secreto". The tests cover symmetric, multi-block asymmetric and combined encryption,
 * data and session keys that begin with zero bytes, and key decoding. Its package-level constants
 * are shared with CryptoClientTest.
 */
package com.quanevan.comun.seguridad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quanevan.comun.seguridad.util.Utils;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;

import javax.crypto.SecretKey;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;

public class CryptoHelperTest {

    static final String KEYSTORE = CryptoHelperTest.class.getResource("/prueba.p12").getFile();
    static final String CERTIFICADO = CryptoHelperTest.class.getResource("/prueba.cer").getFile();
    /**
     * The 29-character phrase repeated 20 times gives 580 characters.
     */
    static final String TEXTO_LARGO = StringUtils.repeat("Texto de prueba para cifrar. ", 20);

    private final CryptoHelper helper = new CryptoHelper();

    private PrivateKey clavePrivada() throws Exception {
        return (PrivateKey) helper.readKeyStore(KEYSTORE, "secreto").getKey("rsa", "secreto".toCharArray());
    }

    @Test
    public void cifradoSimetricoSeDescifraSoloConLaClave() {
        SecretKey clave = helper.generateSecretKey();
        // The default secret key is expected to be 32 bytes, that is 256 bits.
        assertEquals(32, clave.getEncoded().length);
        byte[] cifrado = helper.symmetricEncrypt(TEXTO_LARGO.getBytes(), clave);
        // Decrypting with a fresh helper works because Crypto.symmetricEncrypt puts the IV in
        // front of the ciphertext, so the key is all that is needed.
        assertArrayEquals(TEXTO_LARGO.getBytes(), new CryptoHelper().symmetricDecrypt(cifrado, clave));

        // The raw byte[] key overloads must round-trip just like the SecretKey ones.
        byte[] cifradoRaw = helper.symmetricEncrypt("hola".getBytes(), clave.getEncoded());
        assertEquals("hola", new String(new CryptoHelper().symmetricDecrypt(cifradoRaw, clave.getEncoded())));
    }

    @Test
    public void cifradoAsimetricoDeVariosBloques() throws Exception {
        // Guards that TEXTO_LARGO stays above the 236 characters this multi-block test relies on.
        assertTrue(TEXTO_LARGO.length() > 236);
        Certificate certificado = helper.readCertificate(CERTIFICADO);
        byte[] conClave = helper.asymmetricEncrypt(TEXTO_LARGO, certificado.getPublicKey());
        // Encrypting with the certificate and encrypting with its public key must both decrypt
        // with the same private key.
        byte[] conCertificado = helper.asymmetricEncrypt(TEXTO_LARGO, certificado);
        assertEquals(TEXTO_LARGO, new String(helper.asymmetricDecrypt(conClave, clavePrivada())));
        assertEquals(TEXTO_LARGO, new String(helper.asymmetricDecrypt(conCertificado, clavePrivada())));
    }

    @Test
    public void cifradoAsimetricoDeDatosQueEmpiezanPorCero() throws Exception {
        // The leading NUL byte checks that data starting with zero comes back whole, without
        // losing its first byte.
        byte[] datos = ("\0" + TEXTO_LARGO).getBytes();
        PublicKey publica = helper.readCertificate(CERTIFICADO).getPublicKey();
        assertArrayEquals(datos, helper.asymmetricDecrypt(helper.asymmetricEncrypt(datos, publica), clavePrivada()));
    }

    @Test
    public void cifradoCombinado() throws Exception {
        PublicKey publica = helper.readCertificate(CERTIFICADO).getPublicKey();
        byte[] cifrado = helper.combinedEncrypt(TEXTO_LARGO.getBytes(), publica);
        assertEquals(TEXTO_LARGO, new String(helper.combinedDecrypt(cifrado, clavePrivada(), publica)));

        // Una clave de sesión que empieza por cero se recupera entera.
        byte[] clave = new byte[32];
        clave[31] = 1;
        // Builds the combined layout by hand: the RSA-encrypted session key followed by the
        // symmetric ciphertext. The key here is 31 zero bytes and then a 1, so combinedDecrypt
        // must restore all 32 bytes, leading zeros included.
        byte[] conClaveCero = Utils.merge(new byte[][] {helper.asymmetricEncrypt(clave, publica),
                helper.symmetricEncrypt("hola".getBytes(), clave)});
        assertEquals("hola", new String(helper.combinedDecrypt(conClaveCero, clavePrivada(), publica)));
    }

    @Test
    public void clavesYCertificados() throws Exception {
        KeyStore almacen = helper.readKeyStore(KEYSTORE, "secreto");
        SecretKey secreta = (SecretKey) almacen.getKey("aes", "secreto".toCharArray());
        PublicKey publica = helper.readCertificate(CERTIFICADO).getPublicKey();
        PrivateKey privada = clavePrivada();

        // A fresh helper checks decoding under the default configuration, before the next line
        // changes the asymmetric settings.
        assertEquals(publica, new CryptoHelper().getDecodedPublicKey(publica.getEncoded()));
        // After switching the asymmetric algorithm to plain "RSA" with the other settings null,
        // decoding must still give keys equal to the originals.
        helper.configureAsymmetricCipher("RSA", null, null, null);
        assertEquals(privada, helper.getDecodedPrivateKey(privada.getEncoded()));
        assertEquals(publica, helper.getDecodedPublicKey(publica.getEncoded()));
        assertArrayEquals(secreta.getEncoded(), helper.getDecodedSecretKey(secreta.getEncoded()).getEncoded());
        try {
            // 100 bits is not a multiple of 8, so an IllegalArgumentException is expected.
            helper.configureWrapperKey(100);
            throw new AssertionError("debía rechazar una longitud que no es múltiplo de 8");
        } catch (IllegalArgumentException e) {
            // esperado
        }
    }
}
