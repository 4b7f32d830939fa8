/*
 * Reports an unexpected null object using NULL_OBJECT; the message is the caller's or, without
 * arguments, a fixed default.
 */
package com.jalleto.sand.core.exception.exception;

import com.jalleto.sand.core.exception.ExceptionCode;

/**
 * @Description 对象为空异常
 */
public class NullObjectException extends SandException {
    public NullObjectException(String msg) {
        super(msg, ExceptionCode.NULL_OBJECT);
    }
    public NullObjectException() {
        super("对象为空", ExceptionCode.NULL_OBJECT);
    }
}
