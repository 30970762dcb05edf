/*
 * Encrypts data with an RSA public key given as raw modulus and exponent bytes, using PKCS#1 v1.5
 * padding. Inputs of up to 100 bytes are encrypted as a single block. Longer inputs are cut into
 * 100-byte pieces, and each piece is encrypted and the results concatenated.
 */
package com.zhuge;

import java.math.BigInteger;
import java.nio.ByteBuffer;

import org.spongycastle.crypto.AsymmetricBlockCipher;
import org.spongycastle.crypto.encodings.PKCS1Encoding;
import org.spongycastle.crypto.engines.RSAEngine;
import org.spongycastle.crypto.params.RSAKeyParameters;

// 加密
public final class RsaUtil {

	/**
	 *RSA加密
	 * @param src       请求源数据
	 * @param modulus  公钥模数
	 * @param exponent 公钥指数
	 */
	public static final byte[] encryptChunked(byte[] src, final byte[] modulus, final byte[] exponent) {
		// RSA的加密长度为1024bit/byte=128byte，最大加密长度为128-11 = 117byte
		if (src.length <= 100) {
			return encryptBlock(src, modulus, exponent);
		}

		// 分配内存给分段数据
		int dataBlocks;
		// Example: 250 bytes give 250/100+1 = 3 blocks of 100, 100 and 50 bytes, while 300 bytes
		// give exactly 3 full blocks.
		if (src.length % 100 == 0) {
			dataBlocks = src.length / 100;
		} else {
			dataBlocks = src.length / 100 + 1;
		}
		byte[][] data = new byte[dataBlocks][];
		ByteBuffer buffer = ByteBuffer.wrap(src);
		for (int i = 0; i < dataBlocks; i++) {
			if (i == dataBlocks - 1 && src.length % 100 != 0) {
				data[i] = new byte[src.length % 100];
			} else {
				data[i] = new byte[100];
			}
			buffer.get(data[i]);
		}
		buffer.clear();

		// 加密
		byte[][] ciphertext = new byte[dataBlocks][];
		for (int i = 0; i < dataBlocks; i++) {
			ciphertext[i] = encryptBlock(data[i], modulus, exponent);
		}

		// 分配内存给密文，相加
		int dataBlockLength = 0;
		for (int i = 0; i < dataBlocks; i++) {
			// encryptBlock returns null on any exception; such blocks add no length and are left
			// out of the output.
			if (ciphertext[i] != null) {
				dataBlockLength = dataBlockLength + ciphertext[i].length;
			}
		}

		buffer = ByteBuffer.allocate(dataBlockLength);
		for (int i = 0; i < dataBlocks; i++) {
			if (ciphertext[i] != null) {
				buffer.put(ciphertext[i]);
			}
		}

		buffer.flip();
		// The buffer was allocated to the exact total length, so its backing array is the whole
		// result.
		byte[] encrypted_data = buffer.array();
		buffer.clear();
		return encrypted_data;
	}

	private static final byte[] encryptBlock(byte[] src, final byte[] modulus, final byte[] exponent) {
		byte[] encryptedData = null;
		try {
			// Signum 1 reads both byte arrays as unsigned, so a leading high bit does not make the
			// modulus negative.
			BigInteger m = new BigInteger(1, modulus);
			BigInteger e = new BigInteger(1, exponent);
			RSAKeyParameters keys = new RSAKeyParameters(false, m, e);
			AsymmetricBlockCipher pkcs1padding = new PKCS1Encoding(new RSAEngine());
			pkcs1padding.init(true, keys);
			encryptedData = pkcs1padding.processBlock(src, 0, src.length);
		} catch (Exception e1) {
		}
		return encryptedData;
	}

}
