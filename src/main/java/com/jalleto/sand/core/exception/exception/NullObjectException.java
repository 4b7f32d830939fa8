package com.jalleto.sand.core.exception.exception;

/**
 * @Description 对象为空异常
 */
public class NullObjectException extends SandException {
    /**
     * Both constructors share one error code, so callers can match on it regardless of the message
     * text.
     */
    public NullObjectException(String msg) {
        super(msg, "2018020804");
    }
    public NullObjectException() {
        super("对象为空", "2018020804");
    }
}
