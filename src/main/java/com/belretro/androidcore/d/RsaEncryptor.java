/*
 * Encrypts bytes with an RSA public key passed as Base64 text. The text is decoded to bytes, read
 * as an X.509 public key structure by a Bouncy Castle key factory, and used to set up an RSA
 * cipher with PKCS#1 v1.5 padding. Key and cipher failures reach the caller as the declared
 * checked exceptions.
 */
package com.belretro.androidcore.d;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public abstract class RsaEncryptor extends CryptoBase
{
    public static byte[] encryptWithPublicKey(byte[] src, String key)
        throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
        BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        byte[] keyData = Base64.decode(key, Base64.DEFAULT);

        X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(keyData);
        KeyFactory keyFactory =
            KeyFactory.getInstance("RSA", new BouncyCastleProvider());
        PublicKey publicKey = keyFactory.generatePublic(pubKeySpec);

        // With ECB and PKCS#1 padding only one block is encrypted, so src must be at least 11
        // bytes shorter than the key modulus, e.g. at most 117 bytes for a 1024-bit key; longer
        // input fails in doFinal.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", new BouncyCastleProvider());
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        return cipher.doFinal(src);
    }
}
