package com.jalleto.sand.core.exception;

import com.jalleto.sand.core.bean.Result;

/**
 * 异常处理接口，系统中需要捕获异常，统一异常处理
 *
 */
public interface IExceptionService {
    /**
     * 系统遇到一个异常，将其中的异常信息返回回去，便于以后对于异常进行定位
     *
     * @param e 系统遇到的异常
     * @param <T>
     * @return com.jalleto.sand.core.bean.Result
     */
    <T extends Throwable> Result getModel(T e);
}
