/*
 * Signals a missing resource with code NOT_FOUND; callers may pass their own message or take the
 * built-in default.
 */
package com.jalleto.sand.core.exception.exception;

import com.jalleto.sand.core.exception.ExceptionCode;

/**
 * @Description 未找到资源异常
 */
public class NotFoundException extends SandException {
    public NotFoundException(String msg) {
        super(msg, ExceptionCode.NOT_FOUND);
    }
    public NotFoundException() {
        super("未找到相应的资源", ExceptionCode.NOT_FOUND);
    }
}
