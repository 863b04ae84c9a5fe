/*
 * Encrypts and decrypts bytes with DES in ECB mode with PKCS5 padding, keyed by Base64 text.
 * getKeyString makes a fresh random key, and that same string must be passed to both encrypt and
 * decrypt, because each call rebuilds the key from the text through toKey. No state is kept
 * between calls, and every failure surfaces as the thrown exception.
 */
package com.calvidor.tcm.member.util;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密工具<br>
 * getKeyString()生成一个新的随机密钥(Base64文本)，encrypt/decrypt用该密钥加密、解密
 */
public class DESCoderTools {

	private static final String KEY_ALGORITHM = "DES";
	private static final String CIPHER_ALGORITHM = "DES/ECB/PKCS5Padding";

	/**
	 * @return 新的随机DES密钥(Base64文本)
	 */
	public static String getKeyString() throws Exception {
		KeyGenerator generator = KeyGenerator.getInstance(KEY_ALGORITHM);
		generator.init(new SecureRandom());
		SecretKey key = generator.generateKey();
		return Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);
	}

	private static SecretKey toKey(String keyString) throws Exception {
		// DESKeySpec uses the first 8 decoded bytes and throws if fewer are given.
		DESKeySpec spec = new DESKeySpec(Base64.decode(keyString, Base64.NO_WRAP));
		return SecretKeyFactory.getInstance(KEY_ALGORITHM).generateSecret(spec);
	}

	/**
	 * 加密
	 */
	public static byte[] encrypt(byte[] data, String keyString) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, toKey(keyString));
		return cipher.doFinal(data);
	}

	/**
	 * 解密
	 */
	public static byte[] decrypt(byte[] data, String keyString) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, toKey(keyString));
		return cipher.doFinal(data);
	}
}
