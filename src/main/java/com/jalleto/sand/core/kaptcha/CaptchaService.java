/*
 * Generates image captchas and keeps their answers in the "jalleto.sand.security" cache, keyed by
 * a random UUID that is handed to the client with the image. captcha() stores the code through the
 * Spring proxy, getCacheToken(key) reads it back, and disableCaptcha(key) removes it, so a check
 * is expected to look up a code by key and then evict it.
 */
package com.jalleto.sand.core.kaptcha;

import cn.hutool.captcha.CaptchaUtil;
import cn.hutool.captcha.LineCaptcha;
import cn.hutool.core.util.IdUtil;

import org.springframework.aop.framework.AopContext;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.CachePut;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

/**
 * <p>
 * CaptchaService
 * </p>
 */

@Service
public class CaptchaService {

    public Captcha captcha() {
        // Hutool line captcha: a 126x42 pixel image with 5 code characters and 20 interference
        // lines.
        LineCaptcha lineCaptcha = CaptchaUtil.createLineCaptcha(126, 42,5, 20);
        Captcha captcha = new Captcha();
        captcha.setCaptcha(lineCaptcha.getImageBase64());
        // The client sends this key back with its answer so the stored code can be found.
        captcha.setKey(IdUtil.randomUUID());

        // set the store value through the proxy so the cache annotation applies
        CaptchaService captchaService = (CaptchaService) AopContext.currentProxy();
        captchaService.setCacheToken(captcha.getKey(), lineCaptcha.getCode());
        return captcha;
    }

    /**
     * After eviction a later getCacheToken for the same key misses, so the code cannot be checked
     * again.
     */
    @CacheEvict(value = "jalleto.sand.security", key = "#p0")
    public void disableCaptcha(String key) {
        // eviction is handled by @CacheEvict
    }

    @CachePut(value = "jalleto.sand.security", key = "#p0")
    public String setCacheToken(String key, String captcha) {
        return captcha;
    }

    /**
     * On a cache hit the stored code is returned without running the body; on a miss the body runs
     * and yields null.
     */
    @Cacheable(value = "jalleto.sand.security", unless = "#result != null", key = "#p0")
    public String getCacheToken(String key) {
        return null;
    }
}
