/*
 * Builds one lock key per call, so two calls with the same method and the same arguments map to
 * the same key.
 */
package com.jalleto.sand.core.lock;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.stereotype.Component;

/**
 * 默认的锁Key生成：方法（声明类与方法名）加上调用参数
 */
@Component
public class MethodCacheKeyGenerator implements CacheKeyGenerator {

    @Override
    public String getLockKey(ProceedingJoinPoint pjp) {
        Method method = ((MethodSignature) pjp.getSignature()).getMethod();
        // For class Foo, method save and arguments "T1" and 2, the key is "Foo.save:[T1, 2]".
        // deepToString prints nested arrays by their content, and a null argument prints as
        // "null".
        return method.getDeclaringClass().getName() + "." + method.getName() + ":" + Arrays.deepToString(pjp.getArgs());
    }
}
