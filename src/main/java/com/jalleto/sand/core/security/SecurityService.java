/*
 * Keeps one AES key per run, created in start() from 16 random letters and digits, and uses it to
 * encrypt responses and decrypt requests through AESService. getSecurityConfig hands that key to
 * clients, wrapped by RSACoder, only when response encryption is configured. start() must run
 * before any encrypt, decrypt or config call, since until then the static key field is null.
 */
package com.jalleto.sand.core.security;

import com.jalleto.sand.core.exception.exception.WebException;
import com.jalleto.sand.core.web.SandContext;
import com.jalleto.sand.core.web.listener.SandStartListener;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.RandomStringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 安全服务类
 *
 */
@Service
public class SecurityService implements SandStartListener {

	/**
	 * AES密钥，所有加密都采用该密钥进行加密（请前后端保持一致）
	 */
	private static String aes;

	@Autowired
	private RSACoder rsaCoder;

	@Autowired
	private AESService aesService;

	/**
	 * 响应进行AES加密
	 *
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public String aesEncryptResponse(String data) throws Exception {
		return aesService.aesEncrypt(data, aes);
	}

	/**
	 * 请求进行AES解密
	 *
	 * @param data
	 * @return
	 */
	public String aesDecryptRequest(String data) {
		return aesService.aesDecrypt(data, aes);
	}

	/**
	 * AES密钥进行RSA加密成为字符串，方便进行传输
	 *
	 * @param content
	 * @return
	 */
	public String encryptAESKey(String content) {
		try {
			// Any failure from RSACoder is replaced by a WebException with a fixed message, so the
			// cause is not passed on to the caller.
			return rsaCoder.encryptBase64(content);
		} catch (Exception e) {
			throw new WebException("加密数据错误");
		}
	}

	/**
	 * 设置AES密钥
	 *
	 * @param aes
	 */
	protected void setAes(String aes) {
		// Writes the static field, so the key is shared by every instance and a new value takes
		// effect for all callers at once.
		SecurityService.aes = aes;
	}

	/**
	 * 启动时生成本次运行的AES密钥（16个字符），客户端通过getSecurityConfig的a获取
	 */
	@Override
	public void start() {
		// Draws 16 characters with SecureRandom; start and end of 0 let the library use its
		// default range, filtered by the two true flags down to ASCII letters and digits.
		setAes(RandomStringUtils.random(16, 0, 0, true, true, null, new SecureRandom()));
	}

	/**
	 * 获取系统安全配置<br>
	 * c：是否进行响应加密<br>
	 * a：数据交互使用的AES密钥
	 *
	 * @return
	 */
	public Map<String, Object> getSecurityConfig() {
		Map<String, Object> map = new HashMap<>();
		// 获取响应是否进行AES加密配置
		String responseEncrypt = SandContext.getValueFromGroup("security", "default",
				"response-encrypt", "false");
		// Only the exact string "true" turns encryption on; any other value, including the default
		// "false", yields c=false and an empty a, so the key is not sent at all.
		if ("true".equals(responseEncrypt)) {
			map.put("c", true);
			map.put("a", encryptAESKey(aes));
		} else {
			map.put("c", false);
			map.put("a", "");
		}
		return map;
	}

	public String String2SHA256(String str) {
		MessageDigest messageDigest;
		// Stays empty if either checked exception is caught, so callers get "" instead of a hash
		// on failure; on success it holds 64 lowercase hex characters for the 32-byte digest.
		String encode = "";
		try {
			messageDigest = MessageDigest.getInstance("SHA-256");
			byte[] hash = messageDigest.digest(str.getBytes("UTF-8"));
			encode = Hex.encodeHexString(hash);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encode;
	}
}
