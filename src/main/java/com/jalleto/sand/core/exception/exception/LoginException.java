/*
 * Login failure error; either constructor fixes the code to LOGIN_ERROR, and the no-argument form
 * adds a default message.
 */
package com.jalleto.sand.core.exception.exception;

import com.jalleto.sand.core.exception.ExceptionCode;

/**
 * @Description 登录失败异常
 */
public class LoginException extends SandException {
    public LoginException(String msg) {
        super(msg, ExceptionCode.LOGIN_ERROR);
    }
    public LoginException() {
        super("登录失败", ExceptionCode.LOGIN_ERROR);
    }
}
