package com.jalleto.sand.core.exception.exception;

/**
 * 没有权限异常
 */
public class PermissionException extends SandException {
    /**
     * Both constructors share one error code, so callers can match on it regardless of the message
     * text.
     */
    public PermissionException(String msg) {
        super(msg, "2018020801");
    }
    public PermissionException() {
        super("没有权限", "2018020801");
    }
}
