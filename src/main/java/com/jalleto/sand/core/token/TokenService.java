/*
 * Issues signed JWTs that carry the username as their subject, and reads them back after checking
 * the signature with the same secret. It also offers a cache lookup and eviction keyed by the full
 * header value. Every reader goes through parse, which strips the configured head and turns any
 * invalid or unreadable token into null, so callers only ever see a username or null.
 */
package com.jalleto.sand.core.token;

import cn.hutool.jwt.JWT;
import cn.hutool.jwt.RegisteredPayload;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

/**
 * JWT令牌服务
 * <p>
 * 令牌以"头部+令牌"的形式放入缓存jalleto.sand.security，由应用的登录代码放入
 * </p>
 */
@Service
public class TokenService {

    /**
     * 令牌头部，如"Bearer "
     */
    @Value("${jalleto.auth.token.head:Bearer }")
    private String tokenHead;

    /**
     * 签名密钥
     */
    @Value("${jalleto.auth.token.secret}")
    private String secret;

    /**
     * 有效期（秒）
     */
    @Value("${jalleto.auth.token.expiration:7200}")
    private long expiration;

    public String getTokenHead() {
        return tokenHead;
    }

    /**
     * 为用户生成签名的令牌
     *
     * @param username 用户登录名
     * @return 令牌（不含头部）
     */
    public String generateToken(String username) {
        // expiration is in seconds, so the default 7200 becomes 7200 * 1000 = 7,200,000 ms, which
        // is two hours after issue. The UTF-8 bytes of the secret sign the token, and parse must
        // verify it with the same bytes.
        return JWT.create()
                .setSubject(username)
                .setIssuedAt(new Date())
                .setExpiresAt(new Date(System.currentTimeMillis() + expiration * 1000))
                .setKey(secret.getBytes(StandardCharsets.UTF_8))
                .sign();
    }

    /**
     * 从令牌中获取用户名，令牌可带头部
     *
     * @param token
     * @return 签名无效时返回null
     */
    public String getUsernameFromToken(String token) {
        JWT jwt = parse(token);
        // The head is optional here, since parse strips it only when it is present.
        return jwt == null ? null : (String) jwt.getPayload(RegisteredPayload.SUBJECT);
    }

    /**
     * 判断令牌是否过期，无效的令牌视为过期
     *
     * @param token
     * @return
     */
    public boolean isTokenExpired(String token) {
        JWT jwt = parse(token);
        if (jwt == null) {
            return true;
        }
        Object expiresAt = jwt.getPayload(RegisteredPayload.EXPIRES_AT);
        // The exp claim holds seconds, hence the * 1000 before comparing it with the current time
        // in milliseconds. exp 100 counts as expired once the clock passes 100000 ms. A token
        // without exp also counts as expired.
        return expiresAt == null || Long.parseLong(expiresAt.toString()) * 1000 < System.currentTimeMillis();
    }

    /**
     * 获取缓存中的令牌，未登录或已注销时返回null
     *
     * @param authHeader 头部+令牌
     * @return
     */
    @Cacheable(value = "jalleto.sand.security", unless = "#result != null", key = "#p0")
    public String getCacheToken(String authHeader) {
        // On a cache hit Spring returns the stored value and this body does not run. The body runs
        // only on a miss, and then it gives null.
        return null;
    }

    /**
     * 使令牌失效
     *
     * @param authHeader 头部+令牌
     */
    @CacheEvict(value = "jalleto.sand.security", key = "#p0")
    public void disableToken(String authHeader) {
        // eviction is handled by @CacheEvict
    }

    /**
     * 解析并校验令牌签名
     */
    private JWT parse(String token) {
        if (StringUtils.isBlank(token)) {
            return null;
        }
        // "Bearer abc" becomes "abc"; a token without the head is used as it is.
        String jwtToken = token.startsWith(tokenHead) ? token.substring(tokenHead.length()) : token;
        try {
            JWT jwt = JWT.of(jwtToken).setKey(secret.getBytes(StandardCharsets.UTF_8));
            return jwt.verify() ? jwt : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
