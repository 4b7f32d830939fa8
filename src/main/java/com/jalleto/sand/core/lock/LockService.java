package com.jalleto.sand.core.lock;

import java.util.concurrent.TimeUnit;

/**
 * A lock keyed by lockKey, where value identifies the holder and is given again to unlock.
 */
public interface LockService {
    /**
     * 加锁
     *
     * @param lockKey  key 值
     * @param value    value 值
     * @param expire   过期时间
     * @param timeUnit 过期时间单位
     * @return true or false
     */
    boolean lock(String lockKey, String value, long expire, TimeUnit timeUnit);

    /**
     * 解锁
     *
     * @param lockKey key
     * @param value   value
     */
    void unlock(String lockKey, String value);
}
