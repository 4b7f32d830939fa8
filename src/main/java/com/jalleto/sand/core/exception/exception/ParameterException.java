package com.jalleto.sand.core.exception.exception;

/**
 * 参数错误异常
 */
public class ParameterException extends SandException {
    /**
     * Both constructors share one error code, so callers can match on it regardless of the message
     * text.
     */
    public ParameterException(String msg) {
        super(msg, "2018020805");
    }

    public ParameterException() {
        super("参数错误", "2018020805");
    }
}
