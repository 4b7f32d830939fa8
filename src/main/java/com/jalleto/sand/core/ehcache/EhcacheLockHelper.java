/*
 * Provides a named lock on top of Ehcache, active only under the ehcache profile. Each lock gets
 * its own cache named after the key, holding one element whose value is the expiry in
 * milliseconds, a pipe, and the owner's uuid. lock claims the key with putIfAbsent and may take
 * over from an expired holder; unlock removes the whole cache when the uuid matches, either at
 * once or later on the shared executor of LockMethodInterceptor.
 */
package com.jalleto.sand.core.ehcache;

import com.jalleto.sand.core.lock.LockMethodInterceptor;
import com.jalleto.sand.core.lock.LockService;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

import org.apache.commons.lang3.StringUtils;
import org.springframework.cache.ehcache.EhCacheCacheManager;
import org.springframework.context.annotation.Profile;
import org.springframework.data.redis.core.types.Expiration;
import org.springframework.stereotype.Service;

/**
 * ehcache版锁实现
 *
 */
@Service
@Profile("ehcache")
public class EhcacheLockHelper implements LockService {
    /**
     * Separates the expiry from the uuid in the stored value; it is quoted before split because a
     * bare pipe is a regex alternation.
     */
    private static final String DELIMITER = "|";
    @Resource
    private EhCacheCacheManager ehCacheCacheManager;

    /**
     * Returns true when the caller now holds lockKey, whether freshly inserted or taken over from
     * an expired holder.
     */
    public boolean lock(String lockKey, String uuid, long timeout, TimeUnit unit) {
        CacheManager cacheManager = ehCacheCacheManager.getCacheManager();

        // 将超时时间换算成毫秒数
        long milliseconds = Expiration.from(timeout, unit).getExpirationTimeInMilliseconds();
        // 往Cache中存值
        Element element = new Element(lockKey, System.currentTimeMillis() + milliseconds + DELIMITER + uuid);

        // 如果缓存里面不存在这个lockKey，则添加，否则获取
        Cache singletonCache = new Cache(lockKey, 5000, false, false, timeout, timeout);
        // addCacheIfAbsent returns any cache already registered under lockKey, so concurrent
        // callers share one cache.
        Ehcache cache = cacheManager.addCacheIfAbsent(singletonCache);

        // An expired element counts as absent. A held lock is left as it is when refused.
        Element oldElement = cache.putIfAbsent(element);
        if (oldElement != null) {
            String oldVal = oldElement.getObjectValue().toString();
            String[] oldValues = oldVal.split(Pattern.quote(DELIMITER));
            // The lock is taken over only once the old expiry is strictly past. For example, old
            // expiry 5000 at now=5000 gives 5001 <= 5000, which is false, so it is refused.
            if (Long.parseLong(oldValues[0]) + 1 <= System.currentTimeMillis()) {
                // replace succeeds only if the stored element still equals oldElement, so of two
                // callers racing on an expired lock just one wins.
                return cache.replace(oldElement, element);
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void unlock(String lockKey, String value) {
        unlock(lockKey, value, 0, TimeUnit.MILLISECONDS);
    }

    public void unlock(String lockKey, String uuid, long delayTime, TimeUnit unit) {
        if (StringUtils.isEmpty(lockKey)) {
            return;
        }

        // A zero or negative delay releases at once; otherwise the release is scheduled and this
        // call returns before it runs.
        if (delayTime <= 0) {
            doUnlock(lockKey, uuid);
        } else {
            LockMethodInterceptor.EXECUTOR_SERVICE.schedule(
                    () -> doUnlock(lockKey, uuid),
                    delayTime, unit
            );
        }
    }

    private void doUnlock(String lockKey, String uuid) {
        CacheManager cacheManager = ehCacheCacheManager.getCacheManager();
        Ehcache cache = cacheManager.getEhcache(lockKey);
        Element element = cache == null ? null : cache.get(lockKey);
        // the lock may already have expired
        if (element == null) {
            return;
        }
        String value = element.getObjectValue().toString();
        String[] values = value.split(Pattern.quote(DELIMITER));
        if (values.length <= 0) {
            return;
        }
        if (uuid.equals(values[1])) {
            cacheManager.removeCache(lockKey);
        }
    }
}
