/*
 * Runs the secure profile with the Redis cache and checks that the lock, captcha and token stores
 * live in Redis by reading keys directly through StringRedisTemplate. A lock key is the submit
 * method's qualified name plus its bracketed arguments. A held lock's value is an expiry in
 * milliseconds, a bar, then a holder id. Captchas and tokens share the cache
 * jalleto.sand.security, whose entries appear in Redis under that name and two colons.
 */
package com.jalleto.sand;

import static org.assertj.core.api.Assertions.assertThat;

import com.jalleto.sand.core.kaptcha.CaptchaService;
import com.jalleto.sand.core.lock.LockService;
import com.jalleto.sand.core.redis.RedisLockHelper;
import com.jalleto.sand.core.token.TokenService;
import com.jalleto.sand.sample.LockChecks;
import com.jalleto.sand.sample.SampleService;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.cache.CacheManager;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;

/**
 * spring.cache.type = redis with auth = true: the Redis lock and the Redis cache. Needs redis-server on localhost.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        args = {"--spring.profiles.active=secure", "--spring.cache.type=redis"})
class RedisTests {

    // Prefix of SampleService.submit's lock key; a call with argument R1 locks LOCK_KEY + "[R1]".
    private static final String LOCK_KEY = SampleService.class.getName() + ".submit:";

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private StringRedisTemplate redis;

    @Autowired
    private LockService lockService;

    @Autowired
    private SampleService sampleService;

    @Autowired
    private CaptchaService captchaService;

    @Autowired
    private TokenService tokenService;

    @Autowired
    private CacheManager cacheManager;

    @Test
    void redisLockRefusesAnIdenticalCallAndIsGoneAfterTheHolderFinishes() throws Exception {
        assertThat(lockService).isInstanceOf(RedisLockHelper.class);
        LockChecks.identicalCallIsRefusedWhileTheFirstRuns(sampleService, "R1",
                () -> assertThat(redis.opsForValue().get(LOCK_KEY + "[R1]")).isNotNull());
        assertThat(redis.hasKey(LOCK_KEY + "[R1]")).isFalse();
    }

    @Test
    void lockWhoseRecordedExpiryHasPassedIsTakenOver() throws Exception {
        // A latch already at zero lets submit return at once instead of waiting to be released.
        SampleService.release = new java.util.concurrent.CountDownLatch(0);
        // The leading number is an expiry one second in the past, so the next call treats this
        // lock as abandoned, takes it over, and deletes the key when done.
        redis.opsForValue().set(LOCK_KEY + "[R2]", (System.currentTimeMillis() - 1000) + "|crashed-holder");
        assertThat(sampleService.submit("R2")).isEqualTo("submitted R2");
        assertThat(redis.hasKey(LOCK_KEY + "[R2]")).isFalse();
    }

    @Test
    void captchaCodeIsStoredInRedisUntilDisabled() {
        String key = (String) rest.postForObject("/captcha", null, Map.class).get("key");
        // The Redis key is the cache name, two colons, then the captcha key.
        assertThat(redis.hasKey("jalleto.sand.security::" + key)).isTrue();
        assertThat(captchaService.getCacheToken(key)).hasSize(5);
        captchaService.disableCaptcha(key);
        assertThat(redis.hasKey("jalleto.sand.security::" + key)).isFalse();
        assertThat(captchaService.getCacheToken(key)).isNull();
    }

    @Test
    void tokenCachedInRedisPassesUntilDisabled() {
        String header = tokenService.getTokenHead() + tokenService.generateToken("alice");
        // A generated token is only accepted once its full header value is cached under itself, as
        // login code would do.
        cacheManager.getCache("jalleto.sand.security").put(header, header);
        HttpHeaders headers = new HttpHeaders();
        headers.setAccept(List.of(MediaType.APPLICATION_JSON));
        headers.set("Authorization", header);
        assertThat(rest.exchange("/sample/me", HttpMethod.GET, new HttpEntity<>(headers), Map.class).getBody())
                .containsEntry("user", "alice");
        // Disabling evicts the cached header, so the same request is then refused with the denied
        // code.
        tokenService.disableToken(header);
        assertThat(rest.exchange("/sample/me", HttpMethod.GET, new HttpEntity<>(headers), Map.class).getBody())
                .containsEntry("code", "2018020801");
    }
}
