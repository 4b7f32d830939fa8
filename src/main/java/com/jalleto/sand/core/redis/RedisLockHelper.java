package com.jalleto.sand.core.redis;

import com.jalleto.sand.core.lock.LockMethodInterceptor;
import com.jalleto.sand.core.lock.LockService;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.types.Expiration;
import org.springframework.stereotype.Service;

/**
 * Redis 分布式锁
 * <p>
 *    启用可以在profile 激活  redis
 * </p>
 */
@Service
@Profile("redis")
public class RedisLockHelper implements LockService {

    /**
     * Separates the absolute expiry time from the owner token in the stored value
     * "expiryMillis|uuid".
     */
    private static final String DELIMITER = "|";

    @Autowired
    public StringRedisTemplate stringRedisTemplate;


    /**
     * 获取锁
     *
     * @param lockKey
     * @param uuid       客户端一致id
     * @param timeout    超时时间
     * @param unit       过期单位
     * @return
     */
    @Override
    public boolean lock(String lockKey, final String uuid, long timeout, final TimeUnit unit){
        // 毫秒
        long milliseconds = Expiration.from(timeout, unit).getExpirationTimeInMilliseconds();
        // With now at 1000 ms and a 5 s timeout, the stored value is "6000|uuid".
        boolean success = stringRedisTemplate.opsForValue().setIfAbsent(lockKey, System.currentTimeMillis() + milliseconds + DELIMITER +uuid);
        if (success) {
            // The TTL is set in a separate step after the key is written, and Redis drops the key
            // when it runs out.
            stringRedisTemplate.expire(lockKey, timeout, unit);
        }else {
            // When the key is held, this reads the holder's value and leaves it as it is.
            String oldVal = stringRedisTemplate.opsForValue().get(lockKey);
            // The lock is taken over if the previous holder's recorded expiry has passed: the swap
            // succeeds only if no other caller took it over first.
            if (oldVal != null && Long.parseLong(oldVal.split(Pattern.quote(DELIMITER))[0])+1 <= System.currentTimeMillis()){
                return oldVal.equals(stringRedisTemplate.opsForValue().getAndSet(lockKey, System.currentTimeMillis() + milliseconds + DELIMITER +uuid));
            }
        }
        return success;
    }

    @Override
    public void unlock(String lockKey, String value) {
        unlock(lockKey, value, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * 删除锁
     */
    public void unlock(String lockKey, String uuid, long delayTime, TimeUnit unit) {
        // An empty key has nothing to release.
        if (StringUtils.isEmpty(lockKey)) return;

        if (delayTime <= 0) {
            doUnlock(lockKey, uuid);
        } else {
            // A positive delay defers the release onto the shared scheduler.
            LockMethodInterceptor.EXECUTOR_SERVICE.schedule(() -> doUnlock(lockKey, uuid), delayTime, unit);
        }
    }

    private void doUnlock(String lockKey, String uuid) {
        String val = stringRedisTemplate.opsForValue().get(lockKey);
        // the lock may already have expired
        if (val == null) {
            return;
        }
        // Index 1 of the split value is the owner token.
        final String[] values = val.split(Pattern.quote(DELIMITER));
        if (values.length <= 0) {
            return;
        }
        // The key is deleted only when the stored token matches the caller's.
        if (uuid.equals(values[1])) {
            stringRedisTemplate.delete(lockKey);
        }
    }

}
