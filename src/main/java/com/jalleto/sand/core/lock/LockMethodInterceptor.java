package com.jalleto.sand.core.lock;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;

/**
 * 通过 lock 方法
 */
@Aspect
@Configuration
public class LockMethodInterceptor {
    @Autowired
    public LockService lockService;

    /**
     * This scheduler is shared and also used by RedisLockHelper for delayed unlocks.
     */
    public static final ScheduledExecutorService EXECUTOR_SERVICE = Executors.newScheduledThreadPool(10);

    private final CacheKeyGenerator cacheKeyGenerator;

    @Autowired
    public LockMethodInterceptor(CacheKeyGenerator cacheKeyGenerator) {
        this.cacheKeyGenerator = cacheKeyGenerator;
    }

    /**
     * around
     * @param pjp ProceedingJoinPoint pjp
     * @return Object
     */
    @Around("execution(public * *(..)) && @annotation(com.jalleto.sand.core.lock.CacheLock)")
    public Object interceptor(ProceedingJoinPoint pjp) {
        MethodSignature signature = (MethodSignature) pjp.getSignature();
        Method method = signature.getMethod();
        CacheLock lock = method.getAnnotation(CacheLock.class);

        // Identical arguments give the same key, so concurrent identical calls compete for one
        // lock.
        String lockKey = cacheKeyGenerator.getLockKey(pjp);
        // This per-call token names the holder, and unlock is passed the same token.
        String value = UUID.randomUUID().toString();
        // If the lock is not acquired, the call is rejected as a duplicate submission and leaves
        // the holder's lock alone. Only the holder runs unlock in the finally block.
        final boolean success = lockService.lock(lockKey, value, lock.expire(), lock.timeUnit());
        if (!success) {
            throw new RuntimeException("重复提交");
        }
        try {
            try {
                return pjp.proceed();
            } catch (Throwable throwable) {
                // Any throwable becomes a RuntimeException that keeps only the message, not the
                // original type or stack trace.
                throw new RuntimeException(throwable.getMessage());
            }
        } finally {
            lockService.unlock(lockKey, value);
        }
    }
}
