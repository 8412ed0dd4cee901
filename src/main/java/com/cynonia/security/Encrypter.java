package com.cynonia.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Descifra los valores guardados cifrados (claves de usuarios, de controladores y del correo,
 * parametros de enlaces externos y lineas de licencia): AES sobre el texto en Base64.
 */
public class Encrypter {

    private static final byte[] KEY = "Cyn0n1a!InnCtrl#".getBytes(StandardCharsets.UTF_8);

    public static String decrypt(String data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(data.trim())), StandardCharsets.UTF_8);
    }
}
