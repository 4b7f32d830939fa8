/*
 * Bad-parameter error whose code is always NOT_RIGHT_PARAMETER; only the message differs between
 * the two constructors.
 */
package com.jalleto.sand.core.exception.exception;

import com.jalleto.sand.core.exception.ExceptionCode;

/**
 * 参数错误异常
 */
public class ParameterException extends SandException {
    public ParameterException(String msg) {
        super(msg, ExceptionCode.NOT_RIGHT_PARAMETER);
    }

    public ParameterException() {
        super("参数错误", ExceptionCode.NOT_RIGHT_PARAMETER);
    }
}
