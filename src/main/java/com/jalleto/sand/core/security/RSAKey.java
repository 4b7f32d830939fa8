/*
 * Holds an RSA key pair as two strings, set together by the constructor and read or replaced
 * through protected accessors, so only this package and subclasses can reach the keys.
 */
package com.jalleto.sand.core.security;

import java.io.Serializable;

public class RSAKey implements Serializable {
	/**
	 * 公钥
	 */
	private String publicKey;

	/**
	 * 私钥
	 */
	private String privateKey;

	/**
	 * 构造函数
	 *
	 * @param publicKey
	 * @param privateKey
	 */
	protected RSAKey(String publicKey, String privateKey) {
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}

	protected String getPublicKey() {
		return publicKey;
	}

	protected void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	protected String getPrivateKey() {
		return privateKey;
	}

	protected void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}
}
