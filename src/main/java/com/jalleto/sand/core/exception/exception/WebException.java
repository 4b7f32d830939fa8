package com.jalleto.sand.core.exception.exception;

/**
 * @Description Web请求异常
 */
public class WebException extends SandException {
    /**
     * Both constructors share one error code, so callers can match on it regardless of the message
     * text.
     */
    public WebException(String msg) {
        super(msg, "2019010403");
    }
    public WebException() {
        super("请求失败", "2019010403");
    }
}
