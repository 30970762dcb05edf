/*
 * Encrypts and decrypts with Triple DES through the JCA, using the provider's default mode and
 * padding for "DESede". Keys shorter than 24 bytes are first expanded by expandKeyTo24.
 */
package com.zhuge;

import java.nio.ByteBuffer;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3Des加密工具类
 */
public final class TripleDes {

	/**
	 * 转换密钥
	 */
	private static final Key createKey(byte[] key) throws Exception {
		// DESedeKeySpec uses the first 24 bytes and throws if fewer are given.
		DESedeKeySpec KeySpec = new DESedeKeySpec(key);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
		return keyFactory.generateSecret(KeySpec);
	}

	/**
	 * 加密方法
	 * 
	 * @param src
	 *            原文
	 * @param key
	 *            密钥
	 */
	public static byte[] encrypt(byte[] src, byte[] key) throws Exception {
		if (key.length < 24) {
			key = expandKeyTo24(key);
		}
		Key deskey = createKey(key);
		Cipher c1 = Cipher.getInstance("DESede");
		c1.init(Cipher.ENCRYPT_MODE, deskey);
		return c1.doFinal(src);
	}

	/**
	 * 将16位密钥填充至24位
	 */
	private static byte[] expandKeyTo24(byte[] key) {
		// Appends the key's first 8 bytes, so a 16-byte key K1K2 becomes K1K2K1. Keys under 8
		// bytes fail on get, and keys of 17 to 23 bytes overflow the 24-byte buffer.
		byte[] buffer1 = new byte[8];
		ByteBuffer buffer = ByteBuffer.wrap(key);
		buffer.get(buffer1);
		buffer.clear();

		ByteBuffer buffer2 = ByteBuffer.allocate(24);
		buffer2.put(key);
		buffer2.put(buffer1);
		buffer2.flip();

		byte[] expandedKey = buffer2.array();
		buffer2.clear();
		return expandedKey;
	}


	public static byte[] decrypt(byte[] src, byte[] key) throws Exception {
		if (key.length < 24) {
			key = expandKeyTo24(key);
		}

		Key deskey = createKey(key);
		Cipher c1 = Cipher.getInstance("DESede");
		c1.init(Cipher.DECRYPT_MODE, deskey);
		return c1.doFinal(src);
	}
}
