package com.jalleto.sand.core.web.listener;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.subject.Subject;

/**
 * SandContextLoader does not scan for this type; it collects only pre-start, start and end
 * listeners.
 */
public interface SandLoginListener {
    /**
     * 登录成功后自动执行
     * @param token
     * @param subject
     * @param request
     * @param response
     */
    void onLoginSuccess(AuthenticationToken token, Subject subject, ServletRequest request, ServletResponse response);
}
