/*
 * Reads and writes files as text or raw bytes, and cuts a byte array into fixed-size blocks that
 * merge joins back in order. Each binary reader passes its stream to the FileInputStream overload,
 * which closes it. split and merge share no state.
 */
package com.quanevan.comun.seguridad.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.apache.commons.lang.ArrayUtils;

public class Utils {

    /**
     * readLine drops line terminators and none are added back, so "a\nb" on disk returns "ab".
     * Bytes are decoded with the platform default charset.
     */
    public static String readFileText(String fileName) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
        StringBuffer content = new StringBuffer();
        String line;
        try {
            while ((line = in.readLine()) != null) {
                content.append(line);
            }
        } finally {
            in.close();
        }
        return content.toString();
    }

    public static byte[] readFileBinary(File file) throws IOException {
        return readFileBinary(new FileInputStream(file));
    }

    public static byte[] readFileBinary(String fileName) throws IOException {
        return readFileBinary(new FileInputStream(fileName));
    }

    /**
     * The buffer is sized from available() at the time of the call and filled by one read. The
     * finally block closes the stream even if reading fails.
     */
    public static byte[] readFileBinary(FileInputStream file) throws IOException {
        try {
            byte[] data = new byte[file.available()]; //Number of bytes to read
            file.read(data);
            return data;
        } finally {
            file.close();
        }
    }

    public static void saveFileText(String fileName, String data) throws FileNotFoundException {
        PrintStream o = new PrintStream(new FileOutputStream(fileName),true);
        o.print(data);
        o.close();
    }

    public static void saveFileBinary(String fileName, byte[] data) throws IOException {
        FileOutputStream o = new FileOutputStream(fileName);
        o.write(data);
        o.close();
    }

    /**
     * The block count rounds up. With 10 bytes and blockSize 4, 10/4=2 plus 1 for the remainder
     * gives 3 blocks, and subarray(8,12) is clamped to the last 2 bytes. A blockSize of 0 throws
     * ArithmeticException.
     */
    public static byte[][] split(byte[] data, int blockSize) {
        int numBlocks = data.length / blockSize;
        System.out.println("Splitting " + data.length + " into blocks of "
                + blockSize + ": " + numBlocks + " blocks.");
        // The count logged above is taken before this round-up.
        if (data.length % blockSize != 0) {
            numBlocks++;
        }
        byte[][] output = new byte[numBlocks][];
        for (int i = 0; i < numBlocks; i++) {
            output[i] =
                    ArrayUtils.subarray(data, i * blockSize, (i + 1) * blockSize);
        }
        return output;
    }

    /**
     * Block lengths are summed first so the output is allocated once, then the blocks are copied
     * back to back in array order.
     */
    public static byte[] merge(byte[][] input) {
        int outputLength = 0;
        for (byte[] block : input) {
            outputLength += block.length;
        }
        byte[] output = new byte[outputLength];
        int outputIndex = 0;
        for (byte[] block : input) {
            System.arraycopy(block, 0, output, outputIndex, block.length);
            outputIndex += block.length;
        }
        return output;
    }
}
