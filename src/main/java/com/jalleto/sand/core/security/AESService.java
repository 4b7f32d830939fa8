/*
 * Encrypts and decrypts UTF-8 text with AES under a key string supplied by the caller, and passes
 * the ciphertext as Base64 text.
 */
package com.jalleto.sand.core.security;

import com.jalleto.sand.core.exception.exception.WebException;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.springframework.stereotype.Service;

/**
 * AES加解密（AES/ECB/PKCS5Padding，密文为Base64文本）
 */
@Service
public class AESService {

	private static final String ALGORITHM = "AES/ECB/PKCS5Padding";

	/**
	 * AES加密
	 *
	 * @param data 明文
	 * @param key  密钥（16个字符）
	 * @return Base64密文
	 * @throws Exception
	 */
	public String aesEncrypt(String data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		// The UTF-8 bytes of the key become the AES key, so there must be 16, 24 or 32 of them, or
		// init throws InvalidKeyException. Sixteen ASCII characters give 16 bytes.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
		return Base64.encodeBase64String(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * AES解密
	 *
	 * @param data Base64密文
	 * @param key  密钥（16个字符）
	 * @return 明文
	 */
	public String aesDecrypt(String data, String key) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
			// trim removes whitespace or line breaks around the ciphertext before Base64 decoding.
			return new String(cipher.doFinal(Base64.decodeBase64(data.trim())), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Every failure, whether a bad key, bad padding or text that cannot be decoded, comes
			// out as the same WebException, and the original cause is not attached.
			throw new WebException("解密数据错误");
		}
	}
}
