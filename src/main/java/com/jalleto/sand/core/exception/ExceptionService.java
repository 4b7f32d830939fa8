/*
 * Maps a throwable, or null, to an error Result through ResultHelper.
 */
package com.jalleto.sand.core.exception;

import com.jalleto.sand.core.bean.Result;
import com.jalleto.sand.core.exception.exception.SandException;
import com.jalleto.sand.core.helper.ResultHelper;

import java.io.FileNotFoundException;

import org.springframework.stereotype.Service;

/**
 * 异常处理具体实现类
 *
 */
@Service
public class ExceptionService implements IExceptionService {

    /**
     * 参数e的值，分以下三种情况
     * 1.参数e是SandException的实例对象，对该参数进行进一步处理；
     * 2.参数e是系统已知异常，找出异常的类型，根据不同的类型进行对应的处理；
     * 3.参数e为空，对其异常信息进行定义，即为未知异常；
     *
     * @param e 系统所遇到的异常
     * @param <T>
     * @return com.jalleto.sand.core.bean.Result
     */
    @Override
    public <T extends Throwable> Result getModel(T e) {
        // A SandException is handed to ResultHelper whole, which builds the Result from the
        // exception itself.
        if (e instanceof SandException) {
            SandException baseException = (SandException) e;
            return ResultHelper.buildErrorResult(baseException);
        } else if (e != null) {
            // FileNotFoundException is reported with the not-found code and a fixed message
            // instead of its own text.
            if (e instanceof FileNotFoundException) {
                return ResultHelper.buildErrorResult(ExceptionCode.NOT_FOUND, "文件未找到");
            }
            // Any other exception gives the unknown code with its own message, which may be null.
            return ResultHelper.buildErrorResult(ExceptionCode.UNKNOWN_EXCEPTION, e.getMessage());
        } else {
            // Null input, as when ExceptionController finds no recorded error, gets a fixed
            // unknown-exception message.
            return ResultHelper.buildErrorResult(ExceptionCode.UNKNOWN_EXCEPTION, "未知异常");
        }
    }
}
