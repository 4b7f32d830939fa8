/*
 * Builds the JWTToken that TokenFilter logs in with, reading a raw value from the Authorization
 * header, then a cookie named jalleto, then the token parameter. The value must start with
 * TokenService's head, and the rest is the token itself. With SandContext.isAuth off, every
 * request gets a freshly generated token, for the embedded user name or for admin. With it on, the
 * token must be unexpired and present in TokenService's cache; otherwise null is returned so the
 * filter treats the request as having no token.
 */
package com.jalleto.sand.core.shiro;

import com.jalleto.sand.core.token.TokenService;
import com.jalleto.sand.core.web.SandContext;
import com.jalleto.sand.core.web.listener.AuthenticationTokenListener;
import com.jalleto.sand.core.web.listener.ListenerOrder;

import java.util.Arrays;
import java.util.Optional;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * A ListenerOrder of Integer.MAX_VALUE sorts this listener at or after every other one in
 * TokenFilter, so it is tried only after earlier listeners returned null.
 */
@Service
@ListenerOrder(Integer.MAX_VALUE)
public class DefaultAuthenticationToken implements AuthenticationTokenListener {

    private TokenService tokenService;

    public DefaultAuthenticationToken(TokenService tokenService) {
        this.tokenService = tokenService;
    }

    @Override
    public JWTToken createToken(ServletRequest servletRequest, ServletResponse servletResponse) {
        // 依次从Authorization头部、名为jalleto的Cookie、token参数中获取token，无法创建时返回null
        String tokenHead = tokenService.getTokenHead();
        HttpServletRequest httpServletRequest = (HttpServletRequest) servletRequest;
        // 获取头部
        String authHeader = httpServletRequest.getHeader("Authorization");
        // The cookie and the parameter are read only when the header is absent; an empty header
        // still counts as present and blocks both fallbacks.
        if (authHeader == null) {
            Cookie[] cookies = httpServletRequest.getCookies();
            if (cookies != null) {
                Optional<Cookie> c = Arrays.stream(cookies).filter(cookie -> cookie.getName().equals("jalleto")).findAny();
                if (c.isPresent()) {
                    authHeader = c.get().getValue();
                }
            }
            if (authHeader == null) {
                authHeader = httpServletRequest.getParameter("token");
            }
        }

        // Example: with head H and value "Habc", authToken becomes "abc"; a value without the head
        // skips straight to the isAuth check in the else branch.
        boolean hasAuthHeader = authHeader != null && authHeader.startsWith(tokenHead);
        if (hasAuthHeader) {
            // 获取token
            String authToken = authHeader.substring(tokenHead.length());
            // 如果认证是启用状态，进行token过期验证，并且验证缓存中是否存在token；
            // 如果是关闭状态，直接生成token
            if (!SandContext.isAuth) {
                return new JWTToken(tokenHead + tokenService.generateToken(tokenService.getUsernameFromToken(authToken)));
            }
            boolean expired = tokenService.isTokenExpired(authToken);
            if (expired) {
                // Expired tokens are disabled by the full value including the head, the same key
                // used for the cache lookup below.
                tokenService.disableToken(authHeader);
            }
            // The cache is looked up with the full value, while the token handed to Shiro is the
            // part after the head.
            if (StringUtils.isNotBlank(authToken) && !expired && tokenService.getCacheToken(authHeader) != null) {
                return new JWTToken(authToken);
            }
        } else if (!SandContext.isAuth) {
            return new JWTToken(tokenHead + tokenService.generateToken("admin"));
        }
        return null;
    }
}
