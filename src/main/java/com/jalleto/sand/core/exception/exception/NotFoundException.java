package com.jalleto.sand.core.exception.exception;

/**
 * @Description 未找到资源异常
 */
public class NotFoundException extends SandException {
    /**
     * Both constructors share one error code, so callers can match on it regardless of the message
     * text.
     */
    public NotFoundException(String msg) {
        super(msg, "2018040907");
    }
    public NotFoundException() {
        super("未找到相应的资源", "2018040907");
    }
}
