/*
 * Denied-permission error mapped to NO_AUTHENTICATION in both constructors, with an optional
 * custom message replacing the default.
 */
package com.jalleto.sand.core.exception.exception;

import com.jalleto.sand.core.exception.ExceptionCode;

/**
 * 没有权限异常
 */
public class PermissionException extends SandException {
    public PermissionException(String msg) {
        super(msg, ExceptionCode.NO_AUTHENTICATION);
    }
    public PermissionException() {
        super("没有权限", ExceptionCode.NO_AUTHENTICATION);
    }
}
