/*
 * Marks a method whose calls LogAspect records as operation log entries.
 */
package com.jalleto.sand.core.log;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * Log
 * </p>
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
@Documented
public @interface Log {
    // Becomes the entry's business name; empty by default.
    String value() default "";
}
