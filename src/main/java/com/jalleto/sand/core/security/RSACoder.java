/*
 * Encrypts text with the RSA private key taken from configuration and returns the ciphertext as
 * Base64.
 */
package com.jalleto.sand.core.security;

import com.jalleto.sand.core.web.SandContext;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.springframework.stereotype.Service;

/**
 * RSA加密，密钥对取自配置security/default的public-key与private-key（Base64）
 */
@Service
public class RSACoder {

	/**
	 * 用私钥加密，持有公钥的客户端可以解密
	 *
	 * @param content 明文
	 * @return Base64密文
	 * @throws Exception
	 */
	public String encryptBase64(String content) throws Exception {
		// Both keys are read from configuration on every call, so a changed setting takes effect
		// on the next call. Only the private key is used below.
		RSAKey rsaKey = new RSAKey(SandContext.getValueFromGroup("security", "default", "public-key"),
				SandContext.getValueFromGroup("security", "default", "private-key"));
		// The private key text must be Base64 of a PKCS#8 encoding; trim removes any whitespace
		// around it before decoding.
		PrivateKey privateKey = KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.decodeBase64(rsaKey.getPrivateKey().trim())));
		// The bare "RSA" transformation uses the provider's default padding, PKCS#1 v1.5 in the
		// standard JDK. That limits one call to the key length minus 11 bytes, for example 245
		// bytes with a 2048-bit key.
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.ENCRYPT_MODE, privateKey);
		return Base64.encodeBase64String(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)));
	}
}
