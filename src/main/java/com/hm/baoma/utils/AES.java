/*
 * Encrypts and decrypts UTF-8 text with AES/CBC and PKCS5 padding, using a key and IV given as
 * strings. Both directions build the cipher through the same helper.
 */
package com.hm.baoma.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES/CBC 加解密，密文以十六进制传输，可直接作为表单值 */
public class AES {

    public static String encrypt(String key, String iv, String text) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : out) {
            // Masking gives 0..255, so each byte becomes exactly two lowercase hex digits. For
            // example, byte -1 becomes ff, and 5 bytes of text pad to 16 bytes or 32 digits.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String decrypt(String key, String iv, String text) throws Exception {
        // Each pair of digits is one byte; with an odd length the last digit is dropped.
        byte[] in = new byte[text.length() / 2];
        for (int i = 0; i < in.length; i++) {
            in[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(in), "UTF-8");
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key's UTF-8 bytes must be 16, 24 or 32 long and the IV's 16. Otherwise init throws.
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(iv.getBytes("UTF-8")));
        return cipher;
    }
}
