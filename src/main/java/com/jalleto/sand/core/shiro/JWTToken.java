/*
 * Wraps a raw token string as a Shiro AuthenticationToken. The principal and the credentials both
 * return that same string, so a realm both identifies and checks the user from this one value.
 */
package com.jalleto.sand.core.shiro;

import org.apache.shiro.authc.AuthenticationToken;

/**
 * JWT认证令牌，身份与凭证都是token本身
 */
public class JWTToken implements AuthenticationToken {

    private static final long serialVersionUID = 7514328751624089335L;

    private String token;

    public JWTToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public Object getPrincipal() {
        return token;
    }

    @Override
    public Object getCredentials() {
        return token;
    }
}
