/*
 * Wraps a failed SQL execution as SQL_ERROR; the default message tells the reader to check the log
 * for details.
 */
package com.jalleto.sand.core.exception.exception;

import com.jalleto.sand.core.exception.ExceptionCode;

/**
 * @Description 执行SQL出现错误
 */
public class SQLException extends SandException {
    public SQLException(String msg) {
        super(msg, ExceptionCode.SQL_ERROR);
    }
    public SQLException() {
        super("执行SQL出现错误，请查看日志", ExceptionCode.SQL_ERROR);
    }
}
