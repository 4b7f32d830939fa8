/*
 * Generic failed-web-request error, always coded _500_, with a default message when none is given.
 */
package com.jalleto.sand.core.exception.exception;

import com.jalleto.sand.core.exception.ExceptionCode;

/**
 * @Description Web请求异常
 */
public class WebException extends SandException {
    public WebException(String msg) {
        super(msg, ExceptionCode._500_);
    }
    public WebException() {
        super("请求失败", ExceptionCode._500_);
    }
}
