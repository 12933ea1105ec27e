/*
 * Runs CryptoClient.processFolder end to end on temporary folders, using the keystore, certificate
 * and long text defined in CryptoHelperTest. Each mode encrypts one folder into a second and then
 * decrypts that folder into a third. The tests check that each output name is the input name plus
 * the output suffix and that the contents survive the round trip. The last test checks Utils.split
 * against Utils.merge.
 */
package com.quanevan.comun.seguridad;

import static com.quanevan.comun.seguridad.CryptoHelperTest.CERTIFICADO;
import static com.quanevan.comun.seguridad.CryptoHelperTest.KEYSTORE;
import static com.quanevan.comun.seguridad.CryptoHelperTest.TEXTO_LARGO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quanevan.comun.seguridad.util.Utils;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CryptoClientTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    private final CryptoClient cliente = new CryptoClient();

    /**
     * Builds an input folder with a long and a short .txt file, plus a .dat file that a ".txt"
     * input suffix must leave out.
     */
    private File entrada() throws Exception {
        File dir = carpeta.newFolder();
        Utils.saveFileText(new File(dir, "a.txt").getPath(), TEXTO_LARGO);
        Utils.saveFileText(new File(dir, "b.txt").getPath(), "corto");
        Utils.saveFileText(new File(dir, "otro.dat").getPath(), "no se procesa");
        return dir;
    }

    /**
     * The name passed after the keystore password is "aes" in symmetric mode and "rsa" in every
     * other mode; these match the entry names that CryptoHelperTest reads from the same keystore.
     */
    private void procesa(String modo, boolean cifrar, boolean borrar, File in, File out, String sufijoIn,
            String sufijoOut) throws Exception {
        cliente.processFolder(modo, cifrar, borrar, in.getPath(), out.getPath(), KEYSTORE, CERTIFICADO, "secreto",
                modo.equals("symmetric") ? "aes" : "rsa", "secreto", null, sufijoIn, null, sufijoOut);
    }

    private void compruebaIdaYVuelta(String modo) throws Exception {
        File in = entrada();
        File cifrados = carpeta.newFolder();
        File descifrados = carpeta.newFolder();
        procesa(modo, true, false, in, cifrados, ".txt", ".enc");
        String[] nombres = cifrados.list();
        Arrays.sort(nombres);
        // Only the two .txt files produce output, and each output name is the input name with
        // ".enc" appended.
        assertEquals(Arrays.asList("a.txt.enc", "b.txt.enc"), Arrays.asList(nombres));

        // Un fichero que no se puede descifrar se registra y los demás se procesan.
        Utils.saveFileText(new File(cifrados, "0malo.enc").getPath(), "basura");
        // The decrypt pass runs over a folder that also holds a file it cannot decrypt.
        procesa(modo, false, false, cifrados, descifrados, ".enc", ".dec");
        // Decrypted names keep the encrypted name and append ".dec", for example a.txt to
        // a.txt.enc to a.txt.enc.dec.
        assertEquals(TEXTO_LARGO, Utils.readFileText(new File(descifrados, "a.txt.enc.dec").getPath()));
        assertEquals("corto", Utils.readFileText(new File(descifrados, "b.txt.enc.dec").getPath()));
    }

    @Test
    public void modoSimetrico() throws Exception {
        compruebaIdaYVuelta("symmetric");
    }

    @Test
    public void modoAsimetrico() throws Exception {
        compruebaIdaYVuelta("assymtric");
    }

    @Test
    public void modoCombinadoBorrandoOriginales() throws Exception {
        File in = carpeta.newFolder();
        File cifrados = carpeta.newFolder();
        File descifrados = carpeta.newFolder();
        byte[] datos = TEXTO_LARGO.getBytes();
        Utils.saveFileBinary(new File(in, "a.txt").getPath(), datos);
        // With a null input suffix the folder's only file is processed. With the delete flag set,
        // the original a.txt must be gone after encryption.
        procesa("combinado", true, true, in, cifrados, null, ".enc");
        assertFalse(new File(in, "a.txt").exists());
        // With both suffixes null, the decrypted output keeps the encrypted file's name,
        // a.txt.enc.
        procesa("combinado", false, false, cifrados, descifrados, null, null);
        assertArrayEquals(datos, Utils.readFileBinary(new File(descifrados, "a.txt.enc")));
    }

    /**
     * Sin carpeta de salida el resultado se escribe en la carpeta de trabajo.
     */
    @Test
    public void sinCarpetaDeSalida() throws Exception {
        // A relative File resolves against the working directory, and the finally block deletes it
        // so that runs leave nothing behind.
        File salida = new File("a.txt.sin-carpeta");
        try {
            // Only an output suffix is given, so the result for a.txt is expected as
            // a.txt.sin-carpeta.
            cliente.processFolder("symmetric", true, false, entrada().getPath(), null, KEYSTORE, null, "secreto",
                    "aes", "secreto", "a", null, null, ".sin-carpeta");
            assertTrue(salida.exists());
        } finally {
            salida.delete();
        }
    }

    @Test
    public void partirYUnirBloques() {
        byte[] datos = "0123456789".getBytes();
        // Ten bytes in blocks of 4 give sizes 4, 4 and 2: three blocks with a shorter last one,
        // which merge joins back into the original.
        byte[][] bloques = Utils.split(datos, 4);
        assertEquals(3, bloques.length);
        assertEquals(4, bloques[1].length);
        assertEquals(2, bloques[2].length);
        assertArrayEquals(datos, Utils.merge(bloques));
    }
}
