/*
 * Raised when an upload's file type is rejected, always carrying FILE_ERROR; FileMethodInterceptor
 * throws it with a message naming the type.
 */
package com.jalleto.sand.core.exception.exception;

import com.jalleto.sand.core.exception.ExceptionCode;

/**
 * 文件类型不支持异常
 */
public class FileNotSupportException extends SandException {
    public FileNotSupportException(String msg) {
        super(msg, ExceptionCode.FILE_ERROR);
    }
    public FileNotSupportException() {
        super("该类型的文件不支持上传 ", ExceptionCode.FILE_ERROR);
    }
}
