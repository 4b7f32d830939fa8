/*
 * Unchecked exception that carries an error code next to its message; getCode reads the code back.
 */
package com.jalleto.sand.core.exception.exception;

/**
 * 系统异常基类，带有错误码
 */
public class SandException extends RuntimeException {
    private String code;

    public SandException(String msg, String code) {
        super(msg);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
