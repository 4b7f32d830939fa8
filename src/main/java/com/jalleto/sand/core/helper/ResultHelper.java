package com.jalleto.sand.core.helper;

import com.jalleto.sand.core.bean.Result;
import com.jalleto.sand.core.exception.exception.SandException;

/**
 * Result结果辅助类
 */
public class ResultHelper {
    /**
     * 构建错误响应体
     * @param code      错误码
     * @param message   错误信息
     * @return
     */
    public static Result buildErrorResult(String code, String message) {
        Result result = new Result();
        return buildErrorResult(result, code, message);
    }

    /**
     * 构建错误响应体
     */
    public static Result buildErrorResult(SandException sandException) {
        Result result = new Result();
        // A fresh result takes its code and message from the exception.
        return buildErrorResult(result, sandException.getCode(), sandException.getMessage());
    }

    /**
     * 构建错误响应体
     * @param result    原有result
     * @param code      错误码
     * @param message   错误信息
     * @return
     */
    public static Result buildErrorResult(Result result, String code, String message) {
        // Changes the given result in place; fields other than success, code and msg, such as
        // data, stay as they were.
        return result.setSuccess(Boolean.FALSE)
                .setCode(code)
                .setMsg(message);
    }

    /**
     * 无数据结构体
     * @param <T>
     * @return
     */
    public static <T> Result<T> buildResult() {
        return new Result<>();
    }

    /**
     * 构建结构体
     * @param data
     * @param <T>
     * @return
     */
    public static <T> Result<T> buildResult(T data) {
        // Built from a raw Result, so the generic type is not checked here.
        return new Result().setData(data);
    }
}
