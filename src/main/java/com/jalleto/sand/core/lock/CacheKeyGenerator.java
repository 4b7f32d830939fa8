package com.jalleto.sand.core.lock;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * 获取缓存的Key
 * key 的生成策略可以通过 定义CacheKeyGenerator接口 来定制
 */
public interface CacheKeyGenerator {
    /**
     * 获取AOP参数,生成指定缓存Key
     *
     * @param pjp PJP
     * @return 缓存KEY
     */
    String getLockKey(ProceedingJoinPoint pjp);
}
