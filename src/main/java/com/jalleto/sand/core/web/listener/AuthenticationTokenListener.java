/*
 * Declares one callback that builds a JWTToken from the current servlet request and response.
 */
package com.jalleto.sand.core.web.listener;

import com.jalleto.sand.core.shiro.JWTToken;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * 验证的TOKEN
 */
public interface AuthenticationTokenListener {

    JWTToken createToken(ServletRequest request, ServletResponse response);

}
