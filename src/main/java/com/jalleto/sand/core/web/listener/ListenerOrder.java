/*
 * Runtime annotation that puts an integer order on listener classes; a class annotated without a
 * value gets 999.
 */
package com.jalleto.sand.core.web.listener;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ListenerOrder {
    int value() default 999;
}
