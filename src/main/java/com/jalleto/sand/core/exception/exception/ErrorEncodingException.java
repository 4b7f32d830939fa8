/*
 * Thrown for an unsupported or wrong encoding; both constructors tag it
 * UN_SUPPORTED_ENCODING_EXCEPTION, and the no-argument one also supplies a default message.
 */
package com.jalleto.sand.core.exception.exception;

import com.jalleto.sand.core.exception.ExceptionCode;

/**
 * @Description 错误的编码格式异常
 */
public class ErrorEncodingException extends SandException {
    public ErrorEncodingException(String msg) {
        super(msg, ExceptionCode.UN_SUPPORTED_ENCODING_EXCEPTION);
    }
    public ErrorEncodingException() {
        super("错误的编码格式", ExceptionCode.UN_SUPPORTED_ENCODING_EXCEPTION);
    }
}
